/*
 * Shows one chat between the logged-in account and a peer named by the launching intent, and keeps
 * stored messages from MessageDao in a RecyclerView that grows as messages are sent. onCreate runs
 * a fixed sequence in which later steps read fields set by earlier ones: register the local
 * receiver, load the current account, read the peer, start IM login, build the toolbar, list and
 * input bar, then fill the list from the database. Text goes through clickSend, which checks the
 * IM connection and VIP status before sendMsg hands a JSON payload to SendMessageManager. Audio
 * and photos are first uploaded by commitFile, and the returned address is sent the same way. Send
 * outcomes are saved and shown by addData, while local broadcasts let other screens reload the
 * list, push a video, photos or an address into this chat.
 */
package com.torsavio.social.view.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.example.utils.AESUtils;
import com.jph.takephoto.model.TImage;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.request.PostRequest;
import com.torsavio.customizeview.Dialog.LovelyDialog.LovelyCustomDialog;
import com.torsavio.customizeview.NoScrollViewPager.NoScrollViewPager;
import com.torsavio.customizeview.StateButton.StateButton;
import com.torsavio.social.config.LogUtils;
import com.torsavio.social.controller.adapter.CommonFragmentPagerAdapter;
import com.torsavio.social.controller.adapter.MessageRecycleViewAdapter;
import com.torsavio.social.controller.manager.EmotionInputDetector;
import com.torsavio.social.controller.manager.GlobalOnItemClickManagerUtils;
import com.torsavio.social.controller.manager.LogInManager;
import com.torsavio.social.controller.manager.SendMessageManager;
import com.torsavio.social.controller.manager.VipDialogManager;
import com.torsavio.social.db.AccountDao;
import com.torsavio.social.db.MessageDao;
import com.torsavio.social.db.MessageUserDao;
import com.torsavio.social.model.datatype.MessageState;
import com.torsavio.social.model.entity.Account;
import com.torsavio.social.model.entity.AlbumData;
import com.torsavio.social.model.entity.Message;
import com.torsavio.social.model.entity.MessageUser;
import com.torsavio.social.model.viewtype.MessageTypeEntity;
import com.torsavio.social.net.http.HttpURL;
import com.torsavio.social.net.im.IMClientManager;
import com.torsavio.social.view.fragment.ChatEmotionFragment;
import com.torsavio.social.view.fragment.ChatFunctionFragment;
import com.ru.ec.tm.R;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import app.keyinit.MsEcp;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 消息窗口界面
 */
public class MessageActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Intent extra key for the peer account, also reused as the key in the result intent built by
     * getIntentData.
     */
    public static final String USER_ACCOUNT = "user_account";
    /**
     * Result code that getIntentData sets at startup, so the caller receives it with the peer
     * account whenever this activity finishes.
     */
    public static final int USER_ACCOUNT_RESULT = 1;
    public static final String USER_ICON = "user_icon";
    public static final String USER_NAME = "account_name";
    /**
     * Action sent on LocalBroadcastManager from onStop, with no extras attached.
     */
    public static final String USER_READ_MESSAGE = "user_read_message";

    private final static String TAG = MessageActivity.class.getSimpleName();

    /**
     * Built lazily on first registration and reused afterwards.
     */
    private IntentFilter intentFilter;
    private EmotionInputDetector mDetector;
    private CommonFragmentPagerAdapter adapter;
    private ArrayList<Fragment> fragments;
    private ChatEmotionFragment chatEmotionFragment;
    private ChatFunctionFragment chatFunctionFragment;
    private MessageRecycleViewAdapter mMessageRecycleViewAdapter;
    private RecyclerView mRecyclerView;
    //存放数据Message
    private List<Message> mListMessageItemData = new ArrayList<>();
    /**
     * Rebuilt from the message list on every picture tap; it is cleared first, so entries never
     * pile up across taps.
     */
    private ArrayList<AlbumData> listAlbum = new ArrayList<>();
    /**
     * The three peer fields are static so the static getters at the end can expose them; each
     * onCreate overwrites them with the newest chat's extras.
     */
    private static String userAccount;
    private static String userName;
    private static String userIcon;
    private AccountDao accountDao;
    /**
     * Holds the last outgoing message built by addData.
     */
    private Message messageItemData;
    private Account currentAccount;
    private MessageDao messageDao;
    private TextView mToolbarTitle;
    private RelativeLayout mRelativeLayoutBack;
    private EditText editText;
    private LinearLayoutManager manager;
    private MessageUser messageUser;
    /**
     * Created at field initialisation with this activity as its context.
     */
    private MessageUserDao messageUserDao = new MessageUserDao(this);
    /**
     * Keeps the latest VIP prompt so onDestroy can dismiss it; every new prompt replaces the
     * reference.
     */
    private AlertDialog vipDialog;
    /**
     * Photos from the last send_photo_address broadcast, each uploaded on its own.
     */
    private ArrayList<TImage> images;
    private LogInManager logInManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message);

        // Paired with unregisterReceiver in onDestroy; the receiver stays live for the whole
        // activity lifetime, including while stopped.
        registerMsgReceiver();
        //1.获取当前用户信息
        initOwnerData();
        //2.获取聊天用户信息
        getIntentData();
        //3.初始化IM
        initIM();
        //4.初始化Toolbar
        initToolBar();
        //5.初始化ContentView和底部菜单栏
        initView();
        //6.初始化数据库数据
        initData();

    }

    @Override
    protected void onStop() {
        super.onStop();
        // Runs every time the screen leaves the foreground, not only on finish, so listeners can
        // refresh unread state.
        sendReadMessageBroadcast();

    }

    /**
     * Uses the local broadcast manager, so only receivers inside this process see the action.
     */
    private void sendReadMessageBroadcast() {
        Intent intent = new Intent();
        intent.setAction(USER_READ_MESSAGE);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    /**
     * The shared LogInManager is kept in a field because clickSend later calls doLogin on it when
     * the IM link is down; the callbacks passed here do nothing.
     */
    private void initIM() {
        logInManager = LogInManager.getInstance(this);
        logInManager.initForLogin(new LogInManager.LogInCallback() {
            @Override
            public void onSuccess(String msg) {

            }

            @Override
            public void onFailed(int errorCode) {

            }
        });


    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * 初始化Toolbar
     */
    private void initToolBar() {
        // Needs getIntentData to have run first; with no name extra the title is set to null text.
        mToolbarTitle = findViewById(R.id.toolbar_title);
        mRelativeLayoutBack = findViewById(R.id.relativelayout_back);
        mToolbarTitle.setText(userName);
        mRelativeLayoutBack.setOnClickListener(this);
    }

    /**
     * 获取Intent传送过来的聊天用户信息
     */
    private void getIntentData() {
        // Any missing extra leaves the field null; the static getters turn null into an empty
        // string.
        userAccount = getIntent().getStringExtra(USER_ACCOUNT);
        userName = getIntent().getStringExtra(USER_NAME);
        userIcon = getIntent().getStringExtra(USER_ICON);

        // Setting the result now means even an immediate back press returns the peer account to
        // the caller.
        Intent intent = new Intent();
        intent.putExtra(USER_ACCOUNT, userAccount);
        setResult(USER_ACCOUNT_RESULT, intent);

    }

    /**
     * 初始化ContentView
     */
    private void initView() {
        // The list must exist before the bottom bar, since initBottomView binds mRecyclerView into
        // the input detector.
        initContentView();
        initBottomView();
    }

    /**
     * 注册广播接收器
     */
    private void registerMsgReceiver() {
        // Four actions are handled: list reload, video send, photo send and address text.
        if (intentFilter == null) {
            intentFilter = new IntentFilter();
            intentFilter.addAction("chat_message_data");
            intentFilter.addAction("upatae_message");
            intentFilter.addAction("send_photo_address");
            intentFilter.addAction("send_address");
        }
        LocalBroadcastManager.getInstance(this).registerReceiver(mReceiver, intentFilter);

    }


    //广播接收器
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            switch (intent.getAction()) {
                // Rebuilds the whole list from the database; the list is emptied first, so with no
                // current account it stays empty.
                case "chat_message_data":
                    LogUtils.i(TAG, "消息界面收到广播");
                    mListMessageItemData.clear();
                    if (currentAccount != null) {
                        Cursor cursor = messageDao.queryMessage(currentAccount.getAccount(), userAccount);
                        while (cursor.moveToNext()) {
                            Message mMessageItem = new Message();
                            mMessageItem.setOwner(cursor.getString(cursor.getColumnIndex("owner")));
                            mMessageItem.setAccount(cursor.getString(cursor.getColumnIndex("account")));
                            mMessageItem.setContent(cursor.getString(cursor.getColumnIndex("content")));
                            mMessageItem.setState(cursor.getInt(cursor.getColumnIndex("state")));
                            mMessageItem.setRead(cursor.getInt(cursor.getColumnIndex("state")) == 1 ? true : false);
                            mMessageItem.setCreateTime(cursor.getLong(cursor.getColumnIndex("create_time")));
                            mMessageItem.setType(cursor.getInt(cursor.getColumnIndex("type")));
                            mMessageItem.setSecond(cursor.getInt(cursor.getColumnIndex("second")));
                            // For a VIP account every row gets isDecode 0, so the click handlers
                            // treat its media as unencrypted; other accounts keep the stored flag.
                            if (currentAccount.getIsVip() == 1) {
                                mMessageItem.setIsDecode(0);
                            } else {
                                mMessageItem.setIsDecode(cursor.getInt(cursor.getColumnIndex("isdecode")));
                            }
                            mMessageItem.setVideoUrl(cursor.getString(cursor.getColumnIndex("video_url")));
                            mListMessageItemData.add(mMessageItem);
                        }
                        cursor.close();
                        LogUtils.i(TAG, "消息界面收到广播mListMessageItemData" + mListMessageItemData.size());
                        // Scrolls to the newest row before the adapter is told the data changed.
                        mRecyclerView.scrollToPosition(mListMessageItemData.size() - 1);
                        mMessageRecycleViewAdapter.notifyDataSetChanged();
                    }

                    break;
                case "upatae_message":

                    // Expects a JSON string whose key "1" holds the video address, which is sent
                    // as a right-side video message with 0 seconds.
                    String data = intent.getStringExtra("message_video_url");
                    try {
                        JSONObject jsonObject = new JSONObject(data);
                        LogUtils.i(TAG, "收到发送视频的广播：" + data);

                        if (!data.isEmpty()) {
                            clickSend(jsonObject.get("1").toString(), MessageTypeEntity.MESSAGE_VIDIO_TYPE_RIGHT, 0);
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    break;
                case "send_photo_address":

                    // Each photo's original path is uploaded with upload type 2; each one becomes
                    // its own message when its upload returns, so send order follows upload
                    // completion.
                    images = (ArrayList<TImage>) intent.getSerializableExtra("broadcast_action");
                    LogUtils.i(TAG, images.size() + "");
                    for (int i = 0; i < images.size(); i++) {
                        commitFile(2, MessageTypeEntity.MESSAGE_IMAGE_TYPE_RIGHT, images.get(i).getOriginalPath(), 0);
                    }
                    break;
                case "send_address":
                    // Only fills the input box; the user still has to press send.
                    editText.setText(intent.getStringExtra("send_address_value"));

                    break;
            }
        }
    };


    /**
     * 初始化聊天内容的ContentView
     */
    private void initContentView() {

        // All list setup depends on a current account; without one, mRecyclerView and the adapter
        // stay null.
        if (currentAccount != null) {
            mRecyclerView = findViewById(R.id.chat_list);
            manager = new LinearLayoutManager(this);
            mMessageRecycleViewAdapter = new MessageRecycleViewAdapter(this,
                    mListMessageItemData,
                    userIcon,
                    currentAccount.getIconUrl());

            mRecyclerView.setAdapter(mMessageRecycleViewAdapter);
            // A plain item tap closes the emotion panel and the keyboard; child-view taps are
            // routed below by view id.
            mRecyclerView.addOnItemTouchListener(new OnItemClickListener() {

                @Override
                public void onSimpleItemClick(BaseQuickAdapter adapter, View view, final int position) {
                    mDetector.hideEmotionLayout(false);
                    mDetector.hideSoftInput();
                }

                @Override
                public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {

                    // Image taps open a full-screen gallery of every image message in the chat,
                    // not only the tapped one.
                    if (view.getId() == R.id.chat_image_sender || view.getId() == R.id.chat_image_receiver) {
                        //聊天中的图片点击
                        if (currentAccount != null) {
                            if (mListMessageItemData.get(position).getIsDecode() == 1) {
                                //判断是否加密图片
                                if (currentAccount.getIsVip() == 1) {
                                    //是加密图片并且是vip可以查看
                                    listAlbum.clear();
                                    // count ends as the number of image messages before the tapped
                                    // row, which is the tapped image's index in listAlbum.
                                    // Example: rows [text, image, text, image] with a tap on row 3
                                    // give two album entries and count 1, so the viewer opens on
                                    // the second photo.
                                    int count = 0;
                                    for (int i = 0; i < mListMessageItemData.size(); i++) {
                                        if (mListMessageItemData.get(i).getType() == MessageTypeEntity.MESSAGE_IMAGE_TYPE_LEFT || mListMessageItemData.get(i).getType() == MessageTypeEntity.MESSAGE_IMAGE_TYPE_RIGHT) {
                                            AlbumData albumData = new AlbumData(2);
                                            albumData.setPhotoUrl(mListMessageItemData.get(i).getContent());
                                            listAlbum.add(albumData);
                                            if (i < position) {
                                                count++;
                                                LogUtils.i(TAG, "当前的位置：" + count);
                                            }
                                        }
                                    }
                                    // The viewer receives the full album plus the start index
                                    // under the two fixed extra keys.
                                    Intent intent = new Intent(MessageActivity.this, BigPictureActivity.class);
                                    intent.putParcelableArrayListExtra("albumtabfragment_list", listAlbum);
                                    intent.putExtra("albumtabfragment_count", count);
                                    startActivity(intent);
                                } else {
                                    //不是会员无法查看
                                    vipDialog = new VipDialogManager().initVipDialog(MessageActivity.this,
                                            "查看加密照片需要会员权限",
                                            false,
                                            true);
                                    VipDialogManager.showVipDialog(MessageActivity.this, vipDialog);
                                }
                            } else {
                                //不是加密图片
                                listAlbum.clear();
                                // Same indexing as above, but each album entry's type is 1 when
                                // the message's flag is 1 and 2 otherwise, so the viewer can tell
                                // encrypted photos apart.
                                int count = 0;
                                for (int i = 0; i < mListMessageItemData.size(); i++) {
                                    if (mListMessageItemData.get(i).getType() == MessageTypeEntity.MESSAGE_IMAGE_TYPE_LEFT || mListMessageItemData.get(i).getType() == MessageTypeEntity.MESSAGE_IMAGE_TYPE_RIGHT) {
                                        AlbumData albumData = new AlbumData(2);
                                        albumData.setPhotoUrl(mListMessageItemData.get(i).getContent());
                                        albumData.setType(mListMessageItemData.get(i).getIsDecode() == 1 ? 1 : 2);
                                        listAlbum.add(albumData);
                                        if (i < position) {
                                            count++;
                                            LogUtils.i(TAG, "当前的位置：" + count);
                                        }
                                    }
                                }
                                Intent intent = new Intent(MessageActivity.this, BigPictureActivity.class);
                                intent.putParcelableArrayListExtra("albumtabfragment_list", listAlbum);
                                intent.putExtra("albumtabfragment_count", count);
                                startActivity(intent);
                            }

                        }


                    } else if (view.getId() == R.id.chat_video) {
                        //视屏点击
                        if (mListMessageItemData.get(position).getIsDecode() == 1) {
                            // The video flag picks the player: 1 opens PlayerActivity with
                            // "videourl", 2 needs VIP before PlayVideoActivity, and any other
                            // value opens PlayVideoActivity with "path" directly.
                            Intent intent = new Intent(MessageActivity.this, PlayerActivity.class);
                            intent.putExtra("videourl", mListMessageItemData.get(position).getVideoUrl());
                            startActivity(intent);
                        } else {
                            if (mListMessageItemData.get(position).getIsDecode() == 2) {
                                //加密视频
                                if (currentAccount != null) {
                                    // A non-VIP account gets the recharge prompt instead; with no
                                    // current account nothing happens at all.
                                    if (currentAccount.getIsVip() == 1) {
                                        Intent intent = new Intent(MessageActivity.this, PlayVideoActivity.class);
                                        intent.putExtra("path", mListMessageItemData.get(position).getVideoUrl());
                                        startActivity(intent);
                                    } else {
                                        vipDialog = new VipDialogManager().initVipDialog(MessageActivity.this,
                                                "该用户设置了只有会员才能观看，是否充值会员？",
                                                false,
                                                true);
                                        VipDialogManager.showVipDialog(MessageActivity.this, vipDialog);
                                    }
                                }

                            } else {
                                Intent intent = new Intent(MessageActivity.this, PlayVideoActivity.class);
                                intent.putExtra("path", mListMessageItemData.get(position).getVideoUrl());
                                startActivity(intent);
                            }
                        }
                    } else if (view.getId() == R.id.item_message_receiver_icon) {
                        //头像点击
                        Intent intent = new Intent(MessageActivity.this, UserInfoActivity.class);
                        // Opens the profile of the account stored on the tapped message.
                        intent.putExtra("user_account", mListMessageItemData.get(position).getAccount());
                        startActivity(intent);
                    }
                }
            });

        }
    }

    /**
     * 初始化数据库数据
     */
    private void initData() {
        // Startup load with the same column mapping as the reload broadcast; nothing is loaded
        // without a current account.
        if (currentAccount != null) {
            Cursor cursor = messageDao.queryMessage(currentAccount.getAccount(), userAccount);
            while (cursor.moveToNext()) {
                Message mMessageItem = new Message();
                mMessageItem.setOwner(cursor.getString(cursor.getColumnIndex("owner")));
                mMessageItem.setAccount(cursor.getString(cursor.getColumnIndex("account")));
                mMessageItem.setContent(cursor.getString(cursor.getColumnIndex("content")));
                mMessageItem.setState(cursor.getInt(cursor.getColumnIndex("state")));
                mMessageItem.setRead(cursor.getInt(cursor.getColumnIndex("state")) == 1 ? true : false);
                mMessageItem.setCreateTime(cursor.getLong(cursor.getColumnIndex("create_time")));
                mMessageItem.setType(cursor.getInt(cursor.getColumnIndex("type")));
                if (currentAccount.getIsVip() == 1) {
                    mMessageItem.setIsDecode(0);
                } else {
                    mMessageItem.setIsDecode(cursor.getInt(cursor.getColumnIndex("isdecode")));
                }
                mMessageItem.setVideoUrl(cursor.getString(cursor.getColumnIndex("video_url")));
                mMessageItem.setSecond(cursor.getInt(cursor.getColumnIndex("second")));
                mListMessageItemData.add(mMessageItem);
            }
            cursor.close();


            // With more than 8 messages the list is anchored at the bottom and scrolled to the
            // last row; for example, 9 messages scroll to position 8. Eight or fewer stay
            // top-aligned.
            if (mListMessageItemData.size() > 8) {
                manager.setStackFromEnd(true);
                manager.setSmoothScrollbarEnabled(false);
                // The layout manager is attached here rather than in initContentView, so the list
                // has none until this step runs.
                mRecyclerView.setLayoutManager(manager);
                mRecyclerView.scrollToPosition(mListMessageItemData.size() - 1);
            } else {
                manager.setSmoothScrollbarEnabled(false);
                mRecyclerView.setLayoutManager(manager);
            }
            // The adapter is refreshed with the same list object that the receiver and addData
            // later change in place before calling notifyDataSetChanged.
            mMessageRecycleViewAdapter.setNewData(mListMessageItemData);
        }

    }

    /**
     * 初始化当前用户数据
     */
    private void initOwnerData() {
        // messageDao is recreated on every call, while accountDao is reused if already present;
        // getCurrentAccount may yield null, which the rest of the class checks before use.
        messageDao = new MessageDao(this);
        if (accountDao == null) {
            accountDao = new AccountDao(this);
        }
        currentAccount = accountDao.getCurrentAccount();

    }

    /**
     * Records an outgoing message: owner is the current account, account is the peer, it is marked
     * read, stamped with the current time, given isDecode 0, and gets a video address only for the
     * right-side video type. It is appended to the list, saved through messageDao, then shown.
     * Nothing happens without a current account.
     */
    private void addData(int type, int state, String content, int second) {

        if (currentAccount != null) {
            messageItemData = new Message();
            messageItemData.setType(type);
            messageItemData.setOwner(currentAccount.getAccount());
            messageItemData.setAccount(userAccount);
            messageItemData.setContent(content);
            messageItemData.setState(state);
            messageItemData.setSecond(second);
            messageItemData.setRead(true);
            messageItemData.setCreateTime(System.currentTimeMillis());
            messageItemData.setVideoUrl(type == MessageTypeEntity.MESSAGE_VIDIO_TYPE_RIGHT ? content : "");
            messageItemData.setIsDecode(0);
            mListMessageItemData.add(messageItemData);
            if (messageDao == null) {
                messageDao = new MessageDao(this);
            }
            messageDao.addMessage(messageItemData);
            mRecyclerView.scrollToPosition(mListMessageItemData.size() - 1);
            mMessageRecycleViewAdapter.notifyDataSetChanged();

        }


    }

    /**
     * 初始化底部菜单栏
     */
    private void initBottomView() {
        RelativeLayout emotionLayout = findViewById(R.id.emotion_layout);
        NoScrollViewPager viewPager = findViewById(R.id.viewpager);
        editText = findViewById(R.id.edit_text);
        ImageView emotionButton = findViewById(R.id.emotion_button);
        ImageView addButton = findViewById(R.id.emotion_add);
        StateButton sendButton = findViewById(R.id.emotion_send);
        ImageView voiceButton = findViewById(R.id.emotion_voice);
        TextView voiceText = findViewById(R.id.voice_text);
        // Two pager pages: the emotion page at index 0, shown first, and the function page at
        // index 1.
        fragments = new ArrayList<>();
        chatEmotionFragment = new ChatEmotionFragment();
        fragments.add(chatEmotionFragment);
        chatFunctionFragment = new ChatFunctionFragment();
        fragments.add(chatFunctionFragment);
        adapter = new CommonFragmentPagerAdapter(getSupportFragmentManager(), fragments);
        viewPager.setAdapter(adapter);
        viewPager.setCurrentItem(0);
        // The detector owns panel, keyboard and voice behaviour for these views; typed text from
        // the send button goes to clickSend as a right-side text message with 0 seconds.
        mDetector = EmotionInputDetector
                .with(this)
                .setEmotionView(emotionLayout)
                .setViewPager(viewPager)
                .bindToContent(mRecyclerView)
                .bindToEditText(editText)
                .bindToEmotionButton(emotionButton)
                .bindToAddButton(addButton)
                .bindToSendButton(sendButton, new EmotionInputDetector.ClickSendButtonInterface() {
                    @Override
                    public void onClickSendButton(String msg) {
                        clickSend(msg, MessageTypeEntity.MESSAGE_TEXT_TYPE_RIGHT, 0);
                    }
                })
                .bindToVoiceButton(voiceButton)
                .bindToVoiceText(voiceText)
                .build(new EmotionInputDetector.RecoderListenerInterface() {
                    @Override
                    public void onSuccess(long time, String filepath) {
                        // Only VIP accounts can send voice; recording time arrives in milliseconds
                        // and integer division truncates it, so 2750 ms becomes 2 seconds. The
                        // file is uploaded with upload type 1 before sending.
                        if (currentAccount != null && currentAccount.getIsVip() == 1) {
                            int seconds = (int) (time / 1000);
                            LogUtils.i(TAG, "录音时间tiem-->" + seconds + "录音文件filepath-->" + filepath);
                            commitFile(1, MessageTypeEntity.MESSAGE_AUDIO_TYPE_RIGHT, filepath, seconds);
                        } else {
                            vipDialog = new VipDialogManager().initVipDialog(MessageActivity.this,
                                    "只有会员才能发送信息，是否充值会员？",
                                    false,
                                    true);
                            VipDialogManager.showVipDialog(MessageActivity.this, vipDialog);
                        }

                    }

                    @Override
                    public void onFaile() {
                    }
                });

        // Lets emoji taps from the shared click manager insert into this input box.
        GlobalOnItemClickManagerUtils globalOnItemClickListener = GlobalOnItemClickManagerUtils.getInstance(this);
        globalOnItemClickListener.attachToEditText(editText);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters the receiver registered in onCreate and dismisses the last VIP prompt, if
        // any.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mReceiver);
        VipDialogManager.dismissVipDialog(vipDialog);
    }

    private void cleanRead(String account) {
        if (currentAccount == null) {
            if (accountDao == null) {
                accountDao = new AccountDao(this);
            }
            currentAccount = accountDao.getCurrentAccount();
        }
        if (messageDao == null) {
            messageDao = new MessageDao(this);
        }
        messageDao.clearUnread(currentAccount.getAccount(), account);

    }

    @Override
    public void onClick(View v) {
        // Only the toolbar back area is handled; every other id is ignored.
        switch (v.getId()) {
            case R.id.relativelayout_back:
                onBackPressed();
                break;
            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // The default back handling runs first, then the emotion panel and keyboard are hidden.
        super.onBackPressed();
        mDetector.hideEmotionLayout(false);
        mDetector.hideSoftInput();
    }

    /**
     * 发送消息
     *
     * @param msg
     */
    private void clickSend(String msg, int type, int second) {
        // Three cases: IM not initialised shows a toast and reinitialises the SDK; initialised but
        // not connected shows a toast and logs in again with the stored credentials; connected
        // sends for VIP accounts and shows the recharge prompt otherwise. In both failure cases
        // only VIP accounts get the message saved as failed; for others it is neither saved nor
        // prompted.
        if (IMClientManager.getInstance(this).isInit()) {
            if (IMClientManager.getInstance(this).isConntect()) {
                if (currentAccount != null) {
                    if (currentAccount.getIsVip() == 1) {
                        sendMsg(msg, type, second);
                    } else {
                        vipDialog = new VipDialogManager().initVipDialog(MessageActivity.this,
                                "只有会员才能发送信息，是否充值会员？",
                                false,
                                true);
                        VipDialogManager.showVipDialog(MessageActivity.this, vipDialog);
                    }
                }
            } else {
                Toast.makeText(MessageActivity.this, "服务器异常，正在重新连接", Toast.LENGTH_SHORT).show();
                if (currentAccount != null) {
                    logInManager.doLogin(currentAccount.getAccount(), currentAccount.getPassword());
                    if (currentAccount.getIsVip() == 1) {
                        // not sent: stored as failed, as sendMsg does when sending fails
                        addData(type, MessageState.SEND_FAILED, msg, second);
                    }
                }
            }
        } else {
            Toast.makeText(MessageActivity.this, "服务器异常，正在重新连接", Toast.LENGTH_SHORT).show();
            // Reinitialises the IM SDK; this send attempt does not wait for it.
            IMClientManager.getInstance(this).initMobileIMSDK();
            if (currentAccount != null && currentAccount.getIsVip() == 1) {
                addData(type, MessageState.SEND_FAILED, msg, second);
            }
        }
    }

    /**
     * 发送消息，构造json
     *
     * @param msg
     */
    private void sendMsg(final String msg, final int type, final int second) {

        // Payload fields are content, type and second, plus videoUrl for video. Type codes: audio
        // 2, image 1, video 3, anything else 0. A video with address u sends content u, type 3,
        // videoUrl u and second 0.
        JSONObject jsob = new JSONObject();
        try {
            jsob.put("content", msg);
            if (type == MessageTypeEntity.MESSAGE_AUDIO_TYPE_RIGHT) {
                jsob.put("type", 2);
            } else if (type == MessageTypeEntity.MESSAGE_IMAGE_TYPE_RIGHT) {
                jsob.put("type", 1);
            } else if (type == MessageTypeEntity.MESSAGE_VIDIO_TYPE_RIGHT) {
                jsob.put("type", 3);
                jsob.put("videoUrl", msg);
            } else {
                jsob.put("type", 0);
            }

            jsob.put("second", second);
            // The peer account must be numeric text; Integer.valueOf throws NumberFormatException
            // otherwise, which the JSONException catch below does not handle.
            SendMessageManager.doSendMessage(this, jsob.toString(), Integer.valueOf(userAccount), new SendMessageManager.SendMessageCallback() {
                @Override
                public void onStart() {

                }

                @Override
                public void onSuccess() {
                    // Success and failure are both saved through addData with their state; onStart
                    // and onMessageNull do nothing, so those outcomes leave no record.
                    addData(type, MessageState.SENT_SUCCESSFULLY, msg, second);
                }

                @Override
                public void onFailed() {
                    addData(type, MessageState.SEND_FAILED, msg, second);
                }

                @Override
                public void onMessageNull() {

                }
            });

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    private void showLoginStandardDialog(final Context context, String message) {
        new LovelyCustomDialog(context)
                .setView(R.layout.item_vip_dialog)
                .setTopColorRes(R.color.color_dialog_top)
                .setIcon(R.mipmap.ic_local_atm_white_36dp)
                .setMessage(message)
                .setListener(R.id.statebutton_vip, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        MobclickAgent.onEvent(MessageActivity.this, "sj10002");
                        Intent intent = new Intent(context, VipActivity.class);
                        startActivity(intent);
                    }
                })
                .show();

    }

    /**
     * 返回结果回调
     *
     * @param requestCode
     * @param resultCode
     * @param data
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the result code is checked; when it equals MsEcp.result_code the activity is handed
        // to MsEcp.result, whatever the request code.
        if (resultCode == MsEcp.result_code) {
            MsEcp.result(this);
        }
    }

    /**
     * Multipart POST to HttpURL.HTTP_PUT_FILE, tagged with this activity, with the upload type (1
     * audio, 2 image) and the file under part "1". The body is decoded by AESUtils.decode and
     * parsed as JSON; a state of 1 makes the "1" entry of the "url" object the address passed to
     * clickSend with the given message type and seconds.
     */
    private void commitFile(int type, final int messageType, String path, final int second) {
        PostRequest request = OkGo.post(HttpURL.HTTP_PUT_FILE)
                .tag(this)
                .isMultipart(true)
                .params("type", type);
        File files = new File(path);
        request.params("1", files);
        request.execute(new StringCallback() {
            @Override
            public void onSuccess(String s, Call call, Response response) {
                try {
                    String decode = AESUtils.decode(s);

                    LogUtils.i(TAG, "上传文件成功，返回地址：" + decode);

                    JSONObject jsonObject = new JSONObject(decode);
                    Object jsonState = jsonObject.get("state");
                    // state must arrive as a string; a number fails the cast, and that failure,
                    // like any parse error, is caught below, so the file is not sent and no
                    // message is recorded.
                    int state = Integer.valueOf((String) jsonState);
                    if (state == 1) {
                        jsonObject = (JSONObject) jsonObject.get("url");
                        clickSend(jsonObject.get("1").toString(), messageType, second);


                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void upProgress(long currentSize, long totalSize, float progress, long networkSpeed) {
            }
        });
    }

    /**
     * Returns the name of the most recently created chat's peer, or an empty string if none was
     * given.
     */
    public static String getUserName() {
        return userName != null ? userName : "";
    }

    /**
     * Same static fallback as getUserName, for the peer icon.
     */
    public static String getUserIcon() {
        return userIcon != null ? userIcon : "";
    }

    /**
     * Same static fallback, for the peer account.
     */
    public static String getUserAccount() {
        return userAccount != null ? userAccount : "";
    }

}
