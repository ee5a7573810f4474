// Stand-in for the Bukkit API: the old player listener, whose methods registerEvent calls by type.
package org.bukkit.event.player;

import org.bukkit.event.Listener;

public class PlayerListener implements Listener {
    public void onPlayerJoin(PlayerJoinEvent event) {
    }

    public void onPlayerQuit(PlayerQuitEvent event) {
    }

    public void onPlayerKick(PlayerKickEvent event) {
    }

    public void onPlayerInteract(PlayerInteractEvent event) {
    }

    public void onPlayerMove(PlayerMoveEvent event) {
    }

    public void onPlayerToggleSneak(PlayerToggleSneakEvent event) {
    }
}
