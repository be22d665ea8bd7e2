package com.evlazo.android.fokusonlibrary.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;

import java.net.URI;
import java.net.URISyntaxException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Static helpers for time, device and URL values.
 */
public final class Util {

    /**
     * Date-time format of the server: ISO-8601 in UTC, e.g. 2026-12-17T10:00:00Z.
     */
    private static final String DATE_TIME_PATTERN = "yyyy-MM-dd'T'HH:mm:ss'Z'";

    private Util() {
    }

    /**
     * Parses a server date-time into epoch milliseconds (UTC).
     *
     * @param dateTime the date-time, see DATE_TIME_PATTERN
     * @return epoch milliseconds
     * @throws ParseException if the text is null or does not match the pattern
     */
    public static long parseDateTime(String dateTime) throws ParseException {
        if (dateTime == null) {
            throw new ParseException("Date-time is null", 0);
        }
        // SimpleDateFormat is not thread-safe, and the callers run on worker threads.
        SimpleDateFormat format = new SimpleDateFormat(DATE_TIME_PATTERN, Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.parse(dateTime).getTime();
    }

    /**
     * The current time in the scale of the stored program and recording times, which is epoch
     * milliseconds (UTC); the display code adds the zone offset itself.
     */
    public static long getUnixTimestampWithTimeZoneOffset() {
        return System.currentTimeMillis();
    }

    /**
     * The offset of the default time zone from UTC at this moment, daylight saving time included.
     */
    public static long getTimeZoneOffsetInMiliseconds() {
        return TimeZone.getDefault().getOffset(System.currentTimeMillis());
    }

    /**
     * The offset of the default time zone from UTC at this moment, e.g. "UTC+01:00" or "UTC-05:30".
     */
    public static String getUTCTimeZone() {
        long offsetMinutes = getTimeZoneOffsetInMiliseconds() / 60000;
        char sign = offsetMinutes < 0 ? '-' : '+';
        offsetMinutes = Math.abs(offsetMinutes);
        return String.format(Locale.US, "UTC%c%02d:%02d", sign, offsetMinutes / 60, offsetMinutes % 60);
    }

    /**
     * Converts density-independent pixels to pixels of the display, rounded to the nearest pixel.
     */
    public static int convertWithScale(Context context, int dp) {
        float density = context.getResources().getDisplayMetrics().density;
        return (int) (dp * density + 0.5f);
    }

    /**
     * The hardware serial number, or the ANDROID_ID when the system does not give the serial
     * (newer Android versions report "unknown").
     */
    @SuppressWarnings("deprecation")
    public static String getSerial(Context context) {
        String serial = Build.SERIAL;
        if (serial == null || serial.length() == 0 || Build.UNKNOWN.equals(serial)) {
            serial = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        }
        return serial;
    }

    /**
     * The versionName of this app, or "" if it cannot be read.
     */
    public static String getAppVersion(Context context) {
        String version = "";
        try {
            String versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            if (versionName != null) {
                version = versionName;
            }
        } catch (PackageManager.NameNotFoundException e) {
            // Keeps "".
        }
        return version;
    }

    /**
     * True if the whole text is a web URL with the http or https scheme.
     */
    public static boolean validateUrl(String url) {
        if (url == null) {
            return false;
        }
        String lowerCaseUrl = url.toLowerCase(Locale.US);
        if (!lowerCaseUrl.startsWith("http://") && !lowerCaseUrl.startsWith("https://")) {
            return false;
        }
        // Any host counts, also one without a top-level domain such as localhost.
        try {
            return new URI(url).getHost() != null;
        } catch (URISyntaxException e) {
            return false;
        }
    }
}
