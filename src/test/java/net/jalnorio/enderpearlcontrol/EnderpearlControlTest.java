/*
 * Exercises the EnderpearlControl plugin on the stub server. Each test gets a fresh temporary
 * plugins folder and a server that loads and enables the plugin, with a pearl in the player's slot
 * 0. Tests fire events and commands, run the scheduled task with runTasks, and check the plugin's
 * cooldown, map, messages and the pearl's display name.
 */
package net.jalnorio.enderpearlcontrol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.entity.Player;
import org.bukkit.event.block.Action;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerItemHeldEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.ItemStack;
import org.junit.Before;
import org.junit.Test;

public class EnderpearlControlTest {

    Path folder;
    Server server;
    EnderpearlControl plugin;
    /**
     * JUnit builds a new instance per test, so the player and pearl start fresh each time.
     */
    Player player = new Player("player");
    ItemStack pearl = new ItemStack(Material.ENDER_PEARL);

    @Before
    public void start() throws Exception {
        // The target folder must already exist or this throws.
        folder = Files.createTempDirectory(Path.of("target"), "plugins");
        server = new Server(folder.toFile());
        plugin = (EnderpearlControl) server.plugin;
        player.items[0] = pearl;
    }

    boolean click() throws Exception {
        PlayerInteractEvent event = new PlayerInteractEvent(player, Action.RIGHT_CLICK_AIR);
        server.callEvent(event);
        return event.isCancelled();
    }

    String name() {
        return pearl.getItemMeta().getDisplayName();
    }

    @Test
    public void reloadNeedsPermission() throws Exception {
        Path config = folder.resolve("EnderpearlControl/config.yml");
        // Relies on enable having written the default config; the cooldown is in seconds there and
        // milliseconds in the plugin, so 15 gives 15000 and 3 gives 3000.
        Files.writeString(config, Files.readString(config).replace("15", "3"));
        server.dispatchCommand(player, "epreload");
        assertEquals(15000, plugin.cooldown);
        server.dispatchCommand(new Player("op", "enderpearlcontrol.reload"), "epreload");
        assertEquals(3000, plugin.cooldown);
    }

    @Test
    public void throwWaitsForCooldown() throws Exception {
        assertFalse(click());
        assertTrue(click());
        assertEquals(plugin.MESSAGE_COOLDOWN, player.lastMessage);
        server.runTasks();
        // A countdown such as ": 14.9s"; the separator may be a comma, depending on locale.
        assertTrue(name().matches(".*: \\d+[.,]\\ds"));
        // Zeroing the entry makes the next task run treat the cooldown as over.
        plugin.enderpearlCooldown.put(player, 0L);
        server.runTasks();
        assertEquals(plugin.MESSAGE_EXPIRED, player.lastMessage);
        assertEquals(plugin.ITEMBAR_MESSAGE_READY, name());
        assertFalse(click());
        player = new Player("admin", "enderpearlcontrol.bypass");
        player.items[0] = pearl;
        click();
        assertFalse(click());
    }

    @Test
    public void undoClearsNameAndCooldown() throws Exception {
        click();
        server.runTasks();
        server.callEvent(new PlayerItemHeldEvent(player, 0));
        assertEquals(null, name());
        server.runTasks();
        server.callEvent(new InventoryClickEvent(pearl));
        assertEquals(null, name());
        server.callEvent(new PlayerQuitEvent(player));
        assertTrue(plugin.enderpearlCooldown.isEmpty());
    }
}
