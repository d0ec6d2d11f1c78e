// Stand-in for the Android-Image-Cropper library (com.theartofdev.edmodo.cropper), written from this
// project's calls (AccountPayablePaymentImageActivity); not the library's code.
package com.theartofdev.edmodo.cropper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import java.io.Serializable;

/**
 * Shows a bitmap fitted into the view with a crop rectangle over it, at first the central 80% of the
 * image. Dragging inside the rectangle moves it; dragging near an edge or corner resizes it. The
 * rectangle is kept in bitmap pixels, so getCroppedImage cuts exactly those pixels out of the source.
 */
public class CropImageView extends View {

    /** When the rule-of-thirds lines are drawn inside the crop rectangle. */
    public enum Guidelines {
        OFF,
        ON_TOUCH,
        ON
    }

    /** The outcome of a crop: the Uri of the cropped image, or the error that stopped it. */
    public static class CropResult implements Serializable {

        // Uri is not Serializable, so its string form is kept.
        private final String uri;
        private final Exception error;

        /**
         * This result carries only the cropped image's Uri and the error; the library's result
         * also reports the original image's Uri, the crop rectangle and the rotation.
         */
        CropResult(Uri uri, Exception error) {
            this.uri = uri == null ? null : uri.toString();
            this.error = error;
        }

        public Uri getUri() {
            return uri == null ? null : Uri.parse(uri);
        }

        public Exception getError() {
            return error;
        }
    }

    private Bitmap bitmap;
    private Guidelines guidelines = Guidelines.ON_TOUCH;
    private final RectF cropRect = new RectF();

    // Bitmap-to-view mapping, set in onDraw: viewX = offsetX + bitmapX * scale.
    private float scale = 1f;
    private float offsetX;
    private float offsetY;

    private boolean touching;
    private boolean moving;
    private boolean dragLeft;
    private boolean dragTop;
    private boolean dragRight;
    private boolean dragBottom;
    private float lastX;
    private float lastY;

    private final Paint dimPaint = new Paint();
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint guidelinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public CropImageView(Context context) {
        this(context, null);
    }

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        dimPaint.setColor(0x99000000);
        borderPaint.setColor(Color.WHITE);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(dp(2));
        guidelinePaint.setColor(0xAAFFFFFF);
        guidelinePaint.setStrokeWidth(dp(1));
    }

    public void setImageBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        float width = bitmap.getWidth();
        float height = bitmap.getHeight();
        cropRect.set(width * 0.1f, height * 0.1f, width * 0.9f, height * 0.9f);
        invalidate();
    }

    public void setGuidelines(Guidelines guidelines) {
        this.guidelines = guidelines;
        invalidate();
    }

    /** The source pixels under the crop rectangle. */
    public Bitmap getCroppedImage() {
        Rect rect = new Rect();
        cropRect.round(rect);
        rect.intersect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        return Bitmap.createBitmap(bitmap, rect.left, rect.top, Math.max(1, rect.width()), Math.max(1, rect.height()));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (bitmap == null) {
            return;
        }
        scale = Math.min((float) getWidth() / bitmap.getWidth(), (float) getHeight() / bitmap.getHeight());
        offsetX = (getWidth() - bitmap.getWidth() * scale) / 2f;
        offsetY = (getHeight() - bitmap.getHeight() * scale) / 2f;

        canvas.save();
        canvas.translate(offsetX, offsetY);
        canvas.scale(scale, scale);
        canvas.drawBitmap(bitmap, 0f, 0f, null);
        canvas.restore();

        RectF image = new RectF(offsetX, offsetY, offsetX + bitmap.getWidth() * scale,
                offsetY + bitmap.getHeight() * scale);
        RectF crop = viewCropRect();
        canvas.drawRect(image.left, image.top, image.right, crop.top, dimPaint);
        canvas.drawRect(image.left, crop.bottom, image.right, image.bottom, dimPaint);
        canvas.drawRect(image.left, crop.top, crop.left, crop.bottom, dimPaint);
        canvas.drawRect(crop.right, crop.top, image.right, crop.bottom, dimPaint);

        if (guidelines == Guidelines.ON || (guidelines == Guidelines.ON_TOUCH && touching)) {
            for (int third = 1; third < 3; third++) {
                float x = crop.left + crop.width() * third / 3f;
                float y = crop.top + crop.height() * third / 3f;
                canvas.drawLine(x, crop.top, x, crop.bottom, guidelinePaint);
                canvas.drawLine(crop.left, y, crop.right, y, guidelinePaint);
            }
        }
        canvas.drawRect(crop, borderPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (bitmap == null) {
            return false;
        }
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN: {
                RectF crop = viewCropRect();
                float reach = dp(24);
                boolean withinY = y > crop.top - reach && y < crop.bottom + reach;
                boolean withinX = x > crop.left - reach && x < crop.right + reach;
                dragLeft = withinY && Math.abs(x - crop.left) < reach;
                dragRight = withinY && !dragLeft && Math.abs(x - crop.right) < reach;
                dragTop = withinX && Math.abs(y - crop.top) < reach;
                dragBottom = withinX && !dragTop && Math.abs(y - crop.bottom) < reach;
                moving = !dragLeft && !dragRight && !dragTop && !dragBottom && crop.contains(x, y);
                if (!moving && !dragLeft && !dragRight && !dragTop && !dragBottom) {
                    return false;
                }
                touching = true;
                lastX = x;
                lastY = y;
                invalidate();
                return true;
            }
            case MotionEvent.ACTION_MOVE: {
                float dx = (x - lastX) / scale;
                float dy = (y - lastY) / scale;
                lastX = x;
                lastY = y;
                float width = bitmap.getWidth();
                float height = bitmap.getHeight();
                if (moving) {
                    dx = Math.max(-cropRect.left, Math.min(dx, width - cropRect.right));
                    dy = Math.max(-cropRect.top, Math.min(dy, height - cropRect.bottom));
                    cropRect.offset(dx, dy);
                } else {
                    // The rectangle never shrinks below 32dp on screen (or the whole image, if smaller).
                    float minWidth = Math.min(width, dp(32) / scale);
                    float minHeight = Math.min(height, dp(32) / scale);
                    if (dragLeft) {
                        cropRect.left = Math.max(0f, Math.min(cropRect.left + dx, cropRect.right - minWidth));
                    }
                    if (dragRight) {
                        cropRect.right = Math.min(width, Math.max(cropRect.right + dx, cropRect.left + minWidth));
                    }
                    if (dragTop) {
                        cropRect.top = Math.max(0f, Math.min(cropRect.top + dy, cropRect.bottom - minHeight));
                    }
                    if (dragBottom) {
                        cropRect.bottom = Math.min(height, Math.max(cropRect.bottom + dy, cropRect.top + minHeight));
                    }
                }
                invalidate();
                return true;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                touching = false;
                invalidate();
                return true;
            default:
                return true;
        }
    }

    /** The crop rectangle in view coordinates. */
    private RectF viewCropRect() {
        return new RectF(offsetX + cropRect.left * scale, offsetY + cropRect.top * scale,
                offsetX + cropRect.right * scale, offsetY + cropRect.bottom * scale);
    }

    private float dp(float value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }
}
