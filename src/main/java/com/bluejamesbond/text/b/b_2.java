package com.bluejamesbond.text.b;

import android.text.TextPaint;
import android.text.style.CharacterStyle;

/**
 * Character style that carries a text direction.
 */
public class b_2 extends CharacterStyle {
    private a_2 a;

    public b_2(a_2 direction) {
        this.a = direction;
    }

    @Override
    public void updateDrawState(TextPaint tp) {
        // Do nothing
    }

    public final boolean a(){
        return a.a();
    }
}
