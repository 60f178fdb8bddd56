/*
 * Static helpers that format numbers with space-separated thousands and log the time elapsed
 * between a start call and an end call. The timer keeps its start time in a shared static field,
 * so startTimer must come before endTimer.
 */
package zalravik.crosswords_mania;

import android.text.format.Time;
import android.util.Log;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;

/**
 * Функции для работы со временем
 */

public class TimeUtils {
    static Time time;
    static long startMillis = 0;
    static long endMillis = 0;

    /**
     * Groups digits in threes with a space separator, e.g. 1234567 becomes "1 234 567".
     */
    public static String formatNumber(int number) {



        DecimalFormat f = new DecimalFormat();
        DecimalFormatSymbols sym = new DecimalFormatSymbols();
        sym.setGroupingSeparator(' ');

        f.setGroupingSize(3);
        f.setGroupingUsed(true);
        f.setDecimalFormatSymbols(sym);


        return f.format(number);

    }

    public static void startTimer () {

        // включить отсчет времени выполнения функции
        time = new Time();
        time.setToNow();
        startMillis = System.currentTimeMillis();
        Log.i("TimeFunCompile", "FunStart: " + Long.toString(startMillis));
    }

    public static void endTimer () {

        // завершить отсчет времени выполнения функции
        time = new Time();
        time.setToNow();
        endMillis = System.currentTimeMillis();
        // Elapsed time is endMillis minus the most recent startMillis; without an earlier
        // startTimer call it is measured from 0.
        Log.i("TimeFunCompile", "FunEnd: " + Long.toString(endMillis) + " прошло время " + Long.toString(endMillis - startMillis));
    }
}
