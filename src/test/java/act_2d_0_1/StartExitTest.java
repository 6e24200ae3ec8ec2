/*
 * Launches the game MIDlet once through the headless emulator and then drives it by reflection in
 * three tests that must run in order, because all of them share the static canvas and the captured
 * output. startMidlet sends stdout and stderr into log and waits for the MIDlet's static canvas
 * field to be set. The helpers read the canvas's static gameState, poll it for a wanted value, and
 * send key presses through the canvas's public key methods. The first test expects gameState 6
 * after key -5, the second expects the Player to restart after end of media, and the third expects
 * gameState 0, a return to the launcher and a null player.
 */
package act_2d_0_1;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.midlet.MIDlet;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * The MIDlet as the start command runs it: the emulator loads it in its own class loader, calls
 * startApp, and the game thread runs the loop. The game's classes are reached by reflection.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class StartExitTest {
    /**
     * Holds everything the game prints for the whole run and is never cleared, so each check
     * searches all output so far.
     */
    static final ByteArrayOutputStream log = new ByteArrayOutputStream();
    static Object canvas;
    static Class<?> canvasClass;

    @BeforeAll
    static void startMidlet() throws Exception {
        // Autoflush makes printed text reach log before the assertions read it.
        PrintStream tee = new PrintStream(log, true);
        System.setOut(tee);
        System.setErr(tee);
        Headless.main(new String[] {"act_2d_0_1.Main"});
        MIDlet midlet = MIDletBridge.getCurrentMIDlet();
        // The canvas field is set on another thread, so this polls up to 100 times 50 ms; if it is
        // still null, getClass below throws and every test fails.
        for (int i = 0; i < 100 && canvas == null; i++) {
            Thread.sleep(50);
            canvas = field(midlet.getClass(), "canvas").get(null);
        }
        canvasClass = canvas.getClass();
    }

    /**
     * getDeclaredField finds only fields declared on c itself, and setAccessible allows private
     * ones.
     */
    static Field field(Class<?> c, String name) throws Exception {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }

    static int gameState() throws Exception {
        return field(canvasClass, "gameState").getInt(null);
    }

    static void awaitState(int state) throws Exception {
        // Waits at most 200 times 25 ms, then assertEquals reports the last state seen.
        for (int i = 0; i < 200 && gameState() != state; i++) {
            Thread.sleep(25);
        }
        assertEquals(state, gameState());
    }

    static void press(int key) throws Exception {
        canvasClass.getMethod("keyPressed", int.class).invoke(canvas, key);
        // The pauses let the game thread see the key held and then released before the caller
        // checks state.
        Thread.sleep(200);
        canvasClass.getMethod("keyReleased", int.class).invoke(canvas, key);
        Thread.sleep(200);
    }

    @Test
    @Order(1)
    void startShowsLogoThenTitleThenMenu() throws Exception {
        // The loop may already have moved on from state 4 when this runs, so either value passes.
        assertTrue(gameState() == 4 || gameState() == 5);
        awaitState(5);
        press(-5);
        assertEquals(6, gameState());
        assertFalse(log.toString().contains("ImageErr"), log.toString());
        assertFalse(log.toString().contains("set music err"), log.toString());
    }

    @Test
    @Order(2)
    void musicPlaysAndLoops() throws Exception {
        Player player = (Player) field(canvasClass, "player").get(canvas);
        int[] ends = new int[1];
        player.addPlayerListener(new PlayerListener() {
            public void playerUpdate(Player p, String event, Object data) {
                if (event == PlayerListener.END_OF_MEDIA) {
                    ends[0]++;
                }
            }
        });
        Method startMusic = canvasClass.getMethod("startMusic");
        assertEquals(Boolean.TRUE, startMusic.invoke(canvas));
        assertEquals(Player.STARTED, player.getState());
        // Waits up to about 5 s for at least one END_OF_MEDIA event.
        for (int i = 0; i < 100 && ends[0] == 0; i++) {
            Thread.sleep(50);
        }
        assertTrue(ends[0] > 0, "the music reached its end");
        Thread.sleep(200);
        // The field is read again because the game may have put a different Player in it when it
        // looped.
        player = (Player) field(canvasClass, "player").get(canvas);
        assertEquals(Player.STARTED, player.getState(), "and started again");
        assertFalse(log.toString().contains("music listioner err"), log.toString());
        // Stops the music so the exit test starts without it.
        canvasClass.getMethod("stopMusic").invoke(canvas);
    }

    @Test
    @Order(3)
    void exitEndsTheLoopAndDestroysTheMidlet() throws Exception {
        press(-3);
        press(-5);
        assertEquals(0, gameState());
        // Polled because destroying the MIDlet and returning to the launcher happens
        // asynchronously.
        for (int i = 0; i < 100 && !MIDletBridge.getMIDletContext().isLauncher(); i++) {
            Thread.sleep(50);
        }
        assertTrue(MIDletBridge.getMIDletContext().isLauncher(), "the game MIDlet was destroyed");
        assertNull(field(canvasClass, "player").get(canvas));
    }
}
