/*
 * Binds followed-user rows using the same bindUser routine as the follower list; only the label in
 * the attention area differs.
 */
package com.torsavio.social.controller.adapter;

import android.content.Context;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.torsavio.social.model.entity.AttentionData;

import java.util.List;

/**
 * 我关注的人列表Adapter
 * 描述：头像、名字、性别年龄、等级、VIP标识；ll_attention（关注状态）的点击交给子控件点击监听（取消关注）。
 */
public class AttentionAdapter extends BaseQuickAdapter<AttentionData, BaseViewHolder> {

    private Context context;

    public AttentionAdapter(int layoutResId, List<AttentionData> data, Context context) {
        super(layoutResId, data);
        this.context = context;
    }

    /**
     * Any attention state other than 1 shows the plain "followed" label. AttentionData is passed
     * where BeConcernetData is expected, so it must be a subtype of it.
     */
    @Override
    protected void convert(BaseViewHolder helper, AttentionData item) {
        // 1: 对方也关注了我
        BeConcernetAdapter.bindUser(context, helper, item, item.getAttentionState() == 1 ? "互相关注" : "已关注");
    }
}
