/*
 * Declares a two-way lookup between device ids and MINA IoSession objects. Sessions are added
 * under a device id, removed by id or by session, and found in either direction.
 */
package com.qualazo.mpn.nio.session;

import java.util.Collection;

import org.apache.mina.core.session.IoSession;

public interface SessionManager {
	void addSession(String deviceId, IoSession session);
	void removeSession(String deviceId);
	void removeSession(IoSession session);
	String getDeviceId(IoSession session);
	IoSession getSession(String deviceId);
	Collection<IoSession> getSessions();
	boolean containsIoSession(IoSession session);
}
