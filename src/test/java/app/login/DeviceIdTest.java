/*
 * Tests of device-id reading and of the default data subscription. The OAID kinds read a content
 * provider, a bound Binder service spoken to through raw Parcels, or a vendor class, and the test
 * expects "" when a source is missing. The subscription read keeps a static timestamp for a
 * 5-second reuse window and a brand-dependent dual-SIM rule. setUp and tearDown reset that
 * timestamp and DeviceInfo.brand, because both are static and one test would otherwise change what
 * the next one reads.
 */
package app.login;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;
import android.telephony.TelephonyManager;

import java.util.concurrent.CountDownLatch;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSubscriptionManager;

@RunWith(RobolectricTestRunner.class)
public class DeviceIdTest {
    /**
     * The interface token that Svc checks on every transaction, so the proxy and the service must
     * write the same descriptor.
     */
    static final String SVC = "com.hihonor.cloudservice.oaid.IOAIDService";
    Application app;

    /** Serves every authority: rows (value=authority, _id, sim_id) = (5, 0) and (7, 1); call gives code 0. */
    public static class P extends ContentProvider {
        public boolean onCreate() { return true; }
        public Cursor query(Uri u, String[] p, String s, String[] a, String o) {
            // The value column holds the queried authority, so an asserted id names the provider
            // that answered.
            MatrixCursor c = new MatrixCursor(new String[] {"value", "_id", "sim_id"});
            c.addRow(new Object[] {u.getAuthority(), 5, 0});
            c.addRow(new Object[] {u.getAuthority(), 7, 1});
            return c;
        }
        public Bundle call(String m, String a, Bundle e) {
            Bundle b = new Bundle();
            b.putInt("code", 0);
            // The id is the called method name plus a fixed suffix, so the assertion also shows
            // which method the code called.
            b.putString("id", m + "@nubia");
            return b;
        }
        public String getType(Uri u) { return null; }
        public Uri insert(Uri u, ContentValues v) { return null; }
        public int delete(Uri u, String s, String[] a) { return 0; }
        public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
    }

    /** The Honor OAID service: answers code 2 with the id and 3 with the limit flag, or fails. */
    static class Svc extends Binder {
        boolean fail;

        @Override
        protected boolean onTransact(int code, Parcel d, Parcel r, int f) throws RemoteException {
            // Throws when the caller wrote a different interface token, which fails the
            // transaction.
            d.enforceInterface(SVC);
            // The callback binder is read before the fail check, so the failing path consumes the
            // same request layout.
            IBinder cb = d.readStrongBinder();
            if (fail) {
                // A written exception makes the caller's readException rethrow it as a
                // SecurityException. oaidProxyRethrows depends on this.
                r.writeException(new SecurityException("denied"));
                return true;
            }
            Parcel p = Parcel.obtain();
            // The reply is pushed to the callback as a separate transaction: token, two ints and
            // then the Bundle.
            p.writeInterfaceToken(OAIDCallback.DESCRIPTOR);
            p.writeInt(0);
            p.writeInt(1);
            Bundle b = new Bundle();
            // Transaction code 2 carries the id "oa3". Any other code carries the limit flag true.
            if (code == 2) b.putString("oa_id_flag", "oa3");
            else b.putBoolean("oa_id_limit_state", true);
            b.writeToParcel(p, 0);
            // Transaction code 1 on the callback, with no reply parcel.
            cb.transact(1, p, null, 0);
            p.recycle();
            r.writeNoException();
            return true;
        }
    }

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Zero means no previous read, so the first read in each test always queries.
        WrapperHolder.lastSubscriptionQueryTime = 0;
    }

    @After
    public void tearDown() {
        // A test that sets a brand must not leak it into later tests.
        DeviceInfo.brand = Build.BRAND;
        WrapperHolder.lastSubscriptionQueryTime = 0;
    }

    static void serve(String... authorities) {
        // Each authority gets its own provider instance, and each answers with the same two rows.
        for (String a : authorities) Robolectric.buildContentProvider(P.class).create(a);
    }

    @Test // kinds 1, 2, 4 read their content providers; kind 3 the Honor advertising-id service
    public void oaidKindsReadTheirSources() {
        serve("com.meizu.flyme.openidsdk", "cn.nubia.identity", "com.vivo.vms.IdProvider");
        Svc svc = new Svc();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName("com.hihonor.id", "S"), svc);
        // Bind calls deliver onServiceConnected at once, so kind 3 gets the binder without waiting
        // on the looper.
        shadowOf(app).setBindServiceCallsOnServiceConnectedDirectly(true);
        assertEquals("com.meizu.flyme.openidsdk", new OaidProvider(app, 1).getOaid());
        assertEquals("getOAID@nubia", new OaidProvider(app, 2).getOaid());
        assertEquals("oa3", new OaidProvider(app, 3).getOaid());
        assertEquals("com.vivo.vms.IdProvider", new OaidProvider(app, 4).getOaid());
    }

    @Test // kind 0 reads the vendor IdProviderImpl; no providers, no Honor service, no KeyguardManager.obtainOaid: ""
    public void oaidVendorClassAndMissingSources() {
        // Binding the vendor service action fails, so kind 3 has no source and returns "".
        shadowOf(app).declareActionUnbindable("com.hihonor.id.HnOaIdService");
        for (int kind = 1; kind <= 5; kind++) assertEquals("", new OaidProvider(app, kind).getOaid());
        // Kind 0 yields "oaid-" followed by the package name.
        assertEquals("oaid-" + app.getPackageName(), new OaidProvider(app, 0).getOaid());
    }

    @Test // register and unregister rethrow a remote exception
    public void oaidProxyRethrows() {
        Svc svc = new Svc();
        svc.fail = true;
        OAIDServiceProxy proxy = new OAIDServiceProxy();
        proxy.remote = svc;
        // The latch starts at 2. The proxy must throw before any callback could count it down.
        OAIDCallback callback = new OAIDCallback(new AdInfo(), new CountDownLatch(2));
        assertThrows(SecurityException.class, () -> proxy.registerCallback(callback));
        assertThrows(SecurityException.class, () -> proxy.unregisterCallback(callback));
    }

    static SubscriptionState read(WrapperHolder h, int defaultSub, boolean enabled) {
        // Sets the default data subscription that the read picks up, then returns the state the
        // holder stored as target.
        ShadowSubscriptionManager.setDefaultDataSubscriptionId(defaultSub);
        h.readDefaultSubscription(RuntimeEnvironment.getApplication(), enabled);
        return (SubscriptionState) h.target;
    }

    @Test // default data subscription, HUAWEI dual-SIM slot rule with the SIM table, 5-second window
    public void simSubscriptionRead() {
        WrapperHolder h = new WrapperHolder(2, false);
        SubscriptionState s = read(h, 7, true);
        // Outside the dual-SIM rule there is no slot, -1, and the sub id is the default
        // subscription, 7.
        assertEquals(-1, s.simSlot);
        assertEquals(7, s.dataSubId);
        // One second later, the read inside the 5-second window returns the same object even
        // though the default changed to 3.
        WrapperHolder.lastSubscriptionQueryTime -= 1000;
        assertSame(s, read(h, 3, true));
        // Six seconds after the first read, the window has passed and a fresh query gives 3.
        WrapperHolder.lastSubscriptionQueryTime -= 5000;
        assertEquals(3, read(h, 3, true).dataSubId);
        serve("telephony");
        DeviceInfo.brand = "huawei";
        // Two phones, the brand value checked by the dual-SIM rule, and the provider's SIM table
        // switch the read to the table.
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setPhoneCount(2);
        WrapperHolder.lastSubscriptionQueryTime = 0;
        // With enabled false, the sub id is -1 and the query time stays 0, so the next read is not
        // held back by the window.
        s = read(h, 1, false);
        assertEquals(-1, s.dataSubId);
        assertEquals(0, WrapperHolder.lastSubscriptionQueryTime);
        s = read(h, 1, true);
        // The provider's second row, _id 7 with sim_id 1, gives slot 1 and sub id 7.
        assertEquals(1, s.simSlot);
        assertEquals(7, s.dataSubId);
    }

    @Test // installment JSON (first key required, second optional) and kind 2's LayoutState text
    public void subscriptionStateOtherForms() throws Exception {
        // The first installment key fills simSlot. The absent second key leaves dataSubId at 0.
        SubscriptionState s = new SubscriptionState(new JSONObject("{\"commitmentPaymentsCount\":3}"));
        assertEquals(3, s.simSlot);
        assertEquals(0, s.dataSubId);
        // Only the second key is present, so the required first key is missing and the constructor
        // throws.
        assertThrows(JSONException.class,
                () -> new SubscriptionState(new JSONObject("{\"subsequentCommitmentPaymentsCount\":2}")));
        // Kind 2 formats its text with fixed field values: zeros and -1 for both lines.
        assertEquals("LayoutState{mAvailable=0, mCurrentPosition=0, mItemDirection=0, mLayoutDirection=0,"
                + " mStartLine=-1, mEndLine=-1}", new SubscriptionState(2).toString());
    }
}
