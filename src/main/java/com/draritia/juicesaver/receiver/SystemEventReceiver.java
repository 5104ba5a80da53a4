/*
 * Turns each received broadcast into an explicit start of JuiceService. The start carries the
 * broadcast's action and a copy of its extras, so the service does all the handling.
 */
package com.draritia.juicesaver.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.draritia.juicesaver.service.JuiceService;

/**
 * Hands each system broadcast, with its action and extras, to JuiceService.
 */
public class SystemEventReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // The intent names its component, so it reaches JuiceService whatever action it carries.
        Intent command = new Intent(context, JuiceService.class);
        command.setAction(intent.getAction());
        command.putExtras(intent);
        context.startService(command);
    }
}
