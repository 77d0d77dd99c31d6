/*
 * Tests TakuAdProvider under Robolectric against ad SDK classes whose load and show answer later
 * on the main looper, so each test drives the provider by idling that looper. Every event is
 * recorded through both the ad callback and the extra callback. The tests check the event order,
 * the loading dialog, the toasts for bad input, the failure report sent to a local report server,
 * and the load timeout.
 */
package com.alrerix.uc.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.net.Uri;
import android.os.Looper;

import com.alrerix.clogic.out.IAdCallback;
import com.alrerix.uc.adconfig.AdPlacement;
import com.alrerix.uc.common.AppSession;
import com.alrerix.uc.report.TestReportServer;
import com.anythink.core.api.ATSDK;
import com.anythink.rewardvideo.api.ATRewardVideoAd;
import com.anythink.rewardvideo.api.ATRewardVideoListener;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TakuAdProviderTest {
    private final List<String> events = new ArrayList<>();
    private final List<String> extraEvents = new ArrayList<>();
    private final TakuAdProvider provider = new TakuAdProvider();
    private Activity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        AppSession.getInstance().setUser("u1");
        // These three placements cover playAd's checks: a rewarded one, one whose reward type is
        // not "1", and one whose real id is empty.
        AppSession.getInstance().setAdParams(Arrays.asList(
                new AdPlacement("reward", "real-1", "1"),
                new AdPlacement("banner", "real-2", "0"),
                new AdPlacement("unset", "", "1")));
        provider.setAdCallback(recorder(events));
        provider.setExtraCallback(recorder(extraEvents));
    }

    private static IAdCallback recorder(List<String> events) {
        return (IAdCallback) Proxy.newProxyInstance(IAdCallback.class.getClassLoader(),
                new Class[]{IAdCallback.class}, (proxy, method, args) -> {
                    // Records "name:firstArg", where the first argument is the placement id for
                    // every IAdCallback method; all of them are void, so returning null is enough.
                    events.add(method.getName() + ":" + args[0]);
                    return null;
                });
    }

    private static void idle() {
        // Runs the tasks due on the main looper, where the ad classes post their answers and the
        // shown toasts are queued.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void playAdLoadsShowsAndForwardsEveryEvent() {
        provider.init(activity, "app", "key");
        provider.playAd(activity, "reward");
        // The dialog already shows before idling, because the load answer still waits on the
        // looper.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());

        idle();

        // The order follows ATRewardVideoAd.show(): the reward comes before the play end.
        List<String> expected = Arrays.asList("onAdLoaded:reward", "onAdPlayStart:reward",
                "onAdReward:reward", "onAdPlayEnd:reward", "onAdClosed:reward");
        assertEquals(expected, events);
        assertEquals(expected, extraEvents);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void secondPlayWhileLoadingLeavesNoDialogOnScreen() {
        provider.init(activity, "app", "key");
        provider.playAd(activity, "reward");
        Dialog first = ShadowDialog.getLatestDialog();
        // The second call comes before the first load has been answered.
        provider.playAd(activity, "reward");
        idle();

        assertFalse(first.isShowing());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void failedLoadIsReportedWithThePlacementKey() throws Exception {
        TestReportServer server = new TestReportServer(activity);
        try {
            // An empty id and key leave ATSDK uninitialised, so load answers with error code 2001.
            provider.init(activity, "", "");
            provider.playAd(activity, "reward");
            idle();

            assertEquals(1, events.size());
            assertTrue(events.get(0).startsWith("onAdFailed:reward"));
            assertEquals(events, extraEvents);
            assertTrue(ShadowToast.getTextOfLatestToast().toString().contains("（2001）"));
            // Waits up to ten seconds for the failure report to reach the server.
            Uri report = server.next(10000);
            assertEquals("12_34_topOnVersion=" + ATSDK.getSDKVersionName() + "_userId=u1",
                    report.getQueryParameter("key"));
            // The content ends in AdError.getFullErrorInfo(), which starts "code:[ 2001 ]".
            assertTrue(report.getQueryParameter("content").startsWith(
                    "onRewardedVideoAdFailed:userId=u1, placementId=reward, fullErrorInfo=code:[ 2001 ]"));
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
        } finally {
            // Stopping the server in finally frees its port for later tests that bind it.
            server.stop();
        }
    }

    @Test
    public void playAdChecksThePlacementAndLoginBeforeLoading() {
        provider.init(activity, "app", "key");
        // Each case keeps the earlier checks passing, so one check is reached at a time: empty id,
        // unknown key, empty real id, then non-reward type.
        assertToast("", "传入的广告位id为空");
        assertToast("nope", "(nope)该广告位id未配置");
        assertToast("unset", "后台配置的广告位id为空");
        assertToast("banner", "(banner)该广告位id配置为非奖励广告");
        AppSession.getInstance().setUser(null);
        assertToast("reward", "请登录后再调用广告播放接口");
        // The user is still null here, so this toast shows that an empty placement list is checked
        // before login.
        AppSession.getInstance().setAdParams(Collections.emptyList());
        assertToast("reward", "广告位id获取失败");

        // No case opens a dialog or reaches the callbacks.
        assertNull(ShadowDialog.getLatestDialog());
        assertTrue(events.isEmpty());
    }

    private void assertToast(String placementId, String expected) {
        provider.playAd(activity, placementId);
        idle();
        assertTrue(ShadowToast.getTextOfLatestToast().toString().startsWith(expected));
    }

    @Test
    public void loadTimeoutToastsAndClosesTheDialog() throws Exception {
        provider.init(activity, "app", "key");
        provider.playAd(activity, "reward");
        // The ad network never answers: its answer goes to a listener that drops it.
        Field ad = TakuAdProvider.class.getDeclaredField("rewardVideoAd");
        // Swaps the listener on the provider's private rewardVideoAd, so the load answer posted by
        // ATRewardVideoAd is swallowed.
        ad.setAccessible(true);
        ((ATRewardVideoAd) ad.get(provider)).setAdListener((ATRewardVideoListener) Proxy.newProxyInstance(
                ATRewardVideoListener.class.getClassLoader(), new Class[]{ATRewardVideoListener.class},
                (proxy, method, args) -> null));

        // At 29 seconds the dialog still shows and one more second trips the timeout, which pins
        // it between 29 and 30 seconds.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(29));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        assertEquals("广告拉取超时", ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(events.isEmpty());
    }
}
