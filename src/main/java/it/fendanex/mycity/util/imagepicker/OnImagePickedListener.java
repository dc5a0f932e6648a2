/*
 * Callback contract for delivering the Uri of a picked image.
 */
package it.fendanex.mycity.util.imagepicker;

import android.net.Uri;

public interface OnImagePickedListener {
	public void onImagePicked(Uri uri);
}
