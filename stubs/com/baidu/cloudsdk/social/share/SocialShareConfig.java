// Stand-in for Baidu's social-share SDK, which no registry serves: only what BDSharePlugin uses.
package com.baidu.cloudsdk.social.share;

import android.content.Context;

import com.baidu.cloudsdk.social.core.MediaType;

import java.util.ArrayList;
import java.util.List;

/** The platforms the app's share menu offers, kept for the whole app. */
public class SocialShareConfig {
    private static final SocialShareConfig INSTANCE = new SocialShareConfig();

    List<MediaType> supportedMediaTypes = new ArrayList<MediaType>();

    public static SocialShareConfig getInstance(Context context) {
        return INSTANCE;
    }

    public void setSupportedMediaTypes(List<MediaType> types) {
        supportedMediaTypes = new ArrayList<MediaType>(types);
    }
}
