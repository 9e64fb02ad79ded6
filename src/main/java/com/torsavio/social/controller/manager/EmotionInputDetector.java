/*
 * Connects the chat input bar's views to one another. with() and the bindTo calls store the views
 * and attach listeners; build() stores the recording listener, sets the window's soft-input mode
 * and syncs the send and add buttons. Every listener reads the stored views, so the panel, pager,
 * edit text and voice text need to be bound before the user touches anything. Recording state
 * lives in mRecorder, mRecordPath and mRecordStart: startRecord sets it when the voice text is
 * pressed, and stopRecord clears it on release or cancel.
 */
package com.torsavio.social.controller.manager;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.media.MediaRecorder;
import android.os.SystemClock;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.torsavio.social.config.LogUtils;

import java.io.File;
import java.io.IOException;

/**
 * 聊天界面底部输入栏的控制：
 * 表情按钮和加号按钮打开/切换/关闭下方面板（ViewPager第0页表情，第1页功能），与软键盘互斥；
 * 有文字时显示发送按钮（否则显示加号），发送按钮把输入框的文字交给ClickSendButtonInterface；
 * 语音按钮在文字输入和“按住 说话”之间切换，按住录音（AMR，存到应用files/record目录），
 * 松开后交给RecoderListenerInterface。
 */
public class EmotionInputDetector {

    private static final String TAG = EmotionInputDetector.class.getSimpleName();

    /**
     * 短于这个时长（毫秒）的录音不发送。
     */
    private static final int MIN_RECORD_TIME = 1000;
    /**
     * Passed to requestPermissions. The grant result goes to the activity's
     * onRequestPermissionsResult, not to this class.
     */
    private static final int REQUEST_RECORD_AUDIO = 0x52;

    private Activity mActivity;
    private InputMethodManager mInputManager;
    private View mEmotionLayout;
    private ViewPager mViewPager;
    private View mContentView;
    private EditText mEditText;
    private View mAddButton;
    private View mSendButton;
    private TextView mVoiceText;
    /**
     * Set only in build(), and stopRecord calls it on every release. So build() must run before
     * the voice text can be pressed.
     */
    private RecoderListenerInterface mRecoderListener;

    /**
     * Non-null only between a successful start in startRecord and the next stopRecord.
     */
    private MediaRecorder mRecorder;
    private String mRecordPath;
    /**
     * elapsedRealtime is monotonic, so a wall-clock change during recording does not distort the
     * measured length.
     */
    private long mRecordStart;

    private EmotionInputDetector() {
    }

    public static EmotionInputDetector with(Activity activity) {
        EmotionInputDetector detector = new EmotionInputDetector();
        detector.mActivity = activity;
        detector.mInputManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        return detector;
    }

    /**
     * 表情/功能面板（默认隐藏）。
     */
    public EmotionInputDetector setEmotionView(View emotionView) {
        mEmotionLayout = emotionView;
        return this;
    }

    /**
     * 面板里的ViewPager：第0页表情，第1页功能。
     */
    public EmotionInputDetector setViewPager(ViewPager viewPager) {
        mViewPager = viewPager;
        return this;
    }

    /**
     * 聊天内容列表：打开面板或软键盘时滚到最后一条。
     */
    public EmotionInputDetector bindToContent(View contentView) {
        mContentView = contentView;
        return this;
    }

    public EmotionInputDetector bindToEditText(EditText editText) {
        mEditText = editText;
        mEditText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Tapping the input while the panel is open closes the panel and brings up the
                // keyboard. Returning false lets the EditText still handle the touch for focus and
                // cursor.
                if (event.getAction() == MotionEvent.ACTION_UP && isEmotionShown()) {
                    hideEmotionLayout(true);
                }
                return false;
            }
        });
        mEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs on every edit, including the setText("") after sending, so the send/add
                // swap always follows the text.
                updateSendButton();
            }
        });
        return this;
    }

    public EmotionInputDetector bindToEmotionButton(View emotionButton) {
        emotionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Page 0 of the pager is the emotion page.
                togglePanel(0);
            }
        });
        return this;
    }

    public EmotionInputDetector bindToAddButton(View addButton) {
        mAddButton = addButton;
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Page 1 of the pager is the functions page.
                togglePanel(1);
            }
        });
        return this;
    }

    /**
     * 点击发送：输入框有内容时交给listener并清空输入框。
     */
    public EmotionInputDetector bindToSendButton(View sendButton, final ClickSendButtonInterface listener) {
        mSendButton = sendButton;
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String msg = mEditText.getText().toString();
                // Blank or whitespace-only input is ignored. Other text is passed untrimmed: " hi
                // " is sent as " hi ".
                if (msg.trim().isEmpty()) {
                    return;
                }
                listener.onClickSendButton(msg);
                // Clearing the field fires afterTextChanged, which hides send and shows add again.
                mEditText.setText("");
            }
        });
        return this;
    }

    /**
     * 在文字输入和按住说话之间切换。
     */
    public EmotionInputDetector bindToVoiceButton(View voiceButton) {
        voiceButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // In voice mode, switches back to text and opens the keyboard. Otherwise it closes
                // the panel and keyboard, swaps the edit text for the voice text, and
                // updateSendButton then shows add because the edit text is hidden.
                if (mVoiceText.getVisibility() == View.VISIBLE) {
                    showTextInput();
                    showSoftInput();
                } else {
                    hideEmotionLayout(false);
                    hideSoftInput();
                    mEditText.setVisibility(View.GONE);
                    mVoiceText.setVisibility(View.VISIBLE);
                    updateSendButton();
                }
            }
        });
        return this;
    }

    /**
     * 按住录音，松开结束并发送，手势被取消时丢弃。
     */
    public EmotionInputDetector bindToVoiceText(TextView voiceText) {
        mVoiceText = voiceText;
        voiceText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Uses getAction() unmasked, so only single-pointer down, up and cancel are
                // matched.
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        mVoiceText.setText("松开 结束");
                        startRecord();
                        break;
                    case MotionEvent.ACTION_UP:
                        mVoiceText.setText("按住 说话");
                        stopRecord(true);
                        break;
                    case MotionEvent.ACTION_CANCEL:
                        mVoiceText.setText("按住 说话");
                        stopRecord(false);
                        break;
                    default:
                        break;
                }
                // Consuming every event keeps the press's up or cancel coming to this listener, so
                // each recording that starts is also stopped.
                return true;
            }
        });
        return this;
    }

    public EmotionInputDetector build(RecoderListenerInterface recoderListener) {
        mRecoderListener = recoderListener;
        // STATE_HIDDEN keeps the keyboard closed when the screen opens. ADJUST_RESIZE shrinks the
        // window so the input bar stays above the keyboard.
        mActivity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
                | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        // With the field empty at start, add is shown and send hidden.
        updateSendButton();
        return this;
    }

    /**
     * 隐藏表情/功能面板，showSoftInput为true时改为弹出软键盘。
     */
    public void hideEmotionLayout(boolean showSoftInput) {
        // Safe to call when the panel is already hidden: only the keyboard part then takes effect.
        if (mEmotionLayout.getVisibility() == View.VISIBLE) {
            mEmotionLayout.setVisibility(View.GONE);
        }
        if (showSoftInput) {
            showSoftInput();
        }
    }

    public void hideSoftInput() {
        // Uses the edit text's window token, so the edit text must be attached to a window.
        mInputManager.hideSoftInputFromWindow(mEditText.getWindowToken(), 0);
    }

    private void showSoftInput() {
        mEditText.requestFocus();
        // Posted so it runs after the focus request is handled; the keyboard call then targets a
        // focused view, and the list is scrolled once the layout changes.
        mEditText.post(new Runnable() {
            @Override
            public void run() {
                mInputManager.showSoftInput(mEditText, 0);
                scrollContentToEnd();
            }
        });
    }

    private boolean isEmotionShown() {
        return mEmotionLayout.getVisibility() == View.VISIBLE;
    }

    /**
     * 面板关着时打开到page页（收起软键盘）；开着同一页时关掉并弹出软键盘；开着另一页时切到page页。
     */
    private void togglePanel(int page) {
        // Leaving voice mode first means the panel always opens with the text field visible.
        if (mVoiceText != null && mVoiceText.getVisibility() == View.VISIBLE) {
            showTextInput();
        }
        if (isEmotionShown()) {
            // Panel closed: open it at page. Panel open on the same page: close it and show the
            // keyboard. Panel open on another page: switch without animation.
            if (mViewPager.getCurrentItem() == page) {
                hideEmotionLayout(true);
            } else {
                mViewPager.setCurrentItem(page, false);
            }
        } else {
            // The keyboard is hidden before the panel is shown, so the two are never up together.
            hideSoftInput();
            mViewPager.setCurrentItem(page, false);
            mEmotionLayout.setVisibility(View.VISIBLE);
            scrollContentToEnd();
        }
    }

    private void showTextInput() {
        mVoiceText.setVisibility(View.GONE);
        mEditText.setVisibility(View.VISIBLE);
        updateSendButton();
    }

    /**
     * 输入框可见且有文字时显示发送按钮、隐藏加号，否则相反。
     */
    private void updateSendButton() {
        // Does nothing until both buttons are bound; build() calls it again to set the initial
        // state.
        if (mSendButton == null || mAddButton == null) {
            return;
        }
        // A hidden edit text counts as empty, so voice mode always shows add.
        boolean hasText = mEditText.getVisibility() == View.VISIBLE && mEditText.getText().length() > 0;
        mSendButton.setVisibility(hasText ? View.VISIBLE : View.GONE);
        mAddButton.setVisibility(hasText ? View.GONE : View.VISIBLE);
    }

    private void scrollContentToEnd() {
        // Only RecyclerView content is scrolled. An empty adapter is skipped because position -1
        // is not valid.
        if (mContentView instanceof RecyclerView) {
            RecyclerView.Adapter adapter = ((RecyclerView) mContentView).getAdapter();
            if (adapter != null && adapter.getItemCount() > 0) {
                ((RecyclerView) mContentView).scrollToPosition(adapter.getItemCount() - 1);
            }
        }
    }

    /**
     * 开始录音；没有录音权限时先申请，这次按住不录。
     */
    private void startRecord() {
        // Without the permission, the press only triggers the request. mRecorder stays null, so
        // the release ends in onFaile.
        if (ContextCompat.checkSelfPermission(mActivity, Manifest.permission.RECORD_AUDIO)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(mActivity,
                    new String[]{Manifest.permission.RECORD_AUDIO}, REQUEST_RECORD_AUDIO);
            return;
        }
        File dir = new File(mActivity.getFilesDir(), "record");
        // An existing directory is fine here, since the file is created inside it either way.
        dir.mkdirs();
        // Named after the current millisecond time, so consecutive recordings get distinct files.
        mRecordPath = new File(dir, System.currentTimeMillis() + ".amr").getAbsolutePath();
        mRecorder = new MediaRecorder();
        try {
            // MediaRecorder needs this order: source, output format, encoder, file, then prepare()
            // and finally start().
            mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            mRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
            mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            mRecorder.setOutputFile(mRecordPath);
            mRecorder.prepare();
            mRecorder.start();
            mRecordStart = SystemClock.elapsedRealtime();
        } catch (IOException | RuntimeException e) {
            LogUtils.i(TAG, "录音启动失败：" + e);
            mRecorder.release();
            mRecorder = null;
        }
    }

    /**
     * 结束录音：send为true且录音有效时回调onSuccess(时长毫秒, 文件路径)，否则删除文件并回调onFaile。
     */
    private void stopRecord(boolean send) {
        // A null recorder means the permission was missing or startup failed. The listener gets
        // onFaile without a toast.
        if (mRecorder == null) {
            mRecoderListener.onFaile();
            return;
        }
        // The length is measured up to the release, before stop() is called.
        long time = SystemClock.elapsedRealtime() - mRecordStart;
        boolean recorded = true;
        try {
            // stop() throws a RuntimeException when no valid audio was captured, for example when
            // called right after start. That case counts as not recorded.
            mRecorder.stop();
        } catch (RuntimeException e) {
            recorded = false;
        }
        mRecorder.release();
        mRecorder = null;
        // An 800 ms press is under 1000, so the file is deleted and onFaile follows; a 2500 ms
        // press calls onSuccess(2500, path).
        if (send && recorded && time >= MIN_RECORD_TIME) {
            mRecoderListener.onSuccess(time, mRecordPath);
        } else {
            new File(mRecordPath).delete();
            if (send) {
                // The toast shows only when the user released. A cancelled gesture fails silently.
                Toast.makeText(mActivity, "录音时间太短", Toast.LENGTH_SHORT).show();
            }
            mRecoderListener.onFaile();
        }
    }

    public interface ClickSendButtonInterface {
        void onClickSendButton(String msg);
    }

    public interface RecoderListenerInterface {
        /**
         * @param time     录音时长（毫秒）
         * @param filePath 录音文件路径
         */
        void onSuccess(long time, String filePath);

        /**
         * Called for every outcome other than a successful send, including a missing permission
         * and a cancelled gesture.
         */
        void onFaile();
    }
}
