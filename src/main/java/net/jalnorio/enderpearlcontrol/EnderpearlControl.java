/*
 * Enforces a per-player cooldown on throwing ender pearls and shows the time left as the held
 * pearl's display name. A right-click with a pearl records the throw time in a shared map unless
 * the player has the bypass permission. A repeating task started in onEnable counts each entry
 * down, renames the held pearl, and drops entries once expired. The hotbar and inventory-click
 * handlers clear that name when a pearl is put away or clicked. loadConfig fills the messages used
 * by all of these, and the reload command reruns it.
 */
package net.jalnorio.enderpearlcontrol;

import java.util.HashMap;
import java.util.Iterator;

import net.md_5.bungee.api.ChatColor;

import org.bukkit.Material;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerItemHeldEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.plugin.java.JavaPlugin;

public class EnderpearlControl extends JavaPlugin implements Runnable, Listener {

    /**
     * Cooldown in milliseconds; loadConfig replaces this default.
     */
    long cooldown = 15000;
    /**
     * Holds the time of each player's last allowed throw in epoch milliseconds; a player has an
     * active cooldown exactly while present here.
     */
    HashMap<Player, Long> enderpearlCooldown = new HashMap<>();
    FileConfiguration config;

    String MESSAGE_COOLDOWN, MESSAGE_EXPIRED, ITEMBAR_MESSAGE_RUNNING, ITEMBAR_MESSAGE_READY;

    @Override
    public void onEnable() {
        saveDefaultConfig();
        // Runs before the handlers and the task are registered, so the message fields are set
        // before anything reads them.
        loadConfig();
        getServer().getPluginManager().registerEvents(this, this);
        // Starts this object's run method after 2 ticks and repeats it every 2 ticks on the main
        // server thread.
        getServer().getScheduler().runTaskTimer(this, this, 2, 2);
    }

    public void loadConfig() {
        reloadConfig();
        config = getConfig();
        // For example, seconds: 15 gives 15000 ms.
        cooldown = config.getInt("seconds") * 1000;
        MESSAGE_COOLDOWN = ChatColor.translateAlternateColorCodes('&', config.getString("cooldownmessage"));
        MESSAGE_EXPIRED = ChatColor.translateAlternateColorCodes('&', config.getString("expiredmessage"));
        ITEMBAR_MESSAGE_READY = ChatColor.translateAlternateColorCodes('&', config.getString("itemnameready"));
        ITEMBAR_MESSAGE_RUNNING = ChatColor.translateAlternateColorCodes('&', config.getString("itemnamecooldown"));
    }

    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (command.getName().equalsIgnoreCase("epreload")) {
            if (sender.hasPermission("enderpearlcontrol.reload")) {
                loadConfig();
                sender.sendMessage(ChatColor.GREEN + "Config successfully reloaded!");
            } else {
                sender.sendMessage(ChatColor.RED + "You don't have sufficient permissions!");
            }
        }
        // Returns true for every command, so Bukkit never prints a usage message.
        return true;
    }

    @EventHandler(priority = EventPriority.HIGH)
    public void onEnderpearlThrow(PlayerInteractEvent event) {
        if (event.getMaterial() == Material.ENDER_PEARL && (event.getAction() == Action.RIGHT_CLICK_BLOCK || event.getAction() == Action.RIGHT_CLICK_AIR) && !event.getPlayer().hasPermission("enderpearlcontrol.bypass")) {
            // A blocked throw does not refresh the timestamp, so the cooldown always counts from
            // the last allowed throw.
            if (enderpearlCooldown.containsKey(event.getPlayer())) {
                event.getPlayer().sendMessage(MESSAGE_COOLDOWN);
                event.setCancelled(true);
            } else {
                enderpearlCooldown.put(event.getPlayer(), System.currentTimeMillis());
            }

        }
    }

    @EventHandler(priority = EventPriority.HIGH)
    public void onPlayerHotbarChange(PlayerItemHeldEvent event) {
        // Reads the slot being left, so the pearl put away loses its countdown name; run renames
        // the newly held pearl on its next pass.
        ItemStack item = event.getPlayer().getInventory().getItem(event.getPreviousSlot());
        if (item != null && item.getType() == Material.ENDER_PEARL && item.getItemMeta() != null) {
            ItemMeta meta = item.getItemMeta();
            meta.setDisplayName(null);
            item.setItemMeta(meta);
        }
    }

    @EventHandler
    public void onPlayerDisconnect(PlayerQuitEvent event) {
        // Leaving ends the cooldown, so a player who rejoins can throw at once.
        enderpearlCooldown.remove(event.getPlayer());
    }

    @EventHandler(priority = EventPriority.HIGH, ignoreCancelled = true)
    public void onInventoryClick(InventoryClickEvent event) {
        if (event.getCurrentItem() == null) return;
        if (event.getCurrentItem().getType() == Material.ENDER_PEARL) {
            ItemMeta meta = event.getCurrentItem().getItemMeta();
            meta.setDisplayName(null);
            event.getCurrentItem().setItemMeta(meta);
        }
    }

    // Runs every 2 ticks: expires cooldowns and shows the remaining time on a held pearl
    public void run() {
        // An explicit iterator lets it.remove drop entries during the loop without a
        // ConcurrentModificationException.
        Iterator<Player> it = enderpearlCooldown.keySet().iterator();
        while (it.hasNext()) {
            Player player = it.next();
            // For example, with a 15000 ms cooldown and a throw 6200 ms ago, left is 8800.
            long left = (cooldown - (System.currentTimeMillis() - enderpearlCooldown.get(player)));
            // The entry is removed only once left goes below zero; at exactly zero it stays for
            // one more pass.
            if (left < 0) {
                it.remove();
                player.sendMessage(MESSAGE_EXPIRED);
                ItemStack itemStack = player.getItemInHand();
                if (itemStack != null && itemStack.getType() == Material.ENDER_PEARL) {
                    ItemMeta meta = itemStack.getItemMeta();
                    meta.setDisplayName(ITEMBAR_MESSAGE_READY);
                    itemStack.setItemMeta(meta);
                    player.setItemInHand(itemStack);
                }
            } else {
                if (player.getItemInHand().getType() == Material.ENDER_PEARL) {
                    ItemMeta meta = player.getItemInHand().getItemMeta();
                    // Replaces [TIMELEFT] with a one-decimal seconds value, so 8800 ms is shown as
                    // 8.8.
                    meta.setDisplayName(String.format(ITEMBAR_MESSAGE_RUNNING.replace("[TIMELEFT]", "%.1f"), (double) left / 1000));
                    player.getItemInHand().setItemMeta(meta);
                    // Puts the stack back in the hand so the renamed item reaches the player.
                    player.setItemInHand(player.getItemInHand());
                }
            }
        }
    }
}
