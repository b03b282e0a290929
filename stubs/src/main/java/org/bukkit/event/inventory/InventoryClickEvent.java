// Bukkit stand-in.
package org.bukkit.event.inventory;

import org.bukkit.inventory.ItemStack;

/**
 * Carries only the clicked item, unlike Bukkit's event.
 */
public record InventoryClickEvent(ItemStack getCurrentItem) {
}
