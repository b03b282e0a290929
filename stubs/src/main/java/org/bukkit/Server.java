// Bukkit stand-in.
package org.bukkit;

import java.io.File;
import java.lang.reflect.Method;
import java.util.Map;

import org.bukkit.command.CommandSender;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.plugin.java.JavaPlugin;
import org.yaml.snakeyaml.Yaml;

public class Server {

    public final JavaPlugin plugin;
    private final Map<?, ?> commands;
    private Listener listener;
    private Runnable task;

    public Server(File pluginsFolder) throws ReflectiveOperationException {
        Map<?, ?> description = new Yaml().load(Server.class.getResourceAsStream("/plugin.yml"));
        commands = (Map<?, ?>) description.get("commands");
        plugin = (JavaPlugin) Class.forName((String) description.get("main")).getConstructor().newInstance();
        plugin.init(this, new File(pluginsFolder, (String) description.get("name")));
        plugin.onEnable();
    }

    public Server getPluginManager() {
        return this;
    }

    public Server getScheduler() {
        return this;
    }

    /**
     * Keeps only the last listener, unlike Bukkit, which keeps every registered one.
     */
    public void registerEvents(Listener listener, JavaPlugin plugin) {
        this.listener = listener;
    }

    public void callEvent(Object event) throws ReflectiveOperationException {
        for (Method method : listener.getClass().getMethods()) {
            if (method.isAnnotationPresent(EventHandler.class) && method.getParameterTypes()[0] == event.getClass()) {
                method.invoke(listener, event);
            }
        }
    }

    /**
     * Delay and period are ignored; Bukkit repeats the task every period ticks.
     */
    public void runTaskTimer(JavaPlugin plugin, Runnable task, long delay, long period) {
        this.task = task;
    }

    public void runTasks() {
        task.run();
    }

    public boolean dispatchCommand(CommandSender sender, String label) {
        return commands.containsKey(label) && plugin.onCommand(sender, () -> label, label, new String[0]);
    }
}
