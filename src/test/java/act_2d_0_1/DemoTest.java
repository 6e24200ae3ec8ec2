/*
 * Checks the demo, state 14, opened from the main menu. It must run through its AI phases and hero
 * actions on its own and then hand over to the first stage. Any key skips it, and engaged enemies
 * close in on the hero.
 */
package act_2d_0_1;

import static org.junit.jupiter.api.Assertions.*;

import javax.microedition.lcdui.Canvas;

import org.junit.jupiter.api.Test;

class DemoTest extends GameTest {

    @Test
    void demoPlaysEveryPhaseThenEntersTheStage() throws Exception {
        toMenu();
        press(-5);
        assertEquals(14, MainCanvas.gameState);
        assertTrue(shows("按任意键跳过", 0x0058F8, 50, 100, MainCanvas.smallFont));
        boolean[] phases = new boolean[8];
        boolean[] actions = new boolean[16];
        // The demo times its throw and its end in real time, so frames keep run()'s 50 ms pace.
        for (int i = 0; i < 1200 && MainCanvas.gameState == 14; i++) {
            long next = System.currentTimeMillis() + 50;
            frame();
            // Marks every AI phase and hero action reached, so the asserts below can check that
            // each one was visited at least once.
            phases[MainCanvas.aiPhase] = true;
            actions[hero().action] = true;
            while (System.currentTimeMillis() < next) {
                Thread.sleep(1);
            }
        }
        // The demo ends on the stage splash, state 3; one more frame enters play on stage 0.
        assertEquals(3, MainCanvas.gameState);
        assertTrue(phases[1] && phases[2] && phases[3] && phases[4] && phases[6] && phases[7]);
        assertTrue(actions[MainCanvas.ACT_ATTACK2] && actions[MainCanvas.ACT_STUN]
                && actions[MainCanvas.ACT_SKILL] && actions[MainCanvas.ACT_SKILL3]);
        frame();
        assertEquals(1, MainCanvas.gameState);
        assertEquals(0, MainCanvas.stageIndex);
    }

    @Test
    void anyKeySkipsTheDemo() {
        toMenu();
        press(-5);
        assertEquals(14, MainCanvas.gameState);
        press(Canvas.KEY_NUM9);
        // A skip goes straight into play with the timer freshly at 99.
        assertEquals(1, MainCanvas.gameState);
        assertEquals(99, MainCanvas.timeLeft);
    }

    @Test
    void engagedEnemiesWalkUpToTheHero() {
        toPlay();
        Actor enemy = onlyEnemy(1, 150, 70, MainCanvas.FACING_LEFT, 150);
        hero().posY = 70;
        frames(100);
        // Starting from x 150, the enemy must end within 2 px of 15 + 40, measured from the hero's
        // starting x of 15.
        assertTrue(enemy.posX <= 15 + 40 + 2, "walked from 150 to " + enemy.posX);
    }
}
