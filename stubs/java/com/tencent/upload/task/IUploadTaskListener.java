// Stand-in for the cloud picture upload SDK's IUploadTaskListener: callbacks of a PhotoUploadTask.
package com.tencent.upload.task;

import com.tencent.upload.task.data.FileInfo;

public interface IUploadTaskListener {
    void onUploadSucceed(FileInfo result);
    void onUploadFailed(int ret, String msg);
    void onUploadProgress(long totalSize, long sendSize);
    void onUploadStateChange(ITask.TaskState state);
}
