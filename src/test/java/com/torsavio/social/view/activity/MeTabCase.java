package com.torsavio.social.view.activity;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;

import com.ru.ec.tm.R;
import com.torsavio.social.AppTestCase;
import com.torsavio.social.controller.helper.GetOwnerDataHttpHelpter;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Shared steps of the me-tab tests: a logged-in account, a tap on a list row, a recording. */
public abstract class MeTabCase extends AppTestCase {

    /** Stores the user's profile from the backend as the current account, as the app's login does. */
    protected static void logIn(String id) {
        boolean[] done = new boolean[1];
        Activity any = Robolectric.buildActivity(Activity.class).get();
        GetOwnerDataHttpHelpter.getOwnerData(id, "123456", any, new GetOwnerDataHttpHelpter.GetOwnerDataCallback() {
            @Override
            public void getDataSuccess() {
                done[0] = true;
            }

            @Override
            public void getDataError() {
                fail("profile of " + id + " not stored");
            }
        });
        waitUntil("the profile of " + id, () -> done[0]);
    }

    /** A finger's tap (down, up) on the middle of a list row. */
    protected static void tapRow(RecyclerView list, int position) {
        View row = list.getLayoutManager().findViewByPosition(position);
        float x = row.getX() + row.getWidth() / 2f;
        float y = row.getY() + row.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 20, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** Records a video in the RecordActivity the intent starts (camera stand-in) and confirms its upload. */
    protected static void recordAndConfirm(Intent record) {
        record(record).findViewById(R.id.image_confirm).performClick();
    }

    /** Records a video in the RecordActivity the intent starts (camera stand-in): the confirm screen. */
    protected static ConfirmVideoActivity record(Intent record) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.RECORD_AUDIO);
        RecordActivity recorder = launch(RecordActivity.class, record);
        recorder.findViewById(R.id.record_button).performClick();
        recorder.findViewById(R.id.record_button).performClick();
        return launch(ConfirmVideoActivity.class, nextStarted(recorder));
    }
}
