/*
 * The two scroll directions: HORIZONTAL or VERTICAL.
 */
package hu.evviro.vbackpacks.libs.triumphgui.components;

public enum ScrollType {
  HORIZONTAL,
  VERTICAL
}
