/*
 * Singleton that registers the device with the advert server, then fetches advert lists for a
 * picture slot or for a video slot picked from cached configuration. initData must run first: it
 * fills the picture slot ids, the encoded MAC and a device id (cached, or obtained from the
 * server), then signals init through mHandler. Network callbacks never call listeners directly.
 * Instead they post codes to a main-looper Handler, which notifies the IniListener or the current
 * AdvertListener, or passes the stored list to iniAdvert. context, iniListener, advertListener and
 * the view fields are inherited from TmsRepacker.
 */
package com.norveren.repack.sdk;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.braletor.ott.bean.AboutUsDataBean;
import cn.braletor.ott.bean.AdListResultBean;
import cn.braletor.ott.lib.base.BaseApplication;
import cn.braletor.ott.lib.okhttp.RequestJob;
import cn.braletor.ott.lib.okhttp.RequestJobStringResponseListener;
import cn.braletor.ott.lib.okhttp.SimpleRequestJobResponseListener;

import com.alibaba.fastjson.JSON;
import com.norveren.repack.sdk.pay.AccSverApi;
import com.norveren.repack.sdk.pay.DensityUtil;
import com.norveren.repack.sdk.pay.Device;
import com.norveren.repack.sdk.pay.MediaTypeBean;
import com.norveren.repack.sdk.pay.TeaObj;
import com.norveren.repack.sdk.pay.TmsRepacker;
import com.norveren.repack.sdk.pay.VideoIDBean;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class Repacker extends TmsRepacker {

    /**
     * Created lazily on the first getInstance call. The first caller's context is kept for the
     * life of the instance, and contexts passed in later calls are ignored.
     */
    private static Repacker msInstance = null;
    private AdListResultBean.DataBean adListData;

    /**
     * Slots parsed by initAppId from the cached config_about_us entry. When both lists are empty,
     * requestTea parses them again.
     */
    private List<VideoIDBean> videos = new ArrayList<>();
    private List<MediaTypeBean> medias = new ArrayList<>();
    /**
     * Picture advert slot, filled by initData and used by requestPicture.
     */
    private VideoIDBean pictureId = new VideoIDBean();

    public static Repacker getInstance(Context context) {
        if (msInstance == null) {
            msInstance = new Repacker(context);
        }
        return msInstance;
    }

    public interface IniListener {
        void onIniSuccess();
    }

    public interface AdvertListener {

        void onAdvertPause(String pic_url);

        void onAdvertFinish();
    }

    /**
     * The slot chosen last. For video slots, requestTea copies its appId to AccSverApi before
     * sending the request.
     */
    protected TeaObj myObject;

    public Repacker(Context context) {
        this.context = context;
        // Only a context that itself implements IniListener receives init callbacks.
        if (context instanceof IniListener) {
            Log.d(Constants.TAG,"context instanceof IniListener");
            iniListener = (IniListener) context;
        }
    }

    public void initData() {
        pictureId.appId = "YOUR_APP_ID";
        pictureId.videoType = "P2017033015175222474";
        pictureId.videoId = "P2017033015204140125";
        DensityUtil.setRate(context);

        try {
            // The Ethernet MAC is URL-encoded once here and then sent with every advert list
            // request.
            AccSverApi.MAC = URLEncoder.encode(new Device(context).queryEthernetMAC(), "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        // A device id cached from an earlier run skips server registration and reports init at
        // once. Otherwise getDeviceId posts CALLBACK_INIT or ERROR_INIT when the server answers.
        AccSverApi.mDeviceId = BaseApplication.getCache().getAsString("tea_deviceid");
        if (TextUtils.isEmpty(AccSverApi.mDeviceId))
            getDeviceId();
        else
            mHandler.sendEmptyMessage(Constants.CALLBACK_INIT);
    }

    /**
     * Parses the config into slots. Entries are separated by dots and fields by commas, and each
     * entry needs at least three fields in the order type, app id, video id. Shorter entries are
     * dropped and extra fields are ignored. For example, a,b,c.d,e yields one slot with type a,
     * app id b and video id c, because d,e has only two fields.
     */
    private void initAppId() {
        videos.clear();
        medias.clear();
        String str = BaseApplication.getCache().getAsString("config_about_us");
        if (!TextUtils.isEmpty(str)) {
            AboutUsDataBean aboutUsDataBean = JSON.parseObject(str, AboutUsDataBean.class);
            if (aboutUsDataBean != null) {
                String vide = aboutUsDataBean.getAdvertVid();
                String mediaType = aboutUsDataBean.getAdvertMediatype();
                if (!TextUtils.isEmpty(vide)) {
                    // split takes a regex, so the dot is escaped; an unescaped dot would match
                    // every character.
                    String[] vidString = vide.split("\\.");
                    for (String vinfo : vidString) {
                        if (!TextUtils.isEmpty(vinfo)) {
                            String[] fields = vinfo.split(",");
                            if (fields.length >= 3) {
                                VideoIDBean videoIDBean = new VideoIDBean();
                                videoIDBean.videoType = fields[0];
                                videoIDBean.appId = fields[1];
                                videoIDBean.videoId = fields[2];
                                videos.add(videoIDBean);
                            }
                        }
                    }
                }
                if (!TextUtils.isEmpty(mediaType)) {
                    String[] vidString = mediaType.split("\\.");
                    for (String vinfo : vidString) {
                        if (!TextUtils.isEmpty(vinfo)) {
                            String[] fields = vinfo.split(",");
                            if (fields.length >= 3) {
                                MediaTypeBean mediaTypeBean = new MediaTypeBean();
                                mediaTypeBean.mediaType = fields[0];
                                mediaTypeBean.appId = fields[1];
                                mediaTypeBean.videoId = fields[2];
                                medias.add(mediaTypeBean);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * type 为 1 时请求图片广告，否则按视频或媒体类型请求广告
     */
    public void requestTea(String videFlag, int type, TextView textView, RelativeLayout viewGroup, ImageView imageView,String videoType, AdvertListener adListener) {
        advertListener = adListener;
        this.imageView = imageView;
        setViewGroup(viewGroup);
        txt_time = textView;
        this.videoType=videoType;
        // Type 1 goes straight to the picture slot, using requestPicture's type 2 path and
        // skipping the config lookup.
        if (type==1) {
            requestPicture(2,adListener);
            return;
        }
        // Parsing happens lazily on first use, and again whenever both lists are empty, for
        // example when the cached config had no usable entries.
        if (videos.size()==0&&medias.size()==0)
            initAppId();

        TeaObj video=null;
        // The first video slot whose type equals videFlag wins. Failing that, the first media slot
        // matching videoType is used. If there is no match, or videoType is empty when no video
        // slot matched, the listener gets onAdvertFinish and no request is made.
        if (!TextUtils.isEmpty(videFlag)) {
            for (int i=0;i<videos.size();i++) {
                if (videos.get(i).videoType.equals(videFlag)) {
                    video=videos.get(i);
                    myObject = video;
                    break;
                }
            }
        }
        if (video==null) {
            if (TextUtils.isEmpty(videoType)) {
                adListener.onAdvertFinish();
                return;
            }
            for (MediaTypeBean m:medias) {
                if (m.mediaType.equals(videoType)) {
                    video=m;
                    myObject = video;
                    break;
                }
            }
        }

        if (video==null) {
            adListener.onAdvertFinish();
        }
        else {
            AccSverApi.mAppId = myObject.appId;
            // The chosen slot's video id is sent as the position id.
            requestAdvert(myObject.appId,myObject.videoId,"","退出此广告可能会影响后续流程！",adListener);
        }
    }

    /**
     * Registers this device with the server, sending the model, IMEI, Ethernet, Wi-Fi and
     * Bluetooth MACs, and a signature. The returned deviceid is stored in the cache under
     * tea_deviceid, so later initData calls skip this step.
     */
    private void getDeviceId() {
        String url = Constants.SERVER_URL + "device/activeDevice.action";
        // MD5 of channel, CP id, app id and user key, concatenated in that order; changing the
        // order changes the signature.
        String sign = AccSverApi.MD5(AccSverApi.mChannelId + AccSverApi.mCpId + AccSverApi.mAppId + AccSverApi.mUserkey, "UTF-8");
        Device device = new Device(context);
        RequestJob.registerAdByDeviceAndType(url, AccSverApi.ACC_SERVER_API_VERSION, AccSverApi.mChannelId, AccSverApi.mCpId, AccSverApi.mAppId, "0", device.getResult().toString(), "0", device.getDevice(), device.queryImei((TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE)), device.queryEthernetMAC(), device.getWlanMAC(), device.getBluetoothMAC(), "", sign, "50", "", "0", new RequestJobStringResponseListener() {
            public void onSuccess(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    AccSverApi.mDeviceId = jsonObject.getJSONObject("data").getString("deviceid");
                    BaseApplication.getCache().put("tea_deviceid",AccSverApi.mDeviceId);
                    mHandler.sendEmptyMessage(Constants.CALLBACK_INIT);
                } catch (JSONException e) {
                    e.printStackTrace();
                    mHandler.sendEmptyMessage(Constants.ERROR_INIT);
                }
            }

            public void onError(int errorcode, String error) {
                mHandler.sendEmptyMessage(Constants.ERROR_INIT);
            }
        });
    }

    /**
     * 请求图片广告
     */
    public void requestPicture(int type,AdvertListener adListener) {
        myObject = pictureId;
        // Type 2 sends videoId as the position id; any other type sends videoType.
        if (type==2)
            requestAdvert(pictureId.appId,pictureId.videoId,"","",adListener);
        else
            requestAdvert(pictureId.appId,pictureId.videoType,"","",adListener);
    }

    /**
     * 请求广告
     */
    public void requestAdvert(String appid, String postionid, String videoname, String tip, AdvertListener adListener) {
        String adlist_url = Constants.SERVER_URL + "ad/getAdList.action";
        // Replaces the current advert listener, so only the listener from the latest request hears
        // results.
        advertListener = adListener;
        // Signed in the order channel, device id, CP id, app id, position id, user key. The device
        // id comes from initData, so a call made before init finishes signs with whatever
        // AccSverApi.mDeviceId holds at that moment.
        String sign = AccSverApi.MD5(AccSverApi.mChannelId + AccSverApi.mDeviceId + AccSverApi.mCpId + appid + postionid + AccSverApi.mUserkey, "UTF-8");
        RequestJob.getAdListByGet(adlist_url, AccSverApi.mVersioncode, AccSverApi.mDeviceId, AccSverApi.mDtype, Constants.INTERFACE_VERSION_PAY, AccSverApi.mChannelId, AccSverApi.mCpId, appid, postionid, videoname, AccSverApi.MAC, "0", AccSverApi.VIP, sign, new SimpleRequestJobResponseListener<AdListResultBean>() {
            @Override
            public void onSuccess(AdListResultBean adListResultBean) {
                // A null data block, a null list or an empty list all count as failure and end
                // with onAdvertFinish.
                if (adListResultBean.getData() == null || adListResultBean.getData().getAdlist() == null || adListResultBean.getData().getAdlist().size() <= 0) {
                    mHandler.sendEmptyMessage(Constants.CALLBACK_ADVERT_ERROR);
                } else {
                    // Stored before posting, so the handler, which runs later on the main thread,
                    // can read it.
                    adListData = adListResultBean.getData();
                    mHandler.sendEmptyMessage(Constants.CALLBACK_ADVERT_SUCCESS);
                }
            }

            public void onError(int errorcode, String error) {
                mHandler.sendEmptyMessage(Constants.CALLBACK_ADVERT_ERROR);
            }
        });
    }

    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case Constants.CALLBACK_INIT://初始化回调成功
                    Log.d(Constants.TAG,"tea ini success");
                    if (iniListener != null)
                        iniListener.onIniSuccess();
                    break;
                case Constants.CALLBACK_ADVERT_SUCCESS:
                    iniAdvert(adListData);
                    break;
                case Constants.CALLBACK_ADVERT_ERROR:
                    if (advertListener != null)
                        advertListener.onAdvertFinish();
                    break;
                // Registration failed, but init is still reported when a device id is already set.
                case Constants.ERROR_INIT:
                    Log.d(Constants.TAG,"tea ini error");
                    if (AccSverApi.mDeviceId != null && iniListener != null)
                        iniListener.onIniSuccess();
                    break;
            }
        }
    };
}
