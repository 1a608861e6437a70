/*
 * Shrinks a picture named by a Cordova script to fit 960x720, turns it upright from its EXIF
 * orientation, writes it as a JPEG into a cache folder on external storage, and returns its path.
 * execute sends "dealpicture" to dealWithPicture, which does the work on Cordova's thread pool and
 * answers either OK with a path or ERROR. execute sends "upload_success" to deleteImageCache,
 * which removes that whole cache folder. readPictureDegree supplies the angle and rotateBitmap
 * applies it. Every OK answer keeps the callback open.
 */
package com.dormerio.trainmanagement;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.cordova.api.CallbackContext;
import org.apache.cordova.api.CordovaPlugin;
import org.apache.cordova.api.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;

public class DealPicturePlugin extends CordovaPlugin 
{
	
	  /**
	   * Set to the Cordova activity at the start of every execute.
	   */
	  public Activity dActivity; 
	  
	  private static final String TAG ="dealpicture";
	  
	  private static final String UPLOAD_OK ="upload_success";
	  
	  /**
	   * Becomes true after an OK answer from dealWithPicture and false for an empty path; ERROR
	   * answers for other causes leave it as it was.
	   */
	  public boolean currentStatus = false;
	  
	  /**
	   * Limits for the resized picture: the longer side becomes 960 when the picture is wider than
	   * tall, and the height becomes 720 otherwise.
	   */
	  private static final int MAX_WIDTH = 960;
	  private static final int MAX_HEIGHT = 720;
	  
	  @Override
	  @SuppressLint("SimpleDateFormat")
	  public boolean execute(String action, JSONArray data, CallbackContext callbackContext)
	  {
	    dActivity = this.cordova.getActivity();
	    // The action names are the TAG and UPLOAD_OK constants. A JSONException from a missing
	    // argument is only printed, so that call gets no answer. Any other action gets no answer
	    // either, and execute returns true in every case.
	    if (TAG.equals(action))
	    {
	      try
	      {
		      dealWithPicture(data.getString(0),callbackContext);
		      Log.e("executessss","--------------------------executessss------------------->");
	      }
	      catch (JSONException e)
	      {
	        e.printStackTrace();
	      }
	    }
	    else if (UPLOAD_OK.equals(action))
	    {
	      Log.e("executeupload","--------------------------executeupload------------------->");
	      // Must match the cache path that dealWithPicture writes to.
	      String pathString2=Environment.getExternalStorageDirectory().getPath()+"/dormerio/cache" ;
          File file2 = new File(pathString2);
          if(file2.exists()){
        	  deleteImageCache(file2);
          }
        	  // OK is sent even when the cache folder did not exist and nothing was deleted.
        	  PluginResult mPlugin = new PluginResult(PluginResult.Status.OK,"success");
        	  mPlugin.setKeepCallback(true);
        	  callbackContext.sendPluginResult(mPlugin);
	    }
	    return true;
	  }

	  public synchronized void dealWithPicture(final String dataImgUrl,final CallbackContext callbackContext)
	  {
	    Runnable runnable = new Runnable()
	    {
	      public void run()
	      {
		        if ((dataImgUrl != null) && (!"".equals(dataImgUrl)))
		        {
		        	
			          Log.e("dealWithPicture","--dealWithPicture----dataImgUrl------->"+dataImgUrl);
			          String filePath = dataImgUrl.substring(7);
			          
			          File file =new File(filePath);
			          // Read from the original file before decoding; it is 0 when the file has no
			          // rotation tag or cannot be read.
			          int degree=readPictureDegree(file.getAbsolutePath());
			          Log.e("degree","------degree------->"+degree);
			          
			          // Full-size decode, used here to measure the picture and to tell whether the
			          // file decodes at all.
			          Bitmap bitmap = BitmapFactory.decodeFile(filePath);
			          
			          // An undecodable file is answered with ERROR.
			          if(bitmap!=null){
				          int width = bitmap.getWidth();
				          int height = bitmap.getHeight();
				          if(width < MAX_WIDTH && height < MAX_HEIGHT){
				        	  PluginResult mPlugin = new PluginResult(PluginResult.Status.OK,filePath);
				              Log.e("dealpicture","------PluginResult----end--");
				              mPlugin.setKeepCallback(true);
				        	  callbackContext.sendPluginResult(mPlugin);
				        	  currentStatus = true;
				          }else{
				        	  // The size is that of the picture as it stands after rotation: for
				        	  // 90 and 270 the width and height swap.
				        	  if(degree == 90 || degree == 270){
				        		  width = bitmap.getHeight();
				        		  height = bitmap.getWidth();
				        	  }
				        	  int currentWidth = width;
				        	  int currentHeight = height;
				        	  // Keeps the aspect ratio with integer division. 4000x3000 becomes
				        	  // 960x720, 3000x4000 (also 4000x3000 turned by 90) becomes 540x720,
				        	  // and a square 1000x1000 takes the else branch, giving 720x720.
				        	  if(width > height){
				        		  currentWidth = MAX_WIDTH;
				        		  currentHeight = height * MAX_WIDTH/width;
				        	  }else{
				        		  currentHeight = MAX_HEIGHT;
				        		  currentWidth = width * MAX_HEIGHT / height;
				        	  }
				        	  
				        	    BitmapFactory.Options options = new BitmapFactory.Options(); 
			                    options.inJustDecodeBounds = true;
			                    BitmapFactory.decodeFile(filePath, options);
	                    
			                    //图片缩小的倍数	                    
			                    options.inSampleSize = Math.max(width, height) / Math.max(currentWidth, currentHeight);
			                    // Decoding at the whole factor the picture shrinks by, rounded down to
			                    // a power of two, e.g. 4000x3000 read as 1000x750, saves memory and
			                    // never reads it smaller than the final size.
			                    options.inJustDecodeBounds = false;
	                     
			                    Bitmap bmp;
			                    try 
			                    {
			                    	bmp = BitmapFactory.decodeFile(filePath, options);
			                    	// Rotation is applied to the sampled bitmap, so its sides
			                    	// already match width and height before scaling. For example,
			                    	// 4000x3000 at 90 is sampled to 1000x750, rotated to 750x1000,
			                    	// and scaled to 540x720.
			                    	bitmap = rotateBitmap(degree, bmp);
							    } 
			                    catch (OutOfMemoryError e) 
								{
									// Out of memory ends the task with ERROR.
									callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.ERROR));
									return;
							    }
			                    // Scales to the exact target size without filtering. bmp still
			                    // holds the sampled bitmap so that it can be recycled after
			                    // writing.
			                    bitmap = Bitmap.createScaledBitmap(bitmap, currentWidth, currentHeight, false);
		                        Log.e("bitmap","-----bitmap------>"+bitmap.getWidth());
		                        Log.e("bitmap","-----bitmap------>"+bitmap.getHeight());
		                        
                                String pathString1=Environment.getExternalStorageDirectory().getPath()+"/dormerio" ;
                                String pathString2=Environment.getExternalStorageDirectory().getPath()+"/dormerio/cache" ;
                                
								SimpleDateFormat tempDate = new SimpleDateFormat("yyyyMMddHHmmss");
								String datetime = tempDate.format(new Date());
			                    // Names differ only by the second they are made in. A second
			                    // picture handled within the same second gets the same name and is
			                    // written over the first.
			                    String filenameTemp=pathString2+"/xp"+datetime+".jpg";
			                    try 
								{
                                  File file1 = new File(pathString1);
                                  File file2 = new File(pathString2);
                                  File filename =  new File(filenameTemp);
                                 
                                  // Failures of mkdirs or createNewFile are ignored here. If the
                                  // file still cannot be opened, FileOutputStream throws and the
                                  // catch below answers ERROR.
                                  if(!file1.exists())
								  {
									try
									{
										file1.mkdirs();
										Log.i(TAG,"------mkdirs1-----ok-");
									} 
									catch(Exception e) 
									{
										
									}
								   }
								   else
								   {
									   Log.i(TAG,"------mkdirs1----Exist--");
								   }
                                   if(!file2.exists())
								   {
									try
									{
										file2.mkdirs();
										Log.i(TAG,"------mkdirs2-----ok-");
									} 
									catch(Exception e) 
									{
										
									}
								   }
								   else
								   {
									   Log.i(TAG,"------mkdirs2----Exist--");
								   }
                                   if(!filename.exists())
								   {
									try
									{
										filename.createNewFile();
										Log.i(TAG,"------createNewFile-----ok-");
									} 
									catch(Exception e) 
									{
										
									}
								   }
								   else
								   {
									   Log.i(TAG,"------createNewFile----Exist--");
								   }
                                   FileOutputStream out = new FileOutputStream(filename);
                                   // Writes JPEG at quality 90. Both bitmaps are recycled only
                                   // after compress has written them to the stream.
                                   bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
                                   bmp.recycle();
                                   bitmap.recycle();
                                   
								   out.flush();
								   out.close();
								   PluginResult mPlugin = new PluginResult(PluginResult.Status.OK,"file://"+filenameTemp);
								   Log.e("dealpicture","------PluginResult----end----->file://"+filenameTemp);
								   mPlugin.setKeepCallback(true);
								   callbackContext.sendPluginResult(mPlugin);
								   currentStatus=true;
								} 
			                    catch (Exception e) 
								{
									// Any failure while writing is printed and answered with ERROR.
									e.printStackTrace();
									callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.ERROR));
							    }
				      }
    		     }else{
    		    	 callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.ERROR));
    		     }
		   } 
		    else 
		   {
		 	 // A null or empty path is answered with ERROR too.
		 	 callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.ERROR));
		 	 currentStatus=false;
		   }
		 }
		};
		// Runs off the calling thread. execute returns before the picture is handled, and the
		// answer arrives later through callbackContext.
		this.cordova.getThreadPool().execute(runnable);
	 }


	 /**
	  * Rotates the whole bitmap with filtering into a new bitmap sized to hold the turned picture,
	  * so 90 degrees on 1000x750 gives 750x1000.
	  */
	 public static Bitmap rotateBitmap(int angle, Bitmap bitmap) 
	 {
		// 旋转图片 动作
		Matrix matrix = new Matrix();
		matrix.postRotate(angle);
		Log.e("rotateBitmap","------------->angle2="+angle);
		// 创建新的图片
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
		        bitmap.getHeight(), matrix, true);
	 }

	 /**
	  * Maps the EXIF orientation tag to 90, 180 or 270 degrees. Normal, missing, mirrored and any
	  * other values give 0. An IOException is printed and also gives 0.
	  */
	 public static int readPictureDegree(String path)
     {
	    int degree  = 0;
	    try 
	    {
            Log.e("readPictureDegree","------path----->"+path);
	    	ExifInterface exifInterface = new ExifInterface(path);
	        int orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION,ExifInterface.ORIENTATION_NORMAL);
	        switch (orientation) 
	        {
		          case ExifInterface.ORIENTATION_ROTATE_90:
		              degree = 90;
		              break;
		          case ExifInterface.ORIENTATION_ROTATE_180:
		              degree = 180;
		              break;
		          case ExifInterface.ORIENTATION_ROTATE_270:
		              degree = 270;
		              break;
		          default :
		    }
	    } catch (IOException e) 
		{
	        e.printStackTrace();
	    }
        return degree;
	}
	 
	/**
	 * Deletes depth first, removing the children of a directory before the directory itself, since
	 * deleting a directory fails while it still has entries. The folder passed in is removed as
	 * well, and dealWithPicture creates it again on its next write. The results of delete are not
	 * checked.
	 */
	public static void deleteImageCache(File file) 
	{
	    if (file.isFile()) 
	    {
	        file.delete();
	    } 
	    else if (file.isDirectory()) 
	    {
	        File[] childFiles = file.listFiles();
	        if (childFiles == null || childFiles.length == 0) 
	        {
	        	file.delete();
	        }
	        else{
	        	  for (int i=0;i<childFiles.length;i++) {
		            deleteImageCache(childFiles[i]);
		          }
		          file.delete();
	        }
	    }
	}
}
