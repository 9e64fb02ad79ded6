/*
 * Shows album pictures from the fragment arguments in a two-column staggered grid and opens the
 * big-picture screen on a tap. The arguments supply the list and a view type. For the owner type,
 * any tapped picture opens after every item is marked type 2. For the user type, items of type 1
 * show the VIP dialog and the rest open. An in-app broadcast carrying a new parcelable list can
 * replace the list at any time. Argument loading, the receiver and the click listener all share
 * list and intentType, so a tap acts on whichever list was set last.
 */
package com.torsavio.social.view.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.torsavio.social.config.LogUtils;
import com.torsavio.social.controller.adapter.AlbumTabFragmentAdapter;
import com.torsavio.social.controller.manager.VipDialogManager;
import com.torsavio.social.model.entity.AlbumData;
import com.torsavio.social.view.activity.BigPictureActivity;
import com.ru.ec.tm.R;

import java.util.ArrayList;

/**
 * 相册Fragment
 */
public class AlbumTabFragment extends Fragment {

    /**
     * Log日志
     */
    private static final String TAG = AlbumTabFragment.class.getSimpleName();
    /**
     * AlbumTabFragment显示类型
     * intent_type_owner.用来查看自己的相片
     * intent_type_user.用来查看别人的相片
     */
    public static final String INTENT_TYPE = "intent_type";
    /**
     * The two expected values of the INTENT_TYPE argument; the click handler switches on them, and
     * any other string makes a tap do nothing.
     */
    public static final String INTENT_TYPE_OWNER = "intent_type_owner";
    public static final String INTENT_TYPE_USER = "intent_type_user";
    /**
     * 传递参数
     */
    public static final String ALBUMTABFRAGMENT_LIST = "albumtabfragment_list";
    /**
     * ALBUMTABFRAGMENT_LIST is both the argument key read in initData and the extra key sent to
     * BigPictureActivity; ALBUMTABFRAGMENT_COUNT carries the tapped position with it.
     */
    public static final String ALBUMTABFRAGMENT_COUNT = "albumtabfragment_count";
    private String intentType;
    /**
     * 视图
     */
    private View rootview;
    /**
     * 视图组件
     */
    private RecyclerView mRecyclerView;
    /**
     * 数据列表
     */
    private ArrayList<AlbumData> list;
    /**
     * 适配器
     */
    private AlbumTabFragmentAdapter albumTabFragmentAdapter;
    /**
     * 广播
     */
    public static final String ALBUM_UPDATE_VIEW = "album_update_view";
    public static final String VIDEO_UPDATE_VIEW = "video_update_view";
    /**
     * Extra key under which the broadcast sender puts the replacement list.
     */
    public static final String ALBUM_UPDATE_VIEW_DATA = "album_update_view_data";
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            LogUtils.i(TAG, "更新广播");
            // The received list replaces the field, so later taps send the new items; an intent
            // without this extra yields null.
            list = intent.getParcelableArrayListExtra(ALBUM_UPDATE_VIEW_DATA);
            albumTabFragmentAdapter.setNewData(list);
        }
    };

    /**
     * Order matters: initView creates the RecyclerView, setAdapter needs it, and initData needs
     * the adapter. The adapter is created while list is still null. The receiver is registered in-app
     * (LocalBroadcastManager) and unregistered in onDestroy.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        /*绑定视图*/
        rootview = inflater.inflate(R.layout.my_tab_fragment, container, false);
        /*注册广播*/
        IntentFilter intentFilter = new IntentFilter(ALBUM_UPDATE_VIEW);
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(broadcastReceiver, intentFilter);
        /*初始化控件*/
        initView();
        /*设置适配器*/
        setAdapter();
        /*赋值列表数据*/
        initData();
        return rootview;
    }

    /**
     * 初始化数据
     */
    private void initData() {
        // Arguments are read only after the adapter exists, so until this point the adapter shows
        // the loading view set in setAdapter.
        Bundle mBundle = getArguments();
        if (mBundle != null) {
            list = mBundle.getParcelableArrayList(ALBUMTABFRAGMENT_LIST);
            intentType = mBundle.getString(INTENT_TYPE);
        }
        // An empty list replaces the loading view with the album empty view. Otherwise, including
        // when no list was passed and list is null, the list goes to setNewData.
        if (list != null && list.size() == 0) {
            albumTabFragmentAdapter.setEmptyView(R.layout.album_tab_fragment_empty_view, (ViewGroup) mRecyclerView.getParent());
        } else {
            albumTabFragmentAdapter.setNewData(list);
        }
    }

    /**
     * 初始化控件
     */
    private void initView() {
        mRecyclerView = rootview.findViewById(R.id.fragment_list_rv);
        // Two columns scrolling vertically, where items in each column may have different heights.
        mRecyclerView.setLayoutManager(new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL));
    }

    /**
     * 设置适配器
     */
    private void setAdapter() {
        /*设置适配器*/
        albumTabFragmentAdapter = new AlbumTabFragmentAdapter(list, getActivity());
        albumTabFragmentAdapter.openLoadAnimation(3);
        mRecyclerView.setAdapter(albumTabFragmentAdapter);
        /*设置空视图*/
        albumTabFragmentAdapter.setEmptyView(R.layout.loading_view, (ViewGroup) mRecyclerView.getParent());
        /*进入大图画廊看大图*/
        mRecyclerView.addOnItemTouchListener(new OnItemClickListener() {
            @Override
            public void onSimpleItemClick(BaseQuickAdapter adapter, View view, int position) {
                // A switch on a String compares with equals, so intentType must match one of the
                // two constants exactly.
                switch (intentType) {
                    case INTENT_TYPE_OWNER:
                        /*全部设置为类型2*/
                        for (int i = 0; i < list.size(); i++) {
                            // Items are rewritten in place, so the shared list itself changes and
                            // later taps and broadcasts of the same objects also carry type 2.
                            list.get(i).setType(2);
                        }
                        /*设置类型值*/
                        Intent intentOwner = new Intent(getActivity(), BigPictureActivity.class);
                        intentOwner.putParcelableArrayListExtra(ALBUMTABFRAGMENT_LIST, list);
                        // The tapped adapter position is passed along with the whole list under
                        // ALBUMTABFRAGMENT_COUNT.
                        intentOwner.putExtra(ALBUMTABFRAGMENT_COUNT, position);
                        startActivity(intentOwner);
                        break;
                    case INTENT_TYPE_USER:
                        /*如果类型是1，弹出开通会员对话框*/
                        if ((1 == list.get(position).getType())) {
                            showStandardDialog(getActivity());
                        } else {
                        /*设置类型值*/
                            Intent intentUser = new Intent(getActivity(), BigPictureActivity.class);
                            intentUser.putParcelableArrayListExtra(ALBUMTABFRAGMENT_LIST, list);
                            intentUser.putExtra(ALBUMTABFRAGMENT_COUNT, position);
                            startActivity(intentUser);
                        }
                        break;
                }
            }
        });
    }

    /**
     * 销毁广播
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreateView and uses the same receiver instance.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(broadcastReceiver);
    }

    /**
     * 显示开通会员的标准对话框
     */
    private void showStandardDialog(Activity activity) {
        // Builds and shows a fresh VIP dialog on each gated tap; no reference is kept, so nothing
        // in this fragment dismisses it later.
        VipDialogManager.showVipDialog(activity, new VipDialogManager().initVipDialog(activity, "此功能是会员功能，是否马上开通会员？", false, true));
    }
}
