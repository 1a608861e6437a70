// Stand-in for Baidu's social-share SDK, which no registry serves: only what BDSharePlugin uses.
package com.baidu.cloudsdk.social.core;

import android.content.Context;

/** The stand-in signs in nowhere, so it holds no sessions and has none to remove. */
public class SessionManager {
    public static SessionManager getInstance(Context context) {
        return new SessionManager();
    }

    public void removeAll() {
    }
}
