package standin;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Push login tokens, shared by the two stand-ins: MpnStandIn issues one to a device at login,
 * HttpStandIn's chat upload accepts a device only with its current token.
 */
public class Tokens {
	private static final Map<String, String> byDevice = new HashMap<String, String>();

	public static synchronized String issue(String deviceId) {
		String token = UUID.randomUUID().toString();
		byDevice.put(deviceId, token);
		return token;
	}

	public static synchronized boolean valid(String deviceId, String token) {
		return token != null && token.equals(byDevice.get(deviceId));
	}
}
