/*
 * Sets up the login form on the gt_login_form layout with a table of four login channels, each
 * pairing a type and code with an icon, label, button background, adapter class name and text
 * color. It then sets the user portal URL and calls getCountry.
 */
package vng.com.gtsdk.gtloginkit.ViewController;

import vng.com.gtsdk.R;
import vng.com.gtsdk.core.helper.Utils;
import vng.com.gtsdk.core.login.ViewController.BaseLoginViewController;
import vng.com.gtsdk.core.model.LoginInfo;

public class LoginViewController extends BaseLoginViewController {
    public LoginViewController() {
        super(R.layout.gt_login_form);
        // The channel table is static, so only the first instance fills it and later ones keep it.
        if (s_loginChannels == null) {
            s_loginChannels = new LoginInfo[]{new LoginInfo(LoginInfo.LoginType.Facebook, "FB", "Facebook", R.drawable.ic_play_fb, "Facebook", R.drawable.draw_facebook_button, "FacebookLoginAdapter", R.color.white_text), new LoginInfo(LoginInfo.LoginType.Google, "GG", "Google", R.drawable.ic_play_gg, "Google", R.drawable.draw_google_button, "GoogleLoginAdapter", R.color.grey_pressed), new LoginInfo(LoginInfo.LoginType.Guest, "GU", "Guest", R.drawable.ic_play, Utils.getString(R.string.button_play_now), R.drawable.draw_guest_button, "GuestLoginAdapter", R.color.white_text), new LoginInfo(LoginInfo.LoginType.Line, "LINE", "Line", R.drawable.ic_play, "LINE", R.color.bg_facebook, "LineLoginAdapter", R.color.white_text)};
        }
        Utils.setUserURL("https://portal.example");
        getCountry();
    }
}
