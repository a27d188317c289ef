/*
 * Exercises static and instance helpers of RecordMethodHandler under Robolectric with a context
 * themed like the app's activities. It covers colour lists chosen per drawable id, a three-layer
 * progress drawable sized from a dimension, applying a colour-filter tint, building an Event with
 * metadata, and a factory that checks the id against the output prefix type. Handler fields are
 * assigned directly, and the same fields hold different kinds of values from test to test. Tint
 * results are compared as text produced by colors(), which samples four states.
 */
package app.recorder;

import static android.graphics.PorterDuff.Mode.MULTIPLY;
import static android.graphics.PorterDuff.Mode.SRC_IN;
import static app.recorder.RecordMethodHandler.applyTint;
import static app.recorder.RecordMethodHandler.create;
import static app.recorder.RecordMethodHandler.createProgressDrawable;
import static com.google.crypto.tink.proto.KeyData.KeyMaterialType.SYMMETRIC;
import static com.google.crypto.tink.proto.OutputPrefixType.RAW;
import static com.google.crypto.tink.proto.OutputPrefixType.TINK;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.R.attr;
import android.R.dimen;
import android.R.id;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.view.ContextThemeWrapper;

import com.google.crypto.tink.proto.OutputPrefixType;
import com.google.crypto.tink.shaded.protobuf.ByteString;
import com.google.crypto.tink.util.Bytes;

import java.security.GeneralSecurityException;
import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import transport.EncodedPayload;
import transport.Event;

import widget.ResourceManager;

@RunWith(RobolectricTestRunner.class)
public class TintRolesTest {
    Context app = RuntimeEnvironment.getApplication();
    // themed by the manifest's application theme, as the app's activities are
    Context context = new ContextThemeWrapper(app, app.getApplicationInfo().theme);
    /**
     * Four probe states: enabled, checked, focused, and an empty set that stands for disabled
     * because it lacks state_enabled.
     */
    static final int[][] STATES = {{attr.state_enabled}, {attr.state_enabled, attr.state_checked}, {attr.state_enabled, attr.state_focused}, {}};

    static String colors(ColorStateList list) {
        if (list == null) {
            return null;
        }
        StringBuilder text = new StringBuilder();
        for (int[] state : STATES) {
            // Each state's colour is printed as eight hex digits of ARGB; 1 is the fallback
            // returned when no entry of the list matches the state.
            text.append(String.format(" %08x", list.getColorForState(state, 1)));
        }
        // substring(1) drops the leading space, so four states yield four space-separated words.
        return text.substring(1);
    }

    @Test
    public void iconTintPerDrawableId() {
        RecordMethodHandler handler = new RecordMethodHandler();
        // These arrays supply ids that form tint groups; all ids in one array share one colour
        // list, which the second loop checks.
        handler.channelArgs = new int[] {0x7f070018, 0x7f07003b, 0x7f07001f, 0x7f07001a, 0x7f07001b, 0x7f07001e, 0x7f07001d};
        handler.recorders = new int[] {0x7f070043, 0x7f07004d};
        handler.receiverHolder = new int[] {0x7f070003, 0x7f070009, 0x7f070004, 0x7f07000a};
        // colours for enabled, checked, focused, disabled under the app theme
        String edit = "8a000000 8a000000 ff008577 24000000";
        // Pairs of drawable id and expected colours; the last two ids expect null, meaning no tint
        // list.
        Object[] expect = {
                0x7f070014, edit, 0x7f07003d, edit, 0x7f07003e, edit,
                0x7f070042, "4d000000 4d008577 4d000000 1a000000",
                0x7f070041, "fff1f1f1 ff008577 fff1f1f1 42f1f1f1",
                0x7f070008, "ffd6d7d7 ffd6d7d7 ffbbbcbc 42d6d7d7",
                0x7f070002, "00000000 00000000 1f000000 42d6d7d7",
                0x7f070007, "ff008577 ff008577 ff007468 42d6d7d7",
                0x7f07003a, "ff008577 ff008577 ff008577 42008577",
                0x7f070000, null, 0x7f07003f, null};
        for (int i = 0; i < expect.length; i += 2) {
            assertEquals(expect[i + 1], colors(handler.getIconTint(context, (int) expect[i])));
        }
        // One colour string per array, in the order channelArgs, recorders, receiverHolder.
        String[] arrays = {"8a000000 8a000000 8a000000 8a000000", "8a000000 ff008577 ff008577 24000000", "8a000000 ff008577 8a000000 24000000"};
        Object[] fields = {handler.channelArgs, handler.recorders, handler.receiverHolder};
        for (int i = 0; i < 3; i++) {
            for (int drawableId : (int[]) fields[i]) {
                assertEquals(arrays[i], colors(handler.getIconTint(context, drawableId)));
            }
        }
    }

    @Test
    public void progressDrawableLayers() {
        // 48dp matches the 48 px stars, which are reused; 64dp redraws them
        for (int dimension : new int[] {dimen.app_icon_size, dimen.notification_large_icon_width}) {
            // Built once for a 48dp and once for a 64dp target size.
            LayerDrawable drawable = createProgressDrawable(new ResourceManager(), context, dimension);
            int size = context.getResources().getDimensionPixelSize(dimension);
            assertEquals(3, drawable.getNumberOfLayers());
            assertArrayEquals(new int[] {id.background, id.secondaryProgress, id.progress},
                    new int[] {drawable.getId(0), drawable.getId(1), drawable.getId(2)});
            BitmapDrawable background = (BitmapDrawable) drawable.getDrawable(0);
            BitmapDrawable progress = (BitmapDrawable) drawable.getDrawable(2);
            // The background and progress layers draw the same bitmap; only the progress layer
            // tiles it horizontally.
            assertSame(background.getBitmap(), progress.getBitmap());
            assertEquals(Shader.TileMode.REPEAT, progress.getTileModeX());
            assertNull(background.getTileModeX());
            // The secondary layer's width and the background's height both equal the dimension in
            // pixels.
            assertArrayEquals(new int[] {size, size},
                    new int[] {((BitmapDrawable) drawable.getDrawable(1)).getBitmap().getWidth(), background.getBitmap().getHeight()});
        }
    }

    @Test
    public void applyTintMutatesAndFilters() {
        Drawable first = context.getDrawable(0x7f07003f);
        Drawable second = context.getDrawable(0x7f07003f);
        // A null mode falls back to SRC_IN.
        applyTint(first, Color.RED, null);
        assertEquals(new PorterDuffColorFilter(Color.RED, SRC_IN), first.getColorFilter());
        // The second drawable from the same resource stays unfiltered, so applyTint mutates the
        // drawable before setting the filter.
        assertNull(second.getColorFilter());
        applyTint(second, Color.RED, SRC_IN);
        // The same colour and mode yield the same filter object, not just an equal one.
        assertSame(first.getColorFilter(), second.getColorFilter());
        applyTint(second, Color.RED, MULTIPLY);
        assertEquals(new PorterDuffColorFilter(Color.RED, MULTIPLY), second.getColorFilter());
    }

    @Test
    public void buildEventAndMetadata() {
        RecordMethodHandler handler = new RecordMethodHandler();
        // build lists every unset required property, in this order.
        assertEquals("Missing required properties: transportName encodedPayload eventMillis uptimeMillis autoMetadata",
                assertThrows(IllegalStateException.class, handler::build).getMessage());
        // putMetadata needs the autoMetadata map and fails while it is unset.
        assertTrue(assertThrows(IllegalStateException.class, () -> handler.putMetadata("k", "v")).getMessage().contains("autoMetadata"));
        EncodedPayload payload = new EncodedPayload("json", new byte[1]);
        handler.permissionState = "t";
        // Fields map onto the event: permissionState to transportName, channelArgs to
        // encodedPayload, context to eventMillis, activity to uptimeMillis, and recorders to
        // autoMetadata.
        handler.channelArgs = payload;
        handler.context = 1L;
        handler.activity = 2L;
        handler.recorders = new HashMap<>();
        handler.putMetadata("k", "v");
        Event event = handler.build();
        // code is never set and prints as null.
        assertEquals("t null 1 2 {k=v}",
                event.transportName + " " + event.code + " " + event.eventMillis + " " + event.uptimeMillis + " " + event.autoMetadata);
        assertSame(payload, event.encodedPayload);
    }

    @Test
    public void createChecksIdRequirement() throws Exception {
        ByteString value = ByteString.copyFromUtf8("k");
        String url = "type.googleapis.com/k";
        RecordMethodHandler raw = create(url, value, SYMMETRIC, RAW, null);
        RecordMethodHandler tink = create(url, value, SYMMETRIC, TINK, 7);
        // create stores the url, value, key material type, prefix type and id in permissionState,
        // context, activity, recorders and receiverHolder.
        assertArrayEquals(new Object[] {url, value, SYMMETRIC, TINK, 7},
                new Object[] {tink.permissionState, tink.context, tink.activity, tink.recorders, tink.receiverHolder});
        // For RAW, channelArgs holds the url's bytes as a Bytes value.
        assertEquals(Bytes.copyFrom(url.getBytes()), raw.channelArgs);
        // RAW with an id and TINK without one both break the id requirement and throw.
        for (Object[] bad : new Object[][] {{RAW, 7}, {TINK, null}}) {
            GeneralSecurityException error = assertThrows(GeneralSecurityException.class,
                    () -> create(url, value, SYMMETRIC, (OutputPrefixType) bad[0], (Integer) bad[1]));
            assertTrue(error.getMessage().contains("id requirement"));
        }
    }
}
