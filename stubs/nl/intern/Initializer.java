// Stand-in for nl.intern.Initializer (the maker's start-up hook, not served by any registry). Nothing in
// the app reads anything it sets up, so it does nothing.
package nl.intern;

import android.content.Context;

public final class Initializer {

    private Initializer() {
    }

    public static void init(Context context) {
    }
}
