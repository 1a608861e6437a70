/*
 * Tests each plugin as the web page would reach it, through the Example helper. Before every test,
 * start launches the activity and loads the start page, so exec goes through Cordova's own JS
 * bridge and plugin registry. A reply given at once comes back from exec; a reply given later,
 * after an activity result, a dialog pick or background work, is read with messages or answer.
 * Each expected reply is built by reply, which adds the length prefix that the bridge puts on
 * every queued message.
 */
package com.dormerio.trainmanagement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.ExifInterface;
import android.net.ConnectivityManager;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;

import org.apache.cordova.api.PluginResult;
import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Each job as the page reaches it: launcher activity, config.xml and Cordova's bridge. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PluginsTest {
    /**
     * JUnit makes a new test instance for each test, so every test gets its own Example and its
     * own activity.
     */
    private final Example page = new Example();

    @Before
    public void start() throws Exception {
        page.start();
    }

    @Test
    public void scanAnswersTheScannedTextOrAnError() throws Exception {
        // A scan answers nothing at once: the reply waits for the capture activity's result.
        assertNull(page.exec("BarcodeScanner", "scan", "[]"));
        IntentForResult started = shadowOf(page.activity).getNextStartedActivityForResult();
        assertEquals("com.zxing.activity.CaptureAction", started.intent.getAction());
        assertEquals(BarcodeScanner.REQUEST_CODE, started.requestCode);
        // An OK result is queued with the scanned text as the string payload.
        page.scanned("4006381333931", "EAN_13");
        assertEquals(reply("S01 BarcodeScanner1 s4006381333931"), page.messages());

        page.exec("BarcodeScanner", "scan", "[]");
        // A cancelled scan comes back as an ERROR reply, not as an empty success.
        page.scanned(null, null);
        assertEquals(reply("F09 BarcodeScanner1 sExpected one non-empty string argument."), page.messages());
    }

    @Test
    public void encodeStartsTheEncoder() throws Exception {
        assertNull(page.exec("BarcodeScanner", "encode", "[\"hello\",\"TEXT_TYPE\"]"));
        Intent started = shadowOf(page.activity).getNextStartedActivity();
        assertEquals("com.google.zxing.client.android.ENCODE", started.getAction());
        assertEquals("TEXT_TYPE", started.getStringExtra("ENCODE_TYPE"));
        assertEquals("hello", started.getStringExtra("ENCODE_DATA"));
    }

    @Test
    public void showMenuSharesOrFails() throws Exception {
        String args = "[\"标题\",\"内容\",\"http://link.example/\",\"http://link.example/a.png\"]";
        assertNull(page.exec("BDSharePlugin", "showMenu", args));
        // The menu items are MediaType names, so this only works if the plugin listed QQWEIBO
        // among the supported platforms.
        page.pick("QQWEIBO");
        assertEquals(reply("S01 BDSharePlugin1 sOK"), page.messages());
        assertEquals("分享成功-1", ShadowToast.getTextOfLatestToast());

        // With a null title the dialog still gets a title, so the plugin fills in its own.
        page.exec("BDSharePlugin", "showMenu", "[null,\"内容\",null,null]");
        assertEquals("示例网", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
        // Cancelling the menu queues no reply at all.
        page.pick(null);
        assertNull(page.messages());

        ConnectivityManager network = (ConnectivityManager) page.activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the stub's show calls onError before it returns, so the failure
        // comes back straight from exec.
        shadowOf(network).setActiveNetworkInfo(null);
        assertEquals(reply("F09 BDSharePlugin1 serror"), page.exec("BDSharePlugin", "showMenu", args));
        assertEquals(page.activity.getString(R.string.authorized_failed), ShadowToast.getTextOfLatestToast());

        // Only three arguments are given, so reading a fourth fails with a JSON error; startsWith
        // is used because the message goes on with the exception's text.
        assertTrue(page.exec("BDSharePlugin", "showMenu", "[\"a\",\"b\",\"c\"]").startsWith(reply("F08 BDSharePlugin1 sJSON error")));
    }

    @Test
    public void dealpictureShrinksLargePhotosAndKeepsSmallOnes() throws Exception {
        // 1200x900 scales by 0.8 to 960x720.
        Bitmap landscape = photo(1200, 900, ExifInterface.ORIENTATION_NORMAL);
        assertEquals(960, landscape.getWidth());
        assertEquals(720, landscape.getHeight());

        // Stored 1200x900 and taken upright: it stands 900x1200, its stored left side (red) on top.
        Bitmap upright = photo(1200, 900, ExifInterface.ORIENTATION_ROTATE_90);
        // The upright 900x1200 scales by 0.6 to 540x720, so both large photos end up 720 pixels
        // high.
        assertEquals(540, upright.getWidth());
        assertEquals(720, upright.getHeight());
        // x 270 is the middle column; y 20 and 700 sit near the top and bottom edges.
        int top = upright.getPixel(270, 20), bottom = upright.getPixel(270, 700);
        assertTrue(Color.red(top) > 200 && Color.blue(top) < 50 && Color.blue(bottom) > 200 && Color.red(bottom) < 50);

        String small = write(100, 80, ExifInterface.ORIENTATION_NORMAL);
        // A photo this small is answered with its own path, not with a copy in the cache.
        assertEquals(reply("S11 DealPicturePlugin1 s" + small), page.answer(page.exec("DealPicturePlugin", "dealpicture", "[\"file://" + small + "\"]")));
        assertEquals(reply("F09 DealPicturePlugin1 sError"), page.answer(page.exec("DealPicturePlugin", "dealpicture", "[\"file:///missing.jpg\"]")));
        assertEquals(reply("F09 DealPicturePlugin1 sError"), page.answer(page.exec("DealPicturePlugin", "dealpicture", "[\"\"]")));
    }

    @Test
    public void uploadSuccessDeletesTheCache() throws Exception {
        // Processing one large photo is what creates the cache directory that upload_success
        // removes.
        photo(1200, 900, ExifInterface.ORIENTATION_NORMAL);
        File cache = new File(Environment.getExternalStorageDirectory(), "dormerio/cache");
        assertTrue(cache.isDirectory());
        assertEquals(reply("S11 DealPicturePlugin1 ssuccess"), page.exec("DealPicturePlugin", "upload_success", "[]"));
        assertFalse(cache.exists());
    }

    @Test
    public void unknownActionsAnswerAsEachPluginSays() throws Exception {
        assertTrue(page.exec("BarcodeScanner", "other", "[]").startsWith(reply("F07 BarcodeScanner1 sInvalid action")));
        assertTrue(page.exec("BDSharePlugin", "other", "[]").startsWith(reply("F07 BDSharePlugin1 sInvalid action")));
        // DealPicturePlugin queues nothing for an action it does not know.
        assertNull(page.exec("DealPicturePlugin", "other", "[]"));
    }

    @Test
    public void threeArgumentExecuteAnswersAsWritten() throws Exception {
        // Calls the three-argument execute directly, bypassing the bridge, to check what that form
        // returns.
        BarcodeScanner scanner = (BarcodeScanner) page.appView.pluginManager.getPlugin("BarcodeScanner");
        assertEquals(PluginResult.Status.INVALID_ACTION.ordinal(), scanner.execute("encode", new JSONArray(), "id").getStatus());
        PluginResult scanning = scanner.execute("scan", new JSONArray(), "id");
        assertTrue(scanning.getKeepCallback() && scanning.getStatus() == PluginResult.Status.NO_RESULT.ordinal());
        assertEquals("com.zxing.activity.CaptureAction", shadowOf(page.activity).getNextStartedActivity().getAction());

        BDSharePlugin share = (BDSharePlugin) page.appView.pluginManager.getPlugin("BDSharePlugin");
        assertTrue(share.execute("showMenu", new JSONArray(), "id").getKeepCallback());
        assertEquals("id", share.callback);
    }

    /** A message as the bridge queues it for the page: its length, then itself. */
    private static String reply(String message) {
        // The message itself is S for OK or NO_RESULT and F otherwise, then 1 or 0 for
        // keep-callback, then the status ordinal, the callback id and an s-prefixed string; for
        // example S01 is OK without keep-callback and F09 is ERROR.
        return message.length() + " " + message;
    }

    /** Sends a photo of that size through dealpicture, off the main thread, and decodes the file it answers with. */
    private Bitmap photo(int width, int height, int orientation) throws Exception {
        // dealpicture works off the main thread, so exec returns null and answer polls the queue
        // for the reply.
        String reply = page.exec("DealPicturePlugin", "dealpicture", "[\"file://" + write(width, height, orientation) + "\"]");
        assertNull(reply);
        String path = Example.answeredPath(page.answer(reply));
        assertTrue(path.startsWith(Environment.getExternalStorageDirectory() + "/dormerio/cache/xp"));
        return BitmapFactory.decodeFile(path);
    }

    /** A JPEG whose left half is red and right half blue, with that EXIF orientation. */
    private String write(int width, int height, int orientation) throws Exception {
        // i % width is the column, so with width 1200 the columns 0 to 599 are red and the rest
        // blue.
        int[] pixels = new int[width * height];
        for (int i = 0; i < pixels.length; i++) {
            pixels[i] = i % width < width / 2 ? Color.RED : Color.BLUE;
        }
        Bitmap bitmap = Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
        File file = File.createTempFile("photo", ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        // Bitmap.compress writes no orientation, so the tag is added to the saved file afterwards.
        ExifInterface exif = new ExifInterface(file.getPath());
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(orientation));
        exif.saveAttributes();
        return file.getPath();
    }
}
