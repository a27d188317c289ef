// Stand-in for the China Mobile sign-in SDK's auth page: a logo, the privacy checkbox, the page's request
// bundle and its login starter. No operator is reachable here, so a login answers "no data network".
package com.cmic.gen.sdk.view;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.HashMap;

import org.json.JSONObject;

import app.login.ResultListener;

public class GenLoginAuthActivity extends Activity {
    /** The application context. */
    public Context b;
    /** Runs work on the page's main thread. */
    public final Handler E = new Handler(Looper.getMainLooper());
    /** The page's request bundle. */
    public final Params m = new Params();
    /** Starts the login for the bundle. */
    public final Login n = new Login();
    /** The privacy-agreement checkbox. */
    public CompoundButton p;
    public ImageView logo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        b = getApplicationContext();
        logo = new ImageView(this);
        p = new CheckBox(this);
        LinearLayout page = new LinearLayout(this);
        page.setOrientation(LinearLayout.VERTICAL);
        page.addView(logo);
        page.addView(p);
        setContentView(page);
    }

    /** Request values by key. */
    public static final class Params {
        public final HashMap<String, Object> values = new HashMap<>();

        /** Stores an int value under key. */
        public void h(int value, String key) {
            values.put(key, value);
        }
    }

    public static final class Login {
        /** Answers the callback with the failure, with the bundle's values as its data. */
        public void j(Params bundle, ResultListener callback) {
            callback.onResult("200027", "no data network", new JSONObject(bundle.values));
        }
    }
}
