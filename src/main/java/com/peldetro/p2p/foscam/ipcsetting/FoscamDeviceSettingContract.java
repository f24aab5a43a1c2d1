/*
 * Pairs the callbacks a device settings screen implements with the operations its presenter
 * offers, so that each device action the presenter starts is reported back through a matching view
 * method.
 */
package com.peldetro.p2p.foscam.ipcsetting;

public class FoscamDeviceSettingContract {
    /**
     *View definition of display interface related stuff
     */
    interface FoscamDeviceSettingView{

        void showSyncTimeLoadingAnim();
        void setDeviceDeleteSuccessUI();
        void setDeviceDeleteFailUI();
        void setSyncTimeSuccessUI();
        void setSyncTimeFailedUI();
        void setAudioVolume(int audioVolume);
        /**
         * Called after setAudioVolume(int) has received the value read from the device.
         */
        void getAudioVolumeSuccess();
        void getAudioVolumeFailed(String failResult);
        void setAudioVolumeSuccess();
        /**
         * failResult is a ready-to-show localized text, not an SDK code.
         */
        void setAudioVolumeFailed(String failResult);

    }
    /**
     *Operations on the device behind the settings view.
     */
    interface FoscamDeviceSettingPresenter{
        void sysAccount();
        void delMultiDev();
        void setSystemTime();
        void getAudioVolume();
        void setAudioVolume(int audioVolume);

    }
}
