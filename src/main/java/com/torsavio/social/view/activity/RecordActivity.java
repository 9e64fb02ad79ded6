/*
 * Records a video with a native recorder and hands the file on. Three flags gate the work:
 * surfaceReady follows the SurfaceHolder callbacks, previewing keeps the preview from starting
 * twice, and recording decides whether the button starts or stops a recording. startPreview is
 * called from both surfaceCreated and the permission result because either may come last, and it
 * acts only once both conditions hold. A finished recording goes to ConfirmVideoActivity with its
 * path, and this screen closes.
 */
package com.torsavio.social.view.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ru.ec.tm.R;
import com.yixia.camera.MediaRecorderNative;

import java.io.File;

/**
 * 视频录制界面：相机预览，点击录制按钮开始录制，再次点击停止并进入 ConfirmVideoActivity 确认上传。
 * Extra "record_type" ("chat_video", "personal_video", "approve_video", or none) is handed on to
 * ConfirmVideoActivity, which decides by it what to do with the uploaded video.
 */
public class RecordActivity extends BaseActivity implements View.OnClickListener, SurfaceHolder.Callback {

    /**
     * onRequestPermissionsResult matches this code to recognise the reply to its own request.
     */
    private static final int REQUEST_PERMISSIONS = 1;
    /**
     * Both permissions are required: hasPermissions returns false as soon as one is missing.
     */
    private static final String[] PERMISSIONS = {Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO};

    private MediaRecorderNative mMediaRecorder;
    private SurfaceView mSurfaceView;
    private ImageView mRecordButton;
    private TextView mHint;
    private boolean surfaceReady;
    private boolean previewing;
    private boolean recording;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_record);
        mSurfaceView = findViewById(R.id.record_surface);
        mRecordButton = findViewById(R.id.record_button);
        mHint = findViewById(R.id.record_hint);
        mRecordButton.setOnClickListener(this);
        findViewById(R.id.record_switch_camera).setOnClickListener(this);
        findViewById(R.id.record_back).setOnClickListener(this);

        // The recorder is created before the surface callback is added, so surfaceCreated never
        // sees a null recorder.
        mMediaRecorder = new MediaRecorderNative();
        mSurfaceView.getHolder().addCallback(this);
        // The answer arrives in onRequestPermissionsResult, which either starts the preview or
        // closes the screen.
        if (!hasPermissions()) {
            ActivityCompat.requestPermissions(this, PERMISSIONS, REQUEST_PERMISSIONS);
        }
    }

    private boolean hasPermissions() {
        for (String permission : PERMISSIONS) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * Starts the camera preview once the surface exists and the permissions are granted.
     */
    private void startPreview() {
        // Example: if permission is granted before the surface exists, this call does nothing and
        // surfaceCreated starts the preview later. If the surface came first, the permission
        // result starts it. previewing stops a second call from preparing the recorder again.
        if (surfaceReady && !previewing && hasPermissions()) {
            mMediaRecorder.setSurfaceHolder(mSurfaceView.getHolder());
            mMediaRecorder.prepare();
            mMediaRecorder.startPreview();
            previewing = true;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_PERMISSIONS) {
            // Checks the actual permission state rather than grantResults, so a partial grant is
            // treated as refusal and closes the screen.
            if (hasPermissions()) {
                startPreview();
            } else {
                Toast.makeText(this, "录制视频需要相机和录音权限", Toast.LENGTH_SHORT).show();
                finish();
            }
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        surfaceReady = true;
        startPreview();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        surfaceReady = false;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.record_button:
                // One button toggles recording, and the recording flag decides which action runs.
                if (recording) {
                    stopRecording();
                } else {
                    startRecording();
                }
                break;
            case R.id.record_switch_camera:
                // The camera is switched only between recordings.
                if (!recording) {
                    mMediaRecorder.switchCamera();
                }
                break;
            case R.id.record_back:
                finish();
                break;
            default:
                break;
        }
    }

    private void startRecording() {
        if (!hasPermissions()) {
            ActivityCompat.requestPermissions(this, PERMISSIONS, REQUEST_PERMISSIONS);
            return;
        }
        // Files go to the app's external Movies folder, or to internal file storage when
        // getExternalFilesDir returns null.
        File dir = getExternalFilesDir(Environment.DIRECTORY_MOVIES);
        if (dir == null) {
            dir = getFilesDir();
        }
        // The millisecond timestamp in the name keeps recordings made at different moments from
        // overwriting each other.
        String path = new File(dir, "video_" + System.currentTimeMillis() + ".mp4").getAbsolutePath();
        mMediaRecorder.startRecord(path);
        recording = true;
        mRecordButton.setSelected(true);
        mHint.setText("录制中，点击停止");
    }

    /**
     * Ends the recording and opens the confirm screen with the file; this screen closes.
     */
    private void stopRecording() {
        // A null result counts as failure: the screen resets to idle and stays open for another
        // attempt.
        String path = mMediaRecorder.stopRecord();
        recording = false;
        mRecordButton.setSelected(false);
        mHint.setText("点击开始录制");
        if (path == null) {
            Toast.makeText(this, "录制失败，请重试", Toast.LENGTH_SHORT).show();
            return;
        }
        Intent intent = new Intent(this, ConfirmVideoActivity.class);
        intent.putExtra("path", path);
        // Passes record_type through unchanged; it is null when the caller gave none.
        intent.putExtra("record_type", getIntent().getStringExtra("record_type"));
        startActivity(intent);
        // finish() follows startActivity, so pressing back on the confirm screen does not return
        // to the recorder.
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the native recorder; it is not used again after this point.
        mMediaRecorder.release();
    }
}
