/*
 * Provides an empty check and random strings. Each character is drawn from a fixed alphabet with
 * one shared SecureRandom.
 */
package util;

import java.security.SecureRandom;

public class StringUtils {

    private static final String LOWER = "abcdefghijklmnopqrstuvwxyz";
    private static final String UPPER = "ABCDEFGHIJKLMNOPQRSTUVWXYZ";
    private static final String DIGITS = "0123456789";

    private static final SecureRandom random = new SecureRandom();

    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }

    /**
     * count random letters; upper case ones too when mixedCase is set.
     */
    public static String randomLetters(int count, boolean mixedCase) {
        // For example, randomLetters(6, true) draws each of 6 characters from the 52 letters, and
        // randomLetters(6, false) from the 26 lower-case ones.
        return random(count, mixedCase ? LOWER + UPPER : LOWER);
    }

    /**
     * count random letters and digits; upper case letters too when mixedCase is set.
     */
    public static String randomString(int count, boolean mixedCase) {
        // With mixedCase set, the alphabet has 26 + 26 + 10 = 62 characters; without it, 36.
        return random(count, (mixedCase ? LOWER + UPPER : LOWER) + DIGITS);
    }

    /**
     * A count of 0 gives an empty string. A negative count makes the StringBuilder constructor
     * throw.
     */
    private static String random(int count, String chars) {
        StringBuilder sb = new StringBuilder(count);
        for (int i = 0; i < count; i++) {
            // Every character is drawn independently and uniformly, so repeats are possible.
            sb.append(chars.charAt(random.nextInt(chars.length())));
        }
        return sb.toString();
    }
}
