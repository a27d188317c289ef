/*
 * Robolectric tests for the helpers behind the login page activity: the worker task's logo and
 * page-request kinds, two click-handler kinds, the web clients, the privacy link span and the
 * line-height span. Each test gets a freshly set-up activity from setUp, so fields such as the
 * logo view and the checkbox already exist. Work that the code posts to the main thread only shows
 * up after idle() has drained the main looper, so tests call it before asserting on views.
 */
package app.login;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.text.TextPaint;
import android.util.TypedValue;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.widget.TextView;

import app.auth.ClauseHandler;
import app.browser.WebPanel;
import app.dispatch.ThemeRegistry;
import com.cmic.gen.sdk.view.GenLoginAuthActivity;
import java.io.File;
import java.io.FileOutputStream;
import java.lang.ref.WeakReference;
import java.lang.reflect.Proxy;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class AuthPageTest {
    GenLoginAuthActivity a;

    @Before
    public void setUp() {
        // setup() takes the activity through create, start and resume, so its views are inflated
        // before any test touches them.
        a = Robolectric.buildActivity(GenLoginAuthActivity.class).setup().get();
    }

    static void idle() {
        // Runs every task queued on the paused main looper, such as the post that sets the fetched
        // logo bitmap.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static WebResourceRequest req(String url) {
        // Every method of this proxy returns the parsed Uri. Only getUrl therefore gives a value
        // of its declared type, and that is the only method the web clients under test are
        // expected to call.
        return (WebResourceRequest) Proxy.newProxyInstance(WebResourceRequest.class.getClassLoader(),
                new Class<?>[] {WebResourceRequest.class}, (p, m, x) -> Uri.parse(url));
    }

    @Test // kind 4: fetched from the URL, cached under md5(url), posted; then read from the cache
    public void logoIsFetchedCachedAndReadBack() throws Exception {
        File src = new File(a.getCacheDir(), "logo.png");
        try (FileOutputStream out = new FileOutputStream(src)) {
            // A 3 by 2 bitmap. Its width of 3 later shows that the logo read back from the cache
            // is this same picture.
            Bitmap.createBitmap(3, 2, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // A file: URI, so the fetch reads the PNG from local disk and needs no server.
        String url = src.toURI().toString();
        new WorkerTask(a, url).run();
        idle();
        // The copy is written to the external "LogoFile" directory, named by the MD5 of the URL.
        assertTrue(new File(a.getExternalFilesDir("LogoFile"), CryptoUtils.md5(url)).isFile());
        assertNotNull(a.logo.getDrawable());
        // With the source deleted and the logo cleared, the second run can only fill the logo from
        // the cached copy.
        assertTrue(src.delete());
        a.logo.setImageBitmap(null);
        new WorkerTask(a, url).run();
        idle();
        assertEquals(3, ((BitmapDrawable) a.logo.getDrawable()).getBitmap().getWidth());
    }

    @Test // kind 5: a collected page is skipped; a live one gets logintype 1 and its request answers the ActivityCallback
    public void defaultTaskRunsPageRequest() {
        WorkerTask finished = new WorkerTask();
        // A reference that holds null, as after the page is collected. run must return without
        // doing anything or throwing.
        finished.firstArg = new WeakReference<GenLoginAuthActivity>(null);
        finished.run();
        WorkerTask t = new WorkerTask();
        t.firstArg = new WeakReference<>(a);
        t.run();
        assertEquals(1, a.m.values.get("logintype"));
        // The first line under the AuthnHelper tag shows that the page's request reached its
        // result callback.
        assertTrue(ShadowLog.getLogsForTag("AuthnHelper").get(0).msg.startsWith("login result "));
    }

    @Test // kind 0 stops loading while the dialog still shows, then closes it; kind 1 toggles the checkbox
    public void clickHandlerClosesDialogAndTogglesCheckbox() {
        WebDialog d = new WebDialog(a, "about:blank", null);
        d.show();
        boolean[] stoppedWhileShowing = {false};
        // Swaps in a WebView whose stopLoading records whether the dialog was still showing. This
        // proves that kind 0 stops loading before it dismisses.
        ReflectionHelpers.setField(d, "webView", new WebView(a) {
            @Override
            public void stopLoading() {
                stoppedWhileShowing[0] = d.isShowing();
            }
        });
        new ClickHandler(d, 0).onClick(null);
        assertTrue(stoppedWhileShowing[0]);
        assertFalse(d.isShowing());
        // Kind 1 on the activity flips checkbox p on each click: the first click checks it and the
        // second unchecks it.
        ClickHandler box = new ClickHandler(a, 1);
        box.onClick(null);
        assertTrue(a.p.isChecked());
        box.onClick(null);
        assertFalse(a.p.isChecked());
    }

    @Test // panel mode loads the link in the panel's WebView; dialog mode leaves it to WebView
    public void webClientPanelLoadsLinksDialogDefers() {
        WebView w = new WebView(a);
        // Constructing the panel installs its web client on w. The test then reads that client
        // back through the shadow.
        new WebPanel(w);
        // The link is passed with a different WebView, yet it loads into w, the panel's own view,
        // and the override returns true.
        assertTrue(shadowOf(w).getWebViewClient().shouldOverrideUrlLoading(new WebView(a), req("https://a.test/x")));
        assertEquals("https://a.test/x", shadowOf(w).getLastLoadedUrl());
        WebDialog d = new WebDialog(a, "about:blank", null);
        // The dialog's client returns false, leaving the load to WebView itself, so the last
        // loaded URL stays about:blank.
        assertFalse(shadowOf(d.webView).getWebViewClient().shouldOverrideUrlLoading(d.webView, req("https://a.test/y")));
        assertEquals("about:blank", shadowOf(d.webView).getLastLoadedUrl());
    }

    @Test // click shows the dialog once; colour from the theme, fallback on failure; never underlined
    public void privacySpanShowsDialogAndColoursLink() {
        PrivacyDialog d = new PrivacyDialog(a, "t", "about:blank");
        int[] shows = {0};
        d.setOnShowListener(x -> shows[0]++);
        PrivacyClickableSpan s = new PrivacyClickableSpan(a, new ClauseHandler() {}, "l", "u", d);
        s.onClick(null);
        // The second click, made while the dialog is already showing, must not show it again. The
        // show counter therefore ends at 1.
        s.onClick(null);
        idle();
        assertTrue(d.isShowing());
        assertEquals(1, shows[0]);
        ThemeRegistry reg = ThemeRegistry.getInstance(a);
        ThemeRegistry.Theme old = reg.theme;
        TextPaint p = new TextPaint();
        // A theme with an explicit colour: the span must paint the link in exactly 0xFF123456.
        reg.theme = new ThemeRegistry.Theme(0xFF123456);
        s.updateDrawState(p);
        assertEquals(0xFF123456, p.getColor());
        assertFalse(p.isUnderlineText());
        // With no theme, getting the colour fails and the span falls back to 0xFF0BBE06.
        reg.theme = null;
        s.updateDrawState(p);
        // The old theme is restored before the assertions, so a failed assertion does not leave
        // the shared registry without a theme.
        reg.theme = old;
        assertEquals(0xFF0BBE06, p.getColor());
        assertFalse(p.isUnderlineText());
    }

    @Test // bounds of the whole text; the gap to the text size is split above and below
    public void lineHeightFromBoundsWithGapSplit() {
        TextView tv = new TextView(a);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, 100);
        Rect r = new Rect();
        tv.getPaint().getTextBounds("ace", 0, 3, r);
        Paint.FontMetricsInt fm = new Paint.FontMetricsInt();
        // The span line covers only index 0 to 1, yet the expected metrics come from the bounds of
        // the whole text "ace".
        new TextLineHeightSpan(tv).chooseHeight("ace", 0, 1, 0, 0, fm);
        // Half the gap goes above and half below. For example, bounds of height 60 give a gap of
        // 20, so top = r.top - 20 and bottom = r.bottom + 20.
        float gap = (100 - r.height()) / 2f;
        assertTrue(gap > 0);
        assertEquals((int) (r.top - gap), fm.top);
        assertEquals((int) (r.bottom + gap), fm.bottom);
        assertEquals(fm.top, fm.ascent);
        assertEquals(fm.bottom, fm.descent);
    }
}
