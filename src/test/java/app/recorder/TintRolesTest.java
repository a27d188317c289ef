package app.recorder;

import static android.graphics.PorterDuff.Mode.*;
import static app.recorder.RecordMethodHandler.*;
import static com.google.crypto.tink.proto.KeyData.KeyMaterialType.SYMMETRIC;
import static com.google.crypto.tink.proto.OutputPrefixType.*;
import static org.junit.Assert.*;

import android.R.attr;
import android.R.dimen;
import android.R.id;
import android.content.Context;
import android.content.res.ColorStateList;
import android.view.ContextThemeWrapper;
import android.graphics.*;
import android.graphics.drawable.*;
import com.google.crypto.tink.proto.OutputPrefixType;
import com.google.crypto.tink.shaded.protobuf.ByteString;
import java.security.GeneralSecurityException;
import java.util.HashMap;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import transport.*;
import widget.ResourceManager;

@RunWith(RobolectricTestRunner.class)
public class TintRolesTest {
    Context app = RuntimeEnvironment.getApplication();
    // themed by the manifest's application theme, as the app's activities are
    Context ctx = new ContextThemeWrapper(app, app.getApplicationInfo().theme);
    static final int[][] STATES = {{attr.state_enabled}, {attr.state_enabled, attr.state_checked}, {attr.state_enabled, attr.state_focused}, {}};

    static String colors(ColorStateList l) {
        if (l == null) return null;
        var b = new StringBuilder();
        for (int[] s : STATES) b.append(String.format(" %08x", l.getColorForState(s, 1)));
        return b.substring(1);
    }

    @Test public void iconTintPerDrawableId() {
        var h = new RecordMethodHandler();
        h.channelArgs = new int[]{0x7f070018, 0x7f07003b, 0x7f07001f, 0x7f07001a, 0x7f07001b, 0x7f07001e, 0x7f07001d};
        h.recorders = new int[]{0x7f070043, 0x7f07004d};
        h.receiverHolder = new int[]{0x7f070003, 0x7f070009, 0x7f070004, 0x7f07000a};
        // colours for enabled, checked, focused, disabled under the app theme
        String edit = "8a000000 8a000000 ff008577 24000000";
        Object[] expect = {
                0x7f070014, edit, 0x7f07003d, edit, 0x7f07003e, edit,
                0x7f070042, "4d000000 4d008577 4d000000 1a000000",
                0x7f070041, "fff1f1f1 ff008577 fff1f1f1 42f1f1f1",
                0x7f070008, "ffd6d7d7 ffd6d7d7 ffbbbcbc 42d6d7d7",
                0x7f070002, "00000000 00000000 1f000000 42d6d7d7",
                0x7f070007, "ff008577 ff008577 ff007468 42d6d7d7",
                0x7f07003a, "ff008577 ff008577 ff008577 42008577",
                0x7f070000, null, 0x7f07003f, null};
        for (int i = 0; i < expect.length; i += 2)
            assertEquals(expect[i + 1], colors(h.getIconTint(ctx, (int) expect[i])));
        String[] arrays = {"8a000000 8a000000 8a000000 8a000000", "8a000000 ff008577 ff008577 24000000", "8a000000 ff008577 8a000000 24000000"};
        Object[] fields = {h.channelArgs, h.recorders, h.receiverHolder};
        for (int i = 0; i < 3; i++) for (int id : (int[]) fields[i]) assertEquals(arrays[i], colors(h.getIconTint(ctx, id)));
    }

    @Test public void progressDrawableLayers() {
        // 48dp matches the 48 px stars, which are reused; 64dp redraws them
        for (int dp : new int[]{dimen.app_icon_size, dimen.notification_large_icon_width}) {
            var d = createProgressDrawable(new ResourceManager(), ctx, dp);
            int size = ctx.getResources().getDimensionPixelSize(dp);
            assertEquals(3, d.getNumberOfLayers()); assertArrayEquals(new int[]{id.background, id.secondaryProgress, id.progress},
                    new int[]{d.getId(0), d.getId(1), d.getId(2)});
            BitmapDrawable bg = (BitmapDrawable) d.getDrawable(0), p = (BitmapDrawable) d.getDrawable(2);
            assertSame(bg.getBitmap(), p.getBitmap()); assertEquals(Shader.TileMode.REPEAT, p.getTileModeX()); assertNull(bg.getTileModeX());
            assertArrayEquals(new int[]{size, size}, new int[]{((BitmapDrawable) d.getDrawable(1)).getBitmap().getWidth(), bg.getBitmap().getHeight()});
        }
    }

    @Test public void applyTintMutatesAndFilters() {
        Drawable a = ctx.getDrawable(0x7f07003f), b = ctx.getDrawable(0x7f07003f);
        applyTint(a, Color.RED, null); assertEquals(new PorterDuffColorFilter(Color.RED, SRC_IN), a.getColorFilter());
        assertNull(b.getColorFilter()); applyTint(b, Color.RED, SRC_IN); assertSame(a.getColorFilter(), b.getColorFilter());
        applyTint(b, Color.RED, MULTIPLY); assertEquals(new PorterDuffColorFilter(Color.RED, MULTIPLY), b.getColorFilter());
    }

    @Test public void buildEventAndMetadata() {
        var h = new RecordMethodHandler();
        try { h.build(); fail(); } catch (IllegalStateException e) {
            assertEquals("Missing required properties: transportName encodedPayload eventMillis uptimeMillis autoMetadata", e.getMessage());
        }
        try { h.putMetadata("k", "v"); fail(); } catch (IllegalStateException e) { assertTrue(e.getMessage().contains("autoMetadata")); } var p = new EncodedPayload("json", new byte[1]);
        h.permissionState = "t"; h.channelArgs = p; h.context = 1L; h.activity = 2L; h.recorders = new HashMap<>();
        h.putMetadata("k", "v");
        var e = h.build();
        assertEquals("t null 1 2 {k=v}", e.transportName + " " + e.code + " " + e.eventMillis + " " + e.uptimeMillis + " " + e.autoMetadata);
        assertSame(p, e.encodedPayload);
    }

    @Test public void createChecksIdRequirement() throws Exception {
        var v = ByteString.copyFromUtf8("k");
        var url = "type.googleapis.com/k";
        var raw = create(url, v, SYMMETRIC, RAW, null);
        var tink = create(url, v, SYMMETRIC, TINK, 7);
        assertArrayEquals(new Object[]{url, v, SYMMETRIC, TINK, 7},
                new Object[]{tink.permissionState, tink.context, tink.activity, tink.recorders, tink.receiverHolder});
        assertEquals(com.google.crypto.tink.util.Bytes.copyFrom(url.getBytes()), raw.channelArgs);
        for (Object[] bad : new Object[][]{{RAW, 7}, {TINK, null}})
            try { create(url, v, SYMMETRIC, (OutputPrefixType) bad[0], (Integer) bad[1]); fail(); }
            catch (GeneralSecurityException e) { assertTrue(e.getMessage().contains("id requirement")); }
    }
}
