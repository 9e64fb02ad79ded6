/*
 * Binds album entries to grid cells, loading each photo URL with Glide and using the entry type to
 * choose between a blurred image with a lock icon and a plain image. Any type other than 1 is
 * treated as a public photo.
 */
package com.torsavio.social.controller.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.torsavio.social.model.entity.AlbumData;
import com.ru.ec.tm.R;

import java.util.List;

import jp.wasabeef.glide.transformations.BlurTransformation;

/**
 * 相册Tab列表Adapter
 * 描述：类型1是加密照片（模糊显示并带锁标识），类型2是公开照片。
 */
public class AlbumTabFragmentAdapter extends BaseQuickAdapter<AlbumData, BaseViewHolder> {

    private Context context;

    public AlbumTabFragmentAdapter(List<AlbumData> data, Context context) {
        super(R.layout.item_album_tab, data);
        this.context = context;
    }

    @Override
    protected void convert(BaseViewHolder helper, AlbumData item) {
        ImageView imageView = (ImageView) helper.getView(R.id.imageview_album);
        if (item.getType() == 1) {
            // BlurTransformation is created with radius 23 and sampling 5, so the encrypted photo
            // is downscaled and blurred before display.
            Glide.with(context).load(item.getPhotoUrl())
                    .placeholder(R.mipmap.icon_fail)
                    .bitmapTransform(new BlurTransformation(context, 23, 5))
                    .into(imageView);
            // The lock visibility is set in both branches because cells are recycled. A cell
            // reused after an encrypted photo would otherwise keep its lock.
            helper.getView(R.id.imageview_album_lock).setVisibility(View.VISIBLE);
        } else {
            Glide.with(context).load(item.getPhotoUrl())
                    .placeholder(R.mipmap.icon_fail)
                    .into(imageView);
            helper.getView(R.id.imageview_album_lock).setVisibility(View.GONE);
        }
    }
}
