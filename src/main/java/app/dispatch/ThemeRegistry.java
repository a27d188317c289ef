package app.dispatch;

import android.content.Context;

/** Keeps the auth page's theme: one registry and one theme serve every page of the process. */
public final class ThemeRegistry {
    private static ThemeRegistry instance;
    public Theme theme;

    /** The registry of the process that context belongs to. */
    public static synchronized ThemeRegistry getInstance(Context context) {
        if (instance == null) {
            instance = new ThemeRegistry();
        }
        return instance;
    }

    /** The theme set by the app; throws IllegalStateException when none is set. */
    public Theme getTheme() {
        if (theme == null) {
            throw new IllegalStateException("no auth page theme set");
        }
        return theme;
    }

    /** Colours of the auth page: clauseColor is the colour of its clause links. */
    public static final class Theme {
        public final int clauseColor;

        public Theme(int clauseColor) {
            this.clauseColor = clauseColor;
        }
    }
}
