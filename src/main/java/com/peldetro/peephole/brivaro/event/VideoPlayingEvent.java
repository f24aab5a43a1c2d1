package com.peldetro.peephole.brivaro.event;

/**
 * Service message "videoplay_status_playing"; only its type is the signal.
 */
public class VideoPlayingEvent {
}
