/*
 * Checks play itself. It covers what a stage start loads, walking inside the walk band while the
 * camera follows within its limits, and the camera lock while three enemies are engaged. It also
 * checks the punch combo that chains only on landed hits, enemies engaging and striking, and what
 * beaten enemies become. count tallies live actors of a kind across every slot, hero included, so
 * stage loading can be checked kind by kind.
 */
package act_2d_0_1;

import static org.junit.jupiter.api.Assertions.*;

import javax.microedition.lcdui.Canvas;

import org.junit.jupiter.api.Test;

class PlayTest extends GameTest {

    int count(int kind) {
        int n = 0;
        for (int i = 0; i < MainCanvas.actors.length; i++) {
            // Action -1 marks an empty slot, so only live actors are counted.
            if (MainCanvas.actors[i].action != -1 && MainCanvas.actors[i].kind == kind) {
                n++;
            }
        }
        return n;
    }

    @Test
    void stageStartLoadsTheStageAndShowsItsTitle() {
        toMenu();
        press(-5);
        press(-5);
        assertEquals(1, MainCanvas.gameState);
        assertEquals(300, hero().health);
        assertEquals(15, hero().posX);
        // Stage 1 opens with 18 kind-1 enemies, one of kind 2, one box (-6), one of kind -5 and
        // the three bullet actors (-11).
        assertEquals(18, count(1));
        assertEquals(1, count(2));
        assertEquals(1, count(-6));
        assertEquals(1, count(-5));
        assertEquals(3, count(-11));
        assertTrue(shows("第一关", 0x0058F8, 63, 100, MainCanvas.bigFont));
    }

    @Test
    void arrowsWalkInsideTheWalkBandAndTheCameraFollows() {
        toPlay();
        onlyEnemy(1, 1000, 80, MainCanvas.FACING_LEFT, 150).engaged = false;
        canvas.keyPressed(-1);
        frames(20);
        // Twenty frames of -1 stop at y 56; forty frames of -2 stop at 114.
        assertEquals(56, hero().posY, "stops at the band's top");
        canvas.keyReleased(-1);
        canvas.keyPressed(-2);
        frames(40);
        assertEquals(114, hero().posY, "stops at the band's bottom");
        canvas.keyReleased(-2);
        canvas.keyPressed(-4);
        frames(60);
        // Sixty frames at 4 px a frame from x 15 give x 255.
        assertEquals(15 + 60 * 4, hero().posX);
        assertEquals(MainCanvas.FACING_RIGHT, hero().facing);
        // The camera has moved past x 150 and trails the hero by at least 50 px.
        assertTrue(MainCanvas.cameraX > 150 && MainCanvas.cameraX <= hero().posX - 50);
        canvas.keyReleased(-4);
        canvas.keyPressed(-3);
        frames(60);
        // Walking back stops within one 4 px step of cameraMinX, which trails cameraX by at most
        // 100.
        assertTrue(hero().posX >= MainCanvas.cameraMinX && hero().posX - 4 < MainCanvas.cameraMinX,
                "stops where the camera may not go back");
        assertTrue(MainCanvas.cameraMinX >= MainCanvas.cameraX - 100);
    }

    @Test
    void threeEngagedEnemiesLockTheCameraAhead() {
        toPlay();
        onlyEnemy(1, 100, 110, MainCanvas.FACING_LEFT, 150);
        for (int i = 2; i <= 3; i++) {
            // Slots 2 and 3 join slot 1 as engaged enemies at x 102 and 103.
            MainCanvas.actors[i].initState(10, 30, 100 + i, 0, 110, 0, 0, 1, 150, -2);
            MainCanvas.actors[i].engaged = true;
        }
        hero().posY = 56;
        canvas.keyPressed(-4);
        frames(100);
        // With three enemies engaged, cameraMaxX is held one screen width, 176, past cameraX and
        // stays at 176. The hero's right edge therefore stops within a 4 px step of it.
        assertEquals(MainCanvas.cameraX + 176, MainCanvas.cameraMaxX);
        assertEquals(176, MainCanvas.cameraMaxX);
        assertTrue(hero().posX + hero().hitWidth <= 176 && hero().posX + hero().hitWidth + 4 > 176);
    }

    @Test
    void comboChainsOnLandedHitsAndKnocksTheEnemyDown() {
        toPlay();
        Actor enemy = onlyEnemy(1, 50, 60, MainCanvas.FACING_LEFT, 150);
        boolean[] seen = new boolean[16];
        // Key -5 is held through all 17 frames, so each next attack depends only on the last one
        // landing.
        canvas.keyPressed(-5);
        for (int i = 0; i < 17; i++) {
            frame();
            seen[hero().action] = true;
            if (i == 0) {
                // The first hit lands in frame 0: 150 - 10 = 140, and the blood effect starts.
                assertEquals(140, enemy.health);
                assertNotEquals(-1, enemy.bloodFrame);
                // This is the screen row of the enemy health bar, worked out from the enemy's
                // position, its height in frameData[1][0] and posZ.
                int y = enemy.posY - MainCanvas.frameData[1][0] + enemy.posZ + 100 - 9;
                assertEquals(0xF7F300, pixel(enemy.posX - MainCanvas.cameraX + 1, y), "enemy health bar");
            }
        }
        assertTrue(seen[MainCanvas.ACT_ATTACK] && seen[MainCanvas.ACT_ATTACK2] && seen[MainCanvas.ACT_JUMP]);
        // Three hits of 10, 15 and 20 take 45. The third knocks the enemy down and ends its blood
        // effect.
        assertEquals(150 - 10 - 15 - 20, enemy.health);
        assertEquals(MainCanvas.ACT_DIE, enemy.action);
        assertEquals(-1, enemy.bloodFrame);
    }

    @Test
    void aMissedHitEndsTheCombo() {
        toPlay();
        onlyEnemy(1, 1000, 60, MainCanvas.FACING_LEFT, 150).engaged = false;
        canvas.keyPressed(-5);
        for (int i = 0; i < 30; i++) {
            frame();
            // With no enemy in reach no hit lands, so the second attack never starts.
            assertNotEquals(MainCanvas.ACT_ATTACK2, hero().action);
        }
    }

    @Test
    void enemiesEngageOnScreenAttackAndHurtTheHero() {
        toPlay();
        Actor enemy = onlyEnemy(1, 200, 60, MainCanvas.FACING_LEFT, 150);
        enemy.engaged = false;
        // At x 200 the enemy stays unengaged; moved to x 150, it engages on the next frame.
        frame();
        assertFalse(enemy.engaged);
        enemy.posX = 150;
        frame();
        assertTrue(enemy.engaged);
        for (int i = 0; i < 300 && hero().health == 300; i++) {
            frame();
        }
        // The first blow to reach the hero costs 15.
        assertEquals(300 - 15, hero().health);
    }

    @Test
    void aBeatenEnemyBlinksOutOrTurnsIntoItsDrop() {
        toPlay();
        Actor grunt = onlyEnemy(1, 50, 60, MainCanvas.FACING_LEFT, 5);
        Actor carrier = MainCanvas.actors[2];
        // This enemy differs from the grunt only in its last argument, 2 instead of -2. When
        // beaten it becomes a kind -8 item with sprite 13, while the grunt blinks out and frees
        // its slot.
        carrier.initState(10, 30, 50, 0, 60, 0, 0, 1, 5, 2);
        carrier.engaged = true;
        // Pound held for two frames starts the super move; the hero's health is refilled
        // afterwards.
        canvas.keyPressed(Canvas.KEY_POUND);
        frames(2);
        canvas.keyReleased(Canvas.KEY_POUND);
        hero().health = 300;
        boolean blinked = false;
        for (int i = 0; i < 120; i++) {
            frame();
            blinked |= !grunt.visible;
        }
        assertTrue(blinked);
        assertEquals(-1, grunt.action);
        assertEquals(-8, carrier.kind);
        assertEquals(0, carrier.action);
        assertEquals(13, carrier.sprite);
    }
}
