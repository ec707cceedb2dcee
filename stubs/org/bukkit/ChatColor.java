// Stand-in for the Bukkit API (not part of the plug-in): legacy colour code helpers.
package org.bukkit;

import java.util.regex.Pattern;

public enum ChatColor {
    /**
     * No constants, unlike Bukkit's ChatColor, which has one per colour and format.
     */
    ;
    public static final char COLOR_CHAR = '\u00A7';
    private static final Pattern STRIP = Pattern.compile("(?i)\u00A7[0-9A-FK-ORX]");

    public static String translateAlternateColorCodes(char altColorChar, String textToTranslate) {
        char[] b = textToTranslate.toCharArray();
        for (int i = 0; i < b.length - 1; i++) {
            if (b[i] == altColorChar && "0123456789AaBbCcDdEeFfKkLlMmNnOoRr".indexOf(b[i + 1]) > -1) {
                b[i] = COLOR_CHAR;
                b[i + 1] = Character.toLowerCase(b[i + 1]);
            }
        }
        return new String(b);
    }

    public static String stripColor(String input) {
        return input == null ? null : STRIP.matcher(input).replaceAll("");
    }
}
