/*
 * Unit checks of MainCanvas's static rules and its save record. The rules are rectsOverlap on {x,
 * y, width, height} arrays, sameSide for actor kinds, and isBlocked for each stage's walk band and
 * the camera limits. checkAttackHitOnce decides where a hit may land, and saveProgress and
 * loadSavedProgress work on the act01 record store.
 */
package act_2d_0_1;

import static org.junit.jupiter.api.Assertions.*;

import javax.microedition.rms.RecordStore;

import org.junit.jupiter.api.Test;

class RulesTest extends GameTest {

    @Test
    void rectanglesOverlapOnlyWhenTheyShareArea() {
        int[] a = {10, 10, 20, 20};
        // a spans 10 to 30 on each axis. A rect starting at 29 overlaps it; one starting at 30
        // only touches, which does not count.
        assertTrue(MainCanvas.rectsOverlap(a, new int[] {29, 29, 5, 5}, 0));
        assertTrue(MainCanvas.rectsOverlap(a, new int[] {12, 12, 2, 2}, 0), "inside");
        assertTrue(MainCanvas.rectsOverlap(new int[] {12, 12, 2, 2}, a, 0), "around");
        assertFalse(MainCanvas.rectsOverlap(a, new int[] {30, 10, 5, 5}, 0), "touching on x");
        assertFalse(MainCanvas.rectsOverlap(a, new int[] {10, 30, 5, 5}, 0), "touching on y");
        // {0, 10, 10, 5} ends at x 10, exactly where a begins.
        assertFalse(MainCanvas.rectsOverlap(a, new int[] {0, 10, 10, 5}, 0), "touching from the left");
    }

    @Test
    void onlyTheHeroStandsAgainstEveryoneElse() {
        // Kind 0 sides only with itself; every other pair shown shares a side, bullets and items
        // included.
        assertTrue(MainCanvas.sameSide(0, 0));
        assertFalse(MainCanvas.sameSide(0, 3));
        assertFalse(MainCanvas.sameSide(-6, 0));
        assertTrue(MainCanvas.sameSide(2, 4));
        assertTrue(MainCanvas.sameSide(-11, 1));
    }

    @Test
    void eachStageHasItsOwnWalkBandInsideTheCameraLimits() {
        MainCanvas.cameraMinX = 100;
        MainCanvas.cameraMaxX = 300;
        int[][] bands = {{56, 116}, {35, 101}, {28, 79}};
        // Each band is half-open: its top value is walkable and its bottom value is not, so stage
        // 0 allows y 56 to 115.
        for (byte stage = 0; stage < 3; stage++) {
            MainCanvas.stageIndex = stage;
            assertFalse(MainCanvas.isBlocked(100, 0, bands[stage][0], 20, 40));
            assertFalse(MainCanvas.isBlocked(280, 0, bands[stage][1] - 1, 20, 40));
            assertTrue(MainCanvas.isBlocked(150, 0, bands[stage][0] - 1, 20, 40));
            assertTrue(MainCanvas.isBlocked(150, 0, bands[stage][1], 20, 40));
        }
        // x 99 is left of cameraMinX 100. x 281 plus width 20 passes cameraMaxX 300, while 280 +
        // 20 still fits.
        assertTrue(MainCanvas.isBlocked(99, 0, 60, 20, 40), "behind the camera's back limit");
        assertTrue(MainCanvas.isBlocked(281, 0, 60, 20, 40), "past its front limit");
    }

    @Test
    void aHitLandsInFrontOnTheGroundAtTheSameDepthOnOneTarget() {
        toPlay();
        Actor enemy = onlyEnemy(1, 0, 60, 0, 150);
        Actor other = MainCanvas.actors[2];
        other.initState(10, 30, 0, 0, 60, 0, 0, 1, 150, -2);
        Actor hero = hero();
        hero.posX = 100;
        hero.posY = 60;
        hero.facing = MainCanvas.FACING_LEFT;
        enemy.posX = 130;
        // Facing left, the hero cannot hit the enemy behind him at x 130.
        assertFalse(MainCanvas.checkAttackHitOnce(hero, 0), "behind");
        enemy.posX = 70;
        other.posX = 75;
        enemy.posY = 70;
        other.posY = 70;
        // At y 70, 10 px deeper than the hero, neither enemy is hit.
        assertFalse(MainCanvas.checkAttackHitOnce(hero, 0), "too deep");
        enemy.posY = 60;
        other.posY = 60;
        enemy.posZ = -10;
        // Raised 10 px, the enemy is skipped, and the grounded one takes the 10 damage.
        assertTrue(MainCanvas.checkAttackHitOnce(hero, 0));
        assertEquals(150, enemy.health, "not in the air");
        assertEquals(140, other.health);
        enemy.posZ = 0;
        other.health = 150;
        assertTrue(MainCanvas.checkAttackHitOnce(hero, 0));
        // With both in reach, exactly one takes 10, so the sum falls from 300 to 290; that enemy
        // turns to face the hero.
        assertEquals(290, enemy.health + other.health, "one target");
        assertEquals(MainCanvas.FACING_RIGHT, enemy.health == 140 ? enemy.facing : other.facing, "turned to the hit");
    }

    @Test
    void theProgressRecordKeepsOneByte() throws Exception {
        try {
            RecordStore.deleteRecordStore("act01");
        } catch (Exception e) {
            // none yet
        }
        // With act01 deleted, loading returns 0.
        assertEquals(0, canvas.loadSavedProgress());
        assertTrue(canvas.saveProgress(2));
        assertEquals(2, canvas.loadSavedProgress());
        assertTrue(canvas.saveProgress(3));
        assertEquals(3, canvas.loadSavedProgress());
        RecordStore store = RecordStore.openRecordStore("act01", false);
        // Saving twice rewrites the single record rather than adding a second one.
        assertEquals(1, store.getNumRecords());
        store.closeRecordStore();
    }
}
