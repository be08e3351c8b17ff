package config;

/**
 * The server environment the app talks to: 2 is production, where no Basic auth is sent. The
 * stand-in server asks for none.
 */
public class CheckDrawableRes {

    public static int state = 2;
}
