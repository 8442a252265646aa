// Stand-in for Google Play services' PendingResult: the result is worked out when a callback is
// set and handed to it on the main thread.
package com.google.android.gms.common.api;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Callable;

public class PendingResult<R> {
    private final Callable<R> work;

    public PendingResult(Callable<R> work) {
        this.work = work;
    }

    public void setResultCallback(final ResultCallback<R> callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                try {
                    callback.onResult(work.call());
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            }
        });
    }
}
