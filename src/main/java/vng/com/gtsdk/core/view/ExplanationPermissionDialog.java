/*
 * A full-screen dialog with no title explains a permission request and offers OK and deny buttons,
 * passing the choice to an ExplanationListener. onCreate inflates the layout and binds both
 * buttons, so setup only works once the dialog has been created, because it writes to those button
 * fields. OK calls onComplete without dismissing and leaves closing to the listener, while deny
 * calls onCancel and then dismisses. When registered as a global-layout listener, the dialog also
 * caps the height of its main layout according to the screen density bucket.
 */
package vng.com.gtsdk.core.view;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import vng.com.gtsdk.R;
import vng.com.gtsdk.core.helper.Utils;

public class ExplanationPermissionDialog extends Dialog implements ViewTreeObserver.OnGlobalLayoutListener {
    private ExplanationListener listener;
    private Button btnOK;
    private Button btnDeny;

    public ExplanationPermissionDialog(Activity activity, ExplanationListener listener) {
        super(activity);
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Android requires window features to be requested before content is set, so this call has
        // to stay ahead of setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.gt_explaination_permission);
        // Back presses and outside touches cannot close the dialog, so it only leaves through its
        // buttons or an explicit dismiss.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        // A transparent window background means only the layout's own drawing is visible around
        // the content.
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        btnOK = (Button) findViewById(R.id.btnOK);
        btnOK.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                // OK reports completion but leaves the dialog open; the listener decides when to
                // dismiss it.
                if (listener != null)
                    listener.onComplete();
            }
        });

        btnDeny = (Button) findViewById(R.id.btnDeny);
        btnDeny.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                if (listener!= null)
                    listener.onCancel();
                ExplanationPermissionDialog.this.dismiss();
            }
        });

    }

    /**
     * btnOK and btnDeny are only assigned in onCreate, so calling this before the dialog is
     * created has no buttons to set text on.
     */
    public void setup(String title,String message, String okBtn, String denyBtn){
        ((TextView) findViewById(R.id.txtvTitleExplaination)).setText(title);
        ((TextView) findViewById(R.id.permission_context)).setText(message);
        btnOK.setText(okBtn);
        btnDeny.setText(denyBtn);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        if (action == MotionEvent.ACTION_OUTSIDE) {
            Utils.printLog("Touch outside the dialog ******************** ");
        }
        // Returning false marks every touch as not consumed; outside touches are logged and
        // nothing else.
        return false;
    }

    @Override
    public void onGlobalLayout() {
        Display display = Utils.getActivity().getWindowManager().getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics);
        Utils.printLog(metrics.widthPixels + ":" + metrics.heightPixels + ";" + metrics.density);
        // maximum dialog height depends on the screen density bucket
        int height=0;
        // Each bucket's base value is multiplied by the density factor, for example high density
        // 1.5 gives 240 × 1.5 = 360 px, medium 1.0 gives 160 px, low 0.75 gives 90 px, and any
        // other bucket such as density 2.0 gives 300 × 2.0 = 600 px.
        switch (metrics.densityDpi){
            case DisplayMetrics.DENSITY_HIGH:
                height= (int) (240*metrics.density);
                break;
            case DisplayMetrics.DENSITY_MEDIUM:
                height= (int) (160*metrics.density);
                break;
            case DisplayMetrics.DENSITY_LOW:
                height= (int) (120*metrics.density);
                break;
            default:
                height= (int) (300*metrics.density);
        }
        LinearLayout mainLayout= (LinearLayout) findViewById(R.id.main_layout);
        // The layout is only ever shrunk; a shorter layout keeps its params, while a taller one
        // gets brand-new params that keep the full width and set the capped height.
        if (mainLayout.getHeight()>height)
        {
            LinearLayout.LayoutParams params=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,height);
            mainLayout.setLayoutParams(params);
        }
    }

    /**
     * Callbacks for the two buttons: onComplete for OK, onCancel for deny.
     */
    public interface ExplanationListener {
        public void onComplete();
        public void onCancel();
    }
}
