package com.dormerio.trainmanagement;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.Arrays;

import org.apache.cordova.Config;
import org.apache.cordova.CordovaActivity;
import org.apache.cordova.CordovaWebView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Plays the web page's part: starts the launcher activity and calls a plugin through Cordova's
 * own JS bridge, as cordova.exec does. Run it as the README says; the tests use its helpers.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Example {
    TrainManagement activity;
    CordovaWebView appView;
    private Object bridge;

    /** Starts the app and finishes loading its start page. */
    void start() throws Exception {
        activity = Robolectric.setupActivity(TrainManagement.class);
        Field field = CordovaActivity.class.getDeclaredField("appView");
        field.setAccessible(true);
        appView = (CordovaWebView) field.get(activity);
        shadowOf(appView).getWebViewClient().onPageFinished(appView, Config.getStartUrl());
        bridge = shadowOf(appView).getJavascriptInterface("_cordovaNative");
    }

    /** cordova.exec(service, action, args): the reply queued for the page. */
    String exec(String service, String action, String args) throws Exception {
        return (String) call("exec", service, action, service + "1", args);
    }

    /** What the page reads later: every message queued since. */
    String messages() throws Exception {
        shadowOf(Looper.getMainLooper()).idle();
        return (String) call("retrieveJsMessages");
    }

    /** The reply, or, for work done off the main thread, the first messages queued within ten seconds. */
    String answer(String reply) throws Exception {
        for (long end = System.currentTimeMillis() + 10000; reply == null && System.currentTimeMillis() < end; reply = messages()) {
            Thread.sleep(20);
        }
        return reply;
    }

    private Object call(String name, String... args) throws Exception {
        Class<?>[] types = new Class<?>[args.length];
        Arrays.fill(types, String.class);
        Method method = bridge.getClass().getMethod(name, types);
        method.setAccessible(true);
        return method.invoke(bridge, (Object[]) args);
    }

    /** The path of the file:// picture that a reply answers with. */
    static String answeredPath(String reply) {
        return reply.substring(reply.indexOf(" sfile://") + 9);
    }

    /** Answers the scanner as the device would: the text scanned, or cancelled when null. */
    void scanned(String text, String format) {
        Intent result = new Intent().putExtra("SCAN_RESULT", text).putExtra("SCAN_RESULT_FORMAT", format);
        shadowOf(activity).receiveResult(new Intent("com.zxing.activity.CaptureAction"),
                text == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK, result);
    }

    /** Picks the share menu's item of that name, or cancels the menu when null. */
    void pick(String item) {
        AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
        ListView list = menu.getListView();
        for (int i = 0; item != null && i < list.getCount(); i++) {
            if (item.equals(list.getItemAtPosition(i))) {
                shadowOf(menu).clickOnItem(i);
                return;
            }
        }
        menu.cancel();
    }

    @Test
    public void run() throws Exception {
        start();
        String reply = exec(System.getProperty("service"), System.getProperty("action"), System.getProperty("args", "[]"));
        if ("dealpicture".equals(System.getProperty("action"))) {
            reply = answer(reply);
        }
        System.out.println("reply: " + reply);
        if (reply != null && reply.contains(" sfile://")) {
            // The app's storage goes with the run: the written picture is kept for a look.
            Path kept = Paths.get("target", "answered.jpg");
            Files.copy(Paths.get(answeredPath(reply)), kept, StandardCopyOption.REPLACE_EXISTING);
            System.out.println("kept: " + kept.toAbsolutePath());
        }
        for (Intent started; (started = shadowOf(activity).getNextStartedActivity()) != null; ) {
            System.out.println("started: " + started.getAction() + " " + started.getExtras());
            if ("com.zxing.activity.CaptureAction".equals(started.getAction())) {
                scanned(System.getProperty("scan"), System.getProperty("format", "QR_CODE"));
            }
        }
        if (ShadowAlertDialog.getLatestAlertDialog() != null) {
            pick(System.getProperty("pick"));
        }
        System.out.println("later: " + messages());
        System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
    }
}
