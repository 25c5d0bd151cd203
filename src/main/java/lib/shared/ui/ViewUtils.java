/*
 * Small view helpers: colour alpha, dp-to-pixel conversion, canvas size and colour resources, each
 * a thin wrapper over one platform call.
 */
package lib.shared.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.util.TypedValue;

import androidx.core.content.ContextCompat;

public final class ViewUtils {
    private ViewUtils() {
    }

    /** The colour with its alpha byte replaced, alpha 0 to 255. */
    public static int withAlpha(final int color, final int alpha) {
        // Example: colour 0xFF336699 with alpha 0xAA keeps the low three bytes and gives
        // 0xAA336699.
        return (color & 0x00ffffff) | (alpha << 24);
    }

    public static float dpToPx(final Context context, final float dp) {
        // Scales by the display density; at density 2, 14dp gives 28 pixels.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    public static int getCanvasWidth(final Canvas canvas) {
        return canvas.getWidth();
    }

    public static int getCanvasHeight(final Canvas canvas) {
        return canvas.getHeight();
    }

    public static int getColor(final Context context, final int colorResId) {
        return ContextCompat.getColor(context, colorResId);
    }
}
