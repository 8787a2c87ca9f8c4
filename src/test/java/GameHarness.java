/*
 * Drives the game by calling the canvas's own key handlers and by reading and writing its private
 * fields through reflection. Setup shares one MIDlet and canvas through static fields. It ends a
 * MIDlet left away from the main menu, starts a new one headless when none is running, and waits
 * for the main menu. The helpers poll live game state, press or hold keys timed against the 120 ms
 * tick that waitTicks assumes, and arrange the field, the player, the bugbears and the items.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.DataInputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Random;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.device.DeviceFactory;
import org.microemu.device.j2se.J2SEDeviceDisplay;

/**
 * Runs the MIDlet in MicroEmulator, headless and in-process, as the phone does, and plays it with
 * key presses on its canvas. One MIDlet serves all tests; each test starts and ends at the main
 * menu, and a MIDlet that has ended is started again.
 */
public abstract class GameHarness
{
    /**
     * Key codes passed straight to keyPressed and keyReleased; digit keys are passed as their
     * characters, such as '0' and '5'.
     */
    protected static final int UP = -1;
    protected static final int DOWN = -2;
    protected static final int LEFT = -3;
    protected static final int RIGHT = -4;
    protected static final int FIRE = -5;
    protected static final int LEFT_SOFT = -6;
    protected static final int RIGHT_SOFT = -7;
    /**
     * Set as stunTimer to keep bugbears still; at 120 ms a tick it lasts far longer than any wait
     * here.
     */
    protected static final int FROZEN = 1000000;

    /**
     * Static so that the MIDlet outlives each test instance; null only before the first setup.
     */
    protected static SquirrelMIDlet midlet;
    protected static SquirrelCanvas canvas;

    @Before
    public void atMainMenu() throws Exception
    {
        if (midlet != null && MIDletBridge.getCurrentMIDlet() == midlet && (state() != 6 || intField("menuPage") != 0))
        {
            // A test that failed midway left the game elsewhere: end it, and start again below.
            set("exitRequested", true);
            key("keyPressed", '0');
            waitFor("the MIDlet to end", () -> MIDletBridge.getCurrentMIDlet() != midlet);
        }

        if (midlet == null || MIDletBridge.getCurrentMIDlet() != midlet)
        {
            // The system class loader loads the MIDlet's classes as the ones this test names, so
            // the casts to SquirrelMIDlet and SquirrelCanvas below succeed.
            Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system", "SquirrelMIDlet"});
            // Also requires a new instance, so the ended MIDlet still held in midlet is never
            // taken for the started one.
            waitFor("the MIDlet to start", () -> MIDletBridge.getCurrentMIDlet() instanceof SquirrelMIDlet && MIDletBridge.getCurrentMIDlet() != midlet);
            midlet = (SquirrelMIDlet) MIDletBridge.getCurrentMIDlet();
            canvas = (SquirrelCanvas) get(midlet, "screen");
        }

        waitFor("the main menu", () -> state() == 6 && intField("menuPage") == 0);
    }

    protected static void waitFor(String what, BooleanSupplier condition) throws InterruptedException
    {
        // Polls every 2 ms for up to 15 s, then fails, naming what it waited for and the game
        // state at that moment.
        long end = System.currentTimeMillis() + 15000;

        while (!condition.getAsBoolean())
        {
            if (System.currentTimeMillis() > end)
            {
                fail("timed out waiting for " + what + " in state " + state());
            }

            Thread.sleep(2);
        }
    }

    protected static void waitTicks(int ticks) throws InterruptedException
    {
        // Assumes the game loop ticks every 120 ms; it only sleeps and does not sync with the
        // loop.
        Thread.sleep(120L * ticks);
    }

    /**
     * Holds a key about 250 ms, which the loop reads on at least one tick. Menus act on it once.
     */
    protected static void press(int keyCode) throws Exception
    {
        key("keyPressed", keyCode);
        Thread.sleep(250);
        key("keyReleased", keyCode);
    }

    /**
     * Holds a key until the loop has acted on it, and lets go before the next tick.
     */
    protected static void hold(int keyCode, BooleanSupplier acted) throws Exception
    {
        key("keyPressed", keyCode);
        waitFor("key " + keyCode + " to act", acted);
        key("keyReleased", keyCode);
    }

    protected static void key(String event, int keyCode) throws Exception
    {
        Method method = SquirrelCanvas.class.getDeclaredMethod(event, int.class);
        method.setAccessible(true);
        method.invoke(canvas, keyCode);
    }

    protected static Object call(String name, Object... args) throws Exception
    {
        // Matches on the name alone and invokes the first declared method found with that name;
        // the arguments must fit its parameter types, as with the boxed byte that RulesTest passes
        // to canMove.
        for (Method method : SquirrelCanvas.class.getDeclaredMethods())
        {
            if (method.getName().equals(name))
            {
                method.setAccessible(true);
                return method.invoke(canvas, args);
            }
        }

        throw new NoSuchMethodException(name);
    }

    protected static Object get(Object owner, String name)
    {
        try
        {
            Field field = owner.getClass().getDeclaredField(name);
            field.setAccessible(true);
            return field.get(owner);
        }
        catch (ReflectiveOperationException e)
        {
            // Wrapped as unchecked so that these reads can run inside the BooleanSupplier lambdas
            // given to waitFor.
            throw new IllegalStateException(e);
        }
    }

    protected static Object get(String name)
    {
        return get(canvas, name);
    }

    protected static int intField(String name)
    {
        // Unboxes, so a field that is not an int, such as the byte introFrame, throws
        // ClassCastException here.
        return (Integer) get(name);
    }

    protected static void set(String name, Object value) throws Exception
    {
        Field field = SquirrelCanvas.class.getDeclaredField(name);
        field.setAccessible(true);
        field.set(canvas, value);
    }

    protected static int state()
    {
        return intField("gameState");
    }

    protected static int[] player()
    {
        return (int[]) get("playerState");
    }

    protected static byte[][] grid()
    {
        return (byte[][]) get("floorGrid");
    }

    protected static int[][] bugbears()
    {
        return (int[][]) get("bugbearData");
    }

    /**
     * The colour of a pixel on the phone's screen.
     */
    protected static int pixel(int x, int y)
    {
        Image screen = ((J2SEDeviceDisplay) DeviceFactory.getDevice().getDeviceDisplay()).getDisplayImage();
        int[] rgb = new int[1];
        screen.getRGB(rgb, 0, 1, x, y, 1, 1);
        // Drops the alpha byte so that results compare with plain RGB values such as 0x808080.
        return rgb[0] & 0xFFFFFF;
    }

    /**
     * Starts a new game from the main menu and clears stage 0 for the test to arrange: an empty
     * field, the player on its start cell and done blinking, one frozen bugbear in the far corner.
     */
    protected static void newGame() throws Exception
    {
        press(FIRE);
        // Once play starts the stage is loaded; the fields set next overwrite it, and seeding
        // random with 7 makes the game's random draws repeat between runs.
        waitFor("play", () -> state() == 3);
        set("random", new Random(7));
        set("stunTimer", FROZEN);
        // One bugbear at row 7, column 0; with stunTimer at FROZEN it stays there, and while it
        // lives the stage does not clear.
        placeBugbears(new int[] {7, 0, 0, 0, 0, 0});
        set("floorGrid", new byte[8][14]);
        player()[7] = 0;
    }

    protected static void placeBugbears(int[]... rows) throws Exception
    {
        for (int index = 0; index < rows.length; ++index)
        {
            // Stores the caller's arrays themselves, so the game writes into them; older rows past
            // these stay but lie beyond bugbearCount.
            bugbears()[index] = rows[index];
        }

        set("bugbearCount", rows.length);
    }

    /**
     * Lays items on the field, each {type, row, column}.
     */
    protected static void placeItems(int[]... rows) throws Exception
    {
        int[][] items = (int[][]) get("fruitItems");

        for (int index = 0; index < rows.length; ++index)
        {
            items[index] = rows[index];
        }

        set("fruitCount", rows.length);
    }

    /**
     * Puts the player on a cell, facing a direction (0 left, 1 right, 2 up, 3 down), with the
     * camera on it.
     */
    protected static void placePlayer(int row, int column, int facing) throws Exception
    {
        // Cells are 18 pixels wide from x 4 and 12 pixels high from y 16, and the camera sits 88
        // pixels left of the player, clamped to 0..78. Row 5, column 6 gives x 112, y 76 and
        // scrollX 24; column 13 (x 238) gives scrollX 78.
        player()[1] = column * 18 + 4;
        player()[2] = row * 12 + 16;
        player()[4] = facing;
        set("scrollX", Math.min(Math.max(player()[1] - 88, 0), 78));
    }

    protected static void backToMainMenu() throws Exception
    {
        // Opens the pause menu; two presses of DOWN move from its first item past help to the
        // main-menu item.
        press(LEFT_SOFT);
        waitFor("the pause menu", () -> state() == 10);
        press(DOWN);
        press(DOWN);
        press(FIRE);
        waitFor("the main menu", () -> state() == 6);
    }

    /**
     * Checks that the field holds the stage's cells from floorPanel.zdfy.
     */
    protected static void assertStageGrid(int stage) throws IOException
    {
        DataInputStream in = new DataInputStream(SquirrelCanvas.class.getResourceAsStream("/floorPanel.zdfy"));
        // Each stage takes 8 × 14 = 112 bytes, one per cell in row order, so stage 4 starts at
        // byte 448.
        in.skipBytes(stage * 112);

        for (int row = 0; row < 8; ++row)
        {
            for (int column = 0; column < 14; ++column)
            {
                assertEquals("stage " + stage + " cell " + row + "," + column, in.readByte(), grid()[row][column]);
            }
        }

        in.close();
    }
}
