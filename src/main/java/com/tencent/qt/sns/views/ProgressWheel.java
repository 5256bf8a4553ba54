/*
 * Draws a rim circle, a bar arc, a filled inner circle, optional centred text and an optional
 * bitmap, all inside contentRect. The constructor reads XML attributes; setup then runs once, on
 * the first measure or attach, to derive the bounds from the layout params and padding and to
 * configure the paints. The bar shows either a fixed sweep of progressAngle degrees from the top,
 * or, while spinning, a barLength segment whose start the handler moves on by spinSpeed each
 * frame. setProgress stops spinning and posts a redraw through the same handler.
 */
package com.tencent.qt.sns.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.tencent.qt.alg.util.DeviceManager;
import com.tencent.qt.sns.R;

/**
 * Circular progress indicator with an optional text label and a bitmap drawn in its centre.
 */
public class ProgressWheel extends View {
    //Sizes (with defaults)
    private int outerRadius = 100;
    /**
     * This is derived in setupBounds as outerRadius - barWidth + 1, so the default and any earlier
     * setter value are replaced there.
     */
    private int circleRadius = 80;
    /**
     * This is the sweep in degrees of the segment drawn while spinning.
     */
    private int barLength = 60;
    /**
     * This is the bar stroke width and also the inset of contentRect from the padding, and it adds
     * 1.5 times itself to the bitmap offset.
     */
    private int barWidth = 20;
    private int rimWidth = 20;
    private int textSize = 20;
    /**
     * The getPadding* overrides below return these fields, so the view reports them as its padding
     * and setupBounds reads them back through those getters.
     */
    private int topPadding = 5;
    private int bottomPadding = 5;
    private int leftPadding = 5;
    private int rightPadding = 5;

    //Colors (with defaults)
    private int barColor = 0xAA000000;
    /**
     * The colors are ARGB. The default inner circle has zero alpha, so it draws nothing visible.
     */
    private int circleColor = 0x00000000;
    private int rimColor = 0xAADDDDDD;
    private int textColor = 0xFF000000;

    //Paints
    private Paint barPaint = new Paint();
    /**
     * These paints are configured from the color and width fields only in setupPaints, which setup
     * calls once.
     */
    private Paint circlePaint = new Paint();
    private Paint rimPaint = new Paint();
    private Paint textPaint = new Paint();

    //Rectangles
    private RectF contentRect = new RectF();

    //Animation
    private int spinSpeed = 2;
    //The number of milliseconds to wait in between each draw
    private int delayMillis = 0;

    /**
     * Each message invalidates the view. While spinning it also advances the angle and reposts
     * itself after delayMillis, so the loop runs until spinning is false and then stops after one
     * final redraw.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            //Redraw, and advance the angle while spinning.
            invalidate();

            if (spinning){
                progressAngle += spinSpeed;
                // With speed 2 starting from 270, the angle runs 272 … 360, and the next step,
                // 362, wraps to 0.
                if (progressAngle > 360){
                    progressAngle = 0;
                }
                handler.sendEmptyMessageDelayed(0, delayMillis);
            }
        }
    };


    /**
     * When not spinning, this is the sweep in degrees clockwise from 12 o'clock. For example, 270
     * draws three quarters. While spinning, it is the segment's start offset.
     */
    int progressAngle = 270;
    /**
     * This chooses between the segment and sweep drawing modes in onDraw and keeps the handler
     * loop reposting.
     */
    boolean spinning = false;

    //Other
    private String text = "";

    /**
     * This ensures bounds and paints are computed only once, whichever of onMeasure or
     * onAttachedToWindow comes first.
     */
    private boolean setupDone = false;

    //Initialize the view, as well as read and assign all of the custom XML options.
    public ProgressWheel(Context context, AttributeSet attributes){
        super(context, attributes);
        TypedArray typedArray = context.obtainStyledAttributes(attributes, R.styleable.ProgressWheel);
        readAttributes(typedArray);
        // The TypedArray is recycled only after readAttributes has pulled every value out of it.
        typedArray.recycle();
    }

    /**
     * defStyle is ignored, and construction goes through the two-argument constructor.
     */
    public ProgressWheel(Context context, AttributeSet attributes, int defStyle){
        this(context, attributes);
    }


    /**
     * This needs non-null layout params that give exact pixel width and height, because
     * setupBounds builds the geometry from them rather than from the measured size.
     */
    private void setup(){
        if(!setupDone){
            setupBounds();
            setupPaints();
            invalidate();
            setupDone = true;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        setup();
    }

    @Override
    public void onAttachedToWindow(){
        super.onAttachedToWindow();
        setup();
    }

    private BitmapShader shader;
    private final Matrix shaderMatrix = new Matrix();
    /**
     * The size is -1 until setBitmap stores the real bitmap dimensions used to centre it.
     */
    private int bitmapWidth = -1;
    private int bitmapHeight = -1;
    private Paint shaderPaint;

    /**
     * The shader clamps, so edge pixels stretch past the bitmap. When this is called from
     * readAttributes, contentRect is still empty; setupPaints repositions the shader once the real
     * bounds exist.
     */
    public void setBitmap(Bitmap bitmap) {
        shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        shader.setLocalMatrix(shaderMatrix);
        bitmapWidth = bitmap.getWidth();
        bitmapHeight = bitmap.getHeight();

        shaderPaint = new Paint();
        shaderPaint.setAntiAlias(true);
        shaderPaint.setShader(shader);

        updateShaderMatrix();
    }


    private void updateShaderMatrix() {
        if (shader != null) {
            shaderMatrix.set(null);
            // The bitmap is centred in contentRect, then pushed in by 1.5 bar widths plus 1 dp.
            // Example: width 150, bitmap 100, barWidth 20 gives 25 + 0.5 + 30 = 55.5 before the
            // margin.
            float dx = (contentRect.width() - bitmapWidth) * 0.5f + 0.5f + 1.5f * barWidth;
            float dy = (contentRect.height() - bitmapHeight) * 0.5f + 0.5f + 1.5f * barWidth;
            int margin = DeviceManager.dpToPx(getContext(), 1.0F);
            shaderMatrix.setTranslate(dx + margin, dy + margin);
            shader.setLocalMatrix(shaderMatrix);
        }
    }

    /**
     * Rim and bar are strokes centred on the contentRect outline, and the circle is a fill. The
     * shader offset is recomputed last because the bounds are now known.
     */
    private void setupPaints(){
        barPaint.setColor(barColor);
        barPaint.setAntiAlias(true);
        barPaint.setStyle(Paint.Style.STROKE);
        barPaint.setStrokeWidth(barWidth);

        rimPaint.setColor(rimColor);
        rimPaint.setAntiAlias(true);
        rimPaint.setStyle(Paint.Style.STROKE);
        rimPaint.setStrokeWidth(rimWidth);

        circlePaint.setColor(circleColor);
        circlePaint.setAntiAlias(true);
        circlePaint.setStyle(Paint.Style.FILL);

        textPaint.setColor(textColor);
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setAntiAlias(true);
        textPaint.setTextSize(textSize);

        updateShaderMatrix();
    }

    private void setupBounds(){
        topPadding = getPaddingTop();
        bottomPadding = getPaddingBottom();
        leftPadding = getPaddingLeft();
        rightPadding = getPaddingRight();

        // Example: a 200 × 200 view with padding 5 and barWidth 20 gives a rect of (25, 25, 175,
        // 175).
        contentRect = new RectF(leftPadding + barWidth,
                topPadding + barWidth,
                this.getLayoutParams().width - rightPadding - barWidth,
                this.getLayoutParams().height - bottomPadding - barWidth);

        // Continuing the example, (200 - 5 - 20) / 2 = 87, and circleRadius = 87 - 20 + 1 = 68.
        outerRadius = (this.getLayoutParams().width - rightPadding - barWidth) / 2;
        circleRadius = outerRadius - barWidth + 1;
    }

    private void readAttributes(TypedArray attributes){

        // Dimensions are truncated to int. spinSpeed is also read as a dimension, so its degrees
        // per frame follow the unit given in XML.
        barWidth = (int) attributes.getDimension(R.styleable.ProgressWheel_barWidth, barWidth);
        rimWidth = (int) attributes.getDimension(R.styleable.ProgressWheel_rimWidth, rimWidth);
        spinSpeed = (int) attributes.getDimension(R.styleable.ProgressWheel_spinSpeed, spinSpeed);
        delayMillis = attributes.getInteger(R.styleable.ProgressWheel_delayMillis, delayMillis);
        // Negative delays are clamped to 0 so the handler loop reposts at once.
        if (delayMillis < 0) delayMillis = 0;
        barColor = attributes.getColor(R.styleable.ProgressWheel_barColor, barColor);
        barLength = (int) attributes.getDimension(R.styleable.ProgressWheel_barLength, barLength);
        textSize = (int) attributes.getDimension(R.styleable.ProgressWheel_textSize, textSize);
        textColor = attributes.getColor(R.styleable.ProgressWheel_textColor, textColor);
        String t = attributes.getString(R.styleable.ProgressWheel_text);
        if (t == null) t= "";
        setText(t);
        rimColor = attributes.getColor(R.styleable.ProgressWheel_rimColor, rimColor);
        circleColor = attributes.getColor(R.styleable.ProgressWheel_circleColor, circleColor);
        // -1 stands for no bitmap attribute. Resources that can't be rasterised yield null and are
        // skipped.
        int bitmapId = attributes.getResourceId(R.styleable.ProgressWheel_bitmap, -1);
        if (bitmapId != -1) {
            Bitmap b = drawableToBitmap(this.getContext().getResources().getDrawable(bitmapId));
            if(b != null)
                this.setBitmap(b);
        }
    }


    // get the bitmap
    public static Bitmap drawableToBitmap(Drawable drawable)
    {
        Bitmap bitmap = null;

        if (drawable instanceof BitmapDrawable)
        {
            BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
            return bitmapDrawable.getBitmap();
        }

        int intrinsicWidth = drawable.getIntrinsicWidth();
        int intrinsicHeight = drawable.getIntrinsicHeight();


        if(!(intrinsicWidth > 0&& intrinsicHeight > 0))
            return null;


        bitmap = Bitmap.createBitmap(intrinsicWidth, intrinsicHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);


        return bitmap;
    }

    /**
     * The draw order is rim, bar, inner circle, text and then bitmap, so a bitmap covers the text
     * and the circle paints over the bar's inner half.
     */
    @Override
    protected void onDraw(Canvas canvas){
        super.onDraw(canvas);

        // A 360° sweep gives a full rim whatever the start angle.
        canvas.drawArc(contentRect, 360, 360, false, rimPaint);

        //Draw the arc.
        if (spinning){
            // Subtracting 90 moves angle 0 to 12 o'clock, because Canvas arcs start at 3 o'clock.
            canvas.drawArc(contentRect, progressAngle - 90, barLength, false, barPaint);
        }
        else{
            canvas.drawArc(contentRect, -90, progressAngle, false, barPaint);
        }

        // The centre is offset by rimWidth, not barWidth. With the example above and rimWidth 20,
        // that is 75 + 20 + 5 = 100, the view centre.
        canvas.drawCircle(contentRect.width() / 2f + rimWidth + leftPadding, contentRect.height() / 2f + rimWidth + topPadding, circleRadius, circlePaint);

        //Draw the text (attempts to center it horizontally and vertically)
        if (!TextUtils.isEmpty(text)) {
            float textWidth = textPaint.measureText(text) / 2f;
            // Putting the baseline half a text size below centre roughly centres the glyphs
            // vertically.
            canvas.drawText(text, this.getWidth() / 2f - textWidth, this.getHeight() / 2f + textSize / 2f, textPaint);
        }

        // Because of CLAMP, the bitmap's edge pixels fill the rest of contentRect around the
        // centred image.
        if (shader != null)
            canvas.drawRect(contentRect, shaderPaint);
    }

    /**
     * Spinning is cleared first, so the posted message redraws once and doesn't repost.
     */
    public void setProgress(int i){
        spinning = false;
        progressAngle = i;
        handler.sendEmptyMessage(0);
    }

    /**
     * This only stores the text; it appears on the next draw.
     */
    public void setText(String text){
        this.text = text;
    }


    //----------------------------------
    //Getters + setters
    //----------------------------------

    /**
     * The radius of the inner circle displayed inside the progress wheel
     */
    public int getCircleRadius() {
        return circleRadius;
    }

    /**
     * A value set before setup is replaced by setupBounds.
     */
    public void setCircleRadius(int circleRadius) {
        this.circleRadius = circleRadius;
    }

    /**
     * The length of the bar drawn while spinning
     */
    public int getBarLength() {
        return barLength;
    }

    public void setBarLength(int barLength) {
        this.barLength = barLength;
    }

    public int getBarWidth() {
        return barWidth;
    }

    /**
     * The stroke width and bounds read this only during the one-time setup.
     */
    public void setBarWidth(int barWidth) {
        this.barWidth = barWidth;
    }

    public int getTextSize() {
        return textSize;
    }

    public void setTextSize(int textSize) {
        this.textSize = textSize;
    }

    /**
     * This returns the cached field rather than the View's own padding.
     */
    @Override
    public int getPaddingTop() {
        return topPadding;
    }

    public void setPaddingTop(int paddingTop) {
        this.topPadding = paddingTop;
    }

    @Override
    public int getPaddingBottom() {
        return bottomPadding;
    }

    public void setPaddingBottom(int paddingBottom) {
        this.bottomPadding = paddingBottom;
    }

    @Override
    public int getPaddingLeft() {
        return leftPadding;
    }

    public void setPaddingLeft(int paddingLeft) {
        this.leftPadding = paddingLeft;
    }

    @Override
    public int getPaddingRight() {
        return rightPadding;
    }

    public void setPaddingRight(int paddingRight) {
        this.rightPadding = paddingRight;
    }

    /**
     * The color of the progress bar
     */
    public int getBarColor() {
        return barColor;
    }

    /**
     * This is stored only; barPaint takes the color in setupPaints, which runs once.
     */
    public void setBarColor(int barColor) {
        this.barColor = barColor;
    }

    /**
     * The color of the inner circle
     */
    public int getCircleColor() {
        return circleColor;
    }

    public void setCircleColor(int circleColor) {
        this.circleColor = circleColor;
    }

    /**
     * The color of the outer rim
     */
    public int getRimColor() {
        return rimColor;
    }

    public void setRimColor(int rimColor) {
        this.rimColor = rimColor;
    }

    public Shader getRimShader() {
        return rimPaint.getShader();
    }

    /**
     * This goes straight onto rimPaint, so it applies at the next draw.
     */
    public void setRimShader(Shader shader) {
        this.rimPaint.setShader(shader);
    }

    public int getTextColor() {
        return textColor;
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }

    public int getSpinSpeed() {
        return spinSpeed;
    }

    public void setSpinSpeed(int spinSpeed) {
        this.spinSpeed = spinSpeed;
    }

    public int getRimWidth() {
        return rimWidth;
    }

    public void setRimWidth(int rimWidth) {
        this.rimWidth = rimWidth;
    }

    /**
     * Get the delay between each animation frame
     */
    public int getDelayMillis() {
        return delayMillis;
    }

    /**
     * Set the delay between each animation frame
     */
    public void setDelayMillis(int delayMillis) {
        // Unlike the XML path, this is not clamped; Handler treats a negative delay as zero.
        this.delayMillis = delayMillis;
    }
}
