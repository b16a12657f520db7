// Stand-in for the Bukkit API's ChatColor (the Minecraft server is not served here): only the colours the plug-in uses.
package org.bukkit;

public enum ChatColor {

    AQUA('b'), GOLD('6'), GRAY('7'), GREEN('a'), RED('c');

    private final char code;

    ChatColor(char code) {
        this.code = code;
    }

    @Override
    public String toString() {
        return "\u00a7" + code;
    }
}
