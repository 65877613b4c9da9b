/*
 * A span that leaves the paint unchanged and only carries a TextDirection, so text code can ask
 * any spanned range whether it reads right to left.
 */
package com.bluejamesbond.text.b;

import android.text.TextPaint;
import android.text.style.CharacterStyle;

/**
 * Character style that carries a text direction.
 */
public class DirectionStyle extends CharacterStyle {
    private TextDirection direction;

    public DirectionStyle(TextDirection direction) {
        this.direction = direction;
    }

    @Override
    public void updateDrawState(TextPaint tp) {
        // Do nothing
    }

    public final boolean isRightToLeft(){
        return direction.isRightToLeft();
    }
}
