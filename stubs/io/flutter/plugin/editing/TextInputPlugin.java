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

public class TextInputPlugin {
    /** The view that shows the text field. */
    public final View mView;
    public final InputMethodManager mImm;
    /** The client being edited: simSlot is the target type (2 for a framework client), dataSubId the client id. */
    public SubscriptionState inputTarget;
    /** The client's input configuration. */
    public InputConfig configuration;
    /** The client's editable text. */
    public ListenableEditingState mEditable;
    /** Whether the input method must restart before the next edit. */
    public boolean mRestartInputPending;
    /** The composing text's rectangle in device pixels, or null when unknown. */
    public Rect lastClientRect;
    /** The last editing state the framework sent. */
    public EditState mLastKnownFrameworkTextEditingState;
    /** Whether the input connection is locked. */
    public boolean isInputConnectionLocked;

    public TextInputPlugin(View view) {
        this.mView = view;
        this.mImm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        this.inputTarget = new SubscriptionState(0);
        this.mEditable = new ListenableEditingState(null, view);
    }

    /** Tells the autofill service that the current client's view is left. */
    public void notifyViewExited() {
        AutofillManager autofill = mView.getContext().getSystemService(AutofillManager.class);
        if (configuration != null && configuration.autofill != null && autofill != null) {
            autofill.notifyViewExited(mView);
        }
    }

    /** Tells the autofill service that the view now edits a client with this autofill configuration. */
    public void updateAutofillConfigurationIfNeeded(InputConfig config) {
        AutofillManager autofill = mView.getContext().getSystemService(AutofillManager.class);
        if (config.autofill != null && autofill != null) {
            autofill.notifyViewEntered(mView);
        }
    }
}
