package act_2d_0_1;

import java.util.Random;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.microemu.app.Headless;

/**
 * Drives the real canvas frame by frame inside MicroEmulator's headless device, as run() does,
 * with no game thread. Each test class runs in a JVM of its own (see the Surefire settings).
 * On the system class loader loadMusic finds no /res/music.mid and says "set music err";
 * StartExitTest plays the music in the emulator's own MIDlet class loader.
 */
abstract class GameTest {
    static Image screen;
    static Graphics g;
    MainCanvas canvas;

    @BeforeAll
    static void device() {
        // Starts MicroEmulator's headless device before any Image or Font is made in this JVM.
        Headless.main(new String[0]);
        // 176×220 is the screen size that every coordinate in these tests assumes.
        screen = Image.createImage(176, 220);
        g = screen.getGraphics();
    }

    @BeforeEach
    void newCanvas() {
        // These statics outlive a test in the same JVM, so each test resets them before it builds
        // a canvas.
        MainCanvas.stateTimer = 0;
        MainCanvas.menuIndex = 0;
        MainCanvas.stageIndex = 0;
        MainCanvas.aiPhase = 0;
        MainCanvas.lastTimeMillis = 0;
        MainCanvas.lives = 30;
        MainCanvas.keyMask = 0;
        // Seed 1 makes the enemies' random choices the same on every run.
        MainCanvas.random = new Random(1);
        canvas = new MainCanvas();
    }

    /** One pass of the game loop: keys, update, paint (state 3's paint sleeps, so it is skipped). */
    void frame() {
        canvas.updateKeyState();
        canvas.updateState();
        if (MainCanvas.gameState != 3) {
            canvas.paint(g);
        }
    }

    void frames(int n) {
        for (int i = 0; i < n; i++) {
            frame();
        }
    }

    /** Holds a key for one frame, then lets it go for one. */
    void press(int key) {
        canvas.keyPressed(key);
        frame();
        canvas.keyReleased(key);
        frame();
    }

    /** From the logo to the main menu. */
    void toMenu() {
        // 51 frames reach the title (state 5); any key then opens the main menu (state 6).
        frames(51);
        press(-5);
    }

    /** From the main menu through 开始, skipping the demo, into play on stage 1. */
    void toPlay() {
        toMenu();
        press(-5);
        press(-5);
        frame();
    }

    Actor hero() {
        return MainCanvas.actors[0];
    }

    /** Whether the last frame shows text as drawOutlinedText draws it: its near-white core is there (the text is anti-aliased). */
    boolean shows(String text, int outline, int x, int y, Font font) {
        Image ref = Image.createImage(176, 220);
        Graphics r = ref.getGraphics();
        r.setColor(0);
        r.fillRect(0, 0, 176, 220);
        // Anchor 0x14 is TOP|LEFT. The reference is drawn on black, so only the text's white core
        // reaches 0xC0.
        MainCanvas.drawOutlinedText(r, text, 0xFFFFFF, outline, x, y, 0x14, font);
        int[] want = new int[176 * 220];
        int[] got = new int[176 * 220];
        ref.getRGB(want, 0, 176, 0, 0, 176, 220);
        screen.getRGB(got, 0, 176, 0, 0, 176, 220);
        int core = 0;
        for (int i = 0; i < want.length; i++) {
            if (whiteness(want[i]) >= 0xC0) {
                core++;
                // The screen may fall to 0x90 where the reference is white, which leaves room for
                // anti-aliasing over a different background.
                if (whiteness(got[i]) < 0x90) {
                    return false;
                }
            }
        }
        // Needs more than 5 core pixels, so text drawn off-screen or with nothing in it cannot
        // pass.
        return core > 5;
    }

    static int whiteness(int rgb) {
        // The weakest of the three channels; for example, 0xFFC0FF gives 0xC0.
        return Math.min(rgb & 0xFF, Math.min(rgb >> 8 & 0xFF, rgb >> 16 & 0xFF));
    }

    /** Clears the stage but for the hero, and puts an engaged enemy there. */
    Actor onlyEnemy(int kind, int x, int y, int facing, int health) {
        for (int i = 1; i < MainCanvas.actors.length; i++) {
            // Action -1 marks a free slot, which find, count and findFreeActorSlot skip.
            MainCanvas.actors[i].action = -1;
        }
        Actor a = MainCanvas.actors[1];
        a.initState(10, 30, x, 0, y, facing, 0, kind, health, -2);
        a.engaged = true;
        return a;
    }

    int pixel(int x, int y) {
        int[] rgb = new int[1];
        screen.getRGB(rgb, 0, 1, x, y, 1, 1);
        // Drops the alpha byte so results compare with plain 0xRRGGBB constants.
        return rgb[0] & 0xFFFFFF;
    }
}
