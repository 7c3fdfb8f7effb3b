package com.norridex.cumulus;

import com.norridex.cumulus.utils.JPack;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

/**
 *  The Pixmap class is responsible for creating and handling PIX containers.
 *  These Cumulus containers can hold compressed or uncompressed RGB images
 *  in a wide range of formats.
 */
public class Pixmap
{
	/**
	 * The wrapped PIX container that every getter reads. Pixmap(Pack) stores the given reference,
	 * so later changes to that Pack show through this Pixmap.
	 */
	private Pack m_pack;
	
	//
	// Keys for accessing the elements of a PIX container

	private final static int										// The key for the width of a pixmap
	KEY_WIDTH 			= Pack.buildKey( "TWid" );
	
	private final static int										// The key for the height of a pixmap
	KEY_HEIGHT 			= Pack.buildKey( "THei" );
	
	private final static int										// The key for the number of bits per pixel in a pixmap
	KEY_BITS_PER_PIXEL	= Pack.buildKey( "TBpp" );
	
	private final static int										// The key for the color mode (RGB or monochrome) of a pixmap
	KEY_COLOR_MODE		= Pack.buildKey( "TCol" );
	
	private final static int										// The key for the compression mode used in a pixmap
	KEY_COMPRESS_METHOD	= Pack.buildKey( "TCom" );
	
	private final static int										// The key for the pixel data in a pixmap
	KEY_PIXELS			= Pack.buildKey( "TDat" );
	
	private final static int										// The key for the quality setting in a JPEG container
	KEY_QUALITY			= Pack.buildKey( "TQua" );
	
	//
	// The color mode of the image in the Pixmap container
	public final static int 
	Monochrome 			= 1,
	RGBColor 			= 2;
	
	//
	// The file format of the image in the Pixmap container
	public final static int
	UNCOMPRESSED 		= 0,
	LZW					= 1,
	JPEG				= 2,
	PNG					= 3;
	
	//
	// Quality levels
	public final static int
	Normal				= 0,
	High				= 1;
	
	
	/**
	 *  Constructs an empty pixmap object.
	 */
	public Pixmap()
	{
		m_pack = Pack.newRecordPack();
	}

	/**
	 *  Tells whether the pixmap holds pixel data.
	 */
	public boolean hasValue()
	{
		return m_pack.hasItem( KEY_PIXELS );
	}

	/**
	 *  Constructs a pixmap object from packed pixmap data.
	 */
	public Pixmap( byte[] packData )
	{
		// The bytes are parsed by the Pack constructor; a Pixmap built this way depends on
		// packData being a valid PIX container.
		m_pack = new Pack( packData );
	}
	/**
	 *  Constructs a pixmap object wrapping the given pack object.
	 */
	public Pixmap( Pack pack )
	{
		m_pack = pack;
	}

	/**
	 *  Constructs a pixmap object containing an image stored in JPEG format.
	 *  @param JPGStream	a byte buffer containing the image
	 */
	static public Pixmap createPixmapFromJPEG( byte[] JPGStream )
	{
		// An empty record pack is created first and the native call fills it in place, so the
		// returned pixmap wraps the very pack that was filled.
		Pixmap pixmap = new Pixmap( Pack.newRecordPack() );
		pixmap.createPixmapPackFromJPEG( pixmap.m_pack, JPGStream );
		return pixmap;
	}
	private native void createPixmapPackFromJPEG( Pack pack, byte[] jpgStream );
	
	/**
	 *  Constructs a pixmap object containing an image stored in PNG format.
	 *  @param PNGStream	the stream of a PNG image
	 *  @return the pixmap, or null if the stream could not be read
	 */
	static public Pixmap createPixmapFromPNG( InputStream PNGStream )
	{
		Pixmap pixmap = new Pixmap( Pack.newRecordPack() );
		
		try {
			// The stream is read until it ends, so the whole image reaches the native call no
			// matter how many bytes available() reports at any moment.
			ByteArrayOutputStream pngBuffer = new ByteArrayOutputStream();
			byte[] chunk = new byte[ 8192 ];
			int iRead = 0;
			
			// Read until the end of the stream; read() may return fewer bytes than asked, so each
			// chunk is appended with the count actually read.
			while ( ( iRead = PNGStream.read( chunk, 0, chunk.length ) ) != -1 ) {
				pngBuffer.write( chunk, 0, iRead );
			}
			byte[] pngData = pngBuffer.toByteArray();
			
			pixmap.createPixmapPackFromPNG( pixmap.m_pack, pngData );
			return pixmap;
		}
		catch ( Exception ex ) {
		}
		// Any exception from reading or from the native call ends up here, so the only sign of
		// failure is a null result and the cause is lost.
		return null;
	}
	/**
	 *  Constructs a pixmap object from a byte stream containing an image stored in PNG format.
	 *  @param PNGStream	a byte buffer containing the image
	 */
	static public Pixmap createPixmapFromPNG( byte[] PNGStream )
	{
		Pixmap pixmap = new Pixmap( Pack.newRecordPack() );
		pixmap.createPixmapPackFromPNG( pixmap.m_pack, PNGStream );
		return pixmap;
	}
	private native void createPixmapPackFromPNG( Pack pack, byte[] pngStream );
	
	
	/**
	 *  Returns the pack object representing the PIX container.
	 */
	public Pack getPack()
	{
		return m_pack;
	}
	
	/**
	 *  Returns the width of pixmap.
	 *  @throws CumulusException 
	 */
	public int getWidth() throws CumulusException
	{
		return m_pack.getInt( KEY_WIDTH );
	}

	/**
	 *  Returns the height of pixmap.
	 *  @throws CumulusException 
	 */
	public int getHeight() throws CumulusException
	{
		return m_pack.getInt( KEY_HEIGHT );
	}

	/**
	 *  Returns the number of bits per pixel.
	 *  @throws CumulusException 
	 */
	public int getBitsPerPixel() throws CumulusException
	{
		return m_pack.getInt( KEY_BITS_PER_PIXEL );
	}

	/**
	 *  Returns the color mode of the pixmap.
	 *  @throws CumulusException 
	 */
	public int getColorMode() throws CumulusException
	{
		return m_pack.getInt( KEY_COLOR_MODE );
	}

	/**
	 *  Returns the compression method of the pixmap, one of:
	 *  UNCOMPRESSED, LZW, JPEG, PNG.
	 *  @throws CumulusException 
	 */
	public int getCompressMethod() throws CumulusException
	{
		return m_pack.getInt( KEY_COMPRESS_METHOD );
	}

	/**
	 *  Returns the compressed or uncompressed pixel data.
	 *  @throws CumulusException 
	 */
	public byte[] getData() throws CumulusException
	{
		return m_pack.getItemData( KEY_PIXELS, Pack.PACK_TYPE_BYTE );
	}
	
	/**
	 *  Converts this Pixmap into an JPEG image.
	 *  @throws CumulusException 
	 */
	public byte[] getAsJPEG() throws CumulusException
	{
		// This overload always goes through native conversion with a 32768 size limit and quality
		// 10. It never returns the stored data unchanged, even for a JPEG pixmap that would fit.
		return getAsJPEG( m_pack, 32768, 0, 10 );
	}
	
	/**
	 *  Converts this Pixmap into an JPEG image.
	 *  @param maxSize		the maximum size (width or height) of the resulting JPEG
	 *  @throws CumulusException 
	 */
	public byte[] getAsJPEG( int maxSize ) throws CumulusException
	{
		// Like the no-argument form, this never takes the stored-JPEG shortcut of the
		// three-argument overload.
		return getAsJPEG( m_pack, maxSize, 0, 10 );
	}
	
	/**
	 *  Converts this Pixmap into an JPEG image.
	 *  @param maxSize		the maximum size (width or height) of the resulting JPEG
	 *  @param rotation		the amount of rotation when a rotated thumbnail is requested
	 *  @param quality		the quality level of the resulting JPEG image 
	 *  @throws CumulusException 
	 */
	public byte[] getAsJPEG( int maxSize, int rotation, int quality ) throws CumulusException
	{
		// A JPEG pixmap within the requested size, without effective rotation and at
		// default quality is returned as stored.
		if ( getCompressMethod() == Pixmap.JPEG
		 &&	 getWidth() <= maxSize && getHeight() <= maxSize
		 && rotation % 4 == 0 && quality == 10 )
			return getData();

		// Otherwise it has to be converted
		else
			return getAsJPEG( m_pack, maxSize, rotation, quality );
	}
	/**
	 *  Converts this Pixmap into a PNG image.
	 *  @param maxSize		the maximum size (width or height) of the resulting PNG
	 *  @param rotation		the amount of rotation when a rotated thumbnail is requested
	 *  @throws CumulusException 
	 */
	public byte[] getAsPNG( int maxSize, int rotation ) throws CumulusException
	{
		return getAsPNG( m_pack, maxSize, rotation );
	}
	private native byte[] getAsPNG( Pack _pack, int maxSize, int rotation ) throws CumulusException;

	/**
	 *  Converts this Pixmap into an JPEG image for the given session.
	 *  @see #getAsJPEG(int, int, int)
	 */
	public byte[] getAsJPEG( CumulusSession session, int maxSize, int rotation, int quality ) throws CumulusException
	{
		return getAsJPEG( maxSize, rotation, quality );
	}

	/**
	 * The public three-argument overload skips this call when the stored JPEG already fits. A
	 * pixmap 800 wide and 600 high with maxSize 1024, quality 10 and a rotation of 0, 4 or -8 (all
	 * give rotation % 4 == 0) is returned as getData().
	 */
	private native byte[] getAsJPEG( Pack _pack, int maxSize, int rotation, int quality ) throws CumulusException;
	
	
	/**
	 *  Returns the quality of the pixmap. This property is only available for compressed pixmaps.
	 *  @throws CumulusException 
	 */
	public int getQuality() throws CumulusException
	{
		return m_pack.getInt( KEY_QUALITY );
	}
	
	
	// ------------------------------------------------------------------------------------------------------
	// JPEG Thumbnail Transcoding
	//

	/**
	 *  Rotates a JPEG image read from a stream, writing the result to another stream.
	 *
	 *  @param  source      the original JPEG image
	 *  @param  destination the destination of the resulting JPEG image
	 *  @param  rotation    the rotation to be applied
	 *  @param  quality    	the quality level of the resulting image
	 *
	 *  @throws CumulusException
	 */
	public native static void rotateJpeg( InputDataStream 	source, 
									      OutputDataStream 	destination, 
									      int 				rotation, 
									      int 				quality ) throws CumulusException;

	/**
	 *  Reads the width, height and bit depth of the JPEG image of the given asset.
	 *  Information that could not be read is returned as -1.
	 *
	 *  @param  imageData the source image
	 *	@return JPEGInfo	the information about the JPEG image
	 */
	public static JPEGInfo readJPEGInfoFromAsset( Asset imageData ) throws CumulusException
	{
		// JPEGInfo turns missing or unreadable items into -1, so callers check each value for -1
		// instead of catching an exception.
		return new JPEGInfo( readJPEGInfoFromAsset1( imageData ) );
	}
	private static final native JPack readJPEGInfoFromAsset1( Asset imageData ) throws CumulusException;

	
	// ------------------------------------------------------------------------------------------------------
	// Thumbnail creation
	//

	/**
	 *  Creates a new pixmap from the given asset, optionally limited in size and rotated.
	 *
	 *  @param  assetData	the source Asset to make a pixmap from
	 *  @param  assetHandlingSet the asset handling set to use
	 *  @param  maxSize	 the maximum size of the pixmap (0 for no limit)
	 *  @param  rotation	 the rotation of the pixmap
	 */
	public static Pixmap createFromAsset( Asset 	assetData,
										  String 	assetHandlingSet ) throws CumulusException
	{
		// Passes 0 for maxSize, which the documented parameter defines as no size limit, and 0 for
		// rotation.
		return new Pixmap( createFromAsset1( assetData, assetHandlingSet, 0, 0 ) );
	}
	public static Pixmap createFromAsset( Asset 	assetData,
										  String 	assetHandlingSet,
										  int  		maxSize,
										  int		rotation ) throws CumulusException
	{
		return new Pixmap( createFromAsset1( assetData, assetHandlingSet, maxSize,
											                              rotation ) );
	}
	private static native Pack createFromAsset1( Asset 	assetData,
												 String assetHandlingSet,
									             int 	maxSize,
									             int	rotation )
									             	throws CumulusException;

	
	/**
	 *  This inner class encapsulates the width, height and bit depth read from a JPEG image.
	 *  Any piece of information that could not be read is -1.
	 */
	public static class JPEGInfo
	{
		/**
		 * These are set only in the constructor and have no setters, so a JPEGInfo does not change
		 * after it is built.
		 */
		private int width;
		private int height;
		private int bitDepth;
		
		JPEGInfo( JPack core )
		{
			// Each value starts at -1, which is what callers see for any item that is not read
			// below.
			width = bitDepth = height = -1;
			
			// hasItem checks that the item is present, and the catch covers getInt failing anyway.
			// In both cases the value stays -1 and no exception leaves the constructor.
			if ( core.hasItem( Pixmap.KEY_WIDTH ) ) {
				try {
					width = core.getInt( Pixmap.KEY_WIDTH);
				}
				catch (JPack.NoSuchElementException e) { 
				}
			}
			if ( core.hasItem( Pixmap.KEY_HEIGHT ) ) {
				try {
					height = core.getInt( Pixmap.KEY_HEIGHT);
				}
				catch (JPack.NoSuchElementException e) { 
				}
			}
			if ( core.hasItem( Pixmap.KEY_BITS_PER_PIXEL ) ) {
				try {
					bitDepth = core.getInt( Pixmap.KEY_BITS_PER_PIXEL);
				}
				catch (JPack.NoSuchElementException e) { 
				}
			}
		}
		
		public int getWidth()
			{ return width; }
		public int getHeight()
			{ return height; }
		public int getBitDepth()
			{ return bitDepth; }
	}

};
