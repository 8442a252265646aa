// Stand-in for the cloud picture upload SDK's UploadManager: the "cloud" is a local folder,
// files/<persistenceId>/<appid>/<bucket>/<fileId>, and each task runs there at once.
package com.tencent.upload;

import android.content.Context;

import com.tencent.upload.task.ITask;

import java.io.File;

public class UploadManager {
    private final File store;

    public UploadManager(Context context, String appid, Const.FileType type, String persistenceId) {
        store = new File(new File(context.getFilesDir(), persistenceId), appid);
    }

    public void upload(ITask task) {
        task.run(store);
    }

    public void sendCommand(ITask task) {
        task.run(store);
    }
}
