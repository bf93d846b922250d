/*
 * Plays a list of ads in order for a media player and reports on each one. iniAdvert stores the ad
 * data and sets up a countdown over the total duration. It then passes the first ad's URL to the
 * listener through a handler on the main thread. After that, player callbacks take over:
 * onPrepared starts the countdown and shows the container for the first ad, and onCompletion
 * reports how long the ad played and moves to the next index. The run ends in onAdFinished when
 * the list runs out or the countdown reaches zero, while cancel stops everything without notifying
 * the listener.
 */
package com.norveren.repack.sdk.pay;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.braletor.ott.bean.AdListResultBean;
import cn.braletor.ott.lib.base.BaseApplication;
import cn.braletor.ott.lib.okhttp.RequestJob;
import cn.braletor.ott.lib.okhttp.SimpleRequestJobResponseListener;
import cn.braletor.ott.lib.utils.Lg;

import com.alibaba.fastjson.JSON;
import com.norveren.repack.sdk.Constants;
import com.norveren.repack.sdk.ImageLoaderUtil;
import com.norveren.repack.sdk.Repacker;

import java.util.List;

import org.json.JSONArray;

import tv.danmaku.ijk.media.player.IMediaPlayer;

public abstract class TmsRepacker {

    protected String videoType = "";
    public Context context;
    protected ImageView imageView;
    protected Repacker.AdvertListener advertListener;
    private String postionid;
    protected Repacker.IniListener iniListener;
    /**
     * Ads from the last iniAdvert call; mIndex points into it and adlistBean holds the entry at
     * that index.
     */
    private List<AdListResultBean.DataBean.AdlistBean> adlist;
    private AdListResultBean.DataBean.AdlistBean adlistBean;
    private int mIndex;

    private RelativeLayout viewGroup;
    protected TextView txt_time;
    /**
     * Created once and reused by later iniAdvert calls; its ticks write the remaining seconds into
     * txt_time.
     */
    private AdvancedCountdownTimer advancedCountdownTimer;
    private String appid;

    public RelativeLayout getViewGroup() {
        return viewGroup;
    }

    public void setViewGroup(RelativeLayout viewGroup) {
        this.viewGroup = viewGroup;
    }

    /**
     * Expects non-null ad data; the imageView is hidden until a handler message loads an image
     * into it.
     */
    protected void iniAdvert(AdListResultBean.DataBean adListData) {
        if (imageView != null) {
            imageView.setVisibility(View.GONE);
        }
        appid = adListData.getAppid();
        postionid = adListData.getPostionid();
        // Pausing drops any queued run message, so the old countdown stops before init resets its
        // times.
        if (advancedCountdownTimer != null) {
            advancedCountdownTimer.pause();
        } else {
            advancedCountdownTimer = new AdvancedCountdownTimer() {
                @Override
                public void onTick(final long millisUntilFinished, int percent) {

                    updateCountDown(millisUntilFinished);
                }

                @Override
                public void onFinish() {
                    onAdFinished();
                }
            };
        }
        // The total duration is in seconds, so 15 gives 15000 ms counted down in 1000 ms steps,
        // and init shows "15" at once.
        advancedCountdownTimer.init(adListData.getTotalduration() * 1000, 1000);
        adlist = adListData.getAdlist();
        mIndex = 0;
        setPlayUrl();
    }

    /**
     * Shows whole seconds padded to two digits: 9500 ms becomes 9 and shows "09", and anything
     * under one second shows "01".
     */
    private void updateCountDown(long millisUntilFinished) {
        if (txt_time != null) {
            int time = (int) (millisUntilFinished / 1000);

            if (time < 1) {
                txt_time.setText("01");
            } else if (time < 10) {
                txt_time.setText("0" + time);
            } else {
                txt_time.setText("" + time);
            }
        }
    }

    public void onAdFinished() {
        // Removes the pending reveal posted by onPrepared, so the container cannot reappear after
        // it is hidden.
        mAdvertHandler.removeMessages(2006);

        if (advancedCountdownTimer != null) {
            advancedCountdownTimer.pause();
        }
        if (txt_time != null) {
            txt_time.setText("");
        }
        if (viewGroup != null) {
            viewGroup.setVisibility(View.GONE);
        }
        if (advertListener != null) {
            advertListener.onAdvertFinish();
        }
    }

    /**
     * Unlike onAdFinished, this clears the listener first and never calls onAdvertFinish; the
     * timer's cancel drops both run and pause messages.
     */
    public void cancel() {
        mAdvertHandler.removeMessages(2006);
        if (advancedCountdownTimer != null) {
            advancedCountdownTimer.cancel();
        }
        advertListener = null;
        if (txt_time != null) {
            txt_time.setText("");
        }
        if (viewGroup != null) {
            viewGroup.setVisibility(View.GONE);
        }
    }

    private void setPlayUrl() {
        // An empty, null or used-up list ends the ads at once.
        if (null != adlist && adlist.size() > mIndex) {
            adlistBean = adlist.get(mIndex);
            // Types 1, 7 and 2 all post message 2, which hands the ad URL to the listener; any
            // other type posts nothing.
            switch (adlistBean.getMtype()) {
                case 1:
                    Lg.e("tea","mindex = "+mIndex);
                    mAdvertHandler.sendEmptyMessage(2);
                    break;
                case 7:
                    mAdvertHandler.sendEmptyMessage(2);
                    break;

                case 2:
                    // cache the ad list when it differs from the stored one
                    JSONArray jsonArray = BaseApplication.getCache().getAsJSONArray("tea_home");

                    // The list is written to the cache under "tea_home" when no entry exists or
                    // when its JSON text differs from the stored array.
                    if (jsonArray == null || (adlist != null && !JSON.toJSONString(adlist).equals(jsonArray.toString()))) {
                        BaseApplication.getCache().put("tea_home", JSON.toJSONString(adlist));
                    }
                    mAdvertHandler.sendEmptyMessage(2);
                    break;
            }
        } else {

            onAdFinished();
        }
    }

    @SuppressLint("HandlerLeak")
    protected Handler mAdvertHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Message 2 passes the current ad's URL to onAdvertPause.
                case 2:
                    if (advertListener != null && adlistBean != null) {
                        advertListener.onAdvertPause(adlistBean.getUrl());
                    }
                    break;
                // Message 2006 is sent one second after the first ad is prepared and makes the ad
                // container visible.
                case 2006:
                    if (null != viewGroup) {
                        viewGroup.setVisibility(View.VISIBLE);
                    }
                    break;
                // Messages 3 and 5 load the current ad's image into imageView.
                case 3:
                case 5:
                    ImageLoaderUtil.getInstance().downLoadImage(context, imageView, adlistBean.getUrl(), false, false, null, null);
                    break;
            }
        }
    };

    private void upPlayDuration() {
        if (adlistBean != null) {
            String url = "http://api.adv.ott.example:8888/ad_api/ad/upPlayDuration.action";
            // The MD5 signature covers the channel, device, CP id, app id, position id and user
            // key, joined in that order.
            String sign = AccSverApi.MD5(AccSverApi.mChannelId + AccSverApi.mDeviceId + AccSverApi.mCpId + appid + postionid + AccSverApi.mUserkey, "UTF-8");
            // Both callbacks are empty, so the report's result and any error are ignored.
            RequestJob.upPlayDuration(url, AccSverApi.mVersioncode, AccSverApi.mDeviceId, AccSverApi.mDtype, Constants.INTERFACE_VERSION_PAY, AccSverApi.mChannelId, AccSverApi.mCpId, appid, postionid, adlistBean.getLogid(), adlistBean.getAdid() + "", adlistBean.getLogdate(), adlistBean.getDuration() + "", AccSverApi.MAC, "0", sign, new SimpleRequestJobResponseListener<AdListResultBean>() {
                @Override
                public void onSuccess(AdListResultBean adListResultBean) {
                }

                public void onError(int errorCode, String msg) {
                }
            });

        }
    }

    /**
     * The report runs on a new thread, but onAdvertFinish is called straight away without waiting
     * for it; context must implement Repacker.AdvertListener or the cast fails.
     */
    protected void errorinfo(final Context context, final String videoType) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                new AccSverApi().errorinfo(context, videoType);
            }
        }).start();
        ((Repacker.AdvertListener) context).onAdvertFinish();
    }


    /**
     * Counts down by posting delayed run messages to its own handler; start, resume and pause only
     * add or remove those messages.
     */
    protected abstract class AdvancedCountdownTimer {

        private static final int MSG_RUN = 1;
        private static final int MSG_PAUSE = 2;

        /**
         * Total countdown duration in millis.
         */
        private long mTotalTime;
        /**
         * Starts at mTotalTime and is lowered by one interval on each run message.
         */
        private long mRemainTime;
        /**
         * The interval in millis that the user receives callbacks
         */
        private long mCountdownInterval;

        public void init(final long total, final long interval) {

            mTotalTime = total;
            mCountdownInterval = interval;
            mRemainTime = total;
            // Calls the outer updateCountDown, so the full duration shows before the first tick.
            updateCountDown(mRemainTime);
        }

        /**
         * @param progress @{0 -- 100}
         */
        public final void seek(final int progress) {
            synchronized (this) {
                // For example, a 30000 ms total with progress 25 leaves 22500 ms.
                mRemainTime = mTotalTime * (100 - progress) / 100;
            }
        }

        /**
         * Cancel the alarm countdown
         */
        public final void cancel() {
            mHandler.removeMessages(MSG_RUN);
            mHandler.removeMessages(MSG_PAUSE);
        }

        /**
         * Clears any queued messages, then puts a run message at the front, so one interval is
         * taken off immediately rather than after a delay.
         */
        public final void resume() {
            cancel();
            mHandler.sendMessageAtFrontOfQueue(mHandler.obtainMessage(MSG_RUN));
        }

        /**
         * Only run messages are removed, so mRemainTime is kept; calling start later continues
         * from it.
         */
        public final void pause() {
            mHandler.removeMessages(MSG_RUN);
            mHandler.sendMessageAtFrontOfQueue(mHandler.obtainMessage(MSG_PAUSE));
        }

        /**
         * Start the countdown.
         */
        public final synchronized AdvancedCountdownTimer start() {
            // If no time is left, onFinish runs at once and nothing is scheduled.
            if (mRemainTime <= 0) {
                onFinish();
                return this;
            }
            mHandler.removeMessages(MSG_RUN);
            mHandler.sendMessageDelayed(mHandler.obtainMessage(MSG_RUN), mCountdownInterval);
            return this;
        }

        /**
         * Callback fired on regular interval.
         *
         * @param millisUntilFinished The amount of time until finished.
         */
        abstract public void onTick(long millisUntilFinished, int progress);

        /**
         * Callback fired when the time is up.
         */
        abstract public void onFinish();


        private Handler mHandler = new Handler() {

            @Override
            public void handleMessage(Message msg) {

                synchronized (AdvancedCountdownTimer.this) {

                    if (msg.what == MSG_RUN) {

                        // With 15000 ms and 1000 ms steps, the first run leaves 14000 ms; a
                        // leftover of 500 ms waits 500 ms with no tick, then drops to -500 and
                        // finishes.
                        mRemainTime -= mCountdownInterval;

                        if (mRemainTime <= 0) {
                            onFinish();

                        } else if (mRemainTime < mCountdownInterval) {
                            // no tick, just delay until done
                            sendMessageDelayed(obtainMessage(MSG_RUN), mRemainTime);
                        } else {

                            // Progress is the elapsed share in percent: after 1000 of 15000 ms it
                            // is 100*1000/15000 = 6.
                            onTick(mRemainTime,
                                    (int) (100 * (mTotalTime - mRemainTime) / mTotalTime));

                            sendMessageDelayed(obtainMessage(MSG_RUN), mCountdownInterval);
                        }

                    } else if (msg.what == MSG_PAUSE) {
                    }
                }
            }
        };
    }

    public void onPrepared(IMediaPlayer mp) {
        // Only the first ad starts the countdown, so a single timer covers the whole list.
        if (advancedCountdownTimer != null && mIndex == 0) {
            advancedCountdownTimer.start();
            mAdvertHandler.sendEmptyMessageDelayed(2006, 1000);
        }
    }

    public boolean onInfo(IMediaPlayer mp, int what, int extra) {
        return false;
    }

    public void onCompletion(IMediaPlayer mp) {

        Log.d(Constants.TAG, "onCompletion: " + mIndex);
        // Reports the played ad, then moves to the next ad. When past the end, the ad finishes.
        upPlayDuration();
        // Advance only after reporting, because upPlayDuration reads the ad that just finished
        // from adlistBean.
        mIndex++;

        if (null != adlist && adlist.size() > mIndex) {
            setPlayUrl();
        } else {
            onAdFinished();
        }
    }
}
