/*
 * Holds one remembered block height so callers can test whether a Location's block Y differs from
 * it, then overwrite it.
 */
package me.LorleRo.parachute;

import org.bukkit.Location;

class ParachuteBlockCoord
{
	//X and Z aren't needed
	private int y;
	
	protected ParachuteBlockCoord(int Y)
	{
		y = Y;
	}
	
	protected boolean equals(Location l)
	{
		if(l.getBlockY() == y)
			return true;
		
		return false;
	}
	
	protected void set(Location l)
	{
		y = l.getBlockY();
	}
}
