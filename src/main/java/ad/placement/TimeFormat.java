package ad.placement;

import java.util.Locale;

/**
 * Time spans in milliseconds as text; a negative span counts as 0.
 */
public class TimeFormat {

    /** As clock time, "HH:MM:SS". */
    public static String formatDuration(long ms) {
        long s = Math.max(0, ms) / 1000;
        return String.format(Locale.US, "%02d:%02d:%02d", s / 3600, s / 60 % 60, s % 60);
    }

    /** As whole minutes. */
    public static String formatMinutes(long ms) {
        return String.valueOf(Math.max(0, ms) / 60000);
    }
}
