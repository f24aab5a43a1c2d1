/*
 * Routes the HTTP results of numbered device requests to one listener, held by a single shared
 * manager. The httpCallback object turns each success or error into onManageListener(code, tag,
 * payload). Depending on the request, the payload is a parsed device model, a fitting list, an
 * event list, device ids, a string resource id or a boolean flag. Responses to requests 14 and 17
 * store a server address and key before the listener check, so those values are kept even when no
 * listener is set. getInstance creates the manager once and reloads the stored token on every
 * call, and getTUTKid posts request 25 through the same callback.
 */
package com.peldetro.control;

import android.content.Context;

import com.google.gson.Gson;
import com.peldetro.R;
import com.peldetro.helper.JsonHelper;
import com.peldetro.helper.Lg;
import com.peldetro.http.HttpUtil;
import com.peldetro.widget.MySampleDate;
import com.ralsanix.ComBase;
import com.ralsanix.DeviceUpdateInfo;
import com.ralsanix.LHT201;
import com.ralsanix.T1Event;
import com.ralsanix.T1Fitting;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class LHT201Manage extends T1Manage{

    private static final String TAG = "LHT201Manage";
    /**
     * Single shared instance, built on the first getInstance call and reused afterwards.
     */
    private static LHT201Manage mUserManage;
    /**
     * Last device model parsed from a request 3 response, kept in a public static field; if
     * parsing throws, it keeps its previous value and that older value is what the listener
     * receives.
     */
    public static LHT201 lht201;
    /**
     * Listener for every translated result; while it is null, both handlers return right after the
     * request 14 and 17 host and key updates.
     */
    private HttpUtil.OnManageCallBack mCallBack;

    /**
     * Request code 25, used when posting and in both callback switches, so the response reaches
     * the TUTK branch.
     */
    public static final int TUTK_BOOK = 25;

    /**
     * Field initializers run before the constructor body, so this callback already exists when the
     * constructor hands it to the base class.
     */
    HttpUtil.OnHttpCallback  httpCallback = new HttpUtil.OnHttpCallback() {
        @Override
        public void onSuccess(int code, String result, int requestCode) {
            HashMap<String, String> map;
            // Runs before the listener check. Request 14 fills HOST and KEY, request 17 fills
            // HOST_OTHER and KEY_OTHER, and an absent key in the response leaves the old value in
            // place.
            switch (requestCode) {
                case 14:
                    map = JsonHelper.transHashMap(result);
                    if (map.get("server") != null) {
                        HOST = map.get("server");
                    }
                    if (map.get("encryptKey") != null) {
                        KEY = map.get("encryptKey");
                    }
                    break;
                case 17:
                    map = JsonHelper.transHashMap(result);
                    if (map.get("server") != null) {
                        HOST_OTHER = map.get("server");
                    }
                    if (map.get("encryptKey") != null) {
                        KEY_OTHER = map.get("encryptKey");
                    }
                    break;
            }

            if(mCallBack==null)
            {
                return;
            }

            Lg.i(TAG, " onSuccess result:" + result);

            // The second argument is the tag the listener switches on; it usually equals the
            // request code.
            switch (requestCode) {
                case 2:
                    mCallBack.onManageListener(code, 2, result);
                    break;

                case 3:
                    try {
                        // Malformed JSON is only printed, so the listener gets whatever lht201
                        // held before.
                        lht201 = new Gson().fromJson(result, LHT201.class);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    mCallBack.onManageListener(code, 3, lht201);

                    // The same body also carries the fittings, so request 3 fires two callbacks:
                    // the device under tag 3, then the list under tag 4.
                    ArrayList<T1Fitting> t1Fittings2 = getFittingListFromResult(result);
                    // Once set, the same list object is kept and refilled, so any code holding the
                    // reference sees the new items.
                    if (t1Fittings == null) {
                        t1Fittings = t1Fittings2;
                    } else {
                        t1Fittings.clear();
                        t1Fittings.addAll(t1Fittings2);
                    }
                    mCallBack.onManageListener(code, 4, t1Fittings);
                    break;

                case 4:
                    ArrayList<T1Fitting> t1Fittings1 = getFittingListFromResult(result);
                    if (t1Fittings == null) {
                        t1Fittings = t1Fittings1;
                    } else {
                        t1Fittings.clear();
                        t1Fittings.addAll(t1Fittings1);
                    }
                    mCallBack.onManageListener(code, 4, t1Fittings);
                    break;

                case 5:
                    mCallBack.onManageListener(code, 5, null);
                    break;

                case 6:
                    mCallBack.onManageListener(code, 6, null);
                    break;
                case 7:
                    mCallBack.onManageListener(code, 7, null);
                    break;

                case 8:
                    mCallBack.onManageListener(code, 8, null);
                    break;

                case 9:
                    // Each entry's deviceId string is parsed to an int, e.g. [{"deviceId":"7"}]
                    // gives [7]; a missing or non-numeric id throws NumberFormatException and no
                    // callback follows.
                    ArrayList<HashMap<String, String>> hashMaps = JsonHelper.transHashMaps(result);
                    ArrayList<Integer> integers = new ArrayList<>();
                    for (HashMap<String, String> one : hashMaps) {
                        integers.add(Integer.parseInt(one.get("deviceId")));
                    }
                    mCallBack.onManageListener(code, 9, integers);
                    break;
                case 10:
                    // Sends a string resource id, not text.
                    mCallBack.onManageListener(code, 10, R.string.t1_add_fitting_success);
                    break;

                case 11:
                    // The flag is a substring test, so any ":1" in the body counts, e.g.
                    // {"state":1} gives true.
                    mCallBack.onManageListener(code, 11, result.contains(":1"));
                    break;

                case 12:
                    ArrayList<T1Event> t1Events = JsonHelper.parseList(result, T1Event.class);
                    mCallBack.onManageListener(code, 12, t1Events);
                    break;

                case 13:
                    mCallBack.onManageListener(code, 13, null);
                    break;

                case 14:
                    // Always reports code 1 and true, whatever the HTTP code; the host and key
                    // were already stored in the first switch.
                    mCallBack.onManageListener(1, 14, true);

                    break;
                case 15:
                    if (mCallBack != null) {
                        // True only when the exact text "result":1 appears: {"result":1} gives
                        // true, but {"result": 1} with a space gives false.
                        mCallBack.onManageListener(0, 15, result.contains("\"result\":1"));
                    }
                    break;
                case 17:
                    mCallBack.onManageListener(0, 17, true);
                    break;

                case 18:
                    try {
                        // Stores the info under its device classification; if parsing or storing
                        // throws, the exception is printed and the listener gets no call for 18.
                        DeviceUpdateInfo deviceUpdateInfo = JsonHelper.parseObject(result, DeviceUpdateInfo.class);
                        allDeviceUpdateInfoHashMap.put(deviceUpdateInfo.getDeviceClassification(), deviceUpdateInfo);
                        mCallBack.onManageListener(0, 18, true);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case 19:
                    mCallBack.onManageListener(0, 19, true);
                    break;
                case 20:
                    mCallBack.onManageListener(0, 20, result);
                    break;

                case 21:
                    if (mCallBack != null) {
                        mCallBack.onManageListener(0, 21, result.contains("\"result\":1"));
                    }
                    break;
                case 23:
                    if (mCallBack != null) {
                        mCallBack.onManageListener(0, 23, result.contains("\"result\":1"));
                    }
                    break;
                case 24:
                    if (mCallBack != null) {
                        mCallBack.onManageListener(0, 24, result.contains("\"result\":1"));
                    }
                    break;
                case TUTK_BOOK:
                    if (mCallBack != null) {
                        try {
                            // Passes the result field as a string; malformed JSON or a missing
                            // result key makes org.json throw, and null is sent instead.
                            JSONObject object = new JSONObject(result);
                            mCallBack.onManageListener(0, TUTK_BOOK, object.getString("result"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                            mCallBack.onManageListener(0, TUTK_BOOK, null);
                        }
                    }
                    break;

                default:
                    // Request codes with no case here, such as 16 or 22, reach the listener with
                    // tag -1 and payload 0.
                    mCallBack.onManageListener(code, -1, 0);
                    break;
            }
        }

        @Override
        public void onError(int code, String result, int requestCode) {
            Lg.e(TAG, "onError \n code :" + code + "  result:" + ComBase.transferUTF8(result));

            if(mCallBack==null)
                return;

            // code -4: report the raw result, except for request 20
            if (code == -4) {
                switch (requestCode) {
                    case 20:
                        return;
                }

                // The tag here is 0, not the request code, and the payload is the raw error body.
                mCallBack.onManageListener(code, 0, result);
                return;
            }

            switch (requestCode) {
                case 2:
                    int resultKey = R.string.t1_fitting_position_unknown;
                    // Code 2001 selects add_fail_added; any other code keeps the generic
                    // position-unknown message.
                    if (code == 2001) {
                        resultKey = R.string.add_fail_added;
                    }

                    mCallBack.onManageListener(code, 2, resultKey);
                    break;

                case 3:
                    mCallBack.onManageListener(0, 3, R.string.t1_fitting_position_unknown);
                    break;

                case 10:
                    // Server codes map to add-fitting messages: 2001 and 2028 both give the repeat
                    // text, 2002 and 1009 the unknown text, and unmatched codes keep the fallback,
                    // e.g. 2031 gives t1_add_fitting_full.
                    int id = R.string.t1_fitting_position_unknown;
                    if (code == 2001) {
                        id = R.string.t1_add_fitting_repeat;
                    } else if (code == 2002) {
                        id = R.string.t1_add_fitting_unknown;
                    } else if (code == 2031) {
                        id = R.string.t1_add_fitting_full;
                    } else if (code == 2007) {
                        id = R.string.t1_add_fitting_fail_offline;
                    } else if (code == 2028) {
                        id = R.string.t1_add_fitting_repeat;
                    } else if (code == 1009) {
                        id = R.string.t1_add_fitting_unknown;
                    }else if (code == 2034) {
                        id = R.string.t1_add_fitting_siren_full;
                    }
                    mCallBack.onManageListener(code, 10, id);
                    break;

                case 14:
                    // Requests 14 and 17 report null on failure, where success sends true.
                    mCallBack.onManageListener(0, 14, null);
                    break;
                case 15:
                    if (mCallBack != null) {
                        mCallBack.onManageListener(0, 15, false);
                    }
                    break;
                case 17:
                    mCallBack.onManageListener(0, 17, null);
                    break;
                case 18:
                    // Requests that report a boolean on success send false here.
                    mCallBack.onManageListener(0, 18, false);
                    break;
                case 19:
                    mCallBack.onManageListener(0, 19, false);
                    break;
                case 20:
                    mCallBack.onManageListener(0, 20, null);
                    break;
                case 21:
                    mCallBack.onManageListener(0, 21, false);
                    break;
                case 23:
                    mCallBack.onManageListener(0, 23, false);
                    break;
                case 24:
                    if (mCallBack != null) {
                        mCallBack.onManageListener(0, 24, false);
                    }
                    break;
                case TUTK_BOOK:
                    if (mCallBack != null) {
                        mCallBack.onManageListener(0, TUTK_BOOK, null);
                    }
                    break;

                default:
                    // Unhandled requests get tag -1 with the generic message id, matching the -1
                    // tag on success.
                    mCallBack.onManageListener(code, -1, R.string.t1_fitting_position_unknown);
                    break;
            }
        }
    };

    /**
     * The context is unused; the constructor takes the HttpUtil from getI and gives this callback
     * to the base class so its requests route here.
     */
    private LHT201Manage(Context context) {
        util= HttpUtil.getI();
        super.httpCallback = httpCallback;
    }

    public static LHT201Manage getInstance(Context context) {

        if (mUserManage == null) {
            mUserManage = new LHT201Manage(context);
        }
        // The token is reread from MySampleDate under "ToKen" on every call, so later requests
        // carry the currently stored value.
        mUserManage.tokey= MySampleDate.get().getStringValue("ToKen");
        return mUserManage;
    }

    @Override
    public void setmCallBack(HttpUtil.OnManageCallBack mCallBack) {
        this.mCallBack = mCallBack;
    }



    /**
     * The client_type value is sent under the macAddress key; setEntireCallback points the HTTP
     * helper at this manager's callback before posting, and the answer arrives tagged TUTK_BOOK.
     */
    public void getTUTKid(String client_type) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("macAddress", client_type);
        util.setEntireCallback(httpCallback);
        util.POST("tutk/book/", params, TUTK_BOOK, tokey);
    }


}
