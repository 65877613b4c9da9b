// Stand-in for the maker's nl.v.LinearLayout widget (font/RTL widget library, not served by any registry):
// a plain android.widget.LinearLayout with the constructors the layouts and callers use.
package nl.v;

import android.content.Context;
import android.util.AttributeSet;

public class LinearLayout extends android.widget.LinearLayout {

    public LinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LinearLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
