/*
 * Shared integer codes: three event codes with distinct values, and five capture states numbered 0
 * to 4.
 */
package zallelin.manualcam.utils;

public class Constants {

    public static final int FOCUS_DISAPPEAR = 100;
    public static final int FOCUS_AGAIN = 102;
    public static final int WINDOW_TEXT_DISAPPEAR = 101;


    /**
     * The capture states count up from preview to picture taken.
     */
    public static final int STATE_PREVIEW = 0;
    public static final int STATE_WAITING_LOCK = 1;
    public static final int STATE_WAITING_PRECAPTURE = 2;
    public static final int STATE_WAITING_NON_PRECAPTURE = 3;
    public static final int STATE_PICTURE_TAKEN = 4;

}
