// Stand-in for the maker's nl.v.TextView widget (font/RTL widget library, not served by any registry):
// an android.widget.TextView that sets a typeface from assets/fonts/<name> through setFontFromAssets(String) and reports
// selection changes to a SelectionListener.
package nl.v;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import java.util.HashMap;
import java.util.Map;

public class TextView extends android.widget.TextView {

    /** Told the start offset of the selection each time it changes. */
    public interface SelectionListener {
        void onSelectionChanged(int offset);
    }

    private static final Map<String, Typeface> fonts = new HashMap<String, Typeface>();

    private SelectionListener selectionListener;

    public TextView(Context context) {
        super(context);
    }

    public TextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Sets the typeface read from assets/fonts/{@code fontFile}; each file is read once. */
    public void setFontFromAssets(String fontFile) {
        Typeface typeface = fonts.get(fontFile);
        if (typeface == null) {
            typeface = Typeface.createFromAsset(getContext().getAssets(), "fonts/" + fontFile);
            fonts.put(fontFile, typeface);
        }
        setTypeface(typeface);
    }

    public void setSelectionListener(SelectionListener selectionListener) {
        this.selectionListener = selectionListener;
    }

    @Override
    protected void onSelectionChanged(int selStart, int selEnd) {
        super.onSelectionChanged(selStart, selEnd);
        if (selectionListener != null) {
            selectionListener.onSelectionChanged(selStart);
        }
    }
}
