/*
 * Creates the StatLogger over this plug-in on enable and hands disable on to it.
 */
package com.yahoo.skaterzero807.server;

import java.util.logging.Logger;

import org.bukkit.plugin.java.JavaPlugin;

public class HGMGS extends JavaPlugin {

    public Logger log = Logger.getLogger("Minecraft");
    public StatLogger statLogger;

    @Override
    public void onEnable() {

        statLogger = new StatLogger(this);
    }

    @Override
    public void onDisable() {

        // Needs onEnable first, since statLogger is set only there.
        statLogger.onDisable();
    }
}
