package com.alrerix.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.alrerix.clogic.out.IAdCallback;
import com.alrerix.uc.ad.TakuAdProvider;
import com.alrerix.uc.adconfig.AdPlacement;
import com.alrerix.uc.common.AppSession;
import com.alrerix.uc.data.InitResult;
import com.alrerix.uc.reflect.ReflectHelper;
import com.alrerix.uc.sensor.SensorPollingHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.Arrays;

/**
 * The README's example: it does the game's and the SDK core's part around this library, under
 * Robolectric as the host. The report server from stubs/ prints the reports that it sends.
 */
@RunWith(RobolectricTestRunner.class)
public class Example {
    @Test
    public void run() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // What the SDK's init and login hand the session.
        AppSession session = AppSession.getInstance();
        session.setInitResult(new InitResult("2"));
        session.setAdParams(Arrays.asList(
                new AdPlacement("level_reward", "b1f0a2c3", "1"),
                new AdPlacement("daily_bonus", "b1f0a2c4", "1"),
                new AdPlacement("home_banner", "b1f0a2c5", "0")));
        session.setUser("10086");

        TakuAdProvider ads = new TakuAdProvider();
        ads.init(activity, "demo_app_id", "demo_app_key");
        ads.setAdCallback((IAdCallback) Proxy.newProxyInstance(IAdCallback.class.getClassLoader(),
                new Class[]{IAdCallback.class}, (proxy, method, args) -> {
                    System.out.println("ad callback: " + method.getName() + Arrays.toString(args));
                    return null;
                }));
        ads.playAd(activity, "level_reward");
        runMainLooper(1);
        ads.playAd(activity, "no_such_placement");
        runMainLooper(1);
        System.out.println("toasts shown: " + ShadowToast.shownToastCount()
                + ", the latest: " + ShadowToast.getTextOfLatestToast());

        SensorPollingHelper polling = SensorPollingHelper.getInstance(activity);
        polling.startPolling();
        runMainLooper(5);
        polling.stopPolling();

        System.out.println("qiyu plugin: " + ReflectHelper.getQiyuSdk());
        System.out.println("mdid plugin: " + ReflectHelper.getMdidSdk());
    }

    /** Lets the main looper run, as a phone's would, for about the given seconds. */
    private static void runMainLooper(int seconds) throws InterruptedException {
        for (int ix = 0; ix < seconds * 10; ix++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(100);
        }
    }
}
