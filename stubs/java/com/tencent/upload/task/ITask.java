// Stand-in for the cloud picture upload SDK's ITask: base of the upload and delete tasks; a task
// without a signature (auth) is refused, as the cloud would.
package com.tencent.upload.task;

import android.text.TextUtils;

import java.io.File;

public abstract class ITask {
    public enum TaskState {
        SENDING,
        SUCCEED,
        FAILED
    }

    protected String auth;

    public void setAuth(String auth) {
        this.auth = auth;
    }

    protected boolean isSigned() {
        return !TextUtils.isEmpty(auth);
    }

    /** Runs the task against the local folder that stands in for the app's cloud space. */
    public abstract void run(File store);
}
