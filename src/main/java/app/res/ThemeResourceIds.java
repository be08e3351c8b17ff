package app.res;

/**
 * Compiled resource id, named after its hexadecimal value.
 */
public abstract class ThemeResourceIds {
    /**
     * Type byte 0x13: 0x7f130002 = 2131951616 + 2 = 2131951618.
     */
    public static int res7f130002 = 2131951618;
}
