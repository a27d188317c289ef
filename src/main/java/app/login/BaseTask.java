package app.login;

import android.content.Context;

/**
 * A task for Dispatcher.post. A task built with a Messenger gets its failures recorded in that
 * call's exception list; a Context also becomes the SDK store's context when none is set.
 */
public abstract class BaseTask implements Runnable {
    public final Messenger messenger;
    public final Context context;

    public BaseTask() {
        this(null, null);
    }

    public BaseTask(Messenger messenger, Context context) {
        this.messenger = messenger;
        this.context = context;
        CryptoUtils.setContext(context);
    }
}
