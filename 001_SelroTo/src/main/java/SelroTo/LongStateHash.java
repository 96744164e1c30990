package SelroTo;

/*==============================================================================
  Class LongStateHash
  Description: A message digest with its own initial 64-bit state values.
==============================================================================*/
public class LongStateHash extends DigestBase {

  /*==========================================================================
    Constructors
  ==========================================================================*/

  // constructor

  public LongStateHash() {
    // The state is set up in the constructor, and any DigestException from it is discarded.
    hashSizeBits = 256;
    try {
      initState();
    }
    catch (Exception ex) {
      // ignored
    }
  }

  /*==========================================================================
    Public Members
  ==========================================================================*/

  // resets the state to its initial values

  @Override
  public void initState() throws DigestException {
    super.initState();
    // These eight 64-bit values replace the state set by the base class. Each initState call
    // restores them.
    state[0] = 2463787394917988140L;
    state[1] = -6965556091613846334L;
    state[2] = 2563595384472711505L;
    state[3] = -7622211418569250115L;
    state[4] = -7626776825740460061L;
    state[5] = -4729309413028513390L;
    state[6] = 3098927326965381290L;
    state[7] = 1060366662362279074L;
  }

  /**
   * Create a clone for this object.
   */
  @Override
  public Object clone() throws CloneNotSupportedException {
    // The clone starts from fresh initial state, then copyStateTo carries this instance's data across.
    LongStateHash that = new LongStateHash();
    this.copyStateTo(that);
    return that;
  }

}
