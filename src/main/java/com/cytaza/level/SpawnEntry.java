package com.cytaza.level;

final class SpawnEntry
{
	/**
	 * An undo entry: placed 1 means the girder was placed, 0 means it was deleted.
	 */
	BridgeJoint 	girder;
	int 			placed;
	
	SpawnEntry( BridgeJoint girder, int placed )
	{
		this.girder 	= girder;
		this.placed			= placed;
	}
}
