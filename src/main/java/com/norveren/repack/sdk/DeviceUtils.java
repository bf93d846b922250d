/*
 * Reads device identifiers: the eth0 hardware address, the Wi-Fi MAC, the model, the manufacturer
 * and the line-1 phone number. Each value is cached in a static field, so later calls return the
 * stored value. A cached value is reused only when it is non-empty, so an empty or null result is
 * looked up again on the next call. Exceptions are printed and leave the default value in place.
 */
package com.norveren.repack.sdk;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;

@SuppressLint("NewApi")
public class DeviceUtils {
	/**
	 * Per-process caches, one for each getter below, shared by all callers.
	 */
	private static String wlan;
	private static String ethernet;
	private static String phone;
	private static String model;
	private static String manufacturer;
	/**
	 * 以太网设备
	 */
	public static String getEtherNetMacAddress(Context context) {
		if (!TextUtils.isEmpty(ethernet)) {
			return ethernet;
		}
		String result = "";
		try {
			// Walks every interface and stops at the first one whose display name is exactly eth0.
			// If none matches, the empty string is cached and returned.
			for (Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces(); interfaces.hasMoreElements(); ) {
				NetworkInterface networkInterface = interfaces.nextElement();
				String interfaceName = networkInterface.getDisplayName();
				if (interfaceName != null && interfaceName.equals("eth0")) {
					result = convertToMac(networkInterface.getHardwareAddress());
					if (result != null && result.startsWith("0:"))
						result = "0" + result;
					break;
				}
			}
		} catch (SocketException e) {
			e.printStackTrace();
		}
		ethernet = result;
		return result;
	}

	/**
	 * @return WIFI的MAC地址
	 */
	public static String getWiFiMacAddress(Context context) {
		if (!TextUtils.isEmpty(wlan)) {
			return wlan;
		}
		String mac = "";
		try {
			WifiManager wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
			mac=wm.getConnectionInfo().getMacAddress();
		} catch (Exception e) {
			e.printStackTrace();
		}
		wlan = mac;
		return wlan;
	}

	/**
	 * @return 获取设备型号
	 */
	public static String getModel() {
		if (!TextUtils.isEmpty(model)) {
			return model;
		}
		try {
			// If reading fails, model stays null, so getModel can return null; getManufacturer
			// behaves the same way.
			model=Build.MODEL;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return model;
	}

	/**
	 * 厂商
	 */
	public static String getManufacturer() {
		if (!TextUtils.isEmpty(manufacturer)) {
			return manufacturer;
		}
		try {
			manufacturer=Build.MANUFACTURER;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return manufacturer;
	}

	/**
	 * 手机号码
	 */
	public static String getPhone(Context context) {
		if (!TextUtils.isEmpty(phone)) {
			return phone;
		}
		String number = "";
		try {
			TelephonyManager phoneMgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			// The number stays empty when the service call throws, and whatever getLine1Number
			// returns is cached as is.
			number = phoneMgr.getLine1Number();
		} catch (Exception e) {
			e.printStackTrace();
		}
		phone = number;
		return phone;
	}

	/**
	 * Formats bytes as lowercase two-digit hex joined by colons. Java bytes are signed, so
	 * negative values are shifted by 256: byte -1 becomes 255 and prints ff, while 5 prints 05. A
	 * null array yields the empty string.
	 */
	private static String convertToMac(byte[] mac) {
		if (mac == null)
			return "";
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < mac.length; i++) {
			if (mac[i] >= 0x0 && mac[i] < 0x10) {
				sb.append("0" + Integer.toHexString(mac[i]));
			} else if (mac[i] >= 0x10) {
				sb.append(Integer.toHexString(mac[i]));
			} else
				sb.append(Integer.toHexString(256 + mac[i]));
			if (i != mac.length-1)
				sb.append(":");
		}
		return sb.toString();
	}
}
