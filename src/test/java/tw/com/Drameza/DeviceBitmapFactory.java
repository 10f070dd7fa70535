package tw.com.Drameza;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.GraphicsShadowPicker;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowNativeBitmapFactory;

import java.io.InputStream;

/**
 * Decodes as a device does: data that can't be decoded, such as a photo file read while a
 * download still writes it, gives null where Robolectric's own decoding throws.
 */
@Implements(value = BitmapFactory.class, shadowPicker = DeviceBitmapFactory.Picker.class)
public class DeviceBitmapFactory extends ShadowBitmapFactory {

	/** Native graphics keep their own decoding, which already answers as a device does. */
	public static final class Picker extends GraphicsShadowPicker<Object> {
		public Picker() {
			super(DeviceBitmapFactory.class, ShadowNativeBitmapFactory.class);
		}
	}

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
