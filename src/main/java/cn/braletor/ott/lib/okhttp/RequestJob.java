/*
 * Builds three requests for the ad server, two as POST forms and one as a GET query, and sends
 * each through one shared OkHttp client without blocking. The private enqueue turns every outcome
 * into exactly one listener call. A 2xx gives the body text, any other status gives the code and
 * reason, and no answer at all gives -1 with the exception message.
 */
package cn.braletor.ott.lib.okhttp;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * The app's calls to the ad server. Each answers its listener on OkHttp's thread: the body of a 2xx
 * answer, else the HTTP code (or -1 when the call failed) and a message. Values are sent as the
 * caller gives them: one it has URL-encoded (the MAC) is not encoded twice, the rest is encoded here.
 */
public class RequestJob {

    /**
     * One client serves these calls and also AccSverApi's blocking error report, so they share its
     * connection pool and dispatcher, which the tests drain and count.
     */
    public static final OkHttpClient CLIENT = new OkHttpClient();

    /**
     * Registers the device with a POST form; form sends null fields empty.
     */
    public static void registerAdByDeviceAndType(String url, String version, String channelid, String cpid, String appid, String dtype, String deviceinfo, String root, String model, String imei, String mac, String wlanmac, String bluetoothmac, String phone, String sign, String sdkversion, String userid, String vip, RequestJobStringResponseListener listener) {
        enqueue(new Request.Builder().url(url).post(form("version", version, "channelid", channelid, "cpid", cpid, "appid", appid, "dtype", dtype, "deviceinfo", deviceinfo, "root", root, "model", model, "imei", imei, "mac", mac, "wlanmac", wlanmac, "bluetoothmac", bluetoothmac, "phone", phone, "sign", sign, "sdkversion", sdkversion, "userid", userid, "vip", vip)).build(), listener);
    }

    public static void getAdListByGet(String url, String versioncode, String deviceid, String dtype, String interfaceversion, String channelid, String cpid, String appid, String postionid, String videoname, String mac, String ispay, String vip, String sign, RequestJobStringResponseListener listener) {
        // HttpUrl.get throws IllegalArgumentException on a malformed url, on the caller's thread
        // and before anything is sent.
        HttpUrl.Builder builder = HttpUrl.get(url).newBuilder();
        String[] pairs = {"versioncode", versioncode, "deviceid", deviceid, "dtype", dtype, "interfaceversion", interfaceversion, "channelid", channelid, "cpid", cpid, "appid", appid, "postionid", postionid, "videoname", videoname, "mac", mac, "ispay", ispay, "vip", vip, "sign", sign};
        for (int i = 0; i < pairs.length; i += 2) {
            // Names sit at even indexes with their values after them; a null value adds the bare
            // name, unlike the forms, which send it empty.
            builder.addEncodedQueryParameter(pairs[i], pairs[i + 1]);
        }
        enqueue(new Request.Builder().url(builder.build()).build(), listener);
    }

    /**
     * Reports a played ad: logid, adid and logdate come from the ad item and duration is its
     * seconds as text, e.g. duration=5 for the first test ad.
     */
    public static void upPlayDuration(String url, String versioncode, String deviceid, String dtype, String interfaceversion, String channelid, String cpid, String appid, String postionid, String logid, String adid, String logdate, String duration, String mac, String ispay, String sign, RequestJobStringResponseListener listener) {
        enqueue(new Request.Builder().url(url).post(form("versioncode", versioncode, "deviceid", deviceid, "dtype", dtype, "interfaceversion", interfaceversion, "channelid", channelid, "cpid", cpid, "appid", appid, "postionid", postionid, "logid", logid, "adid", adid, "logdate", logdate, "duration", duration, "mac", mac, "ispay", ispay, "sign", sign)).build(), listener);
    }

    /**
     * A form of name, value pairs, encoded as the class says; a null value is sent empty.
     */
    public static FormBody form(String... pairs) {
        FormBody.Builder builder = new FormBody.Builder();
        // The pairs must come in an even number; an odd count fails on the last name with
        // ArrayIndexOutOfBoundsException.
        for (int i = 0; i < pairs.length; i += 2) {
            builder.addEncoded(pairs[i], pairs[i + 1] == null ? "" : pairs[i + 1]);
        }
        return builder.build();
    }

    private static void enqueue(Request request, final RequestJobStringResponseListener listener) {
        CLIENT.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // No HTTP answer came, for example a refused connection or a timeout; the message
                // may be null.
                listener.onError(-1, e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Closing the response after the body is read returns its connection to the pool,
                // even when the listener throws.
                try (Response answer = response) {
                    if (answer.isSuccessful()) {
                        listener.onSuccess(answer.body().string());
                    } else {
                        // The body of a non-2xx answer is not read; the tests' 500 answers arrive
                        // here as code 500.
                        listener.onError(answer.code(), answer.message());
                    }
                }
            }
        });
    }
}
