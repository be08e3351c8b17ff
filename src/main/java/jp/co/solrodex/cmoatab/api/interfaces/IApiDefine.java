package jp.co.solrodex.cmoatab.api.interfaces;

/**
 * Hosts of the app's server and of the reader's content server. They come from the setting
 * cmoa.api.host ("host:port"), which the stand-in server sets when it starts, and point at this
 * machine by default.
 */
public interface IApiDefine {

    /** API host, "host[:port]" without a scheme. */
    String URL_DOMAIN = System.getProperty("cmoa.api.host", "localhost:8443");

    /** API host of login, help and error logs, same format. */
    String URL_BASIC_DOMAIN = URL_DOMAIN;

    /** Host of the outside sign-in pages: a host name only, used as cookie domain and URL host. */
    String URL_EXTERNAL_DOMAIN = URL_DOMAIN.replaceAll(":\\d+$", "");

    /** Scheme and host that the login guide paths follow. */
    String URL_LOGIN_GUIDE = "https://" + URL_DOMAIN;

    /** Base URL of the reader's content server. */
    String URL_BINB_SWS = "https://" + URL_DOMAIN + "/sws/";
}
