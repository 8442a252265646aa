package vng.com.gtsdk.core.helper;

import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleObserver;
import android.arch.lifecycle.OnLifecycleEvent;
import android.content.Context;

import vng.com.gtsdk.core.socket.GTSocketManager;

/**
 * Observes the app's process lifecycle: when the app goes to the background the log sockets are
 * closed, and when it comes back they are opened again.
 */
public class GTLifecycleListener implements LifecycleObserver {

    private final Context context;
    /**
     * Set while the sockets are closed, so the first start, when they are already open, opens no
     * second pair.
     */
    private boolean stopped = false;

    public GTLifecycleListener(Context context) {
        this.context = context;
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    public void onAppBackground() {
        GTSocketManager.getInstance().stop();
        stopped = true;
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    public void onAppForeground() {
        if (stopped) {
            stopped = false;
            GTSocketManager.init(context);
        }
    }
}
