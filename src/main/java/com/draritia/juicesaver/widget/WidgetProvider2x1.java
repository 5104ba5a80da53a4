/*
 * Adds nothing to WidgetProvider1x1; WidgetService gives its widgets the 2x1 layout.
 */
package com.draritia.juicesaver.widget;

public class WidgetProvider2x1 extends WidgetProvider1x1 {

}
