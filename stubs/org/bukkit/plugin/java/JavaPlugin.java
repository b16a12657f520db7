// Stand-in for the Bukkit API's JavaPlugin (the Minecraft server is not served here): the start, the stop and the config.
package org.bukkit.plugin.java;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import org.bukkit.configuration.file.FileConfiguration;
import org.yaml.snakeyaml.Yaml;

public abstract class JavaPlugin {

    private FileConfiguration config;

    public void onEnable() {
    }

    public void onDisable() {
    }

    /**
     * @return plugins/NAME/config.yml under the working directory, else the config.yml bundled in the plug-in, read once
     */
    public FileConfiguration getConfig() {
        if (config != null) {
            return config;
        }
        // This stub names the folder after the class; Bukkit uses the plug-in's declared name.
        File file = new File("plugins/" + getClass().getSimpleName() + "/config.yml");
        try (InputStream in = file.exists() ? new FileInputStream(file) : getClass().getResourceAsStream("/config.yml")) {
            config = new FileConfiguration(new Yaml().load(in));
            return config;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
