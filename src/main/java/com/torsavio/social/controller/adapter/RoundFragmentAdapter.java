/*
 * Binds circle-page list items into two row layouts chosen by view type. Type 1 is a profile card
 * with background image, name, age, address, level, sex badge, VIP mark, follow-button label and
 * video certification mark, and it reports taps on the follow and video-chat buttons. Type 2 fills
 * an image, a title, content and a time. convert casts each item to RoundItemData, and
 * bindRoundItem switches on the holder's view type.
 */
package com.torsavio.social.controller.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.torsavio.social.model.entity.RoundItemData;
import com.ru.ec.tm.R;

import java.util.List;

/**
 * 圈子页Fragment列表Adapter
 * 描述：1.实现圈子页Fragment列表Adapter
 */

public class RoundFragmentAdapter extends BaseMultiItemQuickAdapter {

    private Context context;

    public RoundFragmentAdapter(Context context,List<RoundItemData> data) {
        super(data);
        this.context = context;
        // Type numbers must match the cases in bindRoundItem: 1 for the general layout and 2 for
        // the insert layout.
        addItemType(1,R.layout.item_round_general);
        addItemType(2,R.layout.item_round_insert);
    }

    @Override
    protected void convert(BaseViewHolder helper, Object object) {
        // Every item in the list must be a RoundItemData or the cast fails.
        RoundItemData roundItemData = (RoundItemData) object;
        bindRoundItem(helper, roundItemData);
    }

    /**
     * 绑定圈子列表数据
     */
    protected void bindRoundItem(BaseViewHolder baseViewHolder, RoundItemData roundItemData) {
        switch (baseViewHolder.getItemViewType()) {
            case 1:
                //加载背景图
                Glide.with(context).load(roundItemData.getIconUrl())
                        .placeholder(R.mipmap.icon_fail)
                        .thumbnail(0.5f)
                        .into((ImageView) baseViewHolder.getView(R.id.image_round_bg));
                // Age and level are numbers turned into strings with +"" so that setText gets text
                // rather than a resource id; for example, age 25 becomes "25".
                baseViewHolder.setText(R.id.tv_fragment_round_name,roundItemData.getName())
                        .setText(R.id.text_age,roundItemData.getAge()+"")
                        .setText(R.id.text_address,roundItemData.getAddress())
                        .setText(R.id.textView_level,roundItemData.getLevel()+"")
                        .addOnClickListener(R.id.button_attention)
                        .addOnClickListener(R.id.button_into_video_chat);

                //设置性别图标及颜色
                if (roundItemData.getSex() == 1) {
                    // Sex 1 gets the boy icon and background; every other value gets the girl
                    // style.
                    baseViewHolder.setImageResource(R.id.image_sex, R.mipmap.icon_boy);
                    baseViewHolder.setBackgroundRes(R.id.ll_fragment_round_age_lv, R.drawable.fragment_round_rectangle_age_boy);
                } else {
                    baseViewHolder.setImageResource(R.id.image_sex, R.mipmap.icon_girl);
                    baseViewHolder.setBackgroundRes(R.id.ll_fragment_round_age_lv, R.drawable.fragment_round_rectangle_age_girl);
                }
                //是否是VIP
                if (roundItemData.getIsVIP()== 1) {
                    // 1 shows the VIP badge and 0 hides it; any other value keeps the recycled
                    // row's state.
                    baseViewHolder.getView(R.id.image_vip).setVisibility(View.VISIBLE);
                } else if (roundItemData.getIsVIP() == 0) {
                    baseViewHolder.getView(R.id.image_vip).setVisibility(View.GONE);
                }
                //设置是否关注
                if (roundItemData.getIsAttention()==0){
                    // getIsAttention 0 labels the button 关注 and 1 labels it 已关注; any other value
                    // keeps the previous label.
                    baseViewHolder.setText(R.id.button_attention,"关注");
                }else if (roundItemData.getIsAttention()==1){
                    baseViewHolder.setText(R.id.button_attention,"已关注");
                }

                //设置视频认证标识
                if(roundItemData.getIsLegalizeVideo()==0){
                    // 0 hides the certification mark and 1 shows it; any other value leaves it
                    // unchanged.
                    baseViewHolder.setVisible(R.id.image_rz_video,false);
                }else if(roundItemData.getIsLegalizeVideo()==1){
                    baseViewHolder.setVisible(R.id.image_rz_video,true);
                }

                break;
            // The insert layout uses icon_kfbj as its placeholder instead of icon_fail and
            // registers no click targets.
            case 2:
                //加载背景图
                Glide.with(context).load(roundItemData.getIconUrl())
                        .thumbnail(0.5f)
                        .placeholder(R.mipmap.icon_kfbj)
                        .into((ImageView) baseViewHolder.getView(R.id.image_bg_round));
                baseViewHolder.setText(R.id.tv_title,roundItemData.getTitle())
                        .setText(R.id.tv_content,roundItemData.getContent())
                        .setText(R.id.tv_time,roundItemData.getTime());
                break;
            default:
                // Any other view type is left unbound.
                break;
        }
    }
}
