// Stand-in for the Minecraft server's JavaPlugin: a plugin's main class, loaded from its jar by its
// plugin.yml, with its data folder and its config.yml.
package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.util.Map;
import java.util.Set;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.plugin.Plugin;
import org.yaml.snakeyaml.Yaml;

public abstract class JavaPlugin extends Plugin {
    private URLClassLoader loader;
    private Map<String, Object> description;
    private File dataFolder;
    private FileConfiguration config;

    /** Makes the main class that the jar's plugin.yml names, with the data folder plugins/NAME/. */
    public static JavaPlugin load(File jar, File pluginsFolder) throws Exception {
        URLClassLoader loader = new URLClassLoader(new URL[] {jar.toURI().toURL()}, JavaPlugin.class.getClassLoader());
        Map<String, Object> description;
        try (InputStream in = loader.findResource("plugin.yml").openStream()) {
            description = new Yaml().load(in);
        }
        JavaPlugin plugin = (JavaPlugin) loader.loadClass((String) description.get("main")).getDeclaredConstructor().newInstance();
        plugin.loader = loader;
        plugin.description = description;
        plugin.dataFolder = new File(pluginsFolder, plugin.getName());
        return plugin;
    }

    public String getName() {
        return (String) description.get("name");
    }

    /** The commands that plugin.yml names. */
    @SuppressWarnings("unchecked")
    public Set<String> getCommands() {
        return ((Map<String, Object>) description.get("commands")).keySet();
    }

    public void onEnable() {
    }

    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        return false;
    }

    public FileConfiguration getConfig() {
        if (config == null)
            reloadConfig();
        return config;
    }

    public void saveConfig() {
        getConfig().save(configFile());
    }

    /** Copies the plugin's own config.yml into its data folder when none is there. */
    public void saveDefaultConfig() {
        if (configFile().exists())
            return;
        dataFolder.mkdirs();
        try (InputStream in = loader.findResource("config.yml").openStream()) {
            Files.copy(in, configFile().toPath());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Reads the file again. */
    public void reloadConfig() {
        // Bukkit also sets the jar's config.yml as defaults; here only the file is read.
        config = FileConfiguration.load(configFile());
    }

    private File configFile() {
        return new File(dataFolder, "config.yml");
    }
}
