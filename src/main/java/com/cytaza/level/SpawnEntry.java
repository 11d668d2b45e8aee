package com.cytaza.level;

final class SpawnEntry
{
	/**
	 * An undo entry: count 1 means the girder was placed, 0 means it was deleted.
	 */
	BridgeJoint 	definition;
	int 			count;
	
	SpawnEntry( BridgeJoint definition, int count )
	{
		this.definition 	= definition;
		this.count			= count;
	}
}
