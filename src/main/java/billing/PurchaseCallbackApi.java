package billing;

import channel.BinaryMessenger;

import codec.MessageEncoder;

import inject.ValueFactory;

import java.util.ArrayList;
import java.util.List;

/**
 * The Dart-side purchase API the plugin calls through messenger. codec gives the encoder of its
 * messages: a PurchasesResponse becomes the list [billingResult, purchases], lists are encoded item
 * by item, and other values go as they are.
 */
public final class PurchaseCallbackApi {
    public static final ValueFactory codec = () -> (MessageEncoder) PurchaseCallbackApi::encode;
    public final BinaryMessenger binaryMessenger;

    public PurchaseCallbackApi(BinaryMessenger binaryMessenger) {
        this.binaryMessenger = binaryMessenger;
    }

    private static Object encode(Object value) {
        if (value instanceof PurchasesResponse) {
            PurchasesResponse response = (PurchasesResponse) value;
            List<Object> fields = new ArrayList<>();
            fields.add(encode(response.billingResult));
            fields.add(encode(response.purchases));
            return fields;
        }
        if (value instanceof List) {
            List<Object> items = new ArrayList<>();
            for (Object item : (List<?>) value) {
                items.add(encode(item));
            }
            return items;
        }
        return value;
    }
}
