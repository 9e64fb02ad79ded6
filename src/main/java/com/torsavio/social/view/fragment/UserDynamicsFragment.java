/*
 * Shows the current account's dynamics in a RecyclerView: onCreateView builds the adapter over an
 * empty list, then getData posts the account to the server. initData parses the decoded reply,
 * rebuilding the list from the data array on state 1 or showing the empty layout on state 0; a
 * request error also shows the empty layout. Pending requests are cancelled when the view is
 * destroyed.
 */
package com.torsavio.social.view.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.example.utils.AESUtils;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.torsavio.social.config.LogUtils;
import com.torsavio.social.controller.adapter.UserDynamicsAdapter;
import com.torsavio.social.db.AccountDao;
import com.torsavio.social.model.entity.Account;
import com.torsavio.social.model.entity.DynamicsData;
import com.torsavio.social.net.http.HttpURL;
import com.ru.ec.tm.R;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户动态
 */

public class UserDynamicsFragment extends Fragment {
    private View rootview;
    private RecyclerView mRecycle;
    private static final String TAG = UserDynamicsFragment.class.getSimpleName();
    private UserDynamicsAdapter mAdapter;
    /**
     * Passed to the adapter and refilled by initData; it starts empty, so no rows show until the
     * reply arrives.
     */
    private List<DynamicsData> list = new ArrayList<>();
    private DynamicsData dynamicsData;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Passing container with attachToRoot false applies the root's layout params without
        // attaching; the fragment manager adds the view itself.
        rootview = inflater.inflate(R.layout.fragment_user_dynamics, container, false);
        //初始化列表
        initRecyvleView();
        //加载数据
        getData(getActivity());
        return rootview;
    }

    /**
     * 解析JSON数据
     */
    private void initData(String s) {
        try {
            JSONObject jsonObject = new JSONObject(s);
            // The cast needs an Integer; a missing key or another type throws and is caught below
            // before the list is cleared.
            int state = (int) jsonObject.get("state");
            if (state == 1) {
                // Each answer replaces what an earlier load put in the list.
                this.list.clear();
                JSONArray data = (JSONArray) jsonObject.get("data");
                for (int i = 0; i < data.length(); i++) {
                    JSONObject message = (JSONObject) data.get(i);
                    // A new DynamicsData for each item; the field only keeps the most recent one.
                    dynamicsData = new DynamicsData();
                    dynamicsData.setIcon(String.valueOf(message.get("icon")));
                    dynamicsData.setName(String.valueOf(message.get("name")));
                    dynamicsData.setContent(String.valueOf(message.get("content")));
                    // A missing key or non-Integer value in any item throws out of the loop after
                    // the list was cleared, so setNewData is skipped.
                    dynamicsData.setIsSuccess((int) message.get("isSuccess"));
                    // This local list shadows the field, which is why the field is reached as
                    // this.list inside the loop.
                    List list = new ArrayList<>();
                    JSONArray photos = (JSONArray) message.get("photos");
                    for (int j = 0; j < photos.length(); j++) {
                        // Photos are copied as their raw JSON values, so ["a.jpg","b.jpg"] gives a
                        // list of those two strings.
                        list.add(photos.get(j));
                    }
                    dynamicsData.setList(list);
                    this.list.add(dynamicsData);
                }
                mAdapter.setNewData(this.list);
            } else if (state == 0) {
                // Any state other than 1 or 0 changes nothing.
                mAdapter.setEmptyView(R.layout.view_null, mRecycle);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 初始化RecyvleView
     */
    private void initRecyvleView() {
        mRecycle = rootview.findViewById(R.id.recyclerview);
        mRecycle.setLayoutManager(new LinearLayoutManager(getActivity()));
        mAdapter = new UserDynamicsAdapter(R.layout.item_user_dynamics, list, getActivity());
        mRecycle.setAdapter(mAdapter);
    }

    /**
     * 是否报名
     */
    private void getData(Context context) {
        try {
            AccountDao accountDao = new AccountDao(context);
            Account currentAccount = accountDao.getCurrentAccount();//获取当前使用的用户
            JSONObject jsonObject = new JSONObject();
            if (currentAccount != null) {
                jsonObject.put("account", currentAccount.getAccount());
            } else {
                // With no current account, an empty account value is still sent instead of
                // skipping the request.
                jsonObject.put("account", "");
            }

            // The request is tagged with this fragment (cancelled in onDestroyView), and its body
            // is AES-encoded JSON such as {"account":"123"}.
            OkGo.post(HttpURL.HTTP_TRY_COMMENT)
                    .tag(this).upJson(AESUtils.encode(jsonObject.toString()))
                    .execute(new StringCallback() {
                        @Override
                        public void onSuccess(String s, Call call, Response response) {
                            try {
                                String decode = AESUtils.decode(s);
                                LogUtils.i(TAG, "是否报名成功:" + decode);
                                initData(decode);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onError(Call call, Response response, Exception e) {
                            super.onError(call, response, e);
                            mAdapter.setEmptyView(R.layout.view_null, mRecycle);
                        }
                    });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cancels requests tagged with this fragment once the list view they fill is gone.
        OkGo.getInstance().cancelTag(this);
    }
}
