/*
 * Checks the follow screen for seed user 100007. Its first fragment lists the users being followed
 * and its second lists the fans, and each list is read through the first row of its RecyclerView.
 * As a non-VIP user, tapping a name offers VIP; tapping the follow control on a followed user asks
 * to confirm the unfollow, and on a fan it follows back. Every change is checked against
 * Backend.follows.
 */
package com.torsavio.social.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.torsavio.backend.Backend;
import com.torsavio.social.AppTestCase;
import com.ru.ec.tm.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

public class AttentionTest extends AppTestCase {

    private static final String ME = "100007";

    @Test
    public void unfollowSomeoneIFollowAndFollowBackAFan() {
        startSignedIn(ME);
        AttentionActivity attention = launch(AttentionActivity.class);
        // Fragments are taken by position, so the test depends on the following list being added
        // before the fans list.
        List<Fragment> tabs = attention.getSupportFragmentManager().getFragments();
        RecyclerView following = tabs.get(0).getView().findViewById(R.id.recyclerView);
        RecyclerView fans = tabs.get(1).getView().findViewById(R.id.recyclerView);
        waitUntil("both lists", () -> name(following).equals("王悦") && name(fans).equals("赵婷"));
        assertEquals("已关注", ((TextView) following.getChildAt(0).findViewById(R.id.textview_attention)).getText().toString());

        // Not VIP: a row offers VIP instead of the profile.
        tap(following, following.getChildAt(0).findViewById(R.id.textview_name));
        Dialog vip = ShadowDialog.getLatestDialog();
        assertEquals("查看详细资料，需要会员功能，是否马上开通会员？", ((TextView) vip.findViewById(R.id.ld_message)).getText().toString());
        vip.dismiss();

        tap(following, following.getChildAt(0).findViewById(R.id.ll_attention));
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals("是否取消关注？", ((TextView) confirm.findViewById(R.id.ld_message)).getText().toString());
        confirm.findViewById(R.id.ld_btn_yes).performClick();
        // The unfollow counts as done only when the server no longer lists 100003 and the adapter
        // has also dropped the row.
        waitUntil("the unfollow", () -> !Backend.follows(ME).contains("100003") && following.getAdapter().getItemCount() == 0);

        tap(fans, fans.getChildAt(0).findViewById(R.id.ll_attention));
        waitUntil("the follow back", () -> Backend.follows(ME).contains("100004"));
        assertTrue(Backend.follows("100004").contains(ME));
    }

    /**
     * Returns an empty string while a list has no rows, so waitUntil can poll before the adapter
     * fills.
     */
    private static String name(RecyclerView rows) {
        return rows.getChildCount() == 0 ? ""
                : ((TextView) rows.getChildAt(0).findViewById(R.id.textview_name)).getText().toString();
    }
}
