/*
 * Incoming video call screen. The caller's picture URL and account arrive as intent extras, and
 * the picture loads into a KenBurnsView. Hanging up shows a toast and closes the screen. Answering
 * looks up the stored current account. If that account has isVip equal to 1, a toast says the
 * other side declined. For any other account, or none, a dialog offers membership, and its confirm
 * button logs an analytics event and opens VipActivity.
 */
package com.torsavio.social.view.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.flaviofaria.kenburnsview.KenBurnsView;
import com.torsavio.customizeview.Dialog.LovelyDialog.LovelyDialogCompat;
import com.torsavio.customizeview.Dialog.LovelyDialog.LovelyStandardDialog;
import com.torsavio.customizeview.StateButton.StateButton;
import com.torsavio.social.db.AccountDao;
import com.torsavio.social.model.entity.Account;
import com.ru.ec.tm.R;
import com.umeng.analytics.MobclickAgent;

public class VideoAnswerActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = VideoAnswerActivity.class.getSimpleName();
    private StateButton mAnswer;
    private StateButton mHangUp;
    private KenBurnsView mLsitenerIcon;
    private String mViedoChatIconUrl;
    private String mViedoChatAccount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_answer);
        initView();
        // initView must run first, because initData loads the picture into mLsitenerIcon.
        initData();
    }

    private void initData() {
        mViedoChatIconUrl = getIntent().getStringExtra("video_chat_iconurl");
        mViedoChatAccount = getIntent().getStringExtra("video_chat_account");
        // The placeholder icon shows until the caller's picture has loaded.
        Glide.with(this)
                .load(mViedoChatIconUrl)
                .placeholder(R.mipmap.icon_fail)
                .into(mLsitenerIcon);
    }

    private void initView() {
        mHangUp = findViewById(R.id.button_hang_up);
        mAnswer = findViewById(R.id.button_answer);
        mLsitenerIcon = findViewById(R.id.image);
        mHangUp.setOnClickListener(this);
        mLsitenerIcon.setOnClickListener(this);
        mAnswer.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.button_hang_up:
                Toast.makeText(this, "你已拒绝接听视频聊天", Toast.LENGTH_SHORT).show();
                finish();
                break;
            case R.id.button_answer:
                AccountDao accountDao = new AccountDao(this);
                Account currentAccount = accountDao.getCurrentAccount();
                // Only isVip equal to 1 counts as a member. Any other value, or no current
                // account, leads to the membership dialog, and neither branch connects a call.
                if (currentAccount != null) {
                    if (currentAccount.getIsVip() == 1) {
                        Toast.makeText(this, "对方已拒绝接听视频聊天", Toast.LENGTH_SHORT).show();
                    } else {
                        showLoginStandardDialog();
                    }
                } else {
                    showLoginStandardDialog();
                }
                break;
            default:
                break;
        }
    }

    private void showLoginStandardDialog() {
        new LovelyStandardDialog(this)
                .setTopColorRes(R.color.color_dialog_top)
                .setButtonsColorRes(R.color.color_dialog_top)
                .setIcon(R.mipmap.ic_info_outline_white_36dp)
                .setMessage("你目前还不是会员哦，是否马上开通会员？会员可以享用无限一对一视频特权哦！")
                .setPositiveButton(android.R.string.ok, LovelyDialogCompat.wrap(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int i) {
                        // The analytics event is recorded before VipActivity opens, and this
                        // screen stays open behind it.
                        MobclickAgent.onEvent(VideoAnswerActivity.this, "sj10009");
                        Intent intent = new Intent(VideoAnswerActivity.this, VipActivity.class);
                        startActivity(intent);
                    }
                }))
                .setNegativeButton(android.R.string.no, null)
                .show();
    }
}
