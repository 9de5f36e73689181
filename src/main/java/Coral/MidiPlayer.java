/*
 * Plays MIDI tunes and sound effects from in-memory byte arrays through MMAPI Player objects, one
 * per tune or effect index. createPlayers sizes the two arrays and must run before any other call.
 * The prefetch methods then build a player only for indexes whose slot byte equals MIDI_INDEX,
 * leaving the rest null. playTune and playSfx first stop everything, so one sound plays at a time,
 * and stop releases prefetched resources between uses. Results are 0 or one of the PLR_ERR codes,
 * with progress logged through SoundController.
 */
package Coral;

import java.io.ByteArrayInputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;

public class MidiPlayer extends SoundPlayerBase {

  /**
   * Indexed by tune number, not by player slot; entries for tunes owned by another slot stay null.
   */
  Player tunePlayers[];
  Player sfxPlayers[];

  public MidiPlayer() {
    super();
  }

  public int createPlayers(int tuneCount, int sfxCount) {
    tunePlayers = new Player[tuneCount];
    sfxPlayers = new Player[sfxCount];

    SoundController.logMessage("crlPlayMidi.create()");
    return 0;
  }

  public int prefetchTunes(byte[][] data, byte[] slot, Class clazz) {
    SoundController.logMessage("crlPlayMidi.prefetchTunes() : enter (using data from BIN file)");

    try {
      // The first exception abandons the loop and returns PLR_ERR_CREATE (71), so any later tunes
      // are left null.
      for (int i = 0; i < slot.length; i++) {
        if (slot[i] == MidiPlayer.MIDI_INDEX) {
          ByteArrayInputStream s = new ByteArrayInputStream(data[i]);
          tunePlayers[i] = Manager.createPlayer(s, "audio/midi");
          tunePlayers[i].realize();
          tunePlayers[i].setLoopCount(1);
        }
      }
    }
    catch (Exception e) {
      SoundController.logMessage(e.toString());
      return PLR_ERR_CREATE;
    }

    SoundController.logMessage("crlPlayMidi.prefetchTunes() : exit");
    return 0;
  }

  /**
   * Rebuilds one tune's player from its data; a tune owned by another slot is left alone and the
   * call still returns 0.
   */
  public int prefetchTune(byte[][] data, byte[] slot, int tune) {
    SoundController.logMessage("crlPlayMidi.prefetchSingleTune() : enter (using data from BIN file)");

    try {
      if (slot[tune] == MidiPlayer.MIDI_INDEX) {
              // Drop the old player first
              if (null != tunePlayers[tune]) {
                tunePlayers[tune].close();
              }
              tunePlayers[tune] =  null;

              ByteArrayInputStream s = new ByteArrayInputStream(data[tune]);
              tunePlayers[tune] = Manager.createPlayer(s, "audio/midi");
              tunePlayers[tune].realize();
              tunePlayers[tune].setLoopCount(1);
      }
    }
    catch (Exception e) {
      SoundController.logMessage(e.toString());
      return PLR_ERR_CREATE;
    }

    SoundController.logMessage("crlPlayMidi.prefetchSingleTune() : exit");
    return 0;

  }

  public int prefetchSfx(byte[][] data, byte[] slot, Class clazz) {
    SoundController.logMessage("crlPlayerMidi.prefetchSfx() : enter (using data from BIN file)");

    try {
	    // Works like prefetchTunes. Effect players keep loop count 1, since playSfx never changes
	    // it.
	    for (int i = 0; i < slot.length; i++) {
	      if (slot[i] == MidiPlayer.MIDI_INDEX) {
		        ByteArrayInputStream s = new ByteArrayInputStream(data[i]);
		        sfxPlayers[i] = Manager.createPlayer(s, "audio/midi");
		        sfxPlayers[i].realize();
		        sfxPlayers[i].setLoopCount(1);
	      }
	    }
    }
    catch (Exception e) {
      SoundController.logMessage(e.toString());
      return PLR_ERR_CREATE;
    }

    SoundController.logMessage("crlPlayerMidi.prefetchSfx() : exit");
    return 0;
  }

  public int destroy() {
    SoundController.logMessage("crlPlayerMidi.destroy() : enter");
    // Stopping first takes every player out of STARTED before it is deallocated and closed.
    stop(true, true);

    for (int i = 0; i < tunePlayers.length; i++) {
      if (null != tunePlayers[i]) {
	       tunePlayers[i].deallocate();
	       tunePlayers[i].close();
	       tunePlayers[i] = null;
      }
    }

    for (int i = 0; i < sfxPlayers.length; i++) {
      if (null != sfxPlayers[i]) {
	       sfxPlayers[i].deallocate();
	       sfxPlayers[i].close();
	       sfxPlayers[i] = null;
      }
    }

    SoundController.logMessage("crlPlayerMidi.destroy() : exit");
    return 0;
  }

  public int playTune(int tune) {
    stop(true, true);

    // Only the upper bound is checked here. A negative index throws inside the try and returns
    // PLR_ERR_PLAY (73) rather than PLR_ERR_INDEX (72).
    if (tune < tunePlayers.length) {
      try {
      	if (null != tunePlayers[tune]) {
      	  SoundController.logMessage("crlPlayerMidi.playTune() : Starting Song: " + tune);

      	  // Set Looping setting
      	  tunePlayers[tune].setLoopCount(9999);

      	  // Deallocating moves a prefetched player back to REALIZED, so the realize, prefetch and
      	  // start below begin from a known state.
      	  if (tunePlayers[tune].getState() == Player.PREFETCHED) {
    	      tunePlayers[tune].deallocate();
        	}
      	  if (tunePlayers[tune].getState() == Player.REALIZED) {
    	      tunePlayers[tune].deallocate();
      	  }

      	  tunePlayers[tune].realize();
      	  tunePlayers[tune].prefetch();
      	  tunePlayers[tune].start();

          return 0;
      	}
      	else {
	        SoundController.logMessage("crlPlayerMidi.playTune() : Player [" + tune + "] == null");
          return PLR_ERR_REF;
      	}
      }
      catch (Exception e) {
      	SoundController.logMessage("crlPlayerMidi.playTune() : ERROR Starting Song: " + tune + " " + e.toString());
      	SoundController.logException(e);
      	return PLR_ERR_PLAY;
      }
    }

    SoundController.logMessage("crlPlayerMidi.playTune() : Song Out of Range: " + tune);
    return PLR_ERR_INDEX;
  }

  public int playSfx(int sfx) {
    // Stop tunes and effects first
    stop(true, true);

    // An effect also stops the current tune, but SoundController.playSfx leaves currentTune
    // unchanged, so getCurrentTune still reports the interrupted tune.
    if (sfx < sfxPlayers.length) {
      try {
      	if (null != sfxPlayers[sfx]) {
        	SoundController.logMessage("crlPlayerMidi.playSfx() : Starting Effect : " + sfx);

          sfxPlayers[sfx].prefetch();
          sfxPlayers[sfx].start();

          return 0;
      	}
      	else {
      	  SoundController.logMessage("crlPlayerMidi.playSfx() : Player [" + sfx + "] == null");
          return PLR_ERR_REF;
      	}
      }
      catch (Exception e) {
      	SoundController.logMessage("crlPlayerMidi.playSfx() : ERROR Starting Song: " + sfx + " " + e.toString());
      	SoundController.logException(e);
      	return PLR_ERR_PLAY;
      }
    }

    SoundController.logMessage("crlPlayerMidi.playSfx() : Effect Out of Range: " + sfx);
    return PLR_ERR_INDEX;
  }

  public int stop(boolean stopTunes, boolean stopSfx) {
    SoundController.logMessage("crlPlayerMidi.stop() : enter");
    // A failed stop on one player is logged and the loop goes on; rc ends as PLR_ERR_STOP (74) if
    // any stop failed.
    int rc = 0;

    if (stopTunes == true) {
    	for (int i = 0; i < tunePlayers.length; i++) {
    	  if (null != tunePlayers[i]) {
      		try {
      		  tunePlayers[i].stop();
      		}
      		catch (Exception e) {
      		  SoundController.logMessage("Error Stopping Tune: " + e.toString());
      		  rc = PLR_ERR_STOP;
      		}

      		if (tunePlayers[i].getState() == Player.PREFETCHED) {
        		tunePlayers[i].deallocate();
      		}
      		if (tunePlayers[i].getState() == Player.REALIZED) {
        		tunePlayers[i].deallocate();
      		}
    	  }
    	}
    }

    if (stopSfx == true) {
    	for (int i = 0; i < sfxPlayers.length; i++) {
    	  if (null != sfxPlayers[i]) {
      		try {
      		  sfxPlayers[i].stop();
      		}
      		catch (Exception e) {
      		  SoundController.logMessage("Error Stopping Sfx: " + e.toString());
      		  rc = PLR_ERR_STOP;
      		}

      		if (sfxPlayers[i].getState() == Player.PREFETCHED) {
        		sfxPlayers[i].deallocate();
    	    }
          }
      	}
    }

    SoundController.logMessage("crlPlayerMidi.stop() : exit");
    return rc;
  }

}
