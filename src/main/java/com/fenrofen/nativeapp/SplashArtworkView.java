/*
 * Draws a splash screen made of a background stretched over the whole view, a logo, a dark bar, a
 * frame image and a fill image that is clipped to the loading progress. Apart from the background,
 * everything is laid out in a fixed 1280x600 design space, which is scaled evenly and centred. The
 * constructor decodes the four drawables, scans the logo for its opaque region and works out in
 * advance where that region goes. setProgress clamps the value to 0–100 and asks for a redraw, and
 * onDraw reads the progress to set how wide the fill is shown.
 */
package com.fenrofen.nativeapp;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.View;

final class SplashArtworkView extends View {
    private static final float DESIGN_WIDTH = 1280f;
    private static final float DESIGN_HEIGHT = 600f;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private final Bitmap background;
    private final Bitmap logo;
    private final Bitmap frame;
    private final Bitmap fill;
    private final Rect logoContent = new Rect();
    private final RectF backgroundBounds = new RectF();
    private final RectF logoBounds = new RectF();
    private final RectF frameBounds = new RectF(365f, 405f, 965f, 509f);
    // Fill area, inset inside the frame.
    private final RectF fillBounds = new RectF(389.3f, 429.4f, 935.8f, 477.3f);
    private int progress;

    SplashArtworkView(Context context) {
        super(context);
        background = BitmapFactory.decodeResource(getResources(), R.drawable.splash_background);
        logo = BitmapFactory.decodeResource(getResources(), R.drawable.splash_logo_art);
        // Find the bounding box of the logo's visible pixels.
        int left = logo.getWidth(), top = logo.getHeight(), right = 0, bottom = 0;
        int[] pixels = new int[logo.getWidth()];
        for (int y = 0; y < logo.getHeight(); y++) {
            // Pixels are read one row at a time into a reused buffer, and a pixel counts when its
            // alpha is at least 128.
            logo.getPixels(pixels, 0, logo.getWidth(), 0, y, logo.getWidth(), 1);
            for (int x = 0; x < pixels.length; x++) {
                if (Color.alpha(pixels[x]) >= 128) {
                    left = Math.min(left, x);
                    top = Math.min(top, y);
                    right = Math.max(right, x + 1);
                    bottom = Math.max(bottom, y + 1);
                }
            }
        }
        // If no pixel passed, the box stays inverted and the whole bitmap is used; otherwise the
        // box is padded by 8 pixels and clamped to the bitmap.
        if (right > left && bottom > top) {
            logoContent.set(
                    Math.max(0, left - 8),
                    Math.max(0, top - 8),
                    Math.min(logo.getWidth(), right + 8),
                    Math.min(logo.getHeight(), bottom + 8));
        } else {
            logoContent.set(0, 0, logo.getWidth(), logo.getHeight());
        }
        // This fits the cropped logo into a 660x240 box and keeps its aspect ratio: a 330x60 crop
        // gets min(2, 4) = 2, becomes 660x120 and is centred on (655, 175).
        float scale = Math.min(660f / logoContent.width(), 240f / logoContent.height());
        float width = logoContent.width() * scale;
        float height = logoContent.height() * scale;
        logoBounds.set(655f - width / 2f, 175f - height / 2f, 655f + width / 2f, 175f + height / 2f);
        frame = BitmapFactory.decodeResource(getResources(), R.drawable.splash_frame);
        fill = BitmapFactory.decodeResource(getResources(), R.drawable.splash_fill);
        setImportantForAccessibility(IMPORTANT_FOR_ACCESSIBILITY_YES);
        setContentDescription(context.getString(R.string.slogan));
    }

    void setProgress(int value) {
        // Out-of-range values are pinned, so 150 becomes 100 and -5 becomes 0.
        progress = Math.max(0, Math.min(100, value));
        invalidate();
    }

    @Override protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        backgroundBounds.set(0, 0, getWidth(), getHeight());
        canvas.drawBitmap(background, null, backgroundBounds, paint);
        // The background is drawn before the transform, so it covers the whole view; a 1920x1080
        // view gives scale 1.5, a 1920x900 design area, dx 0 and dy 90.
        float scale = Math.min(getWidth() / DESIGN_WIDTH, getHeight() / DESIGN_HEIGHT);
        float dx = (getWidth() - DESIGN_WIDTH * scale) / 2f;
        float dy = (getHeight() - DESIGN_HEIGHT * scale) / 2f;
        canvas.save();
        canvas.translate(dx, dy);
        canvas.scale(scale, scale);
        canvas.drawBitmap(logo, logoContent, logoBounds, paint);
        // Setting this colour gives the dark bar alpha 0xaa, and the setAlpha that follows
        // restores full opacity for the bitmaps.
        paint.setColor(0xaa000000);
        canvas.drawRect(fillBounds, paint);
        paint.setAlpha(0xff);
        canvas.drawBitmap(frame, null, frameBounds, paint);
        canvas.save();
        // At progress 50 the fill's right edge is 389.3 + 546.5 × 0.5 = 662.55. The inner save
        // lets this clip be removed before the outer restore undoes the scale.
        float fillRight = fillBounds.left + fillBounds.width() * progress / 100f;
        canvas.clipRect(fillBounds.left, fillBounds.top, fillRight, fillBounds.bottom);
        canvas.drawBitmap(fill, null, fillBounds, paint);
        canvas.restore();
        canvas.restore();
    }
}
