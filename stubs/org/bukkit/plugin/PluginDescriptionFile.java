// Stand-in for the Bukkit API (not part of the plug-in): the contents of plugin.yml.
package org.bukkit.plugin;

import java.io.*;
import java.nio.charset.StandardCharsets;
import java.util.*;
import org.yaml.snakeyaml.*;
import org.yaml.snakeyaml.constructor.SafeConstructor;

public final class PluginDescriptionFile {
    private final String name, version, main;
    private final Map<String, Map<String, Object>> commands = new LinkedHashMap<>();
    private final Set<String> defaultPermissions = new HashSet<>();

    public PluginDescriptionFile(InputStream stream) { this(new InputStreamReader(stream, StandardCharsets.UTF_8)); }

    @SuppressWarnings("unchecked")
    public PluginDescriptionFile(Reader reader) {
        Map<String, Object> map = new Yaml(new SafeConstructor(new LoaderOptions())).load(reader);
        // Bukkit also requires version and throws InvalidDescriptionException.
        if (map == null || map.get("name") == null || map.get("main") == null) throw new IllegalArgumentException("plugin.yml needs name and main");
        // Bukkit allows only letters, digits, spaces, '.', '_' and '-', and turns spaces into
        // underscores.
        name = map.get("name").toString();
        version = String.valueOf(map.get("version"));
        main = map.get("main").toString();
        if (map.get("commands") instanceof Map<?, ?> cmds) {
            cmds.forEach((k, v) -> commands.put(k.toString(), v instanceof Map<?, ?> m ? (Map<String, Object>) m : new LinkedHashMap<>()));
        }
        if (map.get("permissions") instanceof Map<?, ?> perms) {
            perms.forEach((k, v) -> {
                // Bukkit also knows op and not op defaults, which this ignores.
                if (v instanceof Map<?, ?> m && String.valueOf(m.get("default")).equalsIgnoreCase("true")) defaultPermissions.add(k.toString());
            });
        }
    }

    public String getName() { return name; }
    public String getVersion() { return version; }
    public String getMain() { return main; }
    public String getFullName() { return name + " v" + version; }
    public Map<String, Map<String, Object>> getCommands() { return commands; }

    /** Non-API: whether plugin.yml gives this permission to every player (default: true). */
    public boolean isDefaultPermission(String permission) { return defaultPermissions.contains(permission); }
}
