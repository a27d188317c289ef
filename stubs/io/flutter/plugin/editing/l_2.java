// Stand-in for the Flutter engine's TextInputPlugin: the state of the text field the Dart side is editing.
package io.flutter.plugin.editing;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.view.autofill.AutofillManager;
import android.view.inputmethod.InputMethodManager;

import app.login.SubscriptionState;
import textinput.EditState;
import textinput.InputConfig;

public class l_2 {
    /** The view that shows the text field. */
    public final View a;
    public final InputMethodManager b;
    /** The client being edited: simSlot is the target type (2 for a framework client), dataSubId the client id. */
    public SubscriptionState e;
    /** The client's input configuration. */
    public InputConfig f;
    /** The client's editable text. */
    public g_2 h;
    /** Whether the input method must restart before the next edit. */
    public boolean i;
    /** The composing text's rectangle in device pixels, or null when unknown. */
    public Rect m;
    /** The last editing state the framework sent. */
    public EditState o;
    /** Whether the input connection is locked. */
    public boolean p;

    public l_2(View view) {
        this.a = view;
        this.b = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        this.e = new SubscriptionState(0);
        this.h = new g_2(null, view);
    }

    /** Tells the autofill service that the current client's view is left. */
    public void d() {
        AutofillManager autofill = a.getContext().getSystemService(AutofillManager.class);
        if (f != null && f.autofill != null && autofill != null) {
            autofill.notifyViewExited(a);
        }
    }

    /** Tells the autofill service that the view now edits a client with this autofill configuration. */
    public void e(InputConfig config) {
        AutofillManager autofill = a.getContext().getSystemService(AutofillManager.class);
        if (config.autofill != null && autofill != null) {
            autofill.notifyViewEntered(a);
        }
    }
}
