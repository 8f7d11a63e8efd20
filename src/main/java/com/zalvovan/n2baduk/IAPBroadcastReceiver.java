/*
 * Forwards each received broadcast to an optional listener. The no-argument constructor leaves the
 * listener null, which makes onReceive do nothing.
 */
package com.zalvovan.n2baduk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class IAPBroadcastReceiver extends BroadcastReceiver {
    private final IAPBroadcastReceiverListener mListener;

    public IAPBroadcastReceiver() {
        mListener = null;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (mListener != null) {
            mListener.receivedBroadcast();
        }
    }

    /**
     * The callback receives no intent data.
     */
    public interface IAPBroadcastReceiverListener {
        void receivedBroadcast();
    }

    public IAPBroadcastReceiver(IAPBroadcastReceiverListener listener) {
        mListener = listener;
    }
}
