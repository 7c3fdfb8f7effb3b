package com.norridex.cumulus.utils;

import com.norridex.cumulus.Item;

import java.awt.image.BufferedImage;
import java.awt.image.DataBufferInt;
import java.io.File;

/**
 * Wraps a native pixmap reached through m_native. The edit methods return nothing and act on this
 * pixmap.
 */
public class ImagingPixmap
{
    /** The image orientation. This defines how the image should be flipped. */
    public static enum FlipDirection
    {
        /** Horizontal axis */
        HORIZONTAL(0),
        /** Vertical axis */
        VERTICAL(1);

        /**
         * The id, not the ordinal, is what the native calls receive, so each value must stay
         * unchanged.
         */
        int id;

        private FlipDirection(int id)
        {
            this.id = id;
        }

        public int getID() { return id; }
    }

    /** The rotation angle. */
    public static enum RotateAngle
    {
        /** 90 degrees clockwise rotation */
        CW_90(1),
        /** 180 degrees clockwise rotation */
        CW_180(2),
        /** 270 degrees clockwise rotation */
        CW_270(3);

        /**
         * Ids run from 1 to 3 and are passed unchanged to rotate1.
         */
        int id;

        private RotateAngle(int id)
        {
            this.id = id;
        }

        public int getID() { return id; }
    }

    /** Compression used when saving. */
    public static enum Compression
    {
        /** No compression */
        NONE(0),
        /** ZIP compression (Flate) */
        FLATE(1),
        /** RLE compression */
        RLE(2),
        /** JPEG compression */
        JPEG(3);

        int id;

        private Compression(int id)
        {
            this.id = id;
        }

        public int getID() { return id; }
    }

    /** Possible Pixmap formats */
    public static enum Format
    {
        /** JPEG Pixmap Format */
        JPEG(0),
        /**  TIF Pixmap Format */
        TIFF(1),
        /**  BMP Pixmap Format */
        BMP(2),
        /**  PDF Pixmap Format */
        PDF(3),
        /**  SCT Pixmap Format */
        SCT(4),
        /**  PNG Pixmap Format */
        PNG(5),
        /**  PCX Pixmap Format */
        PCX(6),
        /**  GIF Pixmap Format */
        GIF(7);

        int id;

        private Format(int id)
        {
            this.id = id;
        }

        public int getID() { return id; }
    }

    /** Filter definitions used to modify images. */
    public static enum Filter
    {
        /** Average filter */
        AVERAGE         (0),

        /** Median filter */
        MEDIAN          (1),

        /** Gaussian filter */
        GAUSS           (2),

        /** Sharpen filter */
        SHARP           (3),

        /** Unsharp filter */
        UNSHARP         (4),

        /** Add noise */
        ADD_NOISE       (5);


        int id;

        private Filter(int id)
        {
            this.id = id;
        }

        public int getID() { return id; }

        /**
         * Linear search over the constants. An unknown id throws EnumConstantNotPresentException
         * instead of returning null.
         */
        public static Filter find(int id)
        {
            for (Filter f : ImagingPixmap.Filter.values())
                if (f.id == id)
                    return f;

            throw new EnumConstantNotPresentException(Filter.class, "Unknown id=" + id);
        }
    }

    /** The available colorspace identifiers */
    public static enum ColorSpace
    {
        /** NONE */
        NONE                (0, false),
        /** CIEXYZ */
        XYZ                 (1, false),
        /** L*a*b */
        Lab                 (2, true),
        /** CIELuv */
        Luv                 (3, false),
        /** YCbCr */
        YCbCr               (4, false),
        /** YCbYxy */
        YCbYxy              (5, false),
        /** RGB */
        RGB                 (6, true),
        /** GRAYSCALE */
        GRAYSCALE           (7, true),
        /** HSV */
        HSV                 (8, false),
        /** HLS */
        HLS                 (9, false),
        /** CMYK */
        CMYK                (10, true),
        /** CMY */
        CMY                 (11, false),
        /** YUV */
        YUV                 (12, false),
        /** YIQ */
        YIQ                 (13, false),
        /** LINEART */
        LINEART             (14, false),
        /** RGBA */
        RGBA                (15, true),
        /** (Grey scale) + alpha */
        GRAYA               (16, false);


        private int id;
        /**
         * True only for Lab, RGB, GRAYSCALE, CMYK and RGBA. save rejects every other colour space
         * before calling native code.
         */
        private boolean supportsSaving;

        private ColorSpace(int id, boolean supportsSaving)
        {
            this.id = id;
            this.supportsSaving = supportsSaving;
        }

        /**
         * Used by getColorSpace. An id the enum does not know throws instead of returning null.
         */
        static ColorSpace find(int id)
        {
            for (ColorSpace c : ImagingPixmap.ColorSpace.values())
                if (c.id == id)
                    return c;

            throw new EnumConstantNotPresentException(ColorSpace.class, "Unknown id=" + id);
        }

        public int getID() { return id; }
    }

    /**
     * Handle to the native pixmap. The constructor is private, so only this class or native code
     * can create instances.
     */
    private int m_native = 0;

    /** Don't publicly instantiate */
    private ImagingPixmap(int ptr)
    {
        m_native = ptr;
    }
    
    /** Returns the pixmap of a given <code>Item</code> */
    public static ImagingPixmap getPixmap(Item item)
    {
        return getPixmap1(item);
    }

    /** The native implementation of {@link #getPixmap} */
    private native static ImagingPixmap getPixmap1(Item item);

    /** Returns the Pixmap height */
    public int getHeight()
    {
        return getHeight1();
    }

    /** The native implementation of {@link #getHeight} */
    private native int getHeight1();
    
    /** Returns the Pixmap width */
    public int getWidth()
    {
        return getWidth1();
    }

    /** The native implementation of {@link #getWidth} */
    private native int getWidth1();

    /** Returns the Pixmap color depth (bpp) */
    public int getColorDepth()
    {
        return getColorDepth1();
    }

    /** The native implementation of {@link #getColorDepth} */
    private native int getColorDepth1();
    
    /** Returns the Pixmap colorspace */
    public ColorSpace getColorSpace()
    {
        return ColorSpace.find(getColorSpace1());
    }

    /** The native implementation of {@link #getColorSpace} */
    private native int getColorSpace1();
    
    
    /**
     * Copies the Pixmap data into the given buffer.
     * @param databuffer - the data buffer. It must have the size of width*height
     */
    private void copyTo(int[] databuffer)
    {
        // Needs one int per pixel, e.g. 640 x 480 needs 307200 entries.
        copyTo1(databuffer);
    }

    /** The native implementation of {@link #copyTo(int[])} */
    private native void copyTo1(int[] databuffer);

    /** Returns the <code>BufferedImage</code> of the Pixmap */
    public BufferedImage getBufferedImage()
    {
        int imagetype;
        // Depths 1, 8 and 24 get an image without alpha. Any other depth, e.g. 32, gets ARGB.
        switch (getColorDepth1())
        {
            case 1:
            case 8:
            case 24:
                imagetype = BufferedImage.TYPE_INT_RGB;
                break;

            default:
                imagetype = BufferedImage.TYPE_INT_ARGB;
        }

        // The image is sized from the native width and height, so its int raster holds exactly the
        // width*height values copyTo needs.
        BufferedImage image = new BufferedImage(getWidth1(), getHeight1(), imagetype);
        // Both TYPE_INT types are backed by a DataBufferInt, and getData returns the live backing
        // array, so copyTo fills the image directly.
        int[] int_data = ((DataBufferInt) (image.getRaster().getDataBuffer())).getData();

        copyTo(int_data);

        return image;
    }

    /**
     * Crops the Pixmap.
     * A negative x or y is clamped to 0 and reduces width or height by the same amount.
     */
    public void crop(int x, int y, int width, int height)
    {
        // Clamping keeps the right and bottom edges in place, e.g. crop(-10, 5, 100, 50) becomes
        // crop1(0, 5, 90, 50). If -x is at least width, a zero or negative width is passed on
        // unchanged.
        crop1(Math.max(x, 0), Math.max(y, 0),
                x < 0 ? width + x : width,
                y < 0 ? height + y : height);
    }

    /** The native implementation of {@link #crop} */
    private native void crop1(int x, int y, int width, int height);

    /** Rotates the image */
    public void rotate(RotateAngle rotateAngle)
    {
        rotate1(rotateAngle.id);
    }

    /** The native implementation of {@link #rotate(RotateAngle)} */
    private native void rotate1(int rotateAngle);

    /** Flips the image */
    public void flip(FlipDirection direction)
    {
        flip1(direction.id);
    }

    /** The native implementation of {@link #flip(FlipDirection)} */
    private native void flip1(int direction);

    /**
     * Scales the image to new dimension
     *
     * @param width sets the new width in pixels
     * @param height sets the new height in pixels
     */
    public void scale(int width, int height)
    {
        // Flags are always 0 here.
        scale1(width, height, 0);
    }

    /** The native implementation of {@link #scale} */
    private native void scale1(int width, int height, int flags);

    /**
     * Applies a filter to the image.
     * @param filter - the filter type
     * @param radius - the filter radius
     * @param strength - the filter strength
     */
    public void filter(Filter filter, double radius, double strength)
    {
        // A null buffer is passed, so only the native pixmap data is given.
        filter1(filter.id, radius, strength, null);
    }

    /**
     * The image must be backed by a DataBufferInt, i.e. a TYPE_INT image, or the cast throws
     * ClassCastException. A null image throws NullPointerException. The same holds for the other
     * BufferedImage overloads.
     */
    public void filter(Filter filter, double radius, double strength, BufferedImage image)
    {
        filter1(filter.id, radius, strength, ((DataBufferInt) (image.getRaster().getDataBuffer())).getData());
    }

    /** The native implementation of {@link #filter(Filter, double, double)} */
    private native void filter1(int filter, double radius, double strength, int[] databuffer);

    /**
     * Adjusts the brightness and contrast of the image.
     *
     * @param brightness: new brightness
     * @param contrast: new contrast
     * @param preserveColors: preserves the colors if true
     */
    public void adjustBrightnessContrast(double brightness, double contrast, boolean preserveColors)
    {
        adjustBrightnessContrast1(brightness, contrast, preserveColors, null);
    }

    public void adjustBrightnessContrast(double brightness, double contrast, boolean preserveColors, BufferedImage image)
    {
        adjustBrightnessContrast1(brightness, contrast, preserveColors, ((DataBufferInt) (image.getRaster().getDataBuffer())).getData());
    }

    /** The native implementation of {@link #adjustBrightnessContrast(double, double, boolean)} */
    private native void adjustBrightnessContrast1(double brightness, double contrast, boolean preserveColors, int[] databuffer);

    
    /**
     * Adjusts the gamma value of the image.
     * @param gamma: mapping parameter
     * @param preserveColors: preserves the colors if true
     */
    public void adjustGamma(double gamma, boolean preserveColors)
    {
        adjustGamma1(gamma, preserveColors, null);
    }

    public void adjustGamma(double gamma, boolean preserveColors, BufferedImage image)
    {
        adjustGamma1(gamma, preserveColors, ((DataBufferInt) (image.getRaster().getDataBuffer())).getData());
    }

    /** The native implementation of {@link #adjustGamma(double, boolean)} */
    private native void adjustGamma1(double gamma, boolean preserveColors, int[] databuffer);
    
  
    /** Adjusts the colors of the image using the given factors. */
    public void adjustColors(double[] factors)
    {
        adjustColors1(factors, null);
    }

    public void adjustColors(double[] factors, BufferedImage image)
    {
        adjustColors1(factors, ((DataBufferInt) (image.getRaster().getDataBuffer())).getData());
    }

    /** The native implementation of {@link #adjustColors(double[])} */
    private native void adjustColors1(double[] factors, int[] databuffer);
    
    /**
     * Saves the image.
     * The colour space must support saving.
     */
    public void save(File file, Format format, ColorSpace colorspace, Compression compression, int quality)
    {
        // Checked before any native call, so an unsupported colour space throws
        // InvalidParameterException and nothing is written.
        if (!colorspace.supportsSaving)
            throw new InvalidParameterException("Invalid ColorSpace " + colorspace);
        
        // A relative File is resolved against the current working directory before the path is
        // passed on.
        save1(file.getAbsolutePath(), format.id, colorspace.id, compression.id, quality);
    }
    

    /** The native implementation of {@link #save} */
    private native void save1(String filename, int format, int colorspace, int compression, int quality);
    
    /** Return the display name of a <code>ColorSpace</code> */
    public static String getColorSpaceName(ColorSpace colorSpace)
    {
    	// Only the savable colour spaces plus GRAYA and LINEART have names. Note that GRAYSCALE
    	// shows as "Gray", and all other values give "Unknown Colorspace".
    	switch (colorSpace)
    	{
    		case CMYK:
    			return "CMYK";
    		case Lab:
    			return "Lab";
    		case RGB:
    			return "RGB";
    		case RGBA:
    			return "RGBA";
    		case GRAYSCALE:
    			return "Gray";
    		case GRAYA:
    			return "GrayA";
    		case LINEART:
    			return "Lineart";
    		default:
    			return "Unknown Colorspace";
    	}
    }

    /**
     * Native resources are freed only when the garbage collector finalizes this object, so their
     * release time is not predictable.
     */
    @Override
    protected void finalize() throws Throwable
    {
        finalizeNative1();
        super.finalize();
    }
    private native void finalizeNative1();
}
