/*
 * Draws a fixed white grid overlay that divides a 360dp square into thirds. The view always
 * measures itself as 360dp square, whatever its parent allows. onDraw paints 1dp-thick filled
 * rectangles for the top and bottom edges and for two divider coordinates, and each coordinate
 * serves as both a horizontal line's y and a vertical line's x. No left or right edge is drawn.
 * All positions are converted from dp once at construction and never change.
 */
package com.braterix.multicollage.imageedit.imageEdit;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.braterix.multicollage.common.util.DensityUtils;

public class ClipBoundsView extends View {
    private Paint paint;
    private int  secondDivider;      //第二条分割线的位置（横线的y坐标、竖线的x坐标）
    private int  bottomEdge;     //底边位置
    private int  firstDivider;       //第一条分割线的位置（横线的y坐标、竖线的x坐标）
    private int strokeWidth;


    public ClipBoundsView(Context context) {
        this(context, null);
    }

    public ClipBoundsView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ClipBoundsView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaint();
    }

    /**
     * 初始化画笔和分割线位置
     */
    private void initPaint() {
        // This is the line thickness in pixels; for example, at 3 pixels per dp it is 3px.
        strokeWidth = DensityUtils.dpToPx(1.0F);
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setFilterBitmap(true);
        paint.setAntiAlias(true);
        paint.setColor(Color.WHITE);
        paint.setTextSize(strokeWidth / DensityUtils.getDensity());

        secondDivider = DensityUtils.dpToPx(240.0F);
        bottomEdge = DensityUtils.dpToPx(360.0F);
        // The first divider is drawn just below its coordinate and the second just above it, so
        // the three bands between lines are each about 118 to 119dp clear.
        firstDivider = DensityUtils.dpToPx(119.0F);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.save();

        //横线：顶边、两条分割线、底边
        canvas.drawRect(0, 0, getMeasuredWidth(), strokeWidth, paint);
        canvas.drawRect(0, firstDivider, getMeasuredWidth(), firstDivider + strokeWidth, paint);
        canvas.drawRect(0, secondDivider - strokeWidth, getMeasuredWidth(), secondDivider, paint);
        canvas.drawRect(0, bottomEdge - strokeWidth, getMeasuredWidth(), bottomEdge, paint);

        //竖线：两条分割线
        canvas.drawRect(firstDivider, strokeWidth, firstDivider + strokeWidth, bottomEdge - strokeWidth * 2, paint);
        canvas.drawRect(secondDivider - strokeWidth, strokeWidth, secondDivider, bottomEdge - strokeWidth * 2, paint);


        canvas.restore();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Both measure specs are ignored and super.onMeasure is not called, so the size stays
        // 360dp square even when the parent offers less.
        setMeasuredDimension(DensityUtils.dpToPx(360.0F), DensityUtils.dpToPx(360.0F));
    }
}
