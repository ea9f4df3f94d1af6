/*
 * Stand-in for com.facebook.CallbackManager of the Facebook SDK (a sign-in service, not available):
 * only the members the app calls. Results handed to onActivityResult go to what the stand-in
 * LoginManager / ShareDialog registered under that request code.
 */
package com.facebook;

import android.content.Intent;

import java.util.HashMap;
import java.util.Map;

public interface CallbackManager {

    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory {
        public static CallbackManager create() {
            return new Registry();
        }
    }

    /** What a stand-in registers under a request code. */
    interface Receiver {
        void onActivityResult(int resultCode, Intent data);
    }

    final class Registry implements CallbackManager {
        private final Map<Integer, Receiver> receivers = new HashMap<Integer, Receiver>();

        public void register(int requestCode, Receiver receiver) {
            receivers.put(requestCode, receiver);
        }

        @Override
        public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
            Receiver receiver = receivers.get(requestCode);
            if (receiver == null) return false;
            receiver.onActivityResult(resultCode, data);
            return true;
        }
    }
}
