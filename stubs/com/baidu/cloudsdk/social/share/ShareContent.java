// Stand-in for Baidu's social-share SDK, which no registry serves: only what BDSharePlugin uses.
package com.baidu.cloudsdk.social.share;

import android.net.Uri;

/** What is shared: title, text, link and image. */
public class ShareContent {
    String title;
    String content;
    String linkUrl;
    Uri imageUri;

    public ShareContent() {
    }

    public ShareContent(String title, String content, String linkUrl) {
        this(title, content, linkUrl, null);
    }

    public ShareContent(String title, String content, String linkUrl, Uri imageUri) {
        this.title = title;
        this.content = content;
        this.linkUrl = linkUrl;
        this.imageUri = imageUri;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setLinkUrl(String linkUrl) {
        this.linkUrl = linkUrl;
    }

    public void setImageUri(Uri imageUri) {
        this.imageUri = imageUri;
    }
}
