/*
 * Keeps a theme resource ID in a static field that is not final, so other code can reassign it.
 */
package app.res2;

public abstract class ResIds {
    public static int themeId = 2131755068;
}
