package com.qualazo.mpn.android;

import android.os.Handler;

/**
 * The Handlers through which MINA events reach the listeners, one per event kind. Each is made by
 * its create method, on the thread whose Looper is to run the listener callbacks.
 */
public abstract class MpnEventHandlerContainer {
	protected Handler messageReceivedHandler;
	protected Handler messageSentSuccessfulHandler;
	protected Handler messageSentFailedHandler;
	protected Handler exceptionCaughtHandler;
	protected Handler sessionClosedHandler;
	protected Handler sessionCreatedHandler;
	protected Handler connectionFailedHandler;

	public abstract void createMessageReceivedHandler();

	public abstract void createMessageSentSuccessfulHandler();

	public abstract void createMessageSentFailedHandler();

	public abstract void createExceptionCaughtHandler();

	public abstract void createSessionClosedHandler();

	public abstract void createSessionCreatedHandler();

	public abstract void createConnectionFailedHandler();
}
