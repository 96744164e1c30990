package SelroTo;

/**
 * Digest with a 224-bit output and a state of eight 64-bit words.
 */
public class HashDigest extends DigestBase
{
  /**
   * Constructs the 224-bit digest.
   */
  public HashDigest()
  {
    super();
    this.hashSizeBits = 224;
    
    // Initialize the state
    try
    {
      this.initState();
    }
    catch (Exception ignore)
    {
    }
  }

  /**
   * Clones the current digest computed and returns a new object.
   * @return The clone copy of the current digest object.
   */
  @Override
  public Object clone() throws CloneNotSupportedException
  {
    DigestBase clonedValue = new HashDigest();
    // Copying the state into a new instance makes the clone continue from this digest's progress
    // rather than from the initial state.
    this.copyStateTo(clonedValue);
    
    // Return the cloned value
    return clonedValue;
  }
  
  /**
   * Initializes the state of the digest algorithm for usage.
   * @throws DigestException if the state of the algorithm is invalid or the reset operation fails.
   */
  @Override
  public void initState() throws DigestException
  {
    super.initState();
    
    // Initialize the state
    this.state[0] = -8341449602262348382L;
    this.state[1] = 8350123849800275158L;
    this.state[2] = 2160240930085379202L;
    this.state[3] = 7466358040605728719L;
    this.state[4] = 1111592415079452072L;
    this.state[5] = 8638871050018654530L;
    this.state[6] = 4583966954114332360L;
    this.state[7] = 1230299281376055969L;
  }
}
