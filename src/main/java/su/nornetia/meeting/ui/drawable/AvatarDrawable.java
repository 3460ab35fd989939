/*
 * Builds a square avatar bitmap once, in the constructor, and then draws that cached bitmap
 * unchanged on every draw call. The source picture is center-cropped to size by size, and its
 * alpha is cut to the shape of an overlay mask resource. When a nonzero resource id is given, that
 * resource is painted on top. The short constructor uses the no-avatar drawable as the source
 * picture.
 */
package su.nornetia.meeting.ui.drawable;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

import su.nornetia.meeting.R;

public class AvatarDrawable extends Drawable
{
    private Bitmap actualBitmap;
    private Paint paint;

    public AvatarDrawable(Context context, int avatarId, int size)
    {
        this(
            context,
            avatarId,
            size,
            loadScaledBitmap(context.getResources(), R.drawable.ic_no_avatar, size)
        );
    }

    public AvatarDrawable(Context context, int avatarId, int size, Bitmap userAvatar)
    {
        // scaleCenterCrop returns a new mutable bitmap, which the Canvas below requires, so the
        // caller's bitmap is only read and never drawn into.
        actualBitmap = scaleCenterCrop(userAvatar, size, size);

        paint = new Paint();
        paint.setAntiAlias(true);

        Canvas canvas = new Canvas(actualBitmap);

        Bitmap overlay = loadScaledBitmap(context.getResources(), R.drawable.ic_avatar_overlay_mask, size);
        Paint overlayPaint = new Paint();
        overlayPaint.setAntiAlias(true);
        // DST_IN keeps the avatar's pixels only where the mask is opaque and scales their alpha by
        // the mask's alpha, so the mask's shape becomes the avatar outline.
        overlayPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        canvas.drawBitmap(overlay, 0, 0, overlayPaint);
        overlay.recycle();

        // Zero means no extra drawable. The extra one is drawn after masking with the plain paint,
        // so it is not clipped to the mask shape.
        if (avatarId != 0)
        {
            Bitmap defaultAvatar = loadScaledBitmap(context.getResources(), avatarId, size);
            canvas.drawBitmap(defaultAvatar, 0, 0, paint);
            defaultAvatar.recycle();
        }

        // Bounds match the bitmap's size, but draw ignores them and paints at the canvas origin.
        setBounds(0, 0, size, size);
    }

    @Override
    public void draw(Canvas canvas)
    {
        canvas.drawBitmap(actualBitmap, 0, 0, paint);
    }

    private static Bitmap loadScaledBitmap(Resources resources, int resourceId, int size)
    {
        return Bitmap.createScaledBitmap(
            BitmapFactory.decodeResource(resources, resourceId), size, size, true);
    }

    /**
     * Scales by the larger of the two ratios so the source covers the whole target, then centres
     * it and lets the overflow fall outside. For a 200x100 source and a size of 50, the scales are
     * 0.25 and 0.5; 0.5 gives 100x50 placed at left -25, cropping 25 pixels from each side.
     */
    private static Bitmap scaleCenterCrop(Bitmap source, int newHeight, int newWidth)
    {
        int sourceWidth = source.getWidth();
        int sourceHeight = source.getHeight();
        Bitmap.Config bitmapConfig = source.getConfig();

        float xScale = (float) newWidth / sourceWidth;
        float yScale = (float) newHeight / sourceHeight;
        float scale = Math.max(xScale, yScale);

        float scaledWidth = scale * sourceWidth;
        float scaledHeight = scale * sourceHeight;
        float left = (newWidth - scaledWidth) / 2;
        float top = (newHeight - scaledHeight) / 2;

        RectF targetRect = new RectF(left, top, left + scaledWidth, top + scaledHeight);

        Paint paint = new Paint();
        paint.setAntiAlias(true);

        Bitmap dest = Bitmap.createBitmap(newWidth, newHeight, bitmapConfig);
        Canvas canvas = new Canvas(dest);
        canvas.drawBitmap(source, null, targetRect, paint);
        return dest;
    }

    @Override
    public void setAlpha(int alpha)
    {

    }

    @Override
    public void setColorFilter(ColorFilter colorFilter)
    {

    }

    @Override
    public int getOpacity()
    {
        return -3;
    }

    @Override
    public Callback getCallback()
    {
        return null;
    }
}
