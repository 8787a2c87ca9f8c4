/*
 * Checks the main menu and the help pages with key presses, reading the canvas's fields and screen
 * pixels. The help test ends by selecting new game again, and the wrap test's expected indices
 * start from that item.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;

import org.junit.Test;
import org.microemu.MIDletBridge;

/**
 * The start, the main menu, the help pages and the exit.
 */
public class MenuTest extends GameHarness
{
    @Test
    public void startGoesThroughTheLogosToTheMainMenuOnTitlePng() throws Exception
    {
        // introFrame is a byte field, so it is read as a Byte rather than through intField.
        assertEquals(55, ((Byte) get("introFrame")).intValue());
        assertNotNull(((Object[]) get("squirrelImages"))[12]);
        assertNotNull(get("menuBackgroundImage"));
        // title.png is plain grey; without it the menu is plain green.
        waitFor("title.png on screen", () -> pixel(10, 10) == 0x808080);
    }

    @Test
    public void upAndDownMoveTheSelectionAndWrap() throws Exception
    {
        // Starting from item 0, UP wraps to the last of three items, then each DOWN advances and
        // the fourth wraps back to 0.
        int[] expected = {2, 0, 1, 2, 0};
        int[] keys = {UP, DOWN, DOWN, DOWN, DOWN};

        for (int step = 0; step < keys.length; ++step)
        {
            final int index = expected[step];
            press(keys[step]);
            waitFor("item " + index, () -> intField("mainMenuIndex") == index && intField("mainMenuSelection") == index);
        }
    }

    @Test
    public void helpPagesTurnBothWaysAndRightSoftGoesBack() throws Exception
    {
        press(DOWN);
        press(FIRE);
        waitFor("help page 1", () -> intField("menuPage") == 1 && intField("subMenuIndex") == 0);
        // There are three help pages. LEFT_SOFT turns forward as DOWN does, and both directions
        // wrap, so DOWN from page 2 gives page 0.
        int[] keys = {DOWN, LEFT_SOFT, DOWN, UP, UP};
        int[] pages = {1, 2, 0, 2, 1};

        for (int step = 0; step < keys.length; ++step)
        {
            final int page = pages[step];
            press(keys[step]);
            waitFor("help page " + page, () -> intField("subMenuIndex") == page);
        }

        // The controls page draws the key icons cut from wukong4.zdfy over the green page.
        waitFor("an icon on screen", () -> pixel(58, 82) == 0x808080);
        press(RIGHT_SOFT);
        waitFor("the main menu", () -> state() == 6 && intField("menuPage") == 0);
        // Back on the main menu the help item is still selected; UP restores new game for the
        // tests that press FIRE.
        press(UP);
        waitFor("new game selected", () -> intField("mainMenuIndex") == 0);
    }

    @Test
    public void exitEndsTheLoopAndTheMIDlet() throws Exception
    {
        // UP from new game wraps to exit, the last item.
        press(UP);
        press(FIRE);
        waitFor("the MIDlet to end", () -> MIDletBridge.getCurrentMIDlet() != midlet);
        assertNotSame(midlet, MIDletBridge.getCurrentMIDlet());
        assertEquals(null, get("gameThread"));
    }
}
