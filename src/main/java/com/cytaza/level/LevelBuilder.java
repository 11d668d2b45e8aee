/*
 * Turns the bridge editor's state into a Box2D scene: static ground strips, bridge beams turned
 * into dynamic bodies joined by revolute hinges, a lead vehicle with motorised wheels followed by
 * wagons tied on with spring distance joints, and on two levels some loose cargo boxes. Positions
 * arrive in pixels and are divided by 10 to get world units throughout. build runs in a fixed
 * order: ground first, because groundBody is the fallback anchor for beams, then beams in list
 * order, each hinging to bodies its neighbours already stored in bodyA and bodyB, then vehicles.
 * Drawn parts go into the shared drawables list, bridge segments are recorded in links, and
 * vehicles in vehicles.
 */
package com.cytaza.level;

import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.BodyDef.BodyType;
import com.badlogic.gdx.physics.box2d.CircleShape;
import com.badlogic.gdx.physics.box2d.FixtureDef;
import com.badlogic.gdx.physics.box2d.Joint;
import com.badlogic.gdx.physics.box2d.PolygonShape;
import com.badlogic.gdx.physics.box2d.World;
import com.badlogic.gdx.physics.box2d.joints.DistanceJointDef;
import com.badlogic.gdx.physics.box2d.joints.RevoluteJointDef;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class LevelBuilder {
    World world;
    /**
     * Render list shared with the caller; bridge segments, vehicle chassis, wheels, hitches and
     * cargo boxes are appended to it as they are built.
     */
    List drawables;
    Sprite roadSprite;
    Sprite cableSprite;
    Sprite bodySprite;
    Sprite wheelSprite;
    Sprite frontWagonSprite;
    Sprite rearWagonSprite;
    Sprite hitchSprite;
    Sprite cargoSprite;
    Body groundBody;
    boolean flipped = false;
    /**
     * Lead vehicle first, then its wagons in creation order; build clears it before refilling.
     */
    ArrayList vehicles = null;
    /**
     * Texture coordinates of the cable atlas region, used to stretch the cable texture along index
     * 2 beams; all four are 0 when no region is given.
     */
    final float uOffset;
    final float vOffset;
    final float uScale;
    final float vScale;
    /**
     * One VehicleUnit per bridge segment body, holding its hinges; build appends to it and does
     * not clear it, so a second build adds to the first build's entries.
     */
    List links = new ArrayList();
    Vehicle vehicle;
    /**
     * Chosen once in the constructor, so the vehicle layout follows the level saved at
     * construction time, not at build time.
     */
    LevelSettings config;

    LevelBuilder(World world, List drawables, Sprite roadSprite, Sprite cableSprite, Sprite bodySprite,
                 Sprite wheelSprite, Sprite frontWagonSprite, Sprite rearWagonSprite, Sprite hitchSprite,
                 Sprite cargoSprite, TextureAtlas.AtlasRegion cableRegion) {
        this.world = world;
        this.drawables = drawables;
        this.roadSprite = roadSprite;
        this.cableSprite = cableSprite;
        this.bodySprite = bodySprite;
        this.wheelSprite = wheelSprite;
        this.frontWagonSprite = frontWagonSprite;
        this.rearWagonSprite = rearWagonSprite;
        this.hitchSprite = hitchSprite;
        // savedLevel is 1-based: level 1 reads layouts[0]; a value of 0 or above layouts.length
        // throws.
        this.config = VehicleType.layouts[BridgeEditor.savedLevel - 1];
        this.vehicles = new ArrayList();
        this.cargoSprite = cargoSprite;
        if (cableRegion != null) {
            uOffset = cableRegion.getU();
            vOffset = cableRegion.getV();
            // uScale and vScale are the region's size in texture space; createBridgeSegment scales
            // uScale by beam length to set how much of the region a cable spans.
            uScale = cableRegion.getU2() - cableRegion.getU();
            vScale = cableRegion.getV2() - cableRegion.getV();
        } else {
            uOffset = 0;
            vOffset = 0;
            uScale = 0;
            vScale = 0;
        }
    }

    /**
     * Each BridgeJoint in bridgeJoints gets its bodyA (and for index 1 or 4 also bodyB) written
     * here, which later joints read through findAnchorBody.
     */
    final void build(List bridgeJoints) {
        vehicles.clear();
        flipped = !flipped;
        // Left approach: centred at x = -600 px with width 1200 px, so it spans -1200..0 px, one
        // pixel above the spawn height; kept as groundBody so beams anchored to fixed points can
        // hinge to it.
        groundBody = createGround(-600, BridgeEditor.spawnPoint.y + 1, 1200, roadSprite);
        // Right approach: centred 600 px past bridgeWidth with width 1200 px, so it starts exactly
        // at the bridge's right edge, at spawn height.
        createGround(BridgeEditor.bridgeWidth + 600, BridgeEditor.spawnPoint.y, 600 * 2.0f, roadSprite);
        // Each entry is a closed polygon of points; every edge becomes a thin static strip along
        // that edge.
        Iterator iter = BridgeEditor.groundAnchors.iterator();
        while (iter.hasNext()) {
            ArrayList anchors = (ArrayList) iter.next();
            for (int n = 0; n < anchors.size(); n++) {
                Vector2 a = (Vector2) anchors.get(n);
                // The modulo closes the polygon: with three points the edges are 0-1, 1-2 and 2-0.
                Vector2 b = (Vector2) anchors.get((n + 1) % anchors.size());
                Vector2 delta = new Vector2(a.x - b.x, a.y - b.y);
                // The normaliseAngle result is divided by pi and multiplied by 180 to get degrees,
                // then turned back to radians below.
                double angle = LevelGeometry.normalizeAngle(delta.x, delta.y) / Math.PI * 180.0D;
                Vector2 mid = new Vector2((a.x + b.x) / 2.0f, (a.y + b.y) / 2.0f);
                // createGround already places the strip at mid/10 with angle 0; setTransform below
                // keeps that position and adds the edge's rotation.
                Body body = createGround(mid.x, mid.y, delta.len(), roadSprite);
                float angle2 = (float) Math.toRadians(angle);
                mid.x /= 10.0f;
                mid.y /= 10.0f;
                body.setTransform(mid.x, mid.y, angle2);
                // The polygon strips are tagged "ground"; the two flat approach bodies get no user
                // data.
                body.setUserData("ground");
            }
        }
        Body prevBody;
        Body nextBody;
        for (int n = 0; n < bridgeJoints.size(); n++) {
            BridgeJoint joint = (BridgeJoint) bridgeJoints.get(n);
            prevBody = null;
            if (joint.prev != null) {
                // The previous neighbour hinges at this joint's endPoint, the next one at its
                // startPoint; a neighbour not yet built in this loop gives a null body, so that
                // end gets no hinge.
                prevBody = findAnchorBody(bridgeJoints, joint.prev, joint.endPoint);
            }
            nextBody = null;
            if (joint.next != null) {
                nextBody = findAnchorBody(bridgeJoints, joint.next, joint.startPoint);
            }
            boolean isAnchored = false;
            // Exact float comparison: both ends must sit at groundPoint.y. Only the index 0 and 3
            // branch reads this flag; 1 and 4 pass false, and other indexes pass true.
            if ((joint.startY == BridgeEditor.groundPoint.y) && (joint.endY == BridgeEditor.groundPoint.y)) {
                isAnchored = true;
            }
            // Index selects the beam kind and its segment thickness in createBridgeSegment. 0 and
            // 3 become one body. 1 and 4 become three linked bodies. Everything else, including 2,
            // becomes one anchored body built from the end point to the start point.
            if ((joint.index == 0) || (joint.index == 3)) {
                joint.bodyA = createBridgeSegment(
                    joint.startX,
                    joint.startY,
                    joint.endX,
                    joint.endY,
                    prevBody,
                    joint.endPoint,
                    nextBody,
                    joint.startPoint,
                    isAnchored,
                    joint.index);
            } else if ((joint.index == 1) || (joint.index == 4)) {
                // the beam is split into three linked segments
                Vector2 delta = new Vector2(joint.startX - joint.endX, joint.startY - joint.endY);
                // Split point one third of the way from the end towards the start: end (0,0) and
                // start (30,0) give delta (30,0) and a split at (10,0).
                float splitX = joint.endX;
                float splitY = joint.endY;
                splitX = splitX + delta.x / 3.0f;
                splitY = splitY + delta.y / 3.0f;
                // First third, from the end point to the split point; it hinges to the previous
                // neighbour at endPoint and has no second neighbour.
                joint.bodyA = createBridgeSegment(
                    joint.endX,
                    joint.endY,
                    splitX,
                    splitY,
                    prevBody,
                    joint.endPoint,
                    null,
                    null,
                    false,
                    joint.index);
                // Tracks the most recent segment so each following segment hinges to the one
                // before it.
                Body body = joint.bodyA;
                // This loop runs once, for step 2 only, and makes the middle third. With endX=0 and
                // startX=30 the three segments span 0..10, 10..20 and 20..30. The last segment is made
                // after the loop.
                for (int step = 2; step < 3; ++step) {
                    float nextX = joint.endX + 2.0f * delta.x / 3.0f;
                    float nextY = joint.endY + 2.0f * delta.y / 3.0f;
                    // Consecutive segments share the split point, so the hinge sits at their
                    // common end.
                    body = createBridgeSegment(splitX, splitY, nextX, nextY, body, new Vector2(splitX, splitY), null, null, false, joint.index);
                    splitY = nextY;
                    splitX = nextX;
                }
                Vector2 point = new Vector2(splitX, splitY);
                // The last third reaches the start point and is stored in bodyB, which
                // findAnchorBody returns when a neighbour attaches at the start point.
                joint.bodyB = createBridgeSegment(splitX, splitY, joint.startX, joint.startY, body, point, nextBody, joint.startPoint, false, joint.index);
            } else {
                // Built from end to start and marked as an anchor, so these beams take the
                // anchored collision filter and darker tint.
                joint.bodyA = createBridgeSegment(
                    joint.endX,
                    joint.endY,
                    joint.startX,
                    joint.startY,
                    prevBody,
                    joint.endPoint,
                    nextBody,
                    joint.startPoint,
                    true,
                    joint.index);
            }
        }
        vehicle = new Vehicle();
        // Default spacing for the rear group; the truck and train branches may replace it.
        int gap = 160;
        float axleY;
        int locoGap;
        int frontGap;
        // Truck layout: a chassis with a base plate and two motorised wheels, then two groups of
        // towed trailers.
        if ((config.leadVehicle == VehicleType.CAMION) || (config.leadVehicle == VehicleType.CAMION2)) {
            axleY = BridgeEditor.spawnPoint.y - 58.0f + bodySprite.getHeight();
            // One fixture def is shared by chassis and both wheels; category 2 with mask 23
            // (1|2|4|16) lets vehicles touch ground, other vehicles, anchored beams and cargo, but
            // not unanchored beams (category 8).
            FixtureDef fixtureDef = makeFixture(0.8f, 0.6f, (short) 2, (short) 23);
            vehicle.chassisPart = new BodyPart(bodySprite.getWidth(), bodySprite.getHeight(), bodySprite);
            vehicle.chassis = createBox(world,
                BodyType.DynamicBody,
                fixtureDef,
                bodySprite.getWidth(),
                bodySprite.getHeight(),
                true);
            vehicle.chassis.setUserData("chassis");
            vehicle.chassisPart.body = vehicle.chassis;
            // -17 world units is -170 px; the y puts the chassis centre half its sprite height
            // above axleY.
            vehicle.chassis.
                setTransform((float) -17,
                    (bodySprite.getHeight() / 2.0f + axleY) / 10.0f,
                    0.0f);
            drawables.add(vehicle.chassisPart);
            vehicle.frontPart = new BodyPart(wheelSprite.getWidth(), wheelSprite.getHeight(), wheelSprite);
            vehicle.wheelFront = createWheelFor(world, vehicle.frontPart, BodyType.DynamicBody, fixtureDef);
            drawables.add(vehicle.frontPart);
            vehicle.frontPart.body = vehicle.wheelFront;
            // -22.4 and -11.9 units match the -224 and -119 px axle anchors below;
            // createMotorJoint moves each wheel onto its anchor anyway.
            vehicle.frontPart.
                body.
                    setTransform((float) (-22.4d),
                        (8.0f + axleY) / 10.0f,
                            0.0f);
            vehicle.rearPart = new BodyPart(wheelSprite.getWidth(), wheelSprite.getHeight(), wheelSprite);
            vehicle.wheelRear = createWheelFor(world, vehicle.rearPart, BodyType.DynamicBody, fixtureDef);
            drawables.add(vehicle.rearPart);
            vehicle.rearPart.body = vehicle.wheelRear;
            vehicle.rearPart.
                body.
                    setTransform((float) (-11.9d),
                        (8.0f + axleY) / 10.0f,
                            0.0f);
            // Both truck axles are motorised at -8 rad/s; a negative Box2D motor speed spins
            // clockwise, which rolls the vehicle towards +x.
            vehicle.axleFront = createMotorJoint(vehicle.chassis,
                vehicle.wheelFront,
                new Vector2((float) -224, 8.0f + axleY), true, -8.0f);
            vehicle.axleRear = createMotorJoint(vehicle.chassis,
                vehicle.wheelRear,
                new Vector2((float) -119, 8.0f + axleY), true, -8.0f);
            vehicle.position = new Vector2(0.0f, 0.0f);
            // The vehicle the next trailer hitches to; chainWagons returns the last one it made.
            Vehicle wagon = vehicle;
            vehicles.add(vehicle);
            int initialCarOffset = -280;
            int startGap;
            // TRAILER3 front trailers start 7 px further left and are spaced by their sprite width
            // less 10, instead of 160.
            if (config.frontWagon == VehicleType.TRAILER3) {
                initialCarOffset = -287;
                startGap = (int) frontWagonSprite.getWidth() - 10;
            } else {
                startGap = 160;
            }
            if (config.rearWagon == VehicleType.TRAILER3) {
                gap = (int) rearWagonSprite.getWidth() - 10;
            }
            wagon = chainWagons(false,
                config.frontCount,
                initialCarOffset,
                wagon,
                startGap,
                true);
            // The second group starts where the first group ends: config.frontCount wagons times
            // the front spacing.
            initialCarOffset = initialCarOffset - config.frontCount * startGap;
            // The rear group hitches to the last front trailer, or to the truck when frontCount is
            // 0.
            chainWagons(false,
                config.rearCount,
                initialCarOffset,
                wagon,
                gap,
                false);
        } else if ((config.leadVehicle != VehicleType.TRAIN) && (config.leadVehicle != VehicleType.TRAIN2) && (config.leadVehicle != VehicleType.TRAINSNOW)) {
            if (config.leadVehicle.isTank()) {
                axleY = BridgeEditor.spawnPoint.y - 58.0f;
                // The lead tank's mass is used as fixture density, so heavier types weigh more for
                // the same sprite size.
                addAxleWithDensity(vehicle,
                    -170.0f,
                    bodySprite.getHeight() + axleY,
                    bodySprite,
                    true,
                    -10.0f,
                    config.leadVehicle.getMass());
                vehicles.add(vehicle);
                // First front tank is one body width plus 30 px behind the lead at -170: a 200 px
                // body gives -400.
                int tankGap = (int) bodySprite.getWidth() + 30;
                int frontTankGap = (int) frontWagonSprite.getWidth() + 50;
                int rearTankGap = (int) rearWagonSprite.getWidth() + 100;
                int initialTankOffset = -170 - tankGap;
                // Unlike trailers, these tanks are not linked; each drives on its own motor.
                spawnWagons(config.frontCount,
                    initialTankOffset,
                    frontTankGap,
                    true,
                    config.frontWagon.getMass());
                // Rear tanks start after all front tanks plus 50 px: offset -400, two front tanks
                // with 150 px spacing give -400 - (300 + 50) = -750.
                int carOffset = initialTankOffset - (config.frontCount * frontTankGap + 50);
                spawnWagons(config.rearCount,
                    carOffset,
                    rearTankGap,
                    false,
                    config.rearWagon.getMass());
            } else {
                // A single motorised vehicle placed 30 px higher than the other layouts, with no
                // wagons.
                axleY = BridgeEditor.spawnPoint.y - 28.0f;
                addAxle(vehicle,
                    -170.0f,
                    bodySprite.getHeight() + axleY,
                    bodySprite,
                    true,
                    -14.0f);
                vehicles.add(vehicle);
            }
        } else {
            // Train layout: a motorised locomotive, then unpowered cars in a front group and a
            // rear group.
            axleY = BridgeEditor.spawnPoint.y - 58.0f;
            addAxle(vehicle,
                -170.0f,
                bodySprite.getHeight() + axleY,
                bodySprite,
                true,
                -18.0f);
            // The front wagon type sets the loco gap, the front spacing and the rear spacing gap
            // from the sprite widths.
            if (config.frontWagon == VehicleType.CARGO) {
                locoGap = (int) bodySprite.getWidth() - 40;
                frontGap = (int) frontWagonSprite.getWidth() - 18;
                gap = (int) rearWagonSprite.getWidth();
            } else if (config.frontWagon == VehicleType.CARGO6) {
                locoGap = (int) bodySprite.getWidth() - 60;
                frontGap = (int) frontWagonSprite.getWidth() - 5;
                gap = (int) rearWagonSprite.getWidth();
            } else if (config.frontWagon == VehicleType.TRAINP) {
                locoGap = (int) bodySprite.getWidth() + 15;
                frontGap = (int) frontWagonSprite.getWidth() - 5;
                gap = (int) rearWagonSprite.getWidth();
            } else {
                locoGap = (int) bodySprite.getWidth() - 55;
                frontGap = (int) frontWagonSprite.getWidth();
                gap = (int) rearWagonSprite.getWidth() + 10;
            }
            Vehicle trailer = vehicle;
            vehicles.add(vehicle);
            // With the default case and a 300 px locomotive sprite, locoGap is 245 and the first
            // car starts at -415.
            int initialCarOffset = -170 - locoGap;
            trailer = chainWagons(true,
                config.frontCount,
                initialCarOffset,
                trailer,
                frontGap,
                true);
            // The end group continues after config.frontCount front wagons spaced by frontGap. CARGO4
            // needs an extra 37 px gap.
            initialCarOffset = initialCarOffset - config.frontCount * frontGap;
            if (config.rearWagon == VehicleType.CARGO4) {
                initialCarOffset -= 37;
            }
            // The rear group hitches to the last front car, or to the locomotive when frontCount
            // is 0.
            chainWagons(true,
                config.rearCount,
                initialCarOffset,
                trailer,
                gap,
                false);
        }
        // Levels 12 and 31 add loose cargo boxes at fixed pixel positions; 110 * 10 and the other
        // products are also pixels, and addCargoBox divides by 10.
        if (BridgeEditor.level == 12) {
            addCargoBox(110, 290);
            addCargoBox(80, 290);
            addCargoBox(110 * 10, 290);
            addCargoBox(112.0f * 10.0f, 290);
            addCargoBox(114.0f * 10.0f, 290);
        }
        if (BridgeEditor.level == 31) {
            addCargoBox(25.0f * 10.0f, 21.4f * 10.0f);
            addCargoBox(22.0f * 10.0f, 22.4f * 10.0f);
            addCargoBox(19.0f * 10.0f, 22.4f * 10.0f);
        }
    }

    /**
     * Places count unlinked wagons moving left from initialCarOffset by spacing. Front wagons use
     * frontWagonSprite and the others use rearWagonSprite.
     */
    private void spawnWagons(int count, int initialCarOffset, int spacing, boolean frontGroup, float density) {
        int offset = initialCarOffset;
        for (int i = 0; i < count; ++i) {
            Vehicle wagon = new Vehicle();
            vehicles.add(wagon);
            // The height uses the lead body sprite, not the wagon sprite, so all tanks share one
            // ground line.
            float trailerAxleY = BridgeEditor.spawnPoint.y - 58.0f;
            Sprite wagonSprite = frontGroup ? this.frontWagonSprite : this.rearWagonSprite;
            // Motor enabled at -10 rad/s, the same as the lead tank.
            addAxleWithDensity(wagon,
                offset,
                bodySprite.getHeight() + trailerAxleY,
                wagonSprite,
                true,
                -10.0f,
                density);
            offset -= spacing;
        }
    }

    /**
     * Creates trailerCount wagons going left from startOffset by spacing, linking each to the one
     * before with a spring distance joint. Returns the last wagon made, or the given previous
     * vehicle when trailerCount is 0 or less, so a second group still hitches onto the right
     * vehicle.
     */
    private Vehicle chainWagons(boolean trainCars, int trailerCount, int startOffset, Vehicle previous, int spacing, boolean frontGroup) {
        int offset = startOffset;

        for (int n = 0; n < trailerCount; ++n) {
            Vehicle wagon = new Vehicle();
            vehicles.add(wagon);
            if (trainCars) {
                // Train cars use the standard axle builder with motors off.
                float baseY = BridgeEditor.spawnPoint.y - 58.0F;
                addAxle(wagon,
                    offset,
                    this.bodySprite.getHeight() + baseY,
                    frontGroup ? this.frontWagonSprite : this.rearWagonSprite,
                    false,
                    -8.0F);
            } else {
                float x = offset;
                float baseY = BridgeEditor.spawnPoint.y - 58.0F + this.bodySprite.getHeight();
                Sprite trailerSprite = frontGroup ? this.frontWagonSprite : this.rearWagonSprite;
                // the first trailer of the front group has no hitch wheel
                boolean hasHitch = frontGroup && n == 0 ? false : true;
                BodyType bodyType = BodyType.DynamicBody;
                // This fixture def is reused for chassis, wheels and hitch wheel; its shape field
                // is reassigned before each createFixture.
                FixtureDef fixtureDef = makeFixture(0.8F, 0.6F, (short) 2, (short) 23);
                wagon.chassisPart = new BodyPart(trailerSprite.getWidth(), trailerSprite.getHeight(), trailerSprite);
                float chassisWidth = trailerSprite.getWidth();
                // The collision box is 16 px shorter than the sprite and raised 0.8 units (8 px)
                // off the body origin.
                float chassisHeight = trailerSprite.getHeight() - 16.0F;
                BodyDef chassisDef = new BodyDef();
                chassisDef.type = BodyType.DynamicBody;
                Body chassis = this.world.createBody(chassisDef);
                PolygonShape chassisShape = new PolygonShape();
                chassisShape.setAsBox(chassisWidth * 0.05F, chassisHeight * 0.05F, new Vector2(0.0F, 0.8F), 0.0F);
                fixtureDef.shape = chassisShape;
                chassis.createFixture(fixtureDef);
                chassisShape.dispose();
                // The angle of pi is replaced by the setTransform below, which sets angle 0.
                chassis.setTransform(chassis.getWorldCenter(), MathUtils.PI);
                wagon.chassis = chassis;
                wagon.chassisPart.body = wagon.chassis;
                // Chassis centre sits half the trailer sprite height above the baseline.
                wagon.chassis.setTransform(x / 10.0F, (trailerSprite.getHeight() / 2.0F + baseY) / 10.0F, 0.0F);
                this.drawables.add(wagon.chassisPart);
                wagon.frontPart = new BodyPart(this.wheelSprite.getWidth(), this.wheelSprite.getHeight(), this.wheelSprite);
                wagon.wheelFront = createWheelFor(this.world, wagon.frontPart, bodyType, fixtureDef);
                wagon.frontPart.body = wagon.wheelFront;
                // createMotorJoint below moves the wheels onto their axle anchors, so they end up
                // at x-66 and x-22 px rather than x-51 and x+51.
                wagon.frontPart.body.setTransform((x - 56.0F + 5.0F) / 10.0F, (8.0F + baseY) / 10.0F, 0.0F);
                wagon.rearPart = new BodyPart(this.wheelSprite.getWidth(), this.wheelSprite.getHeight(), this.wheelSprite);
                wagon.wheelRear = createWheelFor(this.world, wagon.rearPart, bodyType, fixtureDef);
                wagon.rearPart.body = wagon.wheelRear;
                wagon.rearPart.body.setTransform((56.0F + x - 5.0F) / 10.0F, (8.0F + baseY) / 10.0F, 0.0F);
                // Non-first trailers get a hitch sprite drawn on the chassis and a third wheel
                // near x+45 px.
                if (hasHitch) {
                    Body chassisBody = wagon.chassis;
                    BodyPart hitchPart = new BodyPart(this.hitchSprite.getWidth(), this.hitchSprite.getHeight(), this.hitchSprite);
                    hitchPart.body = chassisBody;
                    // TRAILER3 draws its hitch 8 px lower than other trailer types.
                    if ((frontGroup ? this.config.frontWagon : this.config.rearWagon) == VehicleType.TRAILER3) {
                        hitchPart.setOffset(55.0F, -27.0F);
                    } else {
                        hitchPart.setOffset(55.0F, -19.0F);
                    }

                    this.drawables.add(hitchPart);
                    wagon.cargoPart = new BodyPart(this.wheelSprite.getWidth(), this.wheelSprite.getHeight(), this.wheelSprite);
                    wagon.cargo = createWheelFor(this.world, wagon.cargoPart, bodyType, fixtureDef);
                    wagon.cargoPart.body = wagon.cargo;
                    wagon.cargoPart.body.setTransform((56.0F + x - 10.0F) / 10.0F, (8.0F + baseY) / 10.0F, 0.0F);
                }

                // Trailer axles are unpowered; the -8 speed has no effect while the motor is
                // disabled.
                wagon.axleFront = createMotorJoint(wagon.chassis, wagon.wheelFront, new Vector2(x - 56.0F - 10.0F, 8.0F + baseY), false, -8.0F);
                wagon.axleRear = createMotorJoint(wagon.chassis, wagon.wheelRear, new Vector2(x - 56.0F + 34.0F, 8.0F + baseY), false, -8.0F);
                if (hasHitch) {
                    wagon.hitch = createMotorJoint(wagon.chassis, wagon.cargo, new Vector2(56.0F + x - 11.0F, 8.0F + baseY), false, -8.0F);
                }

                wagon.position = new Vector2(0.0F, 0.0F);
            }

            // Spacing example: startOffset -280 and spacing 160 place wagons at -280, -440, -600.
            offset -= spacing;
            // The anchor on the previous chassis is its local centre shifted along local x by half
            // its sprite width: a 200 px sprite shifts by 10 units. The joint's rest length is the
            // current distance from that point to the new wagon's centre.
            Vector2 hitchPoint = previous.chassis.getLocalCenter();
            hitchPoint.x += previous.chassisPart.sprite.getWidth() / 2.0F / 10.0F;
            DistanceJointDef linkDef = new DistanceJointDef();
            linkDef.initialize(previous.chassis, wagon.chassis, previous.chassis.getWorldPoint(hitchPoint), wagon.chassis.getWorldCenter());
            linkDef.collideConnected = false;
            // An 8 Hz spring with damping ratio 0.8 makes the coupling slightly elastic rather
            // than rigid.
            linkDef.frequencyHz = 8.0F;
            linkDef.dampingRatio = 0.8F;
            previous.link = this.world.createJoint(linkDef);
            // Squared distance between the two chassis origins, not between the joint anchors,
            // stored on the leading vehicle of the pair.
            previous.linkLengthSq = previous.chassis.getPosition().dst2(wagon.chassis.getPosition());
            previous = wagon;
        }

        return previous;
    }

    /**
     * x, y and width are pixels; the strip is centred on (x, y) and is 0.2 world units (2 px)
     * thick.
     */
    private Body createGround(float x, float y, float width, Sprite image) {
        PolygonShape groundShape = new PolygonShape();
        groundShape.setAsBox(width / 2.0F / 10.0F, 0.1F);
        BodyDef groundDef = new BodyDef();
        groundDef.type = BodyType.StaticBody;
        Body ground = this.world.createBody(groundDef);
        FixtureDef fixtureDef = new FixtureDef();
        fixtureDef.shape = groundShape;
        fixtureDef.filter.categoryBits = 1;
        // Category 1 with mask 31 (1|2|4|8|16) accepts contact from all five categories used here.
        fixtureDef.filter.maskBits = 31;
        ground.createFixture(fixtureDef);
        groundShape.dispose();
        ground.setTransform(x / 10.0F, y / 10.0F, 0.0f);
        BodyPart groundPart = new BodyPart(ground, width);
        groundPart.sprite = image;
        return ground;
    }

    /**
     * Returns the body that a neighbouring joint should hinge to. Joints of index 1 or 4 are split
     * into several bodies, so the end that matches point decides it: the start point gives bodyB and any
     * other point gives bodyA. An anchor not found in joints means a fixed point, and it attaches
     * to groundBody. A null anchor gives null.
     */
    private Body findAnchorBody(List joints, BridgeJoint anchor, Vector2 point) {
        Body prevBody = null;
        int n = 0;
        do {
            if (n >= joints.size()) {
                break;
            }
            BridgeJoint joint = (BridgeJoint) joints.get(n);
            if (anchor == joint) {
                // Indexes 0, 2 and 3 build a single body into bodyA; every other index uses the
                // point test, with an exact float match on both coordinates.
                if (joint.index == 0 || joint.index == 2 || joint.index == 3) {
                    prevBody = joint.bodyA;
                } else if (joint.startX == point.x && joint.startY == point.y) {
                    prevBody = joint.bodyB;
                } else {
                    prevBody = joint.bodyA;
                }
                return prevBody;
            }
            n++;
        } while (true);
        // anchors that are not bridge joints attach to the ground
        if (anchor != null) {
            prevBody = groundBody;
        }
        return prevBody;
    }

    /**
     * Tolerance 0.001, exclusive, compared in double: 10.0005 against 10 is true, 10.001 against
     * 10 is not.
     */
    private static boolean nearlyEqual(float a, float b) {
        if (a < (b + 0.001d) && a > (b - 0.001d)) {
            return true;
        }
        return false;
    }

    /**
     * Builds one beam between (x, y) and (x2, y2) in pixels, hinges it to bodyA at point1 and
     * bodyB at point2 when they are not null, records it in links and returns the new body.
     */
    private Body createBridgeSegment(float x,
                                     float y,
                                     float x2,
                                     float y2,
                                     Body bodyA,
                                     Vector2 point1,
                                     Body bodyB,
                                     Vector2 point2,
                                     boolean isAnchor,
                                     int index) {
        // Half the drawn thickness in pixels; the sprite is 2*half tall. Indexes 0 and any not
        // listed keep 5. The collision box below is 5 px thick for every index.
        float half = 5.0f;
        if (index == 4) {
            half = 3.5f;
        } else if (index == 3) {
            half = 7.0f;
        } else if (index == 2) {
            half = 15.0f;
        } else if (index == 1) {
            half = 2.5f;
        }
        Vector2 delta = new Vector2(x - x2, y - y2);
        Vector2 reference = new Vector2(1.0f, 0.0f);
        double angle = LevelGeometry.angleBetween(delta, reference) / Math.PI * 180.0D;
        // Drawn 5 px longer than the beam so adjacent segments overlap at the joints; index 2
        // draws the cable texture instead of the road texture.
        BodyPart part = new BodyPart(delta.len() + 5.0f, half * 2.0f, index != 2 ? roadSprite : cableSprite);
        if (index == 2) {
            // The cable's u range grows with length: 240 px of beam spans the full region width,
            // so a 120 px beam uses half of it.
            part.setBounds(uOffset, vOffset, uOffset + delta.len() / 240.0f * uScale, vOffset + vScale / 1.02f);
        }
        // Rotation is chosen from where the first point lies relative to the second, in four cases
        // by comparing x and y.
        double targetAngle = angle;
        if (x > x2) {
            if (y > y2) {
                targetAngle = -180.0d + angle;
            } else {
                targetAngle = 180.0d - angle;
            }
        } else if (!(y > y2)) {
            targetAngle = -angle;
        }
        FixtureDef fixtureDef;
        // Anchored beams (category 4, mask 2) collide only with vehicles; other beams (category 8,
        // mask 1) collide only with ground, and vehicle masks exclude 8.
        if (isAnchor) {
            fixtureDef = makeFixture(1.0f, 0.8f, (short) 4, (short) 2);
        } else {
            fixtureDef = makeFixture(1.0f, 0.8f, (short) 8, (short) 1);
        }
        // Created static and switched to dynamic after it is positioned; the box is the beam
        // length less 5 px.
        Body body = createBox(world, BodyType.StaticBody, fixtureDef, delta.len() - 5.0f, 5.0f, false);
        // Grey tint, darkened for anchors; index 2 resets it to white further down.
        part.setTint(0.6f, 0.6f, 0.6f);
        if (isAnchor) {
            part.setTint(0.2f, 0.2f, 0.2f);
        }
        drawables.add(part);
        part.body = body;
        float angle2 = (float) Math.toRadians(targetAngle);
        Vector2 center = new Vector2();
        center.x = (x + x2) / 2.0f;
        center.y = (y + y2) / 2.0f;
        center.x /= 10.0f;
        center.y /= 10.0f;
        body.setTransform(center, angle2);
        body.setType(BodyType.DynamicBody);
        boolean reversed = false;
        Joint hinge2 = null;
        Joint hinge = null;
        Joint hinge2b = null;
        Joint hingeb = null;
        // reversed records whether point1 lies at the first end (x, y); that end then becomes the
        // hinge reference used by index 2.
        if (bodyA != null) {
            reversed = false;
            if (nearlyEqual(point1.x, x)) {
                reversed = true;
            }
            Vector2 joint;
            if (!reversed) {
                joint = new Vector2(x2, y2);
            } else {
                joint = new Vector2(x, y);
            }
            Vector2 jointb = joint.cpy();
            // A 10 px offset perpendicular to the beam: at angle 0 it is (0, 10). Cables get two
            // pins 20 px apart, which together resist rotation between the bodies.
            Vector2 offset = new Vector2((float) Math.cos(angle2 + 1.5707963267948966d) * 10.0f, (float) Math.sin(angle2 + 1.5707963267948966d) * 10.0f);
            joint.add(offset);
            jointb.sub(offset);
            if (index == 2) {
                // Each dual hinge places its anchor on the neighbour at point1 shifted by the
                // offset, and on this beam at the chosen end shifted the same way.
                hinge2 = createDualHinge(new Vector2(point1.x + offset.x, point1.y + offset.y), joint, bodyA, body);
                hinge = createDualHinge(new Vector2(point1.x - offset.x, point1.y - offset.y), jointb, bodyA, body);
            } else {
                // Other beams get a single pin at point1, so they rotate freely about it.
                hinge = createHinge(point1, bodyA, body);
            }
        }
        if (bodyB != null) {
            // Mirror of the bodyA side: reversed is false when point2 lies at the second end; when
            // bodyB is present this overwrites the bodyA result.
            reversed = true;
            if (nearlyEqual(point2.x, x2)) {
                reversed = false;
            }
            Vector2 joint;
            if (!reversed) {
                joint = new Vector2(x2, y2);
            } else {
                joint = new Vector2(x, y);
            }
            Vector2 jointb = joint.cpy();
            Vector2 offset = new Vector2((float) Math.cos(angle2 + 1.5707963267948966d) * 10.0f, (float) Math.sin(angle2 + 1.5707963267948966d) * 10.0f);
            joint.add(offset);
            jointb.sub(offset);
            if (index == 2) {
                hinge2b = createDualHinge(new Vector2(point2.x + offset.x, point2.y + offset.y), joint, bodyB, body);
                hingeb = createDualHinge(new Vector2(point2.x - offset.x, point2.y - offset.y), jointb, bodyB, body);
            } else {
                hingeb = createHinge(point2, bodyB, body);
            }
        }

        // The flag passed to VehicleUnit is also flipped when the first point lies to the right of
        // the second.
        if (x > x2) {
            reversed = !reversed;
        }

        if (index == 2) {
            // Index 2 adds a second cable strip, 10 px tall and drawn 12 px below the body, and
            // records that strip rather than the beam part in links.
            BodyPart cablePart = new BodyPart(delta.len() + 5.0f, 10.0f, cableSprite);
            cablePart.setBounds(uOffset, vOffset, delta.len() / 240.0f * uScale + uOffset, vOffset + vScale / 4.3f);
            cablePart.body = body;
            cablePart.setOffset(0.0f, -12.0f);
            drawables.add(cablePart);
            // Hinges for missing neighbours stay null; hinge2 and hinge2b are set only for index
            // 2.
            links.add(new VehicleUnit(cablePart, hinge, hingeb, hinge2, hinge2b, reversed, index, isAnchor));
            part.setTint(1.0f, 1.0f, 1.0f);
        } else {
            links.add(new VehicleUnit(part, hinge, hingeb, hinge2, hinge2b, reversed, index, isAnchor));
        }

        return body;
    }

    /**
     * width and height are pixels. Multiplying by 0.05 gives half-extents in world units (1 unit =
     * 10 px), so a 200 px box has hx = 10. With basePlate, two fixtures share the same fixtureDef: a
     * narrower, shorter box shifted right by 0.2*hx, and a thin full-width plate at the bottom.
     * The angle of pi set here is replaced by each caller's later setTransform.
     */
    private static Body createBox(World world, BodyType bodyType, FixtureDef fixtureDef, float width, float height, boolean basePlate) {
        BodyDef bodyDef = new BodyDef();
        bodyDef.type = bodyType;
        Body body = world.createBody(bodyDef);
        PolygonShape boxShape = new PolygonShape();
        float hx = width * 0.05f;
        float hy = height * 0.05f;
        if (basePlate) {
            // Example 200x60 px: hx = 10, hy = 3, so the inner box has half-extents 6 x 2 centred
            // at x = 2, and the plate has half-extents 10 x 0.6 centred at y = -2. The caller's
            // fixtureDef.shape is left pointing at the last shape used.
            boxShape.setAsBox(hx * 0.6f, hy * 2.0f / 3.0f, new Vector2(hx * 0.2f, 0.0f), 0.0f);
            fixtureDef.shape = boxShape;
            body.createFixture(fixtureDef);
            PolygonShape outerShape = new PolygonShape();
            outerShape.setAsBox(hx, hy / 5.0f, new Vector2(0.0f, hy * -2.0f / 3.0f), 0.0f);
            fixtureDef.shape = outerShape;
            body.createFixture(fixtureDef);
            outerShape.dispose();
        } else {
            boxShape.setAsBox(hx, hy);
            fixtureDef.shape = boxShape;
            body.createFixture(fixtureDef);
        }
        boxShape.dispose();
        body.setTransform(body.getWorldCenter(), MathUtils.PI);
        return body;
    }

    /**
     * diameter is in pixels; the radius is half of it divided by 10.
     */
    private static Body createWheel(World world, float diameter, BodyType bodyType, FixtureDef fixtureDef) {
        BodyDef bodyDef = new BodyDef();
        bodyDef.type = bodyType;
        Body body = world.createBody(bodyDef);
        CircleShape circleShape = new CircleShape();
        fixtureDef.shape = circleShape;
        // The diameter is in pixels: a 40 px sprite gives a radius of 0.5*40/10 =
        // 2 world units.
        circleShape.setRadius(0.5f * diameter / 10.0f);
        body.createFixture(fixtureDef);
        circleShape.dispose();
        return body;
    }

    private static Body createWheelFor(World world, BodyPart part, BodyType bodyType, FixtureDef fixtureDef) {
        // The sprite height is the diameter; addAxleWithDensity instead calls createWheel with 1.2
        // times the height.
        return createWheel(world, part.sprite.getHeight(), bodyType, fixtureDef);
    }

    /**
     * Copies the anchor before scaling, so the caller's point (for example joint.endPoint) is left
     * in pixel units.
     */
    private Joint createHinge(Vector2 anchor, Body bodyA, Body bodyB) {
        anchor = anchor.cpy();
        anchor.x /= 10.0f;
        anchor.y /= 10.0f;
        RevoluteJointDef jointDef = new RevoluteJointDef();
        jointDef.bodyA = bodyA;
        jointDef.bodyB = bodyB;
        jointDef.localAnchorA.set(bodyA.getLocalPoint(anchor));
        jointDef.localAnchorB.set(bodyB.getLocalPoint(anchor));
        // Using the current relative angle as reference makes the joint angle start at 0 in the
        // built pose.
        jointDef.referenceAngle = bodyB.getAngle() - bodyA.getAngle();
        jointDef.enableMotor = false;
        return world.createJoint(jointDef);
    }

    /**
     * Unlike createHinge, this scales its anchor vectors in place; each caller passes fresh
     * vectors. Each body gets its own anchor, so the two pins need not coincide.
     */
    private Joint createDualHinge(Vector2 anchorA, Vector2 anchorB, Body bodyA, Body bodyB) {
        anchorA.x = anchorA.x / 10.0f;
        anchorA.y = anchorA.y / 10.0f;
        anchorB.x = anchorB.x / 10.0f;
        anchorB.y = anchorB.y / 10.0f;
        RevoluteJointDef jointDef = new RevoluteJointDef();
        jointDef.bodyA = bodyA;
        jointDef.bodyB = bodyB;
        jointDef.localAnchorA.set(bodyA.getLocalPoint(anchorA));
        jointDef.localAnchorB.set(bodyB.getLocalPoint(anchorB));
        jointDef.referenceAngle = bodyB.getAngle() - bodyA.getAngle();
        jointDef.enableMotor = false;
        return world.createJoint(jointDef);
    }

    /**
     * restitution is fixed at 0.05 and groupIndex 0, so the category and mask bits alone decide
     * collisions.
     */
    private static FixtureDef makeFixture(float density, float friction, short category, short mask) {
        FixtureDef fixtureDef = new FixtureDef();

        fixtureDef.density = density;
        fixtureDef.restitution = 0.05f;
        fixtureDef.friction = friction;
        fixtureDef.isSensor = false;
        fixtureDef.filter.categoryBits = category;
        fixtureDef.filter.maskBits = mask;
        fixtureDef.filter.groupIndex = 0;

        return fixtureDef;
    }

    private void addAxle(Vehicle car, float x, float y, Sprite image, boolean motor, float motorSpeed) {
        // Fixed density 0.8 for locomotives, train cars and the single vehicle.
        addAxleWithDensity(car, x, y, image, motor, motorSpeed, 0.8f);
    }

    private void addAxleWithDensity(Vehicle car, float x, float y, Sprite image, boolean motor, float motorSpeed, float density) {
        // Wheelbase in pixels: 120 by default, 200 with a motor, 60 for sprites narrower than 90
        // px, 250 for sprites exactly 331 px wide; later checks override earlier ones.
        int wheelBase = 120;
        if (motor) {
            wheelBase = 200;
        }
        if (image.getWidth() < 90.0f) {
            wheelBase = 60;
        }
        if (image.getWidth() == 331.0f) {
            wheelBase = 250;
        }

        BodyType bodyType = BodyType.DynamicBody;
        FixtureDef fixtureDef = makeFixture(density, 0.6f, (short) 2, (short) 23);

        car.chassisPart = new BodyPart(image.getWidth(), image.getHeight(), image);
        // Collision box is the sprite shrunk by 1.1, and 40 px shorter for motorised vehicles.
        car.chassis = createBox(world, BodyType.DynamicBody, fixtureDef, image.getWidth() / 1.1f - (motor ? 40 : 0), image.getHeight() / 1.1f, false);
        car.chassisPart.body = car.chassis;
        car.chassis.setTransform(x / 10.0f, (image.getHeight() / 2.0f + y) / 10.0f, 0.0f);
        drawables.add(car.chassisPart);

        car.frontPart = new BodyPart(wheelSprite.getWidth(), wheelSprite.getHeight(), wheelSprite);
        // Wheels are 1.2 times the wheel sprite height in diameter and share the chassis fixture
        // def and density.
        car.wheelFront = createWheel(world, car.frontPart.sprite.getHeight() * 1.2f, bodyType, fixtureDef);
        car.frontPart.body = car.wheelFront;
        car.frontPart.body.setTransform((x - (float) wheelBase / 2.0f + 5.0f) / 10.0f, (2.0f + y) / 10.0f, 0.0f);

        car.rearPart = new BodyPart(wheelSprite.getWidth(), wheelSprite.getHeight(), wheelSprite);
        car.wheelRear = createWheel(world, car.rearPart.sprite.getHeight() * 1.2f, bodyType, fixtureDef);
        car.rearPart.body = car.wheelRear;
        car.rearPart.body.setTransform((x + (float) wheelBase / 2.0f - 5.0f) / 10.0f, (2.0f + y) / 10.0f, 0.0f);

        // Axles sit wheelBase/2 - 5 px either side of x and 6 px above y: x = -170 with wheelBase
        // 200 gives -265 and -75 px.
        car.axleFront = createMotorJoint(car.chassis, car.wheelFront, new Vector2(x - (float) wheelBase / 2.0f + 5.0f, 6.0f + y), motor, motorSpeed);
        car.axleRear = createMotorJoint(car.chassis, car.wheelRear, new Vector2(x + (float) wheelBase / 2.0f - 5.0f, 6.0f + y), motor, motorSpeed);

        car.position = new Vector2(0.0f, 0.0f);
    }

    private Joint createMotorJoint(Body body, Body wheel, Vector2 anchor, boolean enableMotor, float motorSpeed) {
        // Scales the caller's anchor in place to world units, then moves the wheel's centre onto
        // it so the joint sits at the wheel centre.
        anchor.x = anchor.x / 10.0f;
        anchor.y = anchor.y / 10.0f;
        wheel.setTransform(anchor, 0.0f);

        RevoluteJointDef motorDef = new RevoluteJointDef();
        motorDef.initialize(body, wheel, anchor);
        motorDef.enableMotor = enableMotor;
        // The motor can apply up to 20000 torque to reach motorSpeed; it is used only when
        // enableMotor is true.
        motorDef.maxMotorTorque = 20000.0f;
        motorDef.motorSpeed = motorSpeed;
        motorDef.collideConnected = false;

        return world.createJoint(motorDef);
    }

    private void addCargoBox(float x, float y) {
        BodyType bodyType = BodyType.DynamicBody;
        // Category 16 with mask 19 (1|2|16) touches ground, vehicles and other cargo; no bridge
        // beam's mask includes 16, so cargo passes through beams.
        FixtureDef fixtureDef = makeFixture(0.8f, 0.6f, (short) 16, (short) 19);

        BodyPart cargo = new BodyPart(cargoSprite.getWidth(), cargoSprite.getHeight(), cargoSprite);

        Body cargoBody = createBox(world, bodyType, fixtureDef, cargoSprite.getWidth(), cargoSprite.getHeight(), false);
        drawables.add(cargo);
        cargo.body = cargoBody;
        // x and y are pixels and are divided by 10 here; the box keeps the angle 0 set by this
        // transform.
        cargo.body.setTransform(x / 10.0f, y / 10.0f, 0.0f);
    }
}
