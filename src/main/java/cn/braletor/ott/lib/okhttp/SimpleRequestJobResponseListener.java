package cn.braletor.ott.lib.okhttp;

import com.alibaba.fastjson.JSON;

import java.lang.reflect.ParameterizedType;

/**
 * Hears a request's answer parsed by fastjson into the type argument {@code T} of the listener's
 * subclass, on OkHttp's thread. A body that does not parse is an error.
 */
public abstract class SimpleRequestJobResponseListener<T> implements RequestJobStringResponseListener {

    public abstract void onSuccess(T response);

    @Override
    public final void onSuccess(String body) {
        T response;
        try {
            response = JSON.parseObject(body, ((ParameterizedType) getClass().getGenericSuperclass()).getActualTypeArguments()[0]);
        } catch (RuntimeException e) {
            onError(-1, e.getMessage());
            return;
        }
        onSuccess(response);
    }
}
