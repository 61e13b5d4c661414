/*
 * Carries an integer event code; SELECTTOOL_OPEN is the only code defined.
 */
package cn.dradavo.mapzone.listen.event;

public class UpdateToolViewEvent {

    public int eventCode;
    public static final int SELECTTOOL_OPEN = 0;

    public UpdateToolViewEvent(int eventCode) {
        this.eventCode = eventCode;
    }
}
