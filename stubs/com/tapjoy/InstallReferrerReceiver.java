/*
 * Stand-in for the Tapjoy SDK's InstallReferrerReceiver (com.tapjoy): the install-referrer
 * broadcast receiver. Nothing is sent; the "referrer" extra of each broadcast it gets is kept for
 * tests to read (RECEIVED_REFERRERS; null when the extra is missing).
 */
package com.tapjoy;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class InstallReferrerReceiver extends BroadcastReceiver {
    public static final List<String> RECEIVED_REFERRERS = Collections.synchronizedList(new ArrayList<String>());

    @Override
    public void onReceive(Context context, Intent intent) {
        RECEIVED_REFERRERS.add(intent.getStringExtra("referrer"));
    }
}
