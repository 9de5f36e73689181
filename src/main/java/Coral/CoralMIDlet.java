/*
 * Builds the sound controller with only a MIDI player, shows the canvas, and starts its loop
 * thread and the first tune. Pause and destroy are mapped onto the matching sound calls.
 */
package Coral;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class CoralMIDlet extends MIDlet {
  SoundController sound;
  CoralCanvas canvas;

  // startApp() - first call sets the game going, later calls resume it
  protected void startApp() {
    // A non-null canvas means setup already ran, so a resume only restarts the sound.
    if (null != canvas) {
      sound.resumeAll();
      return;
    }

    SoundPlayerBase[] players = new SoundPlayerBase[SoundPlayerBase.MAX_PLAYERS];
    players[SoundPlayerBase.MIDI_INDEX] = new MidiPlayer();

    sound = new SoundController();
    int rc = sound.initPlayers(players, getClass());
    if (rc != 0) {
      SoundController.logMessage("CoralMIDlet.startApp() : initPlayers error " + rc);
    }

    canvas = new CoralCanvas(sound);
    Display.getDisplay(this).setCurrent(canvas);
    canvas.gameThread = new Thread(canvas);
    canvas.gameThread.start();

    sound.playTune(0);
  }

  protected void pauseApp() {
    sound.pauseAll();
  }

  protected void destroyApp(boolean unconditional) {
    canvas.gameThread = null;
    sound.destroyPlayers();
  }
}
