/*
 * Drives one session as the app would and prints what it sees rather than asserting. It seeds the
 * about-us settings and waits for initData to report success. It then plays each movie ad by
 * feeding the SDK prepared and completion events while advancing Robolectric's clock by the clip's
 * length. It also shows an unmatched type ending at once, a series ad cancelled after two seconds,
 * and a picture ad. Every wait goes through waitFor, since the SDK answers on OkHttp's thread.
 */
package com.norveren.repack.sdk;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.braletor.ott.lib.base.BaseApplication;

import com.norveren.repack.sdk.pay.AccSverApi;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The SDK's start: plays the TV app's part against the ad server, under Robolectric.
 * Run the stand-in server first: {@code java stubs/AdServer.java &}, then {@code mvn -B -q test -Dtest=Example}.
 */
@RunWith(RobolectricTestRunner.class)
public class Example {

    /** The app's player screen: the views it hands the SDK, and what it hears back. */
    public static class Screen extends Activity implements Repacker.IniListener, Repacker.AdvertListener {
        public TextView countdown;
        public RelativeLayout overlay;
        public ImageView picture;
        public boolean ready;
        /**
         * Each URL the SDK hands over to play, in order; its size tells the loop how many ads have
         * started.
         */
        public final List<String> ads = new ArrayList<>();
        public int finished;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            overlay = new RelativeLayout(this);
            countdown = new TextView(this);
            picture = new ImageView(this);
            overlay.addView(countdown);
            overlay.addView(picture);
            // Starts hidden, so an overlay printed as shown means the SDK showed it.
            overlay.setVisibility(View.GONE);
            setContentView(overlay);
        }

        @Override
        public void onIniSuccess() {
            ready = true;
        }

        @Override
        public void onAdvertPause(String url) {
            ads.add(url);
        }

        @Override
        public void onAdvertFinish() {
            finished++;
        }
    }

    /** Runs the main looper until the condition holds, as the SDK answers from OkHttp's thread. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Up to 500 rounds of 10 ms, about five seconds of real time, each letting OkHttp's thread
        // work and then running whatever it posted to the main looper.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // A last idle and check, so a condition met in the final round still passes.
        shadowOf(Looper.getMainLooper()).idle();
        if (!condition.getAsBoolean()) throw new AssertionError("timed out");
    }

    @Test
    public void run() throws Exception {
        // The player knows each clip's length; the clips are those of the stand-in server's data.
        Map<String, Integer> seconds = new HashMap<>();
        // Lines starting with # are skipped; in the rest the third field is the seconds and the
        // fourth the URL, e.g. a line with 5 and u1 there maps u1 to 5.
        for (String line : Files.readAllLines(Paths.get("stubs/ads.txt"))) {
            String[] ad = line.split(",");
            if (!line.startsWith("#")) seconds.put(ad[3], Integer.parseInt(ad[2]));
        }
        Screen screen = Robolectric.buildActivity(Screen.class).setup().get();
        // The movie item names position V001, series V002, and the news media type V003.
        BaseApplication.getCache().put("config_about_us", "{\"advertVid\":\"movie,YOUR_APP_ID,V001.series,YOUR_APP_ID,V002\",\"advertMediatype\":\"news,YOUR_APP_ID,V003\"}");
        Repacker repacker = Repacker.getInstance(screen);
        repacker.initData();
        waitFor(() -> screen.ready);
        System.out.println("device id: " + AccSverApi.mDeviceId);

        repacker.requestTea("movie", 0, screen.countdown, screen.overlay, screen.picture, "", screen);
        // Each round waits for the next URL or for the finish, whichever comes first; the finish
        // ends the loop.
        for (int played = 0; ; played++) {
            final int n = played;
            waitFor(() -> screen.ads.size() > n || screen.finished > 0);
            if (screen.finished > 0) break;
            String url = screen.ads.get(n);
            // Tells the SDK the clip is ready, which starts its countdown.
            repacker.onPrepared(null);
            print("playing " + url, screen);
            // Advances the clock by the clip's length less 100 ms, e.g. 4900 ms for a 5-second
            // clip; a URL missing from the file fails here with a NullPointerException.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(seconds.get(url) * 1000L - 100));
            print("played  " + url, screen);
            repacker.onCompletion(null);
        }
        print("finished", screen);

        // Reset so each case counts only its own finishes.
        screen.finished = 0;
        repacker.requestTea("unknown", 0, screen.countdown, screen.overlay, screen.picture, "unknown", screen);
        // No wait here: the finish is expected during the requestTea call itself.
        System.out.println("unknown flag and type: finished at once: " + (screen.finished == 1));

        screen.finished = 0;
        repacker.requestTea("series", 0, screen.countdown, screen.overlay, screen.picture, "", screen);
        int before = screen.ads.size();
        waitFor(() -> screen.ads.size() > before);
        repacker.onPrepared(null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        print("playing " + screen.ads.get(before), screen);
        // Cancelled mid-clip, then ten more seconds pass to show whether a finish still arrives.
        repacker.cancel();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        print("cancelled, finish heard " + screen.finished + " times", screen);

        List<String> pictures = new ArrayList<>();
        // The picture ad's URL goes to this consumer, not to a listener.
        new PicRepacker().repacker(screen, pictures::add);
        waitFor(() -> !pictures.isEmpty());
        System.out.println("picture: " + pictures.get(0));
    }

    private static void print(String what, Screen screen) {
        System.out.println(what + ": countdown \"" + screen.countdown.getText() + "\", overlay "
                + (screen.overlay.getVisibility() == View.VISIBLE ? "shown" : "hidden"));
    }
}
