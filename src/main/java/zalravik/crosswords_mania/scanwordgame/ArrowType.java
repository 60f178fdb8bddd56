/*
 * Draws the small clue arrows of a scanword grid cell onto an Android Canvas, with one enum
 * constant per arrow shape. create maps a caller's 1-based id to a constant, and it also sets the
 * static color and the vertex color array that drawTriangle reads for every arrow head, so it
 * prepares state that all constants share. draw picks the shape by the constant's 0-based id and
 * lays it out in a cell three ARROW_SIZE units wide, scaled by scaleFactor. It strokes the stick
 * with drawLine or drawCurvedLine and then calls drawFeathering, which builds the head from two
 * filled triangles.
 */
package zalravik.crosswords_mania.scanwordgame;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;

public enum ArrowType {
    /**
     * Ids run from 0 to 13 in declaration order; draw switches on them, and create matches each
     * one against the caller's id minus one.
     */
    RIGHT(0),                 // стрелка вправо
    BOTTOM(1),                // стрелка вниз
    RIGHT_BOTTOM(2),          // стрелка вправо-вниз
    LEFT_BOTTOM(3),           // стрелка влево-вниз
    TOP_RIGHT(4),             // стрелка вверх-вправо
    BOTTOM_RIGHT(5),          // стрелка вниз-вправо
    TOP_LEFT_BOTTOM(6),       // стрелка вверх-влево-вниз
    TOP_RIGHT_BOTTOM(7),      // стрелка вверх-вправо-вниз
    LEFT_BOTTOM_RIGHT(8),     // стрелка влево-вниз-вправо
    TOP_LEFT_RIGHT(9),        // стрелка вверх-влево-вправо
    SMALL_TOP_RIGHT(10),      // стрелка вправо-вверх ("маленькая")
    SMALL_BOTTOM_RIGHT(11),   // стрелка вправо-вниз ("маленькая")
    SMALL_LEFT_BOTTOM(12),    // стрелка влево-вниз ("маленькая")
    SMALL_RIGHT_BOTTOM(13);   // стрелка вправо-вниз ("маленькая")

    /**
     * Base unit in pixels at scaleFactor 1: arrowSize is ARROW_SIZE*scale and the cell is three
     * times that, so 10 and 30 at scale 1.
     */
    private static final int ARROW_SIZE = 10;
    /**
     * Stick stroke width as a fraction of arrowSize, which is 1 px at scale 1; half of it insets
     * sticks that start on the left or top edge.
     */
    private static final float STICK_HEIGHT_RATIO = 0.1f;
    /**
     * Length of each axis of the small arrows' diagonal first leg, as a fraction of arrowSize: 3
     * px at scale 1.
     */
    private static final float STICK_SMALL_RATIO = 0.3f;
    /**
     * Length of straight stick segments as a fraction of arrowSize; the head's forward corner
     * reaches a further (1 - 0.65) of arrowSize past the stick end.
     */
    private static final float END_FEATHERING_RATIO = 0.65f;
    /**
     * Together with END_FEATHERING_RATIO this sets how far the head's back corners sit behind the
     * stick end: (0.65 - 0.5) of arrowSize.
     */
    private static final float START_FEATHERING_RATIO = 0.5f;
    /**
     * Sideways spread of the head's back corners from the stick: 2.5, rounded to 3 px, at scale 1.
     */
    private static final float VERTICAL_SHIFT_FEATHERING_RATIO = 0.25f;

    public static Context mContext = null;
    private int id;
    /**
     * create fills verticesColors with six copies of COLOR, and drawTriangle passes it as the
     * vertex colors; it stays null until create has run.
     */
    private static int COLOR = Color.BLACK;
    private static int[] verticesColors = null;
    /**
     * Each constant owns its own Paint; drawCurvedLine switches it to a round-capped stroke, and
     * those settings stay on it for later draws.
     */
    private Paint arrowPaint = null;


    /**
     * Runs once per constant when the enum class loads; the paint color is the same value that
     * create assigns to COLOR.
     */
    ArrowType(Integer id) {
        this.id = id;
        arrowPaint = new Paint();
        arrowPaint.setColor(Color.parseColor("#252525"));
    }

    /**
     * Returns the constant whose 0-based id equals id - 1, so callers pass 1 to 14; any other
     * value, including 0, falls back to RIGHT. Each call overwrites the static context, color and
     * vertex colors that all constants share.
     */
    public static ArrowType create(Context context, int id) {
        ArrowType.mContext = context;
        ArrowType result = RIGHT;
        ArrowType.COLOR = Color.parseColor("#252525");

        verticesColors = new int[] {COLOR, COLOR, COLOR, COLOR, COLOR, COLOR};

        for (ArrowType arrowType : values()) {
            if (arrowType.id == id-1) {
                result = arrowType;
                break;
            }
        }

        return result;
    }


    /**
     * Метод для рисования линии с изогнутым краем стрелки
     * @param canvas - холст
     * @param firstPoint - первая точка линии
     * @param middlePoint - средняя точка линии
     * @param secondPoint - последняя точка линии
     * @param paint - кисть
     * @param scaleFactor - коэффициент масштабирования
     */
    private void drawCurvedLine(Canvas canvas, Point firstPoint, Point middlePoint,
                                Point secondPoint, Paint paint, float scaleFactor) {
        // Stroke width equals the stick width: at scale 1.5, (int)(10*1.5) = 15, and 15*0.1 gives
        // 1.5 px.
        paint.setStrokeWidth((int) (ARROW_SIZE*scaleFactor)*STICK_HEIGHT_RATIO);
        paint.setStyle(Paint.Style.STROKE);
        // Немного скруглим концы палки, чтобы избежать острых углов
        paint.setStrokeCap(Paint.Cap.ROUND);
        // The path runs from firstPoint to middlePoint and on to secondPoint, forming the bent
        // stick; the round cap also smooths the joint.
        Path path = new Path();
        path.moveTo(firstPoint.x, firstPoint.y);
        path.lineTo(middlePoint.x, middlePoint.y);
        path.moveTo(middlePoint.x, middlePoint.y);
        path.lineTo(secondPoint.x, secondPoint.y);
        path.close();
        canvas.drawPath(path, paint);
    }

    /**
     * Метод для рисования оперения стрелки
     * @param dc - холст
     * @param point - острие стрелки
     * @param isVerticalAlignment - оперение для вертикальной стрелки
     * @param scaleFactor - коэффициент масштабирования
     */
    private void drawFeathering(Canvas dc, Point point, Boolean isVerticalAlignment, float scaleFactor) {

        // At scale 1 (arrowSize 10), the forward corner lies round(3.5) = 4 px past point along
        // the arrow, and the two back corners lie 3 px to each side of the stick, a small step
        // behind point.
        int arrowSize = (int) (ARROW_SIZE*scaleFactor);

        Point topPoint1;
        Point topPoint2;
        // Vertical heads point down, with the forward corner below point and the back corners left
        // and right above it; horizontal heads point right, with the same layout turned onto the
        // other axis.
        if (isVerticalAlignment) {
            topPoint1 =
                    new Point(point.x,
                            point.y + Math.round(arrowSize * (1 - END_FEATHERING_RATIO)));
            topPoint2 =
                    new Point(point.x + Math.round(arrowSize * VERTICAL_SHIFT_FEATHERING_RATIO),
                            point.y -  Math.round(arrowSize * (END_FEATHERING_RATIO - START_FEATHERING_RATIO)));
            // Both triangles share point and the forward corner, one on each side of the stick,
            // and together they form the head.
            drawTriangle(dc, point, topPoint1, topPoint2);

            topPoint2 =
                    new Point(point.x - Math.round(arrowSize * VERTICAL_SHIFT_FEATHERING_RATIO),
                            point.y-  Math.round(arrowSize * (END_FEATHERING_RATIO - START_FEATHERING_RATIO)));
            drawTriangle(dc, point, topPoint1, topPoint2);
        } else {
            topPoint1 =
                    new Point(point.x + Math.round(arrowSize * (1 - END_FEATHERING_RATIO)),
                            point.y);
            topPoint2 = new Point(
                    point.x -  Math.round(arrowSize * (END_FEATHERING_RATIO - START_FEATHERING_RATIO)),
                    point.y - Math.round(arrowSize * VERTICAL_SHIFT_FEATHERING_RATIO));
            drawTriangle(dc, point, topPoint1, topPoint2);

            topPoint2 = new Point(
                    point.x - Math.round(arrowSize * (END_FEATHERING_RATIO - START_FEATHERING_RATIO)),
                    point.y + Math.round(arrowSize * VERTICAL_SHIFT_FEATHERING_RATIO));
            drawTriangle(dc, point, topPoint1, topPoint2);
        }
    }

    /**
     * Draws one filled triangle from three vertices via drawVertices, coloured by verticesColors
     * rather than by arrowPaint, so heads take the COLOR set in create.
     */
    private void drawTriangle(Canvas canvas, Point p1, Point p2, Point p3) {
        float[] verts = new float[] { p1.x, p1.y, p2.x, p2.y, p3.x, p3.y};
        canvas.drawVertices(Canvas.VertexMode.TRIANGLES, verts.length, verts, 0, null, 0, verticesColors, 0, null, 0, 0, new Paint());
    }

    /**
     * offsetX and offsetY are the cell's top-left corner. All coordinates are integers derived
     * from arrowSize = (int)(10*scaleFactor) and cellSize = (int)(30*scaleFactor), so both round
     * down before any ratio is applied.
     */
    protected void draw(Canvas canvas, int offsetX, int offsetY, float scaleFactor) {
        int arrowSize = (int) (ARROW_SIZE*scaleFactor);
        int cellSize = (int) (ARROW_SIZE*3*scaleFactor);

        switch (id) {
            case 0: // Стрелка вправо
                // The stick runs along the cell's vertical middle, shifted by half a stroke: at
                // scale 1 that is offsetY + round(31/2) = offsetY + 16. It ends round(6.5) = 7 px
                // right of offsetX, where the head starts.
                int lineY = offsetY + Math.round((cellSize + arrowSize * STICK_HEIGHT_RATIO) / 2);
                int endArrowX = offsetX + Math.round(arrowSize * END_FEATHERING_RATIO);
                arrowPaint.setStrokeWidth(arrowSize * STICK_HEIGHT_RATIO);
                canvas.drawLine(offsetX, lineY, endArrowX, lineY, arrowPaint);

                drawFeathering(canvas, new Point(endArrowX, lineY), false, scaleFactor);
                break;

            case 1: // Стрелка вниз
                // Same as RIGHT with the axes swapped: the stick is centred horizontally and runs
                // 7 px down from the top edge at scale 1.
                int lineX = offsetX + Math.round((cellSize + arrowSize * STICK_HEIGHT_RATIO) / 2);
                int endArrowY = offsetY + Math.round(arrowSize * END_FEATHERING_RATIO);
                arrowPaint.setStrokeWidth(arrowSize * STICK_HEIGHT_RATIO);
                canvas.drawLine(lineX, offsetY, lineX, endArrowY, arrowPaint);
                drawFeathering(canvas, new Point(lineX, endArrowY), true, scaleFactor);
                break;

            case 2:  // Стрелка вправо-вниз
                //region drawRightToBottomArrow
                int straightX = offsetX + Math.round((arrowSize*STICK_HEIGHT_RATIO) / 2);
                int straightY = offsetY + Math.round((cellSize + arrowSize*STICK_HEIGHT_RATIO) / 2);
                int firstSegmentEndX = straightX + Math.round(arrowSize * END_FEATHERING_RATIO);
                int firstSegmentEndY = straightY + Math.round(arrowSize * END_FEATHERING_RATIO);
                drawCurvedLine(canvas, new Point(straightX, straightY),
                        new Point(straightX + Math.round(arrowSize * END_FEATHERING_RATIO), straightY),
                        new Point(firstSegmentEndX, firstSegmentEndY), arrowPaint, scaleFactor);
                drawFeathering(canvas, new Point(firstSegmentEndX, firstSegmentEndY),
                        (firstSegmentEndY != straightY), scaleFactor);
                //endregion
                break;

            case 3:  // стрелка влево-вниз
                //region drawLeftToBottomArrow
                straightX = offsetX + cellSize;
                straightY = offsetY + Math.round((cellSize + arrowSize*STICK_HEIGHT_RATIO) / 2);
                firstSegmentEndX = straightX - Math.round(arrowSize * END_FEATHERING_RATIO);
                firstSegmentEndY = straightY + Math.round(arrowSize * END_FEATHERING_RATIO);
                drawCurvedLine(canvas, new Point(straightX, straightY),
                        new Point(straightX - Math.round(arrowSize * END_FEATHERING_RATIO), straightY),
                        new Point(firstSegmentEndX, firstSegmentEndY), arrowPaint, scaleFactor);
                drawFeathering(canvas, new Point(firstSegmentEndX, firstSegmentEndY),
                        (firstSegmentEndY != straightY), scaleFactor);
                //endregion
                break;

            case 4: // стрелка вверх-вправо
                //region drawTopToRightArrow
                straightX = offsetX +  Math.round((arrowSize*STICK_HEIGHT_RATIO + cellSize) / 2);
                straightY = offsetY + cellSize;
                int secondSegmentEndY = straightY - Math.round(arrowSize * END_FEATHERING_RATIO);
                firstSegmentEndX = straightX + Math.round(arrowSize * END_FEATHERING_RATIO);
                firstSegmentEndY = straightY - Math.round(arrowSize * END_FEATHERING_RATIO);
                drawCurvedLine(canvas, new Point(straightX, straightY),
                        new Point(straightX, secondSegmentEndY),
                        new Point(firstSegmentEndX, firstSegmentEndY), arrowPaint, scaleFactor);
                drawFeathering(canvas, new Point(firstSegmentEndX, firstSegmentEndY),
                        (firstSegmentEndY != secondSegmentEndY), scaleFactor);
                //endregion
                break;

            case 5: // Стрелка вниз-вправо
                //region drawBottomToRightArrow
                straightX = offsetX + Math.round((cellSize + arrowSize * STICK_HEIGHT_RATIO) / 2);
                // Starts at the top edge in the horizontal middle, half a stroke down, then runs
                // down and right by 7 px each at scale 1; as in case 4, the head is horizontal.
                straightY = offsetY + Math.round(arrowSize * STICK_HEIGHT_RATIO / 2);
                secondSegmentEndY = straightY + Math.round(arrowSize * END_FEATHERING_RATIO);
                firstSegmentEndX = straightX + Math.round(arrowSize * END_FEATHERING_RATIO);
                firstSegmentEndY = straightY + Math.round(arrowSize * END_FEATHERING_RATIO);
                drawCurvedLine(canvas, new Point(straightX, straightY),
                        new Point(straightX, secondSegmentEndY),
                        new Point(firstSegmentEndX, firstSegmentEndY), arrowPaint, scaleFactor);
                drawFeathering(canvas, new Point(firstSegmentEndX, firstSegmentEndY),
                        (firstSegmentEndY != secondSegmentEndY), scaleFactor);
                //endregion
                break;

            case 6: // Стрелка вверх-влево-вниз
                // region drawTopToLeftToBottomArrow
                straightX = offsetX + cellSize;
                straightY = offsetY + cellSize;
                firstSegmentEndX = straightX - arrowSize;
                secondSegmentEndY = straightY - arrowSize;
                int thirdSegmentEndY = secondSegmentEndY + Math.round(arrowSize * END_FEATHERING_RATIO / 1.5f);
                drawCurvedLine(canvas, new Point(straightX, straightY),
                        new Point(firstSegmentEndX, secondSegmentEndY),
                        new Point(firstSegmentEndX, thirdSegmentEndY), arrowPaint, scaleFactor);

                drawFeathering(canvas, new Point(firstSegmentEndX, thirdSegmentEndY),
                        (thirdSegmentEndY != secondSegmentEndY), scaleFactor);
                //endregion
                break;


            case 7: // Стрелка вверх-вправо-вниз
                //region drawTopToRightToBottomArrow
                straightX = offsetX + Math.round(arrowSize * STICK_HEIGHT_RATIO / 2);
                straightY = offsetY + cellSize;
                firstSegmentEndX = straightX + arrowSize;
                secondSegmentEndY = straightY - arrowSize;
                thirdSegmentEndY = secondSegmentEndY + Math.round(arrowSize * END_FEATHERING_RATIO / 1.5f);
                drawCurvedLine(canvas, new Point(straightX, straightY),
                        new Point(firstSegmentEndX, secondSegmentEndY),
                        new Point(firstSegmentEndX, thirdSegmentEndY), arrowPaint, scaleFactor);

                drawFeathering(canvas, new Point(firstSegmentEndX, thirdSegmentEndY),
                        (thirdSegmentEndY != secondSegmentEndY), scaleFactor);
                //endregion
                break;


            case 8: // Стрелка влево-вниз-вправо
                //region drawLeftToBottomToRightArrow
                straightX = offsetX + cellSize;
                straightY = offsetY + Math.round(arrowSize * STICK_HEIGHT_RATIO / 2);
                secondSegmentEndY = straightY + arrowSize;
                firstSegmentEndX = straightX - arrowSize;
                thirdSegmentEndY = firstSegmentEndX + Math.round(arrowSize * END_FEATHERING_RATIO / 1.5f);
                drawCurvedLine(canvas, new Point(straightX, straightY),
                        new Point(firstSegmentEndX, secondSegmentEndY),
                        new Point(thirdSegmentEndY,secondSegmentEndY), arrowPaint, scaleFactor);

                drawFeathering(canvas, new Point(thirdSegmentEndY, secondSegmentEndY),
                        (secondSegmentEndY != secondSegmentEndY), scaleFactor);
                //endregion
                break;


            case 9: // Стрелка вверх-влево-вправо
                //region drawTopToLeftToRightArrow
                straightX = offsetX + cellSize;
                straightY = offsetY + cellSize;
                firstSegmentEndX = straightX - arrowSize;
                secondSegmentEndY = straightY - arrowSize;
                thirdSegmentEndY = firstSegmentEndX + Math.round(arrowSize * END_FEATHERING_RATIO / 1.5f);
                drawCurvedLine(canvas, new Point(straightX, straightY),
                        new Point(firstSegmentEndX, secondSegmentEndY),
                        new Point(thirdSegmentEndY,secondSegmentEndY), arrowPaint, scaleFactor);

                drawFeathering(canvas, new Point(thirdSegmentEndY, secondSegmentEndY),
                        (secondSegmentEndY != secondSegmentEndY), scaleFactor);
                //endregion
                break;


            case 10: // Стрелка вправо-вверх (маленькая)
                //region drawRightToTopSmallArrow
                straightY = offsetY + cellSize;
                firstSegmentEndX = offsetX + Math.round(arrowSize * STICK_SMALL_RATIO);
                secondSegmentEndY = straightY - Math.round(arrowSize * STICK_SMALL_RATIO);
                int thirdSegmentEndX = firstSegmentEndX + Math.round(arrowSize * END_FEATHERING_RATIO );

                drawCurvedLine(canvas, new Point(offsetX, straightY),
                        new Point(firstSegmentEndX, secondSegmentEndY),
                        new Point(thirdSegmentEndX,secondSegmentEndY), arrowPaint, scaleFactor);

                drawFeathering(canvas, new Point(thirdSegmentEndX, secondSegmentEndY),
                        (secondSegmentEndY != secondSegmentEndY), scaleFactor);
                //endregion
                break;


            case 11: // Стрелка вправо-вниз (маленькая)
                //region drawRightToBottomSmallArrow
                straightY = offsetY;
                firstSegmentEndX = offsetX + Math.round(arrowSize * STICK_SMALL_RATIO);
                secondSegmentEndY = straightY + Math.round(arrowSize * STICK_SMALL_RATIO);
                thirdSegmentEndX = firstSegmentEndX + Math.round(arrowSize * END_FEATHERING_RATIO );

                drawCurvedLine(canvas, new Point(offsetX, straightY),
                        new Point(firstSegmentEndX, secondSegmentEndY),
                        new Point(thirdSegmentEndX,secondSegmentEndY), arrowPaint, scaleFactor);

                drawFeathering(canvas, new Point(thirdSegmentEndX, secondSegmentEndY),
                        (secondSegmentEndY != secondSegmentEndY), scaleFactor);
                //endregion
                break;


            case 12: // Стрелка влево-вниз (маленькая)
                //region drawLeftToBottomSmallArrow
                straightX = offsetX + cellSize;
                firstSegmentEndX = straightX - Math.round(arrowSize * STICK_SMALL_RATIO);
                secondSegmentEndY = offsetY + Math.round(arrowSize * STICK_SMALL_RATIO);
                thirdSegmentEndX = secondSegmentEndY + Math.round(arrowSize * END_FEATHERING_RATIO );

                drawCurvedLine(canvas, new Point(straightX, offsetY),
                        new Point(firstSegmentEndX, secondSegmentEndY),
                        new Point(firstSegmentEndX,thirdSegmentEndX), arrowPaint, scaleFactor);

                drawFeathering(canvas, new Point(firstSegmentEndX, thirdSegmentEndX),
                        (thirdSegmentEndX != secondSegmentEndY), scaleFactor);
                //endregion
                break;

            case 13: // Стрелка вправо-вниз (маленькая)
                //region drawRightToBottomSmallArrow
                straightX = offsetX;
                firstSegmentEndX = offsetX + Math.round(arrowSize * STICK_SMALL_RATIO);
                secondSegmentEndY = offsetY + Math.round(arrowSize * STICK_SMALL_RATIO);
                thirdSegmentEndX = secondSegmentEndY + Math.round(arrowSize * END_FEATHERING_RATIO );

                drawCurvedLine(canvas, new Point(straightX, offsetY),
                        new Point(firstSegmentEndX, secondSegmentEndY),
                        new Point(firstSegmentEndX,thirdSegmentEndX), arrowPaint, scaleFactor);

                drawFeathering(canvas, new Point(firstSegmentEndX, thirdSegmentEndX),
                        (thirdSegmentEndX != secondSegmentEndY), scaleFactor);
                //endregion
                break;
        }

        return;
    }

}
