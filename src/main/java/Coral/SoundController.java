package Coral;

import java.io.DataInputStream;
import java.io.InputStream;

/**
 * Loads all sound data from one resource and routes each tune or effect to the player in its slot.
 * Error codes: 65 resource missing or unreadable, 66 bad header, 67 tune out of range, 68 effect
 * out of range, 69 bad effect slot, 70 missing effect player.
 */
public class SoundController {
  public static String logPrefix = "";
  public static String nameText = "";
  public static String versionText = "";
  // logMessage -- logs messages to terminal
  public static void logMessage(String msg)  {
    System.out.println(msg);
  }
  // logException -- prints the stack trace of an exception
  public static void logException(Exception e)  {
    e.printStackTrace();
  }

  private byte tuneData[][];
  private byte sfxData[][];
  private byte tuneSlots[];
  private byte sfxSlots[];
  private byte sfxFlags[];
  private int  tuneCount;
  private int  sfxCount;
  private int  currentTune = -1;
  private int  resumeTune = -1;

  // Data from binary resource file
  private byte rawData[];
  private int  fileSize;
  private int  dataVersion;
  public boolean musicEnabled;
  public boolean sfxEnabled;
  private boolean paused = false;

  // Sound Controller State
  public static byte stateFlag = 0;

// BEGIN PLAYER SETUP
  SoundPlayerBase[] players = null;

  // Sound Controller Constructor
  public SoundController() {
    // Sound count variables
    tuneCount = 0;
    sfxCount = 0;
    currentTune = -1;

    // Enabled booleans
    musicEnabled = true;
    sfxEnabled = true;
  }

  // Returns musicEnabled
  public boolean isMusicEnabled()  {
     return (musicEnabled);
  }

  // Returns sfxEnabled
  public boolean isSfxEnabled()  {
     return (sfxEnabled);
  }

  // Set MUSIC enabled
  public void setMusicEnabled(boolean en)
  {
     if (en != musicEnabled)
     {
        musicEnabled = en;

        if (musicEnabled == false)  {
           // Stop tunes
           stopPlayers(true, false);
        }
     }
  }

  // Set SFX enabled
  public void setSfxEnabled(boolean en)  {
     if (en != sfxEnabled)  {
        sfxEnabled = en;

        if (sfxEnabled == false)  {
           // Stop effects
           stopPlayers (false, true);
        }
     }
  }

  // Return the current tune
  public int getCurrentTune()  {
     return(currentTune);
  }

  // Init Players
  public int initPlayers(SoundPlayerBase[] pls, Class clazz)  {
     int rc = 0;

     players = pls;

     // Load raw data from bin
     rc = loadBinData();
     if (rc != 0)  {
        return rc;
     }

     for (int i = 0; i < SoundPlayerBase.MAX_PLAYERS; i++)  {
           if (null != players[i])  {
              players[i].createPlayers(tuneCount, sfxCount);

              int r = players[i].prefetchTunes(tuneData, tuneSlots, clazz);
              if (r != 0)  {
                 rc = r;
              }

              r = players[i].prefetchSfx(sfxData, sfxSlots, clazz);
              if (r != 0)  {
                 rc = r;
              }
           }
        }

     // Return
     return rc;
  }

  // destroy Players -- cleans up memory for exit / close
  public void destroyPlayers()  {
     // Loop through and clean up each player
     for (int i = 0; i < SoundPlayerBase.MAX_PLAYERS; i++)  {
        if (null != players[i])  {
           players[i].destroy();
        }
     }
  }

  // Stop
  public int stopPlayers(boolean stopSongs, boolean stopEffects)  {
     int i;
     int rc = 0;
     int n;

     // Stop all players
     for (i = 0; i < SoundPlayerBase.MAX_PLAYERS; i++) {
        if (null != players[i])  {
           n = players[i].stop(stopSongs, stopEffects);
           if (n != 0)  {
              rc = n;
           }
        }
     }

     // Stopping songs forgets both the current and the resumable tune. Stopping effects alone
     // keeps them.
     if (stopSongs == true)  {
        currentTune = -1;
        resumeTune = -1;
     }

     // Return the last error, or 0
     return rc;
  }

  // Play a Tune
  public int playTune(int tune)  {
     int error = 0;

     // While music is disabled or paused, requests are dropped and 0 is returned, the same as
     // success.
     if (musicEnabled == true)  {
        // Don't play music if we're paused
        if (paused == true) {
           return(error);
        }

        if (tune >= tuneCount || tune < 0) {
           return 67; // Tune out of range (bad value)
        }

        // Player or tune type does not exist
        if (null == players[tuneSlots[tune]]) {
           return SoundPlayerBase.PLR_ERR_REF;
        }

        // Start playing the tune
        error = players[tuneSlots[tune]].playTune(tune);

        // currentTune changes only when playback started without error.
        if (error == 0) {
           currentTune = tune;
        }
     }

     return error;
  }

  // Play an Sfx
  public int playSfx(int sfx) {
     if (sfxEnabled == true)  {
        // Don't play SFX if we're paused
        if (paused == true) {
           return 0;
        }

        if (sfx >= sfxCount || sfx < 0)  {
           return 68; // Sfx out of range (bad value)
        }

        // Slot 0 and slots at or above MAX_PLAYERS are rejected before the players array is
        // indexed.
        if (sfxSlots[sfx] < 1 || sfxSlots[sfx] >= SoundPlayerBase.MAX_PLAYERS) {
           return 69; // Player or sfx type does not exist
        }

        if (null == players[sfxSlots[sfx]]) {
           return 70; // The player for the requested sfx does not exist
        }

        // Start playing the sfx
        return (players[sfxSlots[sfx]].playSfx(sfx));
     }

     return 0;
  }


  // only changes tune if currently different
  public int changeTune(int tune)  {
    int error = 0;

    if (musicEnabled == true)  {
       // Check for proper and valid tune
       if (currentTune == tune) {
          // Asking for the tune already recorded as current returns at once without restarting it.
          return 0;
       }

       if (tune >= tuneCount || tune < 0) {
          return 67; // Tune out of range (bad value)
       }

       // Player or tune type does not exist
       if (null == players[tuneSlots[tune]]) {
          return SoundPlayerBase.PLR_ERR_REF;
       }

       // prefetch new tune
       players[tuneSlots[tune]].prefetchTune(tuneData, tuneSlots, tune);

       // Start playing the tune
       error = players[tuneSlots[tune]].playTune(tune);

       if (error == 0) {
          currentTune = tune;
       }
    }

    return error;
  }

  // load bin data
  private int loadBinData()  {
     DataInputStream stream;
     InputStream is;

     // The header is 16 bytes, little-endian: "CRAB" at 0, total file size at 4, data version at
     // 8, tune count at 12 and effect count at 14.
     byte header[] = new byte[16];
     int hdr_len;

     try  {
        is = this.getClass().getResourceAsStream("/res/crabdata.bin");
        if (null == is)  {
           return(65);
        }

        stream = new DataInputStream(is);
        if (null == stream)  {
           return(65);
        }

        try  {
           stream.read(header, 0, 16);
           hdr_len = 16;

           if (!(new String(header, 0, 4).equals("CRAB")))  {
              return(66);
           }

           // fileSize includes the header. rawData holds the whole file with the body read in at
           // offset 16, leaving the first 16 bytes zero so offsets below match file offsets.
           fileSize     = readInt(header, 4);
           dataVersion  = readInt(header, 8);
           tuneCount    = readShort(header, 12);
           sfxCount     = readShort(header, 14);

           // Dynamically alloc memory for rawdata
           rawData = new byte[fileSize];

           // Read the rest of the file into rawData
           stream.readFully(rawData, hdr_len, fileSize - hdr_len);
        }
        catch (Exception e)  {
           logException(e);
           return(65);
        }
     }
     catch (Exception e) {
        logException(e);
        return(65);
     }

     // Allocate tune and sfx array storage
     tuneData = new byte[tuneCount][];
     sfxData = new byte[sfxCount][];
     tuneSlots = new byte[tuneCount];
     sfxSlots = new byte[sfxCount];
     sfxFlags = new byte[sfxCount];

     // Populate data arrays from each of the separate data entries
     int lenptr = hdr_len;
     // Block sizes come first, 4 bytes each for every tune and then every effect, and the entries
     // follow. With 2 tunes and 3 effects, the sizes span 16 to 35 and the first entry starts at
     // 16 + 8 + 12 = 36.
     int idxptr = hdr_len + (tuneCount << 2) + (sfxCount << 2);
     int blksz;

     // Iterate through all tunes and copy
     for (int i=0; i < tuneCount;i++) {
        blksz = readInt(rawData, lenptr);
        // Each tune entry is one slot byte, then blksz data bytes.
        tuneSlots[i] = rawData[idxptr++];
        tuneData[i] = new byte[blksz];
        System.arraycopy(rawData, idxptr, tuneData[i], 0, blksz);

        lenptr += 4;  // Inc lenptr to point to next block size
        idxptr += blksz; // Inc idxptr to point to next Tune Type
     }

     // Iterate through all sfx and copy
     for (int i=0; i < sfxCount; i++)  {
        blksz = readInt(rawData, lenptr);
        // Each effect entry is a slot byte, a flags byte, then blksz data bytes.
        sfxSlots[i] = rawData[idxptr++];
        sfxFlags[i] = rawData[idxptr++];
        sfxData[i] = new byte[blksz];
        System.arraycopy(rawData, idxptr, sfxData[i], 0, blksz);

        lenptr += 4;  // Inc lenptr to point to next block size
        idxptr += blksz;
     }

     // Clear reference to RawData
     rawData = null;

     return(0);
  } // END: loadBinData()

  // Read short function (little-endian)
  private short readShort(byte[] data, int pos) {
    // Bytes 0x34, 0x12 read as 0x1234. Values above 0x7fff come back negative because of the short
    // cast.
    return((short)( (data[pos] & 0xff) + ((data[pos+1] & 0xff) << 8) ));
  }

  // Read int function (little-endian)
  private int readInt(byte[] data, int pos) {
    return( (data[pos] & 0xff) + ((data[pos+1] & 0xff) << 8) + ((data[pos+2] & 0xff) << 16) + ((data[pos+3] & 0xff) << 24) );
  }

  // Pause for System.
  public void pauseAll() {
     // stopPlayers resets resumeTune, so the current tune is saved before the stop and written
     // back after it.
     int tmp_ct = -1;
     paused = true;

     if (currentTune >= 0) {
        tmp_ct = currentTune;
     }

     // turn off music and sfx
     stopPlayers(true, true);

     if (tmp_ct >= 0) {
        resumeTune = tmp_ct;
     }
  }

  // Resume for System.
  public void resumeAll() {
     if (paused == true) {
        if (resumeTune >= 0 && resumeTune < tuneCount) {
           // paused must be cleared before playTune, which does nothing while paused. Without a
           // saved tune, resuming only lifts the pause.
           paused = false;
           playTune(resumeTune);
        }
     }

     paused = false;
  }


}
