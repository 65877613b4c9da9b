package com.bluejamesbond.text.b;

/**
 * Enum used to define the text direction of a {@link b_2}
 *
 * Available directions are right-to-left {@link #RIGHT_TO_LEFT} or left-to-right
 * {@link #LEFT_TO_RIGHT}
 */
public enum a_2 {

    LEFT_TO_RIGHT(false),
    RIGHT_TO_LEFT(true);

    private boolean c;

    private a_2(boolean rightToLeft) {
        this.c = rightToLeft;
    }

    public final boolean a() {
        return c;
    }

}
