/*
 * Checks the movement and push rules in all four directions, using STEP to turn a facing into row
 * and column offsets from the player's cell. canMove is called directly through reflection. The
 * push tests place the player and the cells ahead of it, hold FIRE, and wait for the loop to
 * resolve the push before the next direction is set up.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * The rules that moves, pushes, crushes and items rest on, in each direction.
 */
public class RulesTest extends GameHarness
{
    /** Row and column steps for facing 0 left, 1 right, 2 up, 3 down. */
    private static final int[][] STEP = {{0, -1}, {0, 1}, {-1, 0}, {1, 0}};

    private static boolean canMove(int direction) throws Exception
    {
        // canMove takes a byte, so the direction is boxed as a Byte for the reflective call.
        return (Boolean) call("canMove", (byte) direction);
    }

    @Test
    public void canMoveStopsAtEachEdgeAndAtEveryBlockerCode() throws Exception
    {
        newGame();
        placePlayer(0, 0, 3);
        // At row 0, column 0, left and up run off the field while right and down are open.
        assertFalse(canMove(0) || canMove(2));
        assertTrue(canMove(1) && canMove(3));
        // Row 7, column 13, the opposite corner.
        placePlayer(7, 13, 3);
        assertFalse(canMove(1) || canMove(3));
        assertTrue(canMove(0) && canMove(2));
        placePlayer(3, 6, 3);

        for (byte code : new byte[] {1, 2, 3, 4, 11, 13, 14})
        {
            for (int direction = 0; direction < 4; ++direction)
            {
                // Each code in turn fills the four cells around row 3, column 6, overwriting the
                // previous code.
                grid()[3 + STEP[direction][0]][6 + STEP[direction][1]] = code;
            }

            for (int direction = 0; direction < 4; ++direction)
            {
                assertFalse("code " + code + " direction " + direction, canMove(direction));
            }
        }

        backToMainMenu();
    }

    @Test
    public void aBoxBacksOntoTheWallOrABoxAndBreaksInPlaceInEachDirection() throws Exception
    {
        newGame();
        // Player cells from which the box ahead sits against the wall.
        int[][] atWall = {{3, 1}, {3, 12}, {1, 6}, {6, 6}};

        for (int direction = 0; direction < 4; ++direction)
        {
            // One step beyond the player: for direction 1 from (3, 12) the box is at (3, 13), on
            // the right edge.
            final int row = atWall[direction][0] + STEP[direction][0];
            final int column = atWall[direction][1] + STEP[direction][1];
            placePlayer(atWall[direction][0], atWall[direction][1], direction);
            grid()[row][column] = 1;
            hold(FIRE, () -> grid()[row][column] != 1);
            waitFor("the debris to clear", () -> grid()[row][column] == 0);

            // From the middle, an item box backed by a box leaves an item and the box stays.
            final int boxRow = 3 + STEP[direction][0];
            final int boxColumn = 6 + STEP[direction][1];
            placePlayer(3, 6, direction);
            grid()[boxRow][boxColumn] = 2;
            grid()[boxRow + STEP[direction][0]][boxColumn + STEP[direction][1]] = 1;
            hold(FIRE, () -> grid()[boxRow][boxColumn] == 0);
            // No push is left underway: the item box broke in place.
            assertFalse((Boolean) get("pushPending"));
            // The newest item is the last of the fruitCount in use.
            int[] item = ((int[][]) get("fruitItems"))[intField("fruitCount") - 1];
            assertEquals(boxRow, item[1]);
            assertEquals(boxColumn, item[2]);
            grid()[boxRow + STEP[direction][0]][boxColumn + STEP[direction][1]] = 0;
        }

        backToMainMenu();
    }

    @Test
    public void aSlidingBoxCrushesABugbearBackedByABlockerInEachDirection() throws Exception
    {
        newGame();

        for (int direction = 0; direction < 4; ++direction)
        {
            int dr = STEP[direction][0];
            int dc = STEP[direction][1];
            set("floorGrid", new byte[8][14]);
            placePlayer(3, 6, direction);
            grid()[3 + dr][6 + dc] = 1;
            // Box one cell ahead, bugbear two, blocker three: for direction 1 these are (3, 7),
            // (3, 8) and (3, 9).
            grid()[3 + 3 * dr][6 + 3 * dc] = 1;
            placeBugbears(new int[] {7, 0, 0, 0, 0, 0}, new int[] {3 + 2 * dr, 6 + 2 * dc, 0, 0, 0, 0});
            // Waits only for the push to begin, so FIRE is released before it can act again.
            hold(FIRE, () -> (Boolean) get("pushPending"));
            waitFor("the crush", () -> intField("bugbearCount") == 1 && !(Boolean) get("pushPending"));
            // The box takes the crushed one's cell and stops at the blocker.
            assertEquals(1, grid()[3 + 2 * dr][6 + 2 * dc]);
            assertEquals(7, bugbears()[0][0]);
        }

        backToMainMenu();
    }

    @Test
    public void scoreIsCappedAndExtraLivesComeOneThresholdAtATime() throws Exception
    {
        newGame();
        placeItems(new int[] {3, 5, 7}, new int[] {0, 5, 8}, new int[] {3, 5, 9});
        // 45000 + 10000 passes 10000 and 50000, but gives only the first life.
        player()[6] = 45000;
        hold(RIGHT, () -> player()[1] == 130);
        assertEquals(55000, player()[6]);
        assertEquals(4, player()[0]);
        // The type 0 item adds 8000, to 63000, and the threshold passed earlier now gives the
        // fifth life.
        hold(RIGHT, () -> player()[1] == 148);
        assertEquals(63000, player()[6]);
        assertEquals(5, player()[0]);
        // Past the cap: the score stops at 999999, which is the last threshold.
        set("bonusLevel", 4);
        // With bonusLevel at 4, 995000 + 10000 is cut to 999999 and gives the sixth life.
        player()[6] = 995000;
        hold(RIGHT, () -> player()[1] == 166);
        assertEquals(999999, player()[6]);
        assertEquals(6, player()[0]);
        backToMainMenu();
    }
}
