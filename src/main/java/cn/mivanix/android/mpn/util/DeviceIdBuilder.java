/*
 * Hashes the package name and build fields into a name-based UUID and drops the dashes, giving 32
 * hex characters.
 */
package cn.mivanix.android.mpn.util;

import java.util.UUID;

/**
 * 推送用的设备 id: 由包名和本机信息得出, 同一台设备上不变, 不为 null
 */
public class DeviceIdBuilder {

	public static String buildDeviceId(String packageName) {
		String seed = packageName + "/" + android.os.Build.MANUFACTURER + "/" + android.os.Build.MODEL + "/"
				+ android.os.Build.SERIAL + "/" + android.os.Build.FINGERPRINT;
		return UUID.nameUUIDFromBytes(seed.getBytes()).toString().replace("-", "");
	}
}
