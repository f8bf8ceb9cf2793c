/*
 * Checks the format of email addresses and mobile numbers with regular expressions; a null input
 * is rejected.
 */
package com.zenmelia.yimei.util;

import java.util.regex.Pattern;

public class StringUtil {

    /**
     * The domain needs at least one dot. For example, "a.b+c@x-y.com" matches, but "a@localhost"
     * does not.
     */
    private static final Pattern MAIL = Pattern.compile("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$");

    // Mainland mobile numbers: 11 digits starting with 1.
    private static final Pattern MOBILE = Pattern.compile("^1\\d{10}$");

    public static boolean isMail(String str) {
        return str != null && MAIL.matcher(str).matches();
    }

    public static boolean isMobileNO(String str) {
        return str != null && MOBILE.matcher(str).matches();
    }
}
