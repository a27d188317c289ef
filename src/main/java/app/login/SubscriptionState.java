/*
 * Carries a SIM slot and a data subscription id, with kind recording which constructor made it; -1
 * in either field means the value is not known yet.
 */
package app.login;

import org.json.JSONException;
import org.json.JSONObject;

public final class SubscriptionState {

    public final int kind;
    public int simSlot;
    public int dataSubId;
    public SubscriptionState(JSONObject json) throws JSONException {
        this.kind = 4;
        // getInt throws JSONException when this key is missing, while optInt below gives 0 for a
        // missing key.
        simSlot = json.getInt("commitmentPaymentsCount");
        this.dataSubId = json.optInt("subsequentCommitmentPaymentsCount");
    }

    public SubscriptionState(int simSlot, int dataSubId) {
        this.kind = 3;

        this.simSlot = simSlot;
        this.dataSubId = dataSubId;
    }

    public SubscriptionState(int kind) {
        this.kind = kind;
        // Kind 1 leaves both fields at 0; any other kind starts them at -1.
        switch (kind) {
            case 1:
                return;
            default:
                this.simSlot = -1;
                this.dataSubId = -1;
                return;
        }
    }

    @Override
    public String toString() {
        // Only kind 2 prints the two values in its fixed template; every other kind uses Object's
        // default text.
        switch (this.kind) {
            case 2:
                return "LayoutState{mAvailable=0, mCurrentPosition=0, mItemDirection=0, mLayoutDirection=0, mStartLine="
                        + simSlot + ", mEndLine=" + dataSubId + "}";
            default:
                return super.toString();
        }
    }

}
