/*
 * Opens a social share menu from a Cordova call and reports the outcome back to that call later.
 * execute builds a ShareContent from four positional arguments, filling defaults where one is JSON
 * null, prepares the share SDK, and hands the menu to _showShareMenu, which shows it on the UI
 * thread. The call is answered at once with a kept NO_RESULT. DefaultListener later settles it
 * with success or error through the callbackContext field. That field, shareContent and
 * mDefaultListener are replaced on every execute, so the listener answers the most recent call.
 */
package com.dormerio.trainmanagement;

import android.content.Context;
import android.net.Uri;
import android.util.Log;
import android.widget.Toast;

import com.baidu.cloudsdk.BaiduException;
import com.baidu.cloudsdk.IBaiduListener;
import com.baidu.cloudsdk.social.core.MediaType;
import com.baidu.cloudsdk.social.core.SessionManager;
import com.baidu.cloudsdk.social.oauth.SocialConfig;
import com.baidu.cloudsdk.social.share.ShareContent;
import com.baidu.cloudsdk.social.share.SocialShare;
import com.baidu.cloudsdk.social.share.SocialShareConfig;

import java.util.ArrayList;
import java.util.List;

import org.apache.cordova.api.CallbackContext;
import org.apache.cordova.api.CordovaPlugin;
import org.apache.cordova.api.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BDSharePlugin extends CordovaPlugin 
{
	private static final String TAG ="showMenu";	
	private ShareContent mPageContent = new ShareContent("示例网", "欢迎使用示例网官方网站www.sample-site.example", "http://www.sample-site.example/");
	private ShareContent mImageContent =new ShareContent("百度开发中心", "欢迎使用示例网官方网站http://www.sample-site.example/", "http://www.sample-site.example/", Uri.parse("http://apps.bdimg.com/developer/static/04171450/developer/images/icon/terminal_adapter.png"));
	/**
	 * Created anew on each showMenu call; its methods answer through the callbackContext field,
	 * not through the context that was current when the listener was made.
	 */
	private DefaultListener mDefaultListener;
	private String clientID;  
	/**
	 * Built once per plugin instance on the first showMenu, so the supported media types are set
	 * on the share config only at that point.
	 */
	private List<MediaType> list; 	
	private ShareContent shareContent;
	/**
	 * Holds the context of the latest execute; DefaultListener reports into it once the share
	 * finishes.
	 */
	private CallbackContext callbackContext = null;
	public static final String DORMERIO_URL = "http://www.sample-site.example";	
	public static final String DORMERIO_IMGURL = "http://www.sample-site.example/App_Uploads/logo.jpg";	
	
	@Override
	public boolean execute(String action, JSONArray args, CallbackContext callbackContext) {  
		this.callbackContext = callbackContext;
		boolean bl = true; // 执行正确标识
		try {	
			
			if ("showMenu".equals(action)) {
				 
				// Reading all four indexes here means a call with fewer than four arguments throws
				// JSONException before anything is built, and is answered with JSON_EXCEPTION.
				Log.e(TAG, "--data1-->" + args.getString(0) + "--data2-->" + args.getString(1)+ "--data3-->" + args.getString(2)+ "--data4-->" + args.getString(3));
				
				shareContent = new ShareContent();
				
				// Title, link and image fall back to fixed defaults when their argument is JSON
				// null; the content at index 1 has no fallback.
				if (!args.isNull(0)) 
				{
					shareContent.setTitle(args.getString(0));
				}else{
					shareContent.setTitle("示例网");
				}
				
				shareContent.setContent(args.getString(1));
				
				if (!args.isNull(2)) 
				{
					shareContent.setLinkUrl(args.getString(2));
				}else
				{
					shareContent.setLinkUrl(DORMERIO_URL);
				}
				
				if (!args.isNull(3)) 
				{
					shareContent.setImageUri(Uri.parse(args.getString(3)));
				}else
				{
					shareContent.setImageUri(Uri.parse(DORMERIO_IMGURL));
				}
				
				Context context = this.cordova.getActivity();
				Log.e(TAG, "-->"+ context+"<--");				
	            
                // The client id is the one configured for the Baidu media type, and the
                // SocialShare instance is obtained with it.
                clientID = SocialConfig.getInstance(context).getClientId(MediaType.BAIDU);
                SocialShare socialShare = SocialShare.getInstance(context, clientID);
                // Every call clears the sessions held by SessionManager before the menu is shown.
                SessionManager.getInstance(context).removeAll();
                SocialShareConfig mShareConfig = SocialShareConfig.getInstance(context);
                mDefaultListener = new DefaultListener();

                if(null == list) {
                    list = new ArrayList<MediaType>();
                    //put the platform you need in this list
                    list.add(MediaType.SINAWEIBO);
                    list.add(MediaType.QQWEIBO);                    
                    list.add(MediaType.RENREN);
                    list.add(MediaType.KAIXIN);
                    mShareConfig.setSupportedMediaTypes(list);
                }                
                // The menu is only posted here; the share result arrives later through
                // mDefaultListener, after execute has returned.
                _showShareMenu(socialShare);
                  
				// 结果正确返回
                PluginResult mPlugin = new PluginResult(PluginResult.Status.NO_RESULT );
                mPlugin.setKeepCallback(true); // 设置回调保留, 调用success和error回调方法使用.
                callbackContext.sendPluginResult(mPlugin);				
			}				
			
			else {  
                // Any action other than showMenu is answered INVALID_ACTION, and execute returns
                // false.
                callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.INVALID_ACTION)); // 无效方法
                bl = false;
            }  
			
		} catch (JSONException e) {  
            e.printStackTrace();  
            callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.JSON_EXCEPTION));
            bl = false;
        } 
		
        return bl;
    }
	
	/**
	 * The Runnable reads shareContent and mDefaultListener when it runs on the UI thread, not when
	 * it is posted, so it shows whatever the latest execute stored in them.
	 */
	public synchronized void _showShareMenu(final SocialShare socialShare) 
	{
        Runnable runnable = new Runnable() { 
             public void run()
             { 
            	socialShare.show(webView, shareContent, SocialShare.UIWidgetStyle.DEFAULT, mDefaultListener);
          } 
        };          		
    this.cordova.getActivity().runOnUiThread(runnable);
	}
	
    /**
     * Overload taking a callback id: it stores the id in callback and returns a kept NO_RESULT
     * without building content or showing any menu.
     */
    public PluginResult execute(String action, JSONArray data, String callbackID) {  
        PluginResult mPlugin;  
          
        this.callback = callbackID;  
          
        try {  
            mPlugin = new PluginResult(PluginResult.Status.NO_RESULT );
            mPlugin.setKeepCallback(true);   	
          } catch (Exception e) {  
              e.printStackTrace();  
              mPlugin = new PluginResult(PluginResult.Status.JSON_EXCEPTION);  
          }  
          
          return mPlugin;  
      }  
	
    public String callback; 
    
    /**
     * All three onComplete variants show a toast and call success. onCancel only logs, so a
     * cancelled share leaves the callback open with no answer. onError shows the authorized_failed
     * string and calls error with "error".
     */
    private class DefaultListener implements IBaiduListener {
        @Override
        public void onComplete(JSONObject response) {
            Log.d(TAG, "onComplete" + response.toString());
            Toast.makeText(cordova.getActivity(), "分享成功-1", Toast.LENGTH_SHORT).show();
            callbackContext.success();
        }
        @Override
        public void onComplete(JSONArray response) {
            Log.d(TAG, "onComplete" + response.toString());
            Toast.makeText(cordova.getActivity(), "分享成功-2", Toast.LENGTH_SHORT).show();
            callbackContext.success();
        }
        @Override
        public void onComplete() {
            Log.d(TAG, "onComplete");
            Toast.makeText(cordova.getActivity(), "分享成功-3", Toast.LENGTH_SHORT).show();
            callbackContext.success();
        }
        @Override
        public void onCancel() {
            Log.d(TAG, "onCancel");
        }
        @Override
        public void onError(BaiduException error) {
            Log.d(TAG, "onError" + error.toString());
            Toast.makeText(cordova.getActivity(), R.string.authorized_failed, Toast.LENGTH_SHORT).show();
            callbackContext.error("error");
        }
    }

}
