/*
 * Base for SDK screens, holding the root view and whether back may dismiss it. Both constructors
 * build the view, then call setupLocalizable, which throws unless a subclass overrides it.
 */
package vng.com.gtsdk.core;

import android.content.Intent;
import android.view.View;

import vng.com.gtsdk.core.helper.Utils;

public class ViewController {

    protected View view;
    public boolean allowBackButton = false;

    public void setView(View v) {
        view = v;
    }

    public View getView() {
        return view;
    }

    public ViewController(int layoutId) {

        view = Utils.createView(layoutId);
        setupLocalizable();
    }

    public ViewController() {

        view = new View(Utils.getActivity());
        setupLocalizable();
    }

    protected void setupLocalizable() {

        // An override runs from the constructor, before the subclass's fields are initialised.
        Utils.throwException(new Exception("This method need be override!!!"));
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data){}

    public void onResume(){}
}
