/*
 * Resolves the app's color resources to int values once, when the class is first touched, through
 * the application's Resources. Every field calls getAppResources during class initialization. The
 * class must therefore not load before the application's onCreate has stored the context;
 * otherwise getAppResources yields null and initialization fails.
 */
package com.draritia.juicesaver;

public class JuiceColors {
    public static final int colorToggleOn = JuiceApplication.getAppResources().getColor(R.color.
            juicesaver_blue);
    public static final int colorMahoganyHint = JuiceApplication.getAppResources().getColor(R.color
            .juicesaver_mahogany_hint);
    public static final int colorPowerOn = JuiceApplication.getAppResources().getColor(R.color
            .juicesaver_green);
    public static final int colorBloodstone = JuiceApplication.getAppResources().getColor(R.color
            .juicesaver_bloodstone);
    public static final int colorPowerOff = JuiceApplication.getAppResources().getColor(R.color
            .juicesaver_winered);
    public static final int colorBlueInvert = JuiceApplication.getAppResources().getColor(R.color
            .juicesaver_blue_invert);
    public static final int colorPowerKeep = JuiceApplication.getAppResources().getColor(R.color
            .juicesaver_mahogany);
    public static final int colorToggleOff = JuiceApplication.getAppResources().getColor(R.color
            .juicesaver_gray_light);
    public static final int colorWineredLight = JuiceApplication.getAppResources().getColor(R.color
            .juicesaver_winered_light);
}
