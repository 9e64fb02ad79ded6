/*
 * Drives MoneyActivity's list of ads for a logged-in account: open waits for four ad rows, the
 * expected balance and no running OkGo call; each successful tap on an ad raises the balance by 5
 * and hides that row's ll_shadow view. A non-member gets one paid tap and then a dialog offering
 * membership, while an account set as member with Backend.setVip gets three before a toast reports
 * the day's limit. The fields are set by open and used by earn and shownClicked, so open must run
 * first.
 */
package com.torsavio.social.view.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.lzy.okgo.OkGo;
import com.ru.ec.tm.R;
import com.torsavio.backend.Backend;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Earning money by tapping ads (MoneyActivity). */
public class MoneyTest extends MeTabCase {

    private MoneyActivity screen;
    private RecyclerView ads;
    private TextView balance;

    private void open(String balanceText) {
        screen = launch(MoneyActivity.class);
        ads = screen.findViewById(R.id.recyclerview);
        balance = screen.findViewById(R.id.textview_money);
        // the balance's own answer is awaited too: come after a tap, it would put the old balance back
        waitUntil("the ads and the balance", () -> ads.getChildCount() == 4
                && balance.getText().toString().equals(balanceText)
                && OkGo.getInstance().getOkHttpClient().dispatcher().runningCallsCount() == 0);
    }

    /**
     * A row counts as clicked once its ll_shadow view is GONE.
     */
    private boolean shownClicked(int position) {
        return ads.getLayoutManager().findViewByPosition(position).findViewById(R.id.ll_shadow)
                .getVisibility() == View.GONE;
    }

    /**
     * Waits for the new balance text and then requires the tapped row to show as clicked.
     */
    private void earn(int position, String newBalance) {
        tapRow(ads, position);
        waitUntil("the balance " + newBalance, () -> balance.getText().toString().equals(newBalance));
        assertEquals(true, shownClicked(position));
    }

    @Test
    public void tappingAnAdEarnsMoneyThenTheVipOfferComes() {
        logIn("100003");
        open("0.0");
        earn(1, "5");

        tapRow(ads, 2);
        TextView message = ShadowDialog.getLatestDialog().findViewById(R.id.ld_message);
        assertEquals("每天只能点击一次广告，是否充值会员，会员可以点击多次广告", message.getText().toString());
        ShadowDialog.getLatestDialog().findViewById(R.id.statebutton_vip).performClick();
        assertEquals(VipActivity.class.getName(), nextStarted(screen).getComponent().getClassName());

        // Reopening the screen shows the balance and the clicked ad from the backend, not from the
        // earlier screen.
        open("5");
        assertEquals(true, shownClicked(1));
        assertEquals(false, shownClicked(2));
    }

    @Test
    public void aVipHasMoreClicksThenTheDaysLimit() {
        Backend.setVip("100003", 1);
        logIn("100003");
        open("0.0");
        earn(0, "5");
        // A second tap on an ad already paid for earns nothing and gets a toast.
        tapRow(ads, 0);
        assertEquals("该广告已点击过", ShadowToast.getTextOfLatestToast());
        earn(1, "10");
        earn(2, "15");
        tapRow(ads, 3);
        assertEquals("当天的点击广告次数已达到最大", ShadowToast.getTextOfLatestToast());
        assertEquals(false, shownClicked(3));
        // A member at the limit gets only the toast; no screen such as VipActivity is started.
        assertEquals(null, shadowOf(screen).getNextStartedActivity());
    }
}
