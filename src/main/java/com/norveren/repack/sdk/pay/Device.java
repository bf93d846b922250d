package com.norveren.repack.sdk.pay;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.telephony.TelephonyManager;

import com.norveren.repack.sdk.DeviceUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The device facts sent when the device registers; the MACs and the model come from DeviceUtils.
 */
public class Device {

	private final Context context;

	public Device(Context context) {
		this.context = context;
	}

	public String queryEthernetMAC() {
		return DeviceUtils.getEtherNetMacAddress(context);
	}

	public String getWlanMAC() {
		return DeviceUtils.getWiFiMacAddress(context);
	}

	public String getDevice() {
		return DeviceUtils.getModel();
	}

	public JSONObject getResult() {
		JSONObject result = new JSONObject();
		try {
			result.put("mac", queryEthernetMAC());
			result.put("wlanmac", getWlanMAC());
			result.put("model", getDevice());
			result.put("manufacturer", DeviceUtils.getManufacturer());
			result.put("phone", DeviceUtils.getPhone(context));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * @return the IMEI, or "" when the system refuses it
	 */
	public String queryImei(TelephonyManager telephonyManager) {
		try {
			return telephonyManager.getDeviceId();
		} catch (Exception e) {
			return "";
		}
	}

	/**
	 * @return the Bluetooth MAC, or "" when the system refuses it
	 */
	public String getBluetoothMAC() {
		try {
			return BluetoothAdapter.getDefaultAdapter().getAddress();
		} catch (Exception e) {
			return "";
		}
	}
}
