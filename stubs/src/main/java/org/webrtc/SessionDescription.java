// Stand-in for the native WebRTC engine (org.webrtc), which cannot run here: its library is native code built for Android devices only.
package org.webrtc;

import java.util.Locale;

public class SessionDescription {

    public enum Type {
        /**
         * No PRANSWER or ROLLBACK, unlike the library.
         */
        OFFER, ANSWER;

        public String canonicalForm() {
            return name().toLowerCase(Locale.US);
        }
    }

    public final Type type;
    public final String description;

    public SessionDescription(Type type, String description) {
        this.type = type;
        this.description = description;
    }
}
