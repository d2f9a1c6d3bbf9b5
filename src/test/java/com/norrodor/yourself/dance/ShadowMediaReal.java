/*
 * Robolectric shadow that sends MediaStore.Images.Media.getBitmap to the framework's own code, so
 * Editor's picture loads get the real pixels and sizes of the test files.
 */
package com.norrodor.yourself.dance;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;
import org.robolectric.util.reflector.Static;

/**
 * Host setup, not app code: Robolectric's own MediaStore.Images.Media.getBitmap gives a blank
 * 100x100 bitmap whatever the Uri, so this shadow runs the framework's real getBitmap, which
 * decodes the file.
 */
@Implements(MediaStore.Images.Media.class)
public class ShadowMediaReal {
	@Implementation
	protected static Bitmap getBitmap(ContentResolver cr, Uri url) {
		// @Direct calls the original method body and skips this shadow; a plain call would land
		// back here and recurse.
		return reflector(MediaReflector.class).getBitmap(cr, url);
	}

	@ForType(MediaStore.Images.Media.class)
	interface MediaReflector {
		@Static
		@Direct
		Bitmap getBitmap(ContentResolver cr, Uri url);
	}
}
