package com.norveren.repack.sdk.pay;

import android.content.Context;
import android.util.Log;

import cn.braletor.ott.lib.okhttp.RequestJob;

import com.norveren.repack.sdk.Constants;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import okhttp3.Request;
import okhttp3.Response;

/**
 * The values the ad server knows this app and device by. Channel id, cp id and user key are issued
 * by the ad network.
 */
public class AccSverApi {

    public static final String ACC_SERVER_API_VERSION = "1";
    public static String MAC;
    public static String mDeviceId;
    public static String mAppId = "YOUR_APP_ID";
    public static String mChannelId = "YOUR_CHANNEL_ID";
    public static String mCpId = "YOUR_CP_ID";
    public static String mUserkey = "YOUR_USER_KEY";
    public static String mVersioncode = "1";
    public static String mDtype = "0";
    public static String VIP = "0";

    /**
     * @return the lower-case hex MD5 of the text's bytes in the charset
     */
    public static String MD5(String text, String charset) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(charset));
            return String.format("%032x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException | UnsupportedEncodingException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /**
     * Reports that an ad could not be played, and waits for the answer: run it off the main thread.
     */
    public void errorinfo(Context context, String videoType) {
        String sign = MD5(mChannelId + mDeviceId + mCpId + mAppId + videoType + mUserkey, "UTF-8");
        Request request = new Request.Builder().url(Constants.SERVER_URL + "ad/errorInfo.action")
                .post(RequestJob.form("deviceid", mDeviceId, "appid", mAppId, "videotype", videoType, "sign", sign)).build();
        try (Response response = RequestJob.CLIENT.newCall(request).execute()) {
            if (!response.isSuccessful()) {
                Log.e(Constants.TAG, "error report refused: " + response.code());
            }
        } catch (IOException e) {
            Log.e(Constants.TAG, "error report failed", e);
        }
    }
}
