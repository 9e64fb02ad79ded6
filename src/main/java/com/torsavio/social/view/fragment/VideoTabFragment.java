/*
 * Shows a two-column staggered grid of videos handed over in the fragment arguments, and opens a
 * tapped video in PlayVideoActivity depending on the viewing mode, the item type and the current
 * account's VIP flag. onCreateView registers a local broadcast receiver, loads the current
 * account, builds the RecyclerView and adapter, and then fills the adapter from the arguments.
 * That order is needed because initData and the click handler rely on the adapter and on the
 * account already being in place. A VIDEO_UPDATE_VIEW broadcast replaces both the shared list
 * field and the adapter data, and the receiver is unregistered in onDestroy.
 */
package com.torsavio.social.view.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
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
import com.torsavio.customizeview.Dialog.LovelyDialog.LovelyDialogCompat;
import com.torsavio.customizeview.Dialog.LovelyDialog.LovelyStandardDialog;
import com.torsavio.social.config.LogUtils;
import com.torsavio.social.controller.adapter.VideoTabFragmentAdapter;
import com.torsavio.social.controller.manager.VipDialogManager;
import com.torsavio.social.db.AccountDao;
import com.torsavio.social.model.entity.Account;
import com.torsavio.social.model.entity.VideoData;
import com.torsavio.social.view.activity.LoginActivity;
import com.torsavio.social.view.activity.PlayVideoActivity;
import com.ru.ec.tm.R;

import java.util.List;

/**
 * 视频tab的fragment
 */

public class VideoTabFragment extends Fragment {
    private static final String TAG = VideoTabFragment.class.getSimpleName();
    /**
     * Argument key whose value is INTENT_VIEOD_TYPE_USER or INTENT_VIEOD_TYPE_OWNER and picks how
     * item clicks behave.
     */
    public static final String INTENT_VIDEO_TYPE = "intent_video_type";
    public static final String INTENT_VIEOD_TYPE_USER = "intent_vieod_type_user";//用户观看视频
    public static final String INTENT_VIEOD_TYPE_OWNER = "intent_vieod_type_owner";//自己观看视频
    /**
     * Argument key for the initial parcelable video list; VIDEO_UPDATE_VIEW is the broadcast
     * action, and VIDEO_UPDATE_VIEW_DATA is the extra carrying a replacement list.
     */
    public static final String VIDEOTABFRAGMENT_LIST = "videotabfragment_list";
    public static final String VIDEO_UPDATE_VIEW = "video_update_view";
    public static final String VIDEO_UPDATE_VIEW_DATA = "video_update_view_data";
    private View rootview;

    private VideoTabFragmentAdapter mVideoTabFragmentRecycleViewAdapter;
    private RecyclerView mRecyclerView;
    /**
     * Shared by initData, the broadcast receiver and the click handler, so click positions always
     * index the most recently set list.
     */
    private List<VideoData> list;
    /**
     * Set only from the fragment arguments in initData.
     */
    private String intentType;
    private AccountDao accountDao;
    /**
     * Null when no account is logged in; it is read only when the view is created, so a login made
     * later is not seen here.
     */
    private Account currentAccount;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootview = inflater.inflate(R.layout.my_tab_fragment, container, false);

        IntentFilter intentFilter = new IntentFilter(VIDEO_UPDATE_VIEW);
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(broadcastReceiver,intentFilter);

        initOwnerData();
        initView();
        setAdapter();
        initData();

        return rootview;
    }

    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Reassigns the field instead of copying into the old list, so the click handler and
            // the adapter index the same data.
            list= intent.getParcelableArrayListExtra(VIDEO_UPDATE_VIEW_DATA);
            LogUtils.i(TAG,"接收到视频广播，list的长度："+list.size());
            mVideoTabFragmentRecycleViewAdapter.setNewData(list);
        }
    };
    /**
     * Creates the DAO lazily, once per fragment instance, and refreshes currentAccount on every
     * view creation.
     */
    private void initOwnerData() {
        if (accountDao == null) {
            accountDao = new AccountDao(getActivity());
        }

        currentAccount = accountDao.getCurrentAccount();
    }

    private void initView() {
        mRecyclerView = rootview.findViewById(R.id.fragment_list_rv);
        mRecyclerView.setLayoutManager(new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL));
    }

    private void setAdapter() {
        // On first creation the list field is still null here because initData runs afterwards;
        // the data reaches the adapter through setNewData.
        mVideoTabFragmentRecycleViewAdapter = new VideoTabFragmentAdapter(list, getActivity());
        mVideoTabFragmentRecycleViewAdapter.openLoadAnimation(3);
        mRecyclerView.setAdapter(mVideoTabFragmentRecycleViewAdapter);
        // Shows the loading layout until data is set.
        mVideoTabFragmentRecycleViewAdapter.setEmptyView(R.layout.loading_view, (ViewGroup) mRecyclerView.getParent());
        mRecyclerView.addOnItemTouchListener(new OnItemClickListener() {
            @Override
            public void onSimpleItemClick(BaseQuickAdapter adapter, View view, int position) {
                // In user mode, type 1 items need a logged-in VIP account and type 2 items play
                // freely; any other type does nothing.
                switch (intentType) {
                    case INTENT_VIEOD_TYPE_USER:
                        switch (list.get(position).getType()) {
                            case 1:
                                // For example, a logged-in account with getIsVip() returning 0
                                // gets the membership dialog, while no account at all gets the
                                // login dialog.
                                if(currentAccount!=null){
                                    if(currentAccount.getIsVip()==1){
                                        Intent intent = new Intent(getActivity(), PlayVideoActivity.class);
                                        intent.putExtra("path", list.get(position).getVideoUrl());
                                        startActivity(intent);
                                    }else {
                                        showStandardDialog(getActivity());
                                    }
                                }else {
                                    showLoginStandardDialog(getActivity());
                                }

                                break;
                            case 2:
                                Intent intent = new Intent(getActivity(), PlayVideoActivity.class);
                                intent.putExtra("path", list.get(position).getVideoUrl());
                                startActivity(intent);
                                break;
                            default:
                                break;
                        }
                        break;
                    case INTENT_VIEOD_TYPE_OWNER:
                        // Owner mode rewrites every item on the shared list to type 2 before
                        // playing the tapped one.
                        for (int i = 0; i < list.size(); i++) {
                            list.get(i).setType(2);
                        }
                        Intent intent = new Intent(getActivity(), PlayVideoActivity.class);
                        intent.putExtra("path", list.get(position).getVideoUrl());
                        startActivity(intent);
                        break;
                }
            }
        });
    }

    /**
     * Must run after setAdapter, because it calls the adapter directly.
     */
    private void initData() {
        Bundle data = getArguments();
        if (data != null) {
            list = data.getParcelableArrayList(VIDEOTABFRAGMENT_LIST);
            intentType = data.getString(INTENT_VIDEO_TYPE);
        }
        // An empty list of size 0 replaces the loading view with the empty-state layout; a
        // non-empty or null list goes to setNewData.
        if (list != null && list.size() == 0) {
            mVideoTabFragmentRecycleViewAdapter.setEmptyView(R.layout.video_tab_fragment_empty_view, (ViewGroup) mRecyclerView.getParent());
        } else {
            mVideoTabFragmentRecycleViewAdapter.setNewData(list);
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreateView.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(broadcastReceiver);
    }
    private void showStandardDialog(Activity activity) {
        // The message asks whether to open a membership right away.
        String text = "此功能是会员功能，是否马上开通会员？";
        VipDialogManager vipDialogManager = new VipDialogManager();
        VipDialogManager.showVipDialog(activity, vipDialogManager.initVipDialog(activity, text,false, true));

    }

    private void showLoginStandardDialog(Context context) {
        // The positive button starts LoginActivity; the negative button has no listener attached.
        new LovelyStandardDialog(context)
                .setTopColorRes(R.color.color_dialog_top)
                .setButtonsColorRes(R.color.color_dialog_top)
                .setIcon(R.mipmap.ic_info_outline_white_36dp)
                .setMessage("尚未登录，是否立即登录？")
                .setPositiveButton(android.R.string.ok, LovelyDialogCompat.wrap(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(context, LoginActivity.class);
                        startActivity(intent);
                    }
                }))
                .setNegativeButton(android.R.string.no, null)
                .show();
    }
}
