// Bukkit stand-in.
package org.bukkit.entity;

import java.util.Arrays;

import org.bukkit.Material;
import org.bukkit.command.CommandSender;
import org.bukkit.inventory.ItemStack;

public class Player implements CommandSender {

    public final ItemStack[] items = new ItemStack[9];
    public int heldSlot;
    public String lastMessage;
    private final String name;
    private final String[] permissions;

    public Player(String name, String... permissions) {
        this.name = name;
        this.permissions = permissions;
        Arrays.setAll(items, slot -> new ItemStack(Material.AIR));
    }

    /**
     * Only the names given to the constructor count; Bukkit also applies operator status and
     * permission defaults.
     */
    public boolean hasPermission(String permission) {
        return Arrays.asList(permissions).contains(permission);
    }

    public void sendMessage(String message) {
        System.out.println(name + ": " + message);
        lastMessage = message;
    }

    public Player getInventory() {
        return this;
    }

    public ItemStack getItem(int slot) {
        return items[slot];
    }

    public ItemStack getItemInHand() {
        return items[heldSlot];
    }

    public void setItemInHand(ItemStack item) {
        items[heldSlot] = item;
    }
}
