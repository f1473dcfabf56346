package util;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.view.inputmethod.InputMethodManager;

import com.lorsanor.autoloancalculator.R;

import java.text.DateFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Number, date and text helpers shared by the calculator screens, the loan list and LoanStore.
 * The number parse methods return 0 for empty or unreadable text.
 */
public class FormatUtils {

    // Stored dates are day-only; a fixed pattern keeps loanStore.xml readable in any locale.
    private static final String STORE_DATE_PATTERN = "yyyy-MM-dd";

    /**
     * Reads a number typed or shown in the default locale, grouping separators allowed, for
     * example "25,000.50" in the US.
     */
    public static double parseDouble(String text) {
        return parseFormattedDouble(text, NumberFormat.getInstance());
    }

    public static double parseDouble(String text, Locale locale) {
        return parseFormattedDouble(text, NumberFormat.getInstance(locale));
    }

    public static double parseAmount(String text) {
        return parseDouble(text);
    }

    // Reads back a result that formatAmount wrote.
    public static double parseNumber(String text) {
        return parseDouble(text);
    }

    public static int parseInt(String text) {
        return parseFormattedInt(text, NumberFormat.getIntegerInstance());
    }

    public static double parseFormattedDouble(String text, NumberFormat format) {
        try {
            return format.parse(text.trim()).doubleValue();
        } catch (ParseException e) {
            return 0;
        }
    }

    public static int parseFormattedInt(String text, NumberFormat format) {
        try {
            return format.parse(text.trim()).intValue();
        } catch (ParseException e) {
            return 0;
        }
    }

    // Grouping and two decimals, for example 25000 gives "25,000.00" in the US.
    public static String formatAmount(double value) {
        return formatNumber(value, 2);
    }

    public static String formatMoney(double value) {
        return formatAmount(value);
    }

    public static String formatNumber(double value) {
        return formatAmount(value);
    }

    // Grouping and exactly the given number of decimals.
    public static String formatNumber(double value, int decimals) {
        NumberFormat format = NumberFormat.getInstance();
        format.setMinimumFractionDigits(decimals);
        format.setMaximumFractionDigits(decimals);
        return format.format(value);
    }

    public static String formatDecimal(double value, int decimals) {
        return formatNumber(value, decimals);
    }

    public static String formatFixed(double value, int decimals) {
        return formatNumber(value, decimals);
    }

    public static String formatCurrency(double value) {
        return NumberFormat.getCurrencyInstance().format(value);
    }

    // For example 4.5 gives "4.500%".
    public static String formatRate(double rate) {
        return formatNumber(rate, 3) + "%";
    }

    /**
     * Whole years and the months left over, for example 66 months gives "5 yr 6 mo". Months show
     * when there are some or when the term is under a year.
     */
    public static String formatTerm(Context context, int months) {
        int years = months / 12;
        int rest = months % 12;
        String term = "";
        if (years > 0) {
            term = context.getString(R.string.format_term_years, years);
        }
        if (rest > 0 || years == 0) {
            term = (term + " " + context.getString(R.string.format_term_months, rest)).trim();
        }
        return term;
    }

    // The number of payments that extra payments save.
    public static String formatExtraCount(Context context, int count) {
        return context.getString(R.string.format_extra_count, count);
    }

    public static String formatDate(Date date) {
        return DateFormat.getDateInstance(DateFormat.MEDIUM).format(date);
    }

    // Pairs with parseDate(String, Locale).
    public static String formatDate(Date date, Locale locale) {
        return new SimpleDateFormat(STORE_DATE_PATTERN, locale).format(date);
    }

    // Unreadable text gives the current time, as a missing date does in LoanStore.
    public static Date parseDate(String text, Locale locale) {
        try {
            return new SimpleDateFormat(STORE_DATE_PATTERN, locale).parse(text.trim());
        } catch (ParseException e) {
            return new Date();
        }
    }

    public static void hideKeyboard(Activity activity) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(activity.getWindow().getDecorView().getWindowToken(), 0);
    }

    // The theme's primary text colour.
    public static int getTextColor(Activity activity) {
        TypedArray attributes = activity.obtainStyledAttributes(new int[]{android.R.attr.textColorPrimary});
        int color = attributes.getColor(0, Color.BLACK);
        attributes.recycle();
        return color;
    }
}
