/*
 * Only forwards: the receiver returns at once, and all handling of the message happens in the
 * service that startWakefulService starts.
 */
package com.gartarix.zikr.gcm;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;

/**
 * Receives GCM's RECEIVE broadcast and hands it, wake lock held, to GcmIntentService, which
 * releases the lock through completeWakefulIntent when it is done.
 */
public class GCMBroadcastReceiver extends WakefulBroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // The copy keeps the action and extras that GcmIntentService reads.
        startWakefulService(context, new Intent(intent).setClass(context, GcmIntentService.class));
    }
}
