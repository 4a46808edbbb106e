// Stand-in for the Facebook SDK: routes activity results to sign-in callbacks; the stand-in's sign-ins end without one, so there is nothing to route.
package com.facebook;

import android.content.Intent;

public interface CallbackManager {
    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory {
        public static CallbackManager create() {
            return (requestCode, resultCode, data) -> false;
        }
    }
}
