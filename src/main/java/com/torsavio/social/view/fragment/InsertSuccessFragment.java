/*
 * Shows one other user's profile card, fetched from the server for the signed-in account. The
 * current account is read from AccountDao, and its id is sent encrypted by AESUtils in an OkGo
 * POST. The decrypted reply fills the shared noticeMsg and, if its state is 1, setData draws the
 * avatar, name, level, friend text, sex badge and VIP mark. Clicking the avatar opens that user's
 * profile, and clicking contact opens a message screen with them. Requests carry this fragment as
 * their tag and are cancelled when the view is destroyed.
 */
package com.torsavio.social.view.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.example.utils.AESUtils;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.torsavio.social.config.LogUtils;
import com.torsavio.social.db.AccountDao;
import com.torsavio.social.model.entity.Account;
import com.torsavio.social.model.entity.NoticeMsg;
import com.torsavio.social.net.http.HttpURL;
import com.torsavio.social.view.activity.MessageActivity;
import com.torsavio.social.view.activity.UserInfoActivity;
import com.ru.ec.tm.R;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class InsertSuccessFragment extends Fragment implements View.OnClickListener {
    private static final String TAG = InsertSuccessFragment.class.getSimpleName();

    private AccountDao accountDao;
    private Account currentAccount;

    private View rootview;
    private ImageView imageViewIcon;//头像
    private ImageView imageViewVIP;//vip标识
    private ImageView imageViewSex;//性别标识
    private TextView textViewName;//名字
    private TextView textViewFriend;//知己
    private TextView textViewLevel;//等级
    private LinearLayout linearLayoutSex;//性别背景
    private TextView textViewContact;//联系

    /**
     * Filled in place by the response callback and read afterwards by setData and onClick.
     */
    NoticeMsg noticeMsg = new NoticeMsg();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Views are bound before getData starts, because the callback's setData writes into them.
        rootview = inflater.inflate(R.layout.fragment_insert_success, container, false);
        initOwnerData();
        initContentView();
        getData();
        return rootview;
    }

    private void initOwnerData() {
        accountDao = new AccountDao(getActivity());
        currentAccount = accountDao.getCurrentAccount();
    }

    private void initContentView() {
        imageViewIcon = rootview.findViewById(R.id.iamgeview_icon);
        imageViewVIP = rootview.findViewById(R.id.image_vip);
        imageViewSex = rootview.findViewById(R.id.image_sex);
        textViewName = rootview.findViewById(R.id.textview_name);
        textViewFriend = rootview.findViewById(R.id.textview_friend);
        textViewLevel = rootview.findViewById(R.id.textView_level);
        linearLayoutSex = rootview.findViewById(R.id.ll_fragment_round_age_lv);
        textViewContact = rootview.findViewById(R.id.textview_contact);
        imageViewIcon.setOnClickListener(this);
    }

    private void setData() {
        if (noticeMsg != null) {
            LogUtils.i(TAG, noticeMsg.toString());
            // The thumbnail(0.5f) call shows a half-size version while the full image loads;
            // icon_fail is shown until then.
            Glide.with(this).load(noticeMsg.getIconUrl()).placeholder(R.mipmap.icon_fail).thumbnail(0.5f).into(imageViewIcon);
            textViewName.setText(noticeMsg.getName());
            textViewLevel.setText(noticeMsg.getLevel());
            textViewFriend.setText(noticeMsg.getFriend());
            // Sex value 1 gets the boy icon and background; any other value, including 0, gets the
            // girl style.
            if (noticeMsg.getSex() == 1) {
                imageViewSex.setImageResource(R.mipmap.icon_boy);
                linearLayoutSex.setBackgroundResource(R.drawable.fragment_round_rectangle_age_boy);
            } else {
                imageViewSex.setImageResource(R.mipmap.icon_girl);
                linearLayoutSex.setBackgroundResource(R.drawable.fragment_round_rectangle_age_girl);
            }
            // Only 1 shows and 0 hides the VIP mark; any other value leaves it as the layout set
            // it.
            if (noticeMsg.getIsVip() == 1) {
                imageViewVIP.setVisibility(View.VISIBLE);
            } else if (noticeMsg.getIsVip() == 0) {
                imageViewVIP.setVisibility(View.GONE);
            }
            // The contact listener is attached only here, once data has arrived, so before that a
            // click on contact does nothing.
            textViewContact.setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.iamgeview_icon:
                if (noticeMsg != null) {
                    Intent intent = new Intent(getActivity(), UserInfoActivity.class);
                    // The clicked user's account id is passed under "user_account", the key the
                    // message screen intent also uses.
                    intent.putExtra("user_account", noticeMsg.getAccount());
                    startActivity(intent);
                }
                break;
            case R.id.textview_contact:
                Intent intent = new Intent(getActivity(), MessageActivity.class);
                intent.putExtra("account_name", noticeMsg.getName());
                intent.putExtra("user_account", noticeMsg.getAccount());
                intent.putExtra("user_icon", noticeMsg.getIconUrl());
                startActivity(intent);
                break;
        }
    }

    private void getData() {
        // Without a stored account no request is sent and only the error toast is shown.
        if (currentAccount != null) {
            try {
                JSONObject object = new JSONObject();
                if (currentAccount != null)
                    object.put("account", currentAccount.getAccount());

                // The body is the JSON {"account": id} encrypted as a whole by AESUtils.encode;
                // the reply is decrypted with AESUtils.decode before parsing.
                OkGo.post(HttpURL.HTTP_GET_JYKF_DATA)
                        .tag(this)
                        .upJson(AESUtils.encode(object.toString()))
                        .execute(new StringCallback() {
                            @Override
                            public void onSuccess(String s, Call call, Response response) {
                                try {
                                    s=AESUtils.decode(s);
                                    LogUtils.i(TAG, "获取今夜开房数据:" + s);
                                    JSONObject jsonObject = new JSONObject(s);
                                    // state and isVip are cast straight to int, so the JSON must
                                    // carry them as numbers. A quoted "1" throws and ends in the
                                    // catch below.
                                    int state = (int) jsonObject.get("state");
                                    if (state == 1) {
                                        noticeMsg.setIconUrl(String.valueOf(jsonObject.get("iconUrl")));
                                        noticeMsg.setAccount(String.valueOf(jsonObject.get("account")));
                                        noticeMsg.setName(String.valueOf(jsonObject.get("name")));
                                        noticeMsg.setLevel(String.valueOf(jsonObject.get("level")));
                                        noticeMsg.setIsVip((int) jsonObject.get("isVip"));
                                        // sex must arrive as a JSON string: "1" parses to 1 and
                                        // selects the boy style, while a plain number fails the
                                        // cast and goes to the catch.
                                        noticeMsg.setSex(Integer.valueOf((String) jsonObject.get("sex")));
                                        noticeMsg.setFriend(String.valueOf(jsonObject.get("friend")));
                                        setData();
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    // Any decoding, parsing or cast failure ends here with a
                                    // data-error toast, and the card keeps its previous contents.
                                    Toast.makeText(getActivity(), "数据异常", Toast.LENGTH_SHORT).show();
                                }
                            }
                        });
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            Toast.makeText(getActivity(), "数据异常", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cancels any pending request tagged with this fragment, so a late reply no longer reaches
        // the callback.
        OkGo.getInstance().cancelTag(this);
    }
}
