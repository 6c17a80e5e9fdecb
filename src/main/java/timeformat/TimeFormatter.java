/*
 * Drops the fraction of a float millisecond count and formats it via VideoUtils.
 */
package timeformat;

import com.drabetec.multivideoconverter.VideoUtils;

public class TimeFormatter {
    // Formats milliseconds as [h:]mm:ss.
    public static String format(float ms) {
        return VideoUtils.formatDuration((long) ms);
    }
}
