// Stand-in for the maker's nl.v.FrameLayout widget (font/RTL widget library, not served by any registry):
// a plain android.widget.FrameLayout with the constructors the layouts and callers use.
package nl.v;

import android.content.Context;
import android.util.AttributeSet;

public class FrameLayout extends android.widget.FrameLayout {

    public FrameLayout(Context context) {
        super(context);
    }

    public FrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FrameLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
