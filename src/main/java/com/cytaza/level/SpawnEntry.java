package com.cytaza.level;

final class SpawnEntry
{
	/**
	 * How many instances to spawn from this definition.
	 */
	BridgeJoint 	definition;
	int 			count;
	
	SpawnEntry( BridgeJoint definition, int count )
	{
		this.definition 	= definition;
		this.count			= count;
	}
}
