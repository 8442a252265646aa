package vng.com.gtsdk.core.social;

import android.content.Intent;

/**
 * One social kit loaded by GTSocialManager; name is the module name from GTSDK.json.
 */
public abstract class SocialModule {
    public String name;

    public abstract void logout();

    public abstract void onActivityResult(int requestCode, int resultCode, Intent data);

    public abstract void onStart();

    public abstract void onStop();
}
