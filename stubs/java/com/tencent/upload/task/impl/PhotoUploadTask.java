// Stand-in for the cloud picture upload SDK's PhotoUploadTask: copies the local picture into the
// bucket folder under its fileId, reporting progress, then the fileId and a file url.
package com.tencent.upload.task.impl;

import android.net.Uri;

import com.tencent.upload.task.ITask;
import com.tencent.upload.task.IUploadTaskListener;
import com.tencent.upload.task.data.FileInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Checks the signature and the source file, then copies the picture to store/bucket/fileId in
 * 8192-byte chunks, sending state, progress and result to the listener; each failure sends FAILED
 * with code -1, -2 or -3.
 */
public class PhotoUploadTask extends ITask {
    private final String filePath;
    private final IUploadTaskListener listener;
    private String bucket;
    private String fileId;

    public PhotoUploadTask(String filePath, IUploadTaskListener listener) {
        this.filePath = filePath;
        this.listener = listener;
    }

    public void setBucket(String bucket) {
        this.bucket = bucket;
    }

    public void setFileId(String fileId) {
        this.fileId = fileId;
    }

    @Override
    public void run(File store) {
        File source = new File(filePath);
        if (!isSigned()) {
            fail(-1, "no signature");
            return;
        }
        if (!source.isFile()) {
            fail(-2, "file not found: " + filePath);
            return;
        }
        File target = new File(new File(store, bucket), fileId);
        listener.onUploadStateChange(TaskState.SENDING);
        try {
            target.getParentFile().mkdirs();
            long total = source.length();
            long sent = 0;
            byte[] buffer = new byte[8192];
            try (InputStream in = new FileInputStream(source); OutputStream out = new FileOutputStream(target)) {
                int n;
                while ((n = in.read(buffer)) > 0) {
                    out.write(buffer, 0, n);
                    sent += n;
                    listener.onUploadProgress(total, sent);
                }
            }
        } catch (IOException e) {
            fail(-3, e.getMessage());
            return;
        }
        FileInfo info = new FileInfo();
        info.fileId = fileId;
        info.url = Uri.fromFile(target).toString();
        listener.onUploadStateChange(TaskState.SUCCEED);
        listener.onUploadSucceed(info);
    }

    private void fail(int ret, String msg) {
        listener.onUploadStateChange(TaskState.FAILED);
        listener.onUploadFailed(ret, msg);
    }
}
