/*
 * Binds gift records to rows showing the giver's name, an ID line and the amount.
 */
package com.torsavio.social.controller.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.torsavio.social.model.entity.GiftData;
import com.ru.ec.tm.R;

import java.util.List;

/**
 * 我的打赏列表Adapter：打赏人的名字、ID和金额。
 */
public class GiftActivityAdapter extends BaseQuickAdapter<GiftData, BaseViewHolder> {

    public GiftActivityAdapter(int layoutResId, List<GiftData> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, GiftData item) {
        // Account 1024 with money 5 shows as "ID:1024" and "5元".
        helper.setText(R.id.textview_name, item.getName())
                .setText(R.id.textview_account, "ID:" + item.getAccount())
                .setText(R.id.textview_money, item.getMoney() + "元");
    }
}
