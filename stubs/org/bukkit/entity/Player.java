// Stand-in for the Bukkit API's Player (the Minecraft server is not served here): only the member the plug-in calls.
package org.bukkit.entity;

/**
 * Unlike Bukkit's Player, this one-method interface accepts a lambda.
 */
public interface Player {

    String getName();
}
