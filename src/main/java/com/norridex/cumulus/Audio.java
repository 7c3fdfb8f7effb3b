package com.norridex.cumulus;

/**
    This class encapsulates the object needed to manipulate audio data in
    Cumulus.  Basically it encapsulates audio data in a Pack. This class is
    read only.

*/

public class Audio
{
  private Pack m_pack;

  // keys
  private static final int KEY_COMPRESSOR       = Pack.buildKey("COMP");
  private static final int KEY_RATE             = Pack.buildKey("RATE");
  private static final int KEY_BITS_PER_SAMPLE  = Pack.buildKey("SIZE");
  private static final int KEY_NB_CHANNELS      = Pack.buildKey("CHAN");
  private static final int KEY_DATA             = Pack.buildKey("DATA");
  /**
   * The value under this key is read as the duration in milliseconds.
   */
  private static final int KEY_DURATION         = Pack.buildKey("MSEC");

  /**
   Constructor for audio object. We construct the object using a serialized
   pack that contains audio data.

   @param pack a byte array in pack format that contains all the audio
               elements.
   */

  public Audio(byte [] pack)
  {
    // The byte array is parsed into a Pack once, and every getter then reads from that Pack.
    m_pack = new Pack(pack);
  }

  /**
   Constructor for audio object.

    @param pack the pack that contains all the audio elements.
  */

  public Audio(Pack pack)
  {
    // The given Pack is stored as is, so later changes to that Pack show through this Audio.
    m_pack = pack;
  }

  /**
   Returns the compression.

    @return the compression used on the audio
   */
  public int getCompressor() throws CumulusException
  {
    return m_pack.getInt(KEY_COMPRESSOR);
  }
  
  /**
   Returns the audio rate.

    @return the audio rate
   */
  public int getRate() throws CumulusException
  {
    return m_pack.getInt(KEY_RATE);
  }

  /**
   Returns the audio resolution.

   @return the audio resolution in bit per sample.
   */
  public int getBitsPerSample() throws CumulusException
  {
    return m_pack.getInt(KEY_BITS_PER_SAMPLE);
  }

  /**
   Returns the number of channels.

   @return the number of channels of the audio
   */
  public int getNbChannel() throws CumulusException
  {
    return m_pack.getInt(KEY_NB_CHANNELS);
  }

  /**
   Returns the raw audio data.

   @return the raw audio data.
   */
  public byte [] getAudio() throws CumulusException
  {
    // Read as byte-typed item data, not as an int like the other fields.
    return m_pack.getItemData(KEY_DATA, Pack.PACK_TYPE_BYTE);
  }

  /**
   Returns the duration of the audio stream in milliseconds.

   @return the duration in milliseconds.
   */
  public int getDuration() throws CumulusException
  {
    return m_pack.getInt(KEY_DURATION);
  }

  /**
   Returns the data of the audio object in pack format.

   @return the audio data in pack format.
   */
  public byte [] getData()
  {
    // Returns the whole pack in its byte form, not just the audio samples.
    return m_pack.getData();
  }
}
