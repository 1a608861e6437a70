// Stand-in for Baidu's social-share SDK, which no registry serves: only what BDSharePlugin uses.
package com.baidu.cloudsdk;

import org.json.JSONArray;
import org.json.JSONObject;

/** How a share reports back. */
public interface IBaiduListener {
    void onComplete(JSONObject response);

    void onComplete(JSONArray response);

    void onComplete();

    void onCancel();

    void onError(BaiduException error);
}
