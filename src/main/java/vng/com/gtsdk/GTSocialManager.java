/*
 * Builds one social module per entry of gameInfo.modules and passes activity-result, start, stop
 * and logout calls to each of them in order. Each entry's name selects a class by reflection; for
 * example, name "Xyz" loads vng.com.gtsdk.gtxyzkit.social.GTXyzSocial, constructed with the
 * activity and that entry's JSON. INIT replaces shared on every call, and GTSDK calls it after
 * gameInfo is loaded.
 */
package vng.com.gtsdk;

import android.app.Activity;
import android.content.Intent;

import java.lang.reflect.Constructor;

import org.json.JSONArray;
import org.json.JSONObject;

import vng.com.gtsdk.core.helper.Utils;
import vng.com.gtsdk.core.social.SocialModule;

public class GTSocialManager{

    public static GTSocialManager shared;

    private SocialModule[] modules;

    public static void INIT(Activity context){
        shared = new GTSocialManager(context);
    }

    /**
     * Matches the exact runtime class, not subclasses. Returns null when no module matches.
     */
    public static SocialModule getModule(Class classSocial){
        for (int i=0; i< shared.modules.length; i++) {
            SocialModule module = shared.modules[i];
            if (module.getClass() == classSocial){
                return module;
            }
        }
        return null;
    }

    public GTSocialManager(Activity context){
        try {
            JSONArray modules = GTSDK.shared.gameInfo.modules;

            int lengthModules = modules.length();

            this.modules = new SocialModule[lengthModules];

            for (int i = 0; i < lengthModules; i++) {

                JSONObject module = modules.getJSONObject(i);

                String type = module.getString("name");

                Class<?> clazz = Class.forName("vng.com.gtsdk.gt"+type.toLowerCase()+"kit.social.GT" + type + "Social");

                Constructor<?> ctor = clazz.getConstructor(Activity.class, JSONObject.class);
                ctor.setAccessible(true);

                SocialModule socialModule = (SocialModule) ctor.newInstance(context, module);
                // The configured name is stored on the module so that getModule(String) can find
                // it.
                socialModule.name = type;

                this.modules[i] = socialModule;
            }
        } catch (Exception e) {
            // Any lookup, reflection or JSON error is passed to Utils.throwException.
            Utils.throwException(e);
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data){
        for (SocialModule module : this.modules) {
            module.onActivityResult(requestCode, resultCode, data);
        }
    }

    public void onStart(){
        for (SocialModule module : this.modules) {
            module.onStart();
        }
    }

    public void onStop(){
        for (SocialModule module : this.modules) {
            module.onStop();
        }
    }

    /**
     * Compares lower-cased names, so the lookup ignores case. The first match wins, and null means
     * none matched.
     */
    public SocialModule getModule(String name) {

        String key = name.toLowerCase();

        SocialModule currentModule;

        for (int i = 0; i < this.modules.length; i++) {
            currentModule = this.modules[i];
            if(currentModule.name.toLowerCase().equals(key)){
                return currentModule;
            }
        }

        return null;
    }

    public void logout() {
        for (SocialModule module : this.modules) {
            module.logout();
        }
    }
}
