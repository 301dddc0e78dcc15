/*
 * Keeps the current theme name in a static field set by setupTheme and answers layout and feature
 * questions from it. Until setupTheme runs the theme is null, so isDefaultTheme and
 * isBlackbirdTheme both return false and callers get the simple layout, depth 1 and no weather or
 * title support.
 */
package com.valreren.android.themes;

import android.text.TextUtils;

import com.galrevex.kdfw.R;

public class ThemeTemplateManager {

    private static String mTheme = null;
    public static final String THEME_BLACKBIRD = "Blackbird";
    public static final String THEME_DEFAULT = "Default";
    private static String DEFAULT_THEME = "";

    public static void setupTheme(String theme) {
        // Null, empty and "Default" all map to DEFAULT_THEME, so isDefaultTheme compares against
        // that field and not against THEME_DEFAULT.
        if (TextUtils.isEmpty(theme) || theme.equals(THEME_DEFAULT)) {
            mTheme = DEFAULT_THEME;
        } else {
            mTheme = theme;
        }
    }

    public static String getTheme() {
        return mTheme;
    }

    public static String getDefaultTheme() {
        return DEFAULT_THEME;
    }

    public static boolean isDefaultTheme() {
        return getDefaultTheme().equals(getTheme());
    }

    public static boolean isBlackbirdTheme() {
        return THEME_BLACKBIRD.equals(getTheme());
    }

    public static int getMainContentLayout(boolean enableSliding) {
        // The sliding menu needs both the flag and the default theme; the default theme without
        // sliding, or any unknown name, falls through to the simple layout.
        if (enableSliding && isDefaultTheme())
            return R.layout.main_content_frame_sliding_menu_layout;
        else if (isBlackbirdTheme())
            return R.layout.main_content_frame_toolbar_layout;
        else
            return R.layout.main_content_frame_simple_layout;
    }

    public static int getMenuDepthLevel() {
        if (isBlackbirdTheme())
            return 2;
        else
            return 1;
    }

    public static boolean supportsWeatherBug() {
        if (isDefaultTheme())
            return true;
        else
            return false;
    }

    public static boolean supportsActivityTitle() {
        if (isBlackbirdTheme())
            return true;
        else
            return false;
    }
}
