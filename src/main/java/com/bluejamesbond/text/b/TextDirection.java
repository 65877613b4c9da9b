package com.bluejamesbond.text.b;

/**
 * Enum used to define the text direction of a {@link DirectionStyle}
 *
 * Available directions are right-to-left {@link #RIGHT_TO_LEFT} or left-to-right
 * {@link #LEFT_TO_RIGHT}
 */
public enum TextDirection {

    LEFT_TO_RIGHT(false),
    RIGHT_TO_LEFT(true);

    private boolean rightToLeft;

    private TextDirection(boolean rightToLeft) {
        this.rightToLeft = rightToLeft;
    }

    public final boolean isRightToLeft() {
        return rightToLeft;
    }

}
