/*
 * Screen for recovering an account with an email and password. setupLocalizable binds the fields
 * and buttons: the forgot link opens the forgot-password form and back dismisses the screen. The
 * agree tap is handled by this controller's own onClick. It validates the input and passes it,
 * together with the public listener, to the recovery adapter chosen from the game configuration.
 */
package vng.com.gtsdk.core.recovery.ViewController;

import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import vng.com.gtsdk.GTLoginManager;
import vng.com.gtsdk.GTSDK;
import vng.com.gtsdk.R;
import vng.com.gtsdk.core.ViewController;
import vng.com.gtsdk.core.helper.Utils;
import vng.com.gtsdk.core.login.adapter.LoginListener;
import vng.com.gtsdk.core.recovery.adapter.RecoveryGuestAdapter;

public class RecoveryGuestViewController extends ViewController implements View.OnClickListener {

    private RecoveryGuestAdapter adapter;
    private EditText txtEmail;
    private EditText txtPassword;

    /**
     * The caller must set this before the agree tap, because onClick passes it straight to
     * RecoveryGuestAdapter.recovery.
     */
    public LoginListener listener;

    public RecoveryGuestViewController(int layoutID) {
        super(layoutID);
    }

    @Override
    protected void setupLocalizable() {
        // Hardware back is always allowed here, unlike the protect screen in auto mode.
        allowBackButton = true;

        TextView lblTitle = this.view.findViewById(R.id.lblTitle);
        lblTitle.setText(R.string.screen_recovery);

        TextView lblForgot = this.view.findViewById(R.id.lblForgot);
        lblForgot.setText(R.string.button_forgot_password);
        lblForgot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                GTLoginManager.showForgotPasswordForm();
            }
        });

        txtEmail = this.view.findViewById(R.id.txtEmail);
        txtEmail.setHint(R.string.hint_enter_email);

        txtPassword = this.view.findViewById(R.id.txtPassword);
        txtPassword.setHint(R.string.hint_enter_password);

        Button btnAgree = this.view.findViewById(R.id.btnAgree);
        btnAgree.setText(R.string.button_agree);
        btnAgree.setOnClickListener(this);

        View btnBack = this.view.findViewById(R.id.btnBack);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                GTSDK.shared.dismissController();
            }
        });

        TextView tvBack = this.view.findViewById(R.id.tvBack);
        tvBack.setText(R.string.button_back);
    }

    @Override
    public void onClick(View v) {
        // Unlike the protect screen, the email is not trimmed before it is checked and sent.
        String email = txtEmail.getText().toString();
        String password = txtPassword.getText().toString();

        String errMess = null;

        // Validation stops at the first problem: email format first, then an empty password. No
        // other password rules are applied here.
        errMess = Utils.checkEmail(email);
        if (errMess == null && TextUtils.isEmpty(password)) errMess = Utils.getString(R.string.mess_missing_password);

        if (errMess != null) {
            Utils.showAlert(errMess);
        }
        else {
            // A new adapter is created on every tap that passes validation, using the game
            // configuration's adapterRecoverAccount value.
            adapter = GTLoginManager.initAdapterRecoverAccount(GTSDK.shared.gameInfo.adapterRecoverAccount);
            adapter.recovery(email, password, listener);
        }
    }
}
