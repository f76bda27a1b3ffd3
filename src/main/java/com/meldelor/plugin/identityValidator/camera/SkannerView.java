/*
 * Draws a camera scan-frame overlay: translucent black bands along all four edges, and green
 * L-shaped marks at the corners of the clear rectangle they leave. getSize reports that clear
 * rectangle in view pixels, so callers can match camera frames to it. The one-argument constructor
 * sizes the bands and marks from the screen's width and height. The attribute-set constructors
 * keep the field defaults of 160, 40, 10 and 100 pixels.
 */
package com.meldelor.plugin.identityValidator.camera;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.WindowManager;

import java.util.HashMap;
import java.util.Map;

/**
 * 相机扫描View
 */
public class SkannerView extends View {
    /**
     * Alpha out of 255, so the bands are about 63% opaque (160/255 ≈ 0.63).
     */
    private final int alphaDgree=160;
    /**
     * Used as the left and right band width and as the x offset of the clear rectangle.
     */
    private int shadowWidth=160;        //两侧宽度
    private int shadowHeight=40;       //上下宽度
    /**
     * Thickness of each corner mark's bars.
     */
    private int borderLineWidth=10;     //边界线宽
    /**
     * Length of each corner mark's bars.
     */
    private int borderLineHeight=100;   //边界线长度

    private Context context;


    /**
     * This is the only constructor that calls initLayoutParams; views inflated from XML use the
     * default sizes.
     */
    public SkannerView(Context context) {
        super(context);
        this.context=context;
        this.initLayoutParams(context);
    }

    public SkannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context=context;
    }

    public SkannerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context=context;
    }

    /**
     * Example on a 1080 by 1920 screen: shadowWidth = (int)86.4 = 86, borderLineHeight = 54,
     * borderLineWidth = (int)9.6 = 9, shadowHeight = (int)28.8 = 28. The casts truncate rather
     * than round.
     */
    private void initLayoutParams(Context context){
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        int width = wm.getDefaultDisplay().getWidth();
        int height = wm.getDefaultDisplay().getHeight();
        this.shadowWidth=(int)(width*0.08);                                             //左右宽度
        this.borderLineHeight=(int)(width*0.05);                                       //边线长度，根据屏幕宽度计算
        this.borderLineWidth=(int)(height*0.005);                                      //边线宽度，根据屏幕高度计算
        this.shadowHeight=(int)(height*0.015);                                          //上下宽度
    }

    /**
     * Only meaningful after measurement, since before that the measured size is 0 and width and
     * height come out negative. Example: a 1080 by 1920 view with the sizes above gives x=86,
     * y=28, width=1080-172=908 and height=1920-56=1864.
     */
    public Map<String,Integer> getSize(){
        Map<String,Integer> result=new HashMap<String,Integer>();
        int x=this.shadowWidth;                                                 //x、y为扫描框左上角起点
        int y=this.shadowHeight;
        int width=this.getMeasuredWidth()-(this.shadowWidth*2);                 //去除左右阴影部分的宽度
        int height=this.getMeasuredHeight()-(this.shadowHeight*2);              //去除上下阴影部分的高度
        result.put("x",x);
        result.put("y",y);
        result.put("width",width);
        result.put("height",height);
        return result;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        //绘制左侧阴影区
        Paint leftShadowPaint=new Paint();
        // setAlpha must follow setColor, because setColor replaces the whole ARGB value, including
        // alpha, with the opaque black.
        leftShadowPaint.setColor(Color.BLACK);
        leftShadowPaint.setAlpha(this.alphaDgree);
        // The side bands cover the full height, while the top and bottom bands span only the gap
        // between them, so no area is darkened twice.
        canvas.drawRect(0,0,this.shadowWidth,this.getMeasuredHeight(),leftShadowPaint);        //左侧
        //绘制右侧阴影区
        Paint rightShadowPaint=new Paint();
        rightShadowPaint.setColor(Color.BLACK);
        rightShadowPaint.setAlpha(this.alphaDgree);
        canvas.drawRect(this.getMeasuredWidth()-this.shadowWidth,0,this.getMeasuredWidth(),this.getMeasuredHeight(),rightShadowPaint);        //右侧
        //绘制顶部阴影区
        Paint topShadowPaint=new Paint();
        topShadowPaint.setColor(Color.BLACK);
        topShadowPaint.setAlpha(this.alphaDgree);
        canvas.drawRect(this.shadowWidth,0,this.getMeasuredWidth()-this.shadowWidth,this.shadowHeight,topShadowPaint);        //顶部
        //绘制底部阴影区
        Paint bottomShadowPaint=new Paint();
        bottomShadowPaint.setColor(Color.BLACK);
        bottomShadowPaint.setAlpha(this.alphaDgree);
        canvas.drawRect(this.shadowWidth,this.getMeasuredHeight()-this.shadowHeight,this.getMeasuredWidth()-this.shadowWidth,this.getMeasuredHeight(),bottomShadowPaint);        //底部




        //绘制左上边框
        Paint leftBorderLine1Paint=new Paint();
        // Each corner mark is two green rectangles anchored at a corner of the clear rectangle.
        // One is borderLineHeight long and borderLineWidth thick horizontally, and the other is
        // the same swapped vertically. Both lie inside the clear area.
        leftBorderLine1Paint.setColor(Color.GREEN);
        canvas.drawRect(this.shadowWidth,this.shadowHeight,this.shadowWidth+this.borderLineHeight,this.shadowHeight+this.borderLineWidth,leftBorderLine1Paint);        //横向
        Paint leftBorderLine2Paint=new Paint();
        leftBorderLine2Paint.setColor(Color.GREEN);
        canvas.drawRect(this.shadowWidth,this.shadowHeight,this.shadowWidth+this.borderLineWidth,this.shadowHeight+this.borderLineHeight,leftBorderLine2Paint);        //纵向

        //绘制左下边框
        Paint leftBottomBorderLine1Paint=new Paint();
        leftBottomBorderLine1Paint.setColor(Color.GREEN);
        // Bottom marks rise from the top edge of the bottom band, at measured height minus
        // shadowHeight.
        canvas.drawRect(this.shadowWidth,this.getMeasuredHeight()-this.borderLineWidth-this.shadowHeight,this.shadowWidth+this.borderLineHeight,this.getMeasuredHeight()-this.shadowHeight,leftBottomBorderLine1Paint);        //横向
        Paint leftBottomBorderLine2Paint=new Paint();
        leftBottomBorderLine2Paint.setColor(Color.GREEN);
        canvas.drawRect(this.shadowWidth,this.getMeasuredHeight()-this.borderLineHeight-this.shadowHeight,this.shadowWidth+this.borderLineWidth,this.getMeasuredHeight()-this.shadowHeight,leftBottomBorderLine2Paint);        //纵向

        //绘制右上边框
        Paint rightBorderLine1Paint=new Paint();
        rightBorderLine1Paint.setColor(Color.GREEN);
        // Right marks end at the inner edge of the right band and extend leftward by their length.
        canvas.drawRect(this.getMeasuredWidth()-this.shadowWidth-this.borderLineHeight,this.shadowHeight,this.getMeasuredWidth()-this.shadowWidth,this.shadowHeight+this.borderLineWidth,rightBorderLine1Paint);        //横向
        Paint rightBorderLine2Paint=new Paint();
        rightBorderLine2Paint.setColor(Color.GREEN);
        canvas.drawRect(this.getMeasuredWidth()-this.shadowWidth-this.borderLineWidth,this.shadowHeight,this.getMeasuredWidth()-this.shadowWidth,this.shadowHeight+this.borderLineHeight,rightBorderLine2Paint);        //纵向

        //绘制右下边框
        Paint rightButtomBorderLine1Paint=new Paint();
        rightButtomBorderLine1Paint.setColor(Color.GREEN);
        canvas.drawRect(this.getMeasuredWidth()-this.shadowWidth-this.borderLineHeight,this.getMeasuredHeight()-this.shadowHeight-this.borderLineWidth,this.getMeasuredWidth()-this.shadowWidth,this.getMeasuredHeight()-this.shadowHeight,rightButtomBorderLine1Paint);        //横向
        Paint rightButtomBorderLine2Paint=new Paint();
        rightButtomBorderLine2Paint.setColor(Color.GREEN);
        canvas.drawRect(this.getMeasuredWidth()-this.shadowWidth-this.borderLineWidth,this.getMeasuredHeight()-this.shadowHeight-this.borderLineHeight,this.getMeasuredWidth()-this.shadowWidth,this.getMeasuredHeight()-this.shadowHeight,rightButtomBorderLine2Paint);        //纵向
    }

    /**
     * These overrides only delegate to View and change no behaviour.
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w,h,oldw,oldh);
    }

    @Override
    public void postInvalidate() {
        super.postInvalidate();
    }

    @Override
    public void postInvalidate(int left, int top, int right, int bottom) {
        super.postInvalidate(left, top, right, bottom);
    }
}
