/*
 * Tests that WrapperHolder plays a different role depending on what it wraps and its kind number.
 * The roles covered are stored-state acceptance, ContentInfo delegation, profile-install result
 * reporting, package-name providing, event stream set and clear, vertical child bounds, menu panel
 * toggling, text-input editing and the static helpers. The last test covers ClickHandler kinds 2
 * to 4. fake() builds interface proxies that append each call to calls, and the answer field sets
 * what their boolean methods return. The Imm shadow counts input restarts instead of performing
 * them.
 */
package app.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.graphics.Rect;
import android.os.Looper;
import android.util.Log;
import android.view.ActionMode;
import android.view.ContentInfo;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;

import androidx.appcompat.app.AlertController;
import androidx.appcompat.view.menu.MenuItemImpl;
import androidx.appcompat.widget.Toolbar;
import androidx.profileinstaller.ProfileInstallReceiver;

import app.recorder.UnexpectedStateException;

import appbar.ToolbarBar;

import com.android.internal.view.StandaloneActionMode;
import com.android.internal.widget.ActionBarContextView;

import events.CallbackHolder;
import events.EventEmitter;

import inject.ValueFactory;

import io.flutter.plugin.editing.TextInputPlugin;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import menu.MenuModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowInputMethodManager;
import org.robolectric.shadows.ShadowLog;

import recycler.ItemParams;
import recycler.ListLayout;

import state.DataState;
import state.FinalState;
import state.ReadFailure;
import state.StoreState;
import state.Uninitialized;

import textinput.EditState;
import textinput.InputConfig;

@RunWith(RobolectricTestRunner.class)
public class HolderRolesTest {
    @Implements(InputMethodManager.class)
    public static class Imm extends ShadowInputMethodManager {
        /**
         * Static, so textInputEditing sets it to 0 right before the updates it counts.
         */
        static int restarts;

        @Implementation
        protected void restartInput(View view) {
            // Counts the call and does nothing else, so the test can count restarts.
            restarts++;
        }
    }

    Context context = RuntimeEnvironment.getApplication();
    List<String> calls = new ArrayList<>();
    boolean answer;

    /** A fake of interface type that records each call's name and int first argument. */
    <T> T fake(Class<T> type) {
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, (proxy, method, arguments) -> {
            // Records the name with the first argument appended when it is an Integer, for example
            // "onPanelClosed108". Other calls record the bare name, such as "dismiss".
            calls.add(method.getName() + (arguments != null && arguments[0] instanceof Integer ? arguments[0] : ""));
            // boolean methods return answer, int methods return 0, and all other methods, void
            // ones included, return null.
            return method.getReturnType() == boolean.class ? (Object) answer : method.getReturnType() == int.class ? (Object) 0 : null;
        }));
    }

    @Test
    public void storedStateAcceptsByKind() {
        WrapperHolder holder = new WrapperHolder(11);
        DataState first = new DataState("a", 1);
        DataState second = new DataState("b", 2);
        // A new holder starts in the shared Uninitialized instance.
        assertSame(Uninitialized.INSTANCE, holder.getState());
        holder.setState(second);
        // Across these three sets only the first is kept. A later data state with number 1, or
        // with the equal number 2, does not replace it.
        holder.setState(first);
        holder.setState(new DataState("c", 2));
        assertSame(second, holder.getState());
        ReadFailure failure = new ReadFailure(new Exception(), 0);
        holder.setState(failure);
        // A read failure does not replace the data state it follows.
        assertSame(second, holder.getState());
        holder = new WrapperHolder(11);
        holder.setState(failure);
        // After a failure, a data state is taken even though its number is only 1.
        holder.setState(first);
        assertSame(first, holder.getState());
        FinalState finalState = new FinalState(new Exception());
        holder.setState(finalState);
        holder.setState(new DataState("d", 9));
        // A final state sticks: a later data state, even with number 9, is ignored.
        assertSame(finalState, holder.getState());
        WrapperHolder odd = new WrapperHolder(11);
        odd.setState(new StoreState(0) {});
        // From a state of an unknown subclass, setting any state throws UnexpectedStateException.
        assertThrows(UnexpectedStateException.class, () -> odd.setState(first));
    }

    @Test
    public void contentInfoDelegates() {
        ClipData clip = ClipData.newPlainText("l", "t");
        ContentInfo info = new ContentInfo.Builder(clip, ContentInfo.SOURCE_INPUT_METHOD)
                .setFlags(ContentInfo.FLAG_CONVERT_TO_PLAIN_TEXT).build();
        WrapperHolder holder = new WrapperHolder(info);
        assertSame(clip, holder.getClip());
        assertEquals(ContentInfo.FLAG_CONVERT_TO_PLAIN_TEXT, holder.getFlags());
        assertEquals(ContentInfo.SOURCE_INPUT_METHOD, holder.getSource());
        assertSame(info, holder.unwrap());
        // toString wraps the ContentInfo's own text in "ContentInfoCompat{...}".
        assertEquals("ContentInfoCompat{" + info + "}", holder.toString());
        // Kind 0 with a non-ContentInfo argument falls back to Object's default toString.
        assertTrue(new WrapperHolder(0).toString().startsWith("app.login.WrapperHolder@"));
    }

    @Test
    public void profileInstallResultsLoggedAndSet() {
        ProfileInstallReceiver receiver = new ProfileInstallReceiver();
        // A PendingResult made directly lets setResultCode work without a real broadcast.
        receiver.setPendingResult(new BroadcastReceiver.PendingResult(0, null, null, 0, true, false, null, 0, 0));
        Throwable cause = new Exception();
        String[] names = {"INSTALL_SUCCESS", "ALREADY_INSTALLED", "UNSUPPORTED_ART_VERSION", "NOT_WRITABLE",
                "DESIRED_FORMAT_UNSUPPORTED", "BASELINE_PROFILE_NOT_FOUND", "IO_EXCEPTION", "PARSE_EXCEPTION", null,
                "INSTALL_SKIP_FILE_SUCCESS", "DELETE_SKIP_FILE_SUCCESS", null};
        for (int code = 1; code <= 12; code++) {
            new WrapperHolder(receiver, 8).reportResult(code, cause);
            // Each report adds one log line, so the entry at index code - 1 belongs to this code.
            ShadowLog.LogItem log = ShadowLog.getLogsForTag("ProfileInstaller").get(code - 1);
            // Codes 6 to 8 log at ERROR with the cause. Every other code logs at DEBUG with no
            // throwable. For example, code 7 gives "RESULT_IO_EXCEPTION" at ERROR.
            boolean error = code >= 6 && code <= 8;
            // Codes 9 and 12 have no name, so their message is empty. Each code is still stored as
            // the result code.
            assertEquals(names[code - 1] == null ? "" : "RESULT_" + names[code - 1], log.msg);
            assertEquals(error ? Log.ERROR : Log.DEBUG, log.type);
            assertSame(error ? cause : null, log.throwable);
            assertEquals(code, receiver.getResultCode());
        }
    }

    @Test
    public void packageNameProvider() {
        assertEquals(context.getPackageName(), new WrapperHolder((ValueFactory) () -> context, 0).get());
        Context none = new ContextWrapper(context) {
            @Override
            public String getPackageName() {
                return null;
            }
        };
        NullPointerException error = assertThrows(NullPointerException.class,
                () -> new WrapperHolder((ValueFactory) () -> none, 0).get());
        // A null package name is rejected with this NullPointerException message.
        assertEquals("Cannot return null from a non-@Nullable @Provides method", error.getMessage());
    }

    @Test
    public void eventStreamHandlerSetsAndClears() {
        CallbackHolder owner = new CallbackHolder();
        EventEmitter sink = fake(EventEmitter.class);
        WrapperHolder holder = new WrapperHolder(owner, 0);
        holder.setCallback(sink);
        // The holder stores the sink on its owner, and onCancel clears it back to null.
        assertSame(sink, owner.callback);
        holder.onCancel();
        assertNull(owner.callback);
    }

    @Test
    public void verticalBounds() {
        FrameLayout parent = new FrameLayout(context);
        parent.setPadding(0, 7, 0, 9);
        View child = new View(context);
        parent.addView(child);
        ItemParams params = new ItemParams(10, 10);
        params.topMargin = 6;
        params.bottomMargin = 8;
        params.decorInsets.set(0, 4, 0, 4);
        parent.layout(0, 0, 100, 200);
        // The params are set after the parent's layout and before the child's, so getChild* read
        // these margins and decor insets.
        child.setLayoutParams(params);
        child.layout(0, 50, 10, 100);
        WrapperHolder holder = new WrapperHolder(new ListLayout(parent), 0);
        assertSame(child, holder.getChildView(0));
        assertEquals(7, holder.getParentStart());
        // The parent end is its height minus the bottom padding: 200 - 9 = 191. The start is the
        // top padding, 7.
        assertEquals(191, holder.getParentEnd());
        // The child start is its top minus the top margin and the top decor inset: 50 - 6 - 4 =
        // 40.
        assertEquals(40, holder.getChildStart(child));
        // The child end is its bottom plus the bottom margin and the bottom decor inset: 100 + 8 +
        // 4 = 112.
        assertEquals(112, holder.getChildEnd(child));
    }

    @Test
    public void menuPanelToggles() {
        boolean[] showing = {true};
        Toolbar bar = new Toolbar(context) {
            @Override
            public boolean isOverflowMenuShowing() {
                return showing[0];
            }
        };
        WrapperHolder holder = new WrapperHolder(new ToolbarBar(bar, fake(Window.Callback.class)), 0);
        MenuModel menu = new MenuModel(context);
        // With the overflow menu showing, the toggle closes the panel and records
        // onPanelClosed108.
        holder.togglePanel(menu);
        showing[0] = false;
        // With the menu hidden and prepare returning false (answer), the menu is prepared but not
        // opened.
        holder.togglePanel(menu);
        answer = true;
        // With prepare returning true, the menu is prepared and then opened, which records
        // onMenuOpened108.
        holder.togglePanel(menu);
        assertEquals(List.of("onPanelClosed108", "onPreparePanel0", "onPreparePanel0", "onMenuOpened108"), calls);
        // Selecting an item is not handled, so it returns false.
        assertFalse(holder.onMenuItemSelected(menu, null));
    }

    @Test
    @Config(qualifiers = "xhdpi", shadows = Imm.class)
    public void textInputEditing() {
        TextInputPlugin editing = new TextInputPlugin(new View(context));
        WrapperHolder holder = new WrapperHolder(editing, 0);
        InputConfig config = new InputConfig(new AutofillInfo(new EditState("ab", -1, -1)));
        editing.lastClientRect = new Rect();
        // Starts editing client 5 with an EditState whose selection is -1, -1.
        holder.startEditing(5, config);
        assertSame(config, editing.configuration);
        // The input target records 2 and the client id 5 in the fields named here.
        assertEquals(2, editing.inputTarget.simSlot);
        assertEquals(5, editing.inputTarget.dataSubId);
        assertEquals("ab", editing.mEditable.toString());
        assertTrue(editing.mRestartInputPending);
        // Starting again marks a restart as pending and clears the old client rectangle.
        assertNull(editing.lastClientRect);
        double[] matrix = {1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1, 0, 10.3, 5.2, 0, 1};
        holder.updateCompositionRect(10, 2, matrix);
        // The column-major matrix moves by (10.3, 5.2). The corners are (10.3, 5.2) and (20.3,
        // 7.2), and times density 2 they are (20.6, 10.4) and (40.6, 14.4). The minimum is floored
        // and the maximum ceiled, which gives (20, 10, 41, 15).
        assertEquals(new Rect(20, 10, 41, 15), editing.lastClientRect);
        holder.updateCompositionRect(10, 2, new double[] {1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 2});
        // w = 2 halves the corners to (0, 0) and (5, 1), and density 2 brings them back to (0, 0,
        // 10, 2).
        assertEquals(new Rect(0, 0, 10, 2), editing.lastClientRect);
        Imm.restarts = 0;
        String[] texts = {"hello", "hello", "help!", "help", "x", "y"};
        int[] ends = {5, 5, 5, 4, -1, -1};
        // The expected running restart counts: the repeated "hello" adds none, as does the final
        // "y" after "x". Every other update adds one.
        int[] restarts = {1, 1, 2, 3, 4, 4};
        for (int i = 0; i < texts.length; i++) {
            holder.updateEditingValue(new EditState(texts[i], ends[i] < 0 ? -1 : 0, ends[i]));
            assertEquals(restarts[i], Imm.restarts);
        }
        // Even the update that caused no restart still replaced the editable text.
        assertEquals("y", editing.mEditable.toString());
    }

    @Test
    public void staticHelpers() {
        for (char character : "0123456789#*/:+ a".toCharArray()) {
            // Digits, '#' and '*' are dial characters. '/', ':', '+', space and letters are not.
            assertEquals("" + character, "/:+ a".indexOf(character) < 0, WrapperHolder.isDialChar(character));
        }
        WrapperHolder defaultHolder = WrapperHolder.obtainDefault();
        // obtainDefault returns one shared instance of kind 2 with no target.
        assertSame(defaultHolder, WrapperHolder.obtainDefault());
        assertEquals(2, defaultHolder.kind);
        assertNull(defaultHolder.target);
        // Cleared first so this call creates the holder, and the next call must return that same
        // one.
        WrapperHolder.networkInstance = null;
        WrapperHolder networkHolder = WrapperHolder.obtainNetworkHolder(context);
        assertSame(context.getSystemService(Context.CONNECTIVITY_SERVICE), networkHolder.target);
        assertSame(networkHolder, WrapperHolder.obtainNetworkHolder(context));
    }

    @Test
    public void clickHandlerKinds2To4() {
        new ClickHandler(new AlertController(fake(DialogInterface.class)), 2).onClick(null);
        // Kind 2's dismiss runs from the main looper, so it is idled before the check.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("dismiss"), calls);
        ActionMode mode = new StandaloneActionMode(context, new ActionBarContextView(context), fake(ActionMode.Callback.class), false);
        // Kind 3 finishes the action mode, which reaches its callback as onDestroyActionMode.
        new ClickHandler(new androidx.appcompat.view.ActionMode(mode), 3).onClick(null);
        assertEquals(List.of("dismiss", "onDestroyActionMode"), calls);
        Toolbar bar = new Toolbar(context);
        bar.mExpandedMenuPresenter = new Toolbar.ExpandedActionViewMenuPresenter();
        View actionView = new View(context);
        bar.mExpandedMenuPresenter.mCurrentExpandedItem = new MenuItemImpl(actionView, bar.mExpandedMenuPresenter);
        new ClickHandler(bar, 4).onClick(null);
        // Kind 4 collapses the expanded action view: the view is hidden and the current item
        // cleared.
        assertEquals(View.GONE, actionView.getVisibility());
        assertNull(bar.mExpandedMenuPresenter.mCurrentExpandedItem);
        // A second click with nothing expanded, and then one with no presenter, must both return
        // without throwing.
        new ClickHandler(bar, 4).onClick(null);
        bar.mExpandedMenuPresenter = null;
        new ClickHandler(bar, 4).onClick(null);
    }
}
