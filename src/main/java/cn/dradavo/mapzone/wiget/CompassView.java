/*
 * Draws a rotating compass dial whose heading comes from a Compass sensor wrapper through
 * onCompassChanged. Each reading starts a short Scroller animation from the current angle to the
 * new one. computeScroll then copies the scroller's position into direction and requests redraws
 * until the animation ends. onDraw rotates the canvas by the opposite of direction, so the current
 * heading sits under a fixed pointer line at the top. The sensor service starts in the
 * constructor, stops when the view is hidden or detached, and restarts when it becomes visible or
 * is reattached after such a detach.
 */
package cn.dradavo.mapzone.wiget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.widget.Scroller;

import cn.dradavo.mapzone.R;

import com.calvira.dradavo.utils.MapzoneConfig;

import main.cn.dradavo.mapzone.map_controls.gis.location.Compass;

public class CompassView extends View implements Compass.CompassListener {

    /**
     * Angle currently drawn, in degrees. Animations are not wrapped, so it can drift outside 0–359
     * (for example 370), which the rotation in onDraw treats the same as 10.
     */
    private int direction = 0;         // 正北 0 正东 90 正南 180 正西 270
    /**
     * Scale factor for a dial laid out as if its radius were 150 units; set in onSizeChanged.
     */
    private float uniLength;         // 单位长度
    /**
     * Y of the top tick row in the translated canvas, equal to margin.
     */
    private float scaleY = 0;         // 刻度Y点
    // 方向字符串
    String stringDirection = "";
    // 正北0 正东90 正南180 正西270 圆环顺时针旋转
    private String[] dirArray = {"北", "东", "南", "西"};

    private Compass compass;
    private Paint scalePaint;        // 画笔
    private Paint textPaint;

    private int maxRadius;                      //内圆半径
    private float centerX;                      // 中点
    private float centerY;
    private float margin;
    private float scaleLenght;
    private Paint numberPaint, backgroundPaint;
    private int numberColor = Color.WHITE;
    private int backGroundColor = Color.BLACK;
    private Scroller mScroller;
    /**
     * Heading of the animation currently running, used to ignore small changes while it plays.
     */
    private int targetDirection;
    private Context context = getContext();
    private float density;
    /**
     * Half the width of a digit at the size measured in the constructor; label x offsets are
     * multiples of it.
     */
    private int half_char_width;
    private int half_word_width;
    /**
     * True from the start of an animation until computeScroll finds the scroller finished.
     */
    private boolean scrollerIsRun;
    /**
     * Set only when onDetachedFromWindow stopped the sensor, so onAttachedToWindow restarts it
     * only in that case.
     */
    private boolean compassStoppedOnDetach;
    private MapzoneConfig mzConfig;

    public int getNumberColor() {
        return numberColor;
    }

    public void setNumberColor(int numberColor) {
        if (this.numberColor != numberColor) {
            initNumberColor(numberColor);
            invalidate();
        }
    }

    public CompassView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public int getBackGroundColor() {
        return backGroundColor;
    }

    public void setBackGroundColor(int backGroundColor) {
        if (backGroundColor != this.backGroundColor) {
            initBackGroundColor(backGroundColor);
            invalidate();
        }
    }

    /**
     * Stores the raw color, then sets the paint with alpha forced to 55, so the disc is
     * translucent whatever alpha the input had. A value below 16777216 first has that amount
     * subtracted; for example, 16777215 becomes -1.
     */
    private void initBackGroundColor(int backGroundColor) {
        this.backGroundColor = backGroundColor;
        if (backGroundColor < 16777216) {
            backGroundColor -= 16777216;
        }
        backgroundPaint.setColor(backGroundColor);
        backgroundPaint.setAlpha(55);
    }

    private void initNumberColor(int numberColor) {
        this.numberColor = numberColor;
        if (numberColor < 16777216) {
            numberColor -= 16777216;
        }
        // The field ends up holding the adjusted value. getNumberColor returns it, drawText uses
        // it to restore numberPaint, and setNumberColor compares new input against it.
        this.numberColor = numberColor;
        numberPaint.setColor(numberColor);
        scalePaint.setColor(numberColor);
        textPaint.setColor(numberColor);
        numberPaint.setAlpha(255);
        scalePaint.setAlpha(255);
        textPaint.setAlpha(255);
    }

    /**
     * Half widths of "0" and "东" are measured here, before any size is known, and reused when
     * centering tick labels and direction words. The paints must exist before initBackGroundColor
     * and initNumberColor run, since those set colors on them.
     */
    public CompassView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        density = displayMetrics.density;
        initPaint();
        Rect numRect = new Rect();
        numberPaint.getTextBounds("0", 0, 1, numRect);
        half_char_width = numRect.width() / 2;
        textPaint.getTextBounds("东", 0, 1, numRect);
        half_word_width = numRect.width() / 2;
        Path path = new Path();
        path.addArc(new RectF(0,0,150,150),-180,180);
        compass = new Compass(context);
        compass.registerCompassListen(this);
        compass.startServices();

        mScroller = new Scroller(context, new AccelerateInterpolator());

        mzConfig = MapzoneConfig.getInstance();
        initBackGroundColor(mzConfig.getCompassBackGroundColor());
        initNumberColor(mzConfig.getCompassColor());
    }


    /**
     * 初始化画笔
     */
    private void initPaint() {

        numberPaint = new Paint();
        numberPaint.setColor(getNumberColor());
        numberPaint.setTextSize(10 * density);
        numberPaint.setAntiAlias(true);

        // Copies numberPaint's color and antialiasing, then uses a larger text size for direction
        // words.
        textPaint = new Paint(numberPaint);
        textPaint.setTextSize(18*density);

        scalePaint = new Paint();
        scalePaint.setColor(getNumberColor());
        scalePaint.setStrokeWidth(1 * density);        // 刻度线宽度
        scalePaint.setAntiAlias(true);
        scalePaint.setStyle(Paint.Style.STROKE);

        backgroundPaint = new Paint();
        backgroundPaint.setAntiAlias(true);
        backgroundPaint.setStyle(Paint.Style.FILL);
    }

    /**
     * Hiding the view in any way stops the sensor; becoming visible registers this view again and
     * restarts it.
     */
    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        if (visibility == VISIBLE) {
            compass.registerCompassListen(this);
            compass.startServices();
        } else {
            compass.stopServices();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (compassStoppedOnDetach && getVisibility() == VISIBLE) {
            compass.registerCompassListen(this);
            compass.startServices();
        }
        compassStoppedOnDetach = false;
    }

    @Override
    protected void onDetachedFromWindow() {
        compass.stopServices();
        compassStoppedOnDetach = true;
        super.onDetachedFromWindow();
    }

    /**
     * 确定内圆半径，内圆中点，大小圆圈半径，线长，方向数字距离。
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        centerX = w / 2;
        centerY = h / 2;
        //如果是横屏模式，自动适应
        maxRadius = Math.min((int) centerX, (int) centerY);
        // 单位长度
        uniLength = maxRadius / 150f;
        // Worked example: a 600x800 view gives maxRadius 300, uniLength 2, margin 60 and a tick
        // length of 20.
        margin = 30* uniLength;
        scaleLenght = 10* uniLength;
        scaleY = margin;
    }

    /**
     * 绘画函数
     *
     * @param canvas
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        //绘制背景
        canvas.drawCircle(centerX, centerY, maxRadius, backgroundPaint);
        // Moves the origin to the top-left of the square around the dial, so all later drawing
        // uses (maxRadius, maxRadius) as the center.
        canvas.translate(centerX - maxRadius, centerY - maxRadius);
        canvas.save();
        // Turning the dial by 360 minus the heading brings the heading's tick to the top. For
        // example, direction 90 rotates the dial 270 degrees, so 90 ends up under the pointer.
        canvas.rotate(360 - direction,maxRadius,maxRadius);
        drawCompass(canvas, maxRadius);
        // The pointer is drawn after restore, so it stays fixed while the dial turns.
        canvas.restore();
        drawText(canvas);

    }

    /**
     * 画指南针的指示线
     * @param canvas
     */
    private void drawText(Canvas canvas) {
        //绘制指南针线
        numberPaint.setTextSize(16 * density);
        // Temporarily uses numberPaint for a thick white pointer running from above the tick row
        // down to the ticks' lower end. The last two lines restore its size and color for the
        // labels.
        numberPaint.setColor(Color.WHITE);
        numberPaint.setStrokeWidth(5 * density);
        canvas.drawLine(maxRadius,scaleY - 50*density,maxRadius,scaleY + scaleLenght,numberPaint);
        numberPaint.setTextSize(10 * density);
        numberPaint.setColor(getNumberColor());
    }

    public String getDirection() {
        return stringDirection;
    }


    /**
     * 画罗盘
     *
     * @param canvas
     * @param maxRadius
     */
    private void drawCompass(Canvas canvas, int maxRadius) {
        // 方向文字正北0 正东90 正南180 正西270
        canvas.save();
        numberPaint.setAlpha(255);
        numberPaint.setTextSize(context.getResources().getDimension(R.dimen.text_size12));
        scalePaint.setAlpha(255);
        textPaint.setAlpha(255);
        // Draws each tick at the top of the dial, then rotates the canvas 2 degrees about the
        // center, so 180 passes cover the full circle. Because the canvas turns clockwise, label i
        // lands at i degrees.
        for (int i = 0; i < 360; i = i + 2) {
            if (i % 30 == 0) {
                scalePaint.setStrokeWidth(3 * density);
                //画刻度
                canvas.drawLine(maxRadius, scaleY - 8 * uniLength, maxRadius, scaleY+scaleLenght , scalePaint);
                // 画刻度的字
                String angle =  i + "";
                // Shifts the label left by half a digit per character, so "180" moves three
                // half-widths and sits roughly centered on its tick.
                canvas.drawText( angle, maxRadius - half_char_width * angle.length(),scaleY - scaleLenght, numberPaint);
                // Only the four cardinal angles also get a thin line further inward, between 60
                // and 120 units below the tick row.
                if (i == 180 || i == 90 || i == 0 || i == 270) {
                    scalePaint.setStrokeWidth(1 * density);
                    // 正南、正北、正西、正东 的刻度加长
                    canvas.drawLine(maxRadius, scaleY +60* uniLength, maxRadius, scaleY +120* uniLength, scalePaint);
                }
            } else if (i % 2 == 0 && i % 30 != 0) {
                // 其他的情况
                // 单位刻度
                scalePaint.setStrokeWidth(1 * density);
                canvas.drawLine(maxRadius, scaleY - 8 * uniLength, maxRadius, scaleY + scaleLenght, scalePaint);
            }
            // 每画一个刻度，画布就旋转2°，画之前确定好圆心
            canvas.rotate(2f, maxRadius, maxRadius);
        }
        // Restores the unrotated canvas so the direction words start again at 0 degrees.
        canvas.restore();
        canvas.save();
        // Four 90-degree turns place 北, 东, 南 and 西 at 0, 90, 180 and 270 degrees, inside the tick
        // ring.
        for (int i = 0; i < 4; i++) {
            // 设置画线的画笔宽度
            scalePaint.setStrokeWidth(1 * density);
            textPaint.setTextSize(context.getResources().getDimension(R.dimen.text_size20));
            // 绘制完刻度后，在上方写上方向，所在的基准线 大圆环内圆border，刻度长，基准线偏移量
            canvas.drawText(dirArray[i], maxRadius - half_word_width, scaleY + scaleLenght*2 + 25*uniLength, textPaint);
            // 四个方向字每个旋转90°
            canvas.rotate(90f, maxRadius, maxRadius);
        }
        canvas.restore();
    }

    @Override
    public void onCompassChanged(float mDirection) {
        // Readings are truncated to whole degrees. A new animation starts when none is running or
        // the reading differs from the current target by more than 3 degrees, so small jitter
        // during an animation is ignored.
        int dir = (int) mDirection;
        if (!scrollerIsRun || Math.abs(targetDirection-dir) > 3){
            int offset = dir - direction;
            // Folds the difference into -180..180 so the dial takes the short way round. For
            // example, direction 350 and reading 10 give -340, which becomes 20, so the scroller
            // runs from 350 to 370.
            while (Math.abs(offset) > 180){
                if (offset < 0){
                    offset += 360;
                }else {
                    offset -= 360;
                }
            }
            targetDirection = dir;
            mScroller.startScroll(direction,0,offset,0,200);
            // Only the first reading needs to trigger a redraw; while an animation runs,
            // computeScroll keeps requesting them.
            if (!scrollerIsRun){
                postInvalidate();
            }
            scrollerIsRun = true;
        }

    }

    @Override
    public void onCompassStart() {
    }

    @Override
    public void onCompassClose() {
    }

    /**
     * Called during drawing. While the scroller is active, each frame copies its x position into
     * direction and asks for another frame. Once it reports finished, the flag clears, so the next
     * reading triggers a redraw again.
     */
    @Override
    public void computeScroll() {
        if (mScroller.computeScrollOffset()) {
            direction = mScroller.getCurrX();
            postInvalidate();
        }else{
            scrollerIsRun = false;
        }
        super.computeScroll();

    }

}
