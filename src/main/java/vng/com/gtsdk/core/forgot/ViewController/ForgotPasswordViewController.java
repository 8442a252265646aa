/*
 * Reads an email from the form, checks it locally with Utils.checkEmail, and posts it with the
 * game ID and a timestamp to the user server's forgotPassword endpoint while the hub is shown. A
 * returnCode of 1 shows a confirmation naming the email, and its OK button dismisses this
 * controller. Any other reply shows the server's message, and a transport failure shows the
 * error's message; in both cases the form stays open so the user can try again.
 */
package vng.com.gtsdk.core.forgot.ViewController;

import android.view.View;
import android.widget.EditText;

import java.util.HashMap;

import org.json.JSONObject;

import vng.com.gtsdk.GTSDK;
import vng.com.gtsdk.R;
import vng.com.gtsdk.core.ViewController;
import vng.com.gtsdk.core.helper.Utils;
import vng.com.gtsdk.core.helper.nH;
import vng.com.gtsdk.core.network.Request;
import vng.com.gtsdk.core.network.RequestListener;
import vng.com.gtsdk.core.view.GTDialog;

/**
 * Asks the server to send a password reset mail to the email that protects a guest account, then
 * goes back to the recovery form.
 */
public class ForgotPasswordViewController extends ViewController {

    private EditText txtEmail;

    public ForgotPasswordViewController(int layoutID) {
        super(layoutID);
    }

    @Override
    protected void setupLocalizable() {
        allowBackButton = true;
        txtEmail = view.findViewById(R.id.txtEmail);

        view.findViewById(R.id.btnOK).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimmed so leading or trailing spaces neither fail the email check nor reach the
                // server.
                send(txtEmail.getText().toString().trim());
            }
        });
        view.findViewById(R.id.btnBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GTSDK.shared.dismissController();
            }
        });
    }

    private void send(final String email) {
        // A non-null message means the email was rejected: the alert is shown, and neither the hub
        // nor the request follows.
        String errMess = Utils.checkEmail(email);
        if (errMess != null) {
            Utils.showAlert(errMess);
            return;
        }
        GTSDK.shared.showHub();
        String gameID = GTSDK.shared.gameInfo.gameID;
        String timeStamp = Utils.getTimeStamp();
        HashMap<String, String> params = new HashMap<>();
        params.put("email", email);
        params.put("timestamp", timeStamp);
        // sig comes from nH.decodeAll over gameID, email and timeStamp in that order, the same
        // values also sent as separate parameters.
        params.put("sig", nH.decodeAll(new String[]{gameID, email, timeStamp}));
        params.put("gameID", gameID);
        params.put("ver", nH.decrypt("1.2.3"));
        Request.post(Utils.getUserURL() + "/api/login/forgotPassword", params, new RequestListener() {
            @Override
            public void success(JSONObject res) {
                // Hidden first on both paths, so the hub is gone before any alert appears.
                GTSDK.shared.hideHud();
                // optInt gives 0 when returnCode is missing or not a number, which falls into the
                // error branch.
                if (res.optInt("returnCode") == 1) {
                    Utils.showAlert(Utils.getString(R.string.mess_send_email, email), R.string.button_ok, new GTDialog.GTDialogAction() {
                        @Override
                        public void handle() {
                            GTSDK.shared.dismissController();
                        }
                    });
                } else {
                    Utils.showAlert(res.optString("message"));
                }
            }

            @Override
            public void fail(Error error) {
                GTSDK.shared.hideHud();
                Utils.showAlert(error.getMessage());
            }
        });
    }
}
