/*
 * Static input checks and time formatting: list emptiness, mobile numbers, resident ID numbers
 * with their check character, letters-and-digits passwords, and timestamps in the TimeUtils
 * pattern.
 */
package com.melmenia.aextreme.afinal.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class MyUtil {
    private static final int[] ID_WEIGHTS = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
    private static final String ID_CHECKS = "10X98765432";

    private MyUtil() {
        throw new UnsupportedOperationException("u can't fuck me...");
    }

    public static boolean isEmpty(List<?> list) {
        return list == null || list.isEmpty();
    }

    /** A mainland mobile number: 11 digits starting 13-19. */
    public static boolean isMobile(String phone) {
        // matches needs the whole string, so 13812345678 passes while 12812345678 or a 12-digit
        // number fails.
        return phone != null && phone.matches("1[3-9]\\d{9}");
    }

    /** A resident ID number: 15 digits, or 17 digits and the check character they give. */
    public static boolean isIdentity(String id) {
        if (id == null) {
            return false;
        }
        if (id.matches("\\d{15}")) {
            return true;
        }
        if (!id.matches("\\d{17}[\\dXx]")) {
            return false;
        }
        // Each of the first 17 digits is multiplied by its weight and the products are summed; sum
        // % 11 indexes ID_CHECKS, so a remainder of 2 expects X, accepted in either case.
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (id.charAt(i) - '0') * ID_WEIGHTS[i];
        }
        return Character.toUpperCase(id.charAt(17)) == ID_CHECKS.charAt(sum % 11);
    }

    /** Only letters and digits. */
    public static boolean isPassword(String password) {
        return password != null && password.matches("[A-Za-z0-9]+");
    }

    /** Now as "yyyy-MM-dd HH:mm:ss". */
    public static String getNowTime() {
        return getDateTime(System.currentTimeMillis());
    }

    public static String getDateTime(long millis) {
        // A new formatter is made on each call, so no SimpleDateFormat instance is shared between
        // threads; the pattern uses the device's default locale.
        return new SimpleDateFormat(TimeUtils.DEFAULT_PATTERN, Locale.getDefault()).format(new Date(millis));
    }
}
