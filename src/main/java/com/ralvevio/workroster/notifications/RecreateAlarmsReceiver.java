/*
 * Starts BootService once the device finishes booting, and only logs any other broadcast it
 * receives.
 */
package com.ralvevio.workroster.notifications;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.ralvevio.workroster.BootService;

public class RecreateAlarmsReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if ("android.intent.action.BOOT_COMPLETED".equals(intent.getAction())) {
            // Start the service that restores the alarms after a reboot.
            Intent i = new Intent(context, BootService.class);
            try {
                // startService returns null when no matching service is found, and it may throw
                // instead; in every case the outcome is only logged.
                ComponentName service = context.startService(i);
                if (service == null) {
                    Log.d("TAG", "Could not start service ");
                } else{
                    Log.d("TAG", "Successfully started service ");
                }
            } catch (Exception e) {
                Log.d("Recreate alarms error", "" + e);
            }
        }
        else{
            Log.d("TAG", "Received unexepcted intent " + intent.toString());
        }
    }
}
