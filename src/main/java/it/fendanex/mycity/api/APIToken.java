/*
 * OAuth token fields parsed from the token endpoint's JSON; toString formats them as an
 * Authorization header value.
 */
package it.fendanex.mycity.api;

import java.io.Serializable;

public class APIToken implements Serializable {
    public String token_type;
    public long expires_in;
    public String access_token;
    public String refresh_token;
    public long last_refresh;

    /**
     * For token_type "Bearer" and access_token "abc" this gives "Bearer abc".
     */
    public String toString() {
        return token_type + " " + access_token;
    }

}
