/*
 * Shows alert dialogs on request from native code and sends users to a store rating page or to the
 * Play in-app review flow. The public request methods only post Messages to a handler bound to the
 * main looper. MyHandler then runs showDialog, closeDialog, the store-launch helper or the review
 * flow on the UI thread, in the order the messages were posted. Open dialogs are kept in mDialogs
 * keyed by msgId, and button clicks and back presses find a dialog's id by identity. The native
 * handle stored by showMessageBox is passed to every native callback, which report each show and
 * dismissal with paired will/did calls.
 */
package com.velsavio.rate;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;

import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.google.android.play.core.tasks.OnCompleteListener;
import com.google.android.play.core.tasks.Task;
import com.velsavio.framework.Velsavio;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MessageBox implements DialogInterface.OnClickListener {
    /**
     * Message codes that the public methods post and MyHandler.handleMessage dispatches on, one
     * code per kind of request.
     */
    private static final int HANDLER_SHOW_DIALOG = 1;
    private static final int HANDLER_HIDE_DIALOG = 2;
    private static final int HANDLER_CLOSE_DIALOG = 3;
    private static final int HANDLER_OPEN_MARKET = 4;
    private static final int HANDLER_IN_APP_REVIEW = 5;
    private static final int HANDLER_EXIT_APP = 6;

    /**
     * Static, so it is shared by all instances; each constructor replaces it, so requests from any
     * instance go to the handler bound to the most recently built MessageBox.
     */
    private static Handler mHandler;

    private static Activity mActivity;

    /**
     * Dialogs that have been shown and not yet closed, keyed by msgId; onKey and onClick scan it
     * to turn a Dialog back into its msgId.
     */
    private HashMap<Integer, Dialog> mDialogs;

    /**
     * Opaque native handle passed back to every native callback; it keeps the default 0 until
     * showMessageBox first sets it.
     */
    long mMessageBoxHelperObjectReference;
    private static ReviewManager mReviewManager;
    private static ReviewInfo mReviewInfo;

    /**
     * Receives the msgId and the raw AlertDialog button constant from onClick, not the index into
     * buttonTitles.
     */
    private native void handleButtonPressNative(long reference, int msgId, int btnId);

    /**
     * This and the next three callbacks bracket dialog visibility: showDialog fires the two appear
     * calls around show(), and closeDialog fires the two disappear calls around dismiss().
     */
    private native void ratePopupWillAppear(long reference);

    private native void ratePopupDidAppear(long reference);

    private native void ratePopupWillDisappear(long reference);

    private native void ratePopupDidDisappear(long reference);

    /**
     * Creating the handler here binds it to the main looper, so dialog work later runs on the UI
     * thread whichever thread calls the request methods.
     */
    MessageBox() {
        mActivity = Velsavio.getActivity();
        mDialogs = new HashMap<Integer, Dialog>();
        mHandler = new MyHandler(this);
    }

    /**
     * Stores the native handle on the caller's thread before posting, so the callbacks fired later
     * by showDialog use this reference.
     */
    public void showMessageBox(long reference, int msgId, String title, String message, boolean cancelable, String[] strings) {
        mMessageBoxHelperObjectReference = reference;
        DialogMessage d = new DialogMessage(msgId);
        d.title = title;
        d.message = message;
        d.cancelable = cancelable;
        d.buttonTitles = strings;

        Message handlerMessage = new Message();
        handlerMessage.what = HANDLER_SHOW_DIALOG;
        handlerMessage.obj = d;
        mHandler.sendMessage(handlerMessage);
    }

    /**
     * Goes through the same path as closeMessageBox: the dialog is dismissed and dropped from
     * mDialogs, not kept for reuse.
     */
    public void hideMessageBox(int msgId) {
        Message handlerMessage = new Message();
        handlerMessage.what = HANDLER_HIDE_DIALOG;
        handlerMessage.obj = new DialogMessage(msgId);
        mHandler.sendMessage(handlerMessage);
    }

    public void closeMessageBox(int msgId) {
        Message handlerMessage = new Message();
        handlerMessage.what = HANDLER_CLOSE_DIALOG;
        handlerMessage.obj = new DialogMessage(msgId);

        mHandler.sendMessage(handlerMessage);
    }

    /**
     * The review flow or its store-page fallback runs later, in MyHandler, on the main thread.
     */
    public void openInAppRateDialog(String appId) {
        Message handlerMessage = new Message();
        handlerMessage.what = HANDLER_IN_APP_REVIEW;
        handlerMessage.obj = appId;
        mHandler.sendMessage(handlerMessage);
    }

    public void openAppMarketPage(String appId) {
        Message handlerMessage = new Message();
        handlerMessage.what = HANDLER_OPEN_MARKET;
        handlerMessage.obj = appId;
        mHandler.sendMessage(handlerMessage);
    }

    private void openAppMarketPageOnPlayStoreOrBrowser(String appId) {
        Intent intent;
        boolean marketFound = false;

        if ("Amazon".equals(android.os.Build.MANUFACTURER)) {
            intent = new Intent(Intent.ACTION_VIEW, Uri
                    .parse("amzn://apps/android?p=" + appId));
        }
        else {
            intent = new Intent(Intent.ACTION_VIEW, Uri
                    .parse("market://details?id=" + appId + "&hl=en"));
        }

        final List<ResolveInfo> otherApps = mActivity.getPackageManager().queryIntentActivities(intent, 0);

        if ("Amazon".equals(android.os.Build.MANUFACTURER) && !otherApps.isEmpty()) {
            marketFound = true;
            mActivity.startActivity(intent);
        }
        else {
            // An Amazon device with no handler also reaches this loop with an empty list, so it
            // falls through to the web URL below.
            for (ResolveInfo otherApp : otherApps) {
                if (otherApp.activityInfo.applicationInfo.packageName
                        .equals("com.android.vending")) {
                    ActivityInfo otherAppActivity = otherApp.activityInfo;
                    ComponentName componentName = new ComponentName(
                            otherAppActivity.applicationInfo.packageName,
                            otherAppActivity.name);
                    // make sure it does NOT open in the stack of your activity,
                    // with task reparenting if needed
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                            | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                    // set the component to be launched
                    intent.setComponent(componentName);

                    mActivity.startActivity(intent);
                    marketFound = true;
                    break;

                }
            }
        }

        // if GooglePlay app is not installed, use the browser
        if (!marketFound) {
            if ("Amazon".equals(android.os.Build.MANUFACTURER)) {
                intent = new Intent(Intent.ACTION_VIEW, Uri
                        .parse("http://www.amazon.com/gp/mas/dl/android?p=" + appId));
            }
            else {
                intent = new Intent(Intent.ACTION_VIEW, Uri
                        .parse("https://play.google.com/store/apps/details?id=" + appId));
            }
            mActivity.startActivity(intent);
        }
    }

    static public boolean canOpenInAppReviewDialog(String appID) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP
                && !"Amazon".equals(android.os.Build.MANUFACTURER)) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri
                    .parse("market://details?id=" + appID + "&hl=en"));

            final List<ResolveInfo> otherApps = Velsavio.getActivity().getPackageManager().queryIntentActivities(intent, 0);

            for (ResolveInfo otherApp : otherApps) {
                if (otherApp.activityInfo.applicationInfo.packageName
                        .equals("com.android.vending")) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * If msgId already has a dialog, that dialog is shown again as built before, and the new
     * title, message and buttons are ignored.
     */
    private void showDialog(final int msgId, String title, String message, final boolean cancelable, final String[] buttonTitles) {
        Dialog d;
        if (!mDialogs.containsKey(msgId)) {
            // With fewer than four titles, indexes 0, 1 and 2 become the positive, negative and
            // neutral buttons through int2ButtonValue.
            if (buttonTitles.length < 4) {
                AlertDialog.Builder builder = new AlertDialog.Builder(mActivity).setTitle(title)
                        .setMessage(message);
                for (int i = 0; i < buttonTitles.length; i++) {
                    if (int2ButtonValue(i) == AlertDialog.BUTTON_POSITIVE)
                        builder.setPositiveButton(buttonTitles[i], this);
                    else if (int2ButtonValue(i) == AlertDialog.BUTTON_NEGATIVE)
                        builder.setNegativeButton(buttonTitles[i], this);
                    else if (int2ButtonValue(i) == AlertDialog.BUTTON_NEUTRAL)
                        builder.setNeutralButton(buttonTitles[i], this);
                }

                d = builder.create();
            }
            else {
                // With four or more titles, each index is set with setButton; index 3 and above
                // map to BUTTON_NEGATIVE, so they go into the negative slot.
                AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
                d = builder.create();
                d.setTitle(title);
                AlertDialog dd = (AlertDialog) d;
                dd.setMessage(message);
                for (int i = 0; i < buttonTitles.length; i++) {
                    dd.setButton(int2ButtonValue(i), buttonTitles[i], this);
                }
            }

            mDialogs.put(msgId, d);
        }
        else {
            d = mDialogs.get(msgId);
        }

        // The listener is set again on every show so that it captures this call's cancelable flag.
        d.setOnKeyListener(new DialogInterface.OnKeyListener() {

            /**
             * Closes the dialog on a back key press if it is cancelable
             **/
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Consuming the back key-down and closing through closeDialog fires the native
                // disappear callbacks and removes the map entry, which the dialog's own cancel
                // would not do.
                if (cancelable && keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
                    Log.i("key down", "KEYCODE_BACK");
                    for (Map.Entry<Integer, Dialog> entry : mDialogs.entrySet()) {
                        if (entry.getValue() == dialog) {
                            // Returning right after closeDialog removes the entry means the
                            // iteration does not continue over the changed map.
                            closeDialog(entry.getKey());
                            return true;

                        }
                    }
                }
                return false;
            }
        });

        d.setCancelable(cancelable);
        // The appear callbacks fire even when show() throws, because the exception is only logged.
        ratePopupWillAppear(mMessageBoxHelperObjectReference);
        try {
            d.show();
        } catch (Exception e) {
            Log.d("MessageBox", "Failed to show dialog!!");
            e.printStackTrace();
        }
        ratePopupDidAppear(mMessageBoxHelperObjectReference);
    }

    void hideDialog(int msgId) {
        closeDialog(msgId);
    }

    /**
     * The will-disappear callback fires even for an unknown msgId; did-disappear fires only when
     * an entry existed, and it fires before the entry is removed.
     */
    void closeDialog(int msgId) {
        ratePopupWillDisappear(mMessageBoxHelperObjectReference);
        if (mDialogs.containsKey(msgId)) {
            Dialog d = mDialogs.get(msgId);
            if (d != null)
                d.dismiss();
            ratePopupDidDisappear(mMessageBoxHelperObjectReference);
            mDialogs.remove(msgId);
        }
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Finds the msgId by dialog identity; a dialog that is not in mDialogs gives no native
        // call. which is the raw constant, for example BUTTON_POSITIVE is -1.
        for (Map.Entry<Integer, Dialog> entry : mDialogs.entrySet()) {
            if (entry.getValue() == dialog) {
                ratePopupWillDisappear(mMessageBoxHelperObjectReference);
                handleButtonPressNative(mMessageBoxHelperObjectReference, entry.getKey(), which);
                break;
            }
        }
    }

    /**
     * Inverse of int2ButtonValue: positive gives 0, negative 1, neutral 2, and any other value
     * stays 0.
     */
    int buttonValue2Int(int btnId) {
        int id = 0;
        switch (btnId) {
            case AlertDialog.BUTTON_POSITIVE:
                id = 0;
                break;
            case AlertDialog.BUTTON_NEGATIVE:
                id = 1;
                break;
            case AlertDialog.BUTTON_NEUTRAL:
                id = 2;
            default:
                break;
        }

        return id;
    }

    /**
     * Any other id yields the negative button.
     */
    int int2ButtonValue(int id) {
        int btnId = AlertDialog.BUTTON_NEGATIVE;
        switch (id) {
            case 0:
                btnId = AlertDialog.BUTTON_POSITIVE;
                break;
            case 1:
                btnId = AlertDialog.BUTTON_NEGATIVE;
                break;
            case 2:
                btnId = AlertDialog.BUTTON_NEUTRAL;
            default:
                break;
        }

        return btnId;
    }

    private class MyHandler extends Handler {
        private final WeakReference<MessageBox> _messageBox;

        public MyHandler(MessageBox messageBox) {
            // Using the main looper means dialogs and activity launches run on the UI thread
            // whichever thread posted the message.
            super(Looper.getMainLooper());
            _messageBox = new WeakReference<MessageBox>(messageBox);
        }

        @Override
        public void handleMessage(Message msg) {

            // If the MessageBox has been garbage-collected, the message is dropped after logging.
            if (_messageBox.get() == null) {
                Log.d("MessageBox", "MessageBox: weakReference object is null!");
                return;
            }

            switch (msg.what) {
                case HANDLER_SHOW_DIALOG: {
                    DialogMessage dialogMsg = (DialogMessage) msg.obj;
                    _messageBox.get().showDialog(dialogMsg.msgId, dialogMsg.title, dialogMsg.message, dialogMsg.cancelable,
                            dialogMsg.buttonTitles);
                    break;
                }
                case HANDLER_HIDE_DIALOG: {
                    DialogMessage dialogMsg = (DialogMessage) msg.obj;
                    _messageBox.get().hideDialog(dialogMsg.msgId);
                    break;
                }
                case HANDLER_CLOSE_DIALOG: {
                    DialogMessage dialogMsg = (DialogMessage) msg.obj;
                    _messageBox.get().closeDialog(dialogMsg.msgId);
                    break;
                }
                case HANDLER_OPEN_MARKET: {
                    openAppMarketPageOnPlayStoreOrBrowser((String) msg.obj);
                    break;
                }
                case HANDLER_IN_APP_REVIEW: {
                    final String appID = (String) msg.obj;
                    // When the device does not qualify, or the review request fails, the user is
                    // sent to the store page instead.
                    if (canOpenInAppReviewDialog(appID)) {
                        mReviewManager = ReviewManagerFactory.create(mActivity);
                        Task<ReviewInfo> request = mReviewManager.requestReviewFlow();
                        request.addOnCompleteListener(new OnCompleteListener<ReviewInfo>() {
                            @Override
                            public void onComplete(Task<ReviewInfo> task) {
                                if (task.isSuccessful()) {
                                    mReviewInfo = task.getResult();
                                    // launchReviewFlow has already received the manager and info
                                    // as arguments, so clearing the static fields below does not
                                    // affect the running flow.
                                    Task<Void> flow = mReviewManager.launchReviewFlow(mActivity, mReviewInfo);
                                    flow.addOnCompleteListener(new OnCompleteListener<Void>() {
                                        @Override
                                        public void onComplete(Task<Void> task) {
                                            // The completion listener only logs; it does not tell
                                            // native code anything about the outcome.
                                            Log.d("MessageBox", "Attempt to open the in-app rate dialog");
                                        }
                                    });
                                }
                                else {
                                    Log.e("MessageBox", "Can't rate in-app");
                                    openAppMarketPageOnPlayStoreOrBrowser(appID);
                                }
                                mReviewManager = null;
                                mReviewInfo = null;
                            }
                        });
                    }
                    else {
                        Log.d("MessageBox", "Device not suitable for in-app review");
                        openAppMarketPageOnPlayStoreOrBrowser(appID);
                    }
                    break;
                }
            }
        }
    }
}
