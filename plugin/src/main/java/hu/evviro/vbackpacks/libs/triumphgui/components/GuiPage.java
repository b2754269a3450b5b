/*
 * Empty final marker class with no members.
 */
package hu.evviro.vbackpacks.libs.triumphgui.components;

public final class GuiPage {}
