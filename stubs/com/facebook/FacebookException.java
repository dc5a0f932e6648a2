package com.facebook;

/**
 * Plain stand-in of the Facebook SDK's FacebookException (the Facebook sign-in service is not
 * rebuilt here). The stand-in never reports an error.
 */
public class FacebookException extends RuntimeException {
}
