/*
 * Static helpers for the cashier: text clean-up, toasts from any thread, trade series and time
 * stamps, amount and card-number formatting, and checks of result codes, ID numbers, e-mail
 * addresses and merchant names. The only shared state is the series counter, an AtomicInteger, so
 * concurrent callers each get their own count. Each call creates its own date format, so no
 * SimpleDateFormat, a class that is not thread-safe, is shared between threads.
 */
package com.fenvetix.cashier.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import com.fenvetix.cashier.common.AppConfig;
import com.fenvetix.cashier.ui.core.FenvetixPayment;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Pattern;

public class CashierUtils {
    private static final String TAG = "FenvetixCashier";
    /**
     * Shared by every generateSeries call; incrementAndGet gives each concurrent caller a distinct
     * value.
     */
    private static final AtomicInteger seriesCounter = new AtomicInteger();
    /**
     * One weight for each of the first 17 ID digits, in order; the weighted sum picks the check
     * character.
     */
    private static final int[] ID_WEIGHTS = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
    /**
     * Indexed by the weighted sum mod 11: remainder 0 gives '1', 2 gives 'X' and 10 gives '2'.
     */
    private static final String ID_CHECK_CODES = "10X98765432";

    /**
     * null and the text "null" as "", the rest trimmed.
     */
    public static String normalize(String value) {
        return value == null || "null".equals(value) ? "" : value.trim();
    }

    /**
     * Shows the text over the SDK's screen, from any thread.
     */
    public static void showToast(final String text) {
        // With no context from FenvetixPayment, the text is dropped and nothing is shown.
        final Context context = FenvetixPayment.getInstance().getContext();
        if (context == null) {
            return;
        }
        // A toast must be shown from a looper thread; posting to the main looper lets worker
        // threads call this.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                Toast.makeText(context.getApplicationContext(), text, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * A trade series, 12 digits: day, time of day and a 4-digit counter.
     */
    public static String generateSeries() {
        // At day 05, 14:03:09 with the counter at 12345, this gives "05140309" plus "2345", so
        // "051403092345"; the modulo keeps the suffix at four digits.
        return new SimpleDateFormat("ddHHmmss").format(new Date())
                + String.format("%04d", seriesCounter.incrementAndGet() % 10000);
    }

    public static String createSeries() {
        return generateSeries();
    }

    /**
     * yyyyMMddHHmmss
     */
    public static String getTransTime() {
        return new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
    }

    public static String getTransDateTime() {
        return getTransTime();
    }

    public static String formatPan(String pan) {
        return pan == null ? "" : pan.replace(" ", "");
    }

    /**
     * Two decimals: "12.5" gives "12.50".
     */
    public static String formatAmount(String amount) {
        // A non-numeric amount throws NumberFormatException and null throws NullPointerException;
        // neither is caught here.
        return new DecimalFormat("0.00").format(Double.parseDouble(amount));
    }

    public static String padTwoDigits(int value) {
        // Only values below 10 get a leading zero, so 7 gives "07" and 123 stays "123".
        return value < 10 ? "0" + value : String.valueOf(value);
    }

    public static boolean isSuccessCode(String code) {
        // Both the four-digit and the two-digit success codes count; null gives false.
        return "0000".equals(code) || "00".equals(code);
    }

    /**
     * An 18-character resident ID: a known birth date and the GB 11643 check character.
     */
    public static boolean isValidIdCard(String id) {
        // The pattern fixes 17 digits followed by a digit or an X in either case, so the later
        // charAt calls stay in range.
        if (id == null || !Pattern.matches("\\d{17}[0-9Xx]", id)) {
            return false;
        }
        try {
            SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
            // Non-lenient parsing rejects a date such as 19990230 instead of rolling it into
            // March.
            format.setLenient(false);
            // Characters 6 to 13 hold the birth date as yyyyMMdd; a date later than now fails.
            if (format.parse(id.substring(6, 14)).after(new Date())) {
                return false;
            }
        } catch (Exception e) {
            return false;
        }
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (id.charAt(i) - '0') * ID_WEIGHTS[i];
        }
        // For example, a weighted sum of 167 leaves 2, so the last character must be X or x.
        return Character.toUpperCase(id.charAt(17)) == ID_CHECK_CODES.charAt(sum % 11);
    }

    public static boolean isValidEmail(String email) {
        return email != null && Pattern.matches("[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+", email);
    }

    /**
     * Chinese characters, letters, digits and brackets, 2 to 40 of them.
     */
    public static boolean isValidMerchantName(String name) {
        // Counts characters, not bytes: two Chinese characters pass, while a space or any other
        // punctuation fails.
        return name != null && Pattern.matches("[\\u4e00-\\u9fa5A-Za-z0-9()（）]{2,40}", name);
    }

    public static void logDebug(String message) {
        // Debug lines are written only when AppConfig.debug is set; logException writes regardless
        // of it.
        if (AppConfig.debug) {
            Log.d(TAG, message);
        }
    }

    public static void logException(Exception e) {
        Log.e(TAG, "exception", e);
    }
}
