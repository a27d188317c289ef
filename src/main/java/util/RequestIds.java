package util;

import java.util.UUID;

public final class RequestIds {
    private RequestIds() {}

    /** A fresh sequence id: 32 lowercase hex characters. */
    public static String newSeq() {
        return UUID.randomUUID().toString().replace("-", "");
    }
}
