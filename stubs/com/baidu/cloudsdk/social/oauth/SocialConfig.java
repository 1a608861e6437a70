// Stand-in for Baidu's social-share SDK, which no registry serves: only what BDSharePlugin uses.
package com.baidu.cloudsdk.social.oauth;

import android.content.Context;

import com.baidu.cloudsdk.social.core.MediaType;

/** The stand-in holds no account, so it has no client id for any platform. */
public class SocialConfig {
    public static SocialConfig getInstance(Context context) {
        return new SocialConfig();
    }

    public String getClientId(MediaType type) {
        return null;
    }
}
