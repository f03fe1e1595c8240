/*
 * Builds the HTTPS base URL from the chosen environment's host; both environments use the same
 * host and port.
 */
package com.talrotia.gameclubandroid;

public class Config {
    public enum Env {
        PROD("203.0.113.10:7002"),
        DEV("203.0.113.10:7002");

        Env(String host) {
            this.host = host;
        }

        public final String host;
    }

    public static final Env env = Env.PROD;
    public static final int VERSION = 1;

    public static String getEndPoint() {
        return getEndPoint(env);
    }

    public static String getEndPoint(Env _env) {
        return String.format("https://%s/", _env.host);
    }
}
