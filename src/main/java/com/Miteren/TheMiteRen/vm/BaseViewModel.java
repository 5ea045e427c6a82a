/*
 * Shared helpers for the view models: a lazily built dependency-injection component, string checks
 * for email addresses and passwords, and conversions between millisecond timestamps and two text
 * patterns, an ISO 8601 style one and a dd/MM/yy HH:mm display one. Subclasses call getComponent
 * to inject themselves, and chain the time helpers, for example parsing a server time, shifting it
 * by the default zone offset and then formatting it for display.
 */
package com.Miteren.TheMiteRen.vm;

import com.Miteren.TheMiteRen.App;
import com.Miteren.TheMiteRen.component.ViewModelComponent;
import com.Miteren.TheMiteRen.component.ViewModelComponentImpl;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Pattern;

public class BaseViewModel {
    private ViewModelComponent vmComponent;

    protected ViewModelComponent getComponent() {
        // Builds the component on the first call and returns the same instance on every later
        // call.
        if (vmComponent == null)
            vmComponent = ViewModelComponentImpl.builder()
                    .appComponent(App.getInstance().getAppComponent())
                    .build();
        return vmComponent;
    }
    protected boolean validateEmailAddress(String email) {
        // The top-level domain must be 2 or more letters, such as ".au" or ".museum".
        return Pattern.compile("^[\\w\\.-]+@([\\w\\-]+\\.)+[A-Z]{2,}$", Pattern.CASE_INSENSITIVE).matcher(email).matches();
    }
    protected boolean validatePasswordLength(String password, int minLength) {
        return password.length() >= minLength;
    }
    protected boolean validatePasswordHasUpperCase(String password) {
        // Detects an upper-case character by whether lower-casing changes the string, so "abc1"
        // and "1234" both give false.
        return !password.equals(password.toLowerCase());
    }
    protected boolean validatePasswordHasLowerCase(String password) {
        return !password.equals(password.toUpperCase());
    }

    protected boolean validatePasswordHasNumber(String password) {
        return password.matches(".*\\d+.*");
    }
    protected boolean validatePasswordHasNoneAlphaNumeric(String password) {
        // True when any character lies outside ASCII letters, digits and the space, so spaces
        // alone do not count and an empty password gives false.
        return !password.matches("[A-Za-z0-9 ]*");
    }

    /*
     * Parses an ISO 8601 style time; returns 0 if it cannot be parsed
     */
    protected long formattedTimeToTimestamp(String formattedTime) {
        // The quoted 'Z' is matched as a literal character, so the text is read in the device's
        // default time zone; a new formatter on each call means no SimpleDateFormat, which is not
        // thread-safe, is shared.
        SimpleDateFormat iso8601Format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.getDefault());
        long millis = 0;
        try {
            millis = iso8601Format.parse(formattedTime).getTime();
        } catch(ParseException e) {
            e.printStackTrace();
        }
        return millis;
    }
    /*
     * Parses a display time; returns 0 if it cannot be parsed
     */
    protected long displayTimeToTimestamp(String formattedTime) {
        SimpleDateFormat format = new SimpleDateFormat("dd/MM/yy HH:mm", Locale.getDefault());
        long millis = 0;
        try {
            millis = format.parse(formattedTime).getTime();
        } catch(ParseException e) {
            e.printStackTrace();
        }
        return millis;
    }
    protected long UTCTimestampToLocal(long timestamp) {
        // Adds the default zone's offset at that instant; in a zone ten hours ahead of UTC, 0
        // becomes 36,000,000.
        return timestamp + TimeZone.getDefault().getOffset(timestamp);
    }
    protected long LocalTimestampToUTC(long timestamp) {
        return timestamp - TimeZone.getDefault().getOffset(timestamp);
    }
    protected String timestampToFormattedTime(long timestamp) {
        return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.getDefault()).format(new Date(timestamp));
    }
    protected String timestampToDisplayTime(long timestamp) {
        SimpleDateFormat displayFormat = new SimpleDateFormat("dd/MM/yy HH:mm", Locale.getDefault());
        displayFormat.setTimeZone(TimeZone.getDefault());
        return displayFormat.format(new Date(timestamp));
    }
}
