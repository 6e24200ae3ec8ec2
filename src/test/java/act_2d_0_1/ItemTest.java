/*
 * Checks items lying on the stage. A box (kind -6) breaks into food (kind -7), which heals only
 * when eaten up close. Weapons (kinds -8 to -10) are picked up with key 3, used up swing by swing,
 * and replaced from stock. Single swings can hit several enemies, and a thrown weapon launches
 * bullet actors (kind -11). In the helpers, drop puts a weapon 20 px in front of the hero in a
 * free slot, and swingUntilIdle presses -5 for one frame, then runs frames until the hero is idle
 * again.
 */
package act_2d_0_1;

import static org.junit.jupiter.api.Assertions.*;

import javax.microedition.lcdui.Canvas;

import org.junit.jupiter.api.Test;

class ItemTest extends GameTest {

    /**
     * Returns the first live actor of that kind, skipping the hero's slot 0, or null if there is
     * none.
     */
    Actor find(int kind) {
        for (int i = 1; i < MainCanvas.actors.length; i++) {
            if (MainCanvas.actors[i].action != -1 && MainCanvas.actors[i].kind == kind) {
                return MainCanvas.actors[i];
            }
        }
        return null;
    }

    /** A dropped weapon of the given kind beside the hero. */
    void drop(int kind) {
        int i = canvas.findFreeActorSlot();
        MainCanvas.actors[i].initState(0, 0, hero().posX + 20, 0, hero().posY, 1, 0, kind, 0, -kind - 6);
    }

    void swingUntilIdle() {
        canvas.keyPressed(-5);
        frame();
        canvas.keyReleased(-5);
        while (hero().action != MainCanvas.ACT_IDLE) {
            frame();
        }
    }

    @Test
    void aBoxBreaksIntoFoodThatHealsWhenNearUpToTheMaximum() {
        toPlay();
        Actor box = find(-6);
        box.posX = hero().posX + 35;
        box.posY = hero().posY;
        press(-5);
        frames(12);
        // One hit of -5 turns the box into food in place.
        assertEquals(-7, box.kind);
        hero().health = 280;
        // At 60 px the food is out of reach. At 30 px the same key eats it.
        box.posX = hero().posX + 60;
        press(Canvas.KEY_NUM3);
        frames(5);
        assertEquals(280, hero().health, "too far to eat");
        box.posX = hero().posX + 30;
        press(Canvas.KEY_NUM3);
        // Food heals only up to the maximum: 280 rises to 300, then the food's slot is freed.
        assertEquals(300, hero().health);
        assertEquals(-1, box.action);
    }

    @Test
    void weaponsArePickedSwungAndRollOverToTheNextStock() {
        toPlay();
        // The lone enemy is parked far away and unengaged, so no swing can be interrupted.
        onlyEnemy(1, 1000, 60, 0, 150).engaged = false;
        drop(-8);
        drop(-9);
        press(Canvas.KEY_NUM3);
        frames(4);
        assertEquals(8, MainCanvas.selectedWeapon);
        // The first weapon picked up, kind 8, comes with five uses.
        assertEquals(5, MainCanvas.energyBar);
        assertTrue(hero().carrying);
        assertEquals(0, MainCanvas.weaponStock[0]);
        assertEquals(0, MainCanvas.weaponStock[1], "the second one went to stock");
        // These pixels are the green energy bar and the grey stock icon in the top right corner.
        assertEquals(0x00A300, pixel(97, 20), "energy bar");
        assertEquals(0xB4B4B4, pixel(176 - 24 + 8 + 1, 25 + 1), "stock icon");
        for (int i = 0; i < 5; i++) {
            swingUntilIdle();
        }
        // After five swings the stocked weapon, kind 9, takes over with a fresh 5.
        assertEquals(9, MainCanvas.selectedWeapon);
        assertEquals(5, MainCanvas.energyBar);
        for (int i = 0; i < 5; i++) {
            swingUntilIdle();
        }
        // Five more swings empty it too, so the hero carries nothing and the bar reads 0.
        assertFalse(hero().carrying);
        assertEquals(-1, MainCanvas.selectedWeapon);
        assertEquals(0, MainCanvas.energyBar);
    }

    @Test
    void aWeaponSwingHitsEveryEnemyInReach() {
        toPlay();
        Actor first = onlyEnemy(1, hero().posX + 35, hero().posY, 0, 150);
        Actor second = MainCanvas.actors[2];
        second.initState(10, 30, hero().posX + 45, 0, hero().posY, 0, 0, 1, 150, -2);
        drop(-8);
        press(Canvas.KEY_NUM3);
        frames(4);
        swingUntilIdle();
        // Both enemies, 35 and 45 px ahead, lose 50 from one swing.
        assertEquals(100, first.health);
        assertEquals(100, second.health);
    }

    @Test
    void aThrownWeaponLaunchesTheBullets() {
        toPlay();
        Actor enemy = onlyEnemy(1, hero().posX + 115, hero().posY, 0, 150);
        int slot = canvas.findFreeActorSlot();
        for (int i = 0; i < 3; i++) {
            // Three hidden bullet actors go in consecutive free slots with offsets 0, 10 and 20.
            MainCanvas.actors[slot + i].initState(5, 0, 0, 0, 0, 1, 10, -11, 100, 0);
            MainCanvas.actors[slot + i].visible = false;
            MainCanvas.actors[slot + i].offset = i * 10;
        }
        drop(-10);
        press(Canvas.KEY_NUM3);
        frames(4);
        assertEquals(10, MainCanvas.selectedWeapon);
        press(-5);
        // A throw spends one use, 5 down to 4, sets the first bullet's action to 1 and shows it.
        assertEquals(4, MainCanvas.energyBar);
        assertEquals(1, MainCanvas.actors[slot].action, "launched");
        assertTrue(MainCanvas.actors[slot].visible);
        frames(12);
        // The enemy 115 px ahead loses 35 per bullet. How many bullets land is not fixed, so only
        // a multiple of 35 is checked.
        assertTrue(enemy.health < 150 && (150 - enemy.health) % 35 == 0, "hit for 35 each: " + enemy.health);
        assertEquals(10, MainCanvas.actors[slot].action, "waiting for the next throw");
    }
}
