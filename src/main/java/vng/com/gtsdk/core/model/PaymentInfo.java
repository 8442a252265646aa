/*
 * Holds a purchase request's identifiers, amount and texts. toJsonString serializes every field
 * through Gson under the @SerializedName keys. toDeveloperPayload builds a separate hand-written
 * JSON with a subset of fields plus a timestamp. Fields default to "" and 0.0, but only
 * setDescription turns a null argument into "". The other setters store null as given.
 */
package vng.com.gtsdk.core.model;

import java.math.BigDecimal;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import org.json.JSONObject;

public class PaymentInfo {

    /**
     * Gson writes this field as "UserID", while toDeveloperPayload uses "userID", so the two
     * outputs differ in key case.
     */
    @SerializedName("UserID")
    String  userID = "";

    @SerializedName("ServerID")
    String  serverID = "";

    @SerializedName("ItemID")
    String  itemID = "";

    @SerializedName("appTransID")
    String  appTransID = "";

    @SerializedName("addInfo")
    String   addInfo  = "";

    @SerializedName("Amount")
    Double  amount = 0.0d;

    @SerializedName("itemDisplayName")
    String itemDisplayName = "";

    @SerializedName("description")
    String description = "";

    @SerializedName("appTxID")
    String appTxID = "";

    @SerializedName("roleID")
    String roleID = "";

    public PaymentInfo(){}

    public PaymentInfo(String serverID, String itemID, String appTransID, String addInfo, Double amount, String itemDisplayName){
        this.serverID = serverID;
        this.itemID = itemID;
        this.appTransID = appTransID;
        this.addInfo = addInfo;
        this.amount = amount;
        this.itemDisplayName = itemDisplayName;
    }

    public  String getDescription() {
        return description;
    }

    public  void setDescription(String description) {
        if (description == null){
            this.description = "";
        }else {
            this.description = description;
        }
    }

    public  String getUserID() {
        return userID;
    }

    public  void setUserID(String userID) {
        this.userID = userID;
    }

    public  String getServerID() {
        return serverID;
    }

    public  void setServerID(String serverID) {
        this.serverID = serverID;
    }

    public  String getItemID() {
        return itemID;
    }

    public  void setItemID(String itemID) {
        this.itemID = itemID;
    }

    public  String getAppTransID() {
        return appTransID;
    }

    public  void  setAppTransID(String appTransID) {
        this.appTransID = appTransID;
    }

    public  String getAddInfo() {
        return addInfo;
    }

    public  void setAddInfo(String addInfo) {
        this.addInfo = addInfo;
    }

    public  String getAmount() {
        // plain notation avoids the exponent form Double.toString uses from 1.0E7 on
        String sAmount = BigDecimal.valueOf(amount).toPlainString();
        // The fractional part is kept only when it is nonzero. For example, 15000.0 gives "15000"
        // and 12.5 gives "12.5".
        String[] sArrAmount = sAmount.split("\\.");
        if (sArrAmount.length > 1 && Long.valueOf(sArrAmount[1]) > 0){
            return sAmount;
        }else {
            return sArrAmount[0];
        }
    }

    public  void  setAmount(Double amount) {
        this.amount = amount;
    }

    public  String getItemDisplayName() {
        return itemDisplayName;
    }

    public  void setItemDisplayName(String itemDisplayName) {
        this.itemDisplayName = itemDisplayName;
    }

    public  void setAppTxID(String appTxID) {
        this.appTxID = appTxID;
    }

    public String getAppTxID() {
        return this.appTxID;
    }

    public String getRoleID() {
        return this.roleID;
    }

    public void setRoleID(String roleIdentification) {
        this.roleID = roleIdentification;
    }

    public  String toJsonString(){
        return new Gson().toJson(this);
    }

    private static String quote(String value) {
        return JSONObject.quote(String.valueOf(value));
    }

    /**
     * itemID is written under "productID". ts is the current epoch milliseconds, so each call
     * returns a different string. The quote helper writes a null field as the text "null".
     */
    public String toDeveloperPayload() {
        String ts = String.valueOf(System.currentTimeMillis());
        return "{" +
                "\"userID\" : " + quote(userID) + "," +
                "\"serverID\" : " + quote(serverID) + "," +
                "\"productID\" : " + quote(itemID) + "," +
                "\"appTransID\" :" + quote(appTransID) + "," +
                "\"addInfo\" : " + quote(addInfo) + "," +
                "\"ts\" : " + "\"" + ts + "\"," +
                "\"roleID\" : " + quote(roleID) +
                "}";
    }
}
