package com.torsavio.social.view.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.ru.ec.tm.R;
import com.torsavio.backend.Backend;
import com.torsavio.social.AppTestCase;
import com.torsavio.social.db.AccountDao;
import com.torsavio.social.model.entity.Account;
import com.torsavio.social.view.activity.LoginActivity;
import com.torsavio.social.view.activity.MainActivity;
import com.torsavio.social.view.activity.VideoConnectActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** E1: the video tab of MainActivity (VideoFragment): filter, match, and its gates. */
public class VideoFragmentTest extends AppTestCase {

    /** Stores the backend user as the app's current account, as a login would. */
    static void logIn(String id) {
        JsonObject u = Backend.user(id);
        Account a = new Account(id, u.get("password").getAsString(), u.get("name").getAsString(),
                u.get("sex").getAsInt());
        a.setIconUrl(u.get("iconUrl").getAsString());
        a.setAge(u.get("age").getAsString());
        a.setAddress(u.get("address").getAsString());
        a.setLevel(u.get("level").getAsString());
        a.setIsVip(u.get("vip").getAsInt() > 0 ? 1 : 0);
        a.setAlaum("[]");
        a.setVideo("[]");
        a.setCurrent(true);
        new AccountDao(RuntimeEnvironment.getApplication()).addAccount(a);
    }

    private static View videoTab(MainActivity main) {
        main.findViewById(R.id.main_tab_video).performClick();
        for (Fragment f : main.getSupportFragmentManager().getFragments())
            if (f instanceof VideoFragment)
                return f.getView();
        throw new AssertionError("no video tab");
    }

    @Test
    public void filterAndMatchOpenVideoConnect() {
        org.robolectric.shadows.ShadowLog.stream = System.out;
        logIn("100007");
        MainActivity main = launch(MainActivity.class);
        View tab = videoTab(main);
        int online = Integer.parseInt(((TextView) tab.findViewById(R.id.people_number)).getText().toString());
        assertTrue(online >= 2000 && online < 7000);
        assertNotNull("own avatar requested", tab.findViewById(R.id.civ_user_icon).getTag());

        tab.findViewById(R.id.ll_filter).performClick();
        Dialog filter = ShadowDialog.getLatestDialog();
        filter.findViewById(R.id.rb_choose_woman).performClick();
        filter.findViewById(R.id.rb_choose_not_attestation).performClick();
        View drag = filter.findViewById(R.id.at_dragView);
        drag.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
        drag.layout(0, 0, 600, 100);
        // The left thumb from "18" to the third label, "26".
        drag.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 10));
        drag.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 207));
        ((android.support.v7.app.AlertDialog) filter).getButton(Dialog.BUTTON_POSITIVE).performClick();

        tab.findViewById(R.id.button_start_match).performClick();
        Intent next = nextStarted(main);
        assertEquals(VideoConnectActivity.class.getName(), next.getComponent().getClassName());
    }

    private static MotionEvent touch(int action, float x) {
        long now = SystemClock.uptimeMillis();
        return MotionEvent.obtain(now, now, action, x, 20, 0);
    }

    @Test
    public void withoutAnAccountTheMatchOpensLogin() {
        MainActivity main = launch(MainActivity.class);
        videoTab(main).findViewById(R.id.button_start_match).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }
}
