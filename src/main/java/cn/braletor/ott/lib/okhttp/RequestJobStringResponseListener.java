package cn.braletor.ott.lib.okhttp;

/**
 * Hears a request's answer as text, on OkHttp's thread.
 */
public interface RequestJobStringResponseListener {

    void onSuccess(String response);

    void onError(int errorcode, String error);
}
