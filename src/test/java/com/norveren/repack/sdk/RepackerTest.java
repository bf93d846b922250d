/*
 * Tests Repacker against a MockWebServer that answers by path, so each case controls device
 * registration and the ad list through the list and code fields. Each test builds a fresh screen,
 * maps series to V002 and news to V003 in the settings, and gets a Repacker for that screen. The
 * cases cover registration and its cache, position choice, countdown and overlay, play reports,
 * cancel and the error report.
 */
package com.norveren.repack.sdk;

import static com.norveren.repack.sdk.Example.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import cn.braletor.ott.lib.base.BaseApplication;
import cn.braletor.ott.lib.okhttp.RequestJob;

import com.norveren.repack.sdk.pay.AccSverApi;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class RepackerTest {

    /**
     * Two video ads of 5 and 10 seconds, 15 in total, so the countdown starts at 15 and the first
     * report carries duration=5.
     */
    private static final String TWO_ADS = "{\"data\":{\"appid\":\"A\",\"postionid\":\"V002\",\"totalduration\":15,\"adlist\":["
            + "{\"mtype\":1,\"url\":\"u1\",\"logid\":\"L1\",\"adid\":\"1\",\"duration\":5},"
            + "{\"mtype\":1,\"url\":\"u2\",\"logid\":\"L2\",\"adid\":\"2\",\"duration\":10}]}}";

    private final MockWebServer server = new MockWebServer();
    /**
     * volatile because the dispatcher reads these on the server's thread while a test changes them
     * on its own.
     */
    private volatile String list = TWO_ADS;
    private volatile int code = 200;
    private Example.Screen screen;
    private Repacker repacker;

    @Before
    public void setUp() throws Exception {
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                // Every request gets the current code; activeDevice gets device id D1, getAdList
                // the current list, anything else an empty object.
                String path = request.getRequestLine();
                return new MockResponse().setResponseCode(code).setBody(path.contains("activeDevice") ? "{\"data\":{\"deviceid\":\"D1\"}}"
                        : path.contains("getAdList") ? list : "{}");
            }
        });
        server.start();
        System.setProperty("http.proxyPort", "" + server.getPort());
        // Drops idle connections kept from an earlier test to a server since shut down, so none is
        // reused.
        RequestJob.CLIENT.connectionPool().evictAll();
        // Together with the null device id below, this keeps an instance or id left by another
        // test from carrying over.
        ReflectionHelpers.setStaticField(Repacker.class, "msInstance", null);
        AccSverApi.mDeviceId = null;
        screen = Robolectric.buildActivity(Example.Screen.class).setup().get();
        BaseApplication.getCache().put("config_about_us", "{\"advertVid\":\"movie,A,V001.series,A,V002\",\"advertMediatype\":\"news,A,V003\"}");
        repacker = Repacker.getInstance(screen);
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    private void play(String flag, String videoType) throws Exception {
        // Counts are taken first so the wait ends on this call's first URL or finish, not an
        // earlier one.
        int before = screen.ads.size(), done = screen.finished;
        repacker.requestTea(flag, 0, screen.countdown, screen.overlay, screen.picture, videoType, screen);
        waitFor(() -> screen.ads.size() > before || screen.finished > done);
    }

    @Test
    public void initRegistersTheDeviceAndCachesItsId() throws Exception {
        ShadowBuild.setModel("TV-1");
        // DeviceUtils keeps the model once read, so the field is cleared for TV-1 to be seen.
        ReflectionHelpers.setStaticField(DeviceUtils.class, "model", null);
        repacker.initData();
        waitFor(() -> screen.ready);
        String form = server.takeRequest().getBody().readUtf8();
        assertTrue(form, form.contains("model=TV-1"));
        // The sign is the MD5 of the channel id, cp id, app id and user key joined in that order,
        // with AccSverApi's default values.
        assertTrue(form, form.contains("sign=" + AccSverApi.MD5("YOUR_CHANNEL_IDYOUR_CP_IDYOUR_APP_IDYOUR_USER_KEY", "UTF-8")));
        assertEquals("D1", BaseApplication.getCache().getAsString("tea_deviceid"));
        assertEquals(screen.getResources().getDisplayMetrics().widthPixels / 1920f, Constants.rateWidth, 1e-6);
    }

    @Test
    public void initWithACachedIdSendsNothing() throws Exception {
        BaseApplication.getCache().put("tea_deviceid", "D0");
        repacker.initData();
        waitFor(() -> screen.ready);
        // With an id in the cache, no registration is sent.
        assertEquals(0, server.getRequestCount());
    }

    @Test
    public void initErrorWithoutAnIdTellsNoSuccess() throws Exception {
        code = 500;
        repacker.initData();
        // Waits until the failed registration has been answered and no call is running, so a late
        // success would have been seen.
        waitFor(() -> server.getRequestCount() == 1 && RequestJob.CLIENT.dispatcher().runningCallsCount() == 0);
        assertFalse(screen.ready);
    }

    @Test
    public void videoAdAsksForThePickedPositionAndHandsOnEachUrl() throws Exception {
        play("series", "");
        assertTrue(server.takeRequest().getRequestLine().contains("postionid=V002"));
        repacker.onCompletion(null);
        waitFor(() -> screen.ads.size() == 2);
        assertEquals(List.of("u1", "u2"), screen.ads);
        // Drains the play report for u1, so the next request taken is the news list request.
        server.takeRequest(5, TimeUnit.SECONDS);
        play("", "news");
        assertTrue(server.takeRequest(5, TimeUnit.SECONDS).getRequestLine().contains("postionid=V003"));

        repacker.requestTea("none", 0, screen.countdown, screen.overlay, screen.picture, "none", screen);
        // Neither value matches a setting, so the finish is heard during the call itself.
        assertEquals(1, screen.finished);
        // An empty ad list, and below it a 500 answer, each end the ad with a finish.
        list = "{\"data\":{\"adlist\":[]}}";
        play("series", "");
        assertEquals(2, screen.finished);
        code = 500;
        play("series", "");
        assertEquals(3, screen.finished);
    }

    @Test
    public void pictureAdHandsTheUrlToSuccess() throws Exception {
        BaseApplication.getCache().put("tea_deviceid", "D0");
        repacker.initData();
        List<String> pictures = new ArrayList<>();
        new PicRepacker().repacker(screen, pictures::add);
        waitFor(() -> !pictures.isEmpty());
        assertEquals("u1", pictures.get(0));
        assertTrue(server.takeRequest().getRequestLine().contains("postionid=P2017033015204140125"));
    }

    @Test
    public void playbackCountsDownShowsTheOverlayAndFinishes() throws Exception {
        play("series", "");
        // Before the player is ready, the countdown already shows the total of 15.
        assertEquals("15", screen.countdown.getText().toString());
        repacker.onPrepared(null);
        // One second after onPrepared the countdown reads 14 and the overlay is shown.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("14", screen.countdown.getText().toString());
        assertEquals(View.VISIBLE, screen.overlay.getVisibility());
        repacker.onCompletion(null);
        waitFor(() -> screen.ads.size() == 2);
        repacker.onCompletion(null);
        assertFinished(1);

        play("series", "");
        repacker.onPrepared(null);
        // Each second's tick waits for the frame its text change asks for, so 15 ticks take a bit longer.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(16));
        // With no completions at all, the countdown running out finishes the ad on its own.
        assertFinished(2);

        // With mtype 2, the answer's list ends up cached under tea_home, logid L2 included.
        list = TWO_ADS.replace("\"mtype\":1", "\"mtype\":2");
        play("series", "");
        assertTrue(BaseApplication.getCache().getAsJSONArray("tea_home").toString().contains("L2"));
    }

    private void assertFinished(int times) {
        assertEquals(times, screen.finished);
        assertEquals("", screen.countdown.getText().toString());
        assertEquals(View.GONE, screen.overlay.getVisibility());
    }

    @Test
    public void completionReportsThePlayedAd() throws Exception {
        play("series", "");
        repacker.onCompletion(null);
        // The first request is the ad list; the second, the report, may come a little later.
        server.takeRequest();
        RecordedRequest report = server.takeRequest(5, TimeUnit.SECONDS);
        assertTrue(report.getRequestLine().contains("ad/upPlayDuration.action"));
        String form = report.getBody().readUtf8();
        assertTrue(form, form.contains("logid=L1") && form.contains("duration=5"));
        waitFor(() -> RequestJob.CLIENT.dispatcher().runningCallsCount() == 0);
        // Exactly two requests: completing the first ad sends a report but no new list request.
        assertEquals(2, server.getRequestCount());
    }

    @Test
    public void cancelSilencesTheListenerAndHidesTheOverlay() throws Exception {
        play("series", "");
        repacker.onPrepared(null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        repacker.cancel();
        // A completion after cancel must neither hand over u2 nor finish.
        repacker.onCompletion(null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
        assertEquals(0, screen.finished);
        assertEquals(1, screen.ads.size());
        assertEquals(View.GONE, screen.overlay.getVisibility());
    }

    @Test
    public void errorReportIsSentAndEndsTheAd() throws Exception {
        // The anonymous subclass's initializer calls errorinfo on a new Repacker built for the
        // screen.
        new Repacker(screen) {
            {
                errorinfo(screen, "movie");
            }
        };
        // The finish is expected as soon as errorinfo returns; the report is taken from the server
        // afterwards.
        assertEquals(1, screen.finished);
        RecordedRequest report = server.takeRequest(5, TimeUnit.SECONDS);
        assertTrue(report.getRequestLine().contains("ad/errorInfo.action"));
        assertTrue(report.getBody().readUtf8().contains("videotype=movie"));
    }
}
