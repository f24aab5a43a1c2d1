/*
 * Holds the sample rate, channel configuration and sample format that AudioPlay passes to
 * AudioTrack.
 */
package com.evtebex.ipc.ipcam;

public class AudioParam
{
	int mFrequency;
	int mChannel;
	int mSampBit;

    public AudioParam() {
}
}
