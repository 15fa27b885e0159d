package com.evrarel.frame;

import android.view.animation.Animation;

/**
 * Supplies an empty onAnimationRepeat; subclasses still implement start and end.
 */
public abstract class AnimationListenerAdapter
        implements Animation.AnimationListener
{
    @Override
    public void onAnimationRepeat(Animation animation) {}
}
