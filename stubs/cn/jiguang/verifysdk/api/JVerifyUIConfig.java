// Stand-in for the JiGuang verification SDK's auth page configuration: the builder keeps each setting by name
// and the custom views with their click callbacks.
package cn.jiguang.verifysdk.api;

import android.view.View;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class JVerifyUIConfig {
    final Map<String, Object> settings;
    final List<View> customViews;
    final List<JVerifyUIClickCallback> clickCallbacks;

    JVerifyUIConfig(Builder builder) {
        settings = builder.settings;
        customViews = builder.customViews;
        clickCallbacks = builder.clickCallbacks;
    }

    public static class Builder {
        final Map<String, Object> settings = new HashMap<>();
        final List<View> customViews = new ArrayList<>();
        final List<JVerifyUIClickCallback> clickCallbacks = new ArrayList<>();

        private Builder set(String name, Object value) {
            settings.put(name, value);
            return this;
        }

        /**
         * finishFlag is ignored in this stub, so a click only calls the callback; in the JiGuang
         * SDK a true flag also closes the auth page after the click.
         */
        public Builder addCustomView(View view, boolean finishFlag, JVerifyUIClickCallback callback) {
            customViews.add(view);
            clickCallbacks.add(callback);
            return this;
        }

        /**
         * Here a navigation control is added to the page like any other custom view; the JiGuang
         * SDK places it in the auth page's title bar.
         */
        public Builder addNavControlView(View view, JVerifyUIClickCallback callback) {
            return addCustomView(view, false, callback);
        }

        public Builder setPrivacyText(String before, String after) {
            return set("privacyTextBefore", before).set("privacyTextAfter", after);
        }

        public Builder setAppPrivacyColor(int baseColor, int linkColor) {
            return set("privacyBaseColor", baseColor).set("privacyLinkColor", linkColor);
        }

        /**
         * Only logBtnText, logBtnImgPath and authBGImgPath affect the page loginAuth builds; the
         * other stored settings change nothing there.
         */
        public JVerifyUIConfig build() {
            return new JVerifyUIConfig(this);
        }

        public Builder setAuthBGImgPath(String value) { return set("authBGImgPath", value); }
        public Builder setStatusBarTransparent(boolean value) { return set("statusBarTransparent", value); }
        public Builder setStatusBarDarkMode(boolean value) { return set("statusBarDarkMode", value); }
        public Builder setNavTransparent(boolean value) { return set("navTransparent", value); }
        public Builder setNavColor(int value) { return set("navColor", value); }
        public Builder setNavText(String value) { return set("navText", value); }
        public Builder setNavTextColor(int value) { return set("navTextColor", value); }
        public Builder setNavReturnBtnHidden(boolean value) { return set("navReturnBtnHidden", value); }
        public Builder setNavReturnBtnWidth(int value) { return set("navReturnBtnWidth", value); }
        public Builder setNavReturnBtnHeight(int value) { return set("navReturnBtnHeight", value); }
        public Builder setNavReturnBtnOffsetX(int value) { return set("navReturnBtnOffsetX", value); }
        public Builder setNavHidden(boolean value) { return set("navHidden", value); }
        public Builder setLogoHidden(boolean value) { return set("logoHidden", value); }
        public Builder setNumberColor(int value) { return set("numberColor", value); }
        public Builder setNumberSize(Number value) { return set("numberSize", value); }
        public Builder setNumberTextBold(boolean value) { return set("numberTextBold", value); }
        public Builder setSloganTextColor(int value) { return set("sloganTextColor", value); }
        public Builder setSloganTextSize(int value) { return set("sloganTextSize", value); }
        public Builder setLogBtnText(String value) { return set("logBtnText", value); }
        public Builder setLogBtnTextColor(int value) { return set("logBtnTextColor", value); }
        public Builder setLogBtnImgPath(String value) { return set("logBtnImgPath", value); }
        public Builder setLogBtnTextSize(int value) { return set("logBtnTextSize", value); }
        public Builder setLogBtnTextBold(boolean value) { return set("logBtnTextBold", value); }
        public Builder setLogBtnWidth(int value) { return set("logBtnWidth", value); }
        public Builder setLogBtnHeight(int value) { return set("logBtnHeight", value); }
        public Builder setLogBtnOffsetY(int value) { return set("logBtnOffsetY", value); }
        public Builder setNumFieldOffsetY(int value) { return set("numFieldOffsetY", value); }
        public Builder setSloganOffsetY(int value) { return set("sloganOffsetY", value); }
        public Builder setPrivacyTextSize(int value) { return set("privacyTextSize", value); }
        public Builder setPrivacyWithBookTitleMark(boolean value) { return set("privacyWithBookTitleMark", value); }
        public Builder setPrivacyTextCenterGravity(boolean value) { return set("privacyTextCenterGravity", value); }
        public Builder setPrivacyCheckboxInCenter(boolean value) { return set("privacyCheckboxInCenter", value); }
        public Builder setPrivacyState(boolean value) { return set("privacyState", value); }
        public Builder setPrivacyMarginL(int value) { return set("privacyMarginL", value); }
        public Builder setPrivacyMarginR(int value) { return set("privacyMarginR", value); }
        public Builder setPrivacyMarginB(int value) { return set("privacyMarginB", value); }
        public Builder setNeedStartAnim(boolean value) { return set("needStartAnim", value); }
        public Builder setNeedCloseAnim(boolean value) { return set("needCloseAnim", value); }
    }
}
