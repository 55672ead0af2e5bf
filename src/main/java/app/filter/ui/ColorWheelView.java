/*
 * Custom view that draws a hue and saturation disc inside a half-ring showing the current color
 * and a half-ring for brightness, and edits one HSV color by touch. onSizeChanged derives every
 * radius from the width, renders the disc into a bitmap and builds the two half-ring paths. onDraw
 * relies on all of these, so it needs a size change to have happened first. onTouchEvent maps a
 * touch to hue and saturation inside the disc, or to brightness on the right half-ring, and both
 * drawing and getColor read the shared hsv array. The array is also saved to and restored from
 * instance state.
 */
package app.filter.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ComposeShader;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.RadialGradient;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.SweepGradient;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.MotionEvent;
import android.view.View;

public class ColorWheelView extends View {

    /**
     * Radius of the hue and saturation disc in pixels, also the distance that maps to full
     * saturation in onTouchEvent and onDraw.
     */
    public int wheelRadius;
    public Paint wheelPaint;
    public Paint markerOutlinePaint;
    public RectF outerRect;
    public RectF innerRect;
    public RectF markerRect;
    public Bitmap wheelBitmap;
    public Paint hueArcPaint;
    public Paint saturationPaint;
    public Path huePath;
    public Path valuePath;
    public Matrix rotationMatrix;
    public Paint brightnessLinePaint;
    public Paint trianglePaint;
    public Path trianglePath;

    public int borderMargin;
    public int outerMargin;
    public int markerSize;
    public int ringWidth;
    public int ringRadius;
    public int innerRingRadius;

    /**
     * Current color as hue in degrees 0 to 360, then saturation and value in 0 to 1. The default
     * is white.
     */
    public float[] hsv = { 0f, 0f, 1f };

    public ColorWheelView(Context context) {
        super(context);

        markerOutlinePaint = new Paint();
        markerOutlinePaint.setStyle(Paint.Style.STROKE);
        markerOutlinePaint.setStrokeWidth(2);
        markerOutlinePaint.setARGB(128, 0, 0, 0);

        brightnessLinePaint = new Paint();
        brightnessLinePaint.setStyle(Paint.Style.STROKE);
        brightnessLinePaint.setStrokeWidth(2);

        trianglePaint = new Paint();

        wheelPaint = new Paint();
        wheelPaint.setAntiAlias(true);
        wheelPaint.setDither(true);

        saturationPaint = new Paint();
        saturationPaint.setAntiAlias(true);
        saturationPaint.setDither(true);

        hueArcPaint = new Paint();
        hueArcPaint.setAntiAlias(true);

        huePath = new Path();
        valuePath = new Path();
        trianglePath = new Path();

        outerRect = new RectF();
        innerRect = new RectF();
        markerRect = new RectF();
    }

    @SuppressLint("DrawAllocation")
    @Override
    public void onDraw(Canvas canvas) {
        // onMeasure keeps the view square, so cx equals cy.
        final int cx = getWidth() / 2;
        final int cy = getHeight() / 2;

        // The bitmap is 2·wheelRadius wide, so offsetting by wheelRadius centres it on the view.
        canvas.drawBitmap(wheelBitmap, cx - wheelRadius, cy - wheelRadius, null);

        hueArcPaint.setColor(Color.HSVToColor(hsv));
        canvas.drawPath(huePath, hueArcPaint);

        // The gradient goes black, then the color at full value, then white. rotationMatrix starts
        // it at the top, so the right half-ring runs from black at the top to the full-value color
        // at the bottom. This matches the brightness angle below.
        saturationPaint.setShader(
                new SweepGradient(cx, cy, new int[] { Color.BLACK, Color.HSVToColor(new float[] { hsv[0], hsv[1], 1f }), Color.WHITE }, null)
        );
        saturationPaint.getShader().setLocalMatrix(rotationMatrix);
        canvas.drawPath(valuePath, saturationPaint);

        double hueRadians = (float) Math.toRadians(hsv[0]);
        // This is the inverse of onTouchEvent, since hue = atan2 + 180 gives cos(atan2) =
        // -cos(hue). Hue 180 with saturation 1 places the marker wheelRadius to the right of
        // centre.
        int draggableX = (int) (-Math.cos(hueRadians) * hsv[1] * wheelRadius);
        int draggableY = (int) (-Math.sin(hueRadians) * hsv[1] * wheelRadius);
        // The marker circle is 7.5% of wheelRadius across, about 8.7 px when wheelRadius is 116.
        float draggableSize = wheelRadius * 0.075f;
        float halfDraggableSize = draggableSize / 2f;
        float markerLeft = (int) (draggableX + cx - halfDraggableSize);
        float markerTop = (int) (draggableY + cy - halfDraggableSize);
        markerRect.set(markerLeft, markerTop, markerLeft + draggableSize, draggableSize + markerTop);
        canvas.drawOval(markerRect, markerOutlinePaint);

        // The line uses the inverted gray of the value (black at value 1, white at value 0), so it
        // stays visible against the ring.
        brightnessLinePaint.setColor(Color.HSVToColor(new float[] { 0f, 0f, 1f - hsv[2] }));
        // Value 0 maps to -π/2 (top), 0.5 to the right and 1 to π/2 (bottom), the same angle
        // onTouchEvent reads back.
        double brightnessAngle = ((hsv[2] - 0.5f) * Math.PI);
        float brightnessCos = (float) Math.cos(brightnessAngle);
        float brightnessSin = (float) Math.sin(brightnessAngle);
        canvas.drawLine(cx + brightnessCos * innerRingRadius, cy + brightnessSin * innerRingRadius, cx + brightnessCos * ringRadius, cy + brightnessSin * ringRadius, brightnessLinePaint);
        // markerSize is w·4/100 in integer math, so the triangle is drawn only when the width is
        // at least 25 px.
        if (markerSize > 0) {
            // The triangle spans 1.875 degrees on each side of the brightness angle.
            double marginAngle = 1.875f * (Math.PI / 180);
            brightnessAngle = ((hsv[2] - 0.5f) * Math.PI);
            double aCorner = brightnessAngle + marginAngle;
            double bCorner = brightnessAngle - marginAngle;

            double tipX = Math.cos(brightnessAngle) * ringRadius;
            double tipY = Math.sin(brightnessAngle) * ringRadius;

            // The base corners lie markerSize beyond ringRadius, in the outer margin, and the tip
            // touches the ring's outer edge.
            double ax = Math.cos(aCorner) * (ringRadius + markerSize);
            double ay = Math.sin(aCorner) * (ringRadius + markerSize);

            double bx = Math.cos(bCorner) * (ringRadius + markerSize);
            double by = Math.sin(bCorner) * (ringRadius + markerSize);

            trianglePath.reset();
            trianglePath.moveTo(cx + (float) tipX, cy + (float) tipY);
            trianglePath.lineTo(cx + (float) ax, cy + (float) ay);
            trianglePath.lineTo(cx + (float) bx, cy + (float) by);
            trianglePath.lineTo(cx + (float) tipX, cy + (float) tipY);

            trianglePaint.setColor(Color.HSVToColor(hsv));
            // The triangle is filled with the current color and then outlined in black with the
            // same path.
            trianglePaint.setStyle(Paint.Style.FILL);
            canvas.drawPath(trianglePath, trianglePaint);
            trianglePaint.setStyle(Paint.Style.STROKE);
            trianglePaint.setStrokeJoin(Paint.Join.ROUND);
            trianglePaint.setColor(Color.BLACK);
            canvas.drawPath(trianglePath, trianglePaint);
        }
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        final int cx = w / 2;
        final int cy = h / 2;

        // Example for w = 400: cx 200, borderMargin 20, outerMargin 8, markerSize 16, ringWidth
        // 40, ringRadius 176, innerRingRadius 136, wheelRadius 116.
        borderMargin = w * 5 / 100;
        outerMargin = w * 2 / 100;
        markerSize = w * 4 / 100;
        ringWidth = w * 10 / 100;
        ringRadius = cx - outerMargin - markerSize;
        innerRingRadius = ringRadius - ringWidth;

        wheelRadius = innerRingRadius - borderMargin;

        outerRect.set(cx - ringRadius, cy - ringRadius, cx + ringRadius, cy + ringRadius);
        innerRect.set(cx - innerRingRadius, cy - innerRingRadius, cx + innerRingRadius, cy + innerRingRadius);

        // wheel pixels:
        int[] colors = new int[13];
        // A local array separate from the field, so building the wheel leaves the selected color
        // untouched.
        float[] hsv = new float[] { 0f, 1f, 1f };
        for (int i = 0; i < 13; i++) {
            // Hues start at 180 and step by 30 (i=0 gives 180, i=6 gives 0, i=12 gives 180). The
            // sweep angle θ from the right-hand axis then shows hue θ+180, the same hue
            // onTouchEvent assigns to a touch at θ.
            hsv[0] = (180 + 30 * i) % 360;
            colors[i] = Color.HSVToColor(hsv);
        }
        // The last stop equals the first, so the sweep closes without a seam.
        colors[12] = colors[0];

        // The bitmap is 2·wheelRadius square (232 px for w = 400), so it needs a positive
        // wheelRadius.
        Bitmap wheelBitmap = Bitmap.createBitmap(wheelRadius * 2, wheelRadius * 2, Bitmap.Config.ARGB_8888);
        // The radial white fading to transparent is drawn over the hue sweep, so the centre is
        // white (saturation 0) and the rim is fully saturated.
        Shader shader = new ComposeShader(
                new SweepGradient(wheelRadius, wheelRadius, colors, null),
                new RadialGradient(wheelRadius, wheelRadius, wheelRadius, Color.WHITE, 0x00ffffff, Shader.TileMode.CLAMP),
                PorterDuff.Mode.SRC_OVER
        );
        wheelPaint.setShader(shader);

        Canvas rendererCanvas = new Canvas(wheelBitmap);
        int renderX = wheelBitmap.getWidth() / 2;
        int renderY = wheelBitmap.getHeight() / 2;
        rendererCanvas.drawCircle(renderX, renderY, wheelRadius, wheelPaint);

        this.wheelBitmap = wheelBitmap;

        rotationMatrix = new Matrix();
        // The 270-degree rotation moves the value gradient's start from the right-hand axis to the
        // top.
        rotationMatrix.preRotate(270, cx, cy);
        huePath.reset();
        valuePath.reset();
        // huePath runs from the top down the left of the outer circle, then back up the left of
        // the inner circle, closing the left half-ring.
        huePath.arcTo(outerRect, 270, -180);
        huePath.arcTo(innerRect, 90, 180);
        // valuePath is the mirror image, the right half-ring, filled with the rotated value
        // gradient.
        valuePath.arcTo(outerRect, 270, 180);
        valuePath.arcTo(innerRect, 90, -180);
    }

    public int getColor() {
        return Color.HSVToColor(hsv);
    }

    public void setColor(int color) {
        // The color is written into the existing hsv array, so the marker, arcs and triangle show
        // it on the next draw.
        Color.colorToHSV(color, hsv);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Always be square
        final int width = MeasureSpec.getSize(widthMeasureSpec);
        final int height = MeasureSpec.getSize(heightMeasureSpec);
        // Both sides take the smaller offered size, so onSizeChanged can derive everything from
        // the width alone.
        final int smallerSize = Math.min(width, height);
        setMeasuredDimension(smallerSize, smallerSize);
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        if (state instanceof Bundle) {
            Bundle bundle = ((Bundle)state);
            // These keys must match onSaveInstanceState. The superclass state is unwrapped from
            // the bundle before being handed up.
            hsv = bundle.getFloatArray("color");
            state = bundle.getParcelable("super");
        }
        super.onRestoreInstanceState(state);
    }

    @Override
    public Parcelable onSaveInstanceState() {
        // The hsv array and the superclass state travel in one Bundle, which
        // onRestoreInstanceState unpacks.
        Bundle bundle = new Bundle();
        bundle.putFloatArray("color", hsv);
        bundle.putParcelable("super", super.onSaveInstanceState());
        return bundle;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE: {
                // Coordinates are taken relative to the view centre, matching cx and cy in onDraw.
                int x = (int)event.getX() - getWidth() / 2;
                int y = (int)event.getY() - getHeight() / 2;
                double dist = Math.sqrt(x * x + y * y);
                // Touches within wheelRadius set hue and saturation. For example, a touch 58 px
                // straight left of centre (atan2 = 180°) with wheelRadius 116 gives hue 360 and
                // saturation 0.5.
                if (dist <= wheelRadius) {
                    hsv[0] = (float)(Math.toDegrees(Math.atan2(y, x)) + 180.0); // -180 => +180 -> 0 => 360
                    hsv[1] = Math.max(0f, Math.min(1f, (float)(dist / wheelRadius)));
                } else if ((int) event.getX() >= (getWidth() / 2) && dist >= innerRingRadius) {
                    float value = (float)Math.max(0.0, Math.min(1.0, Math.atan2(y, x) / Math.PI + 0.5));
                    hsv[2] = value;
                } else {
                    // Other touches, such as the gap between disc and ring or the left half-ring,
                    // are consumed without any change.
                    return true;
                }
                invalidate();
                // Returning true on ACTION_DOWN keeps the following ACTION_MOVE events coming to
                // this view.
                return true;
            }
        }
        return super.onTouchEvent(event);
    }
}
