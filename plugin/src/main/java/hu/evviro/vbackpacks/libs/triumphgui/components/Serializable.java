package hu.evviro.vbackpacks.libs.triumphgui.components;

import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * A GUI that can be encoded to and decoded from a list of strings.
 */
public interface Serializable {

  /**
   * Encodes the GUI as a List of Strings.
   *
   * @return the encoded GUI
   */
  List<String> encodeGui();

  /**
   * Decodes the given List of Strings into the GUI
   *
   * @param encoded the encoded GUI
   */
  void decodeGui(@NotNull List<String> encoded);

}
