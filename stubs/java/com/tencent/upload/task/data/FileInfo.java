// Stand-in for the cloud picture upload SDK's FileInfo: where an uploaded file now lives.
package com.tencent.upload.task.data;

public class FileInfo {
    public String fileId;
    public String url;
}
