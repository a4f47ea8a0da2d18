package com.mimetro.touch.utils;

import com.googlecode.pngtastic.core.PngImage;
import com.googlecode.pngtastic.core.PngLayerer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.imageio.ImageIO;

import net.sf.image4j.codec.ico.ICOEncoder;

import org.imgscalr.Scalr;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ImageUtils {

	private final static Logger log = LoggerFactory.getLogger(ImageUtils.class);

	private ImageUtils() {
	}

	/**
	 * Images whose sides are both within size keep their original dimensions. Otherwise the
	 * shorter side is scaled to size and the longer side is center-cropped, giving a size×size
	 * square. Returns null if reading or writing fails.
	 */
	public static byte[] resizeImage(InputStream in, int size, String format) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		BufferedImage thumbnail = null;
		try {
			thumbnail = ImageIO.read(in);
		} catch (IOException e) {
			e.printStackTrace();
		}
		if (thumbnail == null) {
			return null;
		}
		final int width = thumbnail.getWidth();
		final int height = thumbnail.getHeight();
		if (width > size || height > size) {
			if (width > height) {
				thumbnail = Scalr.resize(thumbnail, Scalr.Mode.FIT_TO_HEIGHT, size);
				// Example: 800×400 with size 200 scales to 400×200, then crops from x = 200 − 100
				// = 100 to 200×200.
				thumbnail = Scalr.crop(thumbnail, thumbnail.getWidth() / 2 - size / 2, 0, size, size);
			} else {
				thumbnail = Scalr.resize(thumbnail, Scalr.Mode.FIT_TO_WIDTH, size);
				thumbnail = Scalr.crop(thumbnail, 0, thumbnail.getHeight() / 2 - size / 2, size, size);
			}
		}
		try {
			ImageIO.write(thumbnail, format, baos);
			baos.flush();
			return baos.toByteArray();
		} catch (IOException e) {
			log.error(e.getMessage());
			return null;
		} finally {
			try {
				baos.close();
			} catch (IOException e) {
				log.error(e.getMessage());
			}
		}
	}

	/**
	 * Returns null when writing the layered PNG fails.
	 */
	public static byte[] layerPngs(PngImage thumbnailFavicon, PngImage transparentFavicon) {
		try(ByteArrayOutputStream outputBytes = new ByteArrayOutputStream()) {
			PngImage finalFaviconImage = new PngLayerer().layer(thumbnailFavicon, transparentFavicon, 0, true );
			finalFaviconImage.writeDataOutputStream(outputBytes);
			return outputBytes.toByteArray();
		} catch (IOException e) {
			log.error(e.getMessage());
			return null;
		}
	}

	/**
	 * Returns null when the data is no readable image, or on an IOException while reading or
	 * encoding.
	 */
	public static byte[] convertToIco(byte[] data){
		try(ByteArrayOutputStream os = new ByteArrayOutputStream()){
			BufferedImage bufferedImage = ImageIO.read(new ByteArrayInputStream(data));
			if (bufferedImage == null) {
				return null;
			}
			ICOEncoder.write(bufferedImage, os);
			return os.toByteArray();
		}catch(IOException e){
			log.error(e.getMessage());
		}
		return null;
	}

}
