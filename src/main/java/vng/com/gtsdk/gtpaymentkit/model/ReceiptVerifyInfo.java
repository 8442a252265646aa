/*
 * Holds one purchase receipt's request parameters together with a retry schedule for verifying it.
 * The due time starts at creation, and update() pushes it back after each failure using the fixed
 * delays in TimeVerify. compareTo orders receipts by due time, so a sorted list puts the earliest
 * due receipt first. updateParams refreshes the ts entry and recomputes sig over the map.
 */
package vng.com.gtsdk.gtpaymentkit.model;

import android.support.annotation.NonNull;

import com.google.gson.annotations.SerializedName;

import java.util.HashMap;

import vng.com.gtsdk.core.helper.Utils;
import vng.com.gtsdk.core.model.ModelInfo;
import vng.com.gtsdk.gtpaymentkit.adapter.PaymentAdapter;

public class ReceiptVerifyInfo extends ModelInfo implements Comparable<ReceiptVerifyInfo> {

    /**
     * Due time of the next verify, in the timestamp's units. It starts at creation, so a new
     * receipt is due at once.
     */
    @SerializedName("timeCallVerify")
    private long timeCallVerify = Long.valueOf(Utils.getTimeStamp());
    /**
     * -1 means no failure yet. Each update() adds one.
     */
    @SerializedName("countVerified")
    private int countVerified = -1;

    @SerializedName("receiptParams")
    private HashMap<String, String> receiptParams;

    /**
     * Keeps the map itself, so updateParams changes the caller's map too.
     */
    public ReceiptVerifyInfo(HashMap<String, String> receiptParams) {
        this.receiptParams = receiptParams;
    }

    /**
     * Returns the due time of the next verify, not the time of the last change.
     */
    public long getTimeUpdate() {
        return timeCallVerify;

    }

    /**
     * Adds the next delay to the previous due time, not to the current time. A late verify can
     * therefore leave the receipt already due. The count starts at -1, so the n-th failure gives
     * count n-1 and the n-th delay. Example: due at 1000 with count -1 becomes count 0, due at 1010.
     */
    public void update() {
        countVerified++;
        long timeUpdate  = ReceiptVerifyInfo.TimeVerify.getTime(countVerified + 1);
        // From count 6 on, getTime(7) gives -1 and the due time no longer moves.
        if(timeUpdate>=0){
            this.timeCallVerify += timeUpdate;
        }
    }

    public int getCountVerified() {
        return countVerified;
    }

    public HashMap<String, String> getReceiptParams() {
        return receiptParams;
    }

    public void updateParams(){
        String timeStamp = Utils.getTimeStamp();
        // ts is put first so that the signature below covers the fresh timestamp.
        receiptParams.put("ts",timeStamp);
        String sig = PaymentAdapter.buildSig(receiptParams);
        receiptParams.put("sig",sig);
    }

    public String getSkuID(){
        // Returns null when the map has no productID entry.
        return  receiptParams.get("productID");
    }

    /**
     * Compares due times only, so receipts due at the same moment sort as equal.
     */
    @Override
    public int compareTo(@NonNull ReceiptVerifyInfo another) {

        if (this.getTimeUpdate() == another.getTimeUpdate()) {
            return 0;
        } else if (this.getTimeUpdate() > another.getTimeUpdate()) {
            return 1;
        } else {
            return -1;
        }
    }

    @Override
    public String toJson() {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("{")
                .append("\"").append("countVerified").append("\":\"").append(countVerified).append("\",")
                .append("\"").append("timeCallVerify").append("\":\"").append(timeCallVerify).append("\",")
                .append("\"").append("receiptParams").append("\":\"").append(receiptParams.toString()).append("\"")
                .append("}");
        return stringBuilder.toString();
    }

    /**
     * Retry delays indexed by attempt number, in the timestamp's units; VerifyTask treats these as
     * seconds.
     */
    public static class TimeVerify {
        public static final int FirstTimes = 1;
        public static final int SecondTimes = 2;
        public static final int ThirdTimes = 3;
        public static final int FourthTimes = 4;
        public static final int FifththTimes = 5;
        public static final int SixthTimes = 6;

        /**
         * 10 s, 60 s, 15 min, 1 h, 3 h and 12 h for attempts 1 to 6.
         */
        public static final long FirstTimeCallVerify = 10;
        public static final long SecondTimeCallVerify = 60;
        public static final long ThirdTimeCallVerify = 15*60;
        public static final long FourthTimeCallVerify = 60*60;
        public static final long FifththTimeCallVerify = 3*60*60;
        public static final long SixthTimeCallVerify = 12*60*60;

        /**
         * Returns -1 for any number outside 1..6. update() then leaves the due time unchanged.
         */
        public static long getTime(int times) {
            long resultTime = -1;
            switch (times) {
                case FirstTimes:
                    resultTime = FirstTimeCallVerify;
                    break;
                case SecondTimes:
                    resultTime = SecondTimeCallVerify;
                    break;
                case ThirdTimes:
                    resultTime = ThirdTimeCallVerify;
                    break;
                case FourthTimes:
                    resultTime = FourthTimeCallVerify;
                    break;
                case FifththTimes:
                    resultTime = FifththTimeCallVerify;
                    break;
                case SixthTimes:
                    resultTime = SixthTimeCallVerify;
                    break;
                default:
                    break;
            }
            return resultTime;
        }
    }

}
