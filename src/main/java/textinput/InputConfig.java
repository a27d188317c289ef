package textinput;

import app.login.AutofillInfo;

/** How a text field takes input: its autofill settings, or null without autofill. */
public final class InputConfig {
    public final AutofillInfo autofill;

    public InputConfig(AutofillInfo autofill) {
        this.autofill = autofill;
    }
}
