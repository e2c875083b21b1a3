/*
 * A sticker whose position, scale and rotation all live in one Matrix that maps bitmap coordinates
 * to view coordinates. Drawing, the handle positions from corners and hit testing through the
 * inverse all derive from that matrix. A touch-down picks a mode (delete, zoom at the bottom-right
 * handle, or drag), moves apply it to the matrix, and up or cancel resets it. OperationListener
 * tells the container about deletion, selection and raising.
 */
package com.melribex.status.stickerview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

/**
 * Full-size view that draws one bitmap through a matrix. In edit state it adds a frame, a delete
 * handle at the top-left corner and a scale/rotate handle at the bottom-right corner. Touches that
 * miss the sticker return false, so they reach the stickers stacked underneath.
 */
public class StickerView extends View {

    /**
     * In none, moves are ignored; drag translates; zoom scales and rotates about the centre.
     */
    private static final int MODE_NONE = 0;
    private static final int MODE_DRAG = 1;
    private static final int MODE_ZOOM = 2;

    private Bitmap mBitmap;
    private Matrix mMatrix = new Matrix();
    /**
     * False until place has run for the current bitmap; setBitmap clears it so centring happens
     * once a size is known.
     */
    private boolean mPlaced;
    private boolean mInEdit;
    private OperationListener mListener;
    private Paint mFramePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint mDeletePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint mScalePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Handle radius of 16 dp in pixels, used both to draw the handles and as the touch tolerance;
     * density 2.0 gives 32 pixels.
     */
    private float mRadius;
    private int mMode = MODE_NONE;
    private float mLastX;
    private float mLastY;

    public StickerView(Context context) {
        super(context);
        mRadius = 16 * context.getResources().getDisplayMetrics().density;
        mFramePaint.setColor(Color.WHITE);
        mFramePaint.setStyle(Paint.Style.STROKE);
        mFramePaint.setStrokeWidth(2 * context.getResources().getDisplayMetrics().density);
        mDeletePaint.setColor(Color.RED);
        mScalePaint.setColor(Color.BLUE);
    }

    /**
     * A bitmap is needed before the view draws or takes touches, since onDraw, corners and
     * inBitmap all read mBitmap; a new one drops any earlier transform.
     */
    public void setBitmap(Bitmap bitmap) {
        mBitmap = bitmap;
        mMatrix.reset();
        mPlaced = false;
        // Without a size yet, onSizeChanged does the centring on first layout.
        if (getWidth() > 0 && getHeight() > 0) {
            place();
        }
        invalidate();
    }

    public void setOperationListener(OperationListener listener) {
        mListener = listener;
    }

    public void setInEdit(boolean inEdit) {
        mInEdit = inEdit;
        invalidate();
    }

    /** Centres the bitmap, scaled down to fit when it is larger than the view. */
    private void place() {
        // Capped at 1 so small bitmaps keep their size; a 2000x1000 bitmap in a 1000x800 view gets
        // min(0.5, 0.8) = 0.5 and shows at 1000x500, offset (0, 150).
        float scale = Math.min(1f, Math.min((float) getWidth() / mBitmap.getWidth(),
                (float) getHeight() / mBitmap.getHeight()));
        mMatrix.setScale(scale, scale);
        mMatrix.postTranslate((getWidth() - mBitmap.getWidth() * scale) / 2,
                (getHeight() - mBitmap.getHeight() * scale) / 2);
        mPlaced = true;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Centres only once per bitmap, so later size changes keep the user's placement.
        if (!mPlaced && w > 0 && h > 0) {
            place();
        }
    }

    /** Corners of the transformed bitmap: top-left, top-right, bottom-right, bottom-left. */
    private float[] corners() {
        float w = mBitmap.getWidth();
        float h = mBitmap.getHeight();
        float[] pts = {0, 0, w, 0, w, h, 0, h};
        mMatrix.mapPoints(pts);
        return pts;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawBitmap(mBitmap, mMatrix, null);
        if (mInEdit) {
            float[] c = corners();
            for (int i = 0; i < 4; i++) {
                int j = (i + 1) % 4;
                canvas.drawLine(c[2 * i], c[2 * i + 1], c[2 * j], c[2 * j + 1], mFramePaint);
            }
            canvas.drawCircle(c[0], c[1], mRadius, mDeletePaint);
            canvas.drawCircle(c[4], c[5], mRadius, mScalePaint);
        }
    }

    private boolean nearPoint(float x, float y, float px, float py) {
        return Math.hypot(x - px, y - py) <= mRadius;
    }

    /** Maps the point back into bitmap space and checks it against the bitmap bounds. */
    private boolean inBitmap(float x, float y) {
        Matrix inverse = new Matrix();
        // The inverse lets rotated and scaled stickers be tested against their own shape, not an
        // axis-aligned box.
        mMatrix.invert(inverse);
        float[] pt = {x, y};
        inverse.mapPoints(pt);
        return pt[0] >= 0 && pt[0] <= mBitmap.getWidth()
                && pt[1] >= 0 && pt[1] <= mBitmap.getHeight();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                float[] c = corners();
                // The delete handle is checked first and ends the gesture at once; it reacts only
                // in edit state.
                if (mInEdit && nearPoint(x, y, c[0], c[1])) {
                    mMode = MODE_NONE;
                    mListener.onDeleteClick();
                    return true;
                }
                if (mInEdit && nearPoint(x, y, c[4], c[5])) {
                    mMode = MODE_ZOOM;
                } else if (inBitmap(x, y)) {
                    mMode = MODE_DRAG;
                    // A sticker not yet in edit state asks the listener to select it; onTop runs
                    // at every drag start either way.
                    if (!mInEdit) {
                        mListener.onEdit(this);
                    }
                    mListener.onTop(this);
                } else {
                    mMode = MODE_NONE;
                    // Returning false on down means this view gets no more events of the gesture,
                    // so they go to the views below.
                    return false;
                }
                mLastX = x;
                mLastY = y;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (mMode == MODE_DRAG) {
                    mMatrix.postTranslate(x - mLastX, y - mLastY);
                } else if (mMode == MODE_ZOOM) {
                    // Scale by the distance ratio and rotate by the angle change, both about
                    // the bitmap centre.
                    float[] mid = {mBitmap.getWidth() / 2f, mBitmap.getHeight() / 2f};
                    mMatrix.mapPoints(mid);
                    // Dragging the handle from 100 to 150 pixels from the centre scales by 1.5; a
                    // quarter turn around the centre rotates by 90 degrees.
                    float scale = (float) (Math.hypot(x - mid[0], y - mid[1])
                            / Math.hypot(mLastX - mid[0], mLastY - mid[1]));
                    float degrees = (float) Math.toDegrees(Math.atan2(y - mid[1], x - mid[0])
                            - Math.atan2(mLastY - mid[1], mLastX - mid[0]));
                    // The centre was mapped before these calls, so both scale and rotation pivot
                    // on the same point.
                    mMatrix.postScale(scale, scale, mid[0], mid[1]);
                    mMatrix.postRotate(degrees, mid[0], mid[1]);
                } else {
                    return false;
                }
                mLastX = x;
                mLastY = y;
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                boolean handled = mMode != MODE_NONE;
                mMode = MODE_NONE;
                return handled;
        }
        return false;
    }

    /** Callbacks for the delete handle, selecting a sticker and bringing it to the top. */
    public interface OperationListener {
        void onDeleteClick();

        void onEdit(StickerView stickerView);

        void onTop(StickerView stickerView);
    }
}
