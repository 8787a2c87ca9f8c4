/*
 * Clears stages by crushing the last bugbear, then walks the screens that follow. Stage clear
 * leads to the next stage, the puzzle comes after the fourth stage, and clearing the sixth returns
 * to the main menu. Setting stageIndex ahead before a crush chooses which case is reached, and
 * score and lives carry into the next stage.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * Stage clear, the puzzle after every fourth stage, and the main menu after the sixth.
 */
public class StageTest extends GameHarness
{
    /**
     * Screen colours checked at pixel 60, 60: the pause menu's green and the puzzle picture's
     * grey.
     */
    private static final int GREEN = 0x009600;
    private static final int GREY = 0x808080;

    /**
     * Crushes the stage's last bugbear with a box pushed against a blocker.
     */
    private static void crushLastBugbear() throws Exception
    {
        set("stunTimer", FROZEN);
        set("floorGrid", new byte[8][14]);
        placePlayer(5, 6, 1);
        player()[7] = 0;
        // Box at column 7, bugbear at 8, blocker box at 9, so one FIRE crushes the bugbear.
        grid()[5][7] = 1;
        grid()[5][9] = 1;
        placeBugbears(new int[] {5, 8, 0, 0, 0, 0});
        hold(FIRE, () -> grid()[5][7] == 0);
    }

    private static void confirm(int nextState) throws Exception
    {
        waitFor("input to open", () -> intField("transitionTimer") == 0);
        press('5');
        waitFor("state " + nextState, () -> state() == nextState);
    }

    /**
     * The next stage loads after its state is set; resetPlayer, last, puts the player on its
     * start cell.
     */
    private static void waitForStart(int column, int row) throws Exception
    {
        waitFor("the start cell", () -> player()[1] == column * 18 + 4 && player()[2] == row * 12 + 16);
        // The extra tick lets the stage load settle before the test reads it.
        waitTicks(1);
    }

    @Test
    public void clearedStagesGoOnWithThePuzzleAfterTheFourthAndEndAfterTheSixth() throws Exception
    {
        newGame();
        player()[6] = 1234;
        crushLastBugbear();
        waitFor("stage clear", () -> state() == 7);
        // The pause menu opened here returns to the stage-clear screen.
        waitFor("input to open", () -> intField("transitionTimer") == 0);
        press(LEFT_SOFT);
        waitFor("the pause menu", () -> state() == 10);
        press(FIRE);
        waitFor("stage clear", () -> state() == 7);
        confirm(3);
        waitForStart(7, 4);
        // stageIndex counts from 0, so this is stage 1, whose start cell is column 7, row 4 (x
        // 130, y 64).
        assertEquals(1, intField("stageIndex"));
        assertEquals(4, intField("bugbearCount"));
        assertStageGrid(1);
        assertEquals(1234, player()[6]);
        assertEquals(3, player()[0]);

        set("stageIndex", 3);
        // With stageIndex 3 the cleared stage is the fourth, so the puzzle follows.
        crushLastBugbear();
        waitFor("the puzzle", () -> state() == 8);
        waitFor("the picture on screen", () -> pixel(60, 60) == GREY);
        waitFor("input to open", () -> intField("transitionTimer") == 0);
        press(LEFT_SOFT);
        waitFor("the pause menu", () -> state() == 10);
        waitFor("the pause menu on screen", () -> pixel(60, 60) == GREEN);
        press(FIRE);
        waitFor("the puzzle", () -> state() == 8);
        waitFor("the picture on screen again", () -> pixel(60, 60) == GREY);
        // From the puzzle, confirming goes to stage clear and then to stage 4.
        confirm(7);
        confirm(3);
        waitForStart(2, 3);
        assertEquals(4, intField("stageIndex"));
        assertStageGrid(4);

        set("stageIndex", 5);
        // stageIndex 5 is the sixth and last stage.
        crushLastBugbear();
        waitFor("stage clear", () -> state() == 7);
        waitFor("input to open", () -> intField("transitionTimer") == 0);
        // A 5 held past a tick stays on the main menu.
        key("keyPressed", '5');
        waitFor("the main menu", () -> state() == 6);
        Thread.sleep(300);
        key("keyReleased", '5');
        waitTicks(3);
        assertEquals(6, state());
    }
}
