/*
 * Callback contract for a client, with one method per event: a received message, a connection
 * opened, failed or closed, a send that succeeded or failed, a caught error, and a network change.
 */
package com.qualazo.mpn.android;

import android.net.NetworkInfo;

import com.qualazo.mpn.nio.mutual.MinaMessage;

public interface OnMpnMessageListener {

    void onMessageReceived(MinaMessage message);

    void onConnectionSuccessful();

    void onConnectionFailed(Exception e);

    void onConnectionClosed();

    void onSentSuccessful(MinaMessage message);

    void onSentFailed(Exception e, MinaMessage message);

    void onExceptionCaught(Throwable throwable);

    void onNetworkChanged(NetworkInfo networkInfo);
}
