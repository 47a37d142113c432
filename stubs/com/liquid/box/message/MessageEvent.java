// Stand-in for the app's event-bus message: a number that tells subscribers what happened.
package com.liquid.box.message;

public class MessageEvent {

    public final int message;

    public MessageEvent(int message) {
        this.message = message;
    }
}
