package app.login;

import android.content.Context;
import android.telephony.TelephonyManager;

/**
 * The SIM operator reader, over the SDK's store context.
 */
public final class OperatorInfo {
    public static final OperatorInfo carrier = new OperatorInfo();

    /** The SIM's MCC+MNC (e.g. "46000"), "" without a usable SIM. */
    public String getOperator(boolean cellular) {
        Context context = CryptoUtils.appContext;
        if (!cellular || context == null) {
            return "";
        }
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String operator = tm == null ? null : tm.getSimOperator();
        return operator == null ? "" : operator;
    }

    /** "1" China Mobile, "2" China Unicom, "3" China Telecom, "0" other or unknown. */
    public String getOperatorType(String operator, boolean cellular) {
        if (!cellular || operator == null) {
            return "0";
        }
        switch (operator) {
            case "46000": case "46002": case "46004": case "46007": case "46008": return "1";
            case "46001": case "46006": case "46009": return "2";
            case "46003": case "46005": case "46011": return "3";
            default: return "0";
        }
    }
}
