/*
 * Advances every entity in the scene by one tick. update skips inactive actors, ages the blood
 * splash, then picks a routine by kind; each routine is a switch on action, timed by the
 * per-action counter stepTimer. The routines share game state through static MainCanvas fields:
 * actors[0] as the hero, dropTable for drops, animationSequences for sprite numbers, and the
 * weapon and energy counters. Actions hand over by setting action and resetting stepTimer.
 * Defeated enemies and broken boxes call initState again to become a drop, so on the next tick
 * they run a pickup routine.
 */
package act_2d_0_1;

/**
 * One entity in the scene: the hero, an enemy, or an item. kind selects which update routine runs
 * each tick (see update). action == -1 marks the entity as inactive.
 */
public class Actor {
    /**
     * posX and posY are the ground-plane coordinates that the distance checks compare. posZ is a
     * height offset: jumps and knockdowns move it below 0 and bring it back to 0.
     */
    public int posX;
    public int posY;
    public int posZ;
    public int drawX;
    public int drawY;
    /**
     * Aim point offset from the actor. updateTarget rewrites it only on a tick when phase is 0.
     */
    public int targetX;
    public int targetY;
    /**
     * Compared against 0 and 1. Knockback and hit pushes move toward +x when facing is 0 and
     * toward -x for any other value.
     */
    public int facing;
    /**
     * Selects the case inside the routine chosen by kind. Routines return to 0 (idle) when a move
     * ends, and -1 makes update return at once.
     */
    public int action;
    /**
     * Characters take this value from animationSequences. Items use it as a column of attackFrames
     * set from dropTable. Removal sets it to -1.
     */
    public int sprite;
    public int kind;
    /**
     * The hero sets this on each tick of action 12. It is cleared when the throw ends or when a
     * bullet reaches action 7, and a bullet waiting in action 10 launches when it reads true.
     */
    public boolean busy = false;
    /**
     * For the hero, 1 lets action 4 chain into 5 and 2 lets action 5 chain into 6. It also picks
     * the branch of action 14. Enemies in action 15 read actors[0].mode to follow the hero's grab.
     */
    public int mode;
    /**
     * Cycles 0 to 7 during hero action 8. The landing and initState set it to -1.
     */
    public int tick;
    /**
     * Action 2 reads this as a stun counter. When a grabbed enemy lands, the grab sequence sets it
     * to 25.
     */
    public int cooldown;
    public int pause;
    /**
     * Row of MainCanvas.dropTable. Column 0 is the config passed to initState or the weapon id,
     * column 1 the drop's sprite, and column 2 the food's heal amount. An enemy with dropIndex -2
     * is removed without a drop.
     */
    public int dropIndex;
    public int health;
    public int maxHealth;
    /**
     * Per-action tick counter. Ending a move with stepTimer = -1 lets the increment at the end of
     * the case leave it at 0, so the next action starts at tick 0. The death fade counts it down
     * to 40 instead.
     */
    public int stepTimer;
    /**
     * Holds the last checkAttackHitOnce result. The hero's combo moves to the next strike only
     * when it is true.
     */
    public boolean armed;
    /**
     * Passed to MainCanvas.isBlocked with the hero's trial position. A bullet reuses hitWidth as
     * its x distance from the hero while parked.
     */
    public int hitWidth;
    public int hitHeight;
    public boolean visible;
    /**
     * -1 means no target run is active. Any other value is advanced each tick by updateTarget and
     * returns to -1 after 3.
     */
    public int phase;
    /**
     * Index into the current animationSequences row. initState does not reset it, so an actor
     * reinitialised as a drop keeps its old value.
     */
    private int frame;

    public boolean carrying = false;
    public int skillGauge;
    public boolean refilling = false;
    /**
     * Added to the bullet's relaunch x. It starts at 0 and no code here changes it.
     */
    int offset = 0;
    /**
     * Set on entering hit stun (action 2). Cleared when the actor is removed at the end of a fade.
     */
    public boolean engaged;
    /**
     * When true, enemies of kinds 2 to 4 lose a smaller share of maxHealth per throw in action 15.
     */
    public boolean powered;
    // 受击血花帧，-1表示不显示
    public int bloodFrame = -1;

    /**
     * Resets an actor for reuse, including turning a defeated enemy or a broken box into its drop.
     * The position parameters come in the order posX, posZ, posY. characterConfig holds two
     * values: above 100 it sets powered, and its remainder by 100 gives kind. So 102 makes a
     * powered kind-2 enemy and 2 an unpowered one. health fills both health and maxHealth.
     */
    public void initState(int hitWidth, int hitHeight, int posX, int posZ, int posY, int facing, int action, int characterConfig, int health, int dropIndex) {
        this.posX = posX;
          
        this.posZ = posZ;
        this.posY = posY;
        this.facing = facing;
        this.action = action;
        if (characterConfig > 100) {
            this.powered = true;
        } else {
            this.powered = false;
        }

        // Java's % keeps the sign of the dividend, so negative configs stay negative. For example,
        // -7 gives kind -7, which update routes to updateFood.
        this.kind = characterConfig % 100;

        this.stepTimer = 0;
        this.pause = 0;

        this.hitWidth = hitWidth;
        this.hitHeight = hitHeight;
        this.cooldown = 0;
        this.maxHealth = health;
        this.health = health;
        this.mode = 0;
        // tick and phase start at -1, which leaves the jump counter idle and stops updateTarget
        // from recomputing the aim point.
        this.tick = -1;
        this.phase = -1;

        this.sprite = 0;
        this.dropIndex = dropIndex;
        this.visible = true;
        this.engaged = false;
        this.armed = false;
        // Clearing bloodFrame stops a splash from a hit on the old actor from being drawn on its
        // drop.
        this.bloodFrame = -1;
    }

    public void setDrawPosition(int x, int y) {
        this.drawX = x;
        this.drawY = y;
    }

    /**
     * Adds deltas to the position. The second argument goes to posZ and the third to posY. Every
     * call in this file passes only an x delta, so move(-10, 0, 0) shifts a bullet 10 units toward
     * -x.
     */
    public void move(int newX, int newY, int newZ) {
        posX += newX;
        posZ += newY;
        posY += newZ;
    }

    // 取当前动画帧对应的图像编号.
    public int getSprite() {

        // Using |kind| as the row lets items with negative kinds share the table: kind -7 reads
        // row 7. A bad index, such as sprite -1 on a removed actor, is caught and 0 is returned.
        try {
            return MainCanvas.attackFrames[Math.abs(kind)][sprite];
        } catch (Exception ee) {
            System.out.println("err in actor.java " + ee);
            
            return 0;
        }
    }

    /**
     * Weapon drop handler for kinds -8, -9 and -10. A pickup needs the hero in action 9 and a
     * Manhattan distance under 80 over x and posY, for example dx 30 and dy 40 gives 70. The blink
     * and expiry steps below run even on the tick the drop is collected.
     */
    public void checkPickup() {

        int distanceX = MainCanvas.actors[0].posX - posX;
        int distanceY = MainCanvas.actors[0].posY - posY;
        int dist = Math.abs(distanceX) + Math.abs(distanceY);
        if (MainCanvas.actors[0].action == 9) {
            if (dist < 80) {
                // When selectedWeapon is not 8, 9 or 10, the drop is equipped: its absolute id
                // becomes selectedWeapon, energyBar refills to 5, and the hero is marked carrying.
                // Otherwise the stock for its slot grows and the current selection is kept.
                if (MainCanvas.selectedWeapon != 8 && MainCanvas.selectedWeapon != 9 && MainCanvas.selectedWeapon != 10) {

                    {
                        MainCanvas.selectedWeapon = Math.abs(MainCanvas.dropTable[dropIndex][0]);
                        MainCanvas.energyBar = 5;
                        // Slots are id % 8, so id 9 goes to slot 1 and weaponIds records which id
                        // fills that slot.
                        MainCanvas.weaponIds[MainCanvas.selectedWeapon % 8] = MainCanvas.selectedWeapon;
                        MainCanvas.weaponStock[MainCanvas.selectedWeapon % 8] += 1;
                        action = -1;
                        MainCanvas.actors[0].carrying = true;

                    }
                } else {


                    int id = Math.abs(MainCanvas.dropTable[dropIndex][0]);
                    MainCanvas.weaponIds[id % 8] = id;
                    MainCanvas.weaponStock[id % 8] += 1;
                    action = -1;

                }
            }

        }
        // Left alone, the drop toggles visibility on even ticks from 92 to 120 and is removed at
        // 121, with sprite set to -1.
        if (stepTimer > 120) {
            action = -1;
            sprite = -1;
        } else if (stepTimer > 90) {
            if (stepTimer % 2 == 0) {
                if (visible) {
                    visible = false;
                } else {
                    visible = true;

                }
            }

        }
        stepTimer = stepTimer + 1;
    }

    /**
     * Breakable box. Action 0 holds it idle. Action 2 blinks for 10 ticks and then turns the box
     * into the drop described by dropTable[dropIndex].
     */
    public void updateBox() {

        switch (action) {
            case 0:
                // Idle keeps the counter at 0, so a later switch to action 2 starts its ten-tick
                // blink from the beginning.
                sprite = 0;
                stepTimer = 0;

                break;
            case 2:
                sprite = 0;
                // On tick 10, kind becomes dropTable column 0, so from the next tick update sends
                // the actor to that drop's routine. The increment below still runs after initState
                // has zeroed the counter, so the drop starts counting from 1.
                if (stepTimer == 10) {
                    initState(0, 0, posX, posZ, posY, facing, 0, MainCanvas.dropTable[dropIndex][0], 0, dropIndex);
                    sprite = MainCanvas.dropTable[dropIndex][1];
                } else if (stepTimer % 2 == 0) {

                    if (visible) {
                        visible = false;
                    } else {
                        visible = true;

                    }

                }
                stepTimer = stepTimer + 1;
                break;
        }
    }

    /**
     * Sets an aim point in front of the actor. With facing 1, kind 0 gets targetX = posX + 10 and
     * kinds 1 to 5 get posX - 10. With any other facing, kind 0 gets posX + 10 and kinds 1 to 5
     * get posX + 20. targetY is posY - 40 for kind 0 and posY - 26 for kinds 1 to 5. Other kinds
     * keep both offsets at 0, so the target is the actor's own x and y.
     */
    public void updateTarget() {

        int x, y;
        x = 0;
        y = 0;

        if (phase == 0) {
            if (facing == 1) {
                switch (kind) {
                    case 0:
                        x = -10;
                        y = 40;
                        break;
                    case 1:
                        x = 10;
                        y = 26;
                        break;

                    case 2:
                        x = 10;
                        y = 26;
                        break;
                    case 3:
                        x = 10;
                        y = 26;
                        break;

                    case 4:
                        x = 10;
                        y = 26;
                        break;

                    case 5:
                        x = 10;
                        y = 26;
                        break;

                    default:
                        break;
                }
                targetX = posX - x;
            } else {
                switch (kind) {
                    case 0:
                        x = 10;
                        y = 40;
                        break;
                    case 1:
                        x = 20;
                        y = 26;
                        break;

                    case 2:
                        x = 20;
                        y = 26;
                        break;
                    case 3:
                        x = 20;
                        y = 26;
                        break;

                    case 4:
                        x = 20;
                        y = 26;
                        break;

                    case 5:
                        x = 20;
                        y = 26;
                        break;

                    default:
                        break;
                }
                targetX = posX + x;
            }
            targetY = posY - y;

        }

        // phase runs 0, 1, 2, 3 and then goes back to -1. The target is computed only on the first
        // of those four ticks, and nothing in this method sets phase back to 0.
        if (phase != -1) {
            phase = phase + 1;
            if (phase > 3) {
                phase = -1;
            }
        }

    }

    /**
     * Bullet (kind -11). Action 1 flies 10 units per tick for up to 10 ticks. Action 7
     * hides it and frees the hero. Action 10 waits until the hero is busy again and then
     * relaunches from 90 units beside the hero.
     */
    public void updateBullet() {
        int speedX = 0;

        switch (action) {

            case 1:
                // Flight covers stepTimer 0 to 9: at most ten steps of 10 units, or 100 units. The
                // hit test runs before each step, so a hit stops the bullet where it already is.
                // At stepTimer 10 neither branch runs, and at 11 the bullet is parked and hidden
                // just as after a hit.
                if (stepTimer < 10) {
                    if (facing == 0) {
                        speedX -= 10;
                    } else {
                        speedX += 10;
                    }
                    if (MainCanvas.checkAttackHit(this, 5)) {
                        visible = false;
                        // Parks the bullet at hitWidth from the hero's x while it is hidden.
                        posX = hitWidth + MainCanvas.actors[0].posX;

                        stepTimer = 0;
                        action = 7;
                        break;
                    } else {
                        move(speedX, 0, 0);
                    }

                } else if (stepTimer == 11) {
                    visible = false;
                    posX = hitWidth + MainCanvas.actors[0].posX;

                    stepTimer = 0;
                    action = 7;

                }
                stepTimer = stepTimer + 1;
                break;
            // Frees the hero and switches to waiting in a single tick. stepTimer keeps the 0 it
            // was given when the bullet parked.
            case 7:

                action = 10;
                MainCanvas.actors[0].busy = false;


                break;
            // The relaunch places the bullet 90 units beside the hero on the side given by the
            // hero's facing, at the hero's posY and 63 below its posZ, then restarts flight. It
            // relies on the 0 left in stepTimer by the park step.
            case 10:
                if (MainCanvas.actors[0].busy) {

                    facing = MainCanvas.actors[0].facing;
                    if (facing == 1) {
                        posX = offset + MainCanvas.actors[0].posX + 90;

                    } else if (facing == 0) {
                        posX = offset + MainCanvas.actors[0].posX - 90;

                    }
                    posZ = MainCanvas.actors[0].posZ - 63;
                    posY = MainCanvas.actors[0].posY;
                    visible = true;
                    action = 1;
                }
                break;
        }
    }

    /**
     * Same flow as updateBox: idle in action 0, and in action 2 ten ticks of blinking before
     * initState turns it into the drop from dropTable[dropIndex].
     */
    public void updateWheel() {

        switch (action) {
            case 0:
                sprite = 0;
                stepTimer = 0;

                break;
            case 2:

                sprite = 0;
                if (stepTimer == 10) {

                    initState(0, 0, posX, posZ, posY, facing, 0, MainCanvas.dropTable[dropIndex][0], 0, dropIndex);

                    sprite = MainCanvas.dropTable[dropIndex][1];
                } else if (stepTimer % 2 == 0) {

                    if (visible) {
                        visible = false;
                    } else {
                        visible = true;

                    }

                }
                stepTimer = stepTimer + 1;
                break;
        }
    }

    /**
     * Food drop, reached for kind -7. It heals only while the hero is in action 9 within a
     * Manhattan distance of 50 over x and posY. It adds dropTable column 2 and clamps to
     * maxHealth: health 280, heal 50 and max 300 give 300.
     */
    public void updateFood() {

        int distanceX = MainCanvas.actors[0].posX - posX;
        int distanceY = MainCanvas.actors[0].posY - posY;
        int dist = Math.abs(distanceX) + Math.abs(distanceY);
        // The expiry checks sit in the else branches, so while the hero stands within 50 the food
        // neither blinks nor expires, yet stepTimer keeps counting. If the hero steps away after
        // tick 130, the food is removed at once. Otherwise it blinks on even ticks from 102 and is
        // removed at 131.
        if (dist < 50) {
            if (MainCanvas.actors[0].action == 9) {
                MainCanvas.actors[0].health += MainCanvas.dropTable[dropIndex][2];
                if (MainCanvas.actors[0].health > MainCanvas.actors[0].maxHealth) {
                    MainCanvas.actors[0].health = MainCanvas.actors[0].maxHealth;
                }
                action = -1;
                sprite = -1;
            }

        } else if (stepTimer > 130) {
            action = -1;
            sprite = -1;
        } else if (stepTimer > 100) {
            if (stepTimer % 2 == 0) {
                if (visible) {
                    visible = false;
                } else {
                    visible = true;
                }
            }
        }
        stepTimer = stepTimer + 1;
    }

    // 英雄的动画逻辑
    public void updateHero() {


        // Collects this tick's horizontal push. Actions 2 and 3 add to it and apply it at the end
        // of their case.
        int offsetX = 0;

        switch (action) {
            // Idle zeroes the counters and sets posZ to 0. That also clears any height left when a
            // move ends off the ground, such as the -16 left by action 13.
            case 0:
                sprite = 0;
                tick = -1;
                stepTimer = 0;
                posZ = 0;
                break;
            // A new frame is taken each time stepTimer wraps to 0. With the counter cycling 0, 1,
            // 2, the four walk frames advance once every 3 ticks.
            case 1:
                if (stepTimer == 0) {
                    frame++;

                    frame %= 4;
                }

                sprite = MainCanvas.animationSequences[kind][0][frame];

                stepTimer++;
                stepTimer %= 3;
                break;

            // Hit stun. The first tick swaps to the hit sprite and pushes 5 units away from the
            // facing direction. cooldown is tested before it is decremented: 20 or more, or health
            // at or below 0, starts the knockdown. Otherwise the stun ends on the tick cooldown
            // reads 0, so a cooldown of 3 lasts four ticks and leaves it at -1.
            case 2:
                if (engaged != true) {
                    engaged = true;
                }
                if (sprite != MainCanvas.animationSequences[kind][5][0]) {
                    sprite = MainCanvas.animationSequences[kind][5][0];
                    if (facing == 0) {
                        offsetX += 5;
                    } else {
                        offsetX -= 5;
                    }
                }
                if (cooldown >= 20 || health <= 0) {
                    action = 3;
                    stepTimer = 0;
                    cooldown = 0;
                } else {
                    if (cooldown == 0) {
                        action = 0;
                     
                    }
                }
                cooldown = cooldown - 1;
                if (kind == 0) {
                    // For kind 0 the push is applied only when isBlocked returns false for
                    // the new x.
                    if (!MainCanvas.isBlocked(posX + offsetX, 0, posY, hitWidth, hitHeight)) {
                        move(offsetX, 0, 0);
                    }
                } else {
                    move(offsetX, 0, 0);

                }

                break;
            // Knockdown. While stepTimer stays 0, posZ goes from 0 to -20 in steps of 5 over four
            // ticks, with an 8-unit push each tick. At -20, stepTimer becomes 1 and frame 2, so
            // the fall branch no longer matches, and posZ returns to 0 by 5 per tick, still
            // pushed. Reaching 0 with frame 2 sets frame 3, the lying pose, after which stepTimer
            // counts up to 25.
            case 3:
                if (stepTimer < 40) {

                    offsetX = 0;
                    if (posZ > -20 && stepTimer == 0) {
                        if (facing == 0) {
                            offsetX += 8;
                        } else {
                            offsetX -= 8;
                        }
                        posZ -= 5;
                        frame = 1;
                    } else if (posZ <= -20 && stepTimer == 0) {
                        stepTimer += 1;
                        frame = 2;
                    } else if (posZ != 0 && frame != 3) {
                        if (facing == 0) {
                            offsetX += 8;
                        } else {
                            offsetX -= 8;
                        }
                        posZ += 5;
                    } else if (posZ == 0 && frame == 2) {
                        frame = 3;
                        posZ = 0;
                    } else if (frame == 3 && stepTimer == 25) {
                        // A defeated hero spends a life. With lives left, it stands up with 300
                        // health and is nudged 20 units opposite to the knockback. On the last
                        // life, stepTimer jumps to 50 to start the fade and lives is set to 2.
                        if (health <= 0) {
                            MainCanvas.lives -= 1;
                            if (MainCanvas.lives <= 0) {

                                stepTimer = 50;
                                MainCanvas.lives = 2;
                            } else {
                                action = 0;
                                stepTimer = 0;
                                if (facing == 0) {
                                    offsetX -= 20;
                                } else {
                                    offsetX += 20;
                                }
                                posZ = 0;
                                frame = 0;
                                health = 300;
                                cooldown = 0;

                            }
                        } else {
                            action = 0;
                            stepTimer = 0;
                            if (facing == 0) {
                                offsetX -= 20;
                            } else {
                                offsetX += 20;
                            }
                            posZ = 0;
                            frame = 0;
                        }

                    }
                    // Only the lying pose advances stepTimer here. The fall and rise phases are
                    // driven by posZ and frame instead.
                    if (frame == 3) {
                        stepTimer++;
                    }
                    if (kind == 0) {
                        if (!MainCanvas.isBlocked(posX + offsetX, 0, posY, hitWidth, hitHeight)) {
                            move(offsetX, 0, 0);
                        }
                    }
                    sprite = MainCanvas.animationSequences[kind][5][frame];
                } else {
                    // The fade starts at 51, because the increment above runs on the tick that
                    // sets 50. Odd values only decrement, even values toggle visibility, and at 40
                    // the actor is removed.
                    if (stepTimer == 40) {



                        action = -1;
                        sprite = -1;
                        engaged = false;
                    } else if (stepTimer % 2 == 0) {

                        if (visible) {
                            visible = false;
                        } else {
                            visible = true;

                        }

                    }
                    stepTimer -= 1;
                }

                break;


            // First strike. Through update this routine runs only for kind 0, so this check holds.
            // The hit test runs at tick 0. At tick 4, its result in armed together with mode 1
            // decides whether the chain moves on to action 5.
            case 4:
                if (kind == 0) {

                    if (stepTimer == 0) {
                        frame = 0;
                        armed = MainCanvas.checkAttackHitOnce(this, 0);
                    } else if (stepTimer == 2) {
                        frame = 1;

                    } else if (stepTimer == 4) {
                        if (mode == 1 && armed) {
                            action = 5;
                        } else {
                            action = 0;
                        }
                        stepTimer = -1;
                    }
                }
                sprite = MainCanvas.animationSequences[kind][1][frame];
                stepTimer++;
                break;

            // The second strike keeps frame 0 throughout. Its hit test runs at tick 2, and mode 2
            // with a hit moves on to the finisher.
            case 5:
                if (stepTimer == 0) {
                    frame = 0;
                } else if (stepTimer == 2) {

                    armed = MainCanvas.checkAttackHitOnce(this, 1);
                    if (mode == 2 && armed) {
                        action = 6;
                    } else {
                        action = 0;
                    }
                    stepTimer = -1;
                }
                sprite = MainCanvas.animationSequences[kind][2][frame];
                stepTimer++;
                break;

            // Finisher: frames 0, 1 and 2 at ticks 0, 2 and 4, with the hit test at 4. At tick 8
            // it idles and clears mode, so the next combo needs mode raised again.
            case 6:
                if (stepTimer == 0) {
                    frame = 0;
                } else if (stepTimer == 2) {
                    frame += 1;

                } else if (stepTimer == 4) {
                    MainCanvas.checkAttackHitOnce(this, 2);
                    frame += 1;
                } else if (stepTimer == 8) {
                    action = 0;
                    stepTimer = -1;
                    mode = 0;
                }
                sprite = MainCanvas.animationSequences[kind][3][frame];
                stepTimer++;
                break;


            // Jump attack with frame 0 throughout. For ticks 0 to 5, posZ drops 10 per tick to
            // -60. For ticks 6 to 11 it gains 8 per tick to -12, with hit test 3 on every one of
            // those ticks. The landing at 12 adds the last 12, bringing posZ back to 0.
            case 8:
                offsetX = 0;
                tick += 1;
                if (tick > 7) {
                    tick = 0;
                }

                if (stepTimer < 6) {
                    frame = 0;
                    armed = MainCanvas.checkAttackHitOnce(this, 3);
                    posZ -= 10;
                } else if (stepTimer >= 6 && stepTimer < 12) {

                    armed = MainCanvas.checkAttackHitOnce(this, 3);
                    posZ += 8;
                } else if (stepTimer == 12) {
                    // Landing either empties skillGauge once, because refilling stays true
                    // afterwards, or costs the hero 29 health. The cost is only taken when
                    // skillGauge is under 300 and health is at least 30, so this cost alone never
                    // drops health below 1.
                    if (MainCanvas.actors[0].skillGauge > 0 && !refilling) {
                        MainCanvas.actors[0].skillGauge = 0;
                        refilling = true;
                    } else {
                        if (MainCanvas.actors[0].skillGauge < 300 && MainCanvas.actors[0].health >= 30) {
                            MainCanvas.actors[0].health -= 29;
                        }

                    }
                    posZ += 12;
                    tick = -1;
                    stepTimer = -1;
                    action = 0;
                }
                sprite = MainCanvas.animationSequences[kind][4][frame];
                stepTimer++;
                break;

            // Crouch lasting ticks 0 to 4. checkPickup and updateFood look for action 9 on
            // actors[0], so this is the window in which drops can be collected.
            case 9:
                if (stepTimer == 0) {
                    frame = 0;

                } else if (stepTimer == 4) {
                    action = 0;
                    stepTimer = -1;

                }
                sprite = MainCanvas.animationSequences[kind][6][frame];
                stepTimer++;
                break;

            // Weapon attack, effective only while actors[0].carrying is set. Without it the case
            // does nothing, not even advance stepTimer, so the hero stays in action 11. Tick 0
            // spends one energy, tick 4 runs hit index 3 plus the weapon slot (selectedWeapon 9
            // gives 4), and tick 6 ends the attack.
            case 11:
                if (MainCanvas.actors[0].carrying) {
                     
                    if (stepTimer == 0) {

                        MainCanvas.energyBar -= 1;

                        frame = 0;
                    } else if (stepTimer == 4) {
                        frame += 1;

                        MainCanvas.checkAttackHitOnce(this, 3 + MainCanvas.selectedWeapon % 8);

                    } else if (stepTimer == 6) {
                        action = 0;
                        stepTimer = -1;

                        // energyBar was already decremented at tick 0, so this runs once it
                        // reaches 0, the fifth use from a fresh 5. The slot's stock drops by one.
                        // If it is still 0 or more, the same weapon refills to 5. Otherwise the
                        // first slot in index order with stock 0 or more is selected. With no such
                        // slot, the hero stops carrying and selectedWeapon becomes -1.
                        if (MainCanvas.energyBar - 1 < 0) {
                            MainCanvas.weaponStock[MainCanvas.selectedWeapon % 8] -= 1;
                            boolean found = false;
                            if (MainCanvas.weaponStock[MainCanvas.selectedWeapon % 8] < 0) {
                                for (int i = 0; i < MainCanvas.weaponStock.length; i++) {
                                    if (MainCanvas.weaponStock[i] >= 0) {
                                        MainCanvas.selectedWeapon = MainCanvas.weaponIds[i];
                                        MainCanvas.energyBar = 5;
                                        found = true;
                                        break;
                                    }
                                }
                            } else {
                                MainCanvas.selectedWeapon = MainCanvas.weaponIds[MainCanvas.selectedWeapon % 8];
                                MainCanvas.energyBar = 5;
                                found = true;
                            }
                            if (!found) {
                                MainCanvas.actors[0].carrying = false;
                                MainCanvas.selectedWeapon = -1;
                                MainCanvas.energyBar = 0;
                            }
                        }

                    }
                    sprite = MainCanvas.animationSequences[kind][8][frame];
                    stepTimer++;

                }
                break;
            case 12:
                // busy stays true for the whole throw and is what lets a waiting bullet
                // relaunch.
                this.busy = true;
                // Throw: one energy at tick 0 and the end at tick 4. There is no hit test in this
                // case; the bullet that launches while busy is true runs its own.
                if (stepTimer == 0) {
                    MainCanvas.energyBar -= 1;
                    frame = 0;
                } else if (stepTimer == 4) {
                    action = 0;
                    stepTimer = -1;
                    // Uses the same reload rule as action 11 when energy runs out.
                    if (MainCanvas.energyBar - 1 < 0) {
                        MainCanvas.weaponStock[MainCanvas.selectedWeapon % 8] -= 1;
                        boolean found = false;
                        if (MainCanvas.weaponStock[MainCanvas.selectedWeapon % 8] < 0) {
                            for (int i = 0; i < MainCanvas.weaponStock.length; i++) {
                                if (MainCanvas.weaponStock[i] >= 0) {
                                    MainCanvas.selectedWeapon = MainCanvas.weaponIds[i];
                                    MainCanvas.energyBar = 5;
                                    found = true;
                                    break;
                                }
                            }
                        } else {
                            MainCanvas.selectedWeapon = MainCanvas.weaponIds[MainCanvas.selectedWeapon % 8];
                            MainCanvas.energyBar = 5;
                            found = true;
                        }
                        if (!found) {
                            MainCanvas.actors[0].carrying = false;
                            MainCanvas.weaponStock[MainCanvas.selectedWeapon % 8] -= 1;
                            MainCanvas.selectedWeapon = -1;
                            MainCanvas.energyBar = 0;
                        }
                    }

                    this.busy = false;
                }
                sprite = MainCanvas.animationSequences[kind][7][frame];
                stepTimer++;
                break;

            // Special move. Ticks 0 to 5 lower posZ by 9 each, to -54. Ticks 6 to 19 hold it at
            // -76, and ticks 20 to 31 add 4 each, ending at -28. The wave values restart at ticks
            // 6, 13, 20 and 25 with a new direction and grow by 35 per tick: 35 at tick 6 up to
            // 245 at tick 12. skillIndex cycles 0 to 5.
            case 13:
                if (stepTimer < 6) {
                    MainCanvas.waveOffset = 0;
                    if (stepTimer % 2 == 0) {
                        frame = 0;
                    } else {
                        frame = 1;
                    }
                    posZ -= 9;
                } else if (stepTimer >= 6 && stepTimer <= 19) {
                    if (stepTimer == 6) {
                        MainCanvas.waveDirection = 0;
                        MainCanvas.waveOffset = 0;
                    } else if (stepTimer == 13) {
                        MainCanvas.waveDirection = 1;
                        MainCanvas.waveOffset = 0;
                    }
                    MainCanvas.waveOffset += 35;
                    posZ = -76;
                    if (stepTimer % 2 == 0) {
                        frame = 2;
                    } else {
                        frame = 3;
                    }
                    MainCanvas.skillIndex += 1;
                    MainCanvas.skillIndex %= 6;
                } else if (stepTimer > 19 && stepTimer < 32) {
                    if (stepTimer == 20) {
                        MainCanvas.waveDirection = 0;
                        MainCanvas.waveOffset = 0;
                    } else if (stepTimer == 25) {
                        MainCanvas.waveDirection = 1;
                        MainCanvas.waveOffset = 0;
                    }

                    MainCanvas.waveOffset += 35;

                    if (stepTimer % 2 == 0) {
                        frame = 0;
                    } else {
                        frame = 1;
                    }
                    posZ += 4;
                    MainCanvas.skillIndex += 1;
                    MainCanvas.skillIndex %= 6;
                } else if (stepTimer == 33) {
                    // Tick 32 matches no branch, so the pose holds for one tick. At 33 the area
                    // hit is applied, skillIndex returns to -1 and freezeWorld is cleared.
                    posZ += 12;
                    action = 0;
                    stepTimer = -1;
                    MainCanvas.skillIndex = -1;
                    MainCanvas.freezeWorld = false;
                    MainCanvas.applyAreaHit(this);
                }
                sprite = MainCanvas.animationSequences[kind][9][frame];

                stepTimer++;
                break;

            // With mode -1, frame 0 is held without advancing stepTimer. With mode 0, frames 1, 2
            // and 3 cover ticks 0-3, 4-9 and 11-15, with actors[0] turned away from savedFacing
            // from tick 4. Tick 10 matches no branch and keeps frame 2.
            case 14:
                if (mode == -1) {
                    frame = 0;
                } else if (mode == 0) {
                    if (stepTimer < 4) {
                        frame = 1;

                    } else if (stepTimer >= 4 && stepTimer < 10) {
                        frame = 2;
                        if (MainCanvas.savedFacing == 1) {
                            MainCanvas.actors[0].facing = 0;
                        } else {
                            MainCanvas.actors[0].facing = 1;
                        }
                    } else if (stepTimer > 10 && stepTimer < 16) {

                        frame = 3;
                        if (MainCanvas.savedFacing == 1) {
                            MainCanvas.actors[0].facing = 0;
                        } else {
                            MainCanvas.actors[0].facing = 1;
                        }
                    } else if (stepTimer == 16) {
                        action = 0;

                        frame = 0;

                        MainCanvas.actors[0].facing = MainCanvas.savedFacing;
                        // This break leaves the switch before the increment and the sprite update.
                        // The last frame stays shown, and stepTimer stays at 16 until idle clears
                        // it.
                        break;
                    }
                    stepTimer++;


                }

                sprite = MainCanvas.animationSequences[kind][10][frame];

                break;
        }

    }

    /**
     * Kind-1 enemy with idle, walk, hit stun, knockdown, attack, and action 15, which follows the
     * hero's grab. Stun and knockdown match updateHero, except that a defeat leads straight to the
     * fade and may leave a drop.
     */
    void updateEnemy1() {


        int x = 0;

        switch (action) {
            case 0:
                sprite = 0;
                stepTimer = 0;
                frame = 0;
                posZ = 0;
                break;

            // Four walk frames, one new frame every 2 ticks.
            case 1:
                if (stepTimer == 0) {
                    frame++;

                    frame %= 4;
                }

                sprite = MainCanvas.animationSequences[kind][0][frame];

                stepTimer++;
                stepTimer %= 2;
                break;
            case 2:

                if (engaged != true) {
                    engaged = true;
                }
                if (sprite != MainCanvas.animationSequences[kind][2][0]) {
                    sprite = MainCanvas.animationSequences[kind][2][0];
                    if (facing == 0) {
                        x += 5;
                    } else {
                        x -= 5;
                    }
                }
                if (cooldown >= 20 || health <= 0) {
                    action = 3;
                    stepTimer = 0;
                    cooldown = 0;
                } else {
                    if (cooldown == 0) {

                        action = 0;
                    }

                }
                cooldown = cooldown - 1;
                // Reached through update, kind is 1 here, so the push is applied without the
                // isBlocked test.
                if (kind == 0) {
                    if (!MainCanvas.isBlocked(posX + x, 0, posY, hitWidth, hitHeight)) {
                        move(x, 0, 0);
                    }
                } else {
                    move(x, 0, 0);
                }

                break;

            case 3:
                if (stepTimer < 40) {

                    x = 0;
                    if (posZ > -20 && stepTimer == 0) {
                        if (facing == 0) {
                            x += 8;
                        } else {
                            x -= 8;
                        }
                        posZ -= 5;
                        frame = 1;
                    } else if (posZ <= -20 && stepTimer == 0) {
                        stepTimer += 1;
                        frame = 2;
                    } else if (posZ != 0 && frame != 3) {
                        if (facing == 0) {
                            x += 8;
                        } else {
                            x -= 8;
                        }
                        posZ += 5;
                    } else if (posZ == 0 && frame == 2) {
                        frame = 3;
                        posZ = 0;
                    } else if (frame == 3 && stepTimer == 25) {
                        // Enemies have no lives. stepTimer 50 becomes 51 after the increment below
                        // and starts the fade on the next tick.
                        if (health <= 0) {
                            stepTimer = 50;
                        } else {
                            action = 0;
                            stepTimer = 0;
                            if (facing == 0) {
                                x -= 20;
                            } else {
                                x += 20;
                            }
                            posZ = 0;
                            frame = 0;
                        }
                    }
                    if (frame == 3) {
                        stepTimer++;
                    }
                    if (kind == 0) {
                        if (!MainCanvas.isBlocked(posX + x, 0, posY, hitWidth, hitHeight)) {
                            move(x, 0, 0);
                        }
                    } else {
                        move(x, 0, 0);
                    }
                    sprite = MainCanvas.animationSequences[kind][2][frame];
                } else {
                    if (stepTimer == 40) {
                        // At the end of the death fade, a dropIndex of -2 removes the enemy. Any
                        // other index turns it into the drop from dropTable[dropIndex], shifted 5
                        // units along x.
                        if (dropIndex == -2) {
                            action = -1;
                            sprite = -1;
                            engaged = false;
                        } else {
                            initState(0, 0, posX + 5, posZ, posY, facing, 0, MainCanvas.dropTable[dropIndex][0], 0, dropIndex);
                            sprite = MainCanvas.dropTable[dropIndex][1];
                        }
                    } else if (stepTimer % 2 == 0) {

                        if (visible) {
                            visible = false;
                        } else {
                            visible = true;

                        }

                    }
                    // After initState has zeroed the counter, this decrement leaves the drop's
                    // stepTimer at -1, so its blink and expiry count from there.
                    stepTimer -= 1;
                }

                break;

            // Frame 0 for ticks 0 to 5. The hit test and frame 1 come at tick 6, and the enemy
            // idles at 8.
            case 4:
                if (stepTimer == 0) {
                    frame = 0;

                } else if (stepTimer == 6) {
                    MainCanvas.checkAttackHitOnce(this, 0);
                    frame++;
                } else if (stepTimer == 8) {
                    action = 0;
                    stepTimer = -1;
                }
                sprite = MainCanvas.animationSequences[kind][1][frame];
                stepTimer++;
                break;

            // Grabbed. If the hero is in hit stun, the enemy is released to idle. While
            // actors[0].mode is -1, it is pinned 20 left of the hero when the hero faces 0 and 28
            // right when it faces 1, at the hero's posZ and posY minus one. stepTimer does not
            // advance in that state.
            case 15:
                if (MainCanvas.actors[0].action == 2) {
                    action = 0;
                    break;
                } else if (MainCanvas.actors[0].mode == -1) {
                    x = 0;
                    frame = 0;


                    if (MainCanvas.actors[0].facing == 0) {
                        posX = MainCanvas.actors[0].posX - 20;
                        posZ = MainCanvas.actors[0].posZ - 1;
                        posY = MainCanvas.actors[0].posY - 1;
                    } else if (MainCanvas.actors[0].facing == 1) {
                        posX = MainCanvas.actors[0].posX + 28;
                        
                        posZ = MainCanvas.actors[0].posZ - 1;
                        posY = MainCanvas.actors[0].posY - 1;
                    }
                } else if (MainCanvas.actors[0].mode == 0) {

                    // mode 0 plays the throw on this enemy's own stepTimer. Ticks 0 to 3 hold it
                    // in place. At tick 4 it swaps to the far side, 45 left or 57 right of the
                    // hero, and is lifted 23. At 10 it rises 20 more, then drops 9 per tick for 11
                    // to 15, a net posZ change of +2, while moving 30 per tick, 180 in all.
                    if (stepTimer < 4) {
                        frame = 0;


                        if (MainCanvas.actors[0].facing == 0) {
                            posX = MainCanvas.actors[0].posX - 20;
                            posY = MainCanvas.actors[0].posY - 1;
                        } else if (MainCanvas.actors[0].facing == 1) {
                            posX = MainCanvas.actors[0].posX + 28;
                            posY = MainCanvas.actors[0].posY - 1;
                        }

                    } else if (stepTimer >= 4 && stepTimer < 10) {
                        frame = 1;

                        if (MainCanvas.actors[0].facing == 1) {
                            facing = 0;

                            if (stepTimer == 4) {
                                posX = MainCanvas.actors[0].posX - 45;
                                
                                posZ = posZ - 23;
                            }
                        } else if (MainCanvas.actors[0].facing == 0) {
                            facing = 1;
                            if (stepTimer == 4) {
                                posX = MainCanvas.actors[0].posX + 57;
                                posZ = posZ - 23;
                            }
                        }
                    } else if (stepTimer >= 10 && stepTimer < 16) {
                        if (stepTimer == 10) {
                            posZ -= 20;
                        } else {
                            posZ += 9;
                        }
                        frame = 2;


                        x = 0;

                        if (MainCanvas.actors[0].facing == 1) {
                            facing = 0;
                            x += 30;
                        } else if (MainCanvas.actors[0].facing == 0) {
                            facing = 2;
                            x -= 30;
                        }
                        move(x, 0, 0);


                    } else if (stepTimer == 16) {
                        // Removes half of maxHealth: with maxHealth 100 and full health, 50
                        // remains after the first throw and 0 after the second.
                        cooldown = 25;
                        health -= maxHealth / 2;

                    } else if (stepTimer > 16 && stepTimer < 30) {

                        // A surviving enemy idles at tick 17. A defeated one blinks on even ticks
                        // and at 29 is either removed (dropIndex -2) or turned into its drop.
                        if (health <= 0) {
                            if (stepTimer == 29) {
                                if (dropIndex == -2) {
                                    action = -1;
                                    sprite = -1;
                                    engaged = false;
                                } else {
                                    initState(0, 0, posX + 5, posZ, posY, facing, 0, MainCanvas.dropTable[dropIndex][0], 0, dropIndex);
                                    sprite = MainCanvas.dropTable[dropIndex][1];
                                    // Breaking here skips the sprite lookup below, which would
                                    // otherwise index animationSequences with the drop's new kind.
                                    // It also skips the increment, leaving the drop's stepTimer at
                                    // 0.
                                    break;
                                }
                            } else {
                                if (stepTimer % 2 == 0) {

                                    if (visible) {
                                        visible = false;
                                    } else {
                                        visible = true;

                                    }

                                }
                            }

                        } else {
                            action = 0;
                            stepTimer = 0;
                        }


                    }
                    stepTimer++;
                }
                sprite = MainCanvas.animationSequences[kind][3][frame];
                break;
        }
    }

    /**
     * Enemy state machine for kind 2. It works like updateEnemy1, except the walk alternates 2
     * frames every 3 ticks and the attack has a 3-step windup.
     */
    void updateEnemy2() {


        int x = 0;

        switch (action) {
            case 0:
                sprite = 0;
                stepTimer = 0;
                frame = 0;
                posZ = 0;
                break;

            case 1:
                if (stepTimer == 0) {
                    frame++;


                }
                // This runs every tick, outside the if, so the index is 0 or 1 even when an
                // earlier action left frame at 2 or 3.
                frame %= 2;
                sprite = MainCanvas.animationSequences[kind][0][frame];

                stepTimer++;
                stepTimer %= 3;
                break;
            case 2:

                if (engaged != true) {
                    engaged = true;
                }
                if (sprite != MainCanvas.animationSequences[kind][2][0]) {
                    sprite = MainCanvas.animationSequences[kind][2][0];
                    if (facing == 0) {
                        x += 5;
                    } else {
                        x -= 5;
                    }
                }
                if (cooldown >= 20 || health <= 0) {
                    action = 3;
                    stepTimer = 0;
                    cooldown = 0;
                } else {
                    if (cooldown == 0) {

                        action = 0;

                    }
                }
                cooldown = cooldown - 1;
                // Reached through update, kind is 2 here, so the push always uses the unchecked
                // move.
                if (kind == 0) {
                    if (!MainCanvas.isBlocked(posX + x, 0, posY, hitWidth, hitHeight)) {
                        move(x, 0, 0);
                    }
                } else {
                    move(x, 0, 0);

                }

                break;

            case 3:
                if (stepTimer < 40) {

                    x = 0;
                    if (posZ > -20 && stepTimer == 0) {
                        if (facing == 0) {
                            x += 8;
                        } else {
                            x -= 8;
                        }
                        posZ -= 5;
                        frame = 1;
                    } else if (posZ <= -20 && stepTimer == 0) {
                        stepTimer += 1;
                        frame = 2;
                    } else if (posZ != 0 && frame != 3) {
                        if (facing == 0) {
                            x += 8;
                        } else {
                            x -= 8;
                        }
                        posZ += 5;
                    } else if (posZ == 0 && frame == 2) {
                        frame = 3;
                        posZ = 0;
                    } else if (frame == 3 && stepTimer == 25) {
                        if (health <= 0) {
                            stepTimer = 50;
                        } else {
                            action = 0;
                            stepTimer = 0;
                            if (facing == 0) {
                                x -= 20;
                            } else {
                                x += 20;
                            }
                            posZ = 0;
                            frame = 0;
                        }
                    }
                    if (frame == 3) {
                        stepTimer++;
                    }
                    if (kind == 0) {
                        if (!MainCanvas.isBlocked(posX + x, 0, posY, hitWidth, hitHeight)) {
                            move(x, 0, 0);
                        }
                    } else {
                        move(x, 0, 0);
                    }
                    sprite = MainCanvas.animationSequences[kind][2][frame];
                } else {
                    if (stepTimer == 40) {
                        if (dropIndex == -2) {
                            action = -1;
                            sprite = -1;
                            engaged = false;
                        } else {
                            initState(0, 0, posX + 5, posZ, posY, facing, 0, MainCanvas.dropTable[dropIndex][0], 0, dropIndex);
                            sprite = MainCanvas.dropTable[dropIndex][1];
                        }
                    } else if (stepTimer % 2 == 0) {

                        if (visible) {
                            visible = false;

                        } else {
                            visible = true;
                        }

                    }
                    stepTimer -= 1;
                }

                break;

            // The windup shows frames 0, 1 and 2 at ticks 0, 3 and 6, with the hit test on the
            // last one. The enemy idles at tick 8.
            case 4:
                if (stepTimer == 0) {
                    frame = 0;

                } else if (stepTimer == 3) {
                    frame = 1;
                } else if (stepTimer == 6) {
                    frame = 2;
                    MainCanvas.checkAttackHitOnce(this, 0);

                } else if (stepTimer == 8) {
                    action = 0;
                    stepTimer = -1;
                }
                sprite = MainCanvas.animationSequences[kind][1][frame];
                stepTimer++;
                break;
            // Grab as in updateEnemy1 with its own offsets. While pinned it sits 30 left or 34
            // right, at the hero's posZ plus 5. During ticks 0 to 3 of mode 0 it moves to 20 left
            // or 28 right. The throw moves it 20 per tick, 120 over ticks 10 to 15.
            case 15:
                if (MainCanvas.actors[0].action == 2) {
                    action = 0;
                    break;
                } else if (MainCanvas.actors[0].mode == -1) {
                    x = 0;
                    frame = 0;


                    if (MainCanvas.actors[0].facing == 0) {
                        posX = MainCanvas.actors[0].posX - 30;
                        posZ = MainCanvas.actors[0].posZ + 5;
                        posY = MainCanvas.actors[0].posY - 1;
                    } else if (MainCanvas.actors[0].facing == 1) {
                        posX = MainCanvas.actors[0].posX + 34;
                        posZ = MainCanvas.actors[0].posZ + 5;
                        posY = MainCanvas.actors[0].posY - 1;
                    }
                } else if (MainCanvas.actors[0].mode == 0) {

                    if (stepTimer < 4) {
                        frame = 0;


                        if (MainCanvas.actors[0].facing == 0) {
                            posX = MainCanvas.actors[0].posX - 20;
                            posY = MainCanvas.actors[0].posY - 1;
                        } else if (MainCanvas.actors[0].facing == 1) {
                            posX = MainCanvas.actors[0].posX + 28;
                            posY = MainCanvas.actors[0].posY - 1;
                        }
                    } else if (stepTimer >= 4 && stepTimer < 10) {
                        frame = 1;

                        if (MainCanvas.actors[0].facing == 1) {
                            facing = 0;

                            if (stepTimer == 4) {
                                posX = MainCanvas.actors[0].posX - 45;
                                
                                posZ = posZ - 23;
                            }
                        } else if (MainCanvas.actors[0].facing == 0) {
                            facing = 1;
                            if (stepTimer == 4) {
                                posX = MainCanvas.actors[0].posX + 57;
                                posZ = posZ - 23;
                            }
                        }
                    } else if (stepTimer >= 10 && stepTimer < 16) {

                        if (stepTimer == 10) {
                            posZ -= 20;
                        } else {
                            posZ += 9;
                        }
                        frame = 2;


                        x = 0;

                        if (MainCanvas.actors[0].facing == 1) {
                            facing = 0;
                            x += 20;
                        } else if (MainCanvas.actors[0].facing == 0) {
                            facing = 2;
                            x -= 20;
                        }
                        move(x, 0, 0);


                    } else if (stepTimer == 16) {
                        // Powered enemies lose maxHealth/8 per throw, others maxHealth/6, using
                        // integer division. With maxHealth 100, that is 12 or 16 per throw. An
                        // unpowered one has 4 left after six throws and falls to the seventh.
                        cooldown = 25;
                        if (powered) {
                            health -= maxHealth / 8;
                        } else {
                            health -= maxHealth / 6;

                        }

                    } else if (stepTimer > 16 && stepTimer < 30) {

                        if (health <= 0) {
                            if (stepTimer == 29) {
                                if (dropIndex == -2) {
                                    action = -1;
                                    sprite = -1;
                                    engaged = false;
                                } else {
                                    initState(0, 0, posX + 5, posZ, posY, facing, 0, MainCanvas.dropTable[dropIndex][0], 0, dropIndex);
                                    sprite = MainCanvas.dropTable[dropIndex][1];
                                    break;
                                }
                            } else {
                                if (stepTimer % 2 == 0) {

                                    if (visible) {
                                        visible = false;
                                    } else {
                                        visible = true;

                                    }

                                }
                            }

                        } else {
                            action = 0;
                            stepTimer = 0;
                        }


                    }
                    stepTimer++;
                }
                sprite = MainCanvas.animationSequences[kind][3][frame];
                break;
        }
    }

    /**
     * Kind-3 enemy with the same states as updateEnemy1. Its walk cycles three frames every 2
     * ticks, and its attack uses the same ticks 0, 6 and 8.
     */
    void updateEnemy3() {


        int x = 0;

        switch (action) {
            case 0:
                sprite = 0;
                stepTimer = 0;
                frame = 0;
                posZ = 0;
                break;

            case 1:
                if (stepTimer == 0) {
                    frame++;


                    frame %= 3;
                }

                sprite = MainCanvas.animationSequences[kind][0][frame];

                stepTimer++;
                stepTimer %= 2;
                break;
            case 2:

                if (engaged != true) {
                    engaged = true;
                }
                if (sprite != MainCanvas.animationSequences[kind][2][0]) {
                    sprite = MainCanvas.animationSequences[kind][2][0];
                    if (facing == 0) {
                        x += 5;
                    } else {
                        x -= 5;
                    }
                }
                if (cooldown >= 20 || health <= 0) {
                    action = 3;
                    stepTimer = 0;
                    cooldown = 0;
                } else {
                    if (cooldown == 0) {

                        action = 0;

                    }
                }
                cooldown = cooldown - 1;
                if (kind == 0) {
                    if (!MainCanvas.isBlocked(posX + x, 0, posY, hitWidth, hitHeight)) {
                        move(x, 0, 0);
                    }
                } else {
                    move(x, 0, 0);
                }

                break;

            case 3:
                if (stepTimer < 40) {

                    x = 0;
                    if (posZ > -20 && stepTimer == 0) {
                        if (facing == 0) {
                            x += 8;
                        } else {
                            x -= 8;
                        }
                        posZ -= 5;
                        frame = 1;
                    } else if (posZ <= -20 && stepTimer == 0) {
                        stepTimer += 1;
                        frame = 2;
                    } else if (posZ != 0 && frame != 3) {
                        if (facing == 0) {
                            x += 8;
                        } else {
                            x -= 8;
                        }
                        posZ += 5;
                    } else if (posZ == 0 && frame == 2) {
                        frame = 3;
                        posZ = 0;
                    } else if (frame == 3 && stepTimer == 25) {
                        if (health <= 0) {
                            stepTimer = 50;
                        } else {
                            action = 0;
                            stepTimer = 0;
                            if (facing == 0) {
                                x -= 20;
                            } else {
                                x += 20;
                            }
                            posZ = 0;
                            frame = 0;
                        }
                    }
                    if (frame == 3) {
                        stepTimer++;
                    }
                    if (kind == 0) {
                        if (!MainCanvas.isBlocked(posX + x, 0, posY, hitWidth, hitHeight)) {
                            move(x, 0, 0);
                        }
                    } else {
                        move(x, 0, 0);
                    }

                    sprite = MainCanvas.animationSequences[kind][2][frame];
                } else {
                    if (stepTimer == 40) {
                        if (dropIndex == -2) {
                            action = -1;
                            sprite = -1;
                            engaged = false;
                        } else {
                            initState(0, 0, posX + 5, posZ, posY, facing, 0, MainCanvas.dropTable[dropIndex][0], 0, dropIndex);
                            sprite = MainCanvas.dropTable[dropIndex][1];
                        }

                    } else if (stepTimer % 2 == 0) {

                        if (visible) {
                            visible = false;
                        } else {
                            visible = true;

                        }

                    }
                    stepTimer -= 1;
                }

                break;

            case 4:
                if (stepTimer == 0) {
                    frame = 0;

                } else if (stepTimer == 6) {
                    MainCanvas.checkAttackHitOnce(this, 0);
                    frame++;
                } else if (stepTimer == 8) {
                    action = 0;
                    stepTimer = -1;
                }
                sprite = MainCanvas.animationSequences[kind][1][frame];
                stepTimer++;
                break;
            // Grab with offsets of 35 left or 43 right at the hero's posZ plus 8. At tick 4 it is
            // lifted 43 rather than 23, so the net posZ change over the throw is -18. The throw
            // moves it 20 per tick.
            case 15:

                if (MainCanvas.actors[0].action == 2) {
                    action = 0;
                    
                    break;
                } else if (MainCanvas.actors[0].mode == -1) {
                    x = 0;
                    frame = 0;


                    if (MainCanvas.actors[0].facing == 0) {
                        posX = MainCanvas.actors[0].posX - 35;
                        posZ = MainCanvas.actors[0].posZ + 8;
                        posY = MainCanvas.actors[0].posY - 1;
                    } else if (MainCanvas.actors[0].facing == 1) {
                        posX = MainCanvas.actors[0].posX + 28 + 15;
                        posZ = MainCanvas.actors[0].posZ + 8;
                        posY = MainCanvas.actors[0].posY - 1;
                    }
                } else if (MainCanvas.actors[0].mode == 0) {

                    if (stepTimer < 4) {
                        frame = 0;


                        if (MainCanvas.actors[0].facing == 0) {
                            posX = MainCanvas.actors[0].posX - 35;
                            posY = MainCanvas.actors[0].posY - 1;
                        } else if (MainCanvas.actors[0].facing == 1) {
                            posX = MainCanvas.actors[0].posX + 28 + 15;
                            posY = MainCanvas.actors[0].posY - 1;
                        }
                    } else if (stepTimer >= 4 && stepTimer < 10) {
                        frame = 1;

                        if (MainCanvas.actors[0].facing == 1) {
                            facing = 0;

                            if (stepTimer == 4) {
                                posX = MainCanvas.actors[0].posX - 45;
                                posZ = posZ - 23 - 20;
                            }
                        } else if (MainCanvas.actors[0].facing == 0) {
                            facing = 1;
                            if (stepTimer == 4) {
                                posX = MainCanvas.actors[0].posX + 57;
                                posZ = posZ - 23 - 20;
                            }
                        }
                    } else if (stepTimer >= 10 && stepTimer < 16) {
                        if (stepTimer == 10) {
                            posZ -= 20;
                        } else {
                            posZ += 9;
                        }
                        frame = 2;

                        x = 0;

                        if (MainCanvas.actors[0].facing == 1) {
                            facing = 0;
                            x += 20;
                        } else if (MainCanvas.actors[0].facing == 0) {
                            facing = 2;
                            x -= 20;
                        }
                        move(x, 0, 0);


                    } else if (stepTimer == 16) {
                        // Powered enemies lose maxHealth/10, others maxHealth/6: maxHealth 120
                        // loses 12 or 20 per throw, so ten or six throws from full.
                        cooldown = 25;
                        if (powered) {
                            health -= maxHealth / 10;
                        } else {
                            health -= maxHealth / 6;

                        }

                    } else if (stepTimer > 16 && stepTimer < 30) {

                        if (health <= 0) {
                            if (stepTimer == 29) {
                                if (dropIndex == -2) {
                                    action = -1;
                                    sprite = -1;
                                    engaged = false;
                                } else {
                                    initState(0, 0, posX + 5, posZ, posY, facing, 0, MainCanvas.dropTable[dropIndex][0], 0, dropIndex);
                                    sprite = MainCanvas.dropTable[dropIndex][1];
                                    break;
                                }
                            } else {
                                if (stepTimer % 2 == 0) {

                                    if (visible) {
                                        visible = false;
                                    } else {
                                        visible = true;

                                    }

                                }
                            }

                        } else {
                            action = 0;
                            stepTimer = 0;
                        }


                    }
                    stepTimer++;
                }
                sprite = MainCanvas.animationSequences[kind][3][frame];
                break;
        }
    }

    /**
     * Kind-4 enemy whose walk matches updateEnemy2.
     */
    void updateEnemy4() {


        int x = 0;

        switch (action) {
            case 0:
                sprite = 0;
                stepTimer = 0;
                frame = 0;
                posZ = 0;
                break;

            case 1:
                if (stepTimer == 0) {
                    frame++;


                }
                frame %= 2;
                sprite = MainCanvas.animationSequences[kind][0][frame];

                stepTimer++;
                stepTimer %= 3;
                break;
            case 2:

                if (engaged != true) {
                    engaged = true;
                }
                if (sprite != MainCanvas.animationSequences[kind][2][0]) {
                    sprite = MainCanvas.animationSequences[kind][2][0];
                    if (facing == 0) {
                        x += 5;
                    } else {
                        x -= 5;
                    }
                }
                if (cooldown >= 20 || health <= 0) {
                    action = 3;
                    stepTimer = 0;
                    cooldown = 0;
                } else {
                    if (cooldown == 0) {

                        action = 0;

                    }
                }
                cooldown = cooldown - 1;
                if (kind == 0) {
                    if (!MainCanvas.isBlocked(posX + x, 0, posY, hitWidth, hitHeight)) {
                        move(x, 0, 0);
                    }
                } else {
                    move(x, 0, 0);

                }

                break;

            case 3:
                if (stepTimer < 40) {

                    x = 0;
                    if (posZ > -20 && stepTimer == 0) {
                        if (facing == 0) {
                            x += 8;
                        } else {
                            x -= 8;
                        }
                        posZ -= 5;
                        frame = 1;
                    } else if (posZ <= -20 && stepTimer == 0) {
                        stepTimer += 1;
                        frame = 2;
                    } else if (posZ != 0 && frame != 3) {
                        if (facing == 0) {
                            x += 8;
                        } else {
                            x -= 8;
                        }
                        posZ += 5;
                    } else if (posZ == 0 && frame == 2) {
                        frame = 3;
                        posZ = 0;
                    } else if (frame == 3 && stepTimer == 25) {
                        if (health <= 0) {
                            stepTimer = 50;
                        } else {
                            action = 0;
                            stepTimer = 0;
                            if (facing == 0) {
                                x -= 20;
                            } else {
                                x += 20;
                            }
                            posZ = 0;
                            frame = 0;
                        }
                    }
                    if (frame == 3) {
                        stepTimer++;
                    }
                    if (kind == 0) {
                        if (!MainCanvas.isBlocked(posX + x, 0, posY, hitWidth, hitHeight)) {
                            move(x, 0, 0);
                        }
                    } else {
                        move(x, 0, 0);
                    }
                    sprite = MainCanvas.animationSequences[kind][2][frame];
                } else {
                    if (stepTimer == 40) {
                        if (dropIndex == -2) {
                            action = -1;
                            sprite = -1;
                            engaged = false;
                        } else {
                            initState(0, 0, posX + 5, posZ, posY, facing, 0, MainCanvas.dropTable[dropIndex][0], 0, dropIndex);
                            sprite = MainCanvas.dropTable[dropIndex][1];
                        }

                    } else if (stepTimer % 2 == 0) {

                        if (visible) {
                            visible = false;
                        } else {
                            visible = true;

                        }

                    }
                    stepTimer -= 1;
                }

                break;

            // The attack changes frame at ticks 0 and 3 and runs its hit test at 6 without a
            // further frame change. It idles at 8.
            case 4:
                if (stepTimer == 0) {
                    frame = 0;

                } else if (stepTimer == 3) {
                    frame = 1;
                } else if (stepTimer == 6) {
                    MainCanvas.checkAttackHitOnce(this, 0);
                } else if (stepTimer == 8) {
                    action = 0;
                    stepTimer = -1;
                }
                sprite = MainCanvas.animationSequences[kind][1][frame];
                stepTimer++;
                break;
            // Grab with offsets of 35 left or 43 right while pinned and during ticks 0 to 3. At
            // tick 4 it swaps to 55 left or 65 right of the hero. The throw moves it 20 per tick.
            case 15:
                if (MainCanvas.actors[0].action == 2) {
                    action = 0;
                    break;
                } else if (MainCanvas.actors[0].mode == -1) {
                    x = 0;
                    frame = 0;


                    if (MainCanvas.actors[0].facing == 0) {
                        posX = MainCanvas.actors[0].posX - 35;
                        posZ = MainCanvas.actors[0].posZ + 5;
                        posY = MainCanvas.actors[0].posY - 1;
                    } else if (MainCanvas.actors[0].facing == 1) {
                        posX = MainCanvas.actors[0].posX + 43;
                        posZ = MainCanvas.actors[0].posZ + 5;
                        posY = MainCanvas.actors[0].posY - 1;
                    }
                } else if (MainCanvas.actors[0].mode == 0) {

                    if (stepTimer < 4) {
                        frame = 0;


                        if (MainCanvas.actors[0].facing == 0) {
                            posX = MainCanvas.actors[0].posX - 35;
                            posY = MainCanvas.actors[0].posY - 1;
                        } else if (MainCanvas.actors[0].facing == 1) {
                            posX = MainCanvas.actors[0].posX + 43;
                            posY = MainCanvas.actors[0].posY - 1;
                        }
                    } else if (stepTimer >= 4 && stepTimer < 10) {
                        frame = 1;

                        if (MainCanvas.actors[0].facing == 1) {
                            facing = 0;

                            if (stepTimer == 4) {
                                posX = MainCanvas.actors[0].posX - 55;
                                posZ -= 23;
                            }
                        } else if (MainCanvas.actors[0].facing == 0) {
                            facing = 1;
                            if (stepTimer == 4) {
                                posX = MainCanvas.actors[0].posX + 65;
                                posZ -= 23;
                            }
                        }

                    } else if (stepTimer >= 10 && stepTimer < 16) {

                        if (stepTimer == 10) {
                            posZ -= 20;
                        } else {
                            posZ += 9;
                        }
                        frame = 2;


                        x = 0;

                        if (MainCanvas.actors[0].facing == 1) {
                            facing = 0;
                            x += 20;
                        } else if (MainCanvas.actors[0].facing == 0) {
                            facing = 2;
                            x -= 20;
                        }
                        move(x, 0, 0);


                    } else if (stepTimer == 16) {
                        cooldown = 25;
                        // Powered enemies lose maxHealth/12: with 120, that is 10 per throw,
                        // twelve throws from full, against 20 per throw when unpowered.
                        if (powered) {
                            health -= maxHealth / 12;
                        } else {
                            health -= maxHealth / 6;

                        }

                    } else if (stepTimer > 16 && stepTimer < 30) {

                        if (health <= 0) {
                            if (stepTimer == 29) {
                                if (dropIndex == -2) {
                                    action = -1;
                                    sprite = -1;
                                    engaged = false;
                                } else {
                                    initState(0, 0, posX + 5, posZ, posY, facing, 0, MainCanvas.dropTable[dropIndex][0], 0, dropIndex);
                                    sprite = MainCanvas.dropTable[dropIndex][1];
                                    break;
                                }
                            } else {
                                if (stepTimer % 2 == 0) {

                                    if (visible) {
                                        visible = false;
                                    } else {
                                        visible = true;

                                    }

                                }
                            }

                        } else {
                            action = 0;
                            stepTimer = 0;
                        }


                    }
                    stepTimer++;
                }
                sprite = MainCanvas.animationSequences[kind][3][frame];
                break;
        }
    }
   // 更新每个角色的动画逻辑. 
    public void update() {
        // An inactive actor skips everything, including the blood-splash timer.
        if (action == -1) {
            return;
        }
        // 血花显示4帧后消失
        if (bloodFrame != -1 && ++bloodFrame > 4) {
            // Starting from 0, bloodFrame passes through 1 to 4, and the fifth update takes it to
            // 5 and resets it here.
            bloodFrame = -1;
        }

        // Each routine runs inside its own try, so an exception is printed and only this actor's
        // tick is cut short. Kinds with no case here, such as 5 or -1, are not updated.
        switch (kind) {
            case -11:
                updateBullet();
                break;

            // All three weapon-drop kinds share the pickup routine.
            case -9:
            case -10:
            case -8:
                try {
                    checkPickup();
                } catch (Exception ee) {
                    System.out.println("stoneUpdate() err:" + ee + " the action is " + action);
                }
                break;
            case -7:

                try {
                    updateFood();
                } catch (Exception ee) {
                    System.out.println("food update err" + ee + " the action is " + action);
                }
                break;


            case -6:

                try {
                    updateBox();
                } catch (Exception ee) {
                    System.out.println("box update err" + ee + " the action is " + action);
                }
                break;
            case -5:
                try {
                    updateWheel();
                } catch (Exception ee) {
                    System.out.println("WheelUpdate() err is " + ee + " the action is " + action);
                }
                break;

            // updateTarget runs before the state routine, so the aim point uses the position from
            // before this tick's movement.
            case 0:
                try {
                    updateTarget();
                    updateHero();
                } catch (Exception ee) {
                    System.out.println("In the actor.java: update() err" + ee + "    " + action + "  type=" + kind);
                }
                break;

            case 1:
                try {
                    updateTarget();
                    updateEnemy1();
                } catch (Exception ee) {
                    System.out.println("actor 1 err" + "   action=" + action + "    nextFrame=" + frame + "  " + ee);
                }
                break;

            case 2:
                try {
                    updateTarget();
                    updateEnemy2();
                } catch (Exception ee) {
                    System.out.println("actor2 err is " + ee + " the action is " + action);
                }
                break;
            case 3:
                try {
                    updateTarget();
                    updateEnemy3();
                } catch (Exception ee) {
                    System.out.println("actor3 err is " + ee + " the action is " + action);
                }
                break;

            case 4:
                try {
                    updateTarget();
                    updateEnemy4();
                } catch (Exception ee) {
                    System.out.println("actor4 err is " + ee + " the action is " + action);
                }
                break;
        }
    }
}
