/*
 * Lists the accounts the current user follows and lets the user unfollow them. onCreateView sets
 * up a linear list with an adapter that has no data yet. getListData then loads the stored account
 * and posts it, with type 1, to the follower endpoint; a reply with state 1 is parsed into list
 * and pushed into the adapter. Tapping a row opens that user's profile for VIP members and
 * otherwise offers the VIP screen. Tapping a child view in a row asks for confirmation, removes
 * the row locally and then sends the unfollow request. The loader, the click listener and the
 * dialog callbacks all share list and currentAccount.
 */
package com.torsavio.social.view.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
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
import com.torsavio.social.controller.adapter.AttentionAdapter;
import com.torsavio.social.db.AccountDao;
import com.torsavio.social.model.entity.Account;
import com.torsavio.social.model.entity.AttentionData;
import com.torsavio.social.net.http.HttpURL;
import com.torsavio.social.view.activity.UserInfoActivity;
import com.torsavio.social.view.activity.VipActivity;
import com.ru.ec.tm.R;

import java.util.ArrayList;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Tab 关注Fragment
 */
public class AttentionTabFragment extends Fragment {

    /**
     * Log
     */
    private static final String TAG = AttentionTabFragment.class.getSimpleName();
    /**
     * V 布局
     */
    private View rootview;

    private RecyclerView mRecyclerView;

    /**
     * Created in initView while list is still null; rows reach it only through setNewData in
     * initData.
     */
    private AttentionAdapter mAttentionAdapter;

    /**
     * Null until the first successful load; the click handlers and the unfollow dialog index into
     * it by adapter position.
     */
    private ArrayList<AttentionData> list;

    /**
     * Scratch holder reassigned for each row parsed in initData.
     */
    private AttentionData attentionData;

    /**
     * 当前账户信息
     */
    private Account currentAccount;
    /**
     * Created lazily in getListData and only used to read the current account.
     */
    private AccountDao accountDao;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        /*加载布局*/
        rootview = inflater.inflate(R.layout.fragment_attention, container, false);

        /*初始化控件*/
        initView();

        /*获取列表数据*/
        getListData();
        return rootview;
    }

    /**
     * 获取我关注的人列表
     */
    private void getListData() {
        if (accountDao == null) {
            accountDao = new AccountDao(getActivity());
        }
        // Stays null when no account is stored; then no request goes out, and every row tap shows
        // the VIP prompt.
        currentAccount = accountDao.getCurrentAccount();

        if (currentAccount != null) {
            try {
                JSONObject object = new JSONObject();
                // The account is sent under the key id, and type is fixed to 1 for this request.
                object.put("id", currentAccount.getAccount());
                object.put("type", 1);
                LogUtils.i(TAG, "请求我关注的人信息列表：" + object.toString());
                // Tagged with this fragment so the request can be cancelled by that tag.
                OkGo.post(HttpURL.HTTP_GET_FOLLOWER)
                        .tag(this)
                        .upJson(AESUtils.encode(object.toString()))
                        .execute(new StringCallback() {
                            @Override
                            public void onSuccess(String s, Call call, Response response) {
                                try {
                                    String content = AESUtils.decode(s);
                                    LogUtils.i(TAG, "请求我关注的人信息列表返回数据：" + content);
                                    JSONObject contentJson = new JSONObject(content);
                                    // Other states, and any decode, parse or cast error, leave the
                                    // adapter as it was; errors are only printed, with no toast.
                                    if ((Integer) contentJson.get("state") == 1) {
                                        JSONArray dataJson = (JSONArray) contentJson.get("data");
                                        initData(dataJson);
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

    /**
     * 设置列表数据
     *
     * @param dataJson
     */
    private void initData(JSONArray dataJson) throws JSONException {
        // A new list replaces the old one on every successful load rather than adding to it.
        list = new ArrayList<>();
        for (int i = 0; i < dataJson.length(); i++) {
            // The casts fix the expected types: age and sex are digit strings (for example "1"
            // gives 1), isVip, level and isAtten are JSON integers, and account goes through
            // String.valueOf so a number like 10023 becomes "10023". Any mismatch throws before
            // setNewData, so a single bad row leaves the adapter showing its previous data.
            JSONObject object = (JSONObject) dataJson.get(i);
            attentionData = new AttentionData();
            attentionData.setName((String) object.get("name"));
            attentionData.setAge(Integer.valueOf((String) object.get("age")));
            attentionData.setIsVIP((Integer) object.get("isVip"));
            attentionData.setLevel((Integer) object.get("level"));
            attentionData.setSex(Integer.valueOf((String) object.get("sex")));
            attentionData.setAttentionState((Integer) object.get("isAtten"));
            attentionData.setAccount(String.valueOf(object.get("account")));
            attentionData.setIconUrl((String) object.get("iconUrl"));
            list.add(attentionData);
        }
        // The adapter is updated only after the whole array has been parsed, and it receives the
        // same list instance that the click handlers and the dialog later read and shrink.
        mAttentionAdapter.setNewData(list);
    }

    /**
     * 初始化控件
     */
    private void initView() {
        mRecyclerView = rootview.findViewById(R.id.recyclerView);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // list is still null here; data arrives only later, through setNewData in initData.
        mAttentionAdapter = new AttentionAdapter(R.layout.item_recycleview_attention, list, getContext());
        mRecyclerView.setAdapter(mAttentionAdapter);

        /*监听点击item*/
        mRecyclerView.addOnItemTouchListener(new OnItemClickListener() {
            @Override
            public void onSimpleItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Only an account whose isVip is exactly 1 may open a profile; a missing account
                // or any other value gets the VIP prompt.
                if (currentAccount != null) {
                    if ((currentAccount.getIsVip() == 1)) {
                        Intent intent = new Intent(getActivity(), UserInfoActivity.class);
                        // user_account carries the tapped row's account to UserInfoActivity.
                        intent.putExtra("user_account", list.get(position).getAccount());
                        startActivity(intent);
                    } else {
                        showStandardDialog(getActivity());
                    }
                } else {
                    showStandardDialog(getActivity());
                }
            }

            /*监听子控件的点击*/
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                // Any child-view click in a row opens the unfollow confirmation; which view was
                // tapped is checked later, inside the positive button.
                showDialog(getActivity(), view, position, adapter);
            }
        });
    }

    /**
     * view, position and adapter are captured as final so the positive button acts on the row that
     * was tapped when the dialog opened; the negative button has no listener and only closes the
     * dialog.
     */
    private void showDialog(Context context, final View view, final int position, final BaseQuickAdapter adapter) {
        new LovelyStandardDialog(context)
                .setTopColorRes(R.color.color_dialog_top)
                .setButtonsColorRes(R.color.color_dialog_top)
                .setIcon(R.mipmap.ic_info_outline_white_36dp)
                .setMessage("是否取消关注？")
                .setPositiveButton(android.R.string.ok, LovelyDialogCompat.wrap(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        /*移除前记下被取消关注的账号*/
                        String otherAccount = list.get(position).getAccount();
                        // Only the ll_attention child removes the row. For other child ids the
                        // list stays unchanged, but the adapter is still refreshed and the
                        // unfollow request is still sent.
                        switch (view.getId()) {
                            case R.id.ll_attention:
                                /*取消关注*/
                                list.remove(position);
                                break;
                        }
                        // notifyDataSetChanged redraws every row, so later rows move up by one;
                        // for example, after removing position 2 the old position 3 becomes 2.
                        adapter.notifyDataSetChanged();
                        // Rows exist only after a load, and loading requires currentAccount, so it
                        // is set by the time this runs.
                        unfollowUser(currentAccount.getAccount(), otherAccount);
                    }
                }))
                .setNegativeButton(android.R.string.no, null)
                .show();
    }

    /**
     * 取消关注
     *
     * @param id      主动关注方
     * @param otherId 被关注方
     */
    private void unfollowUser(String id, String otherId) {
        if (!id.isEmpty() || !otherId.isEmpty()) {
            try {
                JSONObject object = new JSONObject();
                // The follower is sent as id and the followed account as otherID.
                object.put("id", id);
                object.put("otherID", otherId);
                LogUtils.i(TAG, "取消关注：" + object.toString());
                OkGo.post(HttpURL.HTTP_UNFOLLOW_OTHER)
                        .tag(this)
                        .upJson(AESUtils.encode(object.toString()))
                        .execute(new StringCallback() {
                            @Override
                            public void onSuccess(String s, Call call, Response response) {
                                // The list was already changed before this request; the reply is
                                // decoded and logged but does not alter the list.
                                try {
                                    String content = AESUtils.decode(s);
                                    LogUtils.i(TAG, "取消关注返回结果:" + content);
                                    JSONObject contentJson = new JSONObject(content);
                                    int state = (Integer) contentJson.get("state");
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

    /**
     * 显示开通会员的标准对话框
     */
    private void showStandardDialog(final Context context) {
        // Offers the VIP screen; confirming starts VipActivity from the given context, and
        // cancelling only closes the dialog.
        new LovelyStandardDialog(context)
                .setTopColorRes(R.color.color_dialog_top)
                .setButtonsColorRes(R.color.color_dialog_top)
                .setIcon(R.mipmap.ic_local_atm_white_36dp)
                .setMessage("查看详细资料，需要会员功能，是否马上开通会员？")
                .setPositiveButton(android.R.string.ok, LovelyDialogCompat.wrap(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        /*开通会员*/
                        Intent intent = new Intent(context, VipActivity.class);
                        startActivity(intent);
                    }
                }))
                .setNegativeButton(android.R.string.no, null)
                .show();
    }
}
