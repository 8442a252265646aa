/*
 * Builds the support screen with one button for each support channel in BootInfo whose key matches
 * a known option, Protect Account or Recovery Account. Which options are known depends on the
 * saved guest. Protect Account is included only when a guest user exists that is not mapped, a
 * user is logged in, and the last login type was Guest; otherwise only Recovery Account is. Each
 * button opens the matching guest form through GTLoginManager, and the back button dismisses the
 * controller.
 */
package vng.com.gtsdk.core.support.ViewController;

import android.graphics.Color;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import vng.com.gtsdk.GTLoginManager;
import vng.com.gtsdk.GTSDK;
import vng.com.gtsdk.R;
import vng.com.gtsdk.core.ViewController;
import vng.com.gtsdk.core.helper.Utils;
import vng.com.gtsdk.core.model.BootInfo;
import vng.com.gtsdk.core.model.LoginInfo;
import vng.com.gtsdk.core.model.UserInfo;

public class SupportViewController extends ViewController {

    /**
     * These negative intType values are what onClick checks to tell the two options apart.
     */
    private static int PROTECT_ACCOUNT = -100;
    private static int RECOVERY_ACCOUNT = -101;


    /**
     * Static, so every constructor call replaces it, and lookups use whatever the most recently
     * built screen stored.
     */
    private static LoginInfo[] s_supportInfos;

    private static LoginInfo getSupportInfo(String key_type) {
        for (LoginInfo info : s_supportInfos) {
            // The first option whose type matches the channel key, ignoring case, wins. With no
            // match the result is null and that channel gets no button.
            if (info.type.compareToIgnoreCase(key_type) == 0) return info;
        }

        return null;
    }

    public SupportViewController(int resId) {
        super(resId);

        UserInfo guestUserInfo = UserInfo.loadUserWithType(LoginInfo.LoginType.Guest);
        int lastLoginType = Utils.loadInt("lastLoginType");
        // Any one of these conditions drops Protect Account, for example a guest saved with map
        // set by RecoveryGuestAdapter.
        if (guestUserInfo == null || guestUserInfo.map || GTSDK.currentUserInfo() == null || lastLoginType != LoginInfo.LoginType.Guest) {
            s_supportInfos= new LoginInfo[]{
                    new LoginInfo(RECOVERY_ACCOUNT, "RA", "Recovery Account", -1, Utils.getString(R.string.title_guest_recovery_account), -1, "", R.color.white_text),

            };
        } else {
            s_supportInfos = new LoginInfo[]{
                    new LoginInfo(PROTECT_ACCOUNT, "PA", "Protect Account", -1, Utils.getString(R.string.title_guest_protect_account), -1, "", R.color.white_text),
                    new LoginInfo(RECOVERY_ACCOUNT, "RA", "Recovery Account", -1, Utils.getString(R.string.title_guest_recovery_account), -1, "", R.color.white_text),
            };
        }


        float density = GTSDK.shared.density;
        // Sizes are in dp scaled by density. At density 2.0 the padding is 10 px and each button
        // is 80 px tall.
        int padding = (int) (5 * density);

        LinearLayout contentView = (LinearLayout) view.findViewById(R.id.content);

        String types[][] = BootInfo.shared.supportChannels;
        // Add button
        LinearLayout.LayoutParams buttonParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) (40 * density), 1.0f);
        buttonParam.setMargins(0, padding, 0, padding);

        // Buttons follow BootInfo's channel order, and each channel's first element is the lookup
        // key. A key that repeats produces a repeated button.
        for(String[] supportChannel:types) {
            final LoginInfo info = getSupportInfo(supportChannel[0]);
            if (info != null) {
                Button button = new Button(Utils.getActivity());
                button.setBackgroundResource(R.drawable.draw_button);
                button.setText(info.title);
                button.setTextColor(Color.WHITE);
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Utils.printLog("Support adapter: " + info.adapter);
                        if (info.intType == PROTECT_ACCOUNT) {
                            GTLoginManager.showProtectGuestForm(false);
                        } else if (info.intType == RECOVERY_ACCOUNT) {
                            GTLoginManager.showRecoveryGuestForm();
                        }
                    }
                });
                contentView.addView(button, buttonParam);
            }
        }

    }

    @Override
    protected void setupLocalizable() {
        // Lets the system back action close this screen as well.
        allowBackButton = true;
        ((TextView) view.findViewById(R.id.lblTitle)).setText(R.string.screen_support);
        ((TextView) view.findViewById(R.id.tvBack)).setText(R.string.button_back);

        view.findViewById(R.id.btnBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The on-screen back button dismisses this controller through GTSDK.
                GTSDK.shared.dismissController();
            }
        });
    }
}
