// Stand-in for the Bukkit API (not part of the plug-in): plug-in lifecycle and event dispatch.
package org.bukkit.plugin;

import java.lang.reflect.*;
import java.util.*;
import java.util.concurrent.CopyOnWriteArrayList;
import org.bukkit.Server;
import org.bukkit.command.PluginCommand;
import org.bukkit.event.*;
import org.bukkit.plugin.java.JavaPlugin;

public class PluginManager {
    private record Handler(Plugin plugin, Listener listener, Method method, EventPriority priority, boolean ignoreCancelled) {}

    private final Server server;
    private final List<Plugin> plugins = new CopyOnWriteArrayList<>();
    private final List<Handler> handlers = new CopyOnWriteArrayList<>();

    public PluginManager(Server server) { this.server = server; }

    public Plugin[] getPlugins() { return plugins.toArray(new Plugin[0]); }

    public void registerEvents(Listener listener, Plugin plugin) {
        if (!plugin.isEnabled()) throw new IllegalPluginAccessException("Plugin attempted to register " + listener + " while not enabled");
        Set<Method> methods = new LinkedHashSet<>(Arrays.asList(listener.getClass().getMethods()));
        methods.addAll(Arrays.asList(listener.getClass().getDeclaredMethods()));
        List<Method> sorted = new ArrayList<>(methods);
        sorted.sort(Comparator.comparing(Method::getName));
        for (Method m : sorted) {
            EventHandler eh = m.getAnnotation(EventHandler.class);
            // Bukkit logs wrongly shaped @EventHandler methods as severe; this stub skips them
            // silently.
            if (eh == null || m.isBridge() || m.isSynthetic() || m.getParameterCount() != 1 || !Event.class.isAssignableFrom(m.getParameterTypes()[0])) continue;
            m.setAccessible(true);
            handlers.add(new Handler(plugin, listener, m, eh.priority(), eh.ignoreCancelled()));
        }
    }

    public void callEvent(Event event) {
        List<Handler> list = new ArrayList<>();
        // A handler for a parent class also gets subclass events; Bukkit does so only when the
        // subclass has no handler list of its own.
        for (Handler h : handlers) if (h.method.getParameterTypes()[0].isInstance(event)) list.add(h);
        list.sort(Comparator.comparing(Handler::priority));
        for (Handler h : list) {
            if (h.ignoreCancelled && event instanceof Cancellable c && c.isCancelled()) continue;
            try {
                h.method.invoke(h.listener, event);
            } catch (InvocationTargetException | IllegalAccessException e) {
                Throwable cause = e instanceof InvocationTargetException ite ? ite.getCause() : e;
                cause.printStackTrace();
                server.print("[log] SEVERE: Could not pass event " + event.getEventName() + " to " + h.plugin.getDescription().getFullName() + ": " + cause);
            }
        }
    }

    public void enablePlugin(Plugin plugin) {
        if (plugin.isEnabled()) return;
        if (!plugins.contains(plugin)) plugins.add(plugin);
        PluginDescriptionFile d = plugin.getDescription();
        d.getCommands().forEach((name, props) -> {
            PluginCommand c = new PluginCommand(name, plugin);
            if (props.get("description") != null) c.setDescription(props.get("description").toString());
            if (props.get("usage") != null) c.setUsage(props.get("usage").toString());
            Object aliases = props.get("aliases");
            if (aliases instanceof List<?> l) c.setAliases(l.stream().map(String::valueOf).toList());
            else if (aliases != null) c.setAliases(List.of(aliases.toString()));
            // Bukkit also maps name:alias and won't take over a label that is another command's
            // name.
            for (String label : c.getAliases()) server.commands.putIfAbsent(label.toLowerCase(Locale.ENGLISH), c);
            server.commands.put(name.toLowerCase(Locale.ENGLISH), c);
            server.commands.put(d.getName().toLowerCase(Locale.ENGLISH) + ":" + name.toLowerCase(Locale.ENGLISH), c);
        });
        // No PluginEnableEvent is called, unlike Bukkit.
        try {
            ((JavaPlugin) plugin).setEnabled(true);
        } catch (Throwable t) {
            t.printStackTrace();
            server.print("[log] SEVERE: Error occurred while enabling " + d.getFullName() + ": " + t);
        }
    }

    public void disablePlugin(Plugin plugin) {
        if (plugin.isEnabled()) {
            try {
                ((JavaPlugin) plugin).setEnabled(false);
            } catch (Throwable t) {
                t.printStackTrace();
                server.print("[log] SEVERE: Error occurred while disabling " + plugin.getDescription().getFullName() + ": " + t);
            }
        }
        server.getScheduler().cancelTasks(plugin);
        handlers.removeIf(h -> h.plugin == plugin);
        // Bukkit keeps a disabled plug-in's commands and its place in getPlugins.
        server.commands.values().removeIf(c -> c.getPlugin() == plugin);
        plugins.remove(plugin);
    }
}
