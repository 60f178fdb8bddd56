package zalravik.crosswords_mania.etc;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

/**
 * Bitmap helpers: avatars built from their layer drawables, and sampled decoding of images.
 */
public class PhoneMemory {

	/**
	 * Builds an avatar from its code: five layers of two digits each, layer 0 first, e.g.
	 * "0312070016" is avatar_0_3, avatar_1_12, avatar_2_7, avatar_3_0 and avatar_4_16 drawn over
	 * each other (the same drawing as CreateAvatarActivity). A shorter code draws the layers it has.
	 */
	public static Drawable generateAvatarBitmap(Context context, String code) {
		Bitmap avatar = null;
		Canvas canvas = null;
		Paint paint = new Paint();
		paint.setFilterBitmap(false);
		for (int i = 0; i < 5 && 2 * i + 2 <= code.length(); i++) {
			int index = Integer.parseInt(code.substring(2 * i, 2 * i + 2));
			Bitmap layer = generateAvatarTypeBitmap(context, i, index);
			if (i == 0) {
				avatar = layer.copy(Bitmap.Config.ARGB_8888, true);
				canvas = new Canvas(avatar);
			} else if (layer != null) {
				canvas.drawBitmap(layer, 0, 0, paint);
			}
		}
		return new BitmapDrawable(context.getResources(), avatar);
	}

	/**
	 * Decodes drawable avatar_<layer>_<index>, or avatar_<layer>_0 when there is no such part;
	 * null when the layer has neither.
	 */
	public static Bitmap generateAvatarTypeBitmap(Context context, int layer, int index) {
		int id = context.getResources().getIdentifier("avatar_" + layer + "_" + index, "drawable", context.getPackageName());
		if (id == 0) {
			id = context.getResources().getIdentifier("avatar_" + layer + "_0", "drawable", context.getPackageName());
		}
		return id == 0 ? null : decodeResource(context, id);
	}

	public static Bitmap decodeResource(Context context, int resId) {
		return BitmapFactory.decodeResource(context.getResources(), resId);
	}

	/**
	 * Width divided by height of the drawable's bitmap.
	 */
	public static float getAspectRatio(Context context, int resId) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeResource(context.getResources(), resId, options);
		return (float) options.outWidth / options.outHeight;
	}

	/**
	 * Decodes the file at a power-of-two reduction that still covers reqWidth x reqHeight.
	 */
	public static Bitmap decodeSampledBitmapFromResource(String filePath, int reqWidth, int reqHeight) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(filePath, options);
		int inSampleSize = 1;
		while (options.outWidth / (inSampleSize * 2) >= reqWidth && options.outHeight / (inSampleSize * 2) >= reqHeight) {
			inSampleSize *= 2;
		}
		options.inSampleSize = inSampleSize;
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(filePath, options);
	}
}
