/*
 * Maps numeric result codes of the camera SDK to localized text, and fills the table once when the
 * class is initialized. The static block reads SysApp.context, so the first call to lookUp must
 * happen after that context is set.
 */
package com.peldetro.p2p.foscam;

import com.peldetro.R;
import com.peldetro.widget.SysApp;

import java.util.HashMap;

/**
 * Foscam API error description
 */
public class FoscamApiCommonResult {

    private static HashMap<Integer, String> fosResultDescription = new HashMap<Integer, String>();

    static {
        // api return code
        fosResultDescription.put(0, SysApp.context.getString(R.string.FosResult_FOSCMDRET_OK));
        fosResultDescription.put(1, SysApp.context.getString(R.string.FosResult_FOSCMDRET_FAILD));
        fosResultDescription.put(2,SysApp.context.getString(R.string.FosResult_FOSUSRRET_USRNAMEORPWD_ERR));
        fosResultDescription.put(3, SysApp.context.getString(R.string.FosResult_FOSCMDRET_EXCEEDMAXUSR));
        fosResultDescription.put(4, SysApp.context.getString(R.string.FosResult_FOSCMDRET_NO_PERMITTION));
        fosResultDescription.put(5, SysApp.context.getString(R.string.FosResult_FOSCMDRET_UNSUPPORT));
        fosResultDescription.put(6, SysApp.context.getString(R.string.FosResult_FOSCMDRET_BUFFULL));
        fosResultDescription.put(7, SysApp.context.getString(R.string.FosResult_FOSCMDRET_ARGS_ERR));
        fosResultDescription.put(8, SysApp.context.getString(R.string.FosResult_FOSCMDRET_UNKNOW));
        fosResultDescription.put(9, SysApp.context.getString(R.string.FosResult_FOSCMDRET_NOLOGIN));
        fosResultDescription.put(10, SysApp.context.getString(R.string.FosResult_FOSCMDRET_NOONLINE));
        fosResultDescription.put(11, SysApp.context.getString(R.string.FosResult_FOSCMDRET_ACCESSDENY));
        fosResultDescription.put(12, SysApp.context.getString(R.string.FosResult_FOSCMDRET_DATAPARSEERR));

        fosResultDescription.put(0x0FD00000, SysApp.context.getString(R.string.FosResult_FOSCMDRET_APITIMEERR));
        fosResultDescription.put(0x0FE00000, SysApp.context.getString(R.string.FosResult_FOSCMDRET_INTERFACE_CANCEL_BYUSR));
        fosResultDescription.put(0x0FF00000, SysApp.context.getString(R.string.FosResult_FOSCMDRET_TIMEOUT));
        fosResultDescription.put(0x0F000000, SysApp.context.getString(R.string.FosResult_FOSCMDRET_HANDLERERROR));
    }

    /**
     * Returns null for any code that is not listed, for example 13, so every caller must handle
     * null.
     */
    public static String lookUp(Integer key) {
        return fosResultDescription.get(key);
    }

}
