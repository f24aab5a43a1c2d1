/*
 * Declares the view and presenter contract for live camera playback. The presenter receives user
 * commands such as play control, PTZ, recording, talk, snapshot and mute. The view is told each
 * outcome through its set...UI callbacks. The view holds its presenter via setPresenter, the
 * presenter holds its view via attachView and detachView, and FoscamDeviceManager keeps one
 * presenter through its own setPresenter.
 */
package com.peldetro.p2p.foscam.function;

import android.os.Handler;
import android.view.SurfaceHolder;

public interface FoscamRealPlayContract {

    /**
     * The first group are user actions. The set...UI callbacks each report one outcome. The
     * loading failure and talk start failure callbacks carry an error code string, and the
     * recording and snapshot detail variants carry a file path.
     */
    interface RealPlayView {
        void startRealPlay();

        void stopRealPlay();

        void pauseRealPlay();

        void startRecording();

        void stopRecording();

        void startTalk();

        void stopTalk();

        void snapShot();

        void setResulotion();

        void switchFullScreenPlay();

        void openMute();

        void closeMute();

        void goP2pSettingUI();

        void goRecordingListUI();

        void goUpbackActivityUI();

        void goModifyAdminNameAndPassword();

        void setPresenter(RealPlayPresenter presenter);

        void setUpdateRecordingTime(String message);

        void setRealPlayLoadingUI();

        void setRealPlayLoadingSuccessUI();

        void setRealPlayLoadingFailUI(String errorCode);

        void setRealPlayStopFailaUI();

        void setRealPlayStopSuccessUI();

        void setRealPlayVideoQualityFailUI();

        void setRealPlayVideoQualitySuccessUI(int videoQuality);

        void setRealPlayStartTalkLoadingUI();

        void setRealPlayStartTalkFailUI(String errorCode);

        void setRealPlayStartTalkSuccessUI();

        void setRealPlayStopTalkFailUI();

        void setRealPlayStopTalkSuccessUI();

        void setRealPlayStartRecordingSuccessUI();

        void setRealPlayStartRecordingSuccessWithDetailInfoUI(String videopath);

        void setRealPlayStartRecordingFailUI();

        void setRealPlayStopRecordingSuccessUI();

        void setRealPlayStopRecordingFailUI();

        void setRealPlaySnapShotSuccessUI();

        void setRealPlaySnapShotSuccessWithDetailInfoUI(String path);

        void setRealPlaySnapShotFailUI();

        void setRealPlayCloseMuteFailUI();

        void setRealPlayCloseMuteSuccessUI();

        void setRealPlayOpenMuteSuccessUI();

        void setRealPlayOpenMuteFailUI();


        void showSnapShotWithoutVideoPreviewError();

        void showRecordingWithoutVideoPreviewError();


    }

    interface RealPlayPresenter {
        /**
         * Takes PLAY, PAUSE or STOP from FoscamPlayControlType.
         */
        void realPlayControl(FoscamPlayControlType controlType);

        void controlPTZ(int cmd);

        void resumeRealPlay();

        void attachView(RealPlayView view);

        boolean isViewAttached();

        void setHandler(Handler handler);

        /**
         * Takes in one call the serial, stream mode, credentials, video size, stream type and
         * channel needed to set up live play.
         */
        void createRealPlay(String sn,
                            String streamMode,
                            String userName,
                            String password,
                            int videoSize,
                            int streamType,
                            int getPlayChannel,
                            int getVideoSizeInt);

        void enableMute(boolean audioMute);

        void startRecording();

        void stopRecording();

        void startTalk();

        void stopTalk();

        void getVideoQuality(int videoQuality);

        void snapShot();

        void switchFullScreenPlay();

        void detachView();

        void goP2pSettingUI();

        void goRecordingListUI();

        void goUpbackActivityUI();

        boolean isRealPlayRecording();

        boolean isRealPlayTalking();

        boolean isRealPlayAudioOpen();

        void setVideoQuality(int videoQuality);

        void setRealPlayStatus(int realPlayStatus);

        SurfaceHolder getSurfaceHolder();

        void setSurfaceHolder(SurfaceHolder holder);

        int getRealPlayStatus();

    }
}
