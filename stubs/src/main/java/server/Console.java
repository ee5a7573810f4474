// The console of the stand-in Minecraft server: started with one plug-in jar, it loads and enables
// it, then reads lines from standard input and plays the players' part (README.md lists the lines).
package server;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.Arrays;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.event.entity.EntityDamageEvent.DamageCause;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;

/**
 * Builds a Server rooted at a folder, then loads and enables one plug-in from the given jar or
 * classes folder. main then reads standard input line by line and hands each line to execute.
 * execute splits the line on whitespace and picks the server action from the first word: a
 * simulated player action, clock ticks, a command, a reload or a printout. Any exception from a
 * line, including a missing or unparsable word, is printed as "error: …", and reading goes on.
 */
public class Console {
    private final Server server;

    /** A server under root with the plug-in loaded from its jar (or classes folder) and enabled. */
    public Console(File root, File plugin) throws Exception {
        server = new Server(root);
        server.getPluginManager().enablePlugin(server.getPluginManager().loadPlugin(plugin));
    }

    public Server getServer() { return server; }

    public static void main(String[] args) throws Exception {
        if (args.length != 1) {
            System.err.println("usage: java -jar stubs/target/stubs.jar PLUGIN.jar");
            System.exit(2);
        }
        Console console = new Console(new File("."), new File(args[0]));
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line = in.readLine(); line != null; line = in.readLine()) {
            try {
                console.execute(line);
            } catch (Exception e) {
                System.out.println("error: " + e);
            }
        }
    }

    private Player player(String name) {
        Player player = server.getPlayer(name);
        if (player == null) throw new IllegalArgumentException(name + " is not online");
        return player;
    }

    public void execute(String line) throws Exception {
        String[] w = line.trim().split("\\s+");
        switch (w[0]) {
            case "" -> { }
            case "join" -> server.join(w[1], Arrays.copyOfRange(w, 2, w.length));
            case "quit" -> server.quit(player(w[1]));
            case "kick" -> server.kick(player(w[1]));
            case "give" -> player(w[1]).getInventory().setItem(w.length > 4 ? Integer.parseInt(w[4]) : 0, stack(w));
            case "cursor" -> player(w[1]).getInventory().setCursor(stack(w));
            case "invclick" -> server.inventoryClick(player(w[1]), Integer.parseInt(w[2]));
            case "click" -> server.click(player(w[1]), w[2].equals("left"));
            case "move" -> {
                Player player = player(w[1]);
                Location at = player.getLocation();
                float yaw = w.length > 6 ? Float.parseFloat(w[5]) : at.getYaw(), pitch = w.length > 6 ? Float.parseFloat(w[6]) : at.getPitch();
                server.move(player, new Location(Double.parseDouble(w[2]), Double.parseDouble(w[3]), Double.parseDouble(w[4]), yaw, pitch));
            }
            case "sneak" -> server.sneak(player(w[1]));
            case "damage" -> server.damage(player(w[1]), DamageCause.valueOf(w[2]), Integer.parseInt(w[3]));
            case "tick" -> server.tick(Integer.parseInt(w[1]));
            case "cmd" -> server.dispatch(w[1].equals("console") ? server.getConsoleSender() : player(w[1]), String.join(" ", Arrays.copyOfRange(w, 2, w.length)));
            case "reload" -> server.reload();
            case "show" -> show(player(w[1]));
            case "entities" -> server.getWorld().getEntities().forEach(e -> System.out.println(describe(e)));
            default -> System.out.println("unknown line: " + w[0] + " (README.md lists the lines)");
        }
    }

    private static ItemStack stack(String[] w) { return new ItemStack(Material.valueOf(w[2]), Integer.parseInt(w[3])); }

    private static String describe(Entity e) {
        return e + " at " + e.getLocation() + ", velocity " + e.getVelocity() + (e.getFireTicks() > 0 ? ", burning " + e.getFireTicks() + " ticks" : "");
    }

    private void show(Player player) {
        PlayerInventory inventory = player.getInventory();
        System.out.println(describe(player) + ", facing " + player.getLocation().getYaw() + "/" + player.getLocation().getPitch()
                + ", health " + player.getHealth() + ", passenger " + (player.isEmpty() ? "none" : player.getPassenger()));
        StringBuilder slots = new StringBuilder();
        for (int i = 1; i < 36; i++) {
            if (inventory.getItem(i).getType() != Material.AIR) slots.append(", slot ").append(i).append(": ").append(inventory.getItem(i));
        }
        System.out.println("hand " + inventory.getItemInHand() + ", helmet " + inventory.getHelmet() + ", cursor " + inventory.getCursor() + slots);
    }
}
