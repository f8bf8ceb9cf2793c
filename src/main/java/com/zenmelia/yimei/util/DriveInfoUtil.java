/*
 * Static lookups of device details. The telephony device ID and the Wi-Fi MAC address come from
 * system services of the ApplicationEx instance. The IP address is the first non-loopback IPv4
 * address found across the network interfaces. The model and OS release strings come from Build.
 */
package com.zenmelia.yimei.util;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.zenmelia.yimei.ApplicationEx;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;

import org.apache.http.conn.util.InetAddressUtils;

public class DriveInfoUtil {

	public static String getDeviceId() {
		TelephonyManager telephonyManager = ((TelephonyManager) ApplicationEx.getInstance()
				.getSystemService(Context.TELEPHONY_SERVICE));
		return telephonyManager.getDeviceId();
	}

	public static String getLocalIPAddress() {
		try {
			for (Enumeration<NetworkInterface> mEnumeration = NetworkInterface.getNetworkInterfaces(); mEnumeration
					.hasMoreElements();) {
				NetworkInterface intf = mEnumeration.nextElement();
				for (Enumeration<InetAddress> enumIPAddr = intf.getInetAddresses(); enumIPAddr.hasMoreElements();) {
					InetAddress inetAddress = enumIPAddr.nextElement();
					// Returns the first match in enumeration order, skipping loopback and non-IPv4
					// addresses; if nothing matches, or enumeration throws, the method falls
					// through to an empty string.
					if (!inetAddress.isLoopbackAddress() && InetAddressUtils.isIPv4Address(inetAddress.getHostAddress())) {
						return inetAddress.getHostAddress();
					}
				}
			}
		} catch (SocketException e) {
			e.printStackTrace();
			MyLog.e("error on get ip ", "", e);
		}
		return "";
	}

	public static String getLocalMacAddress() {
		WifiManager wifi = (WifiManager) ApplicationEx.getInstance().getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = wifi.getConnectionInfo();
		String macAddress = info.getMacAddress();
		// A null MAC is mapped to an empty string, so callers get text in every case.
		return macAddress == null ? "" : macAddress;
	}
	
	public static String getDriveMode(){
		// Manufacturer and model are joined with no separator; for example, manufacturer X and
		// model Y give XY.
		return Build.MANUFACTURER+Build.MODEL;
	}
	public static String getOsVison(){
		return Build.VERSION.RELEASE;
	}
}
