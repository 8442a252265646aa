/*
 * Runs the payment manager's buy, Unity bridge, product list and pre-registration reward flows
 * from a started game. GameHost.billing, a FakeBillingService binder, answers the store calls, and
 * StubServer records each request sent to the wallet and reward paths. A test starts a call, then
 * uses until to settle up to fifteen times while waiting for an alert, a listener entry or a Unity
 * message, and taps views found by their text. Listener callbacks go into heard as strings or
 * booleans in arrival order. walletCalls and owned read back what reached the server and what the
 * billing binder still holds.
 */
package vng.com.gtsdk.payment;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.android.vending.billing.FakeBillingService;
import com.unity3d.player.UnityPlayer;
import com.wm.shh.zx.SDKService;

import gthost.GameHost;
import gthost.StubServer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import vng.com.gtsdk.GTPaymentManager;
import vng.com.gtsdk.core.helper.Utils;
import vng.com.gtsdk.core.model.PaymentInfo;
import vng.com.gtsdk.core.model.RewardInfo;
import vng.com.gtsdk.gtiapkit.R;
import vng.com.gtsdk.gtpaymentkit.listener.CheckHasRewardListener;
import vng.com.gtsdk.gtpaymentkit.listener.PaymentListener;
import vng.com.gtsdk.gtpaymentkit.listener.VerifyRewardListener;
import vng.com.gtsdk.gtpaymentkit.task.VerifyTask;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** The payment jobs run from the game's start against the billing stand-in and the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class PaymentJobsTest {
    private static final String WALLET = "/fe/api/iap/payIap";
    private static final String REWARD = "/v1.0/gt1/pre-registration-reward/deliveryPackage/";
    /**
     * Counts across all tests in the class, so each PaymentInfo gets a new order id (o-1, o-2, and
     * so on), which walletCalls uses to tell calls apart.
     */
    private static int order;

    private Activity game;
    private FakeBillingService.Binder billing;
    /**
     * Holds strings from the payment and verify listeners, and Booleans from the reward check.
     */
    private final List<Object> heard = new ArrayList<>();
    private final PaymentListener listener = new PaymentListener() {
        public void onSuccess() { heard.add("success"); }
        public void onProcessing() { heard.add("processing"); }
        public void onFail(String reason) { heard.add("fail: " + reason); }
        public void onCancel() { heard.add("cancel"); }
    };
    private final CheckHasRewardListener check = new CheckHasRewardListener() {
        public void onSuccess(boolean hasReward) { heard.add(hasReward); }
        public void onError(String error) { heard.add("error: " + error); }
    };
    private final VerifyRewardListener verify = new VerifyRewardListener() {
        public void onFinishSuccess(String message) { heard.add("delivered: " + message); }
        public void onFinishFailNonRetry(String message) { heard.add("final: " + message); }
        public void onFinishFailToRetry(String message) { heard.add("retry: " + message); }
    };

    @Before
    public void start() {
        game = GameHost.start();
        billing = GameHost.billing;
    }

    @Test
    public void unpaidBuyShowsFailureAndListenerHearsIt() {
        // Without billing.paid set, the buy ends in the "User cancel" alert and onFail; no wallet
        // call carries this order, and nothing stays owned.
        PaymentInfo info = item("gt1.gem.60");
        GTPaymentManager.pay(game, info, listener);
        alert("User cancel");
        assertEquals(Arrays.asList("fail: User cancel"), heard);
        assertEquals(0, walletCalls(info));
        assertTrue(owned().isEmpty());
    }

    @Test
    public void paidBuyFromUnityIsVerifiedByWallet() throws Exception {
        // Logs in through the Unity bridge: doLogin opens the login screen, "Play now" is tapped,
        // and a continue button is tapped whenever shown, until a message reaches
        // UnityPlayer.messages.
        SDKService.jniCall("doLogin", "{}");
        until("login screen", () -> shows("Play now"));
        tap("Play now");
        until("logged in", () -> {
            if (shows(str(R.string.button_play_continue))) tap(str(R.string.button_play_continue));
            return !UnityPlayer.messages.isEmpty();
        });
        // The third field of the first Unity message starts with the user id, followed by a tab.
        String userId = UnityPlayer.messages.get(0)[2].split("\t")[0];
        billing.paid = true;
        // The first pay lacks addInfo and must never reach the wallet; the second has every key.
        String pay = "{\"gameServerId\":\"s1\",\"roleID\":\"r1\",\"productId\":\"gt1.gem.300\",\"amount\":\"4.99\"";
        SDKService.jniCall("doPay", pay + ",\"orderNum\":\"o-no-addInfo\"}");
        SDKService.jniCall("doPay", pay + ",\"orderNum\":\"o-unity\",\"addInfo\":\"x\"}");
        // Only one success alert is expected for the two calls.
        alert(str(R.string.mess_notice_payment_success));

        Map<String, String> receipt = null;
        for (Map<String, String> sent : StubServer.received(WALLET)) {
            assertNotEquals("only a call with every key pays", "o-no-addInfo", sent.get("appTransID"));
            if ("o-unity".equals(sent.get("appTransID"))) receipt = sent;
        }
        assertNotNull(receipt);
        assertEquals(userId, receipt.get("userID"));
        assertEquals("r1", receipt.get("roleID"));
        assertEquals("s1", receipt.get("serverID"));
        assertEquals("x", receipt.get("addInfo"));
        assertEquals("gt1.gem.300", receipt.get("productID"));
        // The amount "4.99" is expected as "4" in the wallet call.
        assertEquals("4", receipt.get("amount"));
        assertEquals("USD", receipt.get("currency"));
        assertEquals(FakeBillingService.sign(receipt.get("receipt")), receipt.get("receiptSign"));
        // developerPayload is itself a JSON string inside the receipt JSON, so it is parsed twice.
        JSONObject payload = new JSONObject(new JSONObject(receipt.get("receipt")).getString("developerPayload"));
        assertEquals("gt1.gem.300", payload.getString("productID"));
        assertTrue("bought item is consumed", owned().isEmpty());
    }

    @Test
    public void retryableWalletCodeQueuesReceiptAndBlocksRebuy() throws Exception {
        // The first buy of this sku ends in the busy alert and leaves the sku queued in VerifyTask
        // as not yet verified.
        String sku = "gt1.retry.gem.120";
        String busy = "The wallet is busy, the purchase will be checked again";
        billing.paid = true;
        PaymentInfo first = item(sku);
        GTPaymentManager.pay(game, first, listener);
        alert(busy);
        assertTrue("queued, not tried at once", VerifyTask.getInstance(null).isIteamHasNotVerified(sku));

        // A second buy of a queued sku is refused with mess_process_verify_dont_success, before
        // any wallet call.
        PaymentInfo again = item(sku);
        GTPaymentManager.pay(game, again, listener);
        alert(str(R.string.mess_process_verify_dont_success));
        assertEquals(Arrays.asList("fail: " + busy, "fail: " + str(R.string.mess_process_verify_dont_success)), heard);
        assertEquals(0, walletCalls(again));

        // While the queue verifies it 10 s later, the receipt stays saved until the answer.
        for (int i = 0; i < 300 && walletCalls(first) < 2; i++) Thread.sleep(50);
        // For a further 20 × 50 ms, i.e. 1 s, the saved gtverifydata must still hold the first
        // order's id.
        for (int i = 0; i < 20; i++, Thread.sleep(50)) {
            assertTrue(Utils.loadString("gtverifydata").contains(first.getAppTransID()));
        }
        // Once verified, the sku leaves the queue, and after settle the order is also gone from
        // gtverifydata.
        until("queue verified it", () -> walletCalls(first) == 2
                && !VerifyTask.getInstance(null).isIteamHasNotVerified(sku));
        GameHost.settle();
        assertFalse(Utils.loadString("gtverifydata").contains(first.getAppTransID()));
        // A new buy of the sku is accepted again and gets the busy answer, heard as the third
        // entry.
        GTPaymentManager.pay(game, item(sku), listener);
        alert(busy);
        assertEquals("fail: " + busy, heard.get(2));
    }

    @Test
    public void finalWalletCodeIsNotQueued() {
        billing.paid = true;
        // An empty user id draws a final wallet answer: one wallet call, the message reported as
        // failure, and the sku not queued.
        PaymentInfo noUser = item("gt1.gem.60");
        noUser.setUserID("");
        GTPaymentManager.pay(game, noUser, listener);
        alert("Missing userID, productID or clientKey");
        GameHost.settle();
        assertEquals(Arrays.asList("fail: Missing userID, productID or clientKey"), heard);
        assertEquals(1, walletCalls(noUser));
        assertFalse(VerifyTask.getInstance(null).isIteamHasNotVerified("gt1.gem.60"));
    }

    @Test
    public void productListSendsUnityWhatTheStoreKnows() {
        // Sends semicolon-separated SKUs; the answer lists only those the store knows, each as
        // sku!price followed by ';', so gt1.none is left out.
        SDKService.jniCall("GetSDKProductsInfo", "gt1.gem.60;gt1.none;gt1.gem.980");
        until("product list", () -> unity("OnGetAndroidProcutsInfo") != null);
        assertEquals("gt1.gem.60!$0.99USD;gt1.gem.980!$14.99USD;", unity("OnGetAndroidProcutsInfo"));
    }

    @Test
    public void preRegistrationRewardIsCheckedAndDeliveredOnce() throws Exception {
        // The first check finds no reward; after grantReward, the second finds one.
        GTPaymentManager.checkItemReward(check);
        until("no reward", () -> heard.size() == 1);
        billing.grantReward("gt1.prereg.pack");
        GTPaymentManager.checkItemReward(check);
        until("reward", () -> heard.size() == 2);
        assertEquals(Arrays.asList(false, true), heard);

        // An empty third RewardInfo field draws a final refusal, and the reward stays owned.
        GTPaymentManager.verifyRewared(new RewardInfo("100001", "s1", "", "t1"), verify);
        until("refused", () -> heard.size() == 3);
        assertEquals("final: Missing userID, serverID, roleID or packageID", heard.get(2));
        assertEquals("refused reward stays owned", 1, owned().size());

        GTPaymentManager.verifyRewared(new RewardInfo("100001", "s1", "r1", "t2"), verify);
        // Waits for delivery and for the reward to be consumed from the billing binder.
        until("delivered", () -> heard.size() == 4 && owned().isEmpty());
        assertEquals("delivered: Reward gt1.prereg.pack delivered to role r1", heard.get(3));
        List<Map<String, String>> rewards = StubServer.received(REWARD);
        // Checks the last reward request: transID t2, appID gt1, and embedData whose receipt JSON
        // has an orderId.
        Map<String, String> sent = rewards.get(rewards.size() - 1);
        assertEquals("t2", sent.get("transID"));
        assertEquals("gt1", sent.get("appID"));
        assertNotNull(new JSONObject(new JSONObject(sent.get("embedData")).getString("receipt")).getString("orderId"));

        // A third verify finds nothing left and ends with mess_dont_register_item_reward as a
        // final failure.
        GTPaymentManager.verifyRewared(new RewardInfo("100001", "s1", "r1", "t3"), verify);
        until("nothing left", () -> heard.size() == 5);
        assertEquals("final: " + str(R.string.mess_dont_register_item_reward), heard.get(4));
    }

    // ---- helpers ----

    private static PaymentInfo item(String sku) {
        PaymentInfo info = new PaymentInfo("s1", sku, "o-" + (++order), "", 1.0, sku);
        info.setUserID("100001");
        info.setRoleID("r1");
        return info;
    }

    private static int walletCalls(PaymentInfo info) {
        int n = 0;
        for (Map<String, String> sent : StubServer.received(WALLET)) {
            if (info.getAppTransID().equals(sent.get("appTransID"))) n++;
        }
        return n;
    }

    private List<String> owned() {
        // Asks for API version 3 "inapp" purchases; INAPP_PURCHASE_DATA_LIST is what the billing
        // binder still holds.
        return billing.getPurchases(3, game.getPackageName(), "inapp", null).getStringArrayList("INAPP_PURCHASE_DATA_LIST");
    }

    private static String unity(String method) {
        // Iterates over a copy, so messages added meanwhile do not disturb the loop; returns the
        // third field of the first matching message.
        for (String[] m : new ArrayList<>(UnityPlayer.messages)) {
            if (m[1].equals(method)) return m[2];
        }
        return null;
    }

    /** Waits for the alert with the message and dismisses it. */
    private static void alert(String message) {
        until(message, () -> shows(message));
        tap(str(R.string.ok));
    }

    private static String str(int id) {
        // Strings resolve through the top activity's resources.
        return GameHost.top().getString(id);
    }

    private static void until(String what, BooleanSupplier done) {
        // Settles at most 15 times; the final assertion names what was awaited.
        for (int i = 0; i < 15 && !done.getAsBoolean(); i++) {
            GameHost.settle();
        }
        assertTrue("waited for " + what, done.getAsBoolean());
    }

    private static View find(String text) {
        // Returns the first TextView whose whole text equals the argument.
        for (View v : GameHost.views()) {
            if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return v;
        }
        return null;
    }

    private static boolean shows(String text) {
        return find(text) != null;
    }

    private static void tap(String text) {
        View v = find(text);
        assertNotNull("nothing shows " + text, v);
        while (!v.hasOnClickListeners() && v.getParent() instanceof View) v = (View) v.getParent();
        v.performClick();
        GameHost.settle();
    }
}
