package app.login;

import textinput.EditState;

/** A text field's autofill settings: the text it starts with (or null). */
public final class AutofillInfo {
    public final EditState editState;

    public AutofillInfo(EditState editState) {
        this.editState = editState;
    }
}
