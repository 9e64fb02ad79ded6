/*
 * Binds each Advertising item into a single row layout: the icon loads with a one-second
 * cross-fade, and a shadow overlay stays visible until the item reports it was clicked.
 */
package com.torsavio.social.controller.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.torsavio.social.model.entity.Advertising;
import com.ru.ec.tm.R;

import java.util.List;

public class MoneyAdapter extends BaseQuickAdapter {

    private Context context;

    public MoneyAdapter(int layoutResId, List<Advertising> data, Context context) {
        super(layoutResId, data);
        this.context = context;
    }
    @Override
    protected void convert(BaseViewHolder helper, Object object) {
        // Every item in the list must be an Advertising or the cast fails.
        Advertising advertising = (Advertising) object;
        bindAdvertising(helper, advertising);
    }

    /**
     * 绑定广告
     */
    protected void bindAdvertising(BaseViewHolder baseViewHolder, Advertising advertising) {
        // crossFade takes milliseconds, so 1000 fades the icon in over one second; icon_fail shows
        // while it loads.
        Glide.with(context).load(advertising.getIconUrl())
                .placeholder(R.mipmap.icon_fail)
                .crossFade(1000)
                .into((ImageView) baseViewHolder.getView(R.id.imageview));
        // Both branches set visibility because rows are recycled and would otherwise keep the
        // previous ad's shadow state.
        if (advertising.isClicked()) {
            baseViewHolder.getView(R.id.ll_shadow).setVisibility(View.GONE);
        } else {
            baseViewHolder.getView(R.id.ll_shadow).setVisibility(View.VISIBLE);
        }
    }
}
