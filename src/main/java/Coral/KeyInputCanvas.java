/*
 * Turns raw key events from a full-screen game canvas into a bitmask of held keys, kept in static
 * fields that a game loop can poll. keyPressed sets bits and keyReleased clears them; each first
 * folds the code through Math.abs and records the last code and game action. Keypad digits and the
 * raw codes 1 to 7 map onto the same bits, and the diagonal keys 1, 3, 7 and 9 set two direction
 * bits at once. The state is static, so all instances share it and each constructor resets it;
 * subclasses supply run and the onShow/onHide hooks.
 */
package Coral;

import javax.microedition.lcdui.game.GameCanvas;

public abstract class KeyInputCanvas extends GameCanvas implements Runnable
{
    // Key Codes (hardcoded).
    public int[]     keyCodes  = {
                                  KEY_NUM1,
                                  KEY_NUM2,
                                  KEY_NUM3,
                                  KEY_NUM4,
                                  KEY_NUM5,
                                  KEY_NUM6,
                                  KEY_NUM7,
                                  KEY_NUM8,
                                  KEY_NUM9,
                                  KEY_STAR,
                                  KEY_NUM0,
                                  KEY_POUND
                                };

    /**
     * Display labels in the same index order as keyCodes, so keyLabels[i] names the key whose code
     * is keyCodes[i]; index 4 is the fire key 5 and indexes 9 to 11 are star, zero and pound.
     */
    public String[]  keyLabels = {
                                  "1",
                                  "2",
                                  "3",
                                  "4",
                                  "5",
                                  "6",
                                  "7",
                                  "8",
                                  "9",
                                  "*",
                                  "0",
                                  "#"
                                };


    // Match MIDP 1.0 values
    public static final int KEY_NUM0     = 0x0030;
    public static final int KEY_NUM1     = 0x0031;
    public static final int KEY_NUM2     = 0x0032;
    public static final int KEY_NUM3     = 0x0033;
    public static final int KEY_NUM4     = 0x0034;
    public static final int KEY_NUM5     = 0x0035;
    public static final int KEY_NUM6     = 0x0036;
    public static final int KEY_NUM7     = 0x0037;
    public static final int KEY_NUM8     = 0x0038;
    public static final int KEY_NUM9     = 0x0039;
    public static final int KEY_STAR     = 0x002A;
    public static final int KEY_POUND    = 0x0023;

    // Raw key codes also accepted for directions, center and the two extra keys
    public static final int KEY_UP       = 1;
    public static final int KEY_DOWN     = 2;
    public static final int KEY_LEFT     = 3;
    public static final int KEY_RIGHT    = 4;
    public static final int KEY_CENTER   = 5;
    public static final int KEY_CLEAR    = 6;
    public static final int KEY_WEB      = 7;

    /**
     * These two flags sit at bits 8 and 9, above the eight key bits 0 to 7, so a mask can show
     * whether the clear or web key set it.
     */
    public static final int CLEAR_KEY_FLAG = 1 << 8;
    public static final int WEB_KEY_FLAG = 1 << 9;

    // state codes
    public static byte  stateByte = 0;
    /**
     * Held-key mask: bit 0 up, 1 down, 2 left, 3 right, 4 fire, 5 star, 6 zero, 7 pound, plus the
     * two flag bits; keyReleased treats zero as all keys up.
     */
    public static int   keyState = 0;
    /**
     * Counts presses and repeats since the mask last became zero; keyPressedFlag is set to 1 by
     * every press and is cleared at the same moment.
     */
    public static int   keyEventCount = 0;
    public static int   keyPressedFlag = 0;
    public static int   lastKeyCode = 0;
    public static int   lastGameAction = 0;
    public static boolean softKeyHeld = false;
    public boolean initialized = false;

    // public data
    protected Thread           gameThread   = null;
    public int                 frameCounter = 0;

    // protected data:
    protected int pendingAction = 0;
    protected int tickCount = 0;
    protected int lastState = 0;

    // constructor: KeyInputCanvas
    // Sets up fullscreen and clean keyState conditions.
    public KeyInputCanvas()
    {
       // Passing false keeps key events flowing to keyPressed, keyReleased and keyRepeated instead
       // of suppressing them.
       super(false);

       // set thread to null until we need it
       gameThread = null;

       //keystate -- clear key data
       stateByte = 0;
       keyState = 0;
       keyEventCount = 0;
       keyPressedFlag = 0;
       lastKeyCode = 0;
       softKeyHeld = false;

       lastGameAction = 0;

       initialized = false;

       setFullScreenMode(true);
    }

    // run() - default KeyInputCanvas thread impl, does nothing
    public void run()
    {
    }

    // onHide() - called when we lose focus
    protected void onHide()
    {
    }

    // onShow() - called when we gain focus
    protected void onShow()
    {
    }

    // showNotify() - from Canvas API
    protected void showNotify()
    {
       onShow();
    }

    // hideNotify() - from Canvas API
    protected void hideNotify()
    {
       onHide();
    }

    // getStateCode() - always returns 208
    public final int getStateCode ()
    {
       return 208;
    }


    // keyPressed(int) - keypress event listener - updates keyState variable.
    public void keyPressed(int kc)
    {
       // Math.abs folds negative platform codes onto the positive constants, so a code of -3
       // matches KEY_LEFT.
       lastKeyCode = Math.abs(kc);

       // No game action for key codes 6 and 7
       if (lastKeyCode == KEY_CLEAR || lastKeyCode == KEY_WEB) {
         lastGameAction = 0;
       }
       else {
         lastGameAction = getGameAction(kc);
       }

       // The chain is first-match. An orthogonal direction sets its own bit and clears the
       // opposite one, so pressing up while down is held leaves only bit 0.
       if( (lastKeyCode == keyCodes[4]) || (lastKeyCode == KEY_CENTER) )
          keyState |= (1 << 4);
       else if (lastKeyCode == keyCodes[9])     // 9 = star
          keyState |= (1 << 5);
       else if (lastKeyCode == keyCodes[10])    // 10 = zero
          keyState |= (1 << 6);
       else if (lastKeyCode == keyCodes[11])    // 11 = pound
          keyState |= (1 << 7);
       else if ((lastKeyCode == keyCodes[1]) || (lastKeyCode == KEY_UP))  // 2 key
          {
             keyState &= ~(1 << 1);
             keyState |= (1 << 0);
          }
       else if ((lastKeyCode == keyCodes[7]) || (lastKeyCode == KEY_DOWN) )  // 8 key
          {
             keyState &= ~(1 << 0);
             keyState |= (1 << 1);
          }
       else if ((lastKeyCode == keyCodes[3]) || (lastKeyCode == KEY_LEFT) )  // 4 key
          {
             keyState &= ~(1 << 3);
             keyState |= (1 << 2);
          }
       else if ((lastKeyCode == keyCodes[5]) || (lastKeyCode == KEY_RIGHT) )  // 6 key
          {
             keyState &= ~(1 << 2);
             keyState |= (1 << 3);
          }
       else if (lastKeyCode == keyCodes[0])      // numeric 1
          {
             // Key 1 is up-left: -11 is ~10, which clears down (bit 1) and right (bit 3), then 5
             // sets up (bit 0) and left (bit 2); a mask of 0b1010 becomes 0b0101.
             keyState &= -11;
             keyState |= 5;
          }
        else if (lastKeyCode == keyCodes[2])      // numeric 3
          {
             // Key 3 is up-right: -7 is ~6, which clears down and left, then 9 sets up and right.
             keyState &= -7;
             keyState |= 9;
          }
        else if (lastKeyCode == keyCodes[6])      // numeric 7
          {
             // Key 7 is down-left: -10 is ~9, which clears up and right, then 6 sets down and
             // left.
             keyState &= -10;
             keyState |= 6;
          }
        else if (lastKeyCode == keyCodes[8])     // numeric 9
          {
             // Key 9 is down-right: -6 is ~5, which clears up and left, then 10 sets down and
             // right.
             keyState &= -6;
             keyState |= 10;
          }
        else if (lastKeyCode == KEY_CLEAR) // Clear Key
        {
            // This is an assignment, not an OR, so the clear key drops every other held bit and
            // leaves 256.
            keyState = CLEAR_KEY_FLAG;
        }
        else if (lastKeyCode == KEY_WEB) // Web Key
        {
            keyState = WEB_KEY_FLAG;
        }



        if (lastKeyCode == KEY_CLEAR)
        {  
           softKeyHeld = true;
        }

        ++keyEventCount;

        if (keyEventCount > Integer.MAX_VALUE)
           keyEventCount = Integer.MAX_VALUE;

        keyPressedFlag = 1;
    }

    // keyRepeated(int) - auto-repeated key listener - only counts the event
    public void keyRepeated(int kc)
    {
      // Repeats change neither the mask nor lastKeyCode; they only extend the count that
      // keyReleased resets.
      ++keyEventCount;

      if (keyEventCount > Integer.MAX_VALUE)
         keyEventCount = Integer.MAX_VALUE;
    }


    // keyReleased(int) - keypress event listener - updates keyState variable.
    public void keyReleased(int kc)
    {
       lastKeyCode = Math.abs(kc);

       if (lastKeyCode == KEY_CLEAR || lastKeyCode == KEY_WEB) {
          lastGameAction = 0;
       }
       else {
         lastGameAction = getGameAction(kc);
       }

       // A release clears only the bit its key owns. Opposite directions dropped at press time are
       // not restored, so holding left, pressing right, then releasing right leaves neither bit
       // set.
       if( (lastKeyCode == keyCodes[4]) || (lastKeyCode == KEY_CENTER) )
          keyState &= ~(1 << 4);
       else if (lastKeyCode == keyCodes[9])     // 9 = star
          keyState &= ~(1 << 5);
       else if (lastKeyCode == keyCodes[10])    // 10 = zero
          keyState &= ~(1 << 6);
       else if (lastKeyCode == keyCodes[11])    // 11 = pound
          keyState &= ~(1 << 7);
       else if ((lastKeyCode == keyCodes[1]) || (lastKeyCode == KEY_UP) )  // 2 key
          keyState &= ~(1 << 0);
       else if ((lastKeyCode == keyCodes[7]) || (lastKeyCode == KEY_DOWN) )  // 8 key
          keyState &= ~(1 << 1);
       else if ((lastKeyCode == keyCodes[3]) || (lastKeyCode == KEY_LEFT) )  // 4 key
          keyState &= ~(1 << 2);
       else if ((lastKeyCode == keyCodes[5]) || (lastKeyCode == KEY_RIGHT) )  // 6 key
          keyState &= ~(1 << 3);
       else if (lastKeyCode == keyCodes[0])     // numeric 1
          {
             // Releasing 1 clears up and left, since -6 is ~5; releasing 3, 7 and 9 uses -10, -7
             // and -11, which undo the bits their presses set.
             keyState &= -6;
          }
        else if (lastKeyCode == keyCodes[2])     // numeric 3
          {
             keyState &= -10;
          }
        else if (lastKeyCode == keyCodes[6])    // numeric 7
          {
             keyState &= -7;
          }
        else if (lastKeyCode == keyCodes[8])     // numeric 9
          {
             keyState &= -11;
          }
        else if (lastKeyCode == KEY_CLEAR) // Clear Key
        {
            keyState &= 0xfeff;
        }
        else if (lastKeyCode == KEY_WEB) // Web Key
        {
            keyState &= 0xfdff;
        }


        // These are reset whichever key was released, so lastKeyCode reads 0 until the next press.
        lastKeyCode = 0;  // no longer considered pressed
        lastGameAction = 0;
        softKeyHeld = false;

        // finally, if keyState is 0 (all buttons up), clear all events
        if (keyState == 0) {
          // The counters reset only once no tracked key remains, so releasing one key while
          // another is held keeps the count running.
          keyEventCount = 0;
          keyPressedFlag = 0;
        }
      }

}
