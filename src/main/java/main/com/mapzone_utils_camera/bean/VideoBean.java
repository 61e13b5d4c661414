/*
 * A media entry that adds a playback duration in milliseconds and formats it as a clock string,
 * caching the text per instance.
 */
package main.com.mapzone_utils_camera.bean;

public class VideoBean extends AbstractAdjunct {

    //多媒体播放时间
    private int duration;
    //多媒体时间描述 缓存
    private String durationDescribe;

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    //多媒体时间描述
    public static String getDurationDescribe(int duration) {
        // Each part is padded to two digits, and the hours part appears only from one hour up. For
        // example, 3725000 gives "01:02:05" and 65000 gives "01:05".
        String durationText = "";

        if (duration >= 60 * 60 * 1000) {
            int hour = duration / (60 * 60 * 1000);
            durationText += hour < 10 ? "0" + hour : hour;
            durationText += ":";
        }

        int minute = (duration % (60 * 60 * 1000)) / (60 * 1000);
        durationText += minute < 10 ? "0" + minute : minute;
        durationText += ":";

        int second = (duration % (60 * 1000)) / (1000);
        durationText += second < 10 ? "0" + second : second;


        return durationText;
    }

    //多媒体时间描述
    public String getDurationDescribe() {
        // Cached on the first call, so a later setDuration does not change the text returned.
        if (durationDescribe == null)
            durationDescribe = getDurationDescribe(duration);

        return durationDescribe;
    }


}
