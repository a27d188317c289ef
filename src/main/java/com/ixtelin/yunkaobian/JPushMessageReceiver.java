/*
 * Receives push SDK callbacks for registration, custom messages, and notifications that arrive,
 * are opened or are dismissed, and only writes each one to the Android log under the JPushReceiver
 * tag. Every callback replaces a null argument or null field with "", so the log shows an empty
 * value instead of "null" and no field read throws. No state is kept between callbacks and nothing
 * is passed on to the rest of the app.
 */
package com.ixtelin.yunkaobian;

import android.content.Context;
import android.util.Log;

import cn.jpush.android.api.CustomMessage;
import cn.jpush.android.api.NotificationMessage;

public final class JPushMessageReceiver extends cn.jpush.android.service.JPushMessageReceiver {
    @Override
    public void onRegister(Context context, String registrationId) {
        // A null ID is logged as an empty value, e.g. "onRegister registrationId=".
        String id = registrationId != null ? registrationId : "";
        Log.i("JPushReceiver", "onRegister registrationId=" + id);
    }

    @Override
    public void onMessage(Context context, CustomMessage customMessage) {
        // The null test on customMessage comes first in each condition, so || stops before the
        // field is read; a null object gives "" for both message and extras.
        String message = (customMessage == null || customMessage.message == null) ? "" : customMessage.message;
        String extras = (customMessage == null || customMessage.extra == null) ? "" : customMessage.extra;
        Log.i("JPushReceiver", "onMessage message=" + message + " extras=" + extras);
    }

    @Override
    public void onNotifyMessageArrived(Context context, NotificationMessage notificationMessage) {
        String title = (notificationMessage == null || notificationMessage.notificationTitle == null)
                ? ""
                : notificationMessage.notificationTitle;
        String extras = (notificationMessage == null || notificationMessage.notificationExtras == null)
                ? ""
                : notificationMessage.notificationExtras;
        Log.i("JPushReceiver", "onNotifyMessageArrived title=" + title + " extras=" + extras);
    }

    @Override
    public void onNotifyMessageOpened(Context context, NotificationMessage notificationMessage) {
        // Same null handling as onNotifyMessageArrived; only the log label differs.
        String title = (notificationMessage == null || notificationMessage.notificationTitle == null)
                ? ""
                : notificationMessage.notificationTitle;
        String extras = (notificationMessage == null || notificationMessage.notificationExtras == null)
                ? ""
                : notificationMessage.notificationExtras;
        Log.i("JPushReceiver", "onNotifyMessageOpened title=" + title + " extras=" + extras);
    }

    @Override
    public void onNotifyMessageDismiss(Context context, NotificationMessage notificationMessage) {
        // Same pattern again, logged under the onNotifyMessageDismiss label.
        String title = (notificationMessage == null || notificationMessage.notificationTitle == null)
                ? ""
                : notificationMessage.notificationTitle;
        String extras = (notificationMessage == null || notificationMessage.notificationExtras == null)
                ? ""
                : notificationMessage.notificationExtras;
        Log.i("JPushReceiver", "onNotifyMessageDismiss title=" + title + " extras=" + extras);
    }
}
