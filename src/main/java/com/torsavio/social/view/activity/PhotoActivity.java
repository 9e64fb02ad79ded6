/*
 * Lets a new user set a profile photo with the camera or from the album, or skip the step. It
 * extends TakePhotoActivity: taps hand the request to TakePhotoHelper along with getTakePhoto(),
 * and the library answers through takeSuccess, takeFail or takeCancel. A successful pick and the
 * skip button both start MainActivity and finish this screen, so back navigation does not return
 * here. The toolbar's back button is hidden, and its right-hand slot becomes the skip control.
 */
package com.torsavio.social.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jph.takephoto.app.TakePhotoActivity;
import com.jph.takephoto.model.TResult;
import com.torsavio.customizeview.StateButton.StateButton;
import com.torsavio.social.config.LogUtils;
import com.torsavio.social.controller.helper.TakePhotoHelper;
import com.ru.ec.tm.R;

public class PhotoActivity extends TakePhotoActivity implements View.OnClickListener {
    private StateButton mTakePhoto;
    private StateButton mTakeAlaum;
    private TextView mToolbarTitle;
    private RelativeLayout mBack;
    private RelativeLayout mRelJump;//标题栏的跳过
    private TextView mJump;
    /**
     * Holds only the most recent navigation Intent and is reassigned on each use.
     */
    private Intent intent;

    private static final String TAG = PhotoActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo);
        initView();
    }

    private void initView() {
        initToolbar();
        initContentView();
    }

    private void initContentView() {
        mTakePhoto = findViewById(R.id.btn_take_photo);
        mTakeAlaum = findViewById(R.id.btn_take_alaum);
        mTakeAlaum.setOnClickListener(this);
        mTakePhoto.setOnClickListener(this);
    }

    private void initToolbar() {
        mToolbarTitle = findViewById(R.id.toolbar_title);
        mBack = findViewById(R.id.relativelayout_back);
        mRelJump = findViewById(R.id.relativelayout_right);
        mJump = findViewById(R.id.textview_right);
        mJump.setText("跳过");
        mToolbarTitle.setText("上传头像");
        mRelJump.setVisibility(View.VISIBLE);
        // Back is hidden, so the toolbar offers only skip as a way out of this step.
        mBack.setVisibility(View.GONE);
        mJump.setVisibility(View.VISIBLE);
        mRelJump.setOnClickListener(this);
    }

    @Override
    public void takeCancel() {
        // Cancel and failure only defer to the library, so the user stays on this screen and can
        // try again or skip.
        super.takeCancel();
    }

    @Override
    public void takeFail(TResult result, String msg) {
        super.takeFail(result, msg);
    }

    @Override
    public void takeSuccess(TResult result) {
        // Logs the picked image's original path, then leaves for MainActivity the same way the
        // skip button does.
        String path = result.getImage().getOriginalPath();
        LogUtils.i(TAG, "获取图片的位置：" + path);
        intent = new Intent(PhotoActivity.this, MainActivity.class);
        startActivity(intent);
        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_take_photo: {
                TakePhotoHelper.PickByTake(getTakePhoto(), false, false);
                break;
            }
            case R.id.btn_take_alaum: {
                // Album picking passes 1 and three false flags straight through to
                // TakePhotoHelper.
                TakePhotoHelper.PickBySelect(getTakePhoto(), 1, false
                        , false, false);
                break;
            }
            case R.id.relativelayout_right: {
                // Skipping takes the same path as a successful pick, except that no image is
                // involved.
                intent = new Intent(PhotoActivity.this, MainActivity.class);
                startActivity(intent);
                finish();
                break;
            }
            default:
                break;
        }
    }
}
