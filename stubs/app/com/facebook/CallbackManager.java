/*
 * Stand-in for the Facebook SDK's CallbackManager (part of the Facebook stand-in, see
 * StandInFacebook). The stand-in login opens no screen, so no activity result is its; LoginManager
 * answers the registered callback itself.
 */
package com.facebook;

import android.content.Intent;

public interface CallbackManager {

    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory {
        public static CallbackManager create() {
            return new CallbackManager() {
                @Override
                public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
                    return false;
                }
            };
        }
    }
}
