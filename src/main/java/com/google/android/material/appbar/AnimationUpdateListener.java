package com.google.android.material.appbar;

import android.animation.ValueAnimator;
import android.content.res.ColorStateList;
import android.view.View;

import tv.ip.my.quiz.QuizQuestionFragment2;

/**
 * Update listener of an animation; the kind picks the target. 4: the quiz timer bar
 * takes the animated colour. 5: the list redraws the dragged row's bitmap.
 */
public final class AnimationUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    public final int kind;
    public final Object target;

    public AnimationUpdateListener(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator animation) {
        switch (this.kind) {
            case 4:
                ((QuizQuestionFragment2) this.target).timerProgress.setProgressTintList(ColorStateList.valueOf((Integer) animation.getAnimatedValue()));
                return;
            default:
                ((View) this.target).invalidate();
                return;
        }
    }
}
