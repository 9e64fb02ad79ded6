package com.torsavio.social.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.ru.ec.tm.R;
import com.torsavio.social.AppTestCase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

/** MainActivity's four tabs, and the feed tab's "back to the top". */
public class MainActivityTest extends AppTestCase {

    @Test
    public void tabsSwitchAndTheFeedTabReturnsTheFeedToTheTop() {
        MainActivity main = launch(MainActivity.class);
        ViewPager pager = main.findViewById(R.id.main_viewpager);
        int[] tabs = {R.id.main_tab_round, R.id.main_tab_video, R.id.main_tab_message, R.id.main_tab_my};
        for (int i = tabs.length - 1; i >= 0; i--) {
            main.findViewById(tabs[i]).performClick();
            assertEquals(i, pager.getCurrentItem());
        }

        RecyclerView feed = main.findViewById(R.id.rv_round);
        waitUntil("the feed", () -> feed.getAdapter() != null && feed.getAdapter().getItemCount() > 3);
        feed.scrollToPosition(feed.getAdapter().getItemCount() - 1);
        waitUntil("the feed scrolled", () ->
                ((LinearLayoutManager) feed.getLayoutManager()).findFirstVisibleItemPosition() > 0);
        // the feed's scroll listener sets this once the user is past the first screen
        MainActivity.isToTap = true;
        main.findViewById(R.id.main_tab_round).performClick();

        // the app's own broadcasts stay inside the app
        assertTrue(Shadows.shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().isEmpty());
        waitUntil("the feed back at the top", () ->
                ((LinearLayoutManager) feed.getLayoutManager()).findFirstVisibleItemPosition() == 0);
        assertEquals(0, pager.getCurrentItem());
    }

    @Test
    public void aClosedMainScreensFeedNoLongerAnswersTheFeedTab() {
        // a main screen that was left for a new one (as a login or a logout opens the next)
        Robolectric.buildActivity(MainActivity.class).setup().pause().stop().destroy();
        MainActivity main = launch(MainActivity.class);
        RecyclerView feed = main.findViewById(R.id.rv_round);
        waitUntil("the feed", () -> feed.getAdapter().getItemCount() > 3);
        // the feed's scroll listener sets both once the user is past the first screen
        MainActivity.isToTap = true;
        MainActivity.isShowingTop = true;
        main.findViewById(R.id.main_tab_round).performClick();
        waitUntil("the feed tab's icon back", () -> !MainActivity.isShowingTop);
    }
}
