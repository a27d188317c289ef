// Stand-in for the Flutter engine's ListenableEditingState: the editable text of the focused text field.
package io.flutter.plugin.editing;

import android.text.SpannableStringBuilder;
import android.view.View;
import android.view.inputmethod.BaseInputConnection;

import java.util.ArrayList;

import textinput.EditState;

public class ListenableEditingState extends SpannableStringBuilder {
    private final ArrayList<TextInputPlugin> listeners = new ArrayList<>();

    /** Starts with initial's text and composing region, or empty when initial is null. */
    public ListenableEditingState(EditState initial, View view) {
        if (initial != null) {
            setEditingState(initial);
        }
    }

    /** Adds a listener of the text's edits. */
    public void addEditingStateListener(TextInputPlugin listener) {
        listeners.add(listener);
    }

    /** Removes a listener added with addEditingStateListener(). */
    public void removeEditingStateListener(TextInputPlugin listener) {
        listeners.remove(listener);
    }

    /** Replaces the text with the state's text and marks its composing region (none when start is negative). */
    public void setEditingState(EditState state) {
        replace(0, length(), state.text);
        if (state.composingStart >= 0 && state.composingEnd > state.composingStart) {
            BaseInputConnection.setComposingSpans(this, state.composingStart, state.composingEnd);
        } else {
            BaseInputConnection.removeComposingSpans(this);
        }
    }
}
