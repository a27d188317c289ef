package app.login;

/**
 * The SDK's failure responses: a code with its message, as the request callback receives them.
 */
public final class ErrorResult {
    private ErrorResult() {
    }

    public static RequestFailure create(int code) {
        String message;
        switch (code) {
            case 102102: message = "网络异常"; break;
            case 102508: message = "数据网络切换失败"; break;
            default: message = "未知错误";
        }
        return new RequestFailure(code, message);
    }
}
