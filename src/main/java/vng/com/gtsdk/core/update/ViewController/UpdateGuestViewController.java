/*
 * Validates the typed email, then posts it to updateGuestInfo with the current user's ID and
 * session ID. On returnCode 1 the email is written onto the cached UserInfo and saved, and the
 * flow goes on through GTLoginManager.showProtectGuestForm(true). Other replies and transport
 * failures only show a message and keep the form open. The form has no way out unless byPass is
 * set.
 */
package vng.com.gtsdk.core.update.ViewController;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import java.util.HashMap;

import org.json.JSONObject;

import vng.com.gtsdk.GTLoginManager;
import vng.com.gtsdk.GTSDK;
import vng.com.gtsdk.R;
import vng.com.gtsdk.core.ViewController;
import vng.com.gtsdk.core.helper.Utils;
import vng.com.gtsdk.core.helper.nH;
import vng.com.gtsdk.core.login.adapter.LoginListener;
import vng.com.gtsdk.core.model.ExtManager;
import vng.com.gtsdk.core.model.UserInfo;
import vng.com.gtsdk.core.network.Request;
import vng.com.gtsdk.core.network.RequestListener;

/**
 * The update-info form ExtManager asks for after login: the user gives a contact email, which is
 * sent with the current session. The back button lets the user pass only when ExtManager allows
 * it (byPass). Either way the login then goes on as after any login (protect-account prompt or
 * notification).
 */
public class UpdateGuestViewController extends ViewController {

    public LoginListener listener;

    private EditText txtEmail;

    public UpdateGuestViewController(int layoutID) {
        super(layoutID);
    }

    @Override
    protected void setupLocalizable() {
        txtEmail = view.findViewById(R.id.txtEmail);

        view.findViewById(R.id.btnOK).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimmed so spaces around the address neither fail the check nor get sent.
                update(txtEmail.getText().toString().trim());
            }
        });

        Button btnBack = view.findViewById(R.id.btnBack);
        // byPass is read once, at setup. A later ExtManager.setInfo does not change a button that
        // is already configured.
        if (ExtManager.shared.byPass) {
            btnBack.setText(R.string.button_play_continue);
            btnBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    GTLoginManager.showProtectGuestForm(true);
                }
            });
        } else {
            // GONE rather than INVISIBLE, so the hidden button takes no space in the layout.
            btnBack.setVisibility(View.GONE);
        }
    }

    private void update(final String email) {
        String errMess = Utils.checkEmail(email);
        if (errMess != null) {
            Utils.showAlert(errMess);
            return;
        }
        GTSDK.shared.showHub();
        // Final so the callback can write the new email onto the same UserInfo that supplied
        // userId and sessionId.
        final UserInfo user = UserInfo.currentUser();
        String gameID = GTSDK.shared.gameInfo.gameID;
        String timeStamp = Utils.getTimeStamp();
        HashMap<String, String> params = new HashMap<>();
        params.put("userID", user.userId);
        params.put("sessionID", user.sessionId);
        params.put("email", email);
        params.put("timestamp", timeStamp);
        // sig comes from nH.decodeAll over gameID, userId, sessionId, email and timeStamp in that
        // order.
        params.put("sig", nH.decodeAll(new String[]{gameID, user.userId, user.sessionId, email, timeStamp}));
        params.put("gameID", gameID);
        params.put("ver", nH.decrypt("1.2.3"));
        Request.post(Utils.getUserURL() + "/api/login/updateGuestInfo", params, new RequestListener() {
            @Override
            public void success(JSONObject res) {
                GTSDK.shared.hideHud();
                if (res.optInt("returnCode") == 1) {
                    // The email is set and saved only after the server accepts it, so a rejected
                    // address never reaches storage.
                    user.email = email;
                    user.save();
                    GTLoginManager.showProtectGuestForm(true);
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
