package l;

import k.p_2;

/** Tracks which menu item of a toolbar has its action view expanded (b, or null for none). */
public final class n1_2 {
    public p_2 b;
}
