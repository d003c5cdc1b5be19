package standin;

import com.qualazo.mpn.nio.session.SessionManager;

import java.util.Collection;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.mina.core.session.IoSession;

/**
 * The MPN stand-in's SessionManager: device id to MINA session, for the connections that passed init.
 */
class MpnSessions implements SessionManager {
	private final Map<String, IoSession> byDevice = new ConcurrentHashMap<String, IoSession>();

	public void addSession(String deviceId, IoSession session) {
		byDevice.put(deviceId, session);
	}

	public void removeSession(String deviceId) {
		byDevice.remove(deviceId);
	}

	/** Removes the entry only while it still holds this session (a newer one may have replaced it). */
	public void removeSession(IoSession session) {
		byDevice.values().remove(session);
	}

	public String getDeviceId(IoSession session) {
		for (Map.Entry<String, IoSession> e : byDevice.entrySet()) {
			if (e.getValue() == session) {
				return e.getKey();
			}
		}
		return null;
	}

	public IoSession getSession(String deviceId) {
		return byDevice.get(deviceId);
	}

	public Collection<IoSession> getSessions() {
		return byDevice.values();
	}

	public boolean containsIoSession(IoSession session) {
		return byDevice.containsValue(session);
	}
}
