/*
 * Declares a single-method interface whose implementer returns a list of strings.
 */
package com.bluejamesbond.text.a;

import java.util.ArrayList;

public interface a_2 {
    public abstract ArrayList<String> a();
}
