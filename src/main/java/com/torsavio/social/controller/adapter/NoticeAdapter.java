/*
 * Binds notice messages into two row layouts chosen by view type. Type 1 shows date, time and
 * content; type 2 adds the sender's name, level, sex badge, VIP mark and avatar, plus a contact
 * button. convert casts each item to NoticeMsg, and bindNotice switches on the holder's view type
 * to fill the matching views.
 */
package com.torsavio.social.controller.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.torsavio.social.model.entity.NoticeMsg;
import com.ru.ec.tm.R;

import java.util.List;

/**
 * 通知消息Adapter
 * 描述：1.实现通知消息
 */

public class NoticeAdapter extends BaseMultiItemQuickAdapter {

    private Context context;

    public NoticeAdapter(Context context, List<NoticeMsg> data) {
        super(data);
        this.context = context;
        // These type numbers must match the cases in bindNotice: 1 for the ordinary layout and 2
        // for the contact layout.
        addItemType(1, R.layout.item_notice_ordinary);
        addItemType(2, R.layout.item_notice_contact);
    }

    @Override
    protected void convert(BaseViewHolder helper, Object object) {
        // Every item in the list must be a NoticeMsg or the cast fails.
        NoticeMsg noticeMsg = (NoticeMsg) object;
        bindNotice(helper, noticeMsg);
    }

    /**
     * 绑定通知数据
     */
    protected void bindNotice(BaseViewHolder baseViewHolder, NoticeMsg noticeMsg) {
        switch (baseViewHolder.getItemViewType()) {
            // 普通消息布局
            case 1:
                baseViewHolder.setText(R.id.textview_date, noticeMsg.getDate())
                        .setText(R.id.textview_time, noticeMsg.getTime())
                        .setText(R.id.textview_content, noticeMsg.getContent());
                break;
            // 联系消息布局
            case 2:
                // The contact layout repeats the three shared fields, then fills its extra ones
                // and registers the contact button for child clicks.
                baseViewHolder.setText(R.id.textview_date, noticeMsg.getDate())
                        .setText(R.id.textview_time, noticeMsg.getTime())
                        .setText(R.id.textview_content, noticeMsg.getContent())
                        .setText(R.id.textview_name, noticeMsg.getName())
                        .setText(R.id.textView_level, noticeMsg.getLevel())
                        .addOnClickListener(R.id.textview_contact);
                //设置性别图标及颜色
                if (noticeMsg.getSex() == 1) {
                    // Sex 1 selects the boy icon and background; any other value, including 0,
                    // gets the girl style.
                    baseViewHolder.setImageResource(R.id.image_sex, R.mipmap.icon_boy);
                    baseViewHolder.setBackgroundRes(R.id.ll_fragment_round_age_lv, R.drawable.fragment_round_rectangle_age_boy);
                } else {
                    baseViewHolder.setImageResource(R.id.image_sex, R.mipmap.icon_girl);
                    baseViewHolder.setBackgroundRes(R.id.ll_fragment_round_age_lv, R.drawable.fragment_round_rectangle_age_girl);
                }
                //是否是VIP
                if (noticeMsg.getIsVip() == 1) {
                    // VIP 1 shows the badge and 0 hides it; any other value leaves the view as the
                    // recycled row had it.
                    baseViewHolder.getView(R.id.image_vip).setVisibility(View.VISIBLE);
                } else if (noticeMsg.getIsVip() == 0) {
                    baseViewHolder.getView(R.id.image_vip).setVisibility(View.GONE);
                }
                //加载头像
                Glide.with(context).load(noticeMsg.getIconUrl())
                        .placeholder(R.mipmap.icon_fail)
                        .thumbnail(0.5f)
                        .into((ImageView) baseViewHolder.getView(R.id.iamgeview_icon));
                break;
            default:
                // View types other than 1 and 2 bind nothing.
                break;
        }
    }
}
