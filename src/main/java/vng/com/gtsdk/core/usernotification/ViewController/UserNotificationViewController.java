/*
 * Shows a web page inside this view controller's layout and reports back through a listener when
 * the user taps the close image. The constructor stores the listener and URL, then calls initUI,
 * which finds the web view and close button in the inflated view, sets up the page, starts loading
 * the URL and wires the close handler. The close handler reads the listener field when it is
 * tapped, so a listener passed to the setter later applies to later taps.
 */
package vng.com.gtsdk.core.usernotification.ViewController;

import android.graphics.Bitmap;
import android.net.http.SslError;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import vng.com.gtsdk.R;
import vng.com.gtsdk.core.ViewController;

public class UserNotificationViewController extends ViewController {
    private UserNotificationListener mUserNotificationListener = null;
    /**
     * Starts as an empty string; the constructor replaces it with whatever URL is passed in, null
     * included.
     */
    private String mUrl = "";

    public UserNotificationViewController(int layoutId, String url, UserNotificationListener userNotificationListener) {
        super(layoutId);
        this.mUserNotificationListener = userNotificationListener;
        // The URL has to be assigned before initUI runs, because initUI hands it straight to
        // loadUrl; in the other order the empty default would be loaded.
        mUrl = url;
        this.initUI();
    }

    public UserNotificationListener getUserNotificationListener() {
        return this.mUserNotificationListener;
    }

    public void setUserNotificationListener(UserNotificationListener userNotificationListener) {
        this.mUserNotificationListener = userNotificationListener;
    }

    protected void initUI(){

        // The layout passed to super must contain views with the ids webview and close, since both
        // are looked up here and used without checks.
        final WebView webView = (WebView) this.view.findViewById (R.id.webview);

        webView.setVerticalScrollBarEnabled(false);

        WebChromeClient webChromeClient = new WebChromeClient();
        webView.setWebChromeClient(webChromeClient);

        webView.getSettings().setJavaScriptEnabled(true);
        webView.setHorizontalScrollBarEnabled(false);

        webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        webView.loadUrl(mUrl);

        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLoadWithOverviewMode(true);

        webView.setWebViewClient(new WebViewClient() {
            int count=0;

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                count ++;
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {

                // The error code becomes the log tag and the description the message, so failures
                // are filtered in the log by their numeric code.
                Log.e(String.valueOf(errorCode), description);
                // -2 is a host lookup failure: show an offline notice instead
                if (errorCode==-2)
                {
                    // Swaps the failing page for an inline white HTML notice; returning early
                    // skips the default error handling below.
                    view.loadData("<html><body style='background: #fff;'><h1>Network is not stable. Please check your network connection Wifi/3g</h1></body></html>", "text/html; charset=UTF-8", null);
                    return;
                }
                super.onReceivedError(view, errorCode, description, failingUrl);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning false lets the WebView load every link the page navigates to, instead
                // of passing it to another app.
                return false;

            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }



            @Override
            public void onReceivedSslError(WebView view,
                                           SslErrorHandler handler, SslError error) {

                super.onReceivedSslError(view, handler, error);
                // Cancelling the handler stops the load whenever the certificate check reports an
                // error, so such pages are not shown.
                handler.cancel();
            }

        });

        // Makes the web view fill its RelativeLayout parent in both directions; requestLayout asks
        // for a new layout pass so the new params take effect.
        RelativeLayout.LayoutParams params= new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT) ;
        webView.setLayoutParams(params);
        webView.requestLayout();

        ImageView btnClose = (ImageView) this.view.findViewById(R.id.close);
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener set, tapping close does nothing; this controller never
                // dismisses itself here.
                if (mUserNotificationListener != null)
                    mUserNotificationListener.onComplete();
            }
        });
    }

    @Override
    protected void setupLocalizable() {

    }


}
