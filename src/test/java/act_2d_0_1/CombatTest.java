/*
 * Checks combat by driving MainCanvas frame by frame through GameTest. It covers a counter that
 * stuns the hero until key -5 throws the enemy, the star-key special that spends the skill gauge
 * before health, and the pound-key super move that freezes the world and strikes engaged enemies.
 * Most tests reach play with toPlay, then use onlyEnemy to clear the field down to one foe, so
 * every asserted number comes from that enemy and the hero's full 300 health.
 */
package act_2d_0_1;

import static org.junit.jupiter.api.Assertions.*;

import javax.microedition.lcdui.Canvas;

import org.junit.jupiter.api.Test;

class CombatTest extends GameTest {

    /** An enemy facing the hero 48 px ahead counters at once. */
    Actor counter(int health) {
        toPlay();
        Actor enemy = onlyEnemy(1, hero().posX + 48, hero().posY, MainCanvas.FACING_LEFT, health);
        frame();
        assertEquals(MainCanvas.ACT_COUNTER, enemy.action);
        assertEquals(MainCanvas.ACT_STUN, hero().action);
        return enemy;
    }

    @Test
    void aCounterStunsTheHeroAndFiveThrowsTheEnemy() {
        Actor enemy = counter(150);
        frames(10);
        assertEquals(MainCanvas.ACT_STUN, hero().action, "held while 5 is not pressed");
        // The throw waits for key -5; ten frames without it leave the stun in place.
        press(-5);
        frames(20);
        // The throw halves the enemy's health: 150 - 150 / 2 = 75.
        assertEquals(150 - 150 / 2, enemy.health);
        assertNotEquals(MainCanvas.ACT_COUNTER, enemy.action);
        assertEquals(MainCanvas.ACT_IDLE, hero().action);
    }

    @Test
    void aCounterFromTooFarOrBehindDoesNotStart() {
        toPlay();
        // At 52 px the enemy is just past counter()'s 48 px gap, so no stun starts.
        Actor enemy = onlyEnemy(1, hero().posX + 52, hero().posY, MainCanvas.FACING_LEFT, 150);
        frame();
        assertNotEquals(MainCanvas.ACT_STUN, hero().action);
        enemy.posX = hero().posX + 48;
        enemy.facing = MainCanvas.FACING_RIGHT;
        enemy.pause = 150;
        frame();
        assertNotEquals(MainCanvas.ACT_STUN, hero().action);
    }

    @Test
    void aSuperMoveInsideTheStunRunsToItsEnd() {
        Actor enemy = counter(300);
        // After the throw the hero is idle within 18 frames, so the super move starts from a
        // normal state.
        press(-5);
        frames(18);
        assertEquals(MainCanvas.ACT_IDLE, hero().action);
        press(Canvas.KEY_POUND);
        assertTrue(MainCanvas.freezeWorld);
        frames(40);
        assertFalse(MainCanvas.freezeWorld);
        // The throw took 150 and the area hit took 100: 300 - 150 - 100 = 50 left.
        assertEquals(300 - 150 - 100, enemy.health, "the area hit landed");
        // The super move charged the hero 100 of his 300 health.
        assertEquals(300 - 100, hero().health);
    }

    @Test
    void theSpecialCostsTheRewardGaugeThenHealth() {
        toPlay();
        Actor enemy = onlyEnemy(1, hero().posX + 35, hero().posY, MainCanvas.FACING_LEFT, 150);
        press(Canvas.KEY_STAR);
        assertEquals(MainCanvas.ACT_SKILL, hero().action);
        frames(14);
        assertEquals(MainCanvas.ACT_IDLE, hero().action);
        // While the gauge is full, the special takes 50 from the enemy's 150 and leaves the hero's
        // health at 300.
        assertEquals(100, enemy.health);
        assertTrue(hero().refilling && hero().skillGauge < 300);
        assertEquals(300, hero().health);
        press(Canvas.KEY_STAR);
        frames(14);
        // With the gauge still refilling, the second special costs 29 health instead.
        assertEquals(300 - 29, hero().health);
        frames(300);
        assertEquals(300, hero().skillGauge, "the gauge refills");
        assertFalse(hero().refilling);
    }

    @Test
    void theSuperMoveFreezesTheWorldAndHitsEveryEngagedEnemy() {
        toPlay();
        Actor near = onlyEnemy(1, 150, 100, MainCanvas.FACING_LEFT, 150);
        Actor away = MainCanvas.actors[2];
        // Slot 2 is placed at x 1000 and left unengaged, so the super move must pass it by: its
        // health stays 150.
        away.initState(10, 30, 1000, 0, 60, 0, 0, 1, 150, -2);
        press(Canvas.KEY_POUND);
        assertEquals(MainCanvas.ACT_SKILL3, hero().action);
        // Starting the super move costs 100 of 300 health at once.
        assertEquals(200, hero().health);
        frames(15);
        assertTrue(MainCanvas.freezeWorld);
        // While the world is frozen, the engaged enemy keeps its x of 150.
        assertEquals(150, near.posX, "enemies stand still");
        assertTrue(MainCanvas.waveOffset > 0 && MainCanvas.skillIndex >= 0);
        frames(25);
        assertFalse(MainCanvas.freezeWorld);
        assertEquals(-1, MainCanvas.skillIndex);
        assertEquals(50, near.health);
        assertEquals(150, away.health);
    }

    @Test
    void aSuperMoveLeftThroughThePauseMenuDoesNotFreezeTheNextGame() {
        toPlay();
        press(Canvas.KEY_POUND);
        frames(5);
        // The super move is cut off: pause, one menu step, then back to the main menu (state 6).
        // Two -5 presses then start a new game in state 1.
        press(-7);
        press(-4);
        press(-5);
        assertEquals(6, MainCanvas.gameState);
        press(-5);
        press(-5);
        assertEquals(1, MainCanvas.gameState);
        assertFalse(MainCanvas.freezeWorld);
        canvas.keyPressed(-4);
        frames(10);
        // The hero can only walk if freezeWorld was cleared when the old game was left.
        assertTrue(hero().posX > 15 + 30, "the hero walks");
    }
}
