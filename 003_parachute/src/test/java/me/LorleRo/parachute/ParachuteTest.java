/*
 * Each test starts a server through Console, with the plug-in classes in target/classes and a data
 * folder in the temporary root. A given config string is first written to
 * plugins/Parachute/config.yml so that enabling reads it. Console lines sent through run, such as
 * join, give, click, move, sneak, damage, tick and cmd, drive the players. Assertions then read
 * messages, health, velocity, inventory, passengers, world entities and the config file. start
 * sets the shared console and server fields, and openChute reuses them when a server runs.
 * noHandlerFailed fails any test whose log holds a SEVERE line.
 */
package me.LorleRo.parachute;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.util.Vector;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import server.Console;

/** Drives the plug-in, loaded from target/classes, through the stand-in server's console. */
class ParachuteTest {
    @TempDir
    File root;
    private Console console;
    private Server server;

    /**
     * The config must exist before the Console is built, since enabling reads it. null makes the
     * plug-in write its default file.
     */
    private void start(String config) throws Exception {
        if(config != null)
            writeConfig(config);
        console = new Console(root, new File("target/classes"));
        server = console.getServer();
    }

    /**
     * Overwrites the whole file, so a key not given takes its default when read.
     */
    private void writeConfig(String config) throws Exception {
        File file = new File(root, "plugins/Parachute/config.yml");
        file.getParentFile().mkdirs();
        Files.writeString(file.toPath(), config);
    }

    private void run(String... lines) throws Exception {
        for(String line : lines)
            console.execute(line);
    }

    private Player bob() {
        return server.getPlayer("bob");
    }

    private List<EntityType> entities() {
        return server.getWorld().getEntities().stream().map(Entity::getType).toList();
    }

    /** bob holds two eggs and opens the chute by clicking; starts the server when none runs. */
    private void openChute() throws Exception {
        if(console == null)
            start(null);
        run("join bob parachute.enable", "give bob EGG 2", "click bob left");
    }

    /** bob, with an egg for helmet, joins again. */
    private void rejoinWithEggHelmet(String name, String permission) throws Exception {
        // The helmet is set while the player is online, then the player quits and joins again, so
        // the join handling finds an egg already on the head.
        run("join " + name + " " + permission);
        server.getPlayer(name).getInventory().setHelmet(new ItemStack(Material.EGG, 1));
        run("quit " + name, "join " + name + " " + permission);
    }

    private static void assertVector(double x, double y, double z, Vector v) {
        assertEquals(x, v.getX(), 1e-9);
        assertEquals(y, v.getY(), 1e-9);
        assertEquals(z, v.getZ(), 1e-9);
    }

    @AfterEach
    void noHandlerFailed() {
        // The message supplier joins the whole log only when the assertion fails.
        assertTrue(server.getLog().stream().noneMatch(line -> line.startsWith("SEVERE")), () -> String.join("\n", server.getLog()));
    }

    @Test
    void enableWritesTheConfigAndDisableLogs() throws Exception {
        start(null);
        String config = Files.readString(new File(root, "plugins/Parachute/config.yml").toPath());
        // The default file starts with the instruction header, whose first entry describes
        // fallSpeedMul, and ends with the six keys and their values.
        assertTrue(config.startsWith("##INSTRUCTIONS##\n#fallSpeedMul: "));
        assertTrue(config.endsWith("\nfallSpeedMul: 0.4\nwind: 0.3\nactiveTime: 6\nfreefallHelmet: false\nhelmetTriggerAltitude: 3\nfailPossibility: 0.0\n"));
        assertTrue(server.getLog().contains("Parachute v0.1.1 - Plugin Enabled."));
        run("reload");
        assertTrue(server.getLog().contains("Parachute v0.1.1 disabled."));
        openChute();
        run("damage bob FALL 5");
        assertEquals(20, bob().getHealth());
    }

    @Test
    void enableKeepsTheHeaderAndValuesOfAnExistingConfig() throws Exception {
        // An existing file keeps its own header and its wind value. Enabling appends the missing
        // keys after them, with fallSpeedMul first.
        start("# mine\nwind: 0.5\n");
        String config = Files.readString(new File(root, "plugins/Parachute/config.yml").toPath());
        assertTrue(config.startsWith("# mine\nwind: 0.5\nfallSpeedMul: 0.4\n"));
    }

    @Test
    void reloadCommandReadsTheEditedConfigClampedAndLeavesTheFile() throws Exception {
        openChute();
        // wind -2 is expected to clamp to 0, and failPossibility 1.5 to a value that makes the
        // next click fail.
        writeConfig("wind: -2\nfailPossibility: 1.5\n");
        run("cmd bob parachute reload", "move bob 0.5 80 0.5");
        assertEquals(List.of("You don't have permission to reload the Parachute config."), bob().getMessages());
        // bob lacks parachute.reload, so the old values hold. Yaw 0 faces positive z, so wind 0.3
        // gives z = 0.3. y is the height change times fallSpeedMul 0.4: 6.4 for the rise onto 80.
        assertVector(0, 6.4, 0.3, bob().getVelocity());
        run("cmd console parachute reload", "move bob 0.5 79 0.5");
        assertTrue(server.getLog().contains("console <- Parachute config reloaded."));
        // wind is now 0, so z drops to 0, while the default fallSpeedMul 0.4 turns the one-block
        // drop into y = -0.4.
        assertVector(0, -0.4, 0, bob().getVelocity());
        // The reload reads the file but does not write it back, so the two raw lines stay as
        // written, with no appended keys and no clamped values.
        assertEquals("wind: -2\nfailPossibility: 1.5\n", Files.readString(new File(root, "plugins/Parachute/config.yml").toPath()));
        run("sneak bob", "click bob left");
        // Index 0 is the chicken ejected by the sneak, so index 1 is the creature of the failed
        // chute.
        assertEquals(EntityType.SILVERFISH, entities().get(1));
        run("cmd console parachute help");
        assertTrue(server.getLog().contains("console <- /parachute reload"));
    }

    @Test
    void joinArmsAnEggHelmetAndKickClearsTheTrackers() throws Exception {
        start(null);
        rejoinWithEggHelmet("ann", "none");
        // ann has only the permission "none", so her egg helmet is not armed and a ten-block fall
        // sends her no message.
        run("move ann 0.5 80 0.5", "move ann 0.5 70 0.5");
        assertTrue(server.getPlayer("ann").getMessages().isEmpty());
        rejoinWithEggHelmet("bob", "parachute.enable");
        assertEquals(List.of("ChuteHelmet is on!"), bob().getMessages());
        Player kicked = bob();
        run("kick bob");
        // Moves of the kicked Player object must spawn nothing, as the kick clears the trackers.
        server.move(kicked, new Location(0.5, 80, 0.5, 0, 0));
        server.move(kicked, new Location(0.5, 70, 0.5, 0, 0));
        assertTrue(entities().isEmpty());
        // The rejoined bob still wears the egg, and the ten-block fall opens the chute.
        run("join bob parachute.enable", "move bob 0.5 80 0.5", "move bob 0.5 70 0.5");
        assertEquals(EntityType.CHICKEN, bob().getPassenger().getType());
        // After the quit, 200 ticks pass without the timed end, which would add an EGG entity, so
        // only the chicken remains.
        run("quit bob", "tick 200");
        assertEquals(List.of(EntityType.CHICKEN), entities());
    }

    @Test
    void leftClickWithEggsOpensTheChute() throws Exception {
        start(null);
        // ann has no permission and bob right-clicks, so nothing spawns yet.
        run("join ann", "give ann EGG 1", "click ann left", "join bob parachute.enable", "give bob EGG 2", "click bob right");
        assertTrue(entities().isEmpty());
        run("click bob left");
        assertEquals(EntityType.CHICKEN, bob().getPassenger().getType());
        assertEquals(1, bob().getInventory().getItemInHand().getAmount());
        run("click bob left");
        assertEquals(1, entities().size());
        // The last egg opens a second chute and empties the hand. The feather after it opens
        // nothing, so the count stays at 2.
        run("sneak bob", "click bob left");
        assertEquals(Material.AIR, bob().getInventory().getItemInHand().getType());
        run("sneak bob", "give bob FEATHER 1", "click bob left");
        assertEquals(2, entities().size());
    }

    @Test
    void withTheFreefallHelmetAClickPutsAnEggOnAnEmptyHelmetSlot() throws Exception {
        // With freefallHelmet true, a left click with eggs and an empty helmet slot moves one egg
        // to the head instead of opening a chute. The second click, with the slot taken, changes
        // nothing.
        start("freefallHelmet: true\n");
        run("join bob parachute.enable", "give bob EGG 3", "click bob left");
        assertEquals("1 EGG", bob().getInventory().getHelmet().toString());
        assertEquals(List.of("ChuteHelmet on!"), bob().getMessages());
        assertEquals(2, bob().getInventory().getItemInHand().getAmount());
        run("click bob left");
        assertEquals(2, bob().getInventory().getItemInHand().getAmount());
        assertEquals(1, bob().getMessages().size());
        assertTrue(entities().isEmpty());
    }

    @Test
    void anArmedPlayerFallingTheTriggerAltitudeOpensTheChute() throws Exception {
        start("freefallHelmet: true\n");
        run("join bob parachute.enable", "give bob EGG 1", "click bob left");
        run("move bob 0.5 80 0.5", "move bob 0.5 78 0.5", "move bob 0.5 64 0.5", "move bob 0.5 70 0.5", "move bob 0.5 68 0.5");
        assertTrue(entities().isEmpty());
        // No move up to 68 opens the chute, but 67 does and uses up the helmet egg. Message 0 is
        // the helmet notice.
        run("move bob 0.5 67 0.5");
        assertEquals(EntityType.CHICKEN, bob().getPassenger().getType());
        assertEquals("Parachute activated!", bob().getMessages().get(1));
        assertEquals(Material.AIR, bob().getInventory().getHelmet().getType());
    }

    @Test
    void anOpenChuteGlidesUntilTheChickenIsGone() throws Exception {
        openChute();
        run("move bob 0.5 80 0.5", "move bob 0.5 79 0.5 90 0");
        // Yaw 90 faces negative x, so wind 0.3 gives x = -0.3. The one-block drop times 0.4 gives
        // y = -0.4.
        assertVector(-0.3, -0.4, 0, bob().getVelocity());
        bob().getPassenger().remove();
        run("move bob 0.5 77 0.5 90 0");
        // With the chicken gone, the two-block drop is neither scaled nor pushed by wind, and the
        // fall damage lands: 20 - 5 = 15.
        assertVector(0, -2, 0, bob().getVelocity());
        run("damage bob FALL 5");
        assertEquals(15, bob().getHealth());
    }

    @Test
    void sneakingEjectsTheChickenAndCancelsTheTimedEnd() throws Exception {
        openChute();
        Entity chicken = bob().getPassenger();
        run("tick 10", "sneak bob");
        assertTrue(bob().isEmpty());
        // A sneak ejects the chicken without setting it on fire.
        assertEquals(0, chicken.getFireTicks());
        // The new chute opens at tick 10, warns at tick 90 and still carries bob at tick 120. The
        // first chute's warning at 80 and its end at 120 never fire.
        run("click bob left", "tick 110");
        assertFalse(bob().isEmpty());
        assertEquals(List.of("Your chicken is getting tired!"), bob().getMessages());
    }

    @Test
    void fallDamageIsCancelledWhileTheChuteIsOpen() throws Exception {
        openChute();
        run("damage bob FIRE 3", "damage bob FALL 5");
        assertEquals(17, bob().getHealth());
        // Fire damage lands (20 - 3 = 17) and the fall damage is cancelled. After the sneak, the
        // next fall damage lands: 17 - 5 = 12.
        run("sneak bob", "damage bob FALL 5");
        assertEquals(12, bob().getHealth());
    }

    @Test
    void theChickenTiresAndFliesOffBurningAfterTheActiveTime() throws Exception {
        openChute();
        Entity chicken = bob().getPassenger();
        // activeTime 6 is 120 ticks: the warning comes after 80 ticks and the end after 120.
        run("tick 79");
        assertTrue(bob().getMessages().isEmpty());
        run("tick 1");
        assertEquals(List.of("Your chicken is getting tired!"), bob().getMessages());
        run("tick 40");
        assertTrue(bob().isEmpty());
        // At the end the chicken is ejected, set burning for 40 ticks and pushed along negative z,
        // and an EGG entity appears.
        assertEquals(List.of(EntityType.CHICKEN, EntityType.EGG), entities());
        assertEquals(40, chicken.getFireTicks());
        assertVector(0, 0, -1.05, chicken.getVelocity());
    }

    @Test
    void aFailedChuteThrowsASilverfishAndUsesTheEgg() throws Exception {
        start("failPossibility: 1.0\n");
        // failPossibility 1.0 makes the click fail, so bob gets no passenger. The silverfish is
        // thrown straight down, and one of the two eggs is still used.
        run("join bob parachute.enable", "give bob EGG 2", "move bob 0.5 80 0.5", "click bob left");
        assertTrue(bob().isEmpty());
        assertEquals(List.of(EntityType.SILVERFISH), entities());
        assertVector(0, -16, 0, server.getWorld().getEntities().get(0).getVelocity());
        assertEquals(1, bob().getInventory().getItemInHand().getAmount());
    }
}
