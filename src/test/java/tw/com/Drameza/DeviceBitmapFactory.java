package tw.com.Drameza;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBitmapFactory;

import java.io.InputStream;

/**
 * Decodes as a device does: data that can't be decoded, such as a photo file read while a
 * download still writes it, gives null where Robolectric's own decoding throws.
 */
@Implements(BitmapFactory.class)
public class DeviceBitmapFactory extends ShadowBitmapFactory {

	@Implementation
	protected static Bitmap decodeStream(InputStream is) {
		try {
			return ShadowBitmapFactory.decodeStream(is);
		}
		catch (RuntimeException e) {
			return null;
		}
	}
}
