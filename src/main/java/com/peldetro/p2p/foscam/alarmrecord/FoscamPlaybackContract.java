/*
 * Declares the view and presenter interfaces of the alarm-record playback screen: the presenter is
 * given a view through attachView and drives record loading by date and channel, playback,
 * snapshots, recording and mute, while the view shows loading states, record lists, errors and
 * playback progress.
 */
package com.peldetro.p2p.foscam.alarmrecord;

import android.view.SurfaceHolder;

import java.util.Calendar;
import java.util.List;

public class FoscamPlaybackContract {
    /**
     * Package-private, so only classes in this package can implement it.
     */
    interface IFoscamPlaybackView {
        void showFilterTimeWidget();

        void setObtainAlarmRecordLoadingIndicator(boolean isLoading);

        void showAlarmRecords(List<String> alarmRecords);

        void showNoAlarmRecords();

        void showLoadingAlarmRecordsError();

        void showSnapShotWithoutVideoPreviewError();

        void showRecordingWithoutVideoPreviewError();

        void setPlaybackLoadingIndicator(boolean loading);

        void showPlaybackLoadingSuccess();

        void showPlaybackFinish();

        void showLoadingPlayRecordError(String alarmRecord);

        void showLastRecord();
    }

    /**
     * Also package-private; attachView, isViewAttached and detachView bracket the time during
     * which the presenter holds a view.
     */
    interface IFoscamPlaybackPresenter {
        void attachView(IFoscamPlaybackView view);

        boolean isViewAttached();

        void detachView();

        void loadAlarmRecords(Calendar date, int channel);

        void snapShot();

        void startRecording();

        void stopRecording();

        void startPlayRecord(String alarmRecord);

        void stopPlayRecord();

        void enableMute(boolean enable);

        int getRecordPlayStatus();

        void setRecordPlayStatus(int status);

        void setSurfaceHolder(SurfaceHolder surfaceHolder);
    }

}
