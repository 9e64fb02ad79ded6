/*
 * Pages a full-screen gallery over album entries. instantiateItem creates a new ImageView for each
 * page, adds it to the container and returns it as the page key; destroyItem removes that same
 * view. Because the key is the view itself, isViewFromObject can compare by identity.
 */
package com.torsavio.social.controller.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.torsavio.social.model.entity.AlbumData;
import com.ru.ec.tm.R;

import java.util.List;

import jp.wasabeef.glide.transformations.BlurTransformation;

/**
 * 大图画廊适配器：每页一张铺满屏幕的图片，类型1（加密）的照片模糊显示。
 */
public class BigPicViewPagerAdapter extends PagerAdapter {

    private Context context;
    private List<AlbumData> list;

    public BigPicViewPagerAdapter(Context context, List<AlbumData> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        // A null list yields no pages, so instantiateItem is never asked for a position.
        return list == null ? 0 : list.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ImageView imageView = new ImageView(context);
        imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        // FIT_CENTER keeps the aspect ratio and shows the whole photo inside the page, leaving
        // bars on the shorter side.
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        AlbumData albumData = list.get(position);
        if (albumData.getType() == 1) {
            // 加密照片模糊显示（画廊会退回上一页并提示开通会员）
            Glide.with(context).load(albumData.getPhotoUrl())
                    .placeholder(R.mipmap.icon_fail)
                    .bitmapTransform(new BlurTransformation(context, 23, 5))
                    .into(imageView);
        } else {
            Glide.with(context).load(albumData.getPhotoUrl())
                    .placeholder(R.mipmap.icon_fail)
                    .into(imageView);
        }
        // The pager expects each page to be attached to the container before its key is returned.
        container.addView(imageView);
        return imageView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
