// Stand-in for part of the Batch SDK, which no registry serves in this version: only the members this tree calls.
package com.batch.android.module;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;

import com.batch.android.PushNotificationType;

import java.util.EnumSet;

// Push is not rebuilt: settings are ignored and no intent is a Batch push.
public final class PushModule {
    private static final PushModule INSTANCE = new PushModule();

    public static PushModule getInstance() {
        return INSTANCE;
    }

    public void setSmallIconResourceId(int id) {
    }

    public void setLargeIcon(Bitmap icon) {
    }

    public void setNotificationsColor(int color) {
    }

    public void setGCMSenderId(String senderId) {
    }

    public void setNotificationsType(EnumSet<PushNotificationType> type) {
    }

    public EnumSet<PushNotificationType> getNotificationsType(Context context) {
        return EnumSet.noneOf(PushNotificationType.class);
    }

    public void setManualDisplay(boolean manualDisplay) {
    }

    public void setAdditionalIntentFlags(Integer flags) {
    }

    public void displayNotification(Context context, Intent intent) {
    }

    public boolean isBatchPush(Intent intent) {
        return false;
    }

    public boolean shouldDisplayPush(Context context, Intent intent) {
        return false;
    }

    public void appendBatchData(Intent source, Intent output) {
    }

    public String getLastKnownPushToken() {
        return null;
    }

    public void dismissNotifications() {
    }

    public void onNotificationDisplayed(Context context, Intent intent) {
    }
}
