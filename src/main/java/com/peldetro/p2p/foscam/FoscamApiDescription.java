/*
 * Gives a localized description for a fixed set of camera SDK call names. Each constant serves
 * both as the key that callers pass to lookUp and as the name of the string resource it maps to.
 * The table is built once at class initialization from SysApp.context, which must be set first.
 */
package com.peldetro.p2p.foscam;

import com.peldetro.R;
import com.peldetro.widget.SysApp;

import java.util.HashMap;

/**
 * Foscam API description
 */
public class FoscamApiDescription {
    public final static String FosSdkJNI_Create = "FosSdkJNI_Create";
    public final static String FosSdkJNI_Create2 = "FosSdkJNI_Create2";
    public final static String FosSdkJNI_Login = "FosSdkJNI_Login";
    public final static String FosSdkJNI_OpenVideo = "FosSdkJNI_OpenVideo";
    public final static String FosSdkJNI_CloseVideo = "FosSdkJNI_CloseVideo";
    public final static String FosSdkJNI_OpenAudio = "FosSdkJNI_OpenAudio";
    public final static String FosSdkJNI_CloseAudio = "FosSdkJNI_CloseAudio";
    public final static String FosSdkJNI_SeekPBVideo = "FosSdkJNI_SeekPBVideo";
    public final static String FosSdkJNI_OpenPBVideo = "FosSdkJNI_OpenPBVideo";
    public final static String FosSdkJNI_GetAudioVolume = "FosSdkJNI_GetAudioVolume";
    public final static String FosSdkJNI_SetAudioVolume = "FosSdkJNI_SetAudioVolume";
    public final static String FosSdkJNI_OpenTalk = "FosSdkJNI_OpenTalk";

    /**
     * The keys are the constant strings above, so adding a call takes a constant, a string
     * resource and a put line.
     */
    private static HashMap<String, String> fosApiDescription = new HashMap<String, String>();

    static {
        fosApiDescription.put(FosSdkJNI_Create, SysApp.context.getString(R.string.FosSdkJNI_Create));
        fosApiDescription.put(FosSdkJNI_Create2, SysApp.context.getString(R.string.FosSdkJNI_Create2));
        fosApiDescription.put(FosSdkJNI_Login,  SysApp.context.getString(R.string.FosSdkJNI_Login));
        fosApiDescription.put(FosSdkJNI_OpenVideo, SysApp.context.getString(R.string.FosSdkJNI_OpenVideo));
        fosApiDescription.put(FosSdkJNI_CloseVideo, SysApp.context.getString(R.string.FosSdkJNI_CloseVideo));
        fosApiDescription.put(FosSdkJNI_OpenAudio, SysApp.context.getString(R.string.FosSdkJNI_OpenAudio));
        fosApiDescription.put(FosSdkJNI_CloseAudio, SysApp.context.getString(R.string.FosSdkJNI_CloseAudio));
        fosApiDescription.put(FosSdkJNI_SeekPBVideo, SysApp.context.getString(R.string.FosSdkJNI_SeekPBVideo));
        fosApiDescription.put(FosSdkJNI_OpenPBVideo, SysApp.context.getString(R.string.FosSdkJNI_OpenPBVideo));
        fosApiDescription.put(FosSdkJNI_GetAudioVolume, SysApp.context.getString(R.string.FosSdkJNI_GetAudioVolume));
        fosApiDescription.put(FosSdkJNI_SetAudioVolume, SysApp.context.getString(R.string.FosSdkJNI_SetAudioVolume));
        fosApiDescription.put(FosSdkJNI_OpenTalk, SysApp.context.getString(R.string.FosSdkJNI_OpenTalk));
    }

    /**
     * Matching is by string equality, so the literal "FosSdkJNI_Login" works as well as the
     * constant, and an unknown name returns null.
     */
    public static String lookUp(String key) {
        return fosApiDescription.get(key);
    }

}
