/*
 * Nickname step of registration: the trimmed name is stored on the static
 * PhoneRegistrationActivity.accountRegistration, then SetSexFragment replaces this fragment in the
 * fl container with slide animations.
 */
package com.torsavio.social.view.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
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
 * 注册流程中设置昵称的页面
 */

public class SetNameFragment extends Fragment implements View.OnClickListener{

    private EditText mEtName;
    private Button mBtNext;
    private Fragment setSexFragment;
    View rootview;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
       rootview = inflater.inflate(R.layout.fragment_set_name,null,false);
        initView();
        return rootview;
    }
    private void initView(){
        mEtName = rootview.findViewById(R.id.et_name);
        mBtNext = rootview.findViewById(R.id.btn_next);
        mBtNext.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.btn_next:
                // Trimming makes an input of only spaces count as empty; " Tom " is stored as
                // "Tom".
                String name = mEtName.getText().toString().trim();
                if (name.isEmpty()||name.equals("")){
                    Toast.makeText(getContext(),"请输入昵称",Toast.LENGTH_SHORT).show();
                }else{
                    // Writes into the static object shared by the registration steps, so it must
                    // already exist when this runs.
                    PhoneRegistrationActivity.accountRegistration.setName(name);
                    FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
                    // The same enter and exit animations are given for both the forward and pop
                    // directions.
                    ft.setCustomAnimations(R.anim.left_in, R.anim.out_from_left,R.anim.left_in, R.anim.out_from_left);
                    setSexFragment = new SetSexFragment();
                    // replace without addToBackStack removes this fragment rather than keeping it
                    // for back navigation; each click creates a new SetSexFragment.
                    ft.replace(R.id.fl,setSexFragment);
                    ft.commit();
                }
                break;
        }
    }
}
