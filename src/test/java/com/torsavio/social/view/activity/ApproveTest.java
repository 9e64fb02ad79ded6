/*
 * Drives the video approval screen as seed user 100003: each test taps the commit button and
 * follows the recording intent that tap starts. Success is judged in two places: the backend's
 * stored user record, whose attest field must become 1, and the drawable resource shown when the
 * screen is launched again. The failure test stops the backend after recording but before
 * confirming, so the upload is the step expected to fail.
 */
package com.torsavio.social.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ImageView;

import com.ru.ec.tm.R;
import com.torsavio.backend.Backend;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The video approval screen (ApproveActivty): its state, and recording an approval video. */
public class ApproveTest extends MeTabCase {

    /**
     * Gets the resource id the state image's drawable was created from, read through its
     * Robolectric shadow, so a shown icon can be compared with a mipmap id.
     */
    private static int shownState(ApproveActivty screen) {
        ImageView state = screen.findViewById(R.id.imge_approve);
        return shadowOf(state.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void anApprovalVideoIsRecordedAndTheStateShowsApproved() {
        logIn("100003");
        ApproveActivty screen = launch(ApproveActivty.class);
        screen.findViewById(R.id.statebutton_commit).performClick();
        Intent record = nextStarted(screen);
        // The started intent must carry record_type approve_video; recordAndConfirm then drives
        // the recording and confirm screens from that same intent.
        assertEquals("approve_video", record.getStringExtra("record_type"));
        recordAndConfirm(record);
        // The upload finishes after the click returns, so the server state is polled rather than
        // asserted at once.
        waitUntil("the approval on the server", () -> Backend.user("100003").get("attest").getAsInt() == 1);

        // A new launch must show the approved icon, so the state is read again when the screen
        // starts and is not carried over from the first screen.
        ApproveActivty again = launch(ApproveActivty.class);
        waitUntil("the approved state", () -> shownState(again) == R.mipmap.icon_cgl);
    }

    @Test
    public void aReRecordedApprovalVideoStillReachesTheApproval() {
        logIn("100003");
        ApproveActivty screen = launch(ApproveActivty.class);
        screen.findViewById(R.id.statebutton_commit).performClick();
        ConfirmVideoActivity first = record(nextStarted(screen));
        // Going back from the confirm screen starts a new recording; the second recording is the
        // one confirmed, and the server must still end with attest 1 and a video path ending in
        // .mp4.
        first.findViewById(R.id.image_back_record).performClick();
        record(nextStarted(first)).findViewById(R.id.image_confirm).performClick();
        waitUntil("the approval on the server", () -> Backend.user("100003").get("attest").getAsInt() == 1);
        assertTrue(Backend.user("100003").get("attestVideo").getAsString().endsWith(".mp4"));
    }

    @Test
    public void aFailedUploadClosesItsDialogAndSaysSo() {
        logIn("100003");
        ApproveActivty screen = launch(ApproveActivty.class);
        screen.findViewById(R.id.statebutton_commit).performClick();
        ConfirmVideoActivity confirm = record(nextStarted(screen));
        // The backend is stopped after recording, so only the confirm step's upload can fail; the
        // test expects the failure toast and the progress dialog closed.
        Backend.stop();
        confirm.findViewById(R.id.image_confirm).performClick();
        waitUntil("the failure message", () -> "上传失败".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }
}
