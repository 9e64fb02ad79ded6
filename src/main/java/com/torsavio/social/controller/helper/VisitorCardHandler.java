/*
 * Builds one card view per visitor for a card slide view. It inflates the card layout and loads
 * the signed-in account once from the account DAO, caching it in fields. It then fills in the
 * name, address, level, age, sex styling and VIP badge. The viewer's VIP flag decides two things:
 * whether the visitor's icon is shown sharp or blurred, and whether tapping the card opens the
 * visitor's profile or a dialog offering membership.
 */
package com.torsavio.social.controller.helper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.torsavio.customizeview.cardslideview.CardHandler;
import com.torsavio.social.controller.manager.VipDialogManager;
import com.torsavio.social.db.AccountDao;
import com.torsavio.social.model.entity.Account;
import com.torsavio.social.model.entity.VisitorData;
import com.torsavio.social.view.activity.UserInfoActivity;
import com.ru.ec.tm.R;

import jp.wasabeef.glide.transformations.BlurTransformation;

public class VisitorCardHandler implements CardHandler<VisitorData> {
    /**
     * Holds the view inflated by the most recent onBind call; each bind replaces it, so it only
     * refers to the latest card.
     */
    private View rootView;
    private AlertDialog vipDialog;
    /**
     * Created lazily with the first bind's context, then reused for every later card bound by this
     * handler instance.
     */
    private AccountDao accountDao;
    private Account currentAccount;

    @Override
    public View onBind(final Context context, final VisitorData visitor, int pos) {
        rootView = View.inflate(context, R.layout.item_visitor_card, null);
        if (accountDao == null) {
            accountDao = new AccountDao(context);
        }
        // The account is read once and kept; only while it is still null is the lookup repeated on
        // the next bind.
        if (currentAccount == null) {
            currentAccount = accountDao.getCurrentAccount();
        }

        ImageView imageIcon = (ImageView) rootView
                .findViewById(R.id.imageview_icon);
        RelativeLayout relativeRoot = (RelativeLayout) rootView
                .findViewById(R.id.relative_root);
        TextView textName = rootView.findViewById(R.id.textview_name);
        TextView textAge = rootView.findViewById(R.id.textview_age);
        TextView textMakeFriend = (TextView) rootView
                .findViewById(R.id.textview_make_friend);
        TextView textAddress = rootView.findViewById(R.id.textview_address);
        TextView textLv = rootView.findViewById(R.id.textView_lv);
        ImageView imageSex = rootView.findViewById(R.id.image_sex);
        ImageView imageVip = rootView.findViewById(R.id.image_vip);
        LinearLayout llAgeLv = rootView.findViewById(R.id.ll_fragment_round_age_lv);
        // The listener reads currentAccount when the card is tapped, not when it is bound.
        relativeRoot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only an isVip value of exactly 1 counts as VIP; a null account or any other
                // value falls through to the dialog branch.
                if (currentAccount != null && currentAccount.getIsVip() == 1) {
                    // 是Vip 可以看其他人的信息
                    // 否则 ,弹出是否开通Vip的提示
                    Intent intent = new Intent(context, UserInfoActivity.class);
                    // Only the visitor's account is passed, under the key user_account.
                    intent.putExtra("user_account", visitor.getAccount());
                    context.startActivity(intent);
                } else {
                    // Both calls cast the context to Activity, so this handler must be bound with
                    // an Activity context.
                    vipDialog = new VipDialogManager().initVipDialog((Activity) context, "此功能是会员功能，是否马上开通会员？", false, false);
                    VipDialogManager.showVipDialog((Activity) context, vipDialog);
                }
            }
        });
        // With no account or a non-VIP viewer, the icon is blurred and loaded with a 10% thumbnail
        // first; a VIP viewer gets the unblurred icon with a 50% thumbnail.
        if (currentAccount == null) {
            Glide.with(context)
                    .load(visitor.getIcon())
                    .placeholder(R.mipmap.icon_fail)
                    .crossFade()
                    .thumbnail(0.1f)
                    .bitmapTransform(new BlurTransformation(context, 25, 5))
                    .into(imageIcon);
        } else if (currentAccount.getIsVip() == 1) {
            Glide.with(context).load(visitor.getIcon())
                    .placeholder(R.mipmap.icon_fail)
                    .thumbnail(0.5f)
                    .into(imageIcon);
        } else {
            Glide.with(context)
                    .load(visitor.getIcon())
                    .placeholder(R.mipmap.icon_fail)
                    .crossFade()
                    .thumbnail(0.1f)
                    .bitmapTransform(new BlurTransformation(context, 25, 5))
                    .into(imageIcon);

        }


        textName.setText(visitor.getName());
        textAddress.setText(visitor.getAddress());
        // Level and age are passed through String.valueOf because setText with a plain int would
        // be treated as a string resource id.
        textLv.setText(String.valueOf(visitor.getLevel()));
        textAge.setText(String.valueOf(visitor.getAge()));
        textMakeFriend.setText(visitor.getMakeFriend());
        //设置性别
        if (visitor.getSex() == 1) {
            // A sex value of 1 selects the boy icon and background; any other value selects the
            // girl styling.
            imageSex.setImageResource(R.mipmap.icon_boy);
            llAgeLv.setBackgroundResource(R.drawable.fragment_round_rectangle_age_boy);
        } else {
            imageSex.setImageResource(R.mipmap.icon_girl);
            llAgeLv.setBackgroundResource(R.drawable.fragment_round_rectangle_age_girl);
        }

        // The badge is shown for 1 and hidden for 0; any other value leaves the layout's own
        // visibility unchanged.
        if (visitor.getIsVIP() == 1) {
            imageVip.setVisibility(View.VISIBLE);
        } else if (visitor.getIsVIP() == 0) {
            imageVip.setVisibility(View.GONE);
        }
        return rootView;
    }
}
