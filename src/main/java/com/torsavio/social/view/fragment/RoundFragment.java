/*
 * Shows a paged list of user rows fetched from a server in a RecyclerView, with activity rows
 * spliced into the first page, plus pull-to-refresh and load-more. initData resets the page
 * counter and the shared list, then calls addListData; its callback parses rows into that list,
 * advances page unless the server reports the last page, and hands the list to the adapter, while
 * onLoadMoreRequested continues from the stored page. Taps on rows open a user's details, start a
 * chat, toggle the follow state or ask the server about sign-up state. Scroll position drives
 * static tab-icon state in MainActivity, and a local broadcast scrolls back to the top.
 * onCreateView must run initView before initData, because initData notifies mAdapter, which
 * initView creates.
 */
package com.torsavio.social.view.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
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
import android.widget.Toast;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.example.utils.AESUtils;
import com.example.utils.GetColorUtils;
import com.example.utils.SPUtils;
import com.jaeger.library.StatusBarUtil;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.request.PostRequest;
import com.torsavio.customizeview.Dialog.LovelyDialog.LovelyDialogCompat;
import com.torsavio.customizeview.Dialog.LovelyDialog.LovelyStandardDialog;
import com.torsavio.customizeview.VerticalRefreshlayout.VRefreshLayout;
import com.torsavio.social.config.LogUtils;
import com.torsavio.social.controller.adapter.RoundFragmentAdapter;
import com.torsavio.social.db.AccountDao;
import com.torsavio.social.db.MessageUserDao;
import com.torsavio.social.model.entity.Account;
import com.torsavio.social.model.entity.MessageUser;
import com.torsavio.social.model.entity.RoundItemData;
import com.torsavio.social.net.http.HttpURL;
import com.torsavio.social.view.activity.InsertActivty;
import com.torsavio.social.view.activity.InsertSuccessActivty;
import com.torsavio.social.view.activity.LoginActivity;
import com.torsavio.social.view.activity.MainActivity;
import com.torsavio.social.view.activity.MessageActivity;
import com.torsavio.social.view.activity.UserInfoActivity;
import com.torsavio.social.view.utils.ToolbarUtil;
import com.ru.ec.tm.R;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registers itself with its own adapter and refresh layout as both the load-more and the
 * pull-to-refresh listener, so these two callbacks drive every list reload after the first.
 */
public class RoundFragment extends Fragment implements BaseQuickAdapter.RequestLoadMoreListener, VRefreshLayout.OnRefreshListener {
    /**
     * Intent extra key carrying the tapped row's account, used both for UserInfoActivity and for
     * MessageActivity.
     */
    public static final  String USER_ACCOUNT       = "user_account";
    private static final String TAG                = RoundFragment.class.getSimpleName();
    /**
     * The two loadType values passed to addListData; they decide which progress indicator is
     * closed on success and whether a failure is reported.
     */
    private static final int    ROUND_REFRESH      = 1;//下拉刷新
    private static final int    ROUND_LOAD_MORE    = 2;//上拉加载
    /**
     * Intent extra key carrying the row's display name to MessageActivity.
     */
    private static final String USER_NAME          = "account_name";
    VRefreshLayout   refreshLayout;//自定义的刷新View；
    /**
     * Threshold on the first visible position, fixed to 4 by the constructor; once the first
     * visible position is 5 or more, the bottom tab switches to the back-to-top icon.
     */
    private final        int              VIEW_SHOW_MAX_ITEM;
    /**
     * The single list instance handed to the adapter in its constructor and mutated in place by
     * every load, so the positions passed to the click callbacks index straight into it.
     */
    private              List<RoundItemData> list               = new ArrayList<>();
    /**
     * Only holds the row currently being built in the parse loops; each parsed row is a new
     * instance added to list.
     */
    private              RoundItemData       roundItemData;
    private              View                rootview;
    private RecyclerView    mRoundRecyclerView;
    private RoundFragmentAdapter mAdapter;
    /**
     * Copied from the server's "islast" on each successful load; 1 makes onLoadMoreRequested end
     * loading without sending a request, while 0 lets page advance.
     */
    private int islast = 0;//是否是尾页

    /**
     * Next page number sent to the server: initData resets it to 1, and each successful response
     * increments it while islast is 0; page 1 is also the only page that gets activity rows
     * inserted.
     */
    private  int page=1;

    /**
     * Both DAOs are created lazily on first use; currentAccount is re-read from AccountDao in
     * initData and before each click action that needs a login.
     */
    private MessageUserDao messageUserDao;
    private AccountDao accountDao;
    private Account currentAccount;

    public RoundFragment() {
        VIEW_SHOW_MAX_ITEM =4;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent, so the fragment container does not supply layout params for
        // the root view.
        rootview = inflater.inflate(R.layout.fragment_round, null, false);
        // initView must come first, since it creates mAdapter and the refresh layout that initData
        // and addListData use.
        initView();
        initData();
        //注册广播
        registerBrocast();
        //判断是否是第一次启动
        isFirstStart();
        return rootview;
    }

    /**
     * Shows the sex dialog only when SPUtils reports a first start; that dialog cannot be
     * cancelled, so the user has to pick one.
     */
    private void isFirstStart() {
        //判断是不是首次登录
        if (SPUtils.isFirstStart(getActivity())) {
            //弹出选择性别对话框
            showSexDialog(getActivity());
        }
    }

    private void registerBrocast() {
        //注册广播
        IntentFilter filter = new IntentFilter();
        // mReceiver reacts only to this action, which scrolls the list back to the top.
        filter.addAction("top_broadcast");
        //动态注册广播
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mReceiver, filter);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with registerBrocast in onCreateView. The requests tagged with this fragment are
        // cancelled too, so that no answer reaches it once it has no view or activity.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mReceiver);
        OkGo.getInstance().cancelTag(this);
    }

    private void initView() {
        initToolbar();
        initRecyvleView();
    }

    private void initRecyvleView() {
        //实例化主页面的RecyclerView显示动态数据
        mRoundRecyclerView = rootview.findViewById(R.id.rv_round);
        // A vertical linear layout is required by the scroll listener below, which only reads
        // positions from a LinearLayoutManager.
        mRoundRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        //设置下拉刷新
        refreshLayout = rootview.findViewById(R.id.refresh_layout);
        mAdapter = new RoundFragmentAdapter(getContext(), list);
        mAdapter.openLoadAnimation(3);//开启加载动画
        mRoundRecyclerView.setAdapter(mAdapter);
        // A pull on this layout calls onRefresh, which reloads from page 1.
        refreshLayout.addOnRefreshListener(this);//设置下拉刷新监听事件

        //设置加载更多
        mAdapter.setEnableLoadMore(true);//开启自动加载更多功能
        // When the list nears its end, the adapter calls onLoadMoreRequested, which continues from
        // the stored page.
        mAdapter.setOnLoadMoreListener(this);//设置加载回调

        //Recycleview的Item点击、长点击、默认触发事件
        mRoundRecyclerView.addOnItemTouchListener(new OnItemClickListener() {
            /**
             * 点击事件
             * @param adapter
             * @param view
             * @param position
             */
            @Override
            public void onSimpleItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Type 1 rows are users built from "userData" and type 2 rows are activities built
                // from "insertData" in addListData; a user row opens the details screen, and an
                // activity row asks the server for the sign-up state.
                if (list.get(position).getType()==1){
                    //点击跳转到用户详情界面
                    Intent intent = new Intent(getActivity(), UserInfoActivity.class);
                    LogUtils.i(TAG, "Item点击的账号：" + list.get(position).getAccount());
                    intent.putExtra(USER_ACCOUNT,
                            list.get(position).getAccount());
                    startActivity(intent);

                }else if (list.get(position).getType()==2){
                    //插入活动报名进来
                    getData();
                }
            }

            /**
             * 按钮点击监听类
             * @param adapter
             * @param view
             * @param position
             */
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                //进入视频聊天
                if (view.getId() == R.id.button_into_video_chat) {
                    // Both buttons require a logged-in account; without one, only the login dialog
                    // is shown and no request is sent.
                    if (accountDao == null) {
                        accountDao = new AccountDao(getActivity());
                    }
                    // Re-read on every click, so a login that happened after the fragment was
                    // created takes effect here.
                    currentAccount = accountDao.getCurrentAccount();
                    if (currentAccount == null) {
                        showLoginDialog(getActivity());
                    } else {
                        if (currentAccount != null) {
                            if (messageUserDao == null) {
                                messageUserDao = new MessageUserDao(getActivity());
                            }
                            //当前账号已登录，加载用户发送消息对象；查询本地缓存；
                            if (messageUserDao.selectMessageUser(list.get(position).getAccount()) == null) {
                                //如果查询本地缓存没有，则需要网络请求获取；
                                LogUtils.i(TAG, "本地缓存没有该用户数据，需要网络获取");
                                // The fetch is asynchronous, so MessageActivity starts right below
                                // before the user record is stored; the chat screen still receives
                                // the name, account and icon through its extras.
                                getData(currentAccount.getAccount(), list.get(position).getAccount(), getActivity());
                            }
                        }
                        Intent intent = new Intent(getActivity(), MessageActivity.class);
                        intent.putExtra(USER_NAME, list.get(position).getName());
                        intent.putExtra(USER_ACCOUNT, list.get(position).getAccount());
                        intent.putExtra("user_icon", list.get(position).getIconUrl());
                        startActivity(intent);
                    }

                    //关注他人
                } else if (view.getId() == R.id.button_attention) {
                    if (accountDao == null) {
                        accountDao = new AccountDao(getActivity());
                    }
                    currentAccount = accountDao.getCurrentAccount();
                    if (currentAccount == null) {
                        showLoginDialog(getActivity());
                    } else {
                        // Flips the row's follow flag locally without waiting for the server's
                        // answer: 0 becomes 1 and sends a follow request, 1 becomes 0 and sends an
                        // unfollow; any other value leaves the row unchanged and sends nothing.
                        if (list.get(position).getIsAttention()
                                == 0) {
                            list.get(position).setIsAttention(1);
                            //网络请求添加关注
                            followOther(currentAccount.getAccount(),
                                    list.get(position).getAccount());
                        } else if (list.get(position).getIsAttention()
                                == 1) {
                            list.get(position).setIsAttention(0);
                            //网络请求取消关注
                            unfollowUser(currentAccount.getAccount(),
                                    list.get(position).getAccount());
                        }
                        // Redraws every row so that the tapped button reflects the new follow
                        // flag.
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        });

        //RecycleView的监听类

        mRoundRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            /**
             * 当RecyclerView已经滚动时回调
             * @param recyclerView
             * @param dx
             * @param dy
             */
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }

            /**
             * RecyclerView滚动状态改变时回调
             * @param recyclerView
             * @param newState
             */
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Runs only when the scroll state changes, including when scrolling settles, so
                // the tab icon is updated at those moments rather than on every scrolled pixel.
                RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
                if (layoutManager instanceof LinearLayoutManager) {
                    //通过LayoutManager找到当前显示的第一个item的position
                    int firstVisibleItemPosition = ((LinearLayoutManager) layoutManager)
                            .findFirstVisibleItemPosition();
                    LogUtils.i(TAG, "第一个可见的item的Position：" + firstVisibleItemPosition);
                    //显示第二页时
                    if (firstVisibleItemPosition > VIEW_SHOW_MAX_ITEM) {
                        // isToTap is a static flag on MainActivity that records whether the list
                        // is scrolled past the threshold.
                        if (!MainActivity.isToTap) {
                            MainActivity.isToTap = true;
                        }
                        //当图标显示的不是返回顶部的时候才替换为返回顶部的图标
                        if (MainActivity.isShowingTop == false) {
                            MainActivity.isShowingTop = true;
                            MainActivity.mImgRound.setImageResource(R.mipmap.icon_top);
                            MainActivity.mTvRound.setTextColor(
                                    GetColorUtils.getColor(
                                            getActivity(), R.color.color_text_selected_main_bottom));
                        }

                    } else {
                        if (MainActivity.isToTap) {
                            MainActivity.isToTap = false;
                        }
                        //当图标显示的是返回顶部的时候才替换为默认图标
                        if (MainActivity.isShowingTop) {
                            // The default tab icon is restored, and isShowingTop is cleared
                            // afterwards so that the next pass past the threshold swaps the icon
                            // again.
                            MainActivity.mImgRound.setImageResource(R.mipmap.icon_fj_bl);
                            MainActivity.mTvRound.setTextColor(
                                    GetColorUtils.getColor(
                                            getActivity(), R.color.color_text_selected_main_bottom));
                            MainActivity.isShowingTop = false;
                        }
                    }

                }
            }
        });

    }

    private void initToolbar() {
        // The cast means the hosting activity has to be an AppCompatActivity, and the toolbar is
        // looked up in that activity's layout.
        ToolbarUtil.initToolBar((AppCompatActivity) getActivity(), R.id.activity_main_toolbar_round);
        StatusBarUtil.setColor(
                getActivity(),
                getActivity().getResources().getColor(R.color.black));
        //设置标题
        ToolbarUtil.setToolBarTitle((AppCompatActivity) getActivity(),
                rootview, R.id.toolbar_title, getResources()
                        .getString(R.string.bottom_round));

    }


    /**
     * Shared by the first load, by pull-to-refresh and by the sex dialog, so each of these reloads
     * from page 1.
     */
    private void initData() {
        //查询账号
        if (accountDao == null){
            accountDao = new AccountDao(getActivity());
        }
        // May be null when no one is logged in; addListData then sends an empty id and sex.
        currentAccount = accountDao.getCurrentAccount();
        // Resetting the page and clearing the list first makes a refresh replace the rows instead
        // of appending to them. The adapter is told at once, so no row of the old list stays shown.
        page = 1;
        list.clear();
        mAdapter.notifyDataSetChanged();
        // addListData only queues the request, and rows arrive later in its callback.
        addListData(ROUND_REFRESH);
        //判断是否显示提示界面
        if (list != null&& list.size()==0) {
            mAdapter.setEmptyView(R.layout.layout_empty_view, (ViewGroup) mRoundRecyclerView.getParent());
        }

    }



    /**
     * 添加数据集合
     */
    private void addListData(final int loadType) {
        // Builds the request from the account's id, location and sex, or from blank values and the
        // saved address when logged out, together with the current page.
        try {
            JSONObject object = new JSONObject();
            if (currentAccount != null){
                object.put("id",currentAccount.getAccount());
                object.put("location",currentAccount.getAddress());
                object.put("sex",currentAccount.getSex());
            }else {
                object.put("id","");
                // Without an account, the location comes from the "current_address" preference,
                // with an empty string when none is saved.
                String current_address = (String) SPUtils.get(getActivity(), "current_address", "");
                if (current_address.equals("")) {
                    object.put("location","");
                }else {
                    object.put("location",current_address);
                }
                object.put("sex","");
            }

            object.put("page",page);
            LogUtils.i(TAG,"请求首页信息："+object.toString());
            // Tagging with the fragment lets onDestroyView cancel this request with
            // cancelTag(this); the body goes through AESUtils.encode, and onSuccess decodes the
            // reply with AESUtils.decode.
            PostRequest request = OkGo.post(HttpURL.HTTP_GET_MAIN_DATA)
                    .tag(this)
                    .upJson(AESUtils.encode(object.toString()));
            request.execute(new StringCallback() {
                @Override
                public void onSuccess(String s, Call call, Response response) {
                    try {
                        String result = AESUtils.decode(s);
                        LogUtils.i(TAG, result);
                        JSONObject object1 = new JSONObject(result);
                        // For a state other than 1, the list, page and islast stay as they were,
                        // and this callback does not close either indicator.
                        int state = (int) object1.get("state");
                        if (state == 1) {
                            islast = (int)object1.get("islast");
                            JSONArray infoList = (JSONArray) object1.get("userData");
                            for (int i = 0; i < infoList.length(); i++) {
                                JSONObject item = (JSONObject) infoList.get(i);
                                //创建java的实体类
                                roundItemData = new RoundItemData(1);
                                //写入数据
                                roundItemData.setName(item.get("name") + "");
                                // An empty age becomes 20, and any other value is parsed from a
                                // string; a value that does not parse, or any field of an
                                // unexpected type, throws into the catch below, which ends the
                                // parse, and rows already added stay in list.
                                if (item.get("age").equals("")){
                                    //默认给20
                                    roundItemData.setAge(20);
                                }else {
                                    roundItemData.setAge(Integer.valueOf((String) item.get("age")));
                                }

                                roundItemData.setIconUrl((String) item.get("iconUrl"));
                                roundItemData.setAddress((String) item.get("address"));
                                roundItemData.setIsVIP((int)item.get("isVip"));
                                roundItemData.setIsAttention((int)item.get("isAten"));
                                roundItemData.setLevel((int)item.get("level"));

                                // Sex arrives as a string and is parsed into an int.
                                roundItemData.setSex(Integer.valueOf((String) item.get("sex")));//0未知，1男，2女

                                roundItemData.setIsLegalizeVideo((int) item.get("isHaveVideo"));//0未上传，1上传已审核，2已上传未审核，3不通过
                                // String.valueOf accepts either a numeric or a string id.
                                roundItemData.setAccount(String.valueOf(item.get("id")));//id
                                //添加到集合
                                list.add(roundItemData);
                            }
                            //第一页时才开始插入活动
                            if (page==1){
                                // Activity rows are added only to the first page; page is still 1
                                // here because the increment happens after this block.
                                JSONArray insertArray = (JSONArray) object1.get("insertData");
                                LogUtils.i(TAG,"插入数据："+insertArray.toString());
                                for (int i = 0; i < insertArray.length(); i++) {
                                    JSONObject insertItem = (JSONObject) insertArray.get(i);

                                    //创建java的实体类
                                    roundItemData = new RoundItemData(2);
                                    //写入数据
                                    roundItemData.setContent((String) insertItem.get("content"));
                                    roundItemData.setTime((String) insertItem.get("time"));
                                    roundItemData.setIconUrl((String) insertItem.get("iconUrlInsert"));
                                    roundItemData.setTitle((String) insertItem.get("title"));

                                    // The position is 1-based; for example, position 3 with 10
                                    // user rows inserts at index 2, so the activity becomes the
                                    // third row, while with only 3 rows the condition fails and
                                    // the activity is appended as the fourth row.
                                    Integer position = (Integer) insertItem.get("position");
                                    //添加到集合,插入动态数据
                                    if (list.size() > position) {
                                        list.add(position-1, roundItemData);
                                    } else {
                                        //说明item的数量小于需要插入的位置
                                        list.add(roundItemData);
                                    }

                                }
                            }

                            // On the last page, page stays where it is and islast stops further
                            // requests in onLoadMoreRequested.
                            if (islast == 0) {
                                page ++;
                            }
                            // Passes the same list instance the adapter already holds, which makes
                            // it redraw with the appended rows.
                            mAdapter.setNewData(list);
                            // Closes only the indicator that started this load; the refresh layout
                            // is completed only while it is visible, and load-more only while the
                            // adapter reports it is loading.
                            if (loadType == ROUND_REFRESH) {
                                if (refreshLayout.getVisibility() == View.VISIBLE) {
                                    refreshLayout.refreshComplete();
                                }
                            } else {
                                if (loadType == ROUND_LOAD_MORE) {
                                    if (mAdapter.isLoading()) {
                                        mAdapter.loadMoreComplete();
                                    }
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }

                @Override
                public void onError(Call call, Response response, Exception e) {
                    // Only load-more reports a failure, through a toast and loadMoreFail, which
                    // lets the user retry; a failed refresh shows nothing here.
                    super.onError(call, response, e);
                    if (loadType == ROUND_LOAD_MORE) {
                        Toast.makeText(getActivity(),"获取数据失败，请重试",Toast.LENGTH_SHORT).show();
                        mAdapter.loadMoreFail();
                    }
                }
            });


        } catch (JSONException e) {
            e.printStackTrace();
        } finally {
            // The finally block runs as soon as the request is queued, or after a JSONException,
            // rather than when the answer arrives, so a refresh closes its pull indicator at that
            // point.
            if (loadType == ROUND_REFRESH && refreshLayout.getVisibility() == View.VISIBLE) {
                refreshLayout.refreshComplete();
            }
        }


    }

    @Override
    public void onRefresh() {
        // Posting defers initData to a later pass of the UI thread's message loop instead of
        // running it inside the refresh listener call.
        refreshLayout.post(new Runnable() {
            @Override
            public void run() {
                initData();
            }
        });
    }

    /**
     * 加载更多，上拉加载
     */
    @Override
    public void onLoadMoreRequested() {
        // After the server has reported the last page, no request is sent; loadMoreEnd is given
        // true for the library's flag that hides the end-of-list view.
        if (islast == 1){
            mAdapter.loadMoreEnd(true);
        }else {
            addListData(ROUND_LOAD_MORE);
        }
    }


    /**
     * 弹出对话框，提示用户登录
     *
     * @param context
     */
    private void showLoginDialog(Context context) {
        // The OK button opens LoginActivity, while the negative button has no listener attached.
        new LovelyStandardDialog(context)
                .setTopColorRes(R.color.color_dialog_top)//顶部图标颜色
                .setButtonsColorRes(R.color.color_dialog_top)//按钮字体颜色
                .setIcon(R.mipmap.ic_info_outline_white_36dp)//顶部图标
                .setMessage("尚未登录，是否立即登录？")//登录提示信息
                .setPositiveButton(android.R.string.ok, LovelyDialogCompat.wrap(new DialogInterface.OnClickListener() {//确定按钮添加监听事件
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        //跳转到登录界面
                        Intent intent = new Intent(getActivity(), LoginActivity.class);
                        startActivity(intent);
                    }
                }))
                .setNegativeButton(android.R.string.no, null)
                .show();
    }

    /**
     * 关注他人
     *
     * @param account 当前账号
     * @param other   关注的一方账号
     */
    private void followOther(String account, String other) {
        // Nothing is sent if either account is empty; the server's answer is only decoded and
        // logged.
        if (account.isEmpty() || other.isEmpty()) {
            return;
        }
        try {
            JSONObject object = new JSONObject();
            object.put("id", account);
            object.put("otherID", other);
            LogUtils.i(TAG, "关注他人：" + object.toString());
            // Tagged with the fragment, so onDestroyView cancels this request too.
            PostRequest request = OkGo.post(HttpURL.HTTP_FOLLOW_OTHER)
                    .tag(this)
                    .upJson(AESUtils.encode(object.toString()));
            request.execute(new StringCallback() {
                @Override
                public void onSuccess(String s, Call call, Response response) {
                    try {
                        String result = AESUtils.decode(s);
                        LogUtils.i(TAG, "关注他人返回结果:" + result);
                        JSONObject os = new JSONObject(result);
                        int state = (int) os.get("state");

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
     * 取消关注用户
     *
     * @param currentUser
     * @param followUser
     */
    private void unfollowUser(String currentUser, String followUser) {
        if (currentUser.isEmpty() && followUser.isEmpty()) {
            return;
        }

        try {
            JSONObject object = new JSONObject();
            object.put("id", currentUser);
            object.put("otherID", followUser);
            LogUtils.i(TAG, "取消关注：" + object.toString());
            // Same request shape as followOther, sent to the unfollow endpoint; the answer is only
            // decoded and logged.
            PostRequest request = OkGo.post(HttpURL.HTTP_UNFOLLOW_OTHER)
                    .tag(this)
                    .upJson(AESUtils.encode(object.toString()));
            request.execute(new StringCallback() {
                @Override
                public void onSuccess(String s, Call call, Response response) {
                    try {
                        String result = AESUtils.decode(s);
                        LogUtils.i(TAG, "取消关注返回结果:" + result);
                        JSONObject os = new JSONObject(result);
                        int state = (int) os.get("state");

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
     * 广播接收者，用来滚动到顶部
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Jumps to position 0 without animating; because the list is now at its top, the tab
            // is given back its default icon if it was showing back-to-top.
            mRoundRecyclerView.scrollToPosition(0);
            if (MainActivity.isShowingTop == true) {
                MainActivity.mImgRound.setImageResource(R.mipmap.icon_fj_bl);
                MainActivity.mTvRound.setTextColor(
                        GetColorUtils.getColor(
                                getActivity(), R.color.color_text_selected_main_bottom));
                MainActivity.isShowingTop = false;
            }
        }
    };

    /**
     * 获取好友头像接口
     *
     * @param currentAccount 当前登录账号
     * @param account        要获取头像的好友账号
     */
    public void getData(final String currentAccount, final String account, final Context context) {
        // Tagged with the context passed in rather than the fragment, so cancelTag(this) in
        // onDestroyView does not cancel it; the reply's icon, name and account are stored as a
        // MessageUser with a send count of "0" through messageUserDao, which the chat button
        // creates before calling here.
        try {
            JSONObject object = new JSONObject();
            object.put("ownerId", currentAccount);
            object.put("otherId", account);
            LogUtils.i(TAG, "请求获取用户头像信息：" + object.toString());
            PostRequest request = OkGo.post(HttpURL.HTTP_GET_USER_DATA)
                    .tag(context)
                    .upJson(AESUtils.encode(object.toString()));
            request.execute(new StringCallback() {
                @Override
                public void onSuccess(String s, Call call, Response response) {
                    try {
                        String result = AESUtils.decode(s);
                        LogUtils.i(TAG, "请求获取用户头像信息：" + result);
                        //实例化用户对象
                        MessageUser messageUser = new MessageUser();
                        JSONObject object1 = new JSONObject(result);
                        String iconUrl = (String) object1.get("iconUrl");
                        String name = (String) object1.get("name");
                        // toString accepts the account whether the server sends it as a number or
                        // as a string.
                        String account = object1.get("account").toString();
                        //给用户对象添加数据
                        messageUser.setIcon(iconUrl);
                        messageUser.setName(name);
                        messageUser.setAccount(account);
                        messageUser.setSendCount("0");
                        //添加到本地数据库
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
     * 弹出对话框，提示用户选择性别
     */
    private void showSexDialog(final Context context) {
        // The positive button stores sex 1 and the negative button stores sex 2, matching the 1
        // male, 2 female codes parsed in addListData; with no current account, neither button
        // changes anything.
        new LovelyStandardDialog(context)
                .setTopColorRes(R.color.color_dialog_top)
                .setButtonsColorRes(R.color.color_dialog_top)
                .setIcon(R.mipmap.ic_info_outline_white_36dp)
                .setMessage("请选择性别")
                .setCancelable(false)//设置对话框不可取消
                .setPositiveButton("男", LovelyDialogCompat.wrap(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (accountDao == null) {
                            accountDao = new AccountDao(getActivity());
                        }
                        // The local record is updated before initData, so the reload already sends
                        // the new sex, and the upload to the server happens after that.
                        currentAccount = accountDao.getCurrentAccount();
                        if (currentAccount != null) {
                            //设置性别，1 为男生
                            currentAccount.setSex(1);
                            //更新本地缓存
                            accountDao.updateAccount(currentAccount);
                            //刷新主界面
                            initData();
                            //更新性别到服务器
                            updateSex(context, currentAccount.getAccount(), 1);
                        }
                    }
                }))
                .setNegativeButton("女", LovelyDialogCompat.wrap(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (accountDao == null) {
                            accountDao = new AccountDao(getActivity());
                        }
                        currentAccount = accountDao.getCurrentAccount();
                        if (currentAccount != null) {
                            currentAccount.setSex(2);
                            accountDao.updateAccount(currentAccount);
                            initData();
                            updateSex(context, currentAccount.getAccount(), 2);

                        }
                    }
                }))
                .show();
    }

    /**
     * 上传性别到服务器
     *
     * @param account
     */
    public void updateSex(final Context context, String account, int sex) {
        // Tagged with the context passed in; only a state of 1 in the reply triggers the
        // "update_date_view" broadcast.
        try {
            JSONObject object = new JSONObject();
            object.put("account", account);
            object.put("sex", sex);
            LogUtils.i(TAG, "上传性别：" + object.toString());
            PostRequest request = OkGo.post(HttpURL.HTTP_UPDATE_SEX)
                    .tag(context)
                    .upJson(AESUtils.encode(object.toString()));
            request.execute(new StringCallback() {
                @Override
                public void onSuccess(String s, Call call, Response response) {
                    try {
                        String result = AESUtils.decode(s);
                        LogUtils.i(TAG, "上传性别返回结果：" + result);
                        JSONObject object1 = new JSONObject(result);
                        int state = (int) object1.get("state");
                        if (state == 1) {
                            //发送广播通知数据更新
                            sendBroadcast();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                ;
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sent through LocalBroadcastManager, so only receivers registered with it in this process
     * receive it.
     */
    private void sendBroadcast() {
        Intent intent = new Intent();
        intent.setAction("update_date_view");
        LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
    }


    /**
     * 查询是否报名成功，进行试玩
     */
    private void getData() {
        // Uses currentAccount as last read by initData or a button click, and sends an empty
        // account when there is none.
        try {
            JSONObject object = new JSONObject();
            if (currentAccount != null) {
                object.put("account", currentAccount.getAccount());
            } else {
                object.put("account", "");
            }
            PostRequest request = OkGo.post(HttpURL.HTTP_TRY_STATE)
                    .tag(this)
                    .upJson(AESUtils.encode(object.toString()));
            request.execute(new StringCallback() {
                @Override
                public void onSuccess(String s, Call call, Response response) {
                    try {
                        String result = AESUtils.decode(s);
                        LogUtils.i(TAG, "是否报名成功:" + result);
                        JSONObject object1 = new JSONObject(result);
                        int state = (int) object1.get("state");
                        // State 1 with "try" equal to 1 opens InsertSuccessActivty, and any other
                        // "try" value opens InsertActivty; any other state, like a network error,
                        // only shows a toast.
                        if (state == 1) {
                            //报名成功
                            if ((int) object1.get("try") == 1) {
                                Intent intent = new Intent(getActivity(), InsertSuccessActivty.class);
                                startActivity(intent);
                            } else {
                                Intent intent = new Intent(getActivity(), InsertActivty.class);
                                startActivity(intent);
                            }
                        } else {
                            Toast.makeText(getActivity(), "网络异常", Toast.LENGTH_SHORT).show();
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onError(Call call, Response response, Exception e) {
                    super.onError(call, response, e);
                    Toast.makeText(getActivity(),"网络异常",Toast.LENGTH_SHORT).show();
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

}
