/*
 * Carries an integer event code; checkedPosition and isShow are not set by the constructor and
 * stay 0 and false until assigned.
 */
package cn.dradavo.mapzone.listen.event;

public class TrackRecordEvent {
    public static final int CODE_EXPORT = 0;
    public static final int CODE_CHECKED = 1;
    public static final int OPEN_TRACK = 15;
    public static final int CLOSE_TRACK = 16;

    public int checkedPosition;
    public boolean isShow;
    public int eventCode;

    public TrackRecordEvent(int eventCode) {
        this.eventCode = eventCode;
    }
}
