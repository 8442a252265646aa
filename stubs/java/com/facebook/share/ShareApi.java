// Stand-in for the Facebook SDK's ShareApi: posts the content to the logged-in account's timeline,
// kept here in memory, and answers success; without a logged-in account it fails.
package com.facebook.share;

import com.facebook.AccessToken;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.model.SharePhotoContent;

import java.util.ArrayList;
import java.util.List;

public class ShareApi {
    public static final List<SharePhotoContent> POSTS = new ArrayList<>();

    public static void share(SharePhotoContent content, FacebookCallback<Sharer.Result> callback) {
        AccessToken token = AccessToken.getCurrentAccessToken();
        if (token == null) {
            callback.onError(new FacebookException("No logged-in Facebook account"));
            return;
        }
        POSTS.add(content);
        callback.onSuccess(new Sharer.Result());
    }
}
