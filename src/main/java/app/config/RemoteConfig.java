/*
 * Keeps app-wide settings in public static fields that start from built-in defaults and are
 * overwritten by two server requests. requestConfig reports the request with a persisted counter
 * and posts to the config endpoint. ConfigCallback then hands the raw answer to every registered
 * ConfigListener. For a code-1 answer the parser copies values from data and data.config_data,
 * persists two splash values and posts an EventBus message. requestBehaviorConfig fills a second,
 * disjoint set of fields from its data object and passes shareVideoUrl to an optional callback.
 */
package app.config;

import com.appbox.retrofithttp.RetrofitHttpManager;
import com.appbox.retrofithttp.callback.SimpleCallBack;
import com.appbox.retrofithttp.exception.ApiException;
import com.liquid.box.message.MessageEvent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONObject;

public class RemoteConfig {

    private static final String TAG = RemoteConfig.class.getSimpleName();

    public static String defaultText = "";
    /**
     * String flags like this start at "d", the value the parsers also fall back to when the key is
     * absent.
     */
    public static String navFlag = "d";

    public static String uiAnswerFlag = "d";
    public static String uiToastFlag = "d";

    public static String uiFontFlag = "d";
    public static String answerDescFlag = "d";


    public static int needLevel;
    public static int needAmount;
    public static boolean bannerAd;
    public static int gdtDialog = 0;
    /**
     * Sent as is_get_oaid in each requestConfig report.
     */
    public static int getOaidFlag = 0;

    private static AtomicBoolean initialized = new AtomicBoolean(false);
    public static String version = "1.0";
    public static String submitTimeFlag = "d";
    public static String toastMsgFlag = "d";

    public static String limitFlag = "d";

    public static String ybFlag = "d";


    public static String noNeedFlag = "no_need";

    /**
     * 用户协议
     */
    public static String userAgreementUrl = "http://h5.appvendor.example/user?package_name=com.answer.xiaonengshou";
    /**
     * 隐私协议
     */
    public static String userPrivacyUrl = "http://h5.appvendor.example/?package_name=com.answer.xiaonengshou";

    /**
     * Filled from end_text by requestBehaviorConfig and empty until then.
     */
    public static String endText = "";

    public static int canForceClose;

    public static String howToPlayUrl = "http://music-static.mediavendor.example/music_h5/dev/index.html#/play?package_name=com.answer.xiaonengshou";
    public static String userCancelUrl = "http://static.appvendor.example/h5/online/index.html#/is_log_out?package_name=com.answer.xiaonengshou";

    public static int pollIntervalMs = 500;
    /**
     * The default 5 matches the fallback requestConfig uses for first_task.
     */
    public static int firstTask = 5;
    public static String guideNewsImg = "";

    public static int luckyDrawPop;

    public static String luckyRuleUrl = "http://alt-static.appvendor.example/h5/online/index.html#/rotary_table";
    public static String kedaUrl = "";

    /**
     * Starts at 1, but requestConfig reads reviewing without a fallback, so a response lacking the
     * key sets it to 0.
     */
    public static int reviewing = 1;

    public static int rewardToastFlag = 0;

    public static int uiFlag = 0;

    public static String shareVideoUrl = "http://video-static.mediavendor.example/video_app/share_video/index.html?package_name=com.answer.xiaonengshou";
    public static String musicTestUrl = "http://music-files.mediavendor.example/music_h5/test/index.html#/main_index?version_name=";
    public static boolean luckyPhone = false;
    public static int luckyPhone2 = 0;
    public static String luckyPhoneIcon;

    public static int luckyDrawFlag;
    public static int zbTaskFlag = 0;
    public static int uiWindowFlag = 0;
    public static int uiWindowFlag2 = 0;
    public static String likeMusicRule = "d";


    public static int recoSwitch = 1;

    public static int friendsAb = 0;
    public static int friendsLotteryForbid = 1;

    public static int statusBarFlag = 0;


    public static int dlTaskFlag = 0;
    public static int dayInFlag = 0;

    public static int newGuideFlag = 0;
    public static int pkFlag = 0;

    public static String helpCenterUrl = "http://static.appvendor.example/h5/online/index.html#/help_center";
    public static String dividendsUserUrl = "";
    public static String dividendsExtractUrl = "";
    public static int dividendsFlag = 0;

    public static int hideCgTaskFlag;
    public static int delGoldFlag = 0;

    public static int reviewExtract = 0;
    public static String toConfirmSubsidiesFlag = "d";
    public static int extraFlag = 0;
    /**
     * requestConfig falls back to 0, so -1 can only be seen before a code-1 config response has
     * been parsed.
     */
    public static int gpsReview = -1;

    public static String cpAdFlag;
    public static int getWifiList = 1;

    /**
     * Copy of reviewing_splash_ad; isReviewSplashAd reads the persisted value instead of this
     * field.
     */
    private static boolean reviewingSplashAd;

    /**
     * One day in milliseconds: 24 * 60 * 60 * 1000 = 86,400,000, well under Integer.MAX_VALUE, and
     * the same fallback used for scan_space_time.
     */
    public static int scanSpaceTime = 24 * 60 * 60 * 1000;
    public static int spareFlag = 0;
    /**
     * answerConf 答题配置
     */
    public static JSONArray answerConf;


    /**
     * Fields change only once the callback parses a response, not when this method returns.
     */
    public static void requestConfig() {
        Logger.debug("MiitHelper", "start request config");
        HashMap<String, String> extra = new HashMap<>();
        extra.put("request_config", System.currentTimeMillis() + "");
        extra.put("is_get_oaid", getOaidFlag + "");
        // The counter starts at 1: the first call reports get_count=1 and stores 2, and the next
        // reports 2 and stores 3.
        int get_count = SpUtils.getInt("file_answer_data", "key_request_config", 1);
        extra.put("get_count", get_count + "");
        /*上报请求时间及getOaidFlag*/
        EventStats.report("u_request_config", extra);
        // Stored before the request is sent, so the counter counts attempts whether or not the
        // server answers.
        SpUtils.putInt("file_answer_data", "key_request_config", get_count + 1);

        RetrofitHttpManager.post("https://api.appvendor.example/config")
                .execute(new ConfigCallback() {

                    @Override
                    public void onSuccess(Object response) {
                        parseConfig((String) response);
                    }

                    @Override
                    public void onError(ApiException e) {
                        // Passes the failure to every registered ConfigListener through
                        // ConfigCallback; no field changes.
                        super.onError(e);
                    }

                    public void parseConfig(String response) {
                        // Listeners get the raw text first, before any check, so they receive it
                        // even when code is not 1 or parsing fails later. A listener that throws
                        // ends the parse through the catch below.
                        super.onSuccess(response);
                        try {
                            Logger.debug(TAG, "requestConfig=" + response);
                            JSONObject respObject = new JSONObject(response);
                            int code = respObject.optInt("code");
                            JSONObject resultObject = respObject.optJSONObject("data");
                            // Both objects are fetched before the code check, so a missing data
                            // object throws here and every field stays as it was.
                            JSONObject configObject = resultObject.optJSONObject("config_data");
                            // Any other code leaves all fields and stored values untouched and
                            // posts no event.
                            if (code == 1) {

                                firstTask = resultObject.optInt("first_task", 5);
                                guideNewsImg = resultObject.optString("guide_news_img");

                                dlTaskFlag = resultObject.optInt("dl_task_flag", 0);

                                // Keys read without a fallback replace the built-in URL with an
                                // empty string when absent, because org.json's optString returns
                                // "" for a missing key.
                                userAgreementUrl = configObject.optString("user_agreement");
                                userPrivacyUrl = configObject.optString("user_privacy_url");

                                howToPlayUrl = configObject.optString("how_to_play");

                                userCancelUrl = configObject.optString("user_cancel_url");
                                luckyRuleUrl = configObject.optString("lucky_rule_url");

                                navFlag = configObject.optString("nav_flag", "d");
                                kedaUrl = configObject.optString("keda_url");
                                reviewing = configObject.optInt("reviewing");

                                luckyDrawPop = resultObject.optInt("lucky_draw_pop");

                                zbTaskFlag = resultObject.optInt("zb_task_flag", 0);
                                luckyDrawFlag = resultObject.optInt("lucky_draw_flag_II");
                                hideCgTaskFlag = resultObject.optInt("hide_cg_task_flag");

                                reviewingSplashAd = configObject.optBoolean("reviewing_splash_ad");
                                // These fallbacks equal the field defaults, so an absent key
                                // restores the initial value.
                                friendsLotteryForbid = configObject.optInt("friends_lottery_forbid", 1);
                                friendsAb = configObject.optInt("friends_ab", 0);

                                // Becomes null when answer_conf is missing or not an array, so
                                // readers must handle null.
                                answerConf = configObject.optJSONArray("answer_conf");

                                pkFlag = configObject.optInt("pk_flag", 0);
                                helpCenterUrl = configObject.optString("help_center_url");

                                delGoldFlag = configObject.optInt("del_gold_flag", 0);
                                reviewExtract = configObject.optInt("review_extract", 0);

                                uiAnswerFlag = configObject.optString("ui_answer_flag", "d");
                                uiToastFlag = configObject.optString("ui_toast_flag", "d");
                                uiFontFlag = configObject.optString("ui_font_flag", "d");

                                ybFlag = configObject.optString("yb_flag", "d");

                                answerDescFlag = configObject.optString("answer_desc_flag", "d");

                                gpsReview = configObject.optInt("gps_review", 0);
                                gdtDialog = configObject.optInt("gdt_dialog", 0);
                                getWifiList = configObject.optInt("get_wifi_list", 1);

                                scanSpaceTime = configObject.optInt("scan_space_time", 24 * 60 * 60 * 1000);
                                // startup_flag is persisted rather than kept in a field and falls
                                // back to "d" when absent.
                                SpUtils.putString("file_user_data", "key_show_splash_ad", configObject.optString("startup_flag", "d"));

                                // Persisted so that isReviewSplashAd can answer on a later run
                                // before this request completes.
                                SpUtils.putBoolean("file_ad_video", "key_review_splash_ad", reviewingSplashAd);
                                // activate defaults to false, so ActivateManager.activate runs
                                // only when the server sends true.
                                if (configObject.optBoolean("activate")) {
                                    ActivateManager.activate();
                                }
                                // Posted after every field above is assigned, so subscribers see
                                // the new values.
                                EventBus.getDefault().post(new MessageEvent(11));
                            }
                        } catch (Exception e) {
                            // Any exception, such as a malformed body or a missing config_data, is
                            // only logged. Fields assigned before the failure keep their new
                            // values.
                            Logger.debug(TAG, "requestConfig failed: " + e);
                        }
                    }
                });
    }


    /**
     * Neither the answer nor a failure changes any field of this class.
     */
    public static void requestAgreementForce() {

        RetrofitHttpManager.post("https://api.appvendor.example/agreement_force")
                .execute(new SimpleCallBack() {
                    @Override
                    public void onSuccess(Object response) {

                        parseResponse((String) response);
                    }

                    @Override
                    public void onError(ApiException e) {

                    }

                    public void parseResponse(String response) {
                    }
                });
    }

    /**
     * Guarded by its own monitor in add, remove and both ConfigCallback handlers. Duplicates are
     * allowed, so a listener added twice is told twice, and remove drops only one entry.
     */
    private static final List<ConfigListener> listeners = new ArrayList<>();

    public static void addListener(ConfigListener listener) {
        synchronized (listeners) {
            listeners.add(listener);
        }
    }

    public static void removeListener(ConfigListener listener) {
        synchronized (listeners) {
            listeners.remove(listener);
        }
    }

    /**
     * Receives shareVideoUrl after requestBehaviorConfig applies a code-1 response.
     */
    public interface ShareUrlCallback {
        void onShareUrl(String url);
    }

    /**
     * onConfig fires before requestConfig updates any field, so a listener cannot rely on new
     * field values inside it.
     */
    public interface ConfigListener {
        void onConfig(String response);

        void onConfigError(ApiException e);
    }

    /**
     * Tells each registered listener of the config answer or failure.
     */
    public abstract static class ConfigCallback extends SimpleCallBack {
        @Override
        public void onSuccess(Object response) {
            synchronized (listeners) {
                // Iterates a copy so that a listener can call removeListener from inside onConfig.
                // The lock is reentrant, so that call on the same thread does not block.
                for (ConfigListener listener : new ArrayList<>(listeners)) {
                    listener.onConfig((String) response);
                }
            }
        }

        @Override
        public void onError(ApiException e) {
            synchronized (listeners) {
                // Same snapshot pattern; a listener that throws keeps the remaining ones from
                // being told.
                for (ConfigListener listener : new ArrayList<>(listeners)) {
                    listener.onConfigError(e);
                }
            }
        }
    }

    /**
     * Defaults to true when no value has been stored yet, before any code-1 config has been
     * parsed.
     */
    public static boolean isReviewSplashAd() {
        return SpUtils.getBoolean("file_ad_video", "key_review_splash_ad", true);
    }

    /**
     * callback may be null, and it is never called on failure or on a code other than 1.
     */
    public static void requestBehaviorConfig(final ShareUrlCallback callback) {

        RetrofitHttpManager.post("https://api.appvendor.example/behaviors/config")
                .execute(new SimpleCallBack() {
                    @Override
                    public void onSuccess(Object response) {

                        parseBehaviorConfig((String) response);
                    }

                    public void parseBehaviorConfig(String response) {
                        Logger.debug("cyh", "/behaviors/config " + response);
                        try {

                            JSONObject respObject = new JSONObject(response);
                            int code = respObject.optInt("code");
                            // Unlike requestConfig there is no config_data level; every value
                            // comes straight from data.
                            JSONObject resultObject = respObject.optJSONObject("data");

                            if (code == 1) {

                                endText = resultObject.optString("end_text");

                                shareVideoUrl = resultObject.optString("share_video_url");
                                // Keys without a fallback become 0, false or "" when absent, so
                                // recoSwitch, for example, drops from its default 1 to 0.
                                rewardToastFlag = resultObject.optInt("reward_toast_flag");
                                canForceClose = resultObject.optInt("can_force_close");
                                recoSwitch = resultObject.optInt("reco_switch");

                                uiFlag = resultObject.optInt("ui_flag");
                                needLevel = resultObject.optInt("need_level");
                                needAmount = resultObject.optInt("need_amount");
                                bannerAd = resultObject.optBoolean("banner_ad");

                                luckyPhone = resultObject.optBoolean("lucky_phone", false);
                                luckyPhone2 = resultObject.optInt("lucky_phone2");
                                luckyPhoneIcon = resultObject.optString("lucky_phone_icon");
                                uiWindowFlag = resultObject.optInt("ui_window_flag", 0);
                                uiWindowFlag2 = resultObject.optInt("ui_window_flag2", 0);

                                // Without a fallback, a missing like_music_rule turns the initial
                                // "d" into an empty string.
                                likeMusicRule = resultObject.optString("like_music_rule");
                                statusBarFlag = resultObject.optInt("status_bar_flag");

                                dayInFlag = resultObject.optInt("day_in_flag", 0);

                                newGuideFlag = resultObject.optInt("new_guide_flag", 0);

                                dividendsExtractUrl = resultObject.optString("dividends_extract_url");
                                dividendsUserUrl = resultObject.optString("dividends_user_url");
                                dividendsFlag = resultObject.optInt("dividends_flag", 0);

                                submitTimeFlag = resultObject.optString("submit_time_flag", "d");
                                toastMsgFlag = resultObject.optString("toast_msg_flag", "d");

                                // The server key is limit, not limit_flag.
                                limitFlag = resultObject.optString("limit", "d");

                                cpAdFlag = resultObject.optString("cp_ad_flag");
                                toConfirmSubsidiesFlag = resultObject.optString("to_confirm_subsidies_flag", "d");

                                // Called only after all fields above are set, so the callback may
                                // read any of them.
                                if (callback != null) {
                                    callback.onShareUrl(shareVideoUrl);
                                }
                            }
                        } catch (Exception e) {
                            // Only logged and the callback is skipped; fields set before the
                            // exception keep their new values.
                            Logger.debug("cyh", "/behaviors/config failed: " + e);
                        }
                    }

                    @Override
                    public void onError(ApiException e) {

                    }
                });
    }

}
