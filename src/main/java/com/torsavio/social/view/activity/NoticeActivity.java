/*
 * Lists the current account's stored notices and links each one to the sender's profile or to a
 * chat. On opening, it first passes the current account to noticeMsgDao.clearAllRead. It then
 * sends a local "notice_msg" broadcast so receivers for that action inside the app can react, and
 * only then builds the list from a Cursor. The list object is shared by NoticeAdapter and the
 * click handlers, which look entries up by position.
 */
package com.torsavio.social.view.activity;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.torsavio.social.controller.adapter.NoticeAdapter;
import com.torsavio.social.db.AccountDao;
import com.torsavio.social.db.NoticeMsgDao;
import com.torsavio.social.model.entity.Account;
import com.torsavio.social.model.entity.NoticeMsg;
import com.ru.ec.tm.R;

import java.util.ArrayList;
import java.util.List;

public class NoticeActivity extends BaseActivity implements View.OnClickListener {
    private TextView mToolbarTitle;
    private RelativeLayout mRelativeLayoutBack;
    private RecyclerView mRecyclerView;
    private NoticeAdapter mAdapter;
    private List<NoticeMsg> list = new ArrayList<>();
    private Account currentAccount;
    /**
     * Both DAOs are built in field initializers, before onCreate runs, with this activity as their
     * Context.
     */
    private AccountDao accountDao = new AccountDao(this);
    NoticeMsgDao noticeMsgDao = new NoticeMsgDao(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notice);
        clearUnRead();
        // Runs after clearUnRead, so any receiver that rereads the store does so after the clear
        // call has returned.
        sendReadNoticeBroadcast();
        initView();
        // initView must come first: initData ends with mAdapter.setNewData, which needs the
        // adapter already built.
        initData();
    }

    /**
     * 清除通知未读状态
     */
    private void clearUnRead() {
        currentAccount = accountDao.getCurrentAccount();
        if (currentAccount != null) {
            // initData passes the same fixed key "100000", so both calls act on the same set of
            // notices. Nothing happens without a current account.
            noticeMsgDao.clearAllRead(currentAccount.getAccount(), "100000");
        }
    }

    /**
     * 发送消息通知状态改变广播
     */
    private void sendReadNoticeBroadcast() {
        Intent intent = new Intent();
        intent.setAction("notice_msg");
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    /**
     * 初始化数据
     */
    private void initData() {
        currentAccount = accountDao.getCurrentAccount();
        if (currentAccount != null) {
            Cursor cursor = noticeMsgDao.queryMessageDesc(currentAccount.getAccount(), "100000");
            // A null cursor skips both the loop and the close below. Each row becomes one
            // NoticeMsg, with fields read by column name, so the query's columns must use these
            // names.
            while (cursor != null && cursor.moveToNext()) {
                NoticeMsg noticeMsg = new NoticeMsg();
                noticeMsg.setType(cursor.getInt(cursor.getColumnIndex("type")));
                noticeMsg.setDate(cursor.getString(cursor.getColumnIndex("date")));
                noticeMsg.setTime(cursor.getString(cursor.getColumnIndex("time")));
                noticeMsg.setContent(cursor.getString(cursor.getColumnIndex("content")));
                noticeMsg.setIconUrl(cursor.getString(cursor.getColumnIndex("iconUrl")));
                noticeMsg.setName(cursor.getString(cursor.getColumnIndex("name")));
                noticeMsg.setSex(cursor.getInt(cursor.getColumnIndex("sex")));
                noticeMsg.setLevel(cursor.getString(cursor.getColumnIndex("level")));
                noticeMsg.setIsVip(cursor.getInt(cursor.getColumnIndex("isVip")));
                noticeMsg.setAccount(cursor.getString(cursor.getColumnIndex("account")));
                list.add(noticeMsg);
            }
            if (cursor != null) {
                cursor.close();
            }
            // Rows are appended in the cursor's order. setNewData with the adapter's own list just
            // redraws it.
            mAdapter.setNewData(list);
        }
    }

    private void initView() {
        initToolBar();
        initRecyvleView();
    }

    private void initToolBar() {
        mToolbarTitle = findViewById(R.id.toolbar_title);
        mRelativeLayoutBack = findViewById(R.id.relativelayout_back);
        mToolbarTitle.setText("通知");
        mRelativeLayoutBack.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.relativelayout_back: {
                onBackPressed();
                break;
            }
            default:
                break;
        }
    }

    private void initRecyvleView() {
        mRecyclerView = findViewById(R.id.recyclerview);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mAdapter = new NoticeAdapter(this, list);
        mAdapter.openLoadAnimation(3);
        mRecyclerView.setAdapter(mAdapter);
        // With no rows, the adapter shows view_empty in place of the list.
        mAdapter.setEmptyView(R.layout.view_empty,mRecyclerView);
        mRecyclerView.addOnItemTouchListener(new OnItemClickListener() {
            @Override
            public void onSimpleItemClick(BaseQuickAdapter adapter, View view, int position) {
                // A tap on a row opens the sender's profile, keyed by the row's account.
                Intent intent = new Intent(NoticeActivity.this, UserInfoActivity.class);
                intent.putExtra("user_account", list.get(position).getAccount());
                startActivity(intent);
            }

            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                switch (view.getId()) {
                    case R.id.textview_contact: {
                        Intent intent = new Intent(NoticeActivity.this, MessageActivity.class);
                        intent.putExtra("account_name", list.get(position).getName());
                        intent.putExtra("user_account", list.get(position).getAccount());
                        intent.putExtra("user_icon", list.get(position).getIconUrl());
                        startActivity(intent);
                        break;
                    }
                    default:
                        break;
                }
            }
        });
    }
}
