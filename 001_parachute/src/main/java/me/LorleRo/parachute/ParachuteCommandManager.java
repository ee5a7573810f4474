package me.LorleRo.parachute;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;

/**
 * Executor of /parachute. "reload" re-reads the config for a sender with parachute.reload; any
 * other arguments return false, so the usage is shown.
 */
public class ParachuteCommandManager implements CommandExecutor {
	private final Parachute plugin;
	
	public ParachuteCommandManager(Parachute instance) {
		plugin = instance;
	}
	
	@Override
	public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
		if(args.length != 1 || !args[0].equalsIgnoreCase("reload")) {
			return false;
		}
		if(!sender.hasPermission("parachute.reload")) {
			sender.sendMessage("You don't have permission to reload the Parachute config.");
			return true;
		}
		plugin.settings.reloadConfig();
		sender.sendMessage("Parachute config reloaded.");
		return true;
	}
}
