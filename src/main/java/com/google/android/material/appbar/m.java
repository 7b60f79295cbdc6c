package com.google.android.material.appbar;

import android.animation.ValueAnimator;
import android.content.res.ColorStateList;
import android.view.View;

import tv.ip.my.quiz.QuizQuestionFragment2;

/**
 * Update listener of an animation; the kind in a picks the target in b. 4: the quiz timer bar
 * takes the animated colour. 5: the list redraws the dragged row's bitmap.
 */
public final class m implements ValueAnimator.AnimatorUpdateListener {
    public final int a;
    public final Object b;

    public m(int kind, Object target) {
        this.a = kind;
        this.b = target;
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator animation) {
        switch (this.a) {
            case 4:
                ((QuizQuestionFragment2) this.b).timerProgress.setProgressTintList(ColorStateList.valueOf((Integer) animation.getAnimatedValue()));
                return;
            default:
                ((View) this.b).invalidate();
                return;
        }
    }
}
