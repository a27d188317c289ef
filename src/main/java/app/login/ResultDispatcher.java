package app.login;

import channel.MethodResult;

import events.EventEmitter;

/**
 * Hands a map on, on the thread that runs it. Kind 15 sends it to an event listener, kind 16 answers
 * a method call with it.
 */
public final class ResultDispatcher implements Runnable {
    public final int kind;
    public final Object target;
    public final Object payload;

    public ResultDispatcher(Object target, Object payload, int kind) {
        this.kind = kind;
        this.target = target;
        this.payload = payload;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.kind) {
            case 15:
                ((EventEmitter) this.target).success(this.payload);
                return;
            default:
                ((MethodResult) this.target).success(this.payload);
                return;
        }
    }
}
