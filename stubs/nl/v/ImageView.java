// Stand-in for the maker's nl.v.ImageView widget (font/RTL widget library, not served by any registry):
// a plain android.widget.ImageView with the constructors the layouts and callers use.
package nl.v;

import android.content.Context;
import android.util.AttributeSet;

public class ImageView extends android.widget.ImageView {

    public ImageView(Context context) {
        super(context);
    }

    public ImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
