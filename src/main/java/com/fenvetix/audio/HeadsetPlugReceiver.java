package com.fenvetix.audio;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class HeadsetPlugReceiver extends BroadcastReceiver
{

    private CardReader2 controller;

    private HeadsetPlugReceiver(CardReader2 cardreader)
    {
        super();
        controller = cardreader;
    }

    HeadsetPlugReceiver(CardReader2 cardreader, byte byte0)
    {
        this(cardreader);
    }

    @Override
    public final void onReceive(Context context, Intent intent)
    {
        if(intent.getAction().equals(Intent.ACTION_HEADSET_PLUG))
        {
            int i = intent.getExtras().getInt("state");
            int j = intent.getExtras().getInt("microphone");
            // State 0 means unplugged; the reader is released on every such broadcast, even if
            // already disconnected.
            if(i == 0)
            {
                CardReader2.notifyDeviceUnplugged(controller);
                controller.release();
            }
            boolean flag;
            // A plug counts as connected only with a microphone; plain headphones stay
            // disconnected.
            if(i == 1 && j == 1)
                flag = true;
            else
                flag = false;
            // Acts only on transitions.
            if(flag != controller.deviceConnected)
            {
                if(flag)
                    CardReader2.notifyDevicePlugged(controller);
                controller.deviceConnected = flag;
            }
        }
    }
}
