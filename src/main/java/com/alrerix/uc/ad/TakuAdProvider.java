/*
 * Plays rewarded video ads through an ad SDK that is reached only by reflection, so any missing
 * SDK class or method throws inside a try and is caught. init sets up the SDK and builds
 * placementKeyBase. playAd adds the user id to that key, maps the caller's placement key to a
 * configured real placement, and either shows an ad that is already loaded or starts a load on the
 * main thread. A proxied listener turns SDK events into calls on both optional callbacks and
 * closes the shared loading dialog. rewardVideoClass and rewardVideoAd are set together when a
 * load starts, cleared together on close or failure, and checked together by tryShowAd.
 */
package com.alrerix.uc.ad;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.alrerix.clogic.in.helper.plugin.ad.AdProvider;
import com.alrerix.clogic.in.helper.plugin.ad.topon.ErrorReport;
import com.alrerix.clogic.in.widget.loading.LoadingDialog;
import com.alrerix.clogic.out.IAdCallback;
import com.alrerix.uc.adconfig.AdPlacement;
import com.alrerix.uc.common.AppSession;
import com.alrerix.uc.common.Logger;
import com.alrerix.uc.common.SdkIds;
import com.alrerix.uc.common.Toaster;
import com.alrerix.uc.common.UserIds;
import com.alrerix.uc.report.RemoteReporter;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.List;

public class TakuAdProvider implements AdProvider {
    private static final String logTag = "SWTaKuAdImp";
    /**
     * Every SDK event goes first to adCallback and then to extraCallback, each only when it is
     * non-null.
     */
    private IAdCallback adCallback;
    private IAdCallback extraCallback;
    private LoadingDialog loadingDialog;
    /**
     * Rebuilt on every playAd from placementKeyBase plus the user id, and used by reportAdFailure
     * as the key of the error report.
     */
    private String placementKey;
    /**
     * Set at the end of init; if init was never called, String.format writes "null" at the start
     * of placementKey.
     */
    private String placementKeyBase;
    private String sdkVersion;
    /**
     * Main-looper handler used only for the 30-second load timeout, so
     * removeCallbacksAndMessages(null) in dismissLoading cancels just that timeout.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Both fields are non-null while an ad object exists; tryShowAd treats either one being null
     * as nothing to show.
     */
    private Class rewardVideoClass;
    private Object rewardVideoAd;

    @Override
    public void init(final Context context, final String topOnAppId, final String topOnAppKey) {
        try {
            // Each SDK step is looked up by name; a missing class or method throws, its trace is
            // printed and the later steps are skipped, but placementKeyBase below is still built.
            Class<?> atSdkClz = Class.forName("com.anythink.core.api.ATSDK");
            Method setNetworkLogDebugMethod = atSdkClz.getDeclaredMethod("setNetworkLogDebug", boolean.class);
            setNetworkLogDebugMethod.invoke(null, true);
            Method sdkVersionMethod = atSdkClz.getDeclaredMethod("getSDKVersionName");
            sdkVersion = (String) sdkVersionMethod.invoke(null);
            Log.i(logTag, "Taku SDK version: " + sdkVersion);
            Class<?> deviceInfoClz = Class.forName("com.anythink.core.api.DeviceInfoCallback");
            // Dynamic proxy for the SDK's device-info callback interface; it logs the first
            // argument of deviceInfo and returns null for every other call.
            Object deviceInfoClzProxy = Proxy.newProxyInstance(
                    context.getClassLoader(),
                    new Class[]{deviceInfoClz},
                    new InvocationHandler() {
                        @Override
                        public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                            final String mName = method.getName();
                            if ("deviceInfo".equals(mName)) {
                                String deviceInfo = (String) args[0];
                                Log.i(logTag, "deviceInfo: " + deviceInfo);
                            }
                            return null;
                        }
                    });
            Method testModeDeviceInfoMethod = atSdkClz.getDeclaredMethod("testModeDeviceInfo",
                    Context.class, deviceInfoClz);
            testModeDeviceInfoMethod.invoke(null, context, deviceInfoClzProxy);
            Method initMethod = atSdkClz.getDeclaredMethod("init", Context.class, String.class, String.class);
            // The SDK gets the application context rather than the passed context, so it holds no
            // reference to a short-lived activity.
            initMethod.invoke(null, context.getApplicationContext(), topOnAppId, topOnAppKey);
            Method startMethod = atSdkClz.getDeclaredMethod("start");
            startMethod.invoke(null);

            final String swAdId = SdkIds.getAdId(context);
            Method setChannelMethod = atSdkClz.getDeclaredMethod("setChannel", String.class);
            // The ad id is passed to the SDK as its channel after start.
            setChannelMethod.invoke(null, swAdId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        final String swGameId = SdkIds.getGameId(context);
        final String swAdId = SdkIds.getAdId(context);
        // If the version read failed, sdkVersion is null and the base ends in "topOnVersion=null".
        // Game "12", ad "34" and version "6.1" give "12_34_topOnVersion=6.1".
        placementKeyBase = String.format("%s_%s_topOnVersion=%s", swGameId, swAdId, sdkVersion);
    }


    @Override
    public void playAd(final Activity activity, String placementId) {
        // placementKey is rebuilt before any check, so even a rejected call replaces the key that
        // later failure reports use.
        String swUserId = UserIds.getUserId(activity);
        placementKey = String.format("%s_userId=%s", placementKeyBase, swUserId);
        // The checks run in order: empty id, missing config, unknown key, empty real id,
        // non-reward type; each failure shows a toast and returns without calling any callback.
        if (TextUtils.isEmpty(placementId)) {
            Toaster.show(activity, "传入的广告位id为空，请确认后再试");
            return;
        }
        final AppSession appSession = AppSession.getInstance();
        // 返回广告位的信息
        final List<AdPlacement> adPlacements = appSession.getAdParams();
        if (adPlacements == null || adPlacements.isEmpty()) {
            Toaster.show(activity, "广告位id获取失败，请联系运营检查广告配置");
            return;
        }
        AdPlacement adPlacement;
        boolean findPlacementId = false;
        String realPlacementId = "";
        String rewardType = "";
        // Linear scan; the first placement whose key equals placementId wins, so later duplicates
        // are ignored.
        for (int ix = 0; ix < adPlacements.size(); ix++) {
            adPlacement = adPlacements.get(ix);
            if (placementId.equals(adPlacement.getPlacementKey())) {
                findPlacementId = true;
                realPlacementId = adPlacement.getRealPlacementId();
                rewardType = adPlacement.getRewardType();
                break;
            }
        }
        if (!findPlacementId) {
            Toaster.show(activity, String.format("(%s)该广告位id未配置，请与运营确认该广告位id是否有误!", placementId));
            return;
        }
        if (TextUtils.isEmpty(realPlacementId)) {
            Toaster.show(activity, "后台配置的广告位id为空，请联系运营配置对应广告位id");
            return;
        }
        // Only reward type "1" goes on; null or any other value is rejected.
        if (!"1".equals(rewardType)) {
            Toaster.show(activity, String.format("(%s)该广告位id配置为非奖励广告，请联系运营确认是否有误!", placementId));
            return;
        }
        // An ad that was loaded earlier but not yet shown plays at once, before the login check
        // and without a new load.
        if (tryShowAd(activity)) {
            return;
        }
        if (appSession.getUser() == null) {
            Toaster.show(activity, "请登录后再调用广告播放接口");
            return;
        }
        loadAd(activity, realPlacementId, placementId);
    }

    private void loadAd(Activity activity, String realPlacementId, String placementId) {
        // The thread name is compared with "main"; on any other thread, runOnUiThread posts the
        // load so the dialog and the SDK calls run on the UI thread.
        String current = Thread.currentThread().getName();
        Log.i(logTag, "loadAd: 当前线程： " + current);
        if (!"main".equals(current)) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    loadAdOnMain(activity, realPlacementId, placementId);
                }
            });
            return;
        }
        loadAdOnMain(activity, realPlacementId, placementId);
    }

    private void loadAdOnMain(Activity activity, String realPlacementId, String placementId) {

        // The user id captured here is the one put into failure reports from this ad object's
        // listener.
        final String userId = UserIds.getUserId(activity.getApplicationContext());
        // Any earlier dialog is closed directly, without clearing the timeout, and then replaced.
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
        loadingDialog = new LoadingDialog(activity);
        loadingDialog.show();
        // When an ad object already exists, a new dialog replaces the old one and no load starts.
        if (rewardVideoAd == null) {
            try {
                rewardVideoClass = Class.forName("com.anythink.rewardvideo.api.ATRewardVideoAd");
                Constructor<?> rewardVideoAdConstructor = rewardVideoClass.getConstructor(
                        Context.class, String.class
                );
                // The ad is bound to this activity and real placement id; later playAd calls reuse
                // it until a close or a failure clears it.
                rewardVideoAd = rewardVideoAdConstructor.newInstance(activity, realPlacementId);
                Class<?> videoListenerClz = Class.forName("com.anythink.rewardvideo.api.ATRewardVideoListener");
                // Listener proxy that dispatches each event by method name; methods not listed
                // fall through and return null.
                Object videoListenerClzProxy = Proxy.newProxyInstance(
                        activity.getClassLoader(),
                        new Class[]{videoListenerClz},
                        new InvocationHandler() {
                            @Override
                            public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                                final String mName = method.getName();
                                if ("onRewardedVideoAdLoaded".equals(mName)) {
                                    onRewardedLoaded(activity, placementId);
                                } else if ("onRewardedVideoAdFailed".equals(mName)) {
                                    // The error object is read through getFullErrorInfo, getCode
                                    // and getDesc by reflection, and each result is cast to
                                    // String.
                                    Class<?> adErrorClz = Class.forName("com.anythink.core.api.AdError");
                                    Object adErrorObj = args[0];
                                    Method getFullErrorInfoMethod = adErrorClz.getMethod("getFullErrorInfo");
                                    String fullErrorInfo = (String) getFullErrorInfoMethod.invoke(adErrorObj);
                                    Method getCodeMethod = adErrorClz.getMethod("getCode");
                                    String code = (String) getCodeMethod.invoke(adErrorObj);
                                    Method getDescMethod = adErrorClz.getMethod("getDesc");
                                    String desc = (String) getDescMethod.invoke(adErrorObj);

                                    reportAdFailure(activity, "onRewardedVideoAdFailed", code, desc, fullErrorInfo, placementId, userId);
                                } else if ("onRewardedVideoAdPlayFailed".equals(mName)) {
                                    Class<?> adErrorClz = Class.forName("com.anythink.core.api.AdError");
                                    Object adErrorObj = args[0];
                                    Method getFullErrorInfoMethod = adErrorClz.getMethod("getFullErrorInfo");
                                    String fullErrorInfo = (String) getFullErrorInfoMethod.invoke(adErrorObj);
                                    Method getCodeMethod = adErrorClz.getMethod("getCode");
                                    String code = (String) getCodeMethod.invoke(adErrorObj);
                                    Method getDescMethod = adErrorClz.getMethod("getDesc");
                                    String desc = (String) getDescMethod.invoke(adErrorObj);

                                    reportAdFailure(activity, "onRewardedVideoAdPlayFailed", code, desc, fullErrorInfo, placementId, userId);
                                } else if ("onRewardedVideoAdPlayStart".equals(mName)) {
                                    Log.e(logTag, "onRewardedVideoAdPlayStart");
                                    if (adCallback != null) {
                                        adCallback.onAdPlayStart(placementId);
                                    }
                                    if (extraCallback != null) {
                                        extraCallback.onAdPlayStart(placementId);
                                    }
                                    dismissLoading();
                                } else if ("onRewardedVideoAdPlayEnd".equals(mName)) {
                                    Log.e(logTag, "onRewardedVideoAdPlayEnd");
                                    if (adCallback != null) {
                                        adCallback.onAdPlayEnd(placementId);
                                    }
                                    if (extraCallback != null) {
                                        extraCallback.onAdPlayEnd(placementId);
                                    }
                                    dismissLoading();
                                } else if ("onRewardedVideoAdClosed".equals(mName)) {
                                    // Closing clears the ad state so that the next playAd loads a
                                    // fresh ad.
                                    rewardVideoAd = null;
                                    rewardVideoClass = null;
                                    if (adCallback != null) {
                                        adCallback.onAdClosed(placementId);
                                    }
                                    if (extraCallback != null) {
                                        extraCallback.onAdClosed(placementId);
                                    }
                                    dismissLoading();
                                } else if ("onRewardedVideoAdPlayClicked".equals(mName)) {
                                    Log.e(logTag, "onRewardedVideoAdPlayClicked");
                                    if (adCallback != null) {
                                        adCallback.onAdClicked(placementId);
                                    }
                                    if (extraCallback != null) {
                                        extraCallback.onAdClicked(placementId);
                                    }
                                    dismissLoading();
                                } else if ("onReward".equals(mName)) {
                                    Log.e(logTag, "onReward");
                                    if (adCallback != null) {
                                        adCallback.onAdReward(placementId);
                                    }
                                    if (extraCallback != null) {
                                        extraCallback.onAdReward(placementId);
                                    }
                                    dismissLoading();
                                }
                                return null;
                            }
                        }
                );
                // The listener is attached before load so that no load event is missed.
                Method setAdListenerMethod = rewardVideoClass.getMethod("setAdListener", videoListenerClz);
                setAdListenerMethod.invoke(rewardVideoAd, videoListenerClzProxy);
                Method loadMethod = rewardVideoClass.getMethod("load");
                loadMethod.invoke(rewardVideoAd);
                // Timeout of 1000 * 30 = 30000 ms: unless an event has already called
                // dismissLoading while the dialog was showing, it shows a toast, logs and closes
                // the dialog.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Toaster.show(activity, "广告拉取超时");
                        Logger.log("广告拉取超时");
                        dismissLoading();
                    }
                }, 1000 * 30);
            } catch (Exception e) {
                // Any reflective failure prints its trace and hides the dialog.
                e.printStackTrace();
                dismissLoading();
            }
        }
    }

    /**
     * Does nothing when no dialog is showing, so a second call has no effect and the timeout is
     * removed only together with a dialog.
     */
    private void dismissLoading() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
            handler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Handles both load and play failures: it passes fullErrorInfo to both callbacks, sends a
     * remote error report keyed by placementKey, shows the code in a toast (or a placeholder when
     * the code is null), hides the dialog and clears the ad state.
     */
    private void reportAdFailure(Activity activity,
                                 String topOnVideoFailedMethodName, String code, String desc, String fullErrorInfo,
                                 String placementId, String swUserId) {
        Log.e(logTag, topOnVideoFailedMethodName + ":" + fullErrorInfo);
        if (adCallback != null) {
            adCallback.onAdFailed(placementId, fullErrorInfo);
        }
        if (extraCallback != null) {
            extraCallback.onAdFailed(placementId, fullErrorInfo);
        }
        // For a load failure with user "u1" and placement "p" this gives
        // "onRewardedVideoAdFailed:userId=u1, placementId=p, fullErrorInfo=…".
        String content = String.format(
                "%s:userId=%s, placementId=%s, fullErrorInfo=%s",
                topOnVideoFailedMethodName, swUserId, placementId, fullErrorInfo
        );
        ErrorReport errorReport = new ErrorReport(activity, placementKey, content);
        RemoteReporter.report(errorReport, null, false);
        Toaster.show(activity, String.format(
                "暂无合适的广告播放，请联系在线客服或稍后再试（%s）",
                code == null ? "无" : code
        ));
        dismissLoading();
        rewardVideoClass = null;
        rewardVideoAd = null;
    }

    private void onRewardedLoaded(Activity activity, String placementId) {
        Log.e(logTag, "onRewardedVideoAdLoaded");
        if (adCallback != null) {
            adCallback.onAdLoaded(placementId);
        }
        if (extraCallback != null) {
            extraCallback.onAdLoaded(placementId);
        }
        // If the ad is ready it is shown at once, and the dialog is left to the play-start event.
        if (tryShowAd(activity)) {
            return;
        }
        // Otherwise one retry runs after 2000 ms on a separate main-looper handler, which
        // dismissLoading does not cancel; a toast appears if that retry also fails.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!tryShowAd(activity)) {
                    Toaster.show(activity, "广告未能成功播放，请重试");
                }
            }
        }, 2000);
        // Reached only on the retry path, so the dialog closes before the retry runs.
        dismissLoading();
    }

    /**
     * Returns true only after show was invoked on a ready ad; any reflective exception, including
     * one from isAdReady or show, gives false.
     */
    private boolean tryShowAd(Activity activity) {
        try {
            if (rewardVideoAd == null || rewardVideoClass == null) {
                return false;
            }
            Method isAdReadyMethod = rewardVideoClass.getMethod("isAdReady");
            boolean ready = (boolean) isAdReadyMethod.invoke(rewardVideoAd);
            if (ready) {
                Method showMethod = rewardVideoClass.getMethod("show", Activity.class);
                showMethod.invoke(rewardVideoAd, activity);
                return true;
            }
        } catch (Exception e) {
            return false;
        }
        return false;
    }

    @Override
    public void setAdCallback(IAdCallback adCallback) {
        this.adCallback = adCallback;
    }

    public IAdCallback getAdCallback() {
        return this.adCallback;
    }

    /**
     * A second listener, notified after adCallback for every event.
     */
    public void setExtraCallback(IAdCallback adCallback) {
        this.extraCallback = adCallback;
    }
}
