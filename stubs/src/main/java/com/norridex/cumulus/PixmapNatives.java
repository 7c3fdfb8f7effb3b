/*
 * Stand-in for the natives of Pixmap in the client's runtime (see standin.NativesAgent): image
 * information read with the Java image readers.
 */
package com.norridex.cumulus;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;

import com.norridex.cumulus.utils.JPack;

public class PixmapNatives {
	/** width, height and bits per pixel of the asset's image */
	public static JPack readJPEGInfoFromAsset1(Asset imageData) {
		File file = AssetNatives.of(imageData);
		BufferedImage image;
		try {
			image = ImageIO.read(file);
		} catch (IOException e) {
			image = null;
		}
		if (image == null) {
			throw new CumulusException("no image: " + file);
		}
		JPack info = JPack.newRecordPack();
		info.putInt(JPack.buildKey("TWid"), image.getWidth());
		info.putInt(JPack.buildKey("THei"), image.getHeight());
		info.putInt(JPack.buildKey("TBpp"), image.getColorModel().getPixelSize());
		return info;
	}
}
