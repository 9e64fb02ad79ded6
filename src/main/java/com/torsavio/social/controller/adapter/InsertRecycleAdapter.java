/*
 * Fills a grid with signed-up users' avatars, one per cell. Glide shows icon_fail as a placeholder
 * and a half-resolution thumbnail before the full image.
 */
package com.torsavio.social.controller.adapter;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.torsavio.social.model.entity.InsertUserIcon;
import com.ru.ec.tm.R;

import java.util.List;

/**
 * 今夜开房成功报名用户的头像网格Adapter。
 */
public class InsertRecycleAdapter extends BaseQuickAdapter<InsertUserIcon, BaseViewHolder> {

    private Context context;

    public InsertRecycleAdapter(List<InsertUserIcon> data, Context context) {
        super(R.layout.item_insert_user_icon, data);
        this.context = context;
    }

    @Override
    protected void convert(BaseViewHolder helper, InsertUserIcon item) {
        Glide.with(context).load(item.getIconUrl())
                .placeholder(R.mipmap.icon_fail)
                .thumbnail(0.5f)
                .into((ImageView) helper.getView(R.id.imageview_icon));
    }
}
