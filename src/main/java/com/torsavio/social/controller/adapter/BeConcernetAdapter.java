/*
 * Binds follower rows. The row binding lives in the package-level static bindUser so
 * AttentionAdapter can reuse it with its own label. Taps on ll_attention are registered as child
 * clicks, so the screen's child-click listener decides what a tap does.
 */
package com.torsavio.social.controller.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.torsavio.social.model.entity.BeConcernetData;
import com.ru.ec.tm.R;

import java.util.List;

/**
 * 关注我的人列表Adapter
 * 描述：头像、名字、性别年龄、等级、VIP标识；ll_attention（关注按钮）的点击交给子控件点击监听（关注对方）。
 */
public class BeConcernetAdapter extends BaseQuickAdapter<BeConcernetData, BaseViewHolder> {

    private Context context;

    public BeConcernetAdapter(int layoutResId, List<BeConcernetData> data, Context context) {
        super(layoutResId, data);
        this.context = context;
    }

    @Override
    protected void convert(BaseViewHolder helper, BeConcernetData item) {
        bindUser(context, helper, item, "关注");
    }

    /** 一行用户资料：头像、名字、性别年龄、等级、VIP标识，ll_attention显示attentionText并交给子控件点击监听。 */
    static void bindUser(Context context, BaseViewHolder helper, BeConcernetData item, String attentionText) {
        // thumbnail(0.5f) first shows a half-resolution version, which is replaced when the full
        // image arrives.
        Glide.with(context).load(item.getIconUrl())
                .placeholder(R.mipmap.icon_fail)
                .thumbnail(0.5f)
                .into((ImageView) helper.getView(R.id.imageview_icon));
        // The age is turned into a string first, because an int passed to setText would be read as
        // a string resource id. A level of 5 shows as "LV5".
        helper.setText(R.id.textview_name, item.getName())
                .setText(R.id.text_age, item.getAge() + "")
                .setText(R.id.textView_level, "LV" + item.getLevel())
                .setText(R.id.textview_attention, attentionText)
                .addOnClickListener(R.id.ll_attention);
        //设置性别图标及颜色
        if (item.getSex() == 1) {
            // Sex 1 gets the boy icon and background; any other value gets the girl ones. Both
            // views are set in each branch so recycled rows never keep the previous user's
            // colours.
            helper.setImageResource(R.id.image_sex, R.mipmap.icon_boy);
            helper.setBackgroundRes(R.id.ll_fragment_round_age_lv, R.drawable.fragment_round_rectangle_age_boy);
        } else {
            helper.setImageResource(R.id.image_sex, R.mipmap.icon_girl);
            helper.setBackgroundRes(R.id.ll_fragment_round_age_lv, R.drawable.fragment_round_rectangle_age_girl);
        }
        //是否是VIP
        helper.getView(R.id.image_vip).setVisibility(item.getIsVIP() == 1 ? View.VISIBLE : View.GONE);
    }
}
