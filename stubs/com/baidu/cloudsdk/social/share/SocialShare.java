// Stand-in for Baidu's social-share SDK, which no registry serves: only what BDSharePlugin uses.
// It posts nowhere: picking a platform reports the share as done.
package com.baidu.cloudsdk.social.share;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;

import com.baidu.cloudsdk.BaiduException;
import com.baidu.cloudsdk.IBaiduListener;
import com.baidu.cloudsdk.social.core.MediaType;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/** Shows the share menu: one item for each supported platform. */
public class SocialShare {
    public enum UIWidgetStyle {
        DEFAULT
    }

    private final Context context;

    private SocialShare(Context context) {
        this.context = context;
    }

    public static SocialShare getInstance(Context context, String clientId) {
        return new SocialShare(context);
    }

    public void show(View view, final ShareContent content, UIWidgetStyle style, final IBaiduListener listener) {
        NetworkInfo network = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        if (network == null || !network.isConnected()) {
            listener.onError(new BaiduException("no network connection"));
            return;
        }
        final List<MediaType> types = SocialShareConfig.getInstance(context).supportedMediaTypes;
        String[] items = new String[types.size()];
        for (int i = 0; i < items.length; i++) {
            items[i] = types.get(i).name();
        }
        new AlertDialog.Builder(view.getContext())
                .setTitle(content.title)
                .setItems(items, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            listener.onComplete(new JSONObject().put("mediaType", types.get(which).name()).put("url", content.linkUrl));
                        } catch (JSONException e) {
                            listener.onError(new BaiduException(e.toString()));
                        }
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    public void onCancel(DialogInterface dialog) {
                        listener.onCancel();
                    }
                })
                .show();
    }
}
