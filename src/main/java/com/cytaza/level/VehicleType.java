/*
 * Lists vehicle and cargo kinds, each with a mass and a texture name, plus predicates that group
 * them, and a static table of per-level layouts built from these constants. Several kinds share a
 * texture or a mass, and NULL reuses the tire values. The table's rows take two forms: vehicle,
 * count, two kinds and three integers, or the same with one more integer after the count and a
 * float at the end. Because layouts is a static field of the enum, its initialiser runs after
 * every constant exists, so the rows can refer to them.
 */
package com.cytaza.level;

enum VehicleType
{
    /**
     * In layouts NULL fills the second kind slot of each row that lists only one.
     */
    NULL            ( 1.0f, "tire"      ),
    TIRE            ( 1.0f, "tire"      ),
    TIRE2           ( 1.0f, "tire2"     ),
    
    TRAIN           ( 23.303f, "train"      ),
    TRAIN2          ( 23.303f, "train2"     ),
    TRAINSNOW       ( 23.303f, "trainsnow"  ),

    CAMION          ( 4.869f, "truck"      ),
    CAMION2         ( 4.869f, "truck2"     ),

    ARMORED         ( 1.200f, "armored"      ),
    TANK            ( 1.600f, "tank"        ),

    CAR             ( 3.303f, "trailerb"    ),    
    TRAILER         ( 3.303f, "trailer"     ),
    TRAILER2        ( 3.303f, "trailer2"    ),
    TRAILER3        ( 3.303f, "trailer3"    ),    
    TRAINP          ( 3.303f, "cargop"      ),    

    CARGO           ( 3.303f, "cargo"       ),
    CARGO2          ( 3.303f, "cargo2"      ),
    CARGO3          ( 3.303f, "cargo3"      ),
    CARGO4          ( 3.303f, "cargotank"   ),
    CARGO5          ( 3.303f, "cargoempty"  ),
    CARGO6          ( 3.303f, "cargoarmored"),
    CARGOSNOW       ( 3.303f, "cargosnow"   ),
    CARGOSNOW2      ( 3.303f, "cargosnow2"  );

    /**
     * Masses fall in groups: 23.303 for the three train kinds, 4.869 for both trucks, 3.303 for
     * CAR through CARGOSNOW2, and 1.0 for NULL and the tires.
     */
    private final float 		mass;
    private final String		textureName;
    private final float 		friction;
    
    /**
     * Friction is not a constructor argument, so every constant holds 0.
     */
    VehicleType( float mass, String textureName )
    {
        this.mass               = mass;
        this.textureName        = textureName;
        this.friction           = 0.0f;
    }
    
    final float getMass()
    {
    	return this.mass;
    }
    
    final String getTextureName()
    {
    	return this.textureName;
    }
    
    /**
     * Only the two truck kinds get the "tire" texture; every other kind, including TIRE and NULL,
     * gets "tire2".
     */
    final String getTireName()
    {
        return this.isTruck() ? "tire" : "tire2";    	
    }
    
    /**
     * Enum constants are singletons, so identity comparison picks out exactly these two.
     */
    final boolean isTruck()
    {
        return ( this == CAMION || this == CAMION2 );
    }
    
    /**
     * True only for TRAIN2; TRAIN and TRAINSNOW do not match.
     */
    final boolean isTrain2()
    {
        return ( this == TRAIN2 );
    }    

    /**
     * ARMORED counts as a tank too.
     */
    final boolean isTank()
    {
        return ( this == TANK || this == ARMORED );
    }
    
    /// Раскладки транспорта для уровней.
    public static LevelSettings[]	layouts =
    {
        new LevelSettings(					VehicleType.CAMION, 1, 	VehicleType.TRAILER, 	VehicleType.NULL,			12, 0, 0 ),
        new LevelSettings(					VehicleType.CAMION, 1, 	VehicleType.TRAILER2, 	VehicleType.NULL,			35, 0, 0 ),
        new LevelSettings(					VehicleType.TRAIN, 1, 	VehicleType.CARGO, 		VehicleType.NULL,			28, 4, 0 ),
        new LevelSettings(					VehicleType.TRAIN, 2, 	VehicleType.CARGO2,		VehicleType.NULL,		  	30, 0, 0 ),
        new LevelSettings(					VehicleType.CAMION, 1, 	VehicleType.TRAILER, 	VehicleType.NULL,			20, 0, 0 ),
        new LevelSettings(					VehicleType.TRAIN, 4, 	VehicleType.CARGO3,		VehicleType.NULL,			40, 0, 0 ),
        new LevelSettings(					VehicleType.CAMION2, 2, VehicleType.TRAILER2, 	VehicleType.NULL,			45, 0, 0 ),
        new LevelSettings(					VehicleType.TRAIN, 2, 0,VehicleType.CARGO3, 	VehicleType.NULL,			36, 0, 0, 3.0f ),
        new LevelSettings(					VehicleType.CAMION2, 2, VehicleType.TRAILER3, 	VehicleType.NULL,			22, 2, 3 ),
        new LevelSettings(					VehicleType.TRAIN, 1, 2,VehicleType.CARGO, 		VehicleType.CARGO2,		  	60, 0, 0, 2.05f ),
        new LevelSettings(					VehicleType.CAMION, 2, 	VehicleType.TRAILER2, 	VehicleType.NULL,			65, 0, 0 ),
        new LevelSettings(					VehicleType.TRAIN2, 3, 0,VehicleType.TRAINP, 	VehicleType.NULL,			60, 0, 0, 4.0f ),
        new LevelSettings(					VehicleType.CAMION2, 1, 0, VehicleType.TRAILER, VehicleType.NULL,			50, 12, 12, 4.0f),
        new LevelSettings(					VehicleType.TRAIN, 1, 1,VehicleType.CARGO, 		VehicleType.CARGO2,		  	20, 4, 3, 4.3f),
        new LevelSettings(					VehicleType.CAMION, 2, 0,VehicleType.TRAILER2, 	VehicleType.NULL,			44, 0, 0, 6.0f),
        new LevelSettings(					VehicleType.TRAIN2, 3, 0,VehicleType.TRAINP, 	VehicleType.NULL,			75, 20, 6, 5.8f),
        new LevelSettings(					VehicleType.CAMION, 1, 0,VehicleType.TRAILER2, 	VehicleType.NULL,			100, 0, 12, 3.0f),
        new LevelSettings(					VehicleType.TRAIN, 3, 2,VehicleType.CARGO6, 	VehicleType.CARGO4,		  	80, 0, 5, 5.0f),
        new LevelSettings(					VehicleType.TRAIN, 1, 4,VehicleType.CARGO, 		VehicleType.CARGO2,		  	35, 4, 0, 7.0f),
        new LevelSettings(					VehicleType.TRAIN2, 3,  VehicleType.TRAINP, 	VehicleType.NULL,			100, 4, 0),
        new LevelSettings(					VehicleType.TANK, 1, 0, VehicleType.ARMORED,	VehicleType.NULL,			95, 8, 0, 3.2f),
        new LevelSettings(					VehicleType.TRAIN2, 3, 0, VehicleType.TRAINP, 	VehicleType.NULL,			40, 18, 5, 6.0f),
        new LevelSettings(					VehicleType.CAMION, 1, 0, VehicleType.TRAILER, 	VehicleType.NULL,			100, 10, 4, 5.0f),
        new LevelSettings(					VehicleType.CAMION, 1, 0, VehicleType.TRAILER3,	VehicleType.NULL,			96, 5, 3, 4.4f),
        new LevelSettings(					VehicleType.CAMION, 2,   VehicleType.TRAILER2, VehicleType.NULL,			32, 0, 0),
        new LevelSettings(					VehicleType.TRAINSNOW, 1, 1,VehicleType.CARGOSNOW,	VehicleType.CARGOSNOW2,	80, 0, 0, 3.5f),
        new LevelSettings(					VehicleType.TRAINSNOW, 2, 1,VehicleType.CARGOSNOW,	VehicleType.CARGOSNOW2,	80, 0, 0, 4.0f),
        new LevelSettings(					VehicleType.TANK, 3,    VehicleType.ARMORED, VehicleType.NULL,			100, 0, 0),
        new LevelSettings(					VehicleType.TANK, 2, 1,  VehicleType.ARMORED, VehicleType.TANK,			80, 12, 0, 4.9f),
        new LevelSettings(	                VehicleType.CAMION, 2, 0, VehicleType.TRAILER, 	VehicleType.NULL,			60, 0, 0, 6.8f),
        new LevelSettings(	                VehicleType.CAMION, 1, 0, VehicleType.TRAILER2, VehicleType.NULL,			105, 4, 4, 4.0f),
    };
}
