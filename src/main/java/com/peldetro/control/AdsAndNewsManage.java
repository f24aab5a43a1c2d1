/*
 * Fetches advertising and news lists over HTTP through the shared HttpUtil instance and hands
 * parsed results to one registered OnManageCallBack. getAdsInfo and getNewInfo each bind this
 * object as the response handler and send a request tagged 713 or 714. onSuccess uses that tag to
 * choose how to parse the JSON and which SUCCESS_ constant to report. Banner picture URLs live in
 * a static list that a successful ads response refills and persists, and getLocalAdsInfo falls
 * back to the persisted copy. Nothing is delivered or updated unless setmCallBack has been called
 * first.
 */
package com.peldetro.control;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Log;

import com.csst.commbase.ComBase;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.peldetro.R;
import com.peldetro.helper.BitmapHelper;
import com.peldetro.helper.JsonHelper;
import com.peldetro.helper.Lg;
import com.peldetro.http.HttpUtil;
import com.peldetro.widget.MySampleDate;
import com.peldetro.widget.SysApp;
import com.ralsanix.News;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AdsAndNewsManage implements HttpUtil.OnHttpCallback, HttpUtil.onObtainBitMapListener {
    private String TAG = AdsAndNewsManage.class.getSimpleName();
    public static final int SUCCESS_LOAD_ADS = 0;
    public static final int SUCCESS_LOAD_ADS_PIC = 1;
    public static final int SUCCESS_LOAD_NEWS = 2;
    public static final int SUCCESS_LOAD_LOADING_ADS_PIC = 3;
    /**
     * Holds the first greeting from the most recent ads response that contained any greetings;
     * static so it can be read without the instance.
     */
    public static String adsString = "";
    /**
     * Banner image entries. The list starts with the built-in ads3 resource id as a string, is
     * refilled with filtered URLs by each ads response that has banners, and is shared statically
     * with getLocalAdsInfo.
     */
    private static ArrayList<String> adsPicsURL = new ArrayList<>();
    private static AdsAndNewsManage mManage;
    private HttpUtil util;
    private HttpUtil.OnManageCallBack mCallBack;
    private String indexPicURL = "";
    /**
     * Set once the loading-screen pictures have been delivered; nothing in this class resets it,
     * so later ads responses skip that section.
     */
    private boolean isLoadIndexAds = false;

    /**
     * Counter used as the file name for each saved bitmap.
     */
    private int nameIndex = 0;

    private AdsAndNewsManage() {
        util = HttpUtil.getI();
        // The resource id is stored as its decimal string so the list can hold a local fallback
        // image beside remote URLs; getLocalAdsInfo treats a list of one entry as not yet loaded.
        adsPicsURL.add(R.mipmap.ads3 + "");
    }

    /**
     * Creates the single instance on the first call and returns that same instance afterwards.
     */
    public static AdsAndNewsManage getInstance() {
        if (mManage == null) {
            mManage = new AdsAndNewsManage();
        }
        return mManage;
    }

    public void setmCallBack(HttpUtil.OnManageCallBack mCallBack) {
        this.mCallBack = mCallBack;
    }

    public void getAdsInfo() {
        HashMap<String, String> map = new HashMap<>();
        map.put("start", "0");
        map.put("limit", "10");
        // Language code: 1 when ComBase.isCN is set, otherwise 2.
        map.put("language", ComBase.isCN ? "1" : "2");
        // HttpUtil is shared, so the handler is bound again before every request to route this
        // response to onSuccess or onError here.
        util.setEntireCallback(this);//绑定要处理数据的回调实例
        // Tag 713 is how onSuccess recognises the ads response.
        util.Get("ads", map, 713);
    }

    public void getNewInfo(int page) {
        HashMap<String, String> map = new HashMap<String, String>();
        // Pages are ten items wide: page 2 sends start=20 and limit=10, while page 0 sends
        // start=0.
        map.put("start", (page * 10) + "");
        map.put("limit", "10");
        map.put("language", ComBase.isCN ? "1" : "2");
        util.setEntireCallback(this);
        util.Get("news", map, 714);
    }

    /**
     * 成功返回
     *
     * @param statusCode
     * @param result
     */
    @Override
    public void onSuccess(int statusCode, String result, int tag) {
        Lg.i(TAG, "onSuccess result:" + result);
        // Without a registered listener the response is only logged, and no static state is
        // updated either.
        if (mCallBack == null) return;
        List<HashMap<String, String>> maps;
        List<HashMap<String, String>> loadingPicMaps;
        switch (tag) {
            case 714:
                if (mCallBack != null) {
                    // Each JSON object becomes one News; a null or empty parse still delivers an
                    // empty list, so the listener always hears back for a 714 response.
                    List<HashMap<String, String>> newIdMaps = JsonHelper.transHashMaps(result);
                    ArrayList<News> newsResult = new ArrayList<>();
                    if (newIdMaps != null && newIdMaps.size() != 0) {
                        for (HashMap<String, String> newIdMap : newIdMaps) {
                            News news = new News();
                            news.setNewId(newIdMap.get("newsId"));
                            news.setTitle(newIdMap.get("title"));
                            news.setContent(newIdMap.get("newsContent"));
                            news.setThumb(newIdMap.get("thumb"));
                            news.setAddOn(newIdMap.get("addOn"));
                            newsResult.add(news);
                        }
                    }
                    mCallBack.onManageListener(statusCode, SUCCESS_LOAD_NEWS, newsResult);
                }
                break;
            case 713:
                //问候语
                List<HashMap<String, String>> adsMaps2 = JsonHelper.obtianFieldMaps(result, "greetings");
                if (mCallBack != null && adsMaps2 != null && adsMaps2.size() != 0) {
                    adsString = "";
                    // Only the first greeting is used; an empty one is stored but not reported.
                    HashMap<String, String> map = adsMaps2.get(0);
                    adsString = map.get("greeting");
                    if (!TextUtils.isEmpty(adsString)) {
                        mCallBack.onManageListener(statusCode, SUCCESS_LOAD_ADS, adsString);
                    }
                }

                //广告图
                maps = JsonHelper.obtianFieldMaps(result, "bannerAds");
                if (mCallBack != null && maps != null && maps.size() != 0) {
                    if (adsPicsURL == null) {
                        adsPicsURL = new ArrayList<>();
                    } else {
                        // The list is cleared before filtering, so if no banner passes the filter
                        // it ends up empty and the built-in fallback entry is gone as well.
                        adsPicsURL.clear();
                    }
                    for (HashMap<String, String> map : maps) {
                        String url = map.get("adPic");
                        // Only URLs ending in jpg, jpeg or png are kept: a.png is kept and a.gif
                        // is dropped.
                        if (url.endsWith("jpg") || url.endsWith("jpeg") || url.endsWith("png")) {
                            adsPicsURL.add(url);
                        }
                    }
                    if (adsPicsURL.size() != 0) {
                        mCallBack.onManageListener(statusCode, SUCCESS_LOAD_ADS_PIC, adsPicsURL);
                        // Saving the list as JSON under the key Ads lets getLocalAdsInfo restore
                        // it later; when no usable banner remains, the stored copy is removed
                        // instead.
                        MySampleDate.get().saveInfo("Ads", new Gson().toJson(adsPicsURL));
                    } else {
                        MySampleDate.get().clearValue("Ads");
                    }
                }

                //载入广告图
                loadingPicMaps = JsonHelper.obtianFieldMaps(result, "loadingAds");
                // Loading-screen pictures are reported at most once per instance, and the list is
                // sent even if every URL was filtered out.
                if (!isLoadIndexAds) {
                    if (mCallBack != null && loadingPicMaps != null && loadingPicMaps.size() != 0) {
                        isLoadIndexAds = true;
                        ArrayList<String> loadingPics = new ArrayList<>();
                        for (HashMap<String, String> map : loadingPicMaps) {
                            String url = map.get("adPic");
                            if (url.endsWith("jpg") || url.endsWith("jpeg") || url.endsWith("png")) {
                                loadingPics.add(url);
                            }
                        }
                        mCallBack.onManageListener(statusCode, SUCCESS_LOAD_LOADING_ADS_PIC, loadingPics);
                    }
                }
                break;
        }
    }

    /**
     * 错误返回
     *
     * @param errorCode
     * @param msg
     */
    @Override
    public void onError(int errorCode, String msg, int tag) {
        Lg.e(TAG, "onError \n code :" + errorCode + "  result:" + msg);
        if (mCallBack == null) return;
        int type = com.ralsanix.ComBase.mode;
        // The listener gets errorCode as its first argument. Code 4002 passes the message with
        // type 0, and every other code passes the request tag and no data.
        switch (errorCode) {

            case 714:

                mCallBack.onManageListener(errorCode, tag, null);
                break;

            case 4002:
                if (mCallBack != null) {
                    mCallBack.onManageListener(errorCode, 0, msg);
                }
                break;

            default:
                mCallBack.onManageListener(errorCode, tag, null);
                break;
        }
    }

    private void downloadLoadingPic(ArrayList<String> arrayList) {
        nameIndex = 0;
        for (String adsURL : arrayList) {
            util.setBitMapCallback(this);//绑定要处理数据的回调实例
            util.GetBitMapWithDelaySave(adsURL);
        }
    }

    /**
     * Each non-null bitmap is saved under the current counter value, which then advances, so
     * consecutive downloads are named 0, 1, 2 and so on. Failures leave the counter unchanged and
     * are otherwise ignored.
     */
    @Override
    public void onBitMapSuccess(int code, Bitmap bitmap, int tag) {
        if (bitmap != null) {
            Log.v("Ban", "引导下载完成" + nameIndex);
            BitmapHelper.onSave(SysApp.context, bitmap, String.valueOf(nameIndex++));
        }
    }

    @Override
    public void onBitMapError(int code, String result, int tag) {

    }

    /**
     * Returns the shared banner list, first replacing its contents with the persisted copy when it
     * holds at most one entry. Right after construction it holds only the ads3 fallback, so a list
     * saved earlier takes over. A missing or empty stored list leaves it unchanged.
     */
    public static ArrayList<String> getLocalAdsInfo() {
        if (adsPicsURL.size() <= 1) {
            String localAdsInfo = MySampleDate.get().getStringValue("Ads");
            if (!TextUtils.isEmpty(localAdsInfo)) {
                ArrayList<String> localAds = new Gson().fromJson(localAdsInfo, new TypeToken<ArrayList<String>>() {
                }.getType());
                if (localAds != null && localAds.size() != 0) {
                    if (adsPicsURL == null) {
                        adsPicsURL = new ArrayList<>();
                    }
                    adsPicsURL.clear();
                    adsPicsURL.addAll(localAds);
                }
            }
        }
        return adsPicsURL;
    }
}
