/*
 * Lets Cordova scripts scan a barcode through an external capture activity, and asks another
 * activity to encode text. execute reads each action's arguments by position, defaulting the ones
 * that are absent, calls scan or encode, and then answers with a kept NO_RESULT. scan starts the
 * capture activity for a result under REQUEST_CODE. onActivityResult later settles the stored
 * callbackContext with the scanned text or with an error. encode only starts its activity and
 * reports nothing back.
 */
package com.dormerio.trainmanagement;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.util.Log;

import org.apache.cordova.api.CallbackContext;
import org.apache.cordova.api.CordovaPlugin;
import org.apache.cordova.api.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;

public class BarcodeScanner extends CordovaPlugin 
{
	/**
	 * Replaced by each execute, so a scan result is delivered to the most recent caller.
	 */
	private CallbackContext callbackContext = null;
	public String callback;
	public static final String defaultInstallTitle = "Install Barcode Scanner?";
	public static final String defaultInstallMessage = "This requires the free Barcode Scanner app. Would you like to install it now?";
	public static final String defaultYesString = "Yes";
	public static final String defaultNoString = "No";
	
	/**
	 * onActivityResult acts only on results carrying this request code and ignores all others.
	 */
	public static final int REQUEST_CODE = 195543262; //0xba7c0de
	
	@Override
	public boolean execute(String action, JSONArray data,
			CallbackContext callbackContext) throws JSONException 
	{
		boolean bl = true; // 执行正确标识
		this.callbackContext = callbackContext;
		try 
		{
		Log.e("--action encode->","--->"+ action+"<--");
		if (action.equals("encode")) 
		{
			// Each encode argument is optional by position. A missing one stays an empty string,
			// so an empty array still calls encode with six empty strings.
			String encodeText = "";
			if (data.length() > 0) 
			{
				encodeText = data.getString(0);
			}
            
			String encodeTextFormat = "";
			if (data.length() > 1) {
				encodeTextFormat = data.getString(1);
			}
            
			String encodeTitle = "";
			if (data.length() > 2) 
			{
				encodeTitle = data.getString(2);
			}
			
			String encodeMessage = "";
			if (data.length() > 3) 
			{
				encodeMessage = data.getString(3);
			}
            
			String encodeButtonYes = "";
			if (data.length() > 4) 
			{
				encodeButtonYes = data.getString(4);
			}
            
			String encodeButtonNo = "";
			if (data.length() > 5) 
			{
				encodeButtonNo = data.getString(5);
			}
			encode(encodeTextFormat, encodeText, encodeTitle, encodeMessage, encodeButtonYes, encodeButtonNo);
		}
		else if (action.equals("scan")) 
		{
			// Scan arguments are positional too. A missing title stays null, and the other four
			// fall back to the English install prompt constants.
			String scanTitle = null;
			if (data.length() > 0) 
			{
				scanTitle = data.getString(0);
			}
			String scanInstallTitle = defaultInstallTitle;
			if (data.length() > 1) 
			{
				scanInstallTitle = data.getString(1);
			}
			String scanInstallMessage = defaultInstallMessage;
			if (data.length() > 2) 
			{
				scanInstallMessage = data.getString(2);
			}
			String scanInstallButtonYes = defaultYesString;
			if (data.length() > 3) 
			{
				scanInstallButtonYes = data.getString(3);
			}
			String scanInstallButtonNo = defaultNoString;
			if (data.length() > 4) 
			{
				scanInstallButtonNo = data.getString(4);
			}
            scan(scanTitle, scanInstallTitle, scanInstallMessage, scanInstallButtonYes, scanInstallButtonNo);
		}
		else
		{
			callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.INVALID_ACTION)); // 无效方法
            // Returns false straight after INVALID_ACTION, skipping the NO_RESULT below.
            return false;
		}
		
		// Reached for both encode and scan. Keeping the callback open lets onActivityResult answer
		// it later.
		PluginResult mPlugin = new PluginResult(PluginResult.Status.NO_RESULT );
        mPlugin.setKeepCallback(true); // 设置回调保留, 调用success和error回调方法使用.
        callbackContext.sendPluginResult(mPlugin);
		} 
		catch (JSONException e) 
		{  
            e.printStackTrace();  
            callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.JSON_EXCEPTION));
            bl = false;
        } 
		return bl;
	}
	
	/**
	 * Overload taking a callback id: it handles only scan, storing the id in callback and
	 * returning a kept NO_RESULT. Any other action, encode included, gets INVALID_ACTION, and a
	 * bad argument gets JSON_EXCEPTION.
	 */
	public PluginResult execute(String action, JSONArray data, String callbackID) 
	{
		PluginResult mPlugin;  
		this.callback = callbackID;
		// Check argument length
		 try 
		 {
		if(action.equals("scan")){
			String scanTitle = null;
			if (data.length() > 0) {
				scanTitle = data.getString(0);
			}			

			String scanInstallTitle = defaultInstallTitle;
			if (data.length() > 1) 
			{
				scanInstallTitle = data.getString(1);
			}

			String scanInstallMessage = defaultInstallMessage;
			if (data.length() > 2) 
			{
				scanInstallMessage = data.getString(2);
			}

			String scanInstallButtonYes = defaultYesString;
			if (data.length() > 3) 
			{
				scanInstallButtonYes = data.getString(3);
			}

			String scanInstallButtonNo = defaultNoString;
			if (data.length() > 4) 
			{
				scanInstallButtonNo = data.getString(4);
			}
				scan(scanTitle, scanInstallTitle, scanInstallMessage,
					scanInstallButtonYes, scanInstallButtonNo);
				mPlugin = new PluginResult(PluginResult.Status.NO_RESULT);
				mPlugin.setKeepCallback(true);

			} 
			else 
			{
				mPlugin = new PluginResult(PluginResult.Status.INVALID_ACTION);
			}
		 } 
		 catch (JSONException e) 
		 {
			 e.printStackTrace();
			 mPlugin = new PluginResult(PluginResult.Status.JSON_EXCEPTION);
	     }
		 
		return mPlugin;
	 }
	
	public void scan(String scanTitle, String scanInstallTitle,
			String scanInstallMessage, String scanInstallButtonYes,
			String scanInstallButtonNo) 
	{
		// Needs an installed activity that filters for this action. Otherwise the exception is
		// logged and answered as an error.
		Intent intentScan = new Intent("com.zxing.activity.CaptureAction");
		try
		{
			// Passing this plugin makes Cordova route the activity's result to onActivityResult
			// below.
			this.cordova.startActivityForResult(this, intentScan,
					BarcodeScanner.REQUEST_CODE);  		
			}
			catch(ActivityNotFoundException anfe) 
			{
				Log.e("ActivityNotFoundException", anfe.toString());
				callbackContext.error(anfe.toString());
			}

	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) 
	{
		if(requestCode == REQUEST_CODE)
		{
			// Any result code other than RESULT_OK, including a cancel, is answered with the error
			// message.
			if(resultCode == Activity.RESULT_OK)
			{
				// The scanned text comes from the SCAN_RESULT extra; the format extra is read only
				// for the log line.
				String contents = intent.getStringExtra("SCAN_RESULT");
				String formatName = intent.getStringExtra("SCAN_RESULT_FORMAT");

				Log.i("BarcodeScanner"," 条形码为:"+contents+" 条码类型为: "+formatName);
				callbackContext.success(contents);
			}
			else
			{
				callbackContext.error("Expected one non-empty string argument.");
			}
		}
	}
	
	/**
	 * Sends type and data as the ENCODE_TYPE and ENCODE_DATA extras and starts the activity
	 * without asking for a result. If no activity handles the action, the exception is only
	 * logged.
	 */
	public void encode(String type, String data, String title,
            String message, String buttonYes, String buttonNo)
	{
		Intent intentEncode = new Intent("com.google.zxing.client.android.ENCODE");
		intentEncode.putExtra("ENCODE_TYPE", type);
		intentEncode.putExtra("ENCODE_DATA", data);
		
		try
		{
		this.cordova.getActivity().startActivity(intentEncode);
		}
		catch(ActivityNotFoundException anfe) 
		{
			Log.e("ActivityNotFoundException", anfe.toString());
		}
    }
}
