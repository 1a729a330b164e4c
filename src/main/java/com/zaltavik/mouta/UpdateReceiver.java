/*
 * Handles the app's UPDATE_STATUS broadcast by reading an integer status extra. Status -1 starts
 * the intent carried in the extra, 0 does nothing, and 3 resets UpdateManager.lastCheckTime to 0.
 * Any other value, including the default 1 when the extra is missing, posts a TaskRunnable to
 * UpdateManager's main handler.
 */
package com.zaltavik.mouta;

import app.ui.TaskRunnable;
import app.ui.UpdateManager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import kotlin.jvm.internal.Intrinsics;

public final class UpdateReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(intent, "intent");
        boolean isMatch = Intrinsics.areEqual(intent.getAction(), "com.zaltavik.mouta.UPDATE_STATUS");
        // Broadcasts with any other action are ignored.
        if (isMatch) {
            UpdateManager manager = UpdateManager.INSTANCE;
            int status = intent.getIntExtra("android.content.pm.extra.STATUS", 1);
            if (status != -1) {
                if (status != 0) {
                    if (status != 3) {
                        TaskRunnable task = new TaskRunnable(5, context);
                        UpdateManager.mainHandler.post(task);
                    } else {
                        UpdateManager.lastCheckTime = 0L;
                    }
                }
            } else {
                Intent confirmIntent = (Intent) intent.getParcelableExtra("android.intent.extra.INTENT");
                if (confirmIntent != null) {
                    confirmIntent.addFlags(268435456);
                    context.startActivity(confirmIntent);
                }
            }
        }
    }
}
