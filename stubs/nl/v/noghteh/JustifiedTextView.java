// Stand-in for nl.v.noghteh.JustifiedTextView (a justified, right-to-left text view, not served by any
// registry): a TextView that justifies its lines where the platform can, with the members its callers use.
package nl.v.noghteh;

import android.content.Context;
import android.os.Build;
import android.text.Layout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.widget.TextView;

public class JustifiedTextView extends TextView {

    public JustifiedTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            setJustificationMode(Layout.JUSTIFICATION_MODE_INTER_WORD);
        }
    }

    /** The paint the text is drawn with. */
    public TextPaint getTextPaint() {
        return getPaint();
    }

    /** Extra space between lines, in pixels. */
    public void setLineSpacing(int space) {
        setLineSpacing(space, 1f);
    }
}
