package com.onesignal;

import android.content.Context;

/**
 * Stand-in for the OneSignal push SDK, whose own dependencies (Play services, Firebase) are not
 * served here. It holds only the calls that WordSearch makes and does nothing: no push service is
 * registered and no notification arrives through it.
 */
public class OneSignal {

    public enum OSInFocusDisplayOption {
        Notification
    }

    public static Builder startInit(Context context) {
        return new Builder();
    }

    public static class Builder {

        public Builder inFocusDisplaying(OSInFocusDisplayOption displayOption) {
            return this;
        }

        public Builder unsubscribeWhenNotificationsAreDisabled(boolean set) {
            return this;
        }

        public void init() {
        }
    }
}
