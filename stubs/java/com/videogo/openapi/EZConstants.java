// Stand-in for the com.videogo camera cloud SDK: its constants.
package com.videogo.openapi;

public class EZConstants {
    /** Handler message (what) a player sends when a live view or playback has started. */
    public static final int MSG_PLAY_SUCCESS = 102;
    /** Handler message (what) a player sends when a playback reaches the end of its record. */
    public static final int MSG_PLAYBACK_FINISH = 201;

    public enum EZPTZAction {
        EZPTZActionSTART, EZPTZActionSTOP
    }

    public enum EZPTZCommand {
        EZPTZCommandLeft, EZPTZCommandRight, EZPTZCommandUp, EZPTZCommandDown
    }

    public enum EZVideoLevel {
        VIDEO_LEVEL_FLUNET, VIDEO_LEVEL_BALANCED, VIDEO_LEVEL_HD;

        public int getVideoLevel() {
            return ordinal();
        }
    }
}
