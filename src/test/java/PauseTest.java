/*
 * Starts a new game and checks the ways play is stopped. RIGHT_SOFT toggles a pause that halts the
 * tick-driven stunTimer. LEFT_SOFT opens a menu whose items return to play, open help, go to the
 * main menu or exit. Hiding the canvas sets paused.
 */
import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;

import org.junit.Test;
import org.microemu.MIDletBridge;

/**
 * Pause, the pause menu, and the canvas hidden and shown again by the host.
 */
public class PauseTest extends GameHarness
{
    @Test
    public void rightSoftPausesPlayAndResumesIt() throws Exception
    {
        newGame();
        press(RIGHT_SOFT);
        waitFor("pause", () -> state() == -100);
        // stunTimer counts down each tick of play, so a value unchanged across four ticks shows
        // that the loop is holding.
        int ticksLeft = intField("stunTimer");
        waitTicks(4);
        assertEquals(ticksLeft, intField("stunTimer"));
        press(RIGHT_SOFT);
        waitFor("play", () -> state() == 3);
        waitFor("ticks", () -> intField("stunTimer") < ticksLeft);
        backToMainMenu();
    }

    @Test
    public void pauseMenuReturnsToPlayOpensHelpAndGoesToTheMainMenu() throws Exception
    {
        newGame();
        press(LEFT_SOFT);
        waitFor("the pause menu", () -> state() == 10);
        press(FIRE);
        waitFor("play", () -> state() == 3);
        press(LEFT_SOFT);
        waitFor("the pause menu", () -> state() == 10);
        press(DOWN);
        press(FIRE);
        waitFor("help", () -> state() == 6 && intField("menuPage") == 1);
        press(RIGHT_SOFT);
        waitFor("the pause menu", () -> state() == 10);
        // Back from help, the pause menu keeps help selected, so one DOWN reaches the main-menu
        // item.
        press(DOWN);
        press(FIRE);
        waitFor("the main menu", () -> state() == 6 && intField("menuPage") == 0);
        waitFor("title.png on screen", () -> pixel(10, 10) == 0x808080);
    }

    @Test
    public void pauseMenuExitEndsTheMIDlet() throws Exception
    {
        newGame();
        press(LEFT_SOFT);
        waitFor("the pause menu", () -> state() == 10);
        // UP from the first item wraps to exit.
        press(UP);
        press(FIRE);
        waitFor("the MIDlet to end", () -> MIDletBridge.getCurrentMIDlet() != midlet);
    }

    @Test
    public void hiddenCanvasDropsTheHeldKeyAndTakesKeysWhenShownAgain() throws Exception
    {
        newGame();
        // Pressed without a release, so the key stays held until the canvas is hidden.
        key("keyPressed", RIGHT);
        waitFor("a step", () -> player()[1] > 112);
        Display.getDisplay(midlet).setCurrent(new Form("hidden"));
        waitFor("hidden", () -> (Boolean) get("paused"));
        waitTicks(2);
        int x = player()[1];
        Display.getDisplay(midlet).setCurrent(canvas);
        waitFor("shown", () -> !(Boolean) get("paused"));
        waitTicks(3);
        // No further steps after the canvas is shown again: the held RIGHT was dropped while it
        // was hidden.
        assertEquals(x, player()[1]);
        hold(DOWN, () -> player()[2] == 88);
        backToMainMenu();
    }
}
