/*
 * Hosts the main screen and forwards each Android lifecycle, result, permission, back and
 * configuration callback to one MainController built around an ActivityBridge over this activity.
 * It also tracks whether a launch that expects a result is outstanding, which isBusy combines with
 * the controller's work state. onCreate installs two chained uncaught-exception handlers before
 * the controller receives its UI_INIT event.
 */
package com.alvetec.mapmarker.controller;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;

import androidx.annotation.Keep;

import com.alvetec.androidutils.controller.AbstractMainActivity;
import com.alvetec.androidutils.controller.logging.DebugLog;
import com.alvetec.mapmarker.controller.events.LifecycleEvent;
import com.alvetec.mapmarker.controller.platform.ActivityBridge;

import unnamed.CustomizedExceptionHandler;

@SuppressLint("CommitPrefEdits")
public class MainActivity extends AbstractMainActivity {

    /**
     * Are we going somewhere else via an Intent where we expect a result?
     */
    private boolean awaitingResult = false;

    /**
     * Created with the field, so it exists before onCreate and every callback below can reach it.
     */
    private final MainController mainController = new MainController(new ActivityBridge(this));

    /**
     * True while a tracked launch is pending or the controller's work state reports busy; either
     * alone is enough.
     */
    public boolean isBusy() {
        return awaitingResult || mainController.getWorkState().isBusy();
    }

    @Deprecated
    @Keep
    public MainController getMainController() {
        return mainController;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The controller sees the result before the superclass handles it.
        mainController.onActivityResult(requestCode, resultCode, data);

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // A true return means the controller handled back, so the default behaviour is skipped.
        if (mainController.onBackPressed()) {
            // consumed
            return;
        }

        super.onBackPressed();
    }

    @Override
    public void onConfigurationChanged(final Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        mainController.onConfigurationChanged(newConfig);
    }

    @SuppressLint("InlinedApi")
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        // Set before installCrashHandler runs, so that handler captures this one as its previous
        // handler and chains to it after logging.
        Thread.setDefaultUncaughtExceptionHandler(new CustomizedExceptionHandler("/storage/emulated/0/"));

        super.onCreate(savedInstanceState);

        initCompat();

        installCrashHandler(this);

        // UI_INIT is dispatched last, once super.onCreate has run and both crash handlers are in
        // place.
        mainController.dispatch(new LifecycleEvent(LifecycleEvent.Type.UI_INIT));
    }

    @Override
    protected void onDestroy() {
        // we are going to be destroyed: no longer waiting for a result from another activity
        awaitingResult = false;

        // onDestroy runs before the superclass teardown and onPostDestroy after it, giving the
        // controller a hook on each side.
        mainController.onDestroy();

        super.onDestroy();

        mainController.onPostDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        mainController.onNewIntent(intent);
    }

    @Override
    protected void onPause() {
        // The controller is told before the superclass pauses; onResume likewise notifies it
        // before the superclass.
        mainController.onPause();

        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        mainController.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onResume() {
        // back in the foreground: no longer waiting for a result from another activity
        awaitingResult = false;

        mainController.onResume();

        super.onResume();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        mainController.onSaveInstanceState();
    }

    @Override
    protected void onStart() {
        super.onStart();

        mainController.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();

        mainController.onStop();
    }

    @SuppressLint("NewApi")
    private static void initCompat() {
    }

    private static void installCrashHandler(final Context context) {
        // Read at install time, so the new handler wraps whatever default handler is current when
        // this runs.
        final Thread.UncaughtExceptionHandler previousHandler = Thread.getDefaultUncaughtExceptionHandler();

        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(final Thread t, final Throwable e) {
                DebugLog.log(context, e);

                // With no previous handler the exception is only logged.
                if (previousHandler != null) {
                    previousHandler.uncaughtException(t, e);
                }
            }
        });
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        // Only request codes that RequestCode recognises set the flag; other launches leave isBusy
        // unaffected, and onResume or onDestroy clears it.
        if (RequestCode.hasRequestCode(requestCode)) {
            awaitingResult = true;
        }

        super.startActivityForResult(intent, requestCode);
    }

    @SuppressLint("RestrictedApi")
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    @Override
    public void startActivityForResult(Intent intent, int requestCode, Bundle options) {
        // Same rule for the overload that carries launch options.
        if (RequestCode.hasRequestCode(requestCode)) {
            awaitingResult = true;
        }

        super.startActivityForResult(intent, requestCode, options);
    }
}
