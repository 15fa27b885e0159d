/*
 * Lets animation listeners implement only start and end; repeat does nothing.
 */
package com.evrarel.frame;

import android.view.animation.Animation;

public abstract class AnimationRepeatListener
        implements Animation.AnimationListener
{
    @Override
    public void onAnimationRepeat(Animation animation) {}
}
