/*
 * Second step of phone registration: reads the two password fields and, only when both are
 * non-empty after trimming and equal, stores the password on the shared
 * PhoneRegistrationActivity.accountRegistration and replaces itself with SetNameFragment. Each
 * failed check shows its own toast and leaves the user on this screen.
 */
package com.torsavio.social.view.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.torsavio.social.view.activity.PhoneRegistrationActivity;
import com.ru.ec.tm.R;

/**
 * 设置密码信息
 */

public class SetPasswordFragment extends Fragment implements View.OnClickListener{
    private EditText mEtPassword,mEtPasswordAgin;
    private Button mBtNext;
    private SetNameFragment setNameFragment;
    View rootView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With a null parent the root element's layout attributes are not applied; the fragment
        // manager adds the returned view to its container itself.
        rootView = inflater.inflate(R.layout.fragment_set_password,null,false);
        //初始化View
        initView();
        return rootView;
    }

    private void initView() {
        mEtPassword = rootView.findViewById(R.id.et_password);
        mEtPasswordAgin = rootView.findViewById(R.id.et_password_again);
        mBtNext = rootView.findViewById(R.id.btn_next);
        //添加监听
        mEtPassword.setOnClickListener(this);
        mEtPasswordAgin.setOnClickListener(this);
        mBtNext.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.btn_next:
                // Both values are trimmed, so a field holding only spaces counts as empty and "
                // ab " is stored as "ab".
                String psw = mEtPassword.getText().toString().trim();
                String pasAgin = mEtPasswordAgin.getText().toString().trim();
                if (!psw.isEmpty()&& !psw.equals("")){
                    if (!pasAgin.isEmpty() && !pasAgin.equals("")){
                        // The comparison is exact and case-sensitive after trimming: "Abc" and
                        // "abc" do not match.
                        if (psw.equals(pasAgin)){
                            // Set before the transaction so the password is already on the shared
                            // registration object; SetSexFragment later sends it to the server and
                            // uses it to log in.
                            PhoneRegistrationActivity.accountRegistration.setPassword(psw);
                            //创建事务
                            FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
                            //添加切换动画
                            transaction.setCustomAnimations(R.anim.left_in, R.anim.out_from_left, R.anim.left_in, R.anim.out_from_left);
                            //实例化下一个Fragment
                            setNameFragment = new SetNameFragment();
                            //替换成设置其他显示界面
                            transaction.replace(R.id.fl, setNameFragment);
                            //提交事务
                            transaction.commit();
                        }else {
                            Toast.makeText(getActivity(), "两次输入的密码不一致", Toast.LENGTH_SHORT).show();
                        }
                    }else{
                        Toast.makeText(getContext(), "请再次输入密码", Toast.LENGTH_SHORT).show();
                    }
                }else {
                    Toast.makeText(getContext(), "请输入密码", Toast.LENGTH_SHORT).show();
                }
                break;
            default:
                break;
        }
    }
}
