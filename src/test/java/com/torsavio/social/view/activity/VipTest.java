/*
 * Runs the VIP purchase path end to end for seed user 100003. Buying starts either from a tier on
 * VipActivity or from the VIP dialog of a gated action on UserInfoActivity. With the default
 * payment result the order stays unpaid, a failure toast shows and neither the stored account nor
 * the backend user turns VIP. After MsEcp.setTestResultCode(100) the payment screen finishes and
 * the account is stored as VIP.
 */
package com.torsavio.social.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.ru.ec.tm.R;
import com.torsavio.backend.Backend;
import com.torsavio.social.db.AccountDao;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;

import app.keyinit.MsEcp;

/** Buying VIP from VipActivity or a VIP gate's dialog; the payment stand-in answers unpaid. */
public class VipTest extends MeTabCase {

    /**
     * Gives the resource id the background drawable was created from, so a badge can be compared
     * directly with an R.mipmap id.
     */
    private static int backgroundOf(View view) {
        return shadowOf(view.getBackground()).getCreatedFromResId();
    }

    /** VipActivity after its badge and marquee came; a tier opens ChoosePlayActivity for it. */
    private static ChoosePlayActivity buyMonthTier(VipActivity vip) {
        vip.findViewById(R.id.linearlayout_month_vip).performClick();
        ChoosePlayActivity pay = launch(ChoosePlayActivity.class, nextStarted(vip));
        assertEquals("49.00", ((TextView) pay.findViewById(R.id.momey)).getText().toString());
        pay.findViewById(R.id.statebutton_commit).performClick();
        return pay;
    }

    private static boolean vipStored() {
        return new AccountDao(RuntimeEnvironment.getApplication()).getCurrentAccount().getIsVip() == 1;
    }

    /**
     * Requires exactly one order, for 100003, with the given price and unpaid. A repeated commit
     * creating a second order would fail the size check. The pay screen shows 49.00 while the
     * order carries 4900.
     */
    private static void assertOneUnpaidOrder(String price) {
        JsonArray orders = Backend.orders();
        assertEquals(1, orders.size());
        JsonObject order = orders.get(0).getAsJsonObject();
        assertEquals("100003", order.get("userId").getAsString());
        assertEquals(price, order.get("price").getAsString());
        assertEquals(false, order.get("paid").getAsBoolean());
    }

    @Test
    public void aTierIsOrderedAndTheUnpaidPaymentFails() {
        logIn("100003");
        VipActivity vip = launch(VipActivity.class);
        ViewFlipper marquee = vip.findViewById(R.id.marqueeView);
        int[] badges = {R.mipmap.icon_1, R.mipmap.icon_2, R.mipmap.icon_3};
        // The expected badge rotates by day. An epoch day remainder of 0 picks index 2 (icon_3), 1
        // picks icon_2 and 2 picks icon_1.
        int badge = badges[(int) (2 - LocalDate.now().toEpochDay() % 3)];
        View top = vip.findViewById(R.id.imageview_top);
        // The marquee and the badge both arrive asynchronously, so the wait covers both before the
        // first marquee child's text is read.
        waitUntil("the marquee and the badge", () -> marquee.getChildCount() == 2 && backgroundOf(top) == badge);
        assertEquals("2024-05-02 09:15\t 恭喜张伟成为超级会员",
                ((TextView) marquee.getChildAt(0)).getText().toString());

        ChoosePlayActivity pay = buyMonthTier(vip);
        // The result code is left at its default here, so the answer is the failure toast. The pay
        // screen stays open and nothing turns VIP.
        waitUntil("the payment's answer", () -> "获取订单失败，请重试".equals(ShadowToast.getTextOfLatestToast()));
        assertOneUnpaidOrder("4900");
        assertEquals(false, pay.isFinishing());
        assertEquals(false, vipStored());
        assertEquals(0, Backend.user("100003").get("vip").getAsInt());
    }

    @Test
    public void aPaidPaymentMakesTheAccountVip() {
        logIn("100003");
        VipActivity vip = launch(VipActivity.class);
        // This is set before the tier is bought, so the payment that buyMonthTier starts already
        // sees it; with it the pay screen finishes.
        MsEcp.setTestResultCode(100);
        ChoosePlayActivity pay = buyMonthTier(vip);
        waitUntil("the payment's answer", pay::isFinishing);
        assertTrue(vipStored());
        assertEquals(R.mipmap.icon_vip30, backgroundOf(vip.findViewById(R.id.imageview_top)));
    }

    @Test
    public void theVipDialogOfAGateOrdersTheSameWay() {
        logIn("100003");
        Intent profile = new Intent(RuntimeEnvironment.getApplication(), UserInfoActivity.class)
                .putExtra("user_account", "100001");
        UserInfoActivity gate = launch(UserInfoActivity.class, profile);
        // For the non-VIP 100003, asking for the profile owner's phone is a VIP-only action, so
        // the tap opens the VIP dialog instead.
        gate.findViewById(R.id.textview_get_phone).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("此功能是会员功能，是否马上开通会员？",
                ((TextView) dialog.findViewById(R.id.text_content)).getText().toString());
        // The dialog's pay button places the same 4900 order as the month tier, so the same unpaid
        // outcome follows.
        dialog.findViewById(R.id.wechat_pay).performClick();
        waitUntil("the payment's answer", () -> "获取订单失败，请重试".equals(ShadowToast.getTextOfLatestToast()));
        assertOneUnpaidOrder("4900");
        assertEquals(false, vipStored());
    }
}
