package com.mimetro.touch.utils;

import java.io.IOException;
import java.io.InputStream;

import org.junit.Test;

import static org.junit.Assert.assertNull;

public class ImageUtilsTest {

	/** A stream that cannot be read gives null, not a NullPointerException. */
	@Test
	public void unreadableImageGivesNull() {
		InputStream unreadable = new InputStream() {
			@Override
			public int read() throws IOException {
				throw new IOException("cannot read");
			}
		};
		assertNull(ImageUtils.resizeImage(unreadable, 32, "png"));
	}

	/** Data in no image format gives null, not a NullPointerException. */
	@Test
	public void noImageGivesNullIco() {
		assertNull(ImageUtils.convertToIco("not an image".getBytes()));
	}
}
