/*
 * Handles an uncaught exception on the thread it is installed on by logging it, adding it to the
 * owner transmitter's log report and printing its stack trace.
 */
package app.login;

public final class CrashHandler implements Thread.UncaughtExceptionHandler {
    public final NetworkSwitchCallback owner;

    public CrashHandler(NetworkSwitchCallback owner) {
        this.owner = owner;
    }

    @Override
    public void uncaughtException(Thread t, Throwable ex) {
        NetworkSwitchCallback callback = this.owner;
        callback.getClass();
        Logger.info("TransmitBusiness", "切换后线程发生crash");
        ((Messenger) callback.switcher.state).getLogReport().exceptions.add(ex);
        ex.printStackTrace();
    }
}
