/*
 * Checks the SDK's helpers one at a time under Robolectric. DeviceUtils reads the device facts
 * from shadowed system services and Build, and Constants counts rows and loads assets. AccSverApi
 * supplies the MD5.
 */
package com.norveren.repack.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;

import com.norveren.repack.sdk.pay.AccSverApi;

import java.net.NetworkInterface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class HelpersTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void deviceUtilsReadsTheDeviceFacts() throws Exception {
        // These static fields are cleared so that values left by an earlier test are not returned
        // in place of the shadows set below.
        for (String cached : new String[]{"wlan", "ethernet", "phone", "model", "manufacturer"}) {
            ReflectionHelpers.setStaticField(DeviceUtils.class, cached, null);
        }
        ShadowBuild.setModel("TV-2");
        ShadowBuild.setManufacturer("Maker");
        WifiInfo wifi = ShadowWifiInfo.newInstance();
        shadowOf(wifi).setMacAddress("aa:bb:cc:dd:ee:ff");
        shadowOf((WifiManager) context.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);
        shadowOf((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).setLine1Number("5550100");

        assertEquals("aa:bb:cc:dd:ee:ff", DeviceUtils.getWiFiMacAddress(context));
        assertEquals("TV-2", DeviceUtils.getModel());
        assertEquals("Maker", DeviceUtils.getManufacturer());
        assertEquals("5550100", DeviceUtils.getPhone(context));
        String ethernet = DeviceUtils.getEtherNetMacAddress(context);
        // The ethernet MAC comes from the host's real eth0: without one it must be empty, with one
        // it must be six lower-case hex pairs joined by colons.
        assertTrue(ethernet, NetworkInterface.getByName("eth0") == null ? ethernet.isEmpty() : ethernet.matches("([0-9a-f]{2}:){5}[0-9a-f]{2}"));
        // an eth0 that is down gives no hardware address
        assertEquals("", ReflectionHelpers.callStaticMethod(DeviceUtils.class, "convertToMac", ReflectionHelpers.ClassParameter.from(byte[].class, null)));
    }

    @Test
    public void rowsRoundUpAndRefuseBadInput() {
        // 7 items at 3 a row round up to 3 rows; 6 fit in exactly 2.
        assertEquals(3, Constants.getRows(7, 3));
        assertEquals(2, Constants.getRows(6, 3));
        assertEquals(0, Constants.getRows(0, 3));
        // Zero per row gives 0 rows rather than a division error.
        assertEquals(0, Constants.getRows(3, 0));
    }

    @Test
    public void md5IsLowerCaseHex() {
        // The digest of abc as 32 lower-case hex digits; %032x also keeps leading zeros that
        // BigInteger alone would drop.
        assertEquals("900150983cd24fb0d6963f7d28e17f72", AccSverApi.MD5("abc", "UTF-8"));
    }

    @Test
    public void assetImagesLoadFromTheTeaFolder() {
        assertNotNull(Constants.getImageFromAssetsFile(context, "dot.png"));
        // A missing asset gives null, not an exception.
        assertNull(Constants.getImageFromAssetsFile(context, "missing.png"));
    }
}
