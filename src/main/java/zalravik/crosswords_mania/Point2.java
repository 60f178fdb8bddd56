package zalravik.crosswords_mania;

/**
 * Класс для хранения двух целых значений
 */

public class Point2 {
    public int x = 0;
    public int y = 0;

    public Point2 (int x1, int y1) {
        x = x1;
        y = y1;
    }
}
