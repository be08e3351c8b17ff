package app.res;

/**
 * Compiled resource ids, named after their hexadecimal values.
 */
public abstract class AuxResourceIds {
    /**
     * Type byte 0x11: 0x7f1100ed = 2131820544 + 237 = 2131820781.
     */
    public static int res7f1100ed = 2131820781;
    public static int res7f11023f = 2131821119;
    public static int res7f110241 = 2131821121;
}
