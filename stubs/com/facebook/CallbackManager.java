package com.facebook;

import android.content.Intent;

/**
 * Plain stand-in of the Facebook SDK's CallbackManager (the Facebook sign-in service is not
 * rebuilt here). LoginManager posts its result itself, so no activity result is ever consumed.
 */
public interface CallbackManager {

    /**
     * Always false: the stand-in login never goes through another activity.
     */
    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory {
        public static CallbackManager create() {
            return (requestCode, resultCode, data) -> false;
        }
    }
}
