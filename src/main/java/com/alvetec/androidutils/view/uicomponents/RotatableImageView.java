/*
 * ImageView that animates toward a target rotation set by setMyViewRotation. Each draw turns the
 * canvas about its center, moving at most 18 degrees, and requests another draw until the target
 * is reached. Targets are kept within -180 to 180 so that the turn takes the short way round.
 */
package com.alvetec.androidutils.view.uicomponents;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.ImageView;

public class RotatableImageView extends ImageView {

    private float rotationDegrees = 0;
    private float targetRotation = 0;

    public RotatableImageView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void draw(final Canvas canvas) {
        // At 170 with a target of -170 the diff is 340, so the current angle becomes -190, the
        // diff becomes -20, and this frame steps to -172; the next frame snaps to -170.
        float diff = rotationDegrees - targetRotation;
        if (Math.abs(diff) > 180) {
            // shift by a full turn so the rotation takes the shorter way round
            if (rotationDegrees > 0) {
                rotationDegrees -= 360;
            } else if (rotationDegrees < 0) {
                rotationDegrees += 360;
            }

            diff = rotationDegrees - targetRotation;
        }

        // approach the target by at most 18 degrees per frame
        if (diff < -18) {
            rotationDegrees += 18;
            postInvalidate();
        } else if (diff > 18) {
            rotationDegrees -= 18;
            postInvalidate();
        } else {
            // Within 18 degrees it snaps to the target and stops posting redraws.
            rotationDegrees = targetRotation;
        }

        canvas.rotate(rotationDegrees, getWidth() / 2, getHeight() / 2);

        super.draw(canvas);
    }

    public void setMyViewRotation(final float rotationDegrees) {
        // Java's % keeps the sign, so 540 gives 180 and -450 gives -90; values beyond ±180 then
        // fold in, so 270 becomes -90.
        float nextRotationDegrees = rotationDegrees % 360;

        if (nextRotationDegrees > 180) {
            nextRotationDegrees -= 360;
        } else if (nextRotationDegrees < -180) {
            nextRotationDegrees += 360;
        }

        targetRotation = nextRotationDegrees;

        postInvalidate();
    }

}
