/*
 * Requests the picture advert through the shared Repacker, but only when
 * BaseApplication.canPlayerTea is set. It forwards the picture URL passed to onAdvertPause to the
 * caller's Success callback and ignores finish events.
 */
package com.norveren.repack.sdk;

import android.content.Context;

import cn.braletor.ott.lib.base.BaseApplication;

public class PicRepacker implements Repacker.AdvertListener {

    private Success success;
    public interface Success{
        void success(String pic_url);
    }
    public void repacker(Context context,Success success) {
        if (BaseApplication.canPlayerTea) {
            if (context==null||success==null)
                return;
            this.success=success;
            Repacker.getInstance(context).requestPicture(2,this);
        }
    }

    @Override
    public void onAdvertPause(String pic_url) {
        success.success(pic_url);
    }

    @Override
    public void onAdvertFinish() {
    }
}
