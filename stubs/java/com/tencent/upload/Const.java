// Stand-in for the cloud picture upload SDK's Const: the file types an UploadManager serves.
package com.tencent.upload;

public class Const {
    public enum FileType {
        Photo
    }
}
