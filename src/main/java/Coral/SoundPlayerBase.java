package Coral;

/**
 * Base for the players that sit in SoundController's slots. Each method returns 127 unless a
 * subclass overrides it, 0 means success, and the PLR_ERR codes report failures.
 */
public abstract class SoundPlayerBase {
	/********************************************
	*	Constants for use by the extension classes
	*	They include error values and the slot
	*	index of the extension classes.
	*********************************************/
	public static final int PLR_ERR_CREATE = 71;
	/**
	 * These codes, 71 to 75, do not overlap the values 65 to 70 that SoundController returns
	 * itself.
	 */
	public static final int PLR_ERR_REF = 75,
	PLR_ERR_INDEX = 72,
	PLR_ERR_PLAY = 73, PLR_ERR_STOP = 74;
	/**
	 * Creates the player arrays for tunes and effects.
	 *
	 * @param songs
	 *		Number of tunes
	 * @param effects
	 *		Number of effects
	 */
	public int createPlayers(int songs, int effects) {
		// Overridden by each player
		return 127;
	}

	/**
	 * Prefetches all tunes that belong to this player.
	 *
	 * @param data
	 * @param slot
	 * @param clazz
	 * @return
	 */
	public int prefetchTunes(byte[][] data, byte[] slot, Class clazz) {
		// Overridden by each player
		return 127;
	}

	/**
	 * Prefetches a single tune that belongs to this player.
	 */
	public int prefetchTune(byte[][] data, byte[] slot, int tune) {
		// Overridden by each player
		return 127;
	}

	/**
	 * Prefetches all effects that belong to this player.
	 *
	 * @param data
	 * @param slot
	 * @param clazz
	 * @return
	 */
	public int prefetchSfx(byte[][] data, byte[] slot, Class clazz) {
		// Overridden by each player
		return 127;
	}

	/**
	 * Releases all players.
         *
	 * @return
	 */
	public int destroy() {
		// Overridden by each player
		return 127;
	}

	/**
	 * Plays a tune.
	 *
	 * @param tune	Index of the tune
	 */
	public int playTune(int tune) {
		// Overridden by each player
		return 127;
	}

	/**
	 * Plays an effect.
	 *
	 * @param sfx	Index of the effect
	 */
	public int playSfx(int sfx) {
		// Overridden by each player
		return 127;
	}

	/**
	 * Stops tunes and/or effects.
	 *
	 * @param stopTunes	Stop the tunes
	 * @param stopSfx	Stop the effects
	 */
	public int stop(boolean stopTunes, boolean stopSfx) {
		// Overridden by each player
		return 127;
	}

	// Slot index of the MIDI player
	protected static final byte MIDI_INDEX = 2;

	/**
	 * Number of player slots.
	 */
	public static final byte MAX_PLAYERS = 11;

}
