/*
 * Covers the tips screen and withdrawing from it as seed user 100001, whose seed data gives two
 * tips and a balance of 208. openWithdrawal waits for that state, follows the commit button to the
 * withdrawal screen and waits for the same balance there. The client rejects a missing field, and
 * any amount that is not a multiple of 100 and above 100, with toasts. A confirmed 200 lowers the
 * balance to 8 on the screen and on the server, while 300 is refused by the server.
 */
package com.torsavio.social.view.activity;

import static org.junit.Assert.assertEquals;

import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;

import com.ru.ec.tm.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Tips received and balance (GiftActivity), withdrawing them (GetMoneyActivity). */
public class GiftTest extends MeTabCase {

    private static GetMoneyActivity openWithdrawal() {
        GiftActivity gift = launch(GiftActivity.class);
        RecyclerView tips = gift.findViewById(R.id.recyclerview_gift);
        TextView balance = gift.findViewById(R.id.momey);
        waitUntil("the tips and the balance",
                () -> tips.getAdapter().getItemCount() == 2 && balance.getText().toString().equals("208"));
        gift.findViewById(R.id.statebutton_commit).performClick();
        GetMoneyActivity getMoney = launch(GetMoneyActivity.class, nextStarted(gift));
        TextView shown = getMoney.findViewById(R.id.momey);
        waitUntil("the balance to withdraw from", () -> shown.getText().toString().equals("208"));
        return getMoney;
    }

    /**
     * Fills the amount and the payout account, then submits; an amount that passes the checks
     * still needs the confirm dialog's yes button.
     */
    private static void withdraw(GetMoneyActivity screen, String amount) {
        ((EditText) screen.findViewById(R.id.momey_get)).setText(amount);
        ((EditText) screen.findViewById(R.id.aliplay)).setText("lxy@example.com");
        screen.findViewById(R.id.statebutton_commit).performClick();
    }

    @Test
    public void tipsAndBalanceShowAndAWithdrawalLowersTheBalance() {
        logIn("100001");
        GetMoneyActivity screen = openWithdrawal();
        withdraw(screen, "200");
        ShadowDialog.getLatestDialog().findViewById(R.id.ld_btn_yes).performClick();
        TextView balance = screen.findViewById(R.id.momey);
        waitUntil("the new balance", () -> balance.getText().toString().equals("8"));

        GiftActivity again = launch(GiftActivity.class);
        TextView kept = again.findViewById(R.id.momey);
        waitUntil("the server's balance", () -> kept.getText().toString().equals("8"));
    }

    @Test
    public void withdrawalRulesAndTheServersRefusal() {
        logIn("100001");
        GetMoneyActivity screen = openWithdrawal();
        ((EditText) screen.findViewById(R.id.momey_get)).setText("200");
        screen.findViewById(R.id.statebutton_commit).performClick();
        assertEquals("提现金额，支付宝账号不能为空", ShadowToast.getTextOfLatestToast());

        withdraw(screen, "150");
        assertEquals("提现金额必须大于100且是100的整数倍", ShadowToast.getTextOfLatestToast());
        withdraw(screen, "50");
        assertEquals("提现金额必须大于100且是100的整数倍", ShadowToast.getTextOfLatestToast());
        // Ten billion does not fit in an int, and the screen must still answer it with the same
        // rule toast.
        withdraw(screen, "10000000000"); // more than an int holds
        assertEquals("提现金额必须大于100且是100的整数倍", ShadowToast.getTextOfLatestToast());

        // 300 passes the local rule but exceeds the balance of 208, so the server's refusal is
        // expected and the shown balance stays unchanged.
        withdraw(screen, "300");
        ShadowDialog.getLatestDialog().findViewById(R.id.ld_btn_yes).performClick();
        waitUntil("the refusal", () -> "提现失败，不符合提现要求".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("208", ((TextView) screen.findViewById(R.id.momey)).getText().toString());
    }
}
