/*
 * Declares one native method that hands native code the app's paths, version and device details.
 */
package com.ixtaren;

public class GameRender {
	public static native void InitPaths(String apkPath, String filesPath,
			String path, String appName, String packageVersion,
			String deviceID, boolean isSupportEs2, String osVersion,
			String modelName, int channelId, String deviceName, String IMEI,
			String phoneNumber, long installTimeStamp);
}
