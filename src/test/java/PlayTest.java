/*
 * Plays stage 0 and checks what each action does to the canvas's fields: the player's x, y,
 * facing, lives and score in playerState, the cells of floorGrid, and the bugbear and item tables.
 * Tests arrange a cleared field, act with hold so each key counts once, and wait for the loop to
 * finish, for example a sliding box.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.DataInputStream;

import org.junit.Test;

/**
 * A game of stage 0: the load, moves, pushes, crushes, bugbears, lives and items.
 */
public class PlayTest extends GameHarness
{
    @Test
    public void newGameLoadsStageZero() throws Exception
    {
        press(FIRE);
        waitFor("play", () -> state() == 3);
        assertStageGrid(0);
        DataInputStream in = new DataInputStream(SquirrelCanvas.class.getResourceAsStream("/bugbear.zdfy"));
        // bugbear.zdfy begins with the count, then the first bugbear's row and column.
        int count = in.readInt();
        assertEquals(count, intField("bugbearCount"));
        assertEquals(in.readInt(), bugbears()[0][0]);
        assertEquals(in.readInt(), bugbears()[0][1]);
        in.close();
        // Start cell (column 6, row 5), 3 lives, score 0.
        assertEquals(112, player()[1]);
        assertEquals(76, player()[2]);
        assertEquals(3, player()[0]);
        assertEquals(0, player()[6]);
        // scrollX is 112 - 88 = 24, as placePlayer computes it.
        assertEquals(24, intField("scrollX"));
        // The HUD's digits come from score.png, black on white.
        waitFor("a digit on screen", () -> pixel(103, 12) == 0);
        backToMainMenu();
    }

    @Test
    public void moveStepsTurnsIsBlockedAndTheCameraFollows() throws Exception
    {
        newGame();
        // A blocker right of the player: RIGHT only turns it to face right, and x stays 112.
        grid()[5][7] = 3;
        hold(RIGHT, () -> player()[4] == 1);
        assertEquals(112, player()[1]);
        grid()[5][7] = 0;
        // One step right is 18 pixels, to 130, and the camera follows to 130 - 88 = 42.
        hold(RIGHT, () -> player()[1] == 130);
        assertEquals(42, intField("scrollX"));
        hold(UP, () -> player()[2] == 64);
        hold(LEFT, () -> player()[1] == 112);
        assertEquals(24, intField("scrollX"));
        backToMainMenu();
    }

    @Test
    public void fireSlidesAFreeBoxAndBreaksABackedOne() throws Exception
    {
        newGame();
        placePlayer(5, 6, 1);
        // A free box slides to the wall and stays.
        grid()[5][7] = 1;
        // The box leaves the cell ahead at once; pushPending stays true until the box stops at
        // column 13.
        hold(FIRE, () -> grid()[5][7] == 0);
        waitFor("the box to stop", () -> grid()[5][13] == 1 && !(Boolean) get("pushPending"));
        // A plain box backed by a box breaks in place; the box behind stays.
        grid()[5][7] = 1;
        grid()[5][8] = 1;
        hold(FIRE, () -> grid()[5][7] != 1);
        waitFor("the debris to clear", () -> grid()[5][7] == 0);
        assertEquals(1, grid()[5][8]);
        // A sliding item box leaves an item where it stops, before the box behind.
        grid()[5][8] = 0;
        // The box at column 12 stops the item box at column 11, so the item lands there and the
        // cell empties.
        grid()[5][12] = 1;
        grid()[5][7] = 2;
        hold(FIRE, () -> grid()[5][7] == 0);
        waitFor("the item", () -> intField("fruitCount") == 1);
        assertEquals(11, ((int[][]) get("fruitItems"))[0][2]);
        assertEquals(0, grid()[5][11]);
        // A sliding pot breaks where it stops.
        placePlayer(2, 6, 2);
        grid()[1][6] = 4;
        hold(FIRE, () -> grid()[1][6] == 0);
        waitFor("the pot to stop", () -> !(Boolean) get("pushPending"));
        waitFor("the broken pot to clear", () -> grid()[0][6] == 0);
        backToMainMenu();
    }

    @Test
    public void slidingBoxCarriesABugbearAndCrushesItAgainstTheWall() throws Exception
    {
        newGame();
        placePlayer(5, 6, 1);
        // The second bugbear stands at row 5, column 9, in the box's path; the corner one keeps
        // the stage from clearing once this one is crushed.
        placeBugbears(new int[] {7, 0, 0, 0, 0, 0}, new int[] {5, 9, 0, 0, 1, 0});
        grid()[5][7] = 1;
        hold(FIRE, () -> grid()[5][7] == 0);
        waitFor("the bugbear to be carried", () -> bugbears()[1][2] == 1);
        waitFor("the bugbear to be crushed", () -> intField("bugbearCount") == 1);
        assertEquals(1, grid()[5][13]);
        assertEquals(7, bugbears()[0][0]);
        assertEquals(3, state());
        backToMainMenu();
    }

    @Test
    public void bugbearsWalkAndAHitCostsALifeUntilTheMissionFails() throws Exception
    {
        newGame();
        placePlayer(0, 0, 3);
        // One bugbear in the open, one boxed in on every side.
        placeBugbears(new int[] {3, 6, 0, 0, 0, 0}, new int[] {6, 11, 0, 1, 2, 0});
        // Boxes at rows 5 and 7 of column 11 and at columns 10 and 12 of row 6 leave the second
        // bugbear no free cell.
        grid()[5][11] = 1;
        grid()[7][11] = 1;
        grid()[6][10] = 1;
        grid()[6][12] = 1;
        set("stunTimer", 0);
        waitFor("a step", () -> bugbears()[0][1] != 6 || bugbears()[0][0] != 3);
        assertEquals(1, Math.abs(bugbears()[0][1] - 6) + Math.abs(bugbears()[0][0] - 3));
        assertArrayEquals(new int[] {6, 11}, new int[] {bugbears()[1][0], bugbears()[1][1]});
        // A bugbear walking into the player takes a life; the player blinks where it stands.
        set("stunTimer", FROZEN);
        placePlayer(5, 6, 3);
        placeBugbears(new int[] {5, 7, 0, 0, 0, 0});
        set("stunTimer", 0);
        waitFor("a life lost", () -> player()[0] == 2);
        assertEquals(112, player()[1]);
        assertTrue(player()[7] > 0);
        // The last life lost shows the failed screen, and confirming goes to the main menu.
        set("stunTimer", FROZEN);
        // One life left and the blink cleared before the next hit.
        player()[0] = 1;
        player()[7] = 0;
        placeBugbears(new int[] {5, 7, 0, 0, 0, 0});
        set("stunTimer", 0);
        waitFor("the failed screen", () -> state() == 4);
        // The failed screen ignores input until transitionTimer reaches 0, so '5' is sent only
        // then.
        waitFor("input to open", () -> intField("transitionTimer") == 0);
        press('5');
        waitFor("the main menu", () -> state() == 6);
    }

    @Test
    public void itemsScoreFreezeAndGiveOneExtraLifeAGame() throws Exception
    {
        // Played twice because the extra life at 10000 must come again in a second game.
        for (int game = 0; game < 2; ++game)
        {
            newGame();
            // Items at row 5, columns 7, 8 and 9, each collected by one step right: two of type 3,
            // then one of type 4.
            placeItems(new int[] {3, 5, 7}, new int[] {3, 5, 8}, new int[] {4, 5, 9});
            hold(RIGHT, () -> player()[1] == 130);
            assertEquals(10000, player()[6]);
            assertEquals(4, player()[0]);
            // 20000 passes no threshold: the next one is 50000.
            hold(RIGHT, () -> player()[1] == 148);
            assertEquals(20000, player()[6]);
            assertEquals(4, player()[0]);
            set("stunTimer", 0);
            hold(RIGHT, () -> player()[1] == 166);
            // The type 4 item restarts stunTimer from 0.
            assertTrue(intField("stunTimer") > 25);
            assertEquals(0, intField("fruitCount"));
            backToMainMenu();
        }
    }
}
