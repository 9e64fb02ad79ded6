/*
 * Shows another user's profile, named by the "user_account" extra, and lets the viewer follow,
 * chat, video-chat, tip, or reveal WeChat and phone details, with several of these gated on VIP
 * status. onCreate calls initData, which sends the profile request and reads the cached WeChat
 * pair, and then initView, which finds the views and wires the click listeners. Requests and
 * responses are AES-encoded JSON. A successful response builds otherAccount, fills the header,
 * builds the album and video lists and sets up the tab pager. State shared between methods is
 * currentAccount (re-read in onResume), otherAccount (null until the fetch succeeds), the isAten
 * follow flag and the canGetWechatAccount/canGetWechat pair, which getSpread keeps in
 * SharedPreferences.
 */
package com.torsavio.social.view.activity;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.example.utils.AESUtils;
import com.example.utils.SPUtils;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.torsavio.customizeview.CircleImageView.CircleImageView;
import com.torsavio.customizeview.Dialog.LovelyDialog.LovelyCustomDialog;
import com.torsavio.customizeview.Dialog.LovelyDialog.LovelyDialogCompat;
import com.torsavio.customizeview.Dialog.LovelyDialog.LovelyStandardDialog;
import com.torsavio.social.config.LogUtils;
import com.torsavio.social.controller.adapter.ViewPagerAdapter;
import com.torsavio.social.controller.manager.VipDialogManager;
import com.torsavio.social.db.AccountDao;
import com.torsavio.social.db.MessageUserDao;
import com.torsavio.social.model.entity.Account;
import com.torsavio.social.model.entity.AlbumData;
import com.torsavio.social.model.entity.VideoData;
import com.torsavio.social.net.http.HttpURL;
import com.torsavio.social.view.fragment.AlbumTabFragment;
import com.torsavio.social.view.fragment.VideoTabFragment;
import com.ru.ec.tm.R;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import app.keyinit.MsEcp;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One onClick method handles every clickable view this activity registers, dispatching on the view
 * id, so a new button needs both a setOnClickListener call and a case here.
 */
public class UserInfoActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = UserInfoActivity.class.getSimpleName();

    private RelativeLayout mBack;
    private TextView mToolbarTitle;
    private Toolbar mToolbar;
    /**
     * Logged-in account from AccountDao, or null when nobody is logged in. Every action case in
     * onClick checks it first and offers the login dialog when it is null.
     */
    private Account currentAccount;

    private CollapsingToolbarLayout mCollapsingToolbarLayout;
    private AppBarLayout appBarLayout;

    private LinearLayout mAttention, mChat, mChatVideo, mPlay;
    private CircleImageView iconView;
    private ImageView isVip, imageSex;
    private TextView userName, textviewAge, textviewAddress, textviewLevel;
    private TextView mTextID, mTextMakeFriend, mTextWeChat, mTextPhone, mGetWechat, mGetPhone;
    private ImageView mImageViewAttention;
    private TextView mTextViewAttention;
    private LinearLayout mLv;

    /**
     * Account id of the profile being viewed, read from the "user_account" intent extra. It can be
     * null if the caller omits the extra.
     */
    private String otherID;
    /**
     * Filled only by the getData success callback when state is 1. Until then it is null, and the
     * click handlers show the network-error toast instead of acting.
     */
    private Account otherAccount;
    /**
     * Created lazily the first time the chat button is pressed.
     */
    private MessageUserDao messageUserDao;

    /**
     * Follow flag: 1 means already followed and 0 means not. It is set from the server's "isAten"
     * field and flipped locally on each follow click.
     */
    private int isAten = 0;


    private TabLayout tabLayout;
    private ViewPager viewPager;
    /**
     * Bundle keys under which setupViewPager hands the album and video lists to the two tab
     * fragments.
     */
    public static final String ALBUMTABFRAGMENT_LIST = "albumtabfragment_list";
    public static final String VIDEOTABFRAGMENT_LIST = "videotabfragment_list";
    /**
     * Scratch holders reused by the list-building loops; each iteration assigns a new instance
     * before adding it.
     */
    private AlbumData albumData;
    private VideoData videoData;
    private ArrayList<AlbumData> listAlbum;
    /**
     * A reused field, cleared at the start of every setupViewPager call so that repeated fetches
     * do not stack entries.
     */
    private ArrayList<AlbumData> listSortAlbum = new ArrayList<>();
    private ArrayList<VideoData> listVideo;
    /**
     * The most recent VIP prompt from VipDialogManager, kept so onDestroy can pass it back for
     * dismissal. It stays null if no prompt was shown.
     */
    private AlertDialog vipDialog;

    //用于获取传递的  拍过的照片和视频信息参数
    private JSONArray jsonAlaum = new JSONArray();
    /**
     * jsonAlaum receives the server's "alumn" array and jsonVideo the "video" array. Both start
     * empty, so the list builders loop zero times before any data arrives.
     */
    private JSONArray jsonVideo = new JSONArray();

    /**
     * canGetWechatAccount is the account whose WeChat id getSpread last fetched. canGetWechat is
     * the value fetched for it, or the asterisk placeholder stored when that request failed. Both
     * default to "" when nothing is cached.
     */
    private String canGetWechatAccount, canGetWechat;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_info);
        // initData sends the profile request and loads the cached WeChat pair. The success
        // callback writes to views, and those are found by initView during onCreate.
        initData();
        initView();
    }

    private void initData() {
        initUserData();
        // An empty value means getSpread has never stored anything. In that case the WeChat
        // button's click path calls getSpread instead of using the cache.
        canGetWechatAccount = (String) SPUtils.get(this, "can_get_account", "");
        canGetWechat = (String) SPUtils.get(this, "can_get_wechat", "");

    }

    private void initView() {
        initToolbar();
        initTopView();
        initBottomView();
    }

    //初始化toolbar
    private void initToolbar() {
        mToolbarTitle = findViewById(R.id.toolbar_title_user_info);
        mToolbar = findViewById(R.id.toolbar);
        mBack = findViewById(R.id.relativelayout_back);
        // The centered title starts hidden. The AppBar offset listener in initTopView shows it
        // only while the header is fully collapsed.
        mToolbarTitle.setVisibility(View.GONE);
        mBack.setOnClickListener(this);
    }


    @Override
    protected void onResume() {
        super.onResume();
        // The account may have changed on a screen opened from here (login, VIP purchase).
        currentAccount = new AccountDao(this).getCurrentAccount();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Passes the last VIP prompt to VipDialogManager when the activity is destroyed. vipDialog
        // is null here if no prompt was ever created.
        VipDialogManager.dismissVipDialog(vipDialog);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.relativelayout_back:
                onBackPressed();
                break;

            case R.id.ll_attention:
                if (currentAccount == null) {
                    //尚未登录，是否立即登录？
                    showLoginStandardDialog(UserInfoActivity.this);
                    return;
                }
                // The label, the icon and isAten change immediately, before any reply arrives.
                // followOther and unfollowUser only log the returned state, so the button shows
                // the requested state regardless of what the server answers.
                if (isAten == 0) {
                    followOther(currentAccount.getAccount(), otherID);
                    // "已关注" means "following" and "关注" means "follow"; addViewToData uses the same
                    // pair when the profile loads.
                    mTextViewAttention.setText("已关注");
                    mImageViewAttention.setImageResource(R.mipmap.icon_gz_bl);
                    isAten = 1;
                    //关注someOne
                } else if (isAten == 1) {
                    //取消关注
                    unfollowUser(currentAccount.getAccount(), otherID);
                    mTextViewAttention.setText("关注");
                    mImageViewAttention.setImageResource(R.mipmap.icon_gz);
                    isAten = 0;
                }
                break;

            case R.id.ll_chat:
                if (currentAccount == null) {
                    // 尚未登录，是否立即登录？
                    showLoginStandardDialog(UserInfoActivity.this);
                    return;
                } else if (currentAccount != null && otherAccount != null) {
                    //判断该用户是否存在
                    if (messageUserDao == null) {
                        messageUserDao = new MessageUserDao(UserInfoActivity.this);
                    }
                    // When the partner is missing from the local message-user table, getData is
                    // sent again for otherAccount. Its success callback refreshes the whole header
                    // and rebuilds the pager. The chat screen below still opens at once, without
                    // waiting for that reply.
                    if (messageUserDao.selectMessageUser(otherAccount.getAccount()) == null) {
                        //不存在网络获取用户信息
                        LogUtils.i(TAG, "本地缓存没有该用户数据，需要网络获取");
                        getData(currentAccount.getAccount(), otherAccount.getAccount(), UserInfoActivity.this);
                    }
                }
                // Opening the chat depends only on otherAccount being loaded, not on the cache
                // lookup above.
                if (otherAccount != null) {
                    // MessageActivity receives the partner's display name, account id and icon URL
                    // under these three extra keys.
                    Intent chatIntent = new Intent(UserInfoActivity.this, MessageActivity.class);
                    chatIntent.putExtra("account_name", otherAccount.getName());
                    chatIntent.putExtra("user_account", otherAccount.getAccount());
                    chatIntent.putExtra("user_icon", otherAccount.getIconUrl());
                    startActivity(chatIntent);
                } else {
                    Toast.makeText(UserInfoActivity.this, "网络异常，获取数据失败，请重试", Toast.LENGTH_SHORT).show();
                }
                break;

            case R.id.ll_Play:
                MobclickAgent.onEvent(this, "sj10008");
                if (currentAccount == null) {
                    //尚未登录，是否立即登录？
                    showLoginStandardDialog(UserInfoActivity.this);
                    return;
                }
                showPlayDialog();
                break;

            case R.id.ll_video_chat:
                MobclickAgent.onEvent(this, "sj10007");
                if (currentAccount == null) {
                    //尚未登录，是否立即登录？
                    showLoginStandardDialog(UserInfoActivity.this);
                    return;
                }
                if (otherAccount != null) {
                    // VIP viewers (isVip 1) go straight to the video-chat screen. Other viewers
                    // get through only while SPUtils.isFirstChat returns true; otherwise they see
                    // the VIP prompt, whose text says only one trial video chat is allowed.
                    if (currentAccount.getIsVip() == 1) {
                        //已经是vip
                        if (otherAccount != null) {
                            // VideoChatConnectActivity receives the partner's name, icon URL and
                            // account id under the "video_chat_*" keys.
                            Intent intent = new Intent(this, VideoChatConnectActivity.class);
                            intent.putExtra("video_chat_name", otherAccount.getName());
                            intent.putExtra("video_chat_icon_url", otherAccount.getIconUrl());
                            intent.putExtra("video_chat_account", otherAccount.getAccount());
                            startActivity(intent);
                        } else {
                            Toast.makeText(UserInfoActivity.this, "网络异常，获取数据失败，请重试", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        if (SPUtils.isFirstChat(this)) {
                            //如果是第一次视频聊天
                            if (otherAccount != null) {
                                Intent intent = new Intent(this, VideoChatConnectActivity.class);
                                intent.putExtra("video_chat_name", otherAccount.getName());
                                intent.putExtra("video_chat_icon_url", otherAccount.getIconUrl());
                                intent.putExtra("video_chat_account", otherAccount.getAccount());
                                startActivity(intent);
                            } else {
                                Toast.makeText(UserInfoActivity.this, "网络异常，获取数据失败，请重试", Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            // The two boolean arguments to initVipDialog are passed unchanged to
                            // VipDialogManager, and every VIP prompt in this class uses the same
                            // false, true pair.
                            vipDialog = new VipDialogManager().initVipDialog(this, "只能体验一次视频聊天，继续体验需要会员权限，是否马上开通会员？", false, true);
                            VipDialogManager.showVipDialog(this, vipDialog);
                        }
                    }
                } else {
                    Toast.makeText(UserInfoActivity.this, "网络异常，获取数据失败，请重试", Toast.LENGTH_SHORT).show();
                }
                break;

            //获取微信号
            case R.id.textview_get_wechat:
                MobclickAgent.onEvent(this, "sj10005");
                if (currentAccount == null) {
                    //尚未登录，是否立即登录？
                    showLoginStandardDialog(UserInfoActivity.this);
                    return;
                }
                // The WeChat button has three paths. With no cached entry it calls getSpread. With
                // a cached entry for this profile it shows the cached value. With a cached entry
                // for a different profile it uses the VIP check alone: VIP viewers see
                // otherAccount's WeChat field and others get the VIP prompt.
                if (otherAccount != null) {
                    //判断当前SP存储的微信账号是否为空
                    if (!canGetWechatAccount.isEmpty() && !canGetWechatAccount.equals("")) {
                        //保存的微信账号不为空
                        if (canGetWechatAccount.equals(otherAccount.getAccount())) {
                            //保存的微信账号和对方账号一致，则显示保存微信号
                            mTextWeChat.setText(canGetWechat);
                            // The button is hidden first; the placeholder check below shows it
                            // again when the cached value is the masked one.
                            mGetWechat.setVisibility(View.GONE);

                            // getSpread stores this asterisk string when its request returns a
                            // state other than 1. Here it means the free lookup failed, so the VIP
                            // path decides what to show.
                            if (canGetWechat.equals("**********")) {
                                //如果不能显示，将获取微信按钮显示
                                mGetWechat.setVisibility(View.VISIBLE);
                                // isVip values other than 0 and 1 fall through both branches,
                                // leaving the cached text on screen with no prompt.
                                if (currentAccount.getIsVip() == 1) {
                                    String wechat = otherAccount.getWeChat();
                                    // An empty WeChat field on the profile shows "该用户未填写" ("not
                                    // filled in by this user").
                                    if (!wechat.isEmpty() && !wechat.equals("")) {
                                        mTextWeChat.setText(otherAccount.getWeChat());
                                    } else {
                                        //如果对方账号没有写微信号
                                        mTextWeChat.setText("该用户未填写");
                                    }
                                } else if (currentAccount.getIsVip() == 0) {
                                    vipDialog = new VipDialogManager().initVipDialog(this, "此功能是会员功能，是否马上开通会员？", false, true);
                                    VipDialogManager.showVipDialog(this, vipDialog);
                                }
                            }
                        } else {
                            //微信账号和保存不一致
                            if (currentAccount.getIsVip() == 1) {
                                // This is the same VIP rule as in the cached branch: only isVip 1
                                // reveals the profile's own WeChat field.
                                String wechat = otherAccount.getWeChat();
                                if (!wechat.isEmpty() && !wechat.equals("")) {
                                    mTextWeChat.setText(otherAccount.getWeChat());
                                } else {
                                    //如果对方账号没有写微信号
                                    mTextWeChat.setText("该用户未填写");
                                }
                            } else if (currentAccount.getIsVip() == 0) {
                                vipDialog = new VipDialogManager().initVipDialog(this, "此功能是会员功能，是否马上开通会员？", false, true);
                                VipDialogManager.showVipDialog(this, vipDialog);
                            }
                        }
                    } else {
                        //保存的微信账号为空，即没有调用过get_spread
                        getSpread(currentAccount.getAccount(), this);
                    }
                } else {
                    // Any WeChat action needs otherAccount, so a profile that has not loaded yet
                    // only produces the network-error toast.
                    Toast.makeText(UserInfoActivity.this, "网络异常，获取数据失败，请重试", Toast.LENGTH_SHORT).show();
                }
                break;

            //获取电话号码
            case R.id.textview_get_phone:
                MobclickAgent.onEvent(this, "sj10006");
                if (currentAccount == null) {
                    //尚未登录，是否立即登录？
                    showLoginStandardDialog(UserInfoActivity.this);
                    return;
                }
                // Phone numbers have no cache or free lookup. Only isVip 1 reveals them, isVip 0
                // gets the VIP prompt, and any other value does nothing.
                if (currentAccount.getIsVip() == 1) {
                    if (otherAccount != null) {
                        String phone = otherAccount.getPhone();
                        // An empty phone field shows the same "not filled in" text as the WeChat
                        // path.
                        if (!phone.isEmpty() && !phone.equals("")) {
                            mTextPhone.setText(otherAccount.getPhone());
                        } else {
                            //如果对方账号没有写电话号码
                            mTextPhone.setText("该用户未填写");
                        }
                    } else {
                        Toast.makeText(UserInfoActivity.this, "网络异常，获取数据失败，请重试", Toast.LENGTH_SHORT).show();
                    }

                } else if (currentAccount.getIsVip() == 0) {
                    vipDialog = new VipDialogManager().initVipDialog(this, "此功能是会员功能，是否马上开通会员？", false, true);
                    VipDialogManager.showVipDialog(this, vipDialog);
                }
                break;

            default:
                break;
        }
    }


    /**
     * 会员功能
     */
    private void showStandardDialog(final Context context) {

        // Custom dialog built from the item_vip_dialog layout with the one-trial video-chat
        // message. Its statebutton_vip button starts VipActivity from the given context.
        LovelyCustomDialog lovelyCustomDialog = new LovelyCustomDialog(context);
        lovelyCustomDialog.setView(R.layout.item_vip_dialog)
                .setTopColorRes(R.color.color_dialog_top)
                .setIcon(R.mipmap.ic_local_atm_white_36dp)
                .setMessage("只能体验一次视频聊天，继续体验需要会员权限，是否马上开通会员？")
                .setListener(R.id.statebutton_vip, new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Intent vipIntent = new Intent(context, VipActivity.class);
                        startActivity(vipIntent);
                    }
                })
                .show();
    }

    private void showNotCharDialog(final Context context) {
        // Info dialog saying the other side refused the video chat. The OK listener has an empty
        // body, so neither button starts anything.
        new LovelyStandardDialog(context)
                .setTopColorRes(R.color.color_dialog_top)
                .setButtonsColorRes(R.color.color_dialog_top)
                .setIcon(R.mipmap.ic_info_outline_white_36dp)
                .setMessage("对方拒绝视频聊天")
                .setPositiveButton(android.R.string.ok, LovelyDialogCompat.wrap(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                }))
                .setNegativeButton(android.R.string.no, null)
                .show();
    }

    //初始化用户信息页面的TopView
    private void initTopView() {
        // Finds the header views and registers the reveal buttons. The follow, chat, video and tip
        // buttons are wired separately in initBottomView.
        appBarLayout = findViewById(R.id.appBarLayout);
        mCollapsingToolbarLayout = findViewById(R.id.collapse_toolbar);

        mGetWechat = findViewById(R.id.textview_get_wechat);
        mGetPhone = findViewById(R.id.textview_get_phone);
        mTextID = findViewById(R.id.textview_id);
        mTextMakeFriend = findViewById(R.id.textview_make_friend);
        mTextWeChat = findViewById(R.id.textview_wechat);
        mTextPhone = findViewById(R.id.textview_phone);

        iconView = findViewById(R.id.civ_user_icon);
        isVip = findViewById(R.id.isVip);
        imageSex = findViewById(R.id.image_sex);
        userName = findViewById(R.id.username);
        textviewAge = findViewById(R.id.tv_age);
        textviewAddress = findViewById(R.id.tv_address);
        textviewLevel = findViewById(R.id.textView_level);
        mLv = findViewById(R.id.ll_fragment_round_age_lv);

        mGetPhone.setOnClickListener(this);
        mGetWechat.setOnClickListener(this);

        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            // collapsed and totalScrollRange are fields of the anonymous listener, so their values
            // persist across offset callbacks for the lifetime of this AppBarLayout.
            boolean collapsed = false;
            // -1 is a sentinel meaning the scroll range has not been read yet. The first offset
            // callback replaces it, and the range is never read again.
            int totalScrollRange = -1;

            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int offset) {
                if (totalScrollRange == -1) {
                    //AppBarLayout高度是AppBarLayout子布局高度的和
                    //如果AppBarLayout有 scroll flag，高度大于需要折叠的部分
                    totalScrollRange = appBarLayout.getTotalScrollRange();
                }
                // Offsets run from 0 (expanded) down to minus the scroll range. For example, with
                // a range of 300, an offset of -300 gives 0 and counts as collapsed, while -299
                // still counts as expanded.
                if (totalScrollRange + offset == 0) { //CollapsingToolbarLayout 折叠到顶部
                    //总的高度 totalScrollRange 加上偏移量，等于0的时候，折叠完毕
                    if (mToolbarTitle.getVisibility() == View.GONE) {
                        // Runs only when the title is hidden, so repeated callbacks while
                        // collapsed do not reset the text. The fallback "昵称" ("nickname") is used
                        // when the profile has not loaded.
                        mToolbarTitle.setVisibility(View.VISIBLE);
                        if (otherAccount != null) {
                            mCollapsingToolbarLayout.setTitle(otherAccount.getName());
                            mToolbarTitle.setText(otherAccount.getName());
                        } else {
                            mCollapsingToolbarLayout.setTitle("昵称");
                            mToolbarTitle.setText("昵称");
                        }
                    }
                    collapsed = true;
                } else if (collapsed) {
                    // Any offset off the collapsed point hides the title once and clears the flag,
                    // so the next full collapse fills in the name again.
                    mToolbarTitle.setVisibility(View.GONE);
                    collapsed = false;
                }
            }
        });
    }


    /**
     * Builds listAlbum from jsonAlaum. A VIP viewer gets every photo as type 2. A non-VIP or
     * logged-out viewer gets isVisible 0 mapped to type 1 and isVisible 1 mapped to type 2, and
     * setupViewPager treats type 2 as unlocked. Entries that throw JSONException are skipped and
     * the loop continues.
     */
    private void initAlbumData() {

        // A new list on each call, so a second successful fetch replaces rather than extends the
        // earlier entries.
        listAlbum = new ArrayList<>();

        if (currentAccount != null) {
            if (currentAccount.getIsVip() == 1) {
                for (int a = 0; a < jsonAlaum.length(); a++) {
                    try {
                        JSONObject jo = (JSONObject) jsonAlaum.get(a);
                        albumData = new AlbumData(2);
                        albumData.setPhotoUrl((String) jo.get("url"));
                        listAlbum.add(albumData);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            } else if (currentAccount.getIsVip() == 0) {
                // The non-VIP branch and the logged-out branch below map the entries the same way;
                // only a logged-in isVip 1 viewer bypasses the isVisible field.
                for (int b = 0; b < jsonAlaum.length(); b++) {
                    try {
                        JSONObject jo = (JSONObject) jsonAlaum.get(b);
                        int type = (int) jo.get("isVisible");
                        if (type == 0) {
                            albumData = new AlbumData(1);
                        } else if (type == 1) {
                            albumData = new AlbumData(2);
                        }
                        albumData.setPhotoUrl((String) jo.get("url"));
                        listAlbum.add(albumData);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        } else {
            for (int b = 0; b < jsonAlaum.length(); b++) {
                try {
                    JSONObject jo = (JSONObject) jsonAlaum.get(b);
                    int type = (int) jo.get("isVisible");
                    if (type == 0) {
                        albumData = new AlbumData(1);
                    } else if (type == 1) {
                        albumData = new AlbumData(2);
                    }
                    albumData.setPhotoUrl((String) jo.get("url"));
                    listAlbum.add(albumData);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private void initUserData() {
        // Reads the logged-in account and the target id, then starts the profile fetch. A
        // logged-out viewer sends "" as ownerId.
        AccountDao accountDao = new AccountDao(this);
        currentAccount = accountDao.getCurrentAccount();
        otherID = getIntent().getStringExtra("user_account");
        LogUtils.i(TAG, "otherID:" + otherID);
        if (currentAccount != null) {
            //用户登陆
            getData(currentAccount.getAccount(), otherID, UserInfoActivity.this);
        } else {
            //用户未登陆
            getData("", otherID, UserInfoActivity.this);
        }
    }

    /**
     * Same rules as initAlbumData, applied to jsonVideo. Each entry also carries a thumbnail from
     * "iconUrl" along with the video "url".
     */
    private void initVideoData() {
        listVideo = new ArrayList<>();

        if (currentAccount != null) {
            if (currentAccount.getIsVip() == 1) {
                for (int a = 0; a < jsonVideo.length(); a++) {
                    try {
                        JSONObject jo = (JSONObject) jsonVideo.get(a);
                        videoData = new VideoData(2);
                        videoData.setVideoUrl((String) jo.get("url"));
                        videoData.setIconUrl((String) jo.get("iconUrl"));
                        listVideo.add(videoData);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            } else if (currentAccount.getIsVip() == 0) {
                for (int b = 0; b < jsonVideo.length(); b++) {
                    try {
                        JSONObject jo = (JSONObject) jsonVideo.get(b);
                        int type = (int) jo.get("isVisible");
                        if (type == 0) {
                            videoData = new VideoData(1);
                        } else if (type == 1) {
                            videoData = new VideoData(2);
                        }
                        videoData.setVideoUrl((String) jo.get("url"));
                        videoData.setIconUrl((String) jo.get("iconUrl"));
                        listVideo.add(videoData);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        } else {
            for (int b = 0; b < jsonVideo.length(); b++) {
                try {
                    JSONObject jo = (JSONObject) jsonVideo.get(b);
                    int type = (int) jo.get("isVisible");
                    if (type == 0) {
                        videoData = new VideoData(1);
                    } else if (type == 1) {
                        videoData = new VideoData(2);
                    }
                    videoData.setVideoUrl((String) jo.get("url"));
                    videoData.setIconUrl((String) jo.get("iconUrl"));
                    listVideo.add(videoData);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 获取用户数据
     */
    public void getData(String ownerId, final String otherId, Activity activity) {
        // Posts {"ownerId","otherId"}, AES-encoded, to the user-data endpoint, tagged with the
        // given activity. The reply is decoded the same way. A state of 1 rebuilds otherAccount,
        // the header and both tabs. Any other state, a parse or cast exception, or a transport
        // error shows showFailedDialog, which closes the activity.
        try {
            JSONObject json = new JSONObject();
            json.put("ownerId", ownerId);
            json.put("otherId", otherId);
            LogUtils.i(TAG, "请求获取用户信息：" + json.toString());

            OkGo.post(HttpURL.HTTP_GET_USER_DATA)
                    .tag(activity)
                    .upJson(AESUtils.encode(json.toString()))
                    .execute(new StringCallback() {
                        @Override
                        public void onSuccess(String s, Call call, Response response) {
                            try {
                                String decode = AESUtils.decode(s);
                                LogUtils.i(TAG, "获取用户信息：" + decode);
                                JSONObject jsonObject = new JSONObject(decode);
                                int state = (int) jsonObject.get("state");
                                if (state == 1) {
                                    otherAccount = new Account();
                                    // The server's field types differ. sex arrives as a string and
                                    // is parsed to an int, level is concatenated so any JSON type
                                    // becomes text, and account goes through toString so a numeric
                                    // or string id both work.
                                    otherAccount.setSex(Integer.valueOf((String) jsonObject.get("sex")));
                                    otherAccount.setPhone((String) jsonObject.get("phone"));
                                    otherAccount.setIsVip((int) jsonObject.get("isVip"));
                                    otherAccount.setIconUrl((String) jsonObject.get("iconUrl"));
                                    otherAccount.setLevel("" + jsonObject.get("level"));
                                    otherAccount.setAddress((String) jsonObject.get("address"));
                                    otherAccount.setName((String) jsonObject.get("name"));
                                    otherAccount.setAge((String) jsonObject.get("age"));
                                    otherAccount.setAccount(jsonObject.get("account").toString());
                                    otherAccount.setWeChat((String) jsonObject.get("weChat"));
                                    otherAccount.setMakeFriend((String) jsonObject.get("makeFriend"));

                                    // isAten must be set before addViewToData, which reads it to
                                    // draw the follow button.
                                    isAten = (int) jsonObject.get("isAten");
                                    jsonAlaum = (JSONArray) jsonObject.get("alumn");
                                    jsonVideo = (JSONArray) jsonObject.get("video");

                                    // The order matters. addViewToData needs otherAccount and
                                    // isAten, and both list builders must run before
                                    // setupViewPager reads listAlbum and listVideo.
                                    addViewToData();
                                    initAlbumData();
                                    initVideoData();
                                    setupViewPager();
                                } else {
                                    showFailedDialog(UserInfoActivity.this);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                showFailedDialog(UserInfoActivity.this);
                            }
                        }

                        @Override
                        public void onError(Call call, Response response, Exception e) {
                            // Network or HTTP failures end the same way as a bad state: a
                            // non-cancelable dialog whose OK button finishes the activity.
                            super.onError(call, response, e);
                            showFailedDialog(UserInfoActivity.this);
                        }
                    });

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void addViewToData() {

        // Glide shows icon_fail until the remote icon loads, requests a thumbnail at half size
        // first, and turns off the crossfade animation.
        Glide.with(this)
                .load(otherAccount.getIconUrl())
                .placeholder(R.mipmap.icon_fail)
                .thumbnail(0.5f)
                .dontAnimate()
                .into(iconView);

        userName.setText(otherAccount.getName());
        // The VIP badge follows the profile's isVip value: shown for 1 and hidden for 0. Any other
        // value leaves the layout default.
        if (otherAccount.getIsVip() == 1) {
            isVip.setVisibility(View.VISIBLE);
        } else if (otherAccount.getIsVip() == 0) {
            isVip.setVisibility(View.GONE);
        }

        // Only sex 1 swaps in the boy icon and background. Every other value keeps whatever the
        // layout declares.
        if (otherAccount.getSex() == 1) {
            imageSex.setImageResource(R.mipmap.icon_boy);
            mLv.setBackgroundResource(R.drawable.fragment_round_rectangle_age_boy);
        }

        textviewLevel.setText(otherAccount.getLevel());
        // Age gets the "岁" (years) suffix and the address gets the "现居于" ("lives in") prefix.
        textviewAge.setText(otherAccount.getAge() + "岁");
        textviewAddress.setText("现居于" + otherAccount.getAddress());

        mTextID.setText("" + otherAccount.getAccount());
        mTextMakeFriend.setText("" + otherAccount.getMakeFriend());

        if (isAten == 1) {
            mTextViewAttention.setText("已关注");
            mImageViewAttention.setImageResource(R.mipmap.icon_gz_bl);
        } else if (isAten == 0) {
            mTextViewAttention.setText("关注");
            mImageViewAttention.setImageResource(R.mipmap.icon_gz);
        }

        // When the cache belongs to this profile, its stored value replaces the WeChat text and
        // the get button is hidden. The stored value can also be the asterisk placeholder.
        if (canGetWechatAccount.equals(otherAccount.getAccount())) {
            //保存的微信账号和对方账号一致，则显示保存微信号
            mTextWeChat.setText(canGetWechat);
            mGetWechat.setVisibility(View.GONE);
        }
    }

    /*底部UI*/
    private void initBottomView() {
        // Wires the bottom action bar. All four buttons share this activity's onClick.
        mAttention = findViewById(R.id.ll_attention);
        mImageViewAttention = findViewById(R.id.imageview_attention);
        mTextViewAttention = findViewById(R.id.textview_attention);

        mChatVideo = findViewById(R.id.ll_video_chat);
        mPlay = findViewById(R.id.ll_Play);
        mChat = findViewById(R.id.ll_chat);

        mAttention.setOnClickListener(this);
        mChatVideo.setOnClickListener(this);
        mChat.setOnClickListener(this);
        mPlay.setOnClickListener(this);
    }

    private void setupViewPager() {
        // Builds a fresh adapter and fragments on every call, so each successful getData replaces
        // both tabs.
        viewPager = findViewById(R.id.viewpager);

        ViewPagerAdapter adapter = new ViewPagerAdapter(getSupportFragmentManager());

        AlbumTabFragment albumTab = new AlbumTabFragment();

        Bundle bundle = new Bundle();
        //对列表进行排序
        listSortAlbum.clear();
        for (int i = 0; i < listAlbum.size(); i++) {
            AlbumData data = listAlbum.get(i);
            // Type 2 (unlocked) items are inserted at the front and the rest are appended, so
            // unlocked items end up in reverse order. For example, [L1, U1, L2, U2] becomes [U2,
            // U1, L1, L2].
            if (data.getType() == 2) {
                //unlock
                listSortAlbum.add(0, data);
            } else {
                //lock
                listSortAlbum.add(data);
            }
        }
        // Each fragment receives its list under its key constant plus a string marker,
        // "intent_type" or "intent_video_type", which this activity sets to a fixed value.
        bundle.putParcelableArrayList(ALBUMTABFRAGMENT_LIST, listSortAlbum);
        bundle.putString("intent_type", "intent_type_user");
        albumTab.setArguments(bundle);

        VideoTabFragment videoTab = new VideoTabFragment();
        Bundle videoBundle = new Bundle();
        videoBundle.putParcelableArrayList(VIDEOTABFRAGMENT_LIST, listVideo);
        videoBundle.putString("intent_video_type", "intent_vieod_type_user");
        videoTab.setArguments(videoBundle);
        //添加Fragment到适配器
        adapter.addFrag(albumTab, "相册");
        adapter.addFrag(videoTab, "视频");
        // With exactly two tabs, an offscreen limit of 2 keeps both fragments alive when
        // switching, and setupWithViewPager takes the tab titles from the adapter.
        viewPager.setAdapter(adapter);
        //设置缓存视图数可避免ViewPager切换TabFragment重复调用onCreateView过程
        viewPager.setOffscreenPageLimit(2);

        tabLayout = findViewById(R.id.tabs_home_fragment);
        tabLayout.setupWithViewPager(viewPager);
    }

    private void showStandardDialog() {

        // Variant of the VIP dialog that always uses this activity as its context and shows the
        // members-only message instead of the video-trial text.
        LovelyCustomDialog lovelyCustomDialog = new LovelyCustomDialog(this);
        lovelyCustomDialog.setView(R.layout.item_vip_dialog)
                .setTopColorRes(R.color.color_dialog_top)
                .setIcon(R.mipmap.ic_local_atm_white_36dp)
                .setMessage("此功能是会员功能，是否马上开通会员？")
                .setListener(R.id.statebutton_vip, new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Intent vipIntent = new Intent(UserInfoActivity.this, VipActivity.class);
                        startActivity(vipIntent);
                    }
                })
                .show();
    }


    //打赏
    private void showPlayDialog() {

        // Confirm dialog for a 9.99 tip. OK opens ChoosePlayActivity with the extra "play_stytle"
        // set to "stytle_play", and "no" has no listener.
        new LovelyStandardDialog(this)
                .setTopColorRes(R.color.color_dialog_top)
                .setButtonsColorRes(R.color.color_dialog_top)
                .setIcon(R.mipmap.ic_local_atm_white_36dp)
                .setMessage("打赏金额：9.99 元")
                .setPositiveButton(android.R.string.ok, LovelyDialogCompat.wrap(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(UserInfoActivity.this, ChoosePlayActivity.class);
                        intent.putExtra("play_stytle", "stytle_play");
                        startActivity(intent);
                    }
                }))
                .setNegativeButton(android.R.string.no, null)
                .show();

    }

    //尚未登录，是否立即登录？
    private void showLoginStandardDialog(final Context context) {

        // Used by every logged-out branch of onClick; OK opens LoginActivity. onResume re-reads
        // currentAccount, so the next click after returning sees the new login.
        new LovelyStandardDialog(context)
                .setTopColorRes(R.color.color_dialog_top)
                .setButtonsColorRes(R.color.color_dialog_top)
                .setIcon(R.mipmap.ic_info_outline_white_36dp)
                .setMessage("尚未登录，是否立即登录？")
                .setPositiveButton(android.R.string.ok, LovelyDialogCompat.wrap(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(UserInfoActivity.this, LoginActivity.class);
                        startActivity(intent);
                    }
                }))
                .setNegativeButton(android.R.string.no, null)
                .show();
    }

    //关注其他人
    private void followOther(String ownerId, String otherId) {
        // Returns without sending if either id is empty. Otherwise it posts {"id","otherID"},
        // AES-encoded. The reply's state is decoded and logged only, and decode or parse errors
        // are caught and printed.
        if (ownerId.isEmpty() || otherId.isEmpty()) {
            return;
        }
        try {
            JSONObject json = new JSONObject();
            json.put("id", ownerId);
            json.put("otherID", otherId);
            LogUtils.i(TAG, "关注他人：" + json.toString());
            OkGo.post(HttpURL.HTTP_FOLLOW_OTHER)
                    .tag(this)
                    .upJson(AESUtils.encode(json.toString()))
                    .execute(new StringCallback() {
                        @Override
                        public void onSuccess(String s, Call call, Response response) {
                            try {
                                String content = AESUtils.decode(s);
                                LogUtils.i(TAG, "关注他人返回结果:" + content);
                                JSONObject jsonObject = new JSONObject(content);
                                int state = (int) jsonObject.get("state");

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    //取消关注
    private void unfollowUser(String ownerId, String otherId) {
        // Returns early only when both ids are empty; if just one is empty, the request is still
        // sent. The body has the same {"id","otherID"} shape as followOther and goes to the
        // unfollow endpoint.
        if (ownerId.isEmpty() && otherId.isEmpty()) {
            return;
        }
        try {
            JSONObject json = new JSONObject();
            json.put("id", ownerId);
            json.put("otherID", otherId);
            LogUtils.i(TAG, "取消关注：" + json.toString());
            OkGo.post(HttpURL.HTTP_UNFOLLOW_OTHER)
                    .tag(this)
                    .upJson(AESUtils.encode(json.toString()))
                    .execute(new StringCallback() {
                        @Override
                        public void onSuccess(String s, Call call, Response response) {
                            try {
                                String content = AESUtils.decode(s);
                                LogUtils.i(TAG, "取消关注返回结果:" + content);
                                JSONObject jsonObject = new JSONObject(content);
                                int state = (int) jsonObject.get("state");
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    //获取其他用户的数据失败，直接退出activity
    private void showFailedDialog(Context context) {
        // Not cancelable, so back or an outside tap cannot dismiss it. The only way out is OK,
        // which finishes the activity.
        new LovelyStandardDialog(context)
                .setTopColorRes(R.color.color_dialog_top)
                .setButtonsColorRes(R.color.color_dialog_top)
                .setIcon(R.mipmap.ic_info_outline_white_36dp)
                .setMessage("获取该用户信息失败，请检查网路")
                .setCancelable(false)
                .setPositiveButton(android.R.string.ok, LovelyDialogCompat.wrap(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                }))
                .show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only results whose resultCode equals MsEcp.result_code are passed on to MsEcp.result
        // with this activity. All other results are ignored here.
        if (resultCode == MsEcp.result_code) {
            MsEcp.result(this);
        }
    }

    /**
     * 获取其他人微信号
     */
    public void getSpread(final String account, final Activity activity) {
        // Posts only the viewer's own account. Whatever comes back is stored against the profile
        // currently in otherAccount, both in SharedPreferences and in the two fields, so onClick
        // can reuse it later.
        try {
            JSONObject json = new JSONObject();
            json.put("account", account);

            LogUtils.i(TAG, "获取用户微信号：" + json.toString());

            OkGo.post(HttpURL.HTTP_SPREAD)
                    .tag(activity)
                    .upJson(AESUtils.encode(json.toString()))
                    .execute(new StringCallback() {
                        @Override
                        public void onSuccess(String s, Call call, Response response) {
                            try {
                                String decode = AESUtils.decode(s);
                                LogUtils.i(TAG, "获取用户微信号：" + decode);
                                JSONObject jsonObject = new JSONObject(decode);
                                int state = (int) jsonObject.get("state");

                                // State 1 caches the returned "content" as this profile's WeChat
                                // id, shows it and hides the button. Any other state caches the
                                // asterisk placeholder, shows it and opens the VIP prompt.
                                if (state == 1) {
                                    String wechat = (String) jsonObject.get("content");
                                    // If the profile has not loaded, nothing is cached and the
                                    // view is not touched, but a non-1 state still shows the VIP
                                    // prompt.
                                    if (otherAccount != null) {
                                        SPUtils.putAndApply(activity, "can_get_account", otherAccount.getAccount());
                                        SPUtils.putAndApply(activity, "can_get_wechat", wechat);
                                        canGetWechatAccount = otherAccount.getAccount();
                                        canGetWechat = wechat;

                                        mTextWeChat.setText(canGetWechat);
                                        mGetWechat.setVisibility(View.GONE);
                                    }
                                } else {
                                    if (otherAccount != null) {
                                        SPUtils.putAndApply(activity, "can_get_account", otherAccount.getAccount());
                                        SPUtils.putAndApply(activity, "can_get_wechat", "**********");
                                        canGetWechatAccount = otherAccount.getAccount();
                                        canGetWechat = "**********";
                                        mTextWeChat.setText(canGetWechat);
                                    }
                                    vipDialog = new VipDialogManager().initVipDialog(activity, "此功能是会员功能，是否马上开通会员？", false, true);
                                    VipDialogManager.showVipDialog(activity, vipDialog);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
