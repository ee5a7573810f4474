/*
 * Each test boots a server through Console, using the plug-in classes in target/classes and a data
 * folder under the temporary root. When a test needs its own settings, it first writes
 * plugins/Parachute/config.yml so the plug-in reads that file when it enables. The steps are plain
 * console lines such as join, give, click, move, sneak, damage, tick and cmd, sent one by one
 * through run. Assertions read back player state, world entities and the server log. start sets
 * the shared console and server fields, and openChute reuses them when a server already runs.
 * After every test, noHandlerFailed fails on any log line that starts with SEVERE.
 */
package me.LorleRo.parachute;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.util.Vector;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import server.Console;

/** Drives the plug-in, loaded from target/classes, through the stand-in server's console. */
class ParachuteTest {
	/**
	 * These are the three permissions a player needs for every path used here: enabling, opening
	 * by clicking and the freefall helmet. ann in leftClickWithTheChuteItemOpensTheChute has only
	 * parachute.enable, and her click opens nothing.
	 */
	private static final String ALL = "parachute.enable parachute.useByClicking parachute.freefallHelmet";
	@TempDir
	File root;
	private Console console;
	private Server server;
	
	/**
	 * The config has to be on disk before the Console is built, because the plug-in reads it on
	 * enable. A null config lets the plug-in write its default file.
	 */
	private void start(File dir, String config) throws Exception {
		if(config != null) {
			writeConfig(dir, config);
		}
		console = new Console(dir, new File("target/classes"));
		server = console.getServer();
	}
	
	/**
	 * Creates the plugins/Parachute folder when it is missing and overwrites the whole file. Keys
	 * left out then act as their defaults, as the -0.4 fall speed after the reload in
	 * reloadCommandReadsTheEditedConfigClamped shows.
	 */
	private static void writeConfig(File dir, String config) throws Exception {
		File file = new File(dir, "plugins/Parachute/config.yml");
		file.getParentFile().mkdirs();
		Files.writeString(file.toPath(), config);
	}
	
	private void run(String... lines) throws Exception {
		for(String line : lines) {
			console.execute(line);
		}
	}
	
	private Player bob() {
		return server.getPlayer("bob");
	}
	
	private List<EntityType> entities() {
		return server.getWorld().getEntities().stream().map(Entity::getType).toList();
	}
	
	/** bob, with every permission, holds two chute items and opens the chute by clicking; starts the server when none runs. */
	private void openChute() throws Exception {
		// Tests that need their own config call start first; all others run on the default file.
		if(console == null) {
			start(root, null);
		}
		run("join bob " + ALL, "give bob EGG 2", "click bob left");
	}
	
	private static void assertVector(double x, double y, double z, Vector v) {
		assertEquals(x, v.getX(), 1e-9);
		assertEquals(y, v.getY(), 1e-9);
		assertEquals(z, v.getZ(), 1e-9);
	}
	
	/**
	 * The message supplier joins the whole log only when the assertion fails.
	 */
	@AfterEach
	void noHandlerFailed() {
		assertTrue(server.getLog().stream().noneMatch(line -> line.startsWith("SEVERE")), () -> String.join("\n", server.getLog()));
	}
	
	@Test
	void enableWritesTheConfigAndReloadGivesOnlinePlayersTheirData() throws Exception {
		start(root, null);
		String config = Files.readString(new File(root, "plugins/Parachute/config.yml").toPath());
		assertTrue(config.startsWith("# INSTRUCTIONS\n"));
		// Each key and value must appear in the default file. msg4 is checked as a key only, not
		// for its text.
		for(String key : List.of("fallSpeedMul: 0.4", "wind: 0.3", "activeTime: 6", "failPossibility: 0.0", "helmetTriggerAltitude: 3",
				"material: EGG", "spawn: CHICKEN", "spawnOnFailure: SILVERFISH", "destroyAfterUse: false", "msg4: ")) {
			assertTrue(config.contains(key), key);
		}
		assertTrue(server.getLog().contains("Parachute v0.3 - Plugin Enabled."));
		run("join bob " + ALL);
		// The helmet is set before the reload, so the enable that follows must find it on an
		// online player and arm it. The message and the chute opened by the three-block fall from
		// 80 to 77 confirm this.
		bob().getInventory().setHelmet(new ItemStack(Material.EGG, 1));
		run("reload");
		assertTrue(server.getLog().contains("Parachute v0.3 disabled."));
		assertEquals(List.of("ChuteHelmet is on!"), bob().getMessages());
		run("move bob 0.5 80 0.5", "move bob 0.5 77 0.5");
		assertEquals(EntityType.CHICKEN, bob().getPassenger().getType());
	}
	
	@Test
	void aBadMaterialOrCreatureDisablesThePlugin() throws Exception {
		for(String config : List.of("material: STICKS", "material: 9999", "spawn: DRAGON", "spawnOnFailure: 12345")) {
			// Each config gets a fresh folder, named by the string's hash, so each server starts
			// from just that one line. The material key and both creature keys are each tried with
			// a value the plug-in rejects.
			start(new File(root, String.valueOf(config.hashCode())), config + "\n");
			assertTrue(server.getLog().stream().anyMatch(line -> line.startsWith("Error in config-file: ")), config);
			assertTrue(server.getLog().contains("Parachute v0.3 disabled."), config);
			// console is already set here, so openChute only joins bob and clicks. No entity may
			// appear while the plug-in is disabled.
			openChute();
			assertTrue(entities().isEmpty(), config);
		}
	}
	
	@Test
	void reloadCommandReadsTheEditedConfigClamped() throws Exception {
		openChute();
		// Only these two keys are written, with out-of-range values. wind -2 is expected to clamp
		// to 0, and failPossibility 1.5 to a value that makes the next click fail.
		writeConfig(root, "wind: -2\nfailPossibility: 1.5\n");
		run("cmd bob parachute reload");
		// bob lacks parachute.reload, so message 1, after the activation message, is the refusal,
		// and the old config stays in force.
		assertEquals("You don't have permission to reload the Parachute config.", bob().getMessages().get(1));
		run("move bob 0.5 80 0.5 90 0");
		// The old values still apply. Yaw 90 faces negative x, so wind 0.3 gives x = -0.3. y is
		// the height change of the move times fallSpeedMul 0.4, which gives 6.4 for the rise onto
		// 80.
		assertVector(-0.3, 6.4, 0, bob().getVelocity());
		run("cmd console parachute reload", "move bob 0.5 79 0.5 90 0");
		assertTrue(server.getLog().contains("console <- Parachute config reloaded."));
		// After the console reload wind is 0, so x drops to 0. The absent fallSpeedMul still gives
		// 0.4 × -1 = -0.4 for the drop from 80 to 79.
		assertVector(0, -0.4, 0, bob().getVelocity());
		run("sneak bob", "click bob left");
		// Index 0 is the chicken left in the world by the sneak, so index 1 is the creature of the
		// new click: the failure creature.
		assertEquals(EntityType.SILVERFISH, entities().get(1));
		// Any argument other than reload makes the executor return false, and the server then
		// prints the usage.
		run("cmd console parachute help");
		assertTrue(server.getLog().contains("console <- /parachute reload"));
	}
	
	@Test
	void joinArmsTheHelmetAndQuitOrKickRemovesTheData() throws Exception {
		start(root, null);
		run("join bob " + ALL);
		Player first = bob();
		first.getInventory().setHelmet(new ItemStack(Material.EGG, 1));
		first.getInventory().setItem(0, new ItemStack(Material.EGG, 2));
		run("quit bob");
		// This clicks with the Player object from before the quit. No chute may appear, because
		// quitting is to remove bob's data.
		server.click(first, true);
		assertTrue(entities().isEmpty());
		run("join bob " + ALL);
		assertEquals(List.of("ChuteHelmet is on!"), bob().getMessages());
		run("move bob 0.5 80 0.5", "move bob 0.5 77 0.5");
		assertEquals(EntityType.CHICKEN, bob().getPassenger().getType());
		Player second = bob();
		// The kick is followed by 200 ticks and a sneak on the old Player object, yet the chicken
		// still rides. Neither the timed end nor the sneak handler acts on the kicked player any
		// more.
		run("kick bob", "tick 200");
		server.sneak(second);
		assertFalse(second.isEmpty());
	}
	
	@Test
	void leftClickWithTheChuteItemOpensTheChute() throws Exception {
		start(root, null);
		// ann lacks parachute.useByClicking and bob right-clicks, so neither click may spawn
		// anything.
		run("join bob " + ALL, "join ann parachute.enable", "give ann EGG 1", "click ann left", "give bob EGG 2", "click bob right");
		assertTrue(entities().isEmpty());
		run("click bob left");
		assertEquals(EntityType.CHICKEN, bob().getPassenger().getType());
		assertEquals(List.of("Parachute activated!"), bob().getMessages());
		assertEquals(1, bob().getInventory().getItemInHand().getAmount());
		// A second left click while the chute is open adds no creature.
		run("click bob left");
		assertEquals(1, entities().size());
		// Sneaking stops the first chute, and the last egg then opens a second one and empties the
		// hand. The first chicken stays in the world.
		run("sneak bob", "click bob left");
		assertEquals(Material.AIR, bob().getInventory().getItemInHand().getType());
		// A feather is not the configured material, so the entity count stays at 2.
		run("sneak bob", "give bob FEATHER 1", "click bob left");
		assertEquals(2, entities().size());
	}
	
	@Test
	void theChuteItemGoesOnAsHelmetThroughTheInventory() throws Exception {
		start(root, null);
		run("join bob " + ALL);
		PlayerInventory inventory = bob().getInventory();
		ItemStack ironHelmet = new ItemStack(Material.IRON_HELMET, 1);
		inventory.setHelmet(ironHelmet);
		// Slot 5 is the helmet slot in the player's own inventory view. Clicking it with three
		// eggs on the cursor puts one on the head and sends the other two to the first free slot,
		// 0. The iron helmet ends up on the cursor.
		run("cursor bob EGG 3", "invclick bob 5");
		assertEquals("1 EGG", inventory.getHelmet().toString());
		assertEquals("2 EGG", inventory.getItem(0).toString());
		assertSame(ironHelmet, inventory.getCursor());
		assertEquals(List.of("ChuteHelmet is on!"), bob().getMessages());
		// With an empty cursor the same click takes the egg off, reports it and puts it on the
		// cursor. The ten-block fall afterwards opens nothing, because the helmet is no longer
		// armed.
		run("cursor bob AIR 0", "invclick bob 5");
		assertEquals("ChuteHelmet is off!", bob().getMessages().get(1));
		assertEquals(Material.EGG, inventory.getCursor().getType());
		run("move bob 0.5 80 0.5", "move bob 0.5 70 0.5");
		assertTrue(entities().isEmpty());
	}
	
	@Test
	void theRestOfTheCursorDropsWhenTheInventoryIsFullAndASingleItemLeavesNoRest() throws Exception {
		start(root, null);
		run("join bob " + ALL);
		PlayerInventory inventory = bob().getInventory();
		inventory.setHelmet(new ItemStack(Material.IRON_HELMET, 1));
		// A single egg leaves no rest, so slot 0 is still the first empty slot.
		run("cursor bob EGG 1", "invclick bob 5");
		assertEquals("1 EGG", inventory.getHelmet().toString());
		assertEquals(0, inventory.firstEmpty());
		inventory.setHelmet(new ItemStack(Material.IRON_HELMET, 1));
		for(int i = 0; i < 36; i++) {
			inventory.setItem(i, new ItemStack(Material.DIRT, 1));
		}
		// With all 36 storage slots full, the two leftover eggs are dropped and logged as "dropped
		// 2 EGG". The helmet swap still happens.
		run("cursor bob EGG 3", "invclick bob 5");
		assertTrue(server.getLog().stream().anyMatch(line -> line.startsWith("dropped 2 EGG")));
		assertEquals("1 IRON_HELMET", inventory.getCursor().toString());
	}
	
	@Test
	void anArmedPlayerFallingTheTriggerAltitudeOpensTheChute() throws Exception {
		start(root, null);
		run("join bob " + ALL);
		bob().getInventory().setHelmet(new ItemStack(Material.EGG, 1));
		// The test expects no chute from any of these moves, down to 68. With
		// helmetTriggerAltitude 3, the next move to 67 opens it and uses up the helmet egg.
		run("reload", "move bob 0.5 80 0.5", "move bob 0.5 78 0.5", "move bob 0.5 64 0.5", "move bob 0.5 70 0.5", "move bob 0.5 68 0.5");
		assertTrue(entities().isEmpty());
		run("move bob 0.5 67 0.5");
		assertEquals(EntityType.CHICKEN, bob().getPassenger().getType());
		assertEquals(Material.AIR, bob().getInventory().getHelmet().getType());
		assertEquals("Parachute activated!", bob().getMessages().get(1));
	}
	
	@Test
	void anOpenChuteGlidesUntilItsCreatureIsGone() throws Exception {
		openChute();
		run("move bob 0.5 80 0.5", "move bob 0.5 79 0.5 90 0");
		// Yaw 90 faces negative x, so wind 0.3 gives x = -0.3. The one-block drop times
		// fallSpeedMul 0.4 gives y = -0.4.
		assertVector(-0.3, -0.4, 0, bob().getVelocity());
		bob().getPassenger().remove();
		run("move bob 0.5 77 0.5 90 0");
		// With the creature gone, the two-block drop passes through unscaled as -2 and no wind
		// applies. The fall damage that follows is not cancelled: 20 - 5 = 15.
		assertVector(0, -2, 0, bob().getVelocity());
		run("damage bob FALL 5");
		assertEquals(15, bob().getHealth());
	}
	
	@Test
	void sneakingStopsTheChuteAndEjectsOrRemovesItsCreature() throws Exception {
		openChute();
		Entity chicken = bob().getPassenger();
		run("move bob 0.5 80 0.5", "move bob 0.5 79 0.5 90 0", "sneak bob");
		// While destroyAfterUse is false, sneaking ejects the chicken rather than removing it, and
		// the chicken keeps flying on its own.
		assertTrue(bob().isEmpty());
		assertEquals(60, chicken.getFireTicks());
		assertVector(0.21, -0.4, 0, chicken.getVelocity());
		// With destroyAfterUse true, the second chute's creature is removed on sneak, so only the
		// first chicken remains.
		writeConfig(root, "destroyAfterUse: true\n");
		run("cmd console parachute reload", "click bob left", "sneak bob");
		assertTrue(bob().isEmpty());
		assertEquals(List.of(EntityType.CHICKEN), entities());
	}
	
	@Test
	void fallDamageIsCancelledWhileTheChuteIsOpen() throws Exception {
		openChute();
		run("damage bob FIRE 3");
		// Fire damage goes through (20 - 3 = 17) and leaves the chute open.
		assertEquals(17, bob().getHealth());
		assertFalse(bob().isEmpty());
		run("damage bob FALL 5");
		assertEquals(17, bob().getHealth());
		// The first fall damage is cancelled but ends the chute, so the second one lands: 17 - 5 =
		// 12.
		assertTrue(bob().isEmpty());
		run("damage bob FALL 5");
		assertEquals(12, bob().getHealth());
	}
	
	@Test
	void theChuteEndsAfterItsActiveTimeUnlessStoppedEarlier() throws Exception {
		openChute();
		// activeTime 6 is 120 ticks at 20 ticks a second. The warning comes at tick 80 and the
		// chute ends at tick 120.
		run("tick 79");
		assertEquals(1, bob().getMessages().size());
		run("tick 1");
		assertEquals("Your chicken is getting tired!", bob().getMessages().get(1));
		run("tick 40");
		assertTrue(bob().isEmpty());
		// The first chute opens at tick 0, and at tick 10 a sneak stops it and the second chute
		// opens. Up to tick 120, only the second chute's warning arrives, at tick 90, which makes
		// five messages in all. bob still rides, so the stopped chute's warning at 80 and its end
		// at 120 never fire.
		run("give bob EGG 5", "click bob left", "tick 10", "sneak bob", "click bob left", "tick 110");
		assertFalse(bob().isEmpty());
		assertEquals(5, bob().getMessages().size());
		writeConfig(root, "activeTime: 0\n");
		// With activeTime 0 the chute has no timed end, so bob still rides after 1000 ticks.
		run("cmd console parachute reload", "sneak bob", "give bob EGG 1", "click bob left", "tick 1000");
		assertFalse(bob().isEmpty());
	}
	
	@Test
	void aFailedChuteThrowsTheFailureCreatureAndUsesTheItem() throws Exception {
		start(root, "failPossibility: 1.0\n");
		run("join bob " + ALL, "give bob EGG 2", "move bob 0.5 80 0.5", "click bob left");
		assertTrue(bob().isEmpty());
		assertEquals(List.of(EntityType.SILVERFISH), entities());
		// A failed chute puts no creature on bob, throws the failure creature straight down and
		// still uses one egg. Fall damage then lands in full.
		assertVector(0, -16, 0, server.getWorld().getEntities().get(0).getVelocity());
		assertEquals(1, bob().getInventory().getItemInHand().getAmount());
		run("damage bob FALL 5");
		assertEquals(15, bob().getHealth());
	}
	
	@Test
	void theConfigTakesIdsAsWellAsNames() throws Exception {
		// Ids given instead of names: with these, an egg opens nothing and a feather opens a chute
		// carrying a pig, and no Error line is logged.
		start(root, "material: 288\nspawn: 90\n");
		run("join bob " + ALL, "give bob EGG 1", "click bob left");
		assertTrue(entities().isEmpty());
		run("give bob FEATHER 1", "click bob left");
		assertEquals(EntityType.PIG, bob().getPassenger().getType());
		assertNull(server.getLog().stream().filter(line -> line.startsWith("Error")).findFirst().orElse(null));
	}
}
