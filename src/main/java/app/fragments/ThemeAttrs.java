/*
 * Holds a fixed array of attribute resource ids as a public constant.
 */
package app.fragments;

public final class ThemeAttrs {
  public static final int[] attrs = new int[] { 2130968944, 2130968945, 2130968946, 2130968947, 2130968948, 2130968949, 2130968950, 2130968951, 2130968952, 2130968953, 2130968954 };
}
