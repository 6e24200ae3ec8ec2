/*
 * Checks the screens outside play and the pause menu inside it. These are the blinking title
 * prompt (state 5), the main menu (6) whose menuIndex wraps, the help (9) and about (8) pages, and
 * the pause menu (10) with its music switch and its own help (13). It also checks what hideNotify
 * and showNotify do in and out of play. Labels are matched with shows at fixed positions, so the
 * coordinates here must follow any layout change.
 */
package act_2d_0_1;

import static org.junit.jupiter.api.Assertions.*;

import javax.microedition.lcdui.Canvas;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;

import org.junit.jupiter.api.Test;

class MenuTest extends GameTest {
    static final int BLUE = 0x0058F8;

    @Test
    void titleBlinksItsPromptAndAnyKeyOpensTheMenu() {
        frames(51);
        assertEquals(5, MainCanvas.gameState);
        boolean shown = false, hidden = false;
        // Sixteen frames span both halves of the blink, so the prompt must be seen on some frames
        // and missing on others.
        for (int i = 0; i < 16; i++) {
            frame();
            boolean on = shows("按任意键进入", BLUE, 176 / 2 - 43, 220 - 25, MainCanvas.smallFont);
            shown |= on;
            hidden |= !on;
        }
        assertTrue(shown && hidden);
        press(Canvas.KEY_NUM1);
        assertEquals(6, MainCanvas.gameState);
    }

    @Test
    void mainMenuCyclesBetweenItsMarkersAndWraps() {
        toMenu();
        // These pixels are the two blue triangle markers on either side of the menu item.
        assertEquals(BLUE, pixel(55, 210), "left triangle");
        assertEquals(BLUE, pixel(120, 210), "right triangle");
        assertTrue(shows("开始", BLUE, 176 / 2 - 18, 220 - 28, MainCanvas.smallFont));
        // Key -3 from index 0 wraps back to 3, and -4 from 3 wraps forward to 0.
        press(-3);
        assertEquals(3, MainCanvas.menuIndex);
        assertTrue(shows("退出", BLUE, 176 / 2 - 18, 220 - 28, MainCanvas.smallFont));
        press(-4);
        assertEquals(0, MainCanvas.menuIndex);
        press(-4);
        press(-4);
        // Two more -4 steps go 0 → 1 → 2.
        assertEquals(2, MainCanvas.menuIndex);
    }

    @Test
    void helpHasTwoPagesAndTheRightSoftKeyGoesBack() {
        toMenu();
        press(-4);
        // From index 1, key -6 opens help.
        press(-6);
        assertEquals(9, MainCanvas.gameState);
        assertTrue(shows("介绍：", BLUE, 10, 5, MainCanvas.smallFont));
        press(-2);
        assertTrue(shows("操作方法:", BLUE, 10, 22, MainCanvas.smallFont));
        // menuIndex follows the help page: a second -2 wraps it to 0, and -1 moves it back to 1.
        press(-2);
        assertEquals(0, MainCanvas.menuIndex);
        press(-1);
        assertEquals(1, MainCanvas.menuIndex);
        press(-7);
        assertEquals(6, MainCanvas.gameState);
        // Leaving help resets menuIndex to 0.
        assertEquals(0, MainCanvas.menuIndex);
    }

    @Test
    void aboutShowsAndTheRightSoftKeyGoesBack() {
        toMenu();
        press(-4);
        press(-4);
        press(-5);
        assertEquals(8, MainCanvas.gameState);
        // The about page's back label sits at the bottom right.
        assertTrue(shows("返回", BLUE, 176 - 35, 220 - 40, MainCanvas.smallFont));
        press(-7);
        assertEquals(6, MainCanvas.gameState);
    }

    @Test
    void pauseMenuContinuesAndHidingTheAppPauses() {
        toPlay();
        press(-7);
        assertEquals(10, MainCanvas.gameState);
        assertTrue(shows("继续游戏", BLUE, (176 - 4 * 14) / 2, 220 - 29, MainCanvas.smallFont));
        int x = hero().posX;
        press(-5);
        assertEquals(1, MainCanvas.gameState);
        // Hiding the app during play switches to the pause menu instead of stopping the loop.
        canvas.hideNotify();
        assertEquals(10, MainCanvas.gameState);
        canvas.showNotify();
        assertTrue(MainCanvas.running);
        frame();
        // After showNotify the game is still paused, so the next frame leaves the hero where he
        // stood.
        assertEquals(x, hero().posX);
        assertEquals(10, MainCanvas.gameState);
    }

    @Test
    void hidingTheAppOutsidePlayStopsTheLoopUntilShown() {
        toMenu();
        // Outside play, hiding clears running; showing sets it again without changing the state.
        canvas.hideNotify();
        assertFalse(MainCanvas.running);
        canvas.showNotify();
        assertTrue(MainCanvas.running);
        assertEquals(6, MainCanvas.gameState);
    }

    @Test
    void pauseMenuSwitchesMusicOffAndOn() throws Exception {
        // The game's own loader finds /res/music.mid only in the emulator's MIDlet class loader.
        canvas.player = Manager.createPlayer(getClass().getResourceAsStream("/res/music.mid"), "audio/midi");
        canvas.player.realize();
        canvas.player.prefetch();
        toPlay();
        assertEquals(Player.STARTED, canvas.player.getState());
        press(-7);
        press(-4);
        press(-4);
        // From pause, two -4 steps reach index 2, the music switch.
        assertEquals(2, MainCanvas.menuIndex);
        press(-5);
        assertTrue(shows("音乐关", BLUE, (176 - 2 * 14) / 2, 220 - 29, MainCanvas.smallFont));
        // Music off takes the player back to PREFETCHED. Key -6 turns it on again and it reaches
        // STARTED.
        assertEquals(Player.PREFETCHED, canvas.player.getState());
        press(-6);
        assertTrue(shows("音乐开", BLUE, (176 - 2 * 14) / 2, 220 - 29, MainCanvas.smallFont));
        assertEquals(Player.STARTED, canvas.player.getState());
        // Frees the player this test built.
        canvas.releaseMusic();
    }

    @Test
    void pauseMenuHelpGoesBackToThePauseMenu() {
        toPlay();
        press(-7);
        // From index 0 in pause, -3 wraps to index 3, the pause menu's help.
        press(-3);
        assertEquals(3, MainCanvas.menuIndex);
        press(-5);
        assertEquals(13, MainCanvas.gameState);
        assertTrue(shows("介绍：", BLUE, 10, 5, MainCanvas.smallFont));
        press(-2);
        // Help's second page ends with the line telling the player how to go back, five 17 px
        // lines below the top.
        assertTrue(shows("右软键返回。", BLUE, 10, 5 + 5 * 17, MainCanvas.smallFont));
        press(-7);
        assertEquals(10, MainCanvas.gameState);
        // Going back keeps menuIndex at 3, where help was chosen.
        assertEquals(3, MainCanvas.menuIndex);
    }

    @Test
    void pauseMenuBackToMainMenuThenANewGame() {
        toPlay();
        // A weapon selected before leaving must be reset to -1 by the trip to the main menu.
        MainCanvas.selectedWeapon = 8;
        press(-7);
        press(-4);
        press(-5);
        assertEquals(6, MainCanvas.gameState);
        assertEquals(-1, MainCanvas.selectedWeapon);
        // The hero's slot is null until a new game loads it.
        assertNull(MainCanvas.actors[0]);
        press(-5);
        press(-5);
        frame();
        assertEquals(1, MainCanvas.gameState);
        assertEquals(300, hero().health);
    }
}
