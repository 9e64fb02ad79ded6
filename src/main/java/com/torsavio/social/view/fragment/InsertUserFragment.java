/*
 * Shows the avatars of users returned by the server in two five-column grids, one for boys and one
 * for girls. getData sends the current account id, or an empty id when nobody is signed in, as
 * AES-encrypted JSON through OkGo. It turns the two arrays in the reply into InsertUserIcon lists
 * and hands them to the adapters. The request runs once on view creation and again whenever the
 * local broadcast UPADTE_INSER_USER_VIEW arrives. Tapping an avatar is gated by currentAccount,
 * which onResume reloads. A guest gets a login prompt, a VIP member opens that user's profile, and
 * anyone else gets the VIP offer.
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
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.example.utils.AESUtils;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.torsavio.customizeview.Dialog.LovelyDialog.LovelyDialogCompat;
import com.torsavio.customizeview.Dialog.LovelyDialog.LovelyStandardDialog;
import com.torsavio.social.config.LogUtils;
import com.torsavio.social.controller.adapter.InsertRecycleAdapter;
import com.torsavio.social.controller.manager.VipDialogManager;
import com.torsavio.social.db.AccountDao;
import com.torsavio.social.model.entity.Account;
import com.torsavio.social.model.entity.InsertUserIcon;
import com.torsavio.social.net.http.HttpURL;
import com.torsavio.social.view.activity.LoginActivity;
import com.torsavio.social.view.activity.UserInfoActivity;
import com.ru.ec.tm.R;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 插入成功查看界面
 */
public class InsertUserFragment extends Fragment {

    private static final String TAG = InsertUserFragment.class.getSimpleName();
    /**
     * Action string that other code sends through LocalBroadcastManager to make this fragment
     * re-fetch its grids.
     */
    public final static String UPADTE_INSER_USER_VIEW = "upadte_inser_user_view";
    private View rootview;
    private List<InsertUserIcon> listBoy;
    /**
     * Both lists stay null until the first successful reply; each reply builds new lists rather
     * than adding to the old ones.
     */
    private List<InsertUserIcon> listGirl;
    private InsertRecycleAdapter mInsertRecycleAdapterBoy;
    private InsertRecycleAdapter mInsertRecycleAdapterGirl;
    private RecyclerView mRecyclerViewBoy;
    private RecyclerView mRecyclerViewGirl;
    /**
     * Set from the reply's "isApply" number on each successful fetch.
     */
    private int isApply = 0;
    private Account currentAccount;
    /**
     * Reassigned for each parsed item; every list entry is its own new object.
     */
    private InsertUserIcon userIcon;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootview = inflater.inflate(R.layout.fragment_insert_user, container, false);
        // Runs before initData, because the response callback calls setNewData on the adapters
        // created here.
        initRecycleView();
        initData();
        // Registered in-app (LocalBroadcastManager) and removed in onDestroy.
        registerBrocastreceiver();
        return rootview;
    }

    //广播接收
    private void registerBrocastreceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(UPADTE_INSER_USER_VIEW);
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mReceiver, intentFilter);
    }

    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only UPADTE_INSER_USER_VIEW is registered in the filter, so every delivered intent
            // takes this branch and re-fetches.
            switch (intent.getAction()) {
                case UPADTE_INSER_USER_VIEW:
                    getData();
                    break;
            }
        }
    };

    private void initData() {
        AccountDao accountDao = new AccountDao(getActivity());
        currentAccount = accountDao.getCurrentAccount();
        getData();
    }

    private void getData() {
        try {
            JSONObject object = new JSONObject();
            // A signed-in user's account goes in as "id"; a guest sends "" so the request still
            // goes out.
            if (currentAccount != null)
                object.put("id", currentAccount.getAccount());
            else
                object.put("id", "");
            LogUtils.i(TAG, "获取今夜开房的人数：" + object.toString());
            OkGo.post(HttpURL.HTTP_GET_TRY_USER)
                    .tag(this)
                    .upJson(AESUtils.encode(object.toString()))
                    .execute(new StringCallback() {
                        @Override
                        public void onSuccess(String s, Call call, Response response) {
                            try {
                                s = AESUtils.decode(s);
                                LogUtils.i(TAG, "获取今夜开房的人数:" + s);
                                JSONObject jsonObject = new JSONObject(s);
                                // Fields are cast directly, so state and isApply must be JSON
                                // numbers and boy and girl must be arrays. Any mismatch is caught
                                // below and leaves both grids unchanged.
                                int state = (int) jsonObject.get("state");
                                if (state == 1) {
                                    isApply = (int) jsonObject.get("isApply");
                                    JSONArray JsonBoy = (JSONArray) jsonObject.get("boy");//男生头像组
                                    JSONArray JsonGirl = (JSONArray) jsonObject.get("girl");//女生头像组
                                    // The boy list is set before the girl list is parsed, so a bad
                                    // girl entry can leave new boys next to old girls.
                                    initDataBoy(JsonBoy);
                                    initDataGirl(JsonGirl);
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

    /**
     * Each array element must be an object with a numeric "account" and a string "iconUrl"; an
     * element that breaks this throws and stops the loop.
     */
    private void initDataBoy(JSONArray JsonBoy) throws JSONException {
        listBoy = new ArrayList<>();
        for (int j = 0; j < JsonBoy.length(); j++) {
            JSONObject object = (JSONObject) JsonBoy.get(j);
            userIcon = new InsertUserIcon(1);
            // The numeric account is stored as text: 1234 becomes "1234", the form passed to
            // UserInfoActivity.
            userIcon.setAccount(String.valueOf((int) object.get("account")));
            userIcon.setIconUrl((String) object.get("iconUrl"));
            listBoy.add(userIcon);
        }
        // Swaps the adapter's data for the new list, and the click handlers then read positions
        // from this same list.
        mInsertRecycleAdapterBoy.setNewData(listBoy);
    }

    private void initDataGirl(JSONArray JsonGirl) throws JSONException {
        listGirl = new ArrayList<>();
        for (int j = 0; j < JsonGirl.length(); j++) {
            JSONObject object = (JSONObject) JsonGirl.get(j);
            userIcon = new InsertUserIcon(1);
            userIcon.setAccount(String.valueOf((int) object.get("account")));
            userIcon.setIconUrl((String) object.get("iconUrl"));
            listGirl.add(userIcon);
        }
        mInsertRecycleAdapterGirl.setNewData(listGirl);
    }

    private void initRecycleView() {
        mRecyclerViewBoy = rootview.findViewById(R.id.recyclerview_boy);
        // Five columns in a vertical staggered grid.
        mRecyclerViewBoy.setLayoutManager(new StaggeredGridLayoutManager(5, StaggeredGridLayoutManager.VERTICAL));
        mInsertRecycleAdapterBoy = new InsertRecycleAdapter(listBoy, getActivity());
        mRecyclerViewBoy.setAdapter(mInsertRecycleAdapterBoy);
        mRecyclerViewBoy.addOnItemTouchListener(new OnItemClickListener() {
            @Override
            public void onSimpleItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Checked on each tap against currentAccount, which onResume reloads, so signing
                // in or buying VIP takes effect on return without a re-fetch.
                if (currentAccount == null) {
                    showLoginStandardDialog(getActivity());
                } else if (currentAccount.getIsVip() == 1) {
                    // Logs an analytics event with Umeng MobclickAgent before opening the profile.
                    MobclickAgent.onEvent(getActivity(), "sj10001");
                    Intent intent = new Intent(getActivity(), UserInfoActivity.class);
                    // position indexes listBoy, which is the list last given to this adapter by
                    // setNewData.
                    intent.putExtra("user_account", listBoy.get(position).getAccount());
                    startActivity(intent);
                } else {
                    // Non-VIP members get the membership offer dialog instead of the profile.
                    VipDialogManager.showVipDialog(getActivity(),
                            new VipDialogManager().initVipDialog(getActivity(), "此功能是会员功能，是否马上开通会员？", false, true));
                }
            }
        });


        mRecyclerViewGirl = rootview.findViewById(R.id.recyclerview_girl);
        mRecyclerViewGirl.setLayoutManager(new StaggeredGridLayoutManager(5, StaggeredGridLayoutManager.VERTICAL));
        mInsertRecycleAdapterGirl = new InsertRecycleAdapter(listGirl, getActivity());
        mRecyclerViewGirl.setAdapter(mInsertRecycleAdapterGirl);
        mRecyclerViewGirl.addOnItemTouchListener(new OnItemClickListener() {
            @Override
            public void onSimpleItemClick(BaseQuickAdapter adapter, View view, int position) {
                if (currentAccount == null) {
                    showLoginStandardDialog(getActivity());
                } else if (currentAccount.getIsVip() == 1) {
                    MobclickAgent.onEvent(getActivity(), "sj10001");
                    Intent intent = new Intent(getActivity(), UserInfoActivity.class);
                    intent.putExtra("user_account", listGirl.get(position).getAccount());
                    startActivity(intent);
                } else {
                    VipDialogManager.showVipDialog(getActivity(),
                            new VipDialogManager().initVipDialog(getActivity(), "此功能是会员功能，是否马上开通会员？", false, true));
                }
            }
        });
    }

    /**
     * Login prompt dialog
     */
    private void showLoginStandardDialog(final Context context) {
        // The positive button opens LoginActivity; the negative button has no listener.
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

    @Override
    public void onResume() {
        super.onResume();
        // The account may have changed on a screen opened from here (login, VIP purchase).
        currentAccount = new AccountDao(getActivity()).getCurrentAccount();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Uses the same LocalBroadcastManager instance as registerBrocastreceiver, so mReceiver
        // stops getting refresh broadcasts.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mReceiver);
    }
}
