/*
 * Hides the bugbear data file so that pressing fire on the main menu fails while stage 0 loads.
 * The test then checks that the game stops on the error screen, ignores '5' and ends the MIDlet on
 * '0'. The next test's setup starts a fresh MIDlet.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Test;
import org.microemu.MIDletBridge;

/**
 * An exception in the loop shows the error screen, which only '0' leaves.
 */
public class ErrorScreenTest extends GameHarness
{
    @Test
    public void aStageThatFailsToLoadShowsTheErrorScreenAndZeroExits() throws Exception
    {
        File data = new File(SquirrelCanvas.class.getResource("/bugbear.zdfy").toURI());
        File aside = new File(data.getPath() + ".aside");
        assertTrue(data.renameTo(aside));

        try
        {
            press(FIRE);
            waitFor("the error screen", () -> state() == 999);
        }
        finally
        {
            // Restored before any assertion, so an assertion that fails below cannot leave later
            // tests without the file.
            aside.renameTo(data);
        }

        // The routine that failed: loadBugbears.
        assertEquals(6, intField("debugStep"));
        press('5');
        waitTicks(2);
        assertSame(midlet, MIDletBridge.getCurrentMIDlet());
        press('0');
        waitFor("the MIDlet to end", () -> MIDletBridge.getCurrentMIDlet() != midlet);
    }
}
