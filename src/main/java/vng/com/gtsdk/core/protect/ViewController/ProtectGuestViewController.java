/*
 * Screen that lets a guest account attach an email and password. setupLocalizable looks up the
 * three text fields, and setup wires the agree button, which validates the input locally and then
 * calls ProtectGuestAdapter.mappingGuest. When the server accepts, the user record is marked as
 * mapped, given the email and saved, but only once the user confirms the alert; after that the
 * user notification screen is shown. The isAuto flag decides whether the back control continues to
 * that notification screen or dismisses this one, and whether hardware back is allowed.
 */
package vng.com.gtsdk.core.protect.ViewController;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import org.json.JSONObject;

import vng.com.gtsdk.GTLoginManager;
import vng.com.gtsdk.GTSDK;
import vng.com.gtsdk.R;
import vng.com.gtsdk.core.ViewController;
import vng.com.gtsdk.core.helper.Utils;
import vng.com.gtsdk.core.login.adapter.LoginListener;
import vng.com.gtsdk.core.model.UserInfo;
import vng.com.gtsdk.core.network.RequestListener;
import vng.com.gtsdk.core.protect.adapter.ProtectGuestAdapter;
import vng.com.gtsdk.core.view.GTDialog;

public class ProtectGuestViewController extends ViewController {

    private ProtectGuestAdapter adapter;
    private UserInfo userInfo;
    private TextView txtEmail;
    private TextView txtPass;
    private TextView txtRePass;

    private ProtectGuestViewController self = null;

    protected LoginListener listener;

    private boolean isAuto;

    public void setup(boolean isAuto, final UserInfo userInfo, LoginListener listener) {
        this.isAuto = isAuto;
        this.userInfo = userInfo;
        this.listener = listener;

        // The adapter is chosen from the game configuration's adapterProtectAccount value each
        // time setup runs.
        adapter = GTLoginManager.initAdapterProtectAccount(GTSDK.shared.gameInfo.adapterProtectAccount);

        Button btnAgree = this.view.findViewById(R.id.btnAgree);
        btnAgree.setText(R.string.button_agree);

        btnAgree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The progress hub is shown first, and each exit below (validation error, server
                // reply, network failure) hides it again.
                GTSDK.shared.showHub();
                self = ProtectGuestViewController.this;

                // Only the email is trimmed; the password is checked and sent exactly as typed.
                final String email = self.txtEmail.getText().toString().trim();
                String password = self.txtPass.getText().toString();

                // Checks stop at the first error: email format first, then the password rules,
                // then whether the repeat field matches.
                String errMess = null;
                errMess = Utils.checkEmail(email);
                if (errMess == null) errMess = Utils.checkPassword(password);
                if (errMess == null) errMess = Utils.confirmPassword(password, self.txtRePass.getText().toString());

                if (errMess != null) {
                    Utils.showAlert(errMess);
                    GTSDK.shared.hideHud();
                    return;
                }

                self.adapter.mappingGuest(email, password, new RequestListener() {
                    @Override
                    public void success(JSONObject res) {
                        try {
                            int returnCode = res.getInt("returnCode");
                            // A returnCode of 1 means the mapping succeeded.
                            if (returnCode == 1) {
                                String title = Utils.getActivity().getString(R.string.title_annouce);
                                String message = Utils.getActivity().getString(R.string.mess_protect_account_success, email);

                                // For the game id gnm, compared ignoring case, the success text is
                                // replaced by the mess_send_email message.
                                if (GTSDK.shared.gameInfo.gameID.equalsIgnoreCase("gnm")) {
                                    message = Utils.getActivity().getString(R.string.mess_send_email, email);
                                }

                                Utils.showAlert(title, message, Utils.getActivity().getString(R.string.button_ok), new GTDialog.GTDialogAction() {
                                    @Override
                                    public void handle() {
                                        self.userInfo.map = true;
                                        self.userInfo.email = email;
                                        self.userInfo.save();

                                        GTLoginManager.showUserNotification(self.userInfo);
                                    }
                                });
                            } else if (returnCode == -2 && res.getString("message").contains("@")) {
                                String message = res.getString("message");

                                String label = Utils.getString(R.string.mess_email_wrong, message);
                                Utils.showAlert(label);
                            } else {
                                String message = res.getString("message");
                                Utils.showAlert(message);
                            }
                        } catch (Exception ex) {
                            // A reply without returnCode or message ends up here, and the hub is
                            // still hidden afterwards.
                            Utils.throwException(ex);
                        }

                        GTSDK.shared.hideHud();
                    }

                    @Override
                    public void fail(Error error) {
                        Utils.showAlert(error.getMessage());
                        GTSDK.shared.hideHud();
                    }
                });
            }
        });


        TextView tvBack = this.view.findViewById(R.id.tvBack);
        // In auto mode the back control becomes a continue button: the arrow icon is hidden, its
        // left margin is removed so the label sits flush, and hardware back is blocked.
        if (isAuto) {
            allowBackButton = false;

            tvBack.setText(R.string.button_play_continue);

            ImageView imgBack = this.view.findViewById(R.id.imgBack);
            imgBack.setVisibility(View.GONE);

            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) tvBack.getLayoutParams();
            params.leftMargin = 0;
            tvBack.setLayoutParams(params);
        }
        else {
            allowBackButton = true;

            tvBack.setText(R.string.button_back);
        }

        View btnBack = this.view.findViewById(R.id.btnBack);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // This uses the isAuto and userInfo parameters captured when setup ran.
                if (isAuto) {
                    GTLoginManager.showUserNotification(userInfo);
                }
                else {
                    GTSDK.shared.dismissController();
                }
            }
        });
    }

    @Override
    protected void setupLocalizable() {
        // This assigns txtEmail, txtPass and txtRePass, which the agree handler reads, so it must
        // have run before the button is tapped.
        TextView lblTitle = view.findViewById(R.id.lblTitle);
        lblTitle.setText(R.string.screen_protect);

        txtEmail = view.findViewById(R.id.txtEmail);
        txtEmail.setHint(R.string.hint_enter_email);

        txtPass = view.findViewById(R.id.txtPassword);
        txtPass.setHint(R.string.hint_enter_password);

        txtRePass = view.findViewById(R.id.txtRePassword);
        txtRePass.setHint(R.string.hint_enter_repassword);
    }

    public ProtectGuestViewController(int layoutID) {
        super(layoutID);
    }
}
