package com.torsavio.social.view.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.example.utils.AESUtils;
import com.jaeger.library.StatusBarUtil;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.request.PostRequest;
import com.torsavio.social.config.LogUtils;
import com.torsavio.social.controller.adapter.ConversationAdapter;
import com.torsavio.social.controller.helper.NotifyHelper;
import com.torsavio.social.db.AccountDao;
import com.torsavio.social.db.ConversationDao;
import com.torsavio.social.db.MessageDao;
import com.torsavio.social.db.MessageUserDao;
import com.torsavio.social.db.NoticeMsgDao;
import com.torsavio.social.model.entity.Account;
import com.torsavio.social.model.entity.Conversation;
import com.torsavio.social.model.entity.MessageUser;
import com.torsavio.social.net.http.HttpURL;
import com.torsavio.social.view.activity.AttentionActivity;
import com.torsavio.social.view.activity.MessageActivity;
import com.torsavio.social.view.activity.NoticeActivity;
import com.torsavio.social.view.activity.VisitorActivity;
import com.torsavio.social.view.utils.ToolbarUtil;
import com.ru.ec.tm.R;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 会话列表界面
 */

public class ConversationFragment extends Fragment {

    private static final String TAG = ConversationFragment.class.getSimpleName();
    private Context context;
    private View rootview;
    private RecyclerView mRecyclerView;
    private ConversationAdapter mConversationRecycleViewAdapter;
    private List<Conversation> mListConverstation = new ArrayList<>();
    private Conversation conversationItemData;
    private IntentFilter intentFilter;
    private ConversationDao converstionDao = new ConversationDao(getContext());
    private MessageUserDao messageUserDao = new MessageUserDao(getContext());
    private NoticeMsgDao noticeMsgDao = new NoticeMsgDao(getContext());
    private MessageDao messageDao;
    private Account currentAccount;
    public static final String UPDATE_VIEW = "update_view";
    private AccountDao accountDao = new AccountDao(getContext());

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated fresh on every call, and the receiver is registered again each
        // time. It is unregistered only in onDestroy.
        rootview = inflater.inflate(R.layout.fragment_conversation, null, false);
        context = getContext();
        registerMsgReceiver();
        initView();
        updateData();
        return rootview;
    }

    private void registerMsgReceiver() {
        if (intentFilter == null) {
            intentFilter = new IntentFilter();
        }
        // All three actions lead to the same full reload from the database.
        intentFilter.addAction("chat_message_data");
        intentFilter.addAction("notice_msg");
        intentFilter.addAction(UPDATE_VIEW);
        LocalBroadcastManager.getInstance(context).registerReceiver(mReceiver, intentFilter);
    }

    private void initView() {
        initToolbar();
        initRecycleView();

    }

    private void initToolbar() {
        AppCompatActivity activity = (AppCompatActivity) getActivity();
        ToolbarUtil.initToolBar(activity, R.id.activity_main_toolbar_message);
        StatusBarUtil.setColor(getActivity(), getActivity().getResources().getColor(R.color.black));
        ToolbarUtil.setToolBarTitle(activity, rootview, R.id.toolbar_title,
                getResources().getString(R.string.bottom_Message));
    }

    private void initRecycleView() {
        mRecyclerView = rootview.findViewById(R.id.rv_conversation);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(context));
        mConversationRecycleViewAdapter = new ConversationAdapter(getContext(), mListConverstation);
        mRecyclerView.setAdapter(mConversationRecycleViewAdapter);
        mRecyclerView.addOnItemTouchListener(new OnItemClickListener() {
            @Override
            public void onSimpleItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Row types: 1 recent visitors, 0 notices, 2 attention, 3 a chat with one user.
                // The first three are fixed rows added by updateData.
                if (mListConverstation.get(position).getType() == 1) {
                    Intent intent = new Intent(getContext(), VisitorActivity.class);
                    startActivity(intent);
                } else if (mListConverstation.get(position).getType() == 0) {
                    Intent intent = new Intent(getActivity(), NoticeActivity.class);
                    startActivity(intent);
                } else if (mListConverstation.get(position).getType() == 2) {
                    Intent intent = new Intent(getContext(), AttentionActivity.class);
                    startActivity(intent);
                } else if (mListConverstation.get(position).getType() == 3) {
                    Intent intent = new Intent(getContext(), MessageActivity.class);
                    intent.putExtra("account_name", mListConverstation.get(position).getOtherName());
                    intent.putExtra("user_account", mListConverstation.get(position).getOtherAcount());
                    intent.putExtra("user_icon", mListConverstation.get(position).getOtherIconUrl());
                    // Request code 0. onActivityResult switches on resultCode 1, which must carry
                    // "user_account", to clear unread counts.
                    startActivityForResult(intent, 0);
                    // The notification id is the other account parsed as an int. A non-numeric or
                    // too-large account throws NumberFormatException here.
                    dismissNotify(Integer.valueOf(mListConverstation.get(position).getOtherAcount()));
                }
            }
        });
    }

    /**
     * The account and MessageDao are loaded lazily because this can run from onActivityResult
     * before other setup has filled them.
     */
    private void cleanRead(String other_acount) {
        if (currentAccount == null) {
            if (accountDao == null) {
                accountDao = new AccountDao(getActivity());
            }
            currentAccount = accountDao.getCurrentAccount();
        }
        if (messageDao == null) {
            messageDao = new MessageDao(getActivity());
        }
        messageDao.clearUnread(currentAccount.getAccount(), other_acount);
    }

    /**
     * Reloads conversations for the current account and fills in names and icons from cached
     * MessageUser rows. Users missing from the cache are fetched in the background. getData only
     * stores them, so they show on the next refresh.
     */
    private void updateData() {
        if (accountDao != null) {
            currentAccount = accountDao.getCurrentAccount();
        }
        mListConverstation = new ArrayList<>();
        if (currentAccount != null) {
            mListConverstation = converstionDao.queryConversation(currentAccount.getAccount());
            for (int i = 0; i < mListConverstation.size(); i++) {
                MessageUser messageUser = messageUserDao.selectMessageUser(mListConverstation.get(i).getOtherAcount());
                if (messageUser != null) {
                    mListConverstation.get(i).setOtherName(messageUser.getName());
                    mListConverstation.get(i).setOtherIconUrl(messageUser.getIcon());
                } else {
                    getData(currentAccount.getAccount(), mListConverstation.get(i).getOtherAcount(), getActivity());
                }
            }
        }
        // Inserting at index i for i = 0, 1, 2 puts the fixed rows on top in this order: visitors,
        // attention, notices. Conversations follow from index 3.
        for (int i = 0; i < 3; i++) {
            if (i == 0) {
                conversationItemData = new Conversation(1);
                conversationItemData.setOtherName("最近访客");
            } else if (i == 1) {
                conversationItemData = new Conversation(2);
                conversationItemData.setOtherName("关注");
            } else {
                conversationItemData = new Conversation(0);
                conversationItemData.setOtherName("通知");
                if (currentAccount != null) {
                    // The notice unread count is looked up for sender "100000". That value is
                    // passed to getUnreadCount as is.
                    conversationItemData.setUnRead(noticeMsgDao.getUnreadCount(currentAccount.getAccount(), "100000"));
                }
            }
            mListConverstation.add(i, conversationItemData);
        }
        // The adapter is given the same list object the click handler indexes, so positions match.
        mConversationRecycleViewAdapter.setNewData(mListConverstation);
        LogUtils.i(TAG, "更新数据");
    }

    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            switch (intent.getAction()) {
                case "chat_message_data":
                    updateData();
                    break;
                case UPDATE_VIEW:
                    updateData();
                    break;
                case "notice_msg":
                    updateData();
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mReceiver);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only resultCode 1 is handled, and it expects a non-null Intent with "user_account".
        switch (resultCode) {
            case MessageActivity.USER_ACCOUNT_RESULT:
                LogUtils.i(TAG, "消息接口返回");
                cleanRead(data.getStringExtra("user_account"));
                updateData();
                break;
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Refreshes each time this page becomes visible to the user, so counts changed elsewhere
        // show up.
        if (isVisibleToUser) {
            updateData();
        }
    }

    /**
     * Fetches one user's name and icon. The request body is AES-encoded JSON {ownerId, otherId},
     * and the reply is AES-decoded JSON. The request is tagged with the context, so OkGo can
     * cancel it by that tag.
     */
    public void getData(String myAccount, String other_account, final Context context) {

        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("ownerId", myAccount);
            jsonObject.put("otherId", other_account);
            LogUtils.i(TAG, "请求获取用户头像信息：" + jsonObject.toString());
            PostRequest postRequest = OkGo.post(HttpURL.HTTP_GET_USER_DATA)
                    .tag(context)
                    .upJson(AESUtils.encode(jsonObject.toString()));
            postRequest.execute(new StringCallback() {
                @Override
                public void onSuccess(String s, Call call, Response response) {
                    try {
                        String data = AESUtils.decode(s);
                        LogUtils.i(TAG, "请求获取用户头像信息：" + data);
                        MessageUser messageUser = new MessageUser();
                        JSONObject jsonObject1 = new JSONObject(data);
                        // A reply missing iconUrl, name or account throws. Like any decode or cast
                        // failure, it is printed and dropped, and nothing is cached.
                        String iconUrl = (String) jsonObject1.get("iconUrl");
                        String name = (String) jsonObject1.get("name");
                        String userAccount = jsonObject1.get("account").toString();
                        messageUser.setIcon(iconUrl);
                        messageUser.setName(name);
                        messageUser.setAccount(userAccount);
                        // A newly cached user starts with send count "0".
                        messageUser.setSendCount("0");
                        messageUserDao.addMessageUsert(messageUser);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Cancels the notification whose id is the other user's numeric account.
     */
    public void dismissNotify(int userAcount) {
        NotifyHelper.with(getActivity()).cancel(userAcount);
    }
}
