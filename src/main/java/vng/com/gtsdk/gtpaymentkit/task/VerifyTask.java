/*
 * Keeps a stored queue of receipts that await server verification and retries each one on a
 * growing schedule. addPurchase queues and saves a receipt, then calls start. start sorts by due
 * time and runs the due receipts at once on a Timer, or else arms one wake-up at the earliest due
 * time. ProcessTimer moves each picked receipt into the in-flight list, verifies it on its own
 * thread through PaymentAdapter.verifyProcess, and calls start again. Both lists are written
 * together to local storage, so a receipt survives a restart until its verify ends.
 */
package vng.com.gtsdk.gtpaymentkit.task;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Timer;
import java.util.TimerTask;

import vng.com.gtsdk.core.helper.Log;
import vng.com.gtsdk.core.helper.Utils;
import vng.com.gtsdk.gtpaymentkit.adapter.PaymentAdapter;
import vng.com.gtsdk.gtpaymentkit.listener.VerifyCallback;
import vng.com.gtsdk.gtpaymentkit.model.ReceiptVerifyInfo;

public class VerifyTask {
    public static final String TAB_IAPVERIFY = "TAB_IAPVERIFY";
    /**
     * Storage key for the JSON list of pending and in-flight receipts.
     */
    private static final String GT_VERIFY_DATA = "gtverifydata";
    private ArrayList<ReceiptVerifyInfo> pendingReceipts;
    /** Receipts taken off the queue while their verify is in flight; still saved until it ends. */
    private final ArrayList<ReceiptVerifyInfo> verifying = new ArrayList<>();
    /**
     * The singleton that ProcessTimer works through.
     */
    private static VerifyTask instance;
    PaymentAdapter paymentAdapter;
    /**
     * At most one armed ProcessTimer. start cancels it before scheduling another.
     */
    private Timer timer;

    /**
     * The adapter is used only when the instance is first created. Later calls return the existing
     * instance whatever adapter they pass.
     */
    public static VerifyTask getInstance(PaymentAdapter paymentAdapter) {
        if (instance == null) {
            instance = new VerifyTask(paymentAdapter);
        }
        return instance;
    }

    public VerifyTask(PaymentAdapter paymentAdapter) {
        Log.d(TAB_IAPVERIFY, "INIT");
        this.paymentAdapter = paymentAdapter;
        pendingReceipts = new ArrayList<>();
        // Stored lists include receipts that were in flight when last saved, and they load into
        // the queue here, so an interrupted verify is tried again.
        String data = Utils.loadString(GT_VERIFY_DATA);
        if (data != null) {
            Type type = new TypeToken<ArrayList<ReceiptVerifyInfo>>() {
            }.getType();
            pendingReceipts = new Gson().fromJson(data, type);
            Log.d(TAB_IAPVERIFY, "get Data : + " + data);
        }

    }

    /**
     * Called after each change to either list, so storage mirrors pending plus in-flight receipts.
     */
    public synchronized void updateLocalData() {
        Log.d(TAB_IAPVERIFY, "UpdateLocalData with record numbers  is " + pendingReceipts.size());
        Gson gson = new Gson();
        if (pendingReceipts != null) {
            // A copy, so that the in-flight receipts are not added to the live queue.
            ArrayList<ReceiptVerifyInfo> saved = new ArrayList<>(pendingReceipts);
            saved.addAll(verifying);
            String userArrayDataString = gson.toJson(saved);
            Utils.saveString(userArrayDataString, GT_VERIFY_DATA);
        }
    }

    public synchronized void addPurchase(ReceiptVerifyInfo receiptVerifyInfo) {
        Log.d(TAB_IAPVERIFY, "Add new purrchase : " + receiptVerifyInfo.toJson());
        pendingReceipts.add(receiptVerifyInfo);
        // Saving comes before start, so the receipt is stored before any verify begins.
        updateLocalData();
        start();
    }

    public synchronized void start() {
        Log.d(TAB_IAPVERIFY, "sTART");
        if (pendingReceipts.size() > 0) {
            Log.d(TAB_IAPVERIFY, "sTART with " + pendingReceipts.size());
            // Ascending due time, so index 0 is the earliest one for the delay below.
            Collections.sort(pendingReceipts);
            ArrayList<ReceiptVerifyInfo> listPurchaseVerify = new ArrayList<>();
            // Timestamps are taken as seconds, since the difference below is multiplied by 1000
            // for Timer's milliseconds.
            long currentTime = Long.valueOf(Utils.getTimeStamp());
            for (ReceiptVerifyInfo verifyInfo : pendingReceipts) {
                // A receipt whose due time equals now counts as due.
                if (currentTime >= verifyInfo.getTimeUpdate()) {
                    listPurchaseVerify.add(verifyInfo);
                }

            }
            // Replacing the timer drops any ProcessTimer that has not yet run, so only the batch
            // picked here is processed.
            if (timer != null) {
                timer.cancel();
                timer.purge();
                timer = null;
            }
            timer = new Timer();
            final ProcessTimer processTimer = new ProcessTimer();
            if (listPurchaseVerify.size() > 0) {
                Log.d(TAB_IAPVERIFY, "starting now");
                processTimer.addPurchased(listPurchaseVerify);
                timer.schedule(processTimer, 0);
            } else {
                Log.d(TAB_IAPVERIFY, "start after :" + String.valueOf((pendingReceipts.get(0).getTimeUpdate() - currentTime) * 1000));
                // Example: earliest due at 1010 and now 1000 gives 10 × 1000 = 10000 ms. That
                // ProcessTimer has an empty list and only calls start again, which then finds the
                // receipt due.
                timer.schedule(processTimer, (pendingReceipts.get(0).getTimeUpdate() - currentTime) * 1000);
            }
        } else {
            // The queue is empty. Failed receipts re-enter through addPurchase, which arms a new
            // timer.
            if (timer != null) {
                timer.cancel();
                timer.purge();
                timer = null;
            }
        }
    }

    /**
     * Ends the in-flight verify of a receipt. A failure has already re-added it to the queue.
     */
    private synchronized void verified(ReceiptVerifyInfo info) {
        verifying.remove(info);
        // Saving after the removal drops the receipt from storage unless a failure has queued it
        // again.
        updateLocalData();
    }

    /**
     * True when a queued receipt has this productID. Receipts in verifying are not checked.
     */
    public synchronized boolean isIteamHasNotVerified(String skuID) {
        String skuVerify = "";
        if (pendingReceipts != null) {
            for (ReceiptVerifyInfo item : pendingReceipts) {
                skuVerify = item.getReceiptParams().get("productID");
                if (skuVerify.equals(skuID)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Timer task for one batch of due receipts picked by start.
     */
    class ProcessTimer extends TimerTask {

        private ArrayList<ReceiptVerifyInfo> listPurchaseVerify;

        public ProcessTimer() {
            super();
            listPurchaseVerify = new ArrayList<>();
        }

        public void addPurchased(ArrayList<ReceiptVerifyInfo> listPurchaseVerify) {
            // Replaces the list rather than appending to it.
            this.listPurchaseVerify = listPurchaseVerify;
        }

        @Override
        public void run() {
            // The work runs on a new thread, which leaves the Timer thread free.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    if (listPurchaseVerify.size() > 0) {
                        Log.d(TAB_IAPVERIFY, "listPurchaseVerify =" + listPurchaseVerify.size());
                        for (final ReceiptVerifyInfo info : listPurchaseVerify) {
                            // Taken off the queue before verifying, but kept in storage until the
                            // result: a success then drops it, a failure re-adds it.
                            synchronized (instance) {
                                instance.pendingReceipts.remove(info);
                                instance.verifying.add(info);
                            }
                            Log.d(TAB_IAPVERIFY, "remove .  mapPucharsed  =  " + String.valueOf(instance.pendingReceipts.size()));
                            // Each receipt is verified concurrently on its own thread.
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    instance.paymentAdapter.verifyProcess(info, new VerifyCallback() {
                                        @Override
                                        public void onVerifySuccess() {
                                            Log.d(TAB_IAPVERIFY, "Verify " + info.getSkuID() + " Success :  " + info.getTimeUpdate() + " count : " + String.valueOf(info.getCountVerified()));
                                            verified(info);
                                        }

                                        @Override
                                        public void onVerifyFail(ReceiptVerifyInfo result, String errmsg) {
                                            Log.d(TAB_IAPVERIFY, "Verify " + info.getSkuID() + " Fail");
                                            Log.d(TAB_IAPVERIFY, "Fail with count" + info.getCountVerified());
                                            if (result != null) {
                                                // The sixth failure gives count 5 and is still
                                                // queued again with the 12 h delay. The seventh
                                                // gives count 6 and the receipt is dropped, so there
                                                // are at most seven attempts.
                                                result.update();
                                                Log.d(TAB_IAPVERIFY, "reset Add again for " + result.getCountVerified() + " Fail");
                                                if (result.getCountVerified() <= 5) {
                                                    Log.d(TAB_IAPVERIFY, "reset Add again for " + result.getCountVerified() + " Fail");
                                                    // This runs before verified, so the receipt never
                                                    // leaves storage between the two saves.
                                                    addPurchase(result);
                                                }
                                            }
                                            // This also runs when result is null, which drops the
                                            // receipt for good.
                                            verified(info);
                                        }
                                    });
                                }
                            }).start();

                        }
                    }
                    // Runs as soon as the verify threads have started, not after they finish. The
                    // picked receipts are already out of the queue, so this arms the wake-up for
                    // the next due receipt.
                    instance.start();
                }
            }).start();
        }

        @Override
        public boolean cancel() {
            return super.cancel();
        }
    }

}
