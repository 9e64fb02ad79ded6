/*
 * Base activity shared by most screens; it ties each instance into the application's activity
 * tracking and Umeng analytics, and shows a pop-up profile card when a local "notice_msg_jykf"
 * broadcast arrives. onCreate adds the activity to MyApplication and ActivityCollector and
 * registers the receiver, and onDestroy undoes those three steps. Subclasses that override
 * onCreate or onDestroy must call super so this registration and cleanup happen. The receiver
 * reads a NoticeMsg from the intent and builds a dialog whose contact button opens MessageActivity
 * for that user.
 */
package com.torsavio.social.view.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.example.utils.collector.ActivityCollector;
import com.torsavio.social.MyApplication;
import com.torsavio.social.model.entity.NoticeMsg;
import com.ru.ec.tm.R;
import com.umeng.analytics.MobclickAgent;
import com.zhy.autolayout.AutoLayoutActivity;

/**
 * 类：BaseActivity
 */

public class BaseActivity extends AutoLayoutActivity {
    private static final String TAG = BaseActivity.class.getSimpleName();
    private AlertDialog alertDialog;
    private IntentFilter intentFilter;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both registries receive this activity here, and onDestroy removes it from both, so the
        // two stay paired over the lifecycle.
        MyApplication.getInstance().addActivity(this);
        registerMsgReceiver();
        ActivityCollector.addActivity(this,getClass());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        MyApplication.getInstance().removeActivity(this);
        // Unregisters the receiver added in registerMsgReceiver; without this the receiver would
        // keep a reference to a destroyed activity.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mReceiver);
        ActivityCollector.removeActivity(this);
    }

    /**
     * 注册消息接收
     */
    private void registerMsgReceiver() {
        if (intentFilter==null){
           intentFilter= new IntentFilter();
        }
        // The filter is created lazily and receives only this one action before being registered
        // once per onCreate.
        intentFilter.addAction("notice_msg_jykf");
        LocalBroadcastManager.getInstance(this).registerReceiver(mReceiver,intentFilter);

    }

    /**
     * 消息接收
     */
    private BroadcastReceiver mReceiver= new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            switch (intent.getAction()){
                case "notice_msg_jykf":
                    // The NoticeMsg travels as a Parcelable under the "notice_msg_jykf_user_info"
                    // extra and is passed to the dialog as-is.
                    NoticeMsg noticeMsg = intent.getParcelableExtra("notice_msg_jykf_user_info");
                    chooseInfoDialog(noticeMsg);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * 显示交友客服对话框
     */
    private void chooseInfoDialog(final NoticeMsg noticeMsg) {
        // Each message builds a new dialog, and the field always refers to the most recently built
        // one.
        alertDialog = new AlertDialog.Builder(BaseActivity.this).create();
        View inflate = LayoutInflater.from(this).inflate(R.layout.dialog_jykf_notice, null);
        alertDialog.setView(inflate);
        // With cancelling disabled, the back key and outside touches do not close the card; the
        // dismiss image is the way to close it.
        alertDialog.setCancelable(false);
        ImageView iamgeViewDismiss = inflate.findViewById(R.id.iamgeview_dismiss);
        ImageView imageViewIcon = inflate.findViewById(R.id.iamgeview_icon);
        ImageView imageViewIsVip = inflate.findViewById(R.id.image_vip);
        ImageView imageViewIsSex = inflate.findViewById(R.id.image_sex);
        TextView textViewName = inflate.findViewById(R.id.textview_name);
        TextView textViewContact = inflate.findViewById(R.id.textview_contact);
        TextView textViewFriend = inflate.findViewById(R.id.textview_friend);
        TextView textViewLevel = inflate.findViewById(R.id.textView_level);
        LinearLayout linearLayout = inflate.findViewById(R.id.ll_fragment_round_age_lv);

        iamgeViewDismiss.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });
        // Glide shows icon_fail until the avatar loads and requests a half-size thumbnail first.
        Glide.with(this).load(noticeMsg.getIconUrl())
                .placeholder(R.mipmap.icon_fail)
                .thumbnail(0.5f)
                .into(imageViewIcon);
        textViewName.setText(noticeMsg.getName());
        textViewLevel.setText(noticeMsg.getLevel());
        textViewFriend.setText(noticeMsg.getFriend());
        // Sex value 1 selects the boy icon and background, and every other value, including 0,
        // selects the girl variant.
        if (noticeMsg.getSex()==1){
            imageViewIsSex.setImageResource(R.mipmap.icon_boy);
            linearLayout.setBackgroundResource(R.drawable.fragment_round_rectangle_age_boy);
        }else {
            imageViewIsSex.setImageResource(R.mipmap.icon_girl);
            linearLayout.setBackgroundResource(R.drawable.fragment_round_rectangle_age_girl);
        }
        // Only values 1 and 0 change visibility; any other value leaves the VIP badge as the
        // layout defines it.
        if (noticeMsg.getIsVip()==1){
            imageViewIsVip.setVisibility(View.VISIBLE);
        }else if (noticeMsg.getIsVip()==0){
            imageViewIsVip.setVisibility(View.GONE);
        }
        textViewContact.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //封装发送的信息开发聊天页面
                Intent intent = new Intent(BaseActivity.this,MessageActivity.class);
                intent.putExtra("account_name",noticeMsg.getName());
                intent.putExtra("user_account",noticeMsg.getAccount());
                intent.putExtra("user_icon",noticeMsg.getIconUrl());
                startActivity(intent);
            }
        });
        alertDialog.show();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The onResume and onPause calls report each screen's visible period to MobclickAgent
        // session statistics.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
