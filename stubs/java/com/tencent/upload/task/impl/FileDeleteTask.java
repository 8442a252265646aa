// Stand-in for the cloud picture upload SDK's FileDeleteTask: removes a file kept by an upload.
package com.tencent.upload.task.impl;

import com.tencent.upload.Const;
import com.tencent.upload.task.ITask;

import java.io.File;

public class FileDeleteTask extends ITask {
    public interface IListener {
        void onSuccess(Void result);
        void onFailure(int ret, String msg);
    }

    private final String fileId;
    private final String bucket;
    private final IListener listener;

    public FileDeleteTask(String fileId, Const.FileType type, String bucket, IListener listener) {
        this.fileId = fileId;
        this.bucket = bucket;
        this.listener = listener;
    }

    @Override
    public void run(File store) {
        if (!isSigned()) {
            listener.onFailure(-1, "no signature");
            return;
        }
        File file = new File(new File(store, bucket), fileId);
        if (file.isFile() && file.delete()) {
            listener.onSuccess(null);
        } else {
            listener.onFailure(-2, "file not found: " + fileId);
        }
    }
}
