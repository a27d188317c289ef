package billing;

import channel.MethodResult;

import java.util.List;

/**
 * Reads the Dart side's reply to a message on channelName: a list of more than one item is an
 * error [code, message, details], any other list is success, and no reply (null, or no handler on
 * the channel) is a connection error.
 */
public final class ReplyHandler implements MethodResult {
    public final ReplyWrapper result;
    public final String channelName;

    public ReplyHandler(ReplyWrapper result, String channelName, int kind) {
        this.result = result;
        this.channelName = channelName;
    }

    @Override
    public void success(Object reply) {
        if (!(reply instanceof List)) {
            notImplemented();
        } else if (((List<?>) reply).size() > 1) {
            List<?> list = (List<?>) reply;
            error((String) list.get(0), (String) list.get(1), list.size() > 2 ? list.get(2) : null);
        } else {
            result.success();
        }
    }

    @Override
    public void error(String errorCode, String errorMessage, Object errorDetails) {
        result.error(new IllegalStateException(errorCode + ": " + errorMessage + " (" + errorDetails + ")"));
    }

    @Override
    public void notImplemented() {
        result.error(new IllegalStateException("Unable to establish connection on channel: '" + channelName + "'."));
    }
}
