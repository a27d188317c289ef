/*
 * Sends one named event, with no arguments, through the activity's eventSink. It is meant to run
 * on the UI thread, where the other listeners post it with runOnUiThread. Group 0 sends
 * openHelpArticle, group 1 sends openPasswordLogin, and any other group sends authPageClosed.
 */
package app.verify;

import com.ixtelin.yunkaobian.MainActivity;

import events.EventEmitter;

public final class AuthEventNotifier implements Runnable {
    public final int group;
    public final MainActivity activity;

    public AuthEventNotifier(MainActivity mainActivity, int group) {
        this.group = group;
        this.activity = mainActivity;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.group) {
            case 0: {
                // The sink is read when run executes, not at construction. If it is null at that
                // moment, the event is dropped without any error.
                EventEmitter sink = this.activity.eventSink;
                if (sink != null) {
                    sink.send("openHelpArticle", null, null);
                    return;
                }
                return;
            }
            case 1: {
                EventEmitter sink = this.activity.eventSink;
                if (sink != null) {
                    sink.send("openPasswordLogin", null, null);
                    return;
                }
                return;
            }
            default: {
                EventEmitter sink = this.activity.eventSink;
                if (sink != null) {
                    sink.send("authPageClosed", null, null);
                    return;
                }
                return;
            }
        }
    }
}
