/*
 * Shows the accounts the server returns for the current local account in a list, and lets the user
 * open one's profile or send a follow request for one. onCreateView inflates the layout and builds
 * the adapter in initView. getListData then posts an AES-encoded JSON request, and initData turns
 * the decoded reply's data array into BeConcernetData items for the adapter. The fields list and
 * currentAccount are shared by the fetch and the click handlers, so click positions index into the
 * list last loaded. Opening a profile needs a current account whose isVip equals 1; otherwise a
 * dialog offers VipActivity.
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
import com.lzy.okgo.request.PostRequest;
import com.torsavio.customizeview.Dialog.LovelyDialog.LovelyDialogCompat;
import com.torsavio.customizeview.Dialog.LovelyDialog.LovelyStandardDialog;
import com.torsavio.social.config.LogUtils;
import com.torsavio.social.controller.adapter.BeConcernetAdapter;
import com.torsavio.social.db.AccountDao;
import com.torsavio.social.model.entity.Account;
import com.torsavio.social.model.entity.BeConcernetData;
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
 * description: 关注我的人
 */
public class BeConcernedTabFragment extends Fragment {
  private static final String TAG = BeConcernedTabFragment.class.getSimpleName() ;
  private View rootview;
  private RecyclerView mRecyclerView;
  private AccountDao accountDao;
  private Account currentAccount;
  private BeConcernetAdapter mBeConcernetAdapter;
  /**
   * Replaced by a new list on each initData run; the click handlers index into it by adapter
   * position, so it must hold the rows the adapter shows.
   */
  private ArrayList<BeConcernetData> list;
  /**
   * Only a scratch field for the loop in initData; each row added to list is a new object.
   */
  private BeConcernetData mBeConcernetData;

  @Override public View onCreateView(LayoutInflater inflater,
      ViewGroup container, Bundle savedInstanceState) {
    rootview = inflater.inflate(R.layout.fragment_attention,container,false);
    initView();
    // Must come after initView, because initData hands the parsed rows to the adapter that
    // initView creates.
    getListData() ;
    return  rootview;
  }

  private void getListData() {
    if (accountDao == null){
      accountDao = new AccountDao(getActivity()) ;
    }
    // Read here and reused by the click handlers; when there is no current account no request is
    // sent and the list stays empty.
    currentAccount = accountDao.getCurrentAccount();

    if (currentAccount != null){
      try {
        JSONObject mJsonObject = new JSONObject();
        mJsonObject.put("id",currentAccount.getAccount());
        mJsonObject.put("type",2) ;
        LogUtils.i(TAG,"请求关注我的人信息列表："+mJsonObject.toString());
        // The JSON text is encrypted as a whole by AESUtils.encode before posting, and the reply
        // is decoded the same way before it is parsed.
        PostRequest postRequest = OkGo.post(HttpURL.HTTP_GET_FOLLOWER)//
            .tag(this)//
            .upJson(AESUtils.encode(mJsonObject.toString()));//
        postRequest.execute(new StringCallback() {
          @Override public void onSuccess(String s, Call call, Response response) {
           try {
             String strResponse = AESUtils.decode(s) ;
             LogUtils.i(TAG,"请求关注我的人信息列表返回数据："+strResponse) ;
             JSONObject mJsonObject = new JSONObject(strResponse) ;
             // Only a state of 1 loads rows; any other value leaves the adapter as it was.
             int statu = (int) mJsonObject.get("state") ;
             if (statu == 1){ // 获取关注我的人信息成功
               JSONArray data = (JSONArray) mJsonObject.get("data") ;
                initData(data) ;
             }
           }catch (Exception e){
             // Decode, parse or cast failures, including any thrown inside initData, are only
             // printed, and the adapter is not updated.
             e.printStackTrace();
           }
          }
        });
      }catch (JSONException e){
        e.printStackTrace();
      }
    }
  }

  /**
   * Builds one row per array element, in array order. age and sex must arrive as numeric strings,
   * converted with Integer.valueOf, so "age":"25" gives 25 while a bare number 25 throws
   * ClassCastException. isVip and level must be JSON integers, and account may be any type because
   * String.valueOf turns it into text. An empty array gives an empty list and clears the adapter.
   */
  private void initData(JSONArray data) throws JSONException {
    list = new ArrayList<>() ;
    for (int i = 0; i < data.length(); i++) {
      JSONObject obj = (JSONObject) data.get(i); // 每个人的数据
      mBeConcernetData = new BeConcernetData() ;
      mBeConcernetData.setName((String) obj.get("name"));
      mBeConcernetData.setAge(Integer.valueOf((String) obj.get("age")));
      mBeConcernetData.setIsVIP((Integer) obj.get("isVip"));
      mBeConcernetData.setLevel((Integer) obj.get("level"));
      mBeConcernetData.setSex(Integer.valueOf((String)obj.get("sex")));
      mBeConcernetData.setIconUrl((String) obj.get("iconUrl"));
      mBeConcernetData.setAccount(String.valueOf(obj.get("account")));
      list.add(mBeConcernetData) ;
    }
    mBeConcernetAdapter.setNewData(list);
  }

  private void initView() {
   mRecyclerView = rootview.findViewById(R.id.recyclerView);

    mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

    mBeConcernetAdapter = new BeConcernetAdapter(R.layout.item_recycleview_be_concernet,
        list,getContext());

    mRecyclerView.setAdapter(mBeConcernetAdapter) ;

    // Whole-row clicks open a profile or the membership dialog; clicks on a row's child views send
    // a follow request.
    mRecyclerView.addOnItemTouchListener(new OnItemClickListener() {
      @Override public void onSimpleItemClick(BaseQuickAdapter adapter, View view, int position) {
        if (currentAccount != null){
          // Only isVip exactly 1 opens the profile; any other value, or no current account, shows
          // the membership dialog instead.
          if (currentAccount.getIsVip() == 1){// 是会员
            Intent intent = new Intent(getActivity(),UserInfoActivity.class) ;
            intent.putExtra("user_account",list.get(position).getAccount()) ;
            startActivity(intent);
          }else{
            showStandardDialog(getActivity());
          }
        }else{
          showStandardDialog(getActivity());
        }
      }
      @Override public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
        // The request is sent for a click on any child view. Only a click on ll_attention also
        // removes the row, and it does so at once, without waiting for the server's reply.
        followOther(currentAccount.getAccount(),list.get(position).getAccount()) ;
        if (view.getId() == R.id.ll_attention){
          list.remove(position);
        }
        adapter.notifyDataSetChanged();
      }
    });
  }



  /**
   *  关注别人
   * @param id
   * @param otherId
   */
  private void followOther(String id , String otherId) {
    // Both ids must be non-empty, otherwise nothing is sent.
    if (!id.isEmpty() && !otherId.isEmpty()){
      try {
        JSONObject mJsonObject = new JSONObject() ;
        mJsonObject.put("id",id) ;
        mJsonObject.put("otherID",otherId) ;
        LogUtils.i(TAG,"关注他人："+mJsonObject.toString());
        PostRequest postRequest = OkGo.post(HttpURL.HTTP_FOLLOW_OTHER)//
            .tag(this)//
            .upJson(AESUtils.encode(mJsonObject.toString()));//
        postRequest.execute(new StringCallback() {
          @Override public void onSuccess(String s, Call call, Response response) {
            try {
              String strResponse = AESUtils.decode(s) ;
              LogUtils.i(TAG,"关注他人返回结果:"+strResponse) ;
              JSONObject mJsonObject = new JSONObject(strResponse) ;
              // The reply is only decoded and logged; the list is not changed from it.
              int statu = (int) mJsonObject.get("state") ;
            }catch (Exception e){
              e.printStackTrace();
            }
          }
        });
      }catch (JSONException E){
        E.printStackTrace();
      }
    }

  }

  /**
   * OK starts VipActivity from the given context; the negative button has no listener, so it just
   * closes the dialog.
   */
  private void showStandardDialog(final Context context) {
    new LovelyStandardDialog(context)
        .setTopColorRes(R.color.color_dialog_top)
        .setButtonsColorRes(R.color.color_dialog_top)
        .setIcon(R.mipmap.ic_local_atm_white_36dp)
        .setMessage("查看详细资料，需要会员功能，是否马上开通会员？")
        .setPositiveButton(android.R.string.ok, LovelyDialogCompat.wrap(new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
            Intent intent = new Intent(context, VipActivity.class);
            startActivity(intent);
          }
        }))
        .setNegativeButton(android.R.string.no, null)
        .show();
  }
}
