// Stand-in for the unserved colour picker library: a wheel of colour dots (hue by angle, saturation by ring) with a lightness value.
package com.flask.colorpicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

public class ColorPickerView extends View {

    public enum WHEEL_TYPE { FLOWER, CIRCLE }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private WHEEL_TYPE wheelType = WHEEL_TYPE.FLOWER;
    private int density = 10;
    // hue, saturation and lightness (value) of the selection
    private final float[] hsv = {0, 0, 1};
    private int color = Color.WHITE;
    private OnColorSelectedListener listener;

    public ColorPickerView(Context context) {
        super(context);
    }

    public void setWheelType(WHEEL_TYPE wheelType) {
        this.wheelType = wheelType;
    }

    public void setDensity(int density) {
        this.density = Math.max(2, density);
    }

    public void setOnColorSelectedListener(OnColorSelectedListener listener) {
        this.listener = listener;
    }

    // The given colour is kept exactly until the user picks another one.
    public void setColor(int color) {
        this.color = color;
        Color.colorToHSV(color, hsv);
        invalidate();
    }

    public int getSelectedColor() {
        return color;
    }

    public float getLightness() {
        return hsv[2];
    }

    public void setLightness(float lightness) {
        hsv[2] = lightness;
        select();
    }

    private void select() {
        // Colours picked here are always fully opaque, because HSVToColor without an alpha gives
        // alpha 255. The library's picker also carries an alpha value, which its alpha slider
        // sets.
        color = Color.HSVToColor(hsv);
        invalidate();
        if (listener != null) listener.onColorSelected(color);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int size = MeasureSpec.getSize(widthMeasureSpec);
        setMeasuredDimension(size, size);
    }

    private float spacing() {
        return getWidth() / 2f / (density - 0.5f);
    }

    private static int dots(int ring) {
        return ring == 0 ? 1 : ring * 6;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f, cy = getHeight() / 2f, spacing = spacing();
        float[] dot = {0, 0, hsv[2]};
        for (int ring = 0; ring < density; ring++) {
            dot[1] = ring / (density - 1f);
            // A flower's dots grow towards the rim; a circle's stay one size.
            float radius = spacing * (wheelType == WHEEL_TYPE.FLOWER ? 0.25f + 0.25f * dot[1] : 0.45f);
            for (int k = 0; k < dots(ring); k++) {
                dot[0] = 360f * k / dots(ring);
                double a = Math.toRadians(dot[0]);
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(Color.HSVToColor(dot));
                canvas.drawCircle(cx + (float) (ring * spacing * Math.cos(a)), cy - (float) (ring * spacing * Math.sin(a)), radius, paint);
            }
        }
        // The marker at the selected hue and saturation.
        double a = Math.toRadians(hsv[0]);
        float r = hsv[1] * (density - 1) * spacing;
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(spacing * 0.15f);
        paint.setColor(hsv[2] > 0.5f ? Color.BLACK : Color.WHITE);
        canvas.drawCircle(cx + (float) (r * Math.cos(a)), cy - (float) (r * Math.sin(a)), spacing * 0.5f, paint);
    }

    // A touch picks the nearest dot.
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() != MotionEvent.ACTION_DOWN && event.getActionMasked() != MotionEvent.ACTION_MOVE) return true;
        getParent().requestDisallowInterceptTouchEvent(true);
        float dx = event.getX() - getWidth() / 2f, dy = getHeight() / 2f - event.getY();
        int ring = Math.min(density - 1, Math.round((float) Math.hypot(dx, dy) / spacing()));
        int k = Math.round((float) (Math.toDegrees(Math.atan2(dy, dx)) + 360) % 360 * dots(ring) / 360f) % dots(ring);
        hsv[0] = 360f * k / dots(ring);
        hsv[1] = ring / (density - 1f);
        select();
        return true;
    }
}
