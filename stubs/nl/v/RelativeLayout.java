// Stand-in for the maker's nl.v.RelativeLayout widget (font/RTL widget library, not served by any registry):
// a plain android.widget.RelativeLayout with the constructors the layouts and callers use.
package nl.v;

import android.content.Context;
import android.util.AttributeSet;

public class RelativeLayout extends android.widget.RelativeLayout {

    public RelativeLayout(Context context) {
        super(context);
    }

    public RelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RelativeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
