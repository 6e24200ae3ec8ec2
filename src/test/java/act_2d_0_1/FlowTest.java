/*
 * Follows the game across its screens. A boss fight clears a stage into the results screen (state
 * 2), then the splash (3) and the next stage. The last stage leads to the win screen (12) and back
 * to a fresh game. A death costs a life, and running out of time knocks the hero down until game
 * over (11). In the shared setups, bossAlone keeps only the powered actor and places it, engaged,
 * 35 px in front of the hero. superMove triggers the super move and then refills the hero's health
 * before its 40 frames.
 */
package act_2d_0_1;

import static org.junit.jupiter.api.Assertions.*;

import javax.microedition.lcdui.Canvas;

import org.junit.jupiter.api.Test;

class FlowTest extends GameTest {
    static final int BLUE = 0x0058F8;

    /** Leaves the hero and the stage's boss, engaged beside him. */
    Actor bossAlone() {
        Actor boss = null;
        for (int i = 1; i < MainCanvas.actors.length; i++) {
            if (MainCanvas.actors[i].powered) {
                boss = MainCanvas.actors[i];
            } else {
                // Action -1 marks a slot as empty, which is how every non-powered actor is
                // removed.
                MainCanvas.actors[i].action = -1;
            }
        }
        boss.posX = hero().posX + 35;
        boss.posY = hero().posY;
        boss.engaged = true;
        return boss;
    }

    void superMove() {
        press(Canvas.KEY_POUND);
        // Puts back the 100 health the super move just charged, so the following frames start from
        // full health.
        hero().health = 300;
        frames(40);
    }

    @Test
    void theBossBringsGruntsAndItsDeathClearsTheStage() {
        toPlay();
        Actor boss = bossAlone();
        frames(2);
        // This is the boss health bar's colour, read one pixel inside its corner at x 15 + 31, y
        // 180 + 12.
        assertEquals(0xF70000, pixel(15 + 31 + 1, 180 + 12 + 1), "boss bar");
        int grunts = 0;
        for (int i = 1; i < MainCanvas.actors.length; i++) {
            if (MainCanvas.actors[i].action != -1 && MainCanvas.actors[i].kind == 1 && MainCanvas.actors[i].engaged) {
                grunts++;
            }
        }
        // At least one kind-1 enemy must have appeared, engaged, beside the boss.
        assertTrue(grunts > 0, "extra grunts");
        // With health 1 the super move finishes the boss. timeLeft 60 fixes the clear time checked
        // below.
        boss.health = 1;
        MainCanvas.timeLeft = 60;
        superMove();
        for (int i = 0; i < 60 && MainCanvas.gameState == 1; i++) {
            frame();
        }
        assertEquals(2, MainCanvas.gameState);
        frames(45);
        // The timer starts at 99, so the elapsed time is 99 - 60 = 39.
        assertEquals(39, MainCanvas.elapsedTime);
        assertTrue(shows("过关时间：39", BLUE, 30, 50 + 77, MainCanvas.bigFont));
        // Lives show 30, the value newCanvas sets before each test.
        assertTrue(shows("生      命：30", BLUE, 30, 50 + 77 + 40, MainCanvas.bigFont));
        for (int i = 0; i < 80 && MainCanvas.gameState == 2; i++) {
            frame();
        }
        assertEquals(3, MainCanvas.gameState);
        // frame() skips state 3's paint, so it is called once directly here; it must not throw.
        assertDoesNotThrow(() -> canvas.paint(g), "the next stage's splash");
        frame();
        assertEquals(1, MainCanvas.gameState);
        assertEquals(1, MainCanvas.stageIndex);
        assertTrue(shows("第二关", 0x00FF00, 63, 100, MainCanvas.bigFont));
    }

    @Test
    void theLastStageEndsInTheWinScreenThenANewGame() {
        toPlay();
        // Stage index 2 with state 3 makes the next frame load the last stage.
        MainCanvas.stageIndex = 2;
        MainCanvas.gameState = 3;
        frame();
        bossAlone().health = 1;
        superMove();
        for (int i = 0; i < 200 && MainCanvas.gameState != 12; i++) {
            frame();
        }
        assertEquals(12, MainCanvas.gameState);
        for (int i = 0; i < 5; i++) {
            frame();
            assertTrue(shows("游戏胜利", BLUE, 55, 60, MainCanvas.bigFont), "frame " + i);
        }
        press(-5);
        assertEquals(6, MainCanvas.gameState);
        // Leaving for the main menu drops the hero's slot to null.
        assertNull(MainCanvas.actors[0]);
        press(-5);
        press(-5);
        assertEquals(1, MainCanvas.gameState);
        assertEquals(0, MainCanvas.stageIndex);
        assertEquals(300, hero().health);
    }

    @Test
    void aDeathCostsALifeAndTheHeroGetsUpWithFullHealth() {
        toPlay();
        onlyEnemy(1, hero().posX + 35, hero().posY, MainCanvas.FACING_LEFT, 150);
        hero().health = 5;
        // The loop stops as soon as the lives count falls below 30.
        for (int i = 0; i < 400 && MainCanvas.lives == 30; i++) {
            frame();
        }
        assertEquals(29, MainCanvas.lives);
        assertEquals(300, hero().health);
        assertEquals(MainCanvas.ACT_IDLE, hero().action);
    }

    @Test
    void runningOutOfTimeKnocksTheHeroDownOncePerLifeUntilGameOver() {
        toPlay();
        // The lone enemy is parked far away and unengaged, so only the clock can knock the hero
        // down.
        onlyEnemy(1, 1000, 60, 0, 150).engaged = false;
        MainCanvas.lives = 2;
        press(Canvas.KEY_STAR);
        frames(6);
        // Six frames into the star-key special the hero is 44 px up, so the timeout must first
        // bring him down.
        assertEquals(-44, hero().posZ, "in the air");
        MainCanvas.timeLeft = 0;
        MainCanvas.frameTimer = 100;
        int deaths = 0;
        int lives = 2;
        for (int i = 0; i < 400 && MainCanvas.gameState == 1; i++) {
            frame();
            assertEquals(0, MainCanvas.timeLeft);
            // On every frame the hero stays between posZ -20 and 0, so each knock-down happens
            // from the ground.
            assertTrue(hero().posZ <= 0 && hero().posZ >= -20, "from the ground: " + hero().posZ);
            if (MainCanvas.lives != lives) {
                deaths++;
                lives = MainCanvas.lives;
            }
        }
        assertEquals(11, MainCanvas.gameState);
        // Two lives give two timed-out deaths, and then game over.
        assertEquals(2, deaths);
        frame();
        assertTrue(shows("游戏失败", BLUE, 55, 60, MainCanvas.bigFont));
        frames(50);
        assertEquals(6, MainCanvas.gameState);
    }
}
