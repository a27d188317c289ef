package app.login;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.*;
import android.os.Looper;
import android.util.Log;
import android.view.*;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import androidx.appcompat.widget.Toolbar;
import androidx.profileinstaller.ProfileInstallReceiver;
import app.recorder.UnexpectedStateException;
import appbar.ToolbarBar;
import com.android.internal.view.StandaloneActionMode;
import com.android.internal.widget.ActionBarContextView;
import events.CallbackHolder;
import events.EventEmitter;
import inject.ValueFactory;
import io.flutter.plugin.editing.l_2;
import java.lang.reflect.Proxy;
import java.util.*;
import menu.MenuModel;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.annotation.*;
import org.robolectric.shadows.*;
import recycler.*;
import state.*;
import textinput.*;

@RunWith(RobolectricTestRunner.class)
public class HolderRolesTest {
    @Implements(InputMethodManager.class)
    public static class Imm extends ShadowInputMethodManager {
        static int restarts;
        @Implementation protected void restartInput(View v) { restarts++; }
    }

    Context ctx;
    List<String> calls = new ArrayList<>();
    boolean answer;

    @Before public void setUp() { ctx = RuntimeEnvironment.getApplication(); }

    /** A fake of interface c that records each call's name and int first argument. */
    <T> T fake(Class<T> c) {
        return c.cast(Proxy.newProxyInstance(c.getClassLoader(), new Class<?>[]{c}, (p, m, a) -> {
            calls.add(m.getName() + (a != null && a[0] instanceof Integer ? a[0] : ""));
            return m.getReturnType() == boolean.class ? (Object) answer : m.getReturnType() == int.class ? (Object) 0 : null;
        }));
    }

    @Test public void storedStateAcceptsByKind() {
        WrapperHolder h = new WrapperHolder(11);
        DataState d1 = new DataState("a", 1), d2 = new DataState("b", 2);
        assertSame(Uninitialized.INSTANCE, h.getState());
        h.setState(d2);
        h.setState(d1);
        h.setState(new DataState("c", 2));
        assertSame(d2, h.getState());
        ReadFailure f = new ReadFailure(new Exception(), 0);
        h.setState(f);
        assertSame(d2, h.getState());
        h = new WrapperHolder(11);
        h.setState(f);
        h.setState(d1);
        assertSame(d1, h.getState());
        FinalState fin = new FinalState(new Exception());
        h.setState(fin);
        h.setState(new DataState("d", 9));
        assertSame(fin, h.getState());
        h = new WrapperHolder(11);
        h.setState(new StoreState(0) {});
        WrapperHolder odd = h;
        assertThrows(UnexpectedStateException.class, () -> odd.setState(d1));
    }

    @Test public void contentInfoDelegates() {
        ClipData clip = ClipData.newPlainText("l", "t");
        ContentInfo info = new ContentInfo.Builder(clip, ContentInfo.SOURCE_INPUT_METHOD)
                .setFlags(ContentInfo.FLAG_CONVERT_TO_PLAIN_TEXT).build();
        WrapperHolder h = new WrapperHolder(info);
        assertSame(clip, h.getClip());
        assertEquals(ContentInfo.FLAG_CONVERT_TO_PLAIN_TEXT, h.getFlags());
        assertEquals(ContentInfo.SOURCE_INPUT_METHOD, h.getSource());
        assertSame(info, h.unwrap());
        assertEquals("ContentInfoCompat{" + info + "}", h.toString());
        assertTrue(new WrapperHolder(0).toString().startsWith("app.login.WrapperHolder@"));
    }

    @Test public void profileInstallResultsLoggedAndSet() {
        ProfileInstallReceiver r = new ProfileInstallReceiver();
        r.setPendingResult(new BroadcastReceiver.PendingResult(0, null, null, 0, true, false, null, 0, 0));
        Throwable t = new Exception();
        String[] names = {"INSTALL_SUCCESS", "ALREADY_INSTALLED", "UNSUPPORTED_ART_VERSION", "NOT_WRITABLE",
                "DESIRED_FORMAT_UNSUPPORTED", "BASELINE_PROFILE_NOT_FOUND", "IO_EXCEPTION", "PARSE_EXCEPTION", null,
                "INSTALL_SKIP_FILE_SUCCESS", "DELETE_SKIP_FILE_SUCCESS", null};
        for (int code = 1; code <= 12; code++) {
            new WrapperHolder(r, 8).reportResult(code, t);
            ShadowLog.LogItem log = ShadowLog.getLogsForTag("ProfileInstaller").get(code - 1);
            boolean error = code >= 6 && code <= 8;
            assertEquals(names[code - 1] == null ? "" : "RESULT_" + names[code - 1], log.msg);
            assertEquals(error ? Log.ERROR : Log.DEBUG, log.type);
            assertSame(error ? t : null, log.throwable);
            assertEquals(code, r.getResultCode());
        }
    }

    @Test public void packageNameProvider() {
        assertEquals(ctx.getPackageName(), new WrapperHolder((ValueFactory) () -> ctx, 0).get());
        Context none = new ContextWrapper(ctx) { @Override public String getPackageName() { return null; } };
        NullPointerException e = assertThrows(NullPointerException.class,
                () -> new WrapperHolder((ValueFactory) () -> none, 0).get());
        assertEquals("Cannot return null from a non-@Nullable @Provides method", e.getMessage());
    }

    @Test public void eventStreamHandlerSetsAndClears() {
        CallbackHolder owner = new CallbackHolder();
        EventEmitter sink = fake(EventEmitter.class);
        WrapperHolder h = new WrapperHolder(owner, 0);
        h.setCallback(sink);
        assertSame(sink, owner.callback);
        h.onCancel();
        assertNull(owner.callback);
    }

    @Test public void verticalBounds() {
        FrameLayout parent = new FrameLayout(ctx);
        parent.setPadding(0, 7, 0, 9);
        View child = new View(ctx);
        parent.addView(child);
        ItemParams p = new ItemParams(10, 10);
        p.topMargin = 6;
        p.bottomMargin = 8;
        p.decorInsets.set(0, 4, 0, 4);
        parent.layout(0, 0, 100, 200);
        child.setLayoutParams(p);
        child.layout(0, 50, 10, 100);
        WrapperHolder h = new WrapperHolder(new ListLayout(parent), 0);
        assertSame(child, h.getChildView(0));
        assertEquals(7, h.getChildCount());
        assertEquals(191, h.getAvailableCount());
        assertEquals(40, h.getLeftInset(child));
        assertEquals(112, h.getRightInset(child));
    }

    @Test public void menuPanelToggles() {
        boolean[] showing = {true};
        Toolbar bar = new Toolbar(ctx) { @Override public boolean isOverflowMenuShowing() { return showing[0]; } };
        WrapperHolder h = new WrapperHolder(new ToolbarBar(bar, fake(Window.Callback.class)), 0);
        MenuModel menu = new MenuModel(ctx);
        h.togglePanel(menu);
        showing[0] = false;
        h.togglePanel(menu);
        answer = true;
        h.togglePanel(menu);
        assertEquals(List.of("onPanelClosed108", "onPreparePanel0", "onPreparePanel0", "onMenuOpened108"), calls);
        assertFalse(h.onMenuItemSelected(menu, null));
    }

    @Test @Config(qualifiers = "xhdpi", shadows = Imm.class) public void textInputEditing() {
        l_2 ed = new l_2(new View(ctx));
        WrapperHolder h = new WrapperHolder(ed, 0);
        InputConfig cfg = new InputConfig(new AutofillInfo(new EditState("ab", -1, -1)));
        ed.m = new android.graphics.Rect();
        h.startEditing(5, cfg);
        assertSame(cfg, ed.f);
        assertEquals(2, ed.e.simSlot);
        assertEquals(5, ed.e.dataSubId);
        assertEquals("ab", ed.h.toString());
        assertTrue(ed.i);
        assertNull(ed.m);
        double[] m = {1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1, 0, 10.3, 5.2, 0, 1};
        h.updateCompositionRect(10, 2, m);
        assertEquals(new android.graphics.Rect(20, 10, 41, 15), ed.m);
        h.updateCompositionRect(10, 2, new double[]{1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 2});
        assertEquals(new android.graphics.Rect(0, 0, 10, 2), ed.m);
        Imm.restarts = 0;
        String[] texts = {"hello", "hello", "help!", "help", "x", "y"};
        int[] ends = {5, 5, 5, 4, -1, -1}, restarts = {1, 1, 2, 3, 4, 4};
        for (int i = 0; i < texts.length; i++) {
            h.updateEditingValue(new EditState(texts[i], ends[i] < 0 ? -1 : 0, ends[i]));
            assertEquals(restarts[i], Imm.restarts);
        }
        assertEquals("y", ed.h.toString());
    }

    @Test public void staticHelpers() {
        for (char c : "0123456789#*/:+ a".toCharArray()) assertEquals("" + c, "/:+ a".indexOf(c) < 0, WrapperHolder.isDialChar(c));
        WrapperHolder d = WrapperHolder.obtainDefault();
        assertSame(d, WrapperHolder.obtainDefault());
        assertEquals(2, d.kind);
        assertNull(d.target);
        WrapperHolder.networkInstance = null;
        WrapperHolder n = WrapperHolder.obtainNetworkHolder(ctx);
        assertSame(ctx.getSystemService(Context.CONNECTIVITY_SERVICE), n.target);
        assertSame(n, WrapperHolder.obtainNetworkHolder(ctx));
    }

    @Test public void clickHandlerKinds2To4() {
        new ClickHandler(new g.d_2(fake(DialogInterface.class)), 2).onClick(null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("dismiss"), calls);
        ActionMode mode = new StandaloneActionMode(ctx, new ActionBarContextView(ctx), fake(ActionMode.Callback.class), false);
        new ClickHandler(new j.a_2(mode), 3).onClick(null);
        assertEquals(List.of("dismiss", "onDestroyActionMode"), calls);
        Toolbar bar = new Toolbar(ctx);
        bar.M = new l.n1_2();
        View av = new View(ctx);
        bar.M.b = new k.p_2(av, bar.M);
        new ClickHandler(bar, 4).onClick(null);
        assertEquals(View.GONE, av.getVisibility());
        assertNull(bar.M.b);
        new ClickHandler(bar, 4).onClick(null);
        bar.M = null;
        new ClickHandler(bar, 4).onClick(null);
    }
}
