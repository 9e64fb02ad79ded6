/*
 * Drives system notices from account 100000 through the test backend's IM to the signed-in user
 * 100007 and checks them at each stage. A plain notice (type 1) must first be counted as unread,
 * then cleared and listed once NoticeActivity opens. A second notice of type 2 carries a contact,
 * and while the list is showing it pops a dialog whose contact button opens MessageActivity for
 * that contact. The steps are ordered: the second notice is sent only after the list is on screen.
 */
package com.torsavio.social.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.torsavio.backend.Backend;
import com.torsavio.social.AppTestCase;
import com.torsavio.social.db.AccountDao;
import com.torsavio.social.db.NoticeMsgDao;
import com.torsavio.social.model.entity.Account;
import com.ru.ec.tm.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

public class NoticeTest extends AppTestCase {

    private static final String ME = "100007";

    @Test
    public void noticesAreStoredCountedListedAndTheContactNoticeOpensTheChat() {
        startSignedIn(ME);
        NoticeMsgDao notices = new NoticeMsgDao(RuntimeEnvironment.getApplication());
        Backend.sendIm(100000, 100007, notice(1, "欢迎来到这里", "", "", "", ""));
        // IM delivery is asynchronous, so the unread count is waited on rather than asserted; the
        // count is keyed by the signed-in account and the sender "100000".
        waitUntil("the notice counted as unread", () -> notices.getUnreadCount(ME, "100000") == 1);

        NoticeActivity list = launch(NoticeActivity.class);
        // Asserted with no waiting: launching the list must clear the sender's unread count before
        // this line runs.
        assertEquals(0, notices.getUnreadCount(ME, "100000"));
        RecyclerView rows = list.findViewById(R.id.recyclerview);
        waitUntil("the notice listed", () -> rows.getChildCount() == 1
                && ((TextView) rows.getChildAt(0).findViewById(R.id.textview_content)).getText().toString().equals("欢迎来到这里"));

        // Type 2 with an account, name "王悦", VIP "1" and sex "2" is the contact notice, and it
        // arrives while the list activity is in front.
        Backend.sendIm(100000, 100007, notice(2, "为你推荐", "100003", "王悦", "1", "2"));
        waitUntil("the contact dialog", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("王悦", ((TextView) dialog.findViewById(R.id.textview_name)).getText().toString());
        // The contact notice leaves the unread count at 1, even though the list is showing.
        assertEquals(1, notices.getUnreadCount(ME, "100000"));
        dialog.findViewById(R.id.textview_contact).performClick();
        // The chat is started from the list activity, so its next started intent carries the
        // contact's account and name as extras.
        Intent chat = nextStarted(list);
        assertEquals(MessageActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("100003", chat.getStringExtra("user_account"));
        assertEquals("王悦", chat.getStringExtra("account_name"));
    }

    /** A notice as the system account sends it. */
    private static String notice(int type, String content, String account, String name, String isVip, String sex) {
        // Values are concatenated into the JSON as given, with no escaping, so content, account
        // and name must not contain quotes or backslashes. The icon is always empty, the level is
        // always "2" and the friend text is always the same.
        return "{\"type\":" + type + ",\"content\":\"" + content + "\",\"iconUrl\":\"\",\"account\":\"" + account
                + "\",\"name\":\"" + name + "\",\"level\":\"2\",\"isVip\":\"" + isVip + "\",\"sex\":\"" + sex
                + "\",\"friend\":\"喜欢旅行\"}";
    }

}
