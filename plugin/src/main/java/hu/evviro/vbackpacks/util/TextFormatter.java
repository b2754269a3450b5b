/*
 * Turns configuration text into Adventure components, accepting &#RRGGBB hex, legacy & or
 * section-sign codes, and MiniMessage tags. component() first rewrites &#RRGGBB as MiniMessage hex
 * tags. If the text then contains both '<' and '>', legacy codes are converted into tags and
 * MiniMessage parses it; otherwise the ampersand legacy serializer parses it. Italic is turned off
 * unless some part is explicitly italic. legacy() and plain() serialize that component to
 * section-sign text, and plain() then strips every colour and format code.
 */
package hu.evviro.vbackpacks.util;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.ComponentIteratorType;
import net.kyori.adventure.text.format.TextDecoration;
import net.kyori.adventure.text.minimessage.MiniMessage;
import net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer;

public final class TextFormatter {
    private static final Pattern HEX_PATTERN = Pattern.compile("&#([A-Fa-f0-9]{6})");
    /**
     * Matches the repeated form, where x and each of six hex digits are preceded by & or a section
     * sign, capturing one digit per group.
     */
    private static final Pattern LEGACY_HEX_PATTERN = Pattern.compile("(?i)(?:&|\\u00A7)x(?:&|\\u00A7)([0-9a-f])(?:&|\\u00A7)([0-9a-f])(?:&|\\u00A7)([0-9a-f])(?:&|\\u00A7)([0-9a-f])(?:&|\\u00A7)([0-9a-f])(?:&|\\u00A7)([0-9a-f])");
    private static final Pattern LEGACY_CODE_PATTERN = Pattern.compile("(?i)(?:&|\\u00A7)([0-9a-fk-or])");
    private final MiniMessage miniMessage = MiniMessage.miniMessage();
    /**
     * Reads & codes, including hex colours written in the repeated x form.
     */
    private final LegacyComponentSerializer legacy = LegacyComponentSerializer.builder()
            .character('&')
            .hexColors()
            .useUnusualXRepeatedCharacterHexFormat()
            .build();
    private final LegacyComponentSerializer section = LegacyComponentSerializer.legacySection();

    public Component component(String input) {
        if (input == null || input.isEmpty()) {
            return Component.empty();
        }
        String normalized = normalizeHex(input);
        Component component;
        // Any &#RRGGBB in the input has already become <#RRGGBB>, so such text always takes the
        // MiniMessage path.
        if (normalized.contains("<") && normalized.contains(">")) {
            component = miniMessage.deserialize(legacyToMini(normalized));
        } else {
            // Section signs are mapped to & so that this serializer reads both prefixes.
            component = legacy.deserialize(normalized.replace('\u00A7', '&'));
        }
        // An explicit false on the root turns italic off for every part that doesn't set it
        // itself.
        return hasItalic(component) ? component : component.decoration(TextDecoration.ITALIC, false);
    }

    public String legacy(String input) {
        return section.serialize(component(input));
    }

    public String plain(String input) {
        // Hex sequences are stripped first, because the single-code pattern has no x and would
        // leave "§x" behind.
        return LegacyComponentSerializer.legacySection().serialize(component(input))
                .replaceAll("(?i)\u00A7x(\u00A7[0-9a-f]){6}", "")
                .replaceAll("(?i)\u00A7[0-9a-fk-or]", "");
    }

    private String normalizeHex(String input) {
        Matcher matcher = HEX_PATTERN.matcher(input);
        StringBuilder builder = new StringBuilder();
        while (matcher.find()) {
            matcher.appendReplacement(builder, "<#" + matcher.group(1) + ">");
        }
        matcher.appendTail(builder);
        return builder.toString();
    }

    private String legacyToMini(String input) {
        Matcher hexMatcher = LEGACY_HEX_PATTERN.matcher(input);
        StringBuilder hexBuilder = new StringBuilder();
        while (hexMatcher.find()) {
            // Joins the six captured digits, so &x&f&f&0&0&0&0 becomes <#ff0000>.
            hexMatcher.appendReplacement(hexBuilder, "<#" + hexMatcher.group(1) + hexMatcher.group(2) + hexMatcher.group(3) + hexMatcher.group(4) + hexMatcher.group(5) + hexMatcher.group(6) + ">");
        }
        hexMatcher.appendTail(hexBuilder);

        Matcher codeMatcher = LEGACY_CODE_PATTERN.matcher(hexBuilder.toString());
        StringBuilder builder = new StringBuilder();
        while (codeMatcher.find()) {
            // Lowercasing makes &A and &a map to the same tag.
            codeMatcher.appendReplacement(builder, Matcher.quoteReplacement(legacyTag(codeMatcher.group(1).toLowerCase())));
        }
        codeMatcher.appendTail(builder);
        return builder.toString();
    }

    private String legacyTag(String code) {
        return switch (code) {
            case "0" -> "<black>";
            case "1" -> "<dark_blue>";
            case "2" -> "<dark_green>";
            case "3" -> "<dark_aqua>";
            case "4" -> "<dark_red>";
            case "5" -> "<dark_purple>";
            case "6" -> "<gold>";
            case "7" -> "<gray>";
            case "8" -> "<dark_gray>";
            case "9" -> "<blue>";
            case "a" -> "<green>";
            case "b" -> "<aqua>";
            case "c" -> "<red>";
            case "d" -> "<light_purple>";
            case "e" -> "<yellow>";
            case "f" -> "<white>";
            case "k" -> "<obfuscated>";
            case "l" -> "<bold>";
            case "m" -> "<strikethrough>";
            case "n" -> "<underlined>";
            case "o" -> "<italic>";
            case "r" -> "<reset>";
            default -> "";
        };
    }

    private boolean hasItalic(Component component) {
        // Walks the root and all its children depth-first, and any part set explicitly to italic
        // counts.
        for (Component part : component.iterable(ComponentIteratorType.DEPTH_FIRST)) {
            if (part.decoration(TextDecoration.ITALIC) == TextDecoration.State.TRUE) {
                return true;
            }
        }
        return false;
    }
}
