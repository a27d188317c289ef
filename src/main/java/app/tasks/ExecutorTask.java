package app.tasks;

import android.graphics.Bitmap;

import com.cmic.gen.sdk.view.GenLoginAuthActivity;

import app.login.WorkerTask;
import result.ResultHolder;
import task.CallbackTask;

/**
 * A task posted to an executor or handler; kind picks the job. 3 shows the logo bitmap (second) on
 * the auth page that the WorkerTask (first) loaded it for; 7 calls the completion listener of the
 * CallbackTask (first) with the finished ResultHolder (second).
 */
public final class ExecutorTask implements Runnable {
    public final Object first;
    public final Object second;
    public final int kind;

    public ExecutorTask(Object first, Object second, int kind, boolean flag) {
        this.first = first;
        this.second = second;
        this.kind = kind;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.kind) {
            case 3:
                ((GenLoginAuthActivity) ((WorkerTask) this.first).secondArg).logo.setImageBitmap((Bitmap) this.second);
                return;
            default:
                CallbackTask task = (CallbackTask) this.first;
                synchronized (task.lock) {
                    task.listener.accept((ResultHolder) this.second);
                }
        }
    }
}
