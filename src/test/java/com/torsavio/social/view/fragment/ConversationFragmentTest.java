/*
 * Drives the messages tab of MainActivity for user 100001. A stored conversation and IM pushes
 * from the backend fill the list beneath three fixed rows, which open VisitorActivity,
 * AttentionActivity and NoticeActivity. Rows are read from the RecyclerView's laid-out children,
 * and each check waits until the asynchronous fetches and pushes are reflected there. A second
 * test sends the refresh broadcasts with no account and checks that the fixed rows are not
 * duplicated.
 */
package com.torsavio.social.view.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.ru.ec.tm.R;
import com.torsavio.backend.Backend;
import com.torsavio.social.AppTestCase;
import com.torsavio.social.db.AccountDao;
import com.torsavio.social.db.MessageDao;
import com.torsavio.social.db.MessageUserDao;
import com.torsavio.social.model.entity.Message;
import com.torsavio.social.view.activity.AttentionActivity;
import com.torsavio.social.view.activity.MainActivity;
import com.torsavio.social.view.activity.MessageActivity;
import com.torsavio.social.view.activity.MessageActivityTest;
import com.torsavio.social.view.activity.NoticeActivity;
import com.torsavio.social.view.activity.VisitorActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The messages tab lists the fixed rows and the stored conversations, refreshes, and opens each row's screen. */
public class ConversationFragmentTest extends AppTestCase {

    private static final String ME = "100001";

    @Test
    public void fixedRowsAndConversationsAreListedRefreshedAndOpenTheirScreens() {
        Intent start = startSignedIn(ME);
        // A read message from 100003 is stored before the tab opens, so the list starts with a
        // conversation whose peer has no stored profile yet.
        Message earlier = new Message();
        earlier.setOwner(ME);
        earlier.setAccount("100003");
        earlier.setContent("在吗");
        earlier.setRead(true);
        earlier.setCreateTime(System.currentTimeMillis());
        new MessageDao(RuntimeEnvironment.getApplication()).addMessage(earlier);

        MainActivity main = launch(MainActivity.class, start);
        main.findViewById(R.id.main_tab_message).performClick();
        RecyclerView rows = main.findViewById(R.id.rv_conversation);
        // The tab fetches the missing peer's profile. Waiting on MessageUserDao ensures the
        // profile is stored before the pushes below.
        waitUntil("the missing peer fetched", () ->
                new MessageUserDao(RuntimeEnvironment.getApplication()).selectMessageUser("100003") != null);

        // A push of type 1 from 100000 is counted as a notice. It raises the unread count on row 2
        // instead of adding a conversation row.
        Backend.sendIm(100000, 100001, "{\"type\":1,\"content\":\"欢迎\",\"iconUrl\":\"\",\"account\":\"\",\"name\":\"\","
                + "\"level\":\"1\",\"isVip\":\"\",\"sex\":\"\",\"friend\":\"\"}");
        // text gives null while the badge is hidden, so this wait holds until the count shows 1
        // and the stored peer has its name.
        waitUntil("the notice counted and the peer named", () -> "1".equals(text(rows, 2, R.id.textview_conversation_unread))
                && names(rows).equals(Arrays.asList("最近访客", "关注", "通知", "王悦")));
        // A type 0 chat from 100002 adds a conversation directly under the fixed rows, above the
        // older one.
        Backend.sendIm(100002, 100001, "{\"content\":\"你好\",\"type\":0,\"second\":0}");
        waitUntil("the new conversation on top", () ->
                names(rows).equals(Arrays.asList("最近访客", "关注", "通知", "陈思思", "王悦")));
        assertEquals("你好", text(rows, 3, R.id.textview_conversation_content));

        // Drops the intents started so far, so each nextStarted below returns the one started by
        // that tap.
        shadowOf(main).clearNextStartedActivities();
        Class<?>[] screens = {VisitorActivity.class, AttentionActivity.class, NoticeActivity.class, MessageActivity.class};
        Intent opened = null;
        // Row i must open screens[i]. Row 3 is the newest conversation, so the last intent carries
        // its peer's id and name.
        for (int i = 0; i < screens.length; i++) {
            tap(rows, rows.getChildAt(i));
            opened = nextStarted(main);
            assertEquals(screens[i].getName(), opened.getComponent().getClassName());
        }
        assertEquals("100002", opened.getStringExtra("user_account"));
        assertEquals("陈思思", opened.getStringExtra("account_name"));
    }

    @Test
    public void withNoAccountEachRefreshKeepsOneSetOfFixedRows() {
        assertNull(new AccountDao(RuntimeEnvironment.getApplication()).getCurrentAccount());
        MainActivity main = launch(MainActivity.class);
        main.findViewById(R.id.main_tab_message).performClick();
        // Each broadcast makes the tab rebuild its list. With no account, each rebuild must
        // replace the three fixed rows rather than append another set, so the adapter still
        // reports 3.
        LocalBroadcastManager.getInstance(main).sendBroadcast(new Intent("notice_msg"));
        LocalBroadcastManager.getInstance(main).sendBroadcast(new Intent("chat_message_data"));
        RecyclerView rows = main.findViewById(R.id.rv_conversation);
        waitUntil("the list laid out", () -> rows.getChildCount() > 0);
        assertEquals(Arrays.asList("最近访客", "关注", "通知"), names(rows));
        assertEquals(3, rows.getAdapter().getItemCount());
    }

    /**
     * Only laid-out children are read, so a row scrolled off screen would be missing from the
     * list.
     */
    private static List<String> names(RecyclerView rows) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < rows.getChildCount(); i++)
            names.add(text(rows, i, R.id.textview_conversation_name));
        return names;
    }

    /** The text of a visible view in a row, or null. */
    private static String text(RecyclerView rows, int row, int id) {
        // Guards against rows not laid out yet, so waitUntil can keep polling before the list
        // fills.
        if (row >= rows.getChildCount())
            return null;
        TextView view = rows.getChildAt(row).findViewById(id);
        return view.getVisibility() == View.VISIBLE ? view.getText().toString() : null;
    }
}
