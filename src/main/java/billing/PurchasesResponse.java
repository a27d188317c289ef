package billing;

import java.util.List;

/**
 * The message of a purchases update: the billing result and the purchases, both translated.
 */
public final class PurchasesResponse {
    public final List<?> billingResult;
    public final List<?> purchases;

    public PurchasesResponse(List<?> billingResult, List<?> purchases) {
        this.billingResult = billingResult;
        this.purchases = purchases;
    }
}
