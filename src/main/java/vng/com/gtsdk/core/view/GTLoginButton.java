/*
 * A login option view that inflates an icon-and-label layout into itself and styles it from a
 * LoginInfo: title text, text colour, an optional icon and a background.
 */
package vng.com.gtsdk.core.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import vng.com.gtsdk.R;
import vng.com.gtsdk.core.model.LoginInfo;

public class GTLoginButton extends LinearLayout {

    public LoginInfo loginInfo;

    public GTLoginButton(Context context, final LoginInfo loginInfo) {
        super(context);

        this.loginInfo = loginInfo;

        LayoutInflater li = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        li.inflate(R.layout.gt_button_icon, this, true);

        TextView textView = (TextView) findViewById(R.id.lblTitle);
        textView.setText(loginInfo.title);
        // textColor and backgroundColor are treated as resource ids and resolved through
        // resources, not used as raw colour values.
        textView.setTextColor(getResources().getColor(loginInfo.textColor));

        ImageView imageView = (ImageView) findViewById(R.id.imageView);
        // An icon of -1 means no icon; the image view is set to GONE so it takes no space in the
        // row.
        if(loginInfo.icon != -1) {
            imageView.setImageResource(loginInfo.icon);
        } else {
            imageView.setVisibility(View.GONE);
        }

        setBackgroundResource(loginInfo.backgroundColor);
    }
}
