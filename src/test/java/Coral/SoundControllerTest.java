/*
 * Checks SoundController against a MIDI player loaded from the shipped bank, which yields two
 * tunes and two effects. Each test gets a fresh controller from the @Before step, so state does
 * not carry over between tests. The asserted codes are the controller's results: 0 when a call is
 * accepted, 65 and 66 for a missing or unusable bank, 67 and 68 for a bad tune or effect index, 69
 * for a bad effect slot, and 75 and 70 when no player fills the slot for tunes or effects.
 */
package Coral;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.InputStream;
import java.lang.reflect.Field;

import javax.microedition.media.Player;

import org.junit.Before;
import org.junit.Test;

public class SoundControllerTest {
  SoundController sound;
  MidiPlayer midi;

  @Before
  public void loadShippedBank() {
    SoundPlayerBase[] players = new SoundPlayerBase[SoundPlayerBase.MAX_PLAYERS];
    midi = new MidiPlayer();
    players[SoundPlayerBase.MIDI_INDEX] = midi;
    sound = new SoundController();
    assertEquals(0, sound.initPlayers(players, getClass()));
  }

  // initPlayers on a controller that finds the given bytes (or nothing) as /res/crabdata.bin
  static int initWithBank(final byte[] bank) throws Exception {
    ClassLoader loader = new ClassLoader(SoundControllerTest.class.getClassLoader()) {
      protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
        // Only SoundController is defined afresh here from its class file. Every other name goes
        // to the parent, so SoundPlayerBase is the same class the test uses and the reflective
        // initPlayers lookup matches.
        if (!name.equals("Coral.SoundController")) {
          return super.loadClass(name, resolve);
        }
        try {
          DataInputStream in = new DataInputStream(getParent().getResourceAsStream("Coral/SoundController.class"));
          byte[] code = new byte[in.available()];
          in.readFully(code);
          return defineClass(name, code, 0, code.length);
        }
        catch (java.io.IOException e) {
          throw new ClassNotFoundException(name, e);
        }
      }

      // Answers every resource name with a new stream over bank, or with null when bank is null.
      public InputStream getResourceAsStream(String name) {
        return bank == null ? null : new ByteArrayInputStream(bank);
      }
    };
    // The loaded class differs from the test's SoundController, so a cast would throw
    // ClassCastException; the call goes through reflection instead, with an empty player array.
    Object controller = loader.loadClass("Coral.SoundController").newInstance();
    return (Integer) controller.getClass().getMethod("initPlayers", SoundPlayerBase[].class, Class.class)
        .invoke(controller, new SoundPlayerBase[SoundPlayerBase.MAX_PLAYERS], null);
  }

  @Test
  public void loadsEveryTuneAndEffectOfTheBankIntoItsPlayer() throws Exception {
    assertEquals(2, midi.tunePlayers.length);
    assertEquals(2, midi.sfxPlayers.length);
    for (Player p : midi.tunePlayers) assertEquals(Player.REALIZED, p.getState());
    for (Player p : midi.sfxPlayers) assertEquals(Player.REALIZED, p.getState());

    assertEquals(65, initWithBank(null));
    assertEquals(66, initWithBank("MThd and more than sixteen bytes".getBytes("US-ASCII")));
  }

  @Test
  public void playTuneStartsItsPlayer() {
    assertEquals(0, sound.playTune(1));
    assertEquals(Player.STARTED, midi.tunePlayers[1].getState());
    assertEquals(1, sound.getCurrentTune());

    // Index 2 and index -1 both fall outside the two tunes; the refusal leaves the current tune at
    // 1.
    assertEquals(67, sound.playTune(2));
    assertEquals(67, sound.playTune(-1));
    assertEquals(1, sound.getCurrentTune());
  }

  @Test
  public void noPlayerForTheSlotIs75ForTunesAnd70ForEffects() {
    SoundController noMidi = new SoundController();
    assertEquals(0, noMidi.initPlayers(new SoundPlayerBase[SoundPlayerBase.MAX_PLAYERS], getClass()));
    // initPlayers succeeds with an empty array; the missing player shows only when a tune or
    // effect is played.
    assertEquals(75, noMidi.playTune(0));
    assertEquals(75, noMidi.changeTune(0));
    assertEquals(70, noMidi.playSfx(0));
  }

  @Test
  public void playTunePlaysNothingWhilePausedOrWithMusicOff() {
    sound.pauseAll();
    // While paused, the call still returns 0 but starts nothing, so no tune is current.
    assertEquals(0, sound.playTune(0));
    assertEquals(-1, sound.getCurrentTune());
    sound.resumeAll();

    sound.setMusicEnabled(false);
    assertEquals(0, sound.playTune(0));
    assertEquals(-1, sound.getCurrentTune());
    assertNotEquals(Player.STARTED, midi.tunePlayers[0].getState());
  }

  @Test
  public void changeTunePrefetchesAndPlaysOnlyANewTune() {
    sound.playTune(0);
    Player tune0 = midi.tunePlayers[0], tune1 = midi.tunePlayers[1];
    // Asking for the tune that is already current keeps its player. A different tune gets a fresh,
    // started player, while the old player is closed and the previous tune stops.
    assertEquals(0, sound.changeTune(0));
    assertSame(tune0, midi.tunePlayers[0]);

    assertEquals(0, sound.changeTune(1));
    assertNotSame(tune1, midi.tunePlayers[1]);
    assertEquals(Player.CLOSED, tune1.getState());
    assertEquals(Player.STARTED, midi.tunePlayers[1].getState());
    assertNotEquals(Player.STARTED, tune0.getState());
    assertEquals(1, sound.getCurrentTune());
    assertEquals(67, sound.changeTune(2));
  }

  @Test
  public void playSfxStopsTheTuneAndStartsTheEffect() {
    sound.playTune(0);
    assertEquals(0, sound.playSfx(1));
    assertEquals(Player.STARTED, midi.sfxPlayers[1].getState());
    assertNotEquals(Player.STARTED, midi.tunePlayers[0].getState());
  }

  @Test
  public void playSfxRefusesBadEffectAndBadSlot() throws Exception {
    assertEquals(68, sound.playSfx(2));
    assertEquals(68, sound.playSfx(-1));

    // sfxSlots is private, so reflection edits this controller's slot table: setting effect 1's
    // slot to 0 or to MAX_PLAYERS both give 69.
    Field field = SoundController.class.getDeclaredField("sfxSlots");
    field.setAccessible(true);
    byte[] slots = (byte[]) field.get(sound);
    slots[1] = 0;
    assertEquals(69, sound.playSfx(1));
    slots[1] = SoundPlayerBase.MAX_PLAYERS;
    assertEquals(69, sound.playSfx(1));
  }

  @Test
  public void turningMusicOrEffectsOffStopsThem() {
    sound.playTune(0);
    sound.setMusicEnabled(false);
    assertNotEquals(Player.STARTED, midi.tunePlayers[0].getState());
    assertEquals(-1, sound.getCurrentTune());

    sound.playSfx(1);
    sound.setSfxEnabled(false);
    assertNotEquals(Player.STARTED, midi.sfxPlayers[1].getState());
    // With effects off, playSfx still returns 0 but leaves the effect stopped.
    assertEquals(0, sound.playSfx(0));
    assertNotEquals(Player.STARTED, midi.sfxPlayers[0].getState());
  }

  @Test
  public void stopPlayersStopsTheTune() {
    sound.playTune(1);
    assertEquals(0, sound.stopPlayers(true, true));
    assertNotEquals(Player.STARTED, midi.tunePlayers[1].getState());
    assertEquals(-1, sound.getCurrentTune());
  }

  @Test
  public void resumeAllPlaysThePausedTuneAgain() {
    sound.resumeAll();
    assertEquals(-1, sound.getCurrentTune());

    sound.playTune(1);
    sound.pauseAll();
    assertNotEquals(Player.STARTED, midi.tunePlayers[1].getState());
    sound.resumeAll();
    assertEquals(1, sound.getCurrentTune());
    assertEquals(Player.STARTED, midi.tunePlayers[1].getState());
  }

  @Test
  public void destroyPlayersReleasesEveryPlayer() {
    // Keeps a reference before destroying, because destroyPlayers nulls the array entries.
    Player tune = midi.tunePlayers[0];
    sound.destroyPlayers();
    assertEquals(Player.CLOSED, tune.getState());
    assertNull(midi.tunePlayers[0]);
    assertNull(midi.sfxPlayers[1]);
  }
}
