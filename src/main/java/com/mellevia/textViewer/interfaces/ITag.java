package com.mellevia.textViewer.interfaces;

import android.graphics.Typeface;

/**
 * Describes one tag by its name, with the typeface and clickable message that go with it.
 */
public interface ITag  {
    /**
     * Gets the name of the tag.
     *
     * @return the tag name
     */
    String getTagName();

    /**
     * fontFace.
     *
     * @return Typeface font face
     */
    Typeface getFontFace();

    /**
     * Gets the clickable message.
     *
     * @return the clickable message
     */
    String getClickableMsg();
}
