/*
 * Shows and hides the activity's progress bar through a separate Handler singleton, with the same
 * per-code de-duplication in triggerHandler as SenaNeoHandler. A blocking show clears everything
 * queued on this handler, displays the bar with actions disabled and schedules a hide 35000 ms
 * later. The enabled variant shows the bar with no timer. Hides come either from that timer or
 * from other code posting HANDLER_HIDE_PROGRESS_BAR, and every case does nothing when
 * senaneo.context is null.
 */
package com.cyteno.neo.data;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.cyteno.neo.ui.InterfaceForActivity;

public class SenaNeoProgressHandler extends Handler {
    // ProgressBar
    public static final int HANDLER_SHOW_PROGRESS_BAR = 1001;
    public static final int HANDLER_SHOW_PROGRESS_BAR_ENABLED = 1002;
    public static final int HANDLER_HIDE_PROGRESS_BAR = 1003;

    /* Handling of Handler Instance */
    public static SenaNeoProgressHandler progressHandler;

    // To Use Singleton !!
    public static SenaNeoProgressHandler getSenaNeoHandler() {

        // Created on the first call and bound to the Looper of the calling thread.
        if (progressHandler == null) {
            progressHandler = new SenaNeoProgressHandler();
        }

        return progressHandler;

    }

    public void triggerHandler(int what, int obj) {
        if (hasMessages(what)) {
            removeMessages(what);
        }
        Message message = obtainMessage();
        message.what = what;
        message.obj = obj;
        sendMessage(message);
    }

    public void triggerHandler(int what, String obj) {
        if (hasMessages(what)) {
            removeMessages(what);
        }
        Message message = obtainMessage();
        message.what = what;
        if (obj != null) {
            message.obj = obj;
        }
        sendMessage(message);
    }

    // TRIGGER HANDLER WITH DELAY
    public void triggerHandler(int what, final String obj, int delay) {
        // The delayed hide is a posted Runnable, so removeMessages alone does not cancel it; only
        // removeCallbacksAndMessages in handleMessage does.
        if (delay > 0) {
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    triggerHandler(what, obj);

                }
            }, delay);
        } else {
            triggerHandler(what, obj);
        }
    }

    @Override
    public void handleMessage(Message msg) {
        try {
            SenaNeoData senaneo = SenaNeoData.getData();

            switch (msg.what) {

                case HANDLER_SHOW_PROGRESS_BAR:
                    InterfaceForActivity activity = ((InterfaceForActivity) senaneo.context);

                    if (activity != null) {
                        // Clearing all callbacks and messages first cancels an earlier delayed
                        // hide and any queued hide, so each new show restarts the 35-second
                        // window.
                        removeCallbacksAndMessages(null);

                        activity.showProgressBar(SenaNeoData.PROGRESS_STATUS_ACTION_DISABLED, (String) msg.obj);
                        // Hide automatically after 35 seconds
                        triggerHandler(HANDLER_HIDE_PROGRESS_BAR, null, 35000);

                    }
                    break;

                case HANDLER_SHOW_PROGRESS_BAR_ENABLED:
                    activity = ((InterfaceForActivity) senaneo.context);

                    if (activity != null) {
                        // No timer is set, so this bar stays until a hide arrives or a later
                        // blocking show schedules one.
                        activity.showProgressBar(SenaNeoData.PROGRESS_STATUS_ACTION_ENABLED, (String) msg.obj);
                    }
                    break;

                case HANDLER_HIDE_PROGRESS_BAR:
                    activity = ((InterfaceForActivity) senaneo.context);

                    try {
                        if (activity != null) {
                            activity.hideProgressBar();
                        }
                    } catch (Exception e) {
                        // A failure inside hideProgressBar is logged and then ignored.
                        Log.e("zo", e.toString());
                    }

                    break;
            }
        } catch (Exception e) {
            // Do Nothing
        }
    }
}
