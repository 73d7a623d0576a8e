/*
 * Tracks headset plug broadcasts and keeps the CardReader2's deviceConnected flag in step with
 * whether a headset with a microphone is plugged in. On unplug it notifies the controller and
 * releases it, and on a change to connected it reports a plug.
 */
package com.fenvetix.audio;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class HeadsetPlugReceiver extends BroadcastReceiver
{

    private CardReader2 controller;

    HeadsetPlugReceiver(CardReader2 cardreader)
    {
        super();
        controller = cardreader;
    }

    @Override
    public final void onReceive(Context context, Intent intent)
    {
        if(intent.getAction().equals(Intent.ACTION_HEADSET_PLUG))
        {
            int state = intent.getExtras().getInt("state");
            int microphone = intent.getExtras().getInt("microphone");
            if(state == 0)
            {
                CardReader2.notifyDeviceUnplugged(controller);
                controller.release();
            }
            boolean connected;
            // A plugged headset without a microphone counts as disconnected.
            if(state == 1 && microphone == 1)
                connected = true;
            else
                connected = false;
            // The plug callback fires only on a change of state, so repeated broadcasts with the
            // same state do not notify again.
            if(connected != controller.deviceConnected)
            {
                if(connected)
                    CardReader2.notifyDevicePlugged(controller);
                controller.deviceConnected = connected;
            }
        }
    }
}
