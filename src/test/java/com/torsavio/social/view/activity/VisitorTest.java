/*
 * Checks VisitorActivity against the visits the backend records. Another client posts a profile
 * view of user 100007, then the app loads the visitor count and cards. Tapping the newest card
 * opens that visitor's profile for a VIP, or shows the VIP dialog for anyone else. With no
 * signed-in account the screen still opens with its VIP button visible.
 */
package com.torsavio.social.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.example.utils.AESUtils;
import com.torsavio.backend.Backend;
import com.torsavio.customizeview.cardslideview.CardViewPager;
import com.torsavio.social.AppTestCase;
import com.torsavio.social.net.http.HttpURL;
import com.ru.ec.tm.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

public class VisitorTest extends AppTestCase {

    private static final String ME = "100007";

    @Test
    public void aVipSeesTheRecordedVisitorsAndOpensAProfile() throws Exception {
        // VIP and the extra visit are set before startSignedIn, so both are on the backend when
        // the app signs in and loads the visitors.
        Backend.setVip(ME, 1);
        // Without this visit the count is 2, as the non-VIP test shows; with it the count is 3 and
        // the newest card is 100008.
        viewProfile("100008", ME);
        startSignedIn(ME);

        VisitorActivity visitors = launch(VisitorActivity.class);
        View card = firstCard(visitors, "3");
        // The VIP prompt is hidden for a VIP and visible otherwise, as the other two tests check.
        assertEquals(View.GONE, visitors.findViewById(R.id.textview_vip).getVisibility());
        assertEquals("周杰", ((TextView) card.findViewById(R.id.textview_name)).getText().toString());
        card.findViewById(R.id.relative_root).performClick();
        Intent profile = nextStarted(visitors);
        assertEquals(UserInfoActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals("100008", profile.getStringExtra("user_account"));
    }

    @Test
    public void aNonVipGetsTheVipDialogInsteadOfTheProfile() {
        startSignedIn(ME);

        VisitorActivity visitors = launch(VisitorActivity.class);
        View card = firstCard(visitors, "2");
        assertEquals(View.VISIBLE, visitors.findViewById(R.id.textview_vip).getVisibility());
        assertEquals("刘佳", ((TextView) card.findViewById(R.id.textview_name)).getText().toString());
        card.findViewById(R.id.relative_root).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("此功能是会员功能，是否马上开通会员？",
                ((TextView) dialog.findViewById(R.id.text_content)).getText().toString());
        // The tap only showed the dialog, so no profile intent was started.
        assertNull(shadowOf(visitors).getNextStartedActivity());
    }

    @Test
    public void withNoAccountTheScreenOpensWithTheVipButton() {
        VisitorActivity visitors = launch(VisitorActivity.class);
        assertEquals(View.VISIBLE, visitors.findViewById(R.id.textview_vip).getVisibility());
    }

    /** Waits for the visitor count and the cards, and returns the first (newest) card. */
    private static View firstCard(VisitorActivity visitors, String count) {
        TextView number = visitors.findViewById(R.id.textview_number);
        CardViewPager pager = visitors.findViewById(R.id.viewpager);
        // Waiting on the count alone could return before the pager has any child, and
        // getChildAt(0) would then give null.
        waitUntil("the visitor cards", () -> number.getText().toString().equals(count) && pager.getChildCount() > 0);
        return pager.getChildAt(0);
    }

    /** Another user's app opens this user's profile, which the backend records as a visit. */
    private static void viewProfile(String viewer, String owner) throws Exception {
        // The ids are digit strings, so plain concatenation yields valid JSON. The body is
        // AES-encoded before posting.
        String body = AESUtils.encode("{\"ownerId\":\"" + viewer + "\",\"otherId\":\"" + owner + "\"}");
        Request request = new Request.Builder().url(HttpURL.HTTP_GET_USER_DATA)
                .post(RequestBody.create(MediaType.parse("application/json"), body)).build();
        // The call runs synchronously and the response is closed, so the visit is recorded before
        // the caller goes on and the connection is released.
        new OkHttpClient().newCall(request).execute().close();
    }
}
