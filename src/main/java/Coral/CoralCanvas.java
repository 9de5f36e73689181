/*
 * Runs the demo loop: about every 50 ms it takes the key bits that became set since the previous
 * frame, maps each one to a SoundController call, and redraws the key, tune and sound settings as
 * text. Hiding and showing the canvas pause and resume all sound. The loop lasts only while
 * gameThread is non-null.
 */
package Coral;

import javax.microedition.lcdui.Graphics;

public class CoralCanvas extends KeyInputCanvas {
  SoundController sound;

  public CoralCanvas(SoundController sound) {
    this.sound = sound;
  }

  protected void onHide() {
    sound.pauseAll();
  }

  protected void onShow() {
    sound.resumeAll();
  }

  // run() - the game loop, until gameThread is cleared
  public void run() {
    Graphics g = getGraphics();

    while (null != gameThread) {
      ++frameCounter;

      // Keys newly down since the last frame
      int pressed = keyState & ~lastState;
      lastState = keyState;

      if ((pressed & (1 << 4)) != 0)   // fire
        sound.playSfx(0);
      if ((pressed & (1 << 0)) != 0)   // up
        sound.changeTune(sound.getCurrentTune() + 1);
      if ((pressed & (1 << 1)) != 0)   // down
        sound.changeTune(sound.getCurrentTune() - 1);
      if ((pressed & (1 << 5)) != 0)   // star
        sound.setMusicEnabled(!sound.isMusicEnabled());
      if ((pressed & (1 << 7)) != 0)   // pound
        sound.setSfxEnabled(!sound.isSfxEnabled());

      String label = "";
      for (int i = 0; i < keyCodes.length; i++) {
        if (lastKeyCode == keyCodes[i])
          label = keyLabels[i];
      }

      g.setColor(0xffffff);
      g.fillRect(0, 0, getWidth(), getHeight());
      g.setColor(0x000000);
      g.drawString("Key: " + label, 4, 4, Graphics.TOP | Graphics.LEFT);
      g.drawString("Tune: " + sound.getCurrentTune(), 4, 24, Graphics.TOP | Graphics.LEFT);
      g.drawString("Music: " + (sound.isMusicEnabled() ? "on" : "off"), 4, 44, Graphics.TOP | Graphics.LEFT);
      g.drawString("Effects: " + (sound.isSfxEnabled() ? "on" : "off"), 4, 64, Graphics.TOP | Graphics.LEFT);
      flushGraphics();

      try {
        Thread.sleep(50);
      }
      catch (InterruptedException e) {
      }
    }
  }
}
