/*
 * Single-method callback that receives whether a token request or check succeeded.
 */
package it.fendanex.mycity.api;

public interface APITokenCallbackListener {
    void onTokenValidationComplete(boolean isValid);
}
