package com.draritia.juicesaver.ui;

import com.draritia.app.log.ErrorLogger;
import com.draritia.juicesaver.JuiceApplication;

import java.lang.reflect.Method;

/**
 * The {@link StatusBarCollapser} class collapses the status bar panel.
 */
public class StatusBarCollapser {

    /**
     * Collapse the status bar panel through the hidden StatusBarManager API.
     */
    public static void collapseStatusBar() {
        // Any failure, such as a missing class, method or permission, is only logged and leaves
        // the panel open.
        try {
            Object service = JuiceApplication.getAppContext().getSystemService("statusbar");
            Class<?> statusbarManager = Class.forName("android.app.StatusBarManager");
            Method[] methods = statusbarManager.getDeclaredMethods();

            for (Method method : methods) {
                // Either method name is accepted. The first one found is invoked with no
                // arguments.
                if ("collapsePanels".equals(method.getName()) || "collapse".equals(method.getName())) {
                    method.invoke(service);
                    break;
                }
            }
        } catch (Exception e) {
            ErrorLogger.log(e);
        }
    }
}
