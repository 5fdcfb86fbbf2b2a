/*
 * Draws one bitmap centred in a custom View, at a fixed size given through setSize or else at the
 * size the layout measures. setImageBitmap swaps the bitmap and redraws. setImageResource builds a
 * bitmap from a drawable resource through getDefaultBitmap, scaled to the setSize dimensions and
 * rounded by the current corner radius, and caches it in the BaseApplication bitmap store. The
 * radius setters only store a value for the next setImageResource call to use.
 */
package com.nostra13.universalimageloader.core.imageaware;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.nostra13.universalimageloader.utils.StringUtils;
import com.zallarix.lib.base.BaseApplication;
import com.zallarix.lib.logger.DLog;
import com.zallarix.lib.utils.ImageUtil;

public class MyImageView extends View {

    public static final float DEFAULT_CORNER_RADIUS = 0;//圆角矩形
    protected static final int canvasColor = 0xFFE6E6E6;

    private RectF bgRectF = new RectF();
    private Bitmap bitmap;
    private Paint paint = new Paint();
    private int width;
    private int height;
    private float radius = DEFAULT_CORNER_RADIUS;


    public MyImageView(Context context) {
        super(context);
        init();
    }

    public MyImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * Unlike the other constructors, this one does not call init, so the paint keeps its default
     * colour.
     */
    public MyImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private void init () {
        paint.setColor(canvasColor);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Once setSize has stored two non-zero values, the view reports that fixed size whatever
        // the parent allows; setSize itself starts no new measure pass.
        if (width == 0 || height == 0) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        } else {
            setMeasuredDimension(width, height);
        }
        if (DLog.isDebug()) {
            DLog.d("MyImageView", "onMeasure " + this);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        if (DLog.isDebug()) {
            DLog.d("MyImageView", "onLayout " + this);
        }
    }

    public void setSize(int w, int h) {
        width = w;
        height = h;
    }

    public void setImageBitmap(Bitmap bitmap) {
        if (this.bitmap != bitmap) {
            this.bitmap = bitmap;
            //调用setContentView时会走onMeasure和onLayout，后续setImage的只调用onDraw
            invalidate();
        }
    }

    public void setImageResource(int resId) {
        // Without a positive size from setSize the current bitmap is kept and only a redraw
        // happens; the float radius is truncated, so 7.8 becomes 7.
        if (width > 0 && height > 0) {
            bitmap = MyImageView.getDefaultBitmap(resId, width, height, (int)radius);
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (bitmap == null || bitmap.isRecycled()) {
            return;
        }

        int canvasWidth = getWidth();
        int canvasHeight = getHeight();
        int bitmapWidth = bitmap.getWidth();
        int bitmapHeight = bitmap.getHeight();

        // Centres with integer division: a 120x60 bitmap in a 200x100 view draws at (40, 20), and
        // a bitmap larger than the view gets negative offsets and is clipped on both sides.
        int bitmapLeft = (canvasWidth - bitmapWidth) / 2;
        int bitmapTop = (canvasHeight - bitmapHeight) / 2;
        canvas.drawBitmap(bitmap, bitmapLeft, bitmapTop, paint);
    }


    public void setCornerRadius(int radius) {
        try {
            // The int is first tried as a dimension resource id; if no such resource exists it is
            // used as a raw pixel value, and any other exception leaves the radius unchanged.
            this.radius = getResources().getDimension(radius);
        } catch(Resources.NotFoundException e) {
            this.radius = radius;
        } catch (Exception e) {
        }

        invalidate();
    }

    public void setCornerRadius(float radius) {
        this.radius = radius;
        invalidate();
    }

    public static Bitmap getDefaultBitmap (final int resId, final int targetWidth, final int targetHeight, int cornerRadius) {
        final BaseApplication app = BaseApplication.getInstance();
        // The cache key holds the resource id, the size and the radius, so each size and radius
        // gets a bitmap of its own.
        final String key = StringUtils.getCacheImageKey(String.valueOf(resId), true, targetWidth, targetHeight, cornerRadius);
        Bitmap bitmap = app.getBitmap(key);
        if (bitmap == null) {
            Bitmap srcBitmap = BitmapFactory.decodeResource(BaseApplication.getInstance().getApplication().getResources(), resId);
            if (srcBitmap == null) {
                return null;
            }

            bitmap = ImageUtil.getBitmapWidthTargetSize(srcBitmap, targetWidth, targetHeight);
            if (cornerRadius > 0) {
                Bitmap newBitmap = ImageUtil.getRoundedCornerBitmap(bitmap, cornerRadius);
                // Recycles the scaled bitmap only when rounding returned a different object, so
                // the bitmap returned and cached is never a recycled one.
                if (bitmap != newBitmap) {
                    bitmap.recycle();
                }
                bitmap = newBitmap;
            }

            if (bitmap != null) {
                app.putBitmap(key, bitmap);
            }
        }
        return bitmap;
    }
}
