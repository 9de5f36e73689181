/*
 * Starts the MIDlet once for the class in a headless emulator and drives its canvas directly. Key
 * events go in through keyPressed and keyReleased, and the tests wait on frameCounter so the game
 * loop has handled them before the sound state is checked. One test checks the loop's reaction to
 * new presses. The other checks the key bits and counters held in the static KeyInputCanvas
 * fields.
 */
package Coral;

import static org.junit.Assert.*;

import javax.microedition.lcdui.Display;
import javax.microedition.media.Player;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

// The frame test runs first: the key-rule test's presses also reach the game loop
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class CoralMIDletTest {
  static CoralCanvas canvas;

  @BeforeClass
  public static void startMIDlet() throws InterruptedException {
    Headless.main(new String[] {"--appclassloader", "system", "Coral.CoralMIDlet"});
    // Polls up to 100 times, 50 ms apart, for the emulator to make the canvas current; canvas
    // stays null if that never happens.
    for (int i = 0; i < 100 && null == canvas; i++, Thread.sleep(50)) {
      canvas = (CoralCanvas) Display.getDisplay(MIDletBridge.getCurrentMIDlet()).getCurrent();
    }
  }

  /**
   * Waits for two increments: the frame running now may already have read the keys, but frame + 1
   * starts after this call and has finished once the counter reaches frame + 2.
   */
  static void nextFrame() throws InterruptedException {
    int frame = canvas.frameCounter;
    while (canvas.frameCounter < frame + 2) Thread.sleep(10);
  }

  static void press(int key) throws InterruptedException {
    canvas.keyPressed(key);
    nextFrame();
    // Releasing only after a full frame lets the loop see the press exactly once as new.
    canvas.keyReleased(key);
  }

  @Test(timeout = 20000)
  public void aFrameActsOnNewlyPressedKeys() throws InterruptedException {
    MidiPlayer midi = (MidiPlayer) canvas.sound.players[SoundPlayerBase.MIDI_INDEX];
    assertEquals(0, canvas.sound.getCurrentTune());
    assertEquals(Player.STARTED, midi.tunePlayers[0].getState());

    press(KeyInputCanvas.KEY_NUM5);
    assertEquals(Player.STARTED, midi.sfxPlayers[0].getState());

    press(KeyInputCanvas.KEY_UP);
    assertEquals(1, canvas.sound.getCurrentTune());
    // With two tunes, a second up asks for tune 2, which changeTune refuses, so the tune stays at
    // 1.
    press(KeyInputCanvas.KEY_UP);
    assertEquals(1, canvas.sound.getCurrentTune());

    // Star toggles music off, which stops the tune and resets the current tune to -1.
    press(KeyInputCanvas.KEY_STAR);
    assertFalse(canvas.sound.isMusicEnabled());
    assertNotEquals(Player.STARTED, midi.tunePlayers[1].getState());
    assertEquals(-1, canvas.sound.getCurrentTune());
  }

  @Test
  public void keyRules() {
    canvas.keyPressed(KeyInputCanvas.KEY_NUM2);
    canvas.keyPressed(-KeyInputCanvas.KEY_DOWN);
    assertEquals(1 << 1, KeyInputCanvas.keyState);
    canvas.keyPressed(KeyInputCanvas.KEY_LEFT);
    canvas.keyPressed(KeyInputCanvas.KEY_NUM6);
    assertEquals((1 << 1) | (1 << 3), KeyInputCanvas.keyState);
    assertEquals(KeyInputCanvas.KEY_NUM6, KeyInputCanvas.lastKeyCode);
    assertEquals(4, KeyInputCanvas.keyEventCount);

    canvas.keyPressed(KeyInputCanvas.KEY_NUM1);
    assertEquals(5, KeyInputCanvas.keyState);
    canvas.keyPressed(KeyInputCanvas.KEY_NUM9);
    assertEquals(10, KeyInputCanvas.keyState);
    canvas.keyReleased(KeyInputCanvas.KEY_NUM9);
    assertEquals(0, KeyInputCanvas.keyState);
    assertEquals(0, KeyInputCanvas.keyEventCount);
    assertEquals(0, KeyInputCanvas.keyPressedFlag);
    assertEquals(0, KeyInputCanvas.lastKeyCode);

    canvas.keyPressed(-KeyInputCanvas.KEY_CENTER);
    canvas.keyPressed(KeyInputCanvas.KEY_STAR);
    canvas.keyPressed(KeyInputCanvas.KEY_NUM0);
    canvas.keyPressed(KeyInputCanvas.KEY_POUND);
    assertEquals(0xf0, KeyInputCanvas.keyState);
    canvas.keyReleased(KeyInputCanvas.KEY_NUM5);
    assertEquals(0xe0, KeyInputCanvas.keyState);
    assertEquals(4, KeyInputCanvas.keyEventCount);

    canvas.keyPressed(-KeyInputCanvas.KEY_CLEAR);
    assertEquals(KeyInputCanvas.CLEAR_KEY_FLAG, KeyInputCanvas.keyState);
    assertTrue(KeyInputCanvas.softKeyHeld);
    assertEquals(0, KeyInputCanvas.lastGameAction);
    canvas.keyPressed(KeyInputCanvas.KEY_WEB);
    assertEquals(KeyInputCanvas.WEB_KEY_FLAG, KeyInputCanvas.keyState);
    canvas.keyReleased(KeyInputCanvas.KEY_WEB);
    assertEquals(0, KeyInputCanvas.keyState);
    assertFalse(KeyInputCanvas.softKeyHeld);
  }
}
