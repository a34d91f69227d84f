// Stand-in for Kongzue Dialog v3 (com.kongzue.dialog): the settings MessageDialog reads.
package com.kongzue.dialog.util;

public final class DialogSettings {
    /**
     * Each enum has only one value here; the library also has STYLE_MATERIAL, STYLE_KONGZUE,
     * STYLE_MIUI and THEME.DARK.
     */
    public enum STYLE { STYLE_IOS }

    public enum THEME { LIGHT }

    public static STYLE style;
    public static THEME theme;
    public static boolean autoShowInputKeyboard;
    public static boolean DEBUGMODE;
    public static TextInfo titleTextInfo;
    public static TextInfo tipTextInfo;

    private DialogSettings() {
    }

    public static void init() {
        style = STYLE.STYLE_IOS;
        theme = THEME.LIGHT;
        autoShowInputKeyboard = false;
        DEBUGMODE = false;
        titleTextInfo = new TextInfo().setBold(true).setFontSize(17);
        tipTextInfo = new TextInfo().setFontSize(14);
    }
}
