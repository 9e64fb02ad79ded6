/*
 * Lets the signed-in user set a new password. The two fields must both be non-empty after trimming
 * and must be equal; the password is then posted, AES-encoded together with the account id, to the
 * update endpoint. On a reply whose state is 1, the locally stored account gets the new password
 * and the host activity closes; otherwise a toast reports failure. onClick loads dao and
 * currentAccount just before the request, and the reply callback uses both.
 */
package com.torsavio.social.view.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.example.utils.AESUtils;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.request.PostRequest;
import com.torsavio.social.config.LogUtils;
import com.torsavio.social.db.AccountDao;
import com.torsavio.social.model.entity.Account;
import com.torsavio.social.net.http.HttpURL;
import com.ru.ec.tm.R;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class ChangePasswordFragment extends Fragment implements View.OnClickListener{
  private static final String TAG = ChangePasswordFragment.class.getSimpleName() ;
  View rootView ;
  private EditText mEtPassword , mEtPasswordAgin ;
  private Button mBtConfig ;
  private AccountDao dao ;
  private Account currentAccount ;

  @Override public View onCreateView(LayoutInflater inflater,
      ViewGroup container, Bundle savedInstanceState) {
    rootView = inflater.inflate(R.layout.fragment_set_password,null,false) ;
    initView() ;
    return rootView;
  }

  private void initView() {
    mEtPassword = rootView.findViewById(R.id.et_password) ;
    mEtPasswordAgin = rootView.findViewById(R.id.et_password_again);

    // 确认按钮
    mBtConfig = rootView.findViewById(R.id.btn_next) ;
    mBtConfig.setText("确定");

    // The text fields get this listener too, but onClick acts only on btn_next.
    mEtPassword.setOnClickListener(this);
    mEtPasswordAgin.setOnClickListener(this);
    mBtConfig.setOnClickListener(this);
  }

  @Override public void onClick(View v) {
    switch (v.getId()){
      case R.id.btn_next:

        // Both values are trimmed, so input of only spaces counts as empty, and " abc " is sent as
        // "abc".
        String password = mEtPassword.getText().toString().trim() ;
        String passwordAgin = mEtPasswordAgin.getText().toString().trim() ;
        if (password.isEmpty() || password.equals("")){
          Toast.makeText(getContext(),"请输入密码",Toast.LENGTH_SHORT).show();
          return;
        }
        if (passwordAgin.isEmpty() || passwordAgin.equals("")){
          Toast.makeText(getContext(),"请再次输入密码",Toast.LENGTH_SHORT).show();
          return;
        }
        // An exact, case-sensitive match is needed; any difference shows the mismatch toast and
        // sends nothing.
        if (password.equals(passwordAgin)){
          try {
            // A new AccountDao is made on each press; with no current account nothing is sent and
            // no message is shown.
            dao = new AccountDao(getActivity()) ;
            currentAccount = dao.getCurrentAccount() ;
            if (currentAccount != null){
              updateUserPass(currentAccount.getAccount(),password);
            }
          }catch (JSONException e){
            e.printStackTrace();
          }
        }else {
          Toast.makeText(getContext(),"两次输入的密码不一致",Toast.LENGTH_SHORT).show();
        }
        break ;
      default:
        break ;
    }
  }

  /**
   *  更新登录密码
   * @param password
   */
  private void updateUserPass(String account,final String password) throws JSONException {
    JSONObject mJsonObject = new JSONObject() ;
    mJsonObject.put("id",account) ;
    mJsonObject.put("password",password) ;
    // Only the account id is logged, never the password.
    LogUtils.i(TAG,"修改密码："+account) ;
    // The screen stays until the reply: it closes on success and tells of a failure.
    final Activity activity = getActivity() ;
    PostRequest postRequest = OkGo.post(HttpURL.HTTP_UPDATE_USER_PASSWORD)//
        .tag(this)//
        .upJson( AESUtils.encode(mJsonObject.toString()));//
    postRequest.execute(new StringCallback() {
      @Override public void onSuccess(String s, Call call, Response response) {
        try{
          String strResponse = AESUtils.decode(s) ;
          LogUtils.i(TAG,"修改密码："+strResponse) ;
          JSONObject mJsonObject1 = new JSONObject(strResponse);
          // A state that is not an Integer throws here and reaches the catch, which shows the
          // failure toast.
          int status = (int) mJsonObject1.get("state");
          if (status == 1){// 密码修改成功
            // 跟新当前用户
              if (currentAccount != null){
                // The local copy changes only after the server confirms, so the stored password
                // stays in line with the server.
                currentAccount.setPassword(password);
                if (dao != null){
                  dao.updateAccount(currentAccount) ;
                }
              }
              activity.finish();
          }else {
            Toast.makeText(activity,"修改密码失败",Toast.LENGTH_SHORT).show();
          }
        }
        catch (Exception e){
          e.printStackTrace();
          Toast.makeText(activity,"修改密码失败",Toast.LENGTH_SHORT).show();
        }

      }

      @Override
      public void onError(Call call, Response response, Exception e) {
        super.onError(call, response, e);
        Toast.makeText(activity,"修改密码失败",Toast.LENGTH_SHORT).show();
      }
    });
  }
}
