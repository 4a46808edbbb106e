/*
 * Gives a bitmap drawn from another through a matrix real pixels. Robolectric's legacy shadow
 * builds the result bitmap first. Then, if the source has a BufferedImage and the result has none,
 * the chosen source region is redrawn through the same matrix into a new ARGB image. That image is
 * set on the result's shadow. Reflection reaches the legacy shadow's private getBufferedImage and
 * setBufferedImage methods.
 */
package com.belvevan.detour.host;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLegacyBitmap;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.lang.reflect.Method;

/**
 * The host's bitmaps: one drawn from another through a matrix (a thumbnail's scaling) keeps pixels,
 * as on a device, so that it can be parcelled (a media session's artwork). Robolectric's legacy
 * bitmaps drop them.
 */
@Implements(value = Bitmap.class, isInAndroidSdk = false)
public class HostBitmap extends ShadowLegacyBitmap {

    @Implementation
    protected static Bitmap createBitmap(Bitmap source, int x, int y, int width, int height, Matrix matrix, boolean filter) {
        Bitmap bitmap = ShadowLegacyBitmap.createBitmap(source, x, y, width, height, matrix, filter);
        BufferedImage from = pixels(source);
        // Nothing is drawn in three cases: the legacy shadow handed back the source itself, the
        // source has no pixels to copy, or the result already has pixels.
        if (bitmap == source || from == null || pixels(bitmap) != null) return bitmap;
        RectF bounds = new RectF(0, 0, width, height);
        float[] values = new float[9];
        if (matrix != null) {
            // The mapped bounds give the offset applied below. For example, a scale of -1 on x
            // maps 0..100 to -100..0, so left is -100, and the translate by +100 brings the
            // flipped pixels back inside the image.
            matrix.mapRect(bounds);
            matrix.getValues(values);
        } else {
            // With no matrix the values form the identity: scale 1, and skew and translation left
            // at 0.
            values[Matrix.MSCALE_X] = values[Matrix.MSCALE_Y] = 1;
        }
        BufferedImage to = new BufferedImage(bitmap.getWidth(), bitmap.getHeight(), BufferedImage.TYPE_INT_ARGB);
        Graphics2D graphics = to.createGraphics();
        graphics.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
        graphics.translate(-bounds.left, -bounds.top);
        // AffineTransform's constructor takes m00, m10, m01, m11, m02, m12, so Android's entries
        // go in as scaleX, skewY, skewX, scaleY, transX, transY. The perspective entries are not
        // used.
        graphics.transform(new AffineTransform(values[Matrix.MSCALE_X], values[Matrix.MSKEW_Y], values[Matrix.MSKEW_X],
                values[Matrix.MSCALE_Y], values[Matrix.MTRANS_X], values[Matrix.MTRANS_Y]));
        graphics.drawImage(from.getSubimage(x, y, width, height), 0, 0, null);
        graphics.dispose();
        call(bitmap, "setBufferedImage", to);
        return bitmap;
    }

    private static BufferedImage pixels(Bitmap bitmap) {
        return (BufferedImage) call(bitmap, "getBufferedImage", null);
    }

    /**
     * A null argument selects the no-argument method, so this helper can call a getter but cannot
     * pass null to a setter. Any reflective failure becomes an IllegalStateException.
     */
    private static Object call(Bitmap bitmap, String name, BufferedImage argument) {
        try {
            Method method = argument == null ? ShadowLegacyBitmap.class.getDeclaredMethod(name)
                    : ShadowLegacyBitmap.class.getDeclaredMethod(name, BufferedImage.class);
            method.setAccessible(true);
            Object shadow = Shadow.extract(bitmap);
            return argument == null ? method.invoke(shadow) : method.invoke(shadow, argument);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
