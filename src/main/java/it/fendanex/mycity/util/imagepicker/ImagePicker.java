package it.fendanex.mycity.util.imagepicker;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

import androidx.fragment.app.Fragment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Lets the user pick an image from the gallery or, when the camera is offered, take a photo, through
 * the system's pickers, and hands each picked image to the listener as a Uri.
 */
public class ImagePicker {

    /** The pickers' activity result. */
    public static final int REQUEST_CODE_PICK = 771;
    /** The storage permission the screens ask before picking: once it is granted the pick goes on. */
    public static final int REQUEST_CODE_PERMISSION = 69;

    /**
     * The fragment may be null, and then the activity starts the picker. The activity is always
     * needed for the cache dir.
     */
    private final Activity activity;
    private final Fragment fragment;
    private final OnImagePickedListener listener;
    private final boolean withCamera;
    private final boolean multiple;

    public ImagePicker(Activity activity, Fragment fragment, OnImagePickedListener listener, boolean withCamera, boolean multiple) {
        this.activity = activity;
        this.fragment = fragment;
        this.listener = listener;
        this.withCamera = withCamera;
        this.multiple = multiple;
    }

    public void choosePicture() {
        Intent gallery = new Intent(Intent.ACTION_GET_CONTENT)
                .setType("image/*")
                .addCategory(Intent.CATEGORY_OPENABLE)
                .putExtra(Intent.EXTRA_ALLOW_MULTIPLE, multiple);
        // EXTRA_ALLOW_MULTIPLE is only a request. A picker may still return a single image.
        Intent chooser = Intent.createChooser(gallery, "Scegli un'immagine");
        if (withCamera) {
            // The camera is one more choice in the chooser. With no output file, it returns the
            // photo as a bitmap in the "data" extra.
            chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[]{new Intent(MediaStore.ACTION_IMAGE_CAPTURE)});
        }
        if (fragment != null) {
            // The result goes back to whichever of the two started the picker, so that one must
            // forward it to handleActivityResult.
            fragment.startActivityForResult(chooser, REQUEST_CODE_PICK);
        } else {
            activity.startActivityForResult(chooser, REQUEST_CODE_PICK);
        }
    }

    /**
     * resultCode comes before requestCode, the reverse of onActivityResult, so callers must swap
     * them.
     */
    public void handleActivityResult(int resultCode, int requestCode, Intent data) {
        if (requestCode != REQUEST_CODE_PICK || resultCode != Activity.RESULT_OK || data == null) {
            return;
        }
        ClipData clip = data.getClipData();
        // ClipData is checked first and the branches exclude each other, so each image is reported
        // once even when a picker also fills getData.
        if (clip != null) {
            for (int i = 0; i < clip.getItemCount(); i++) {
                listener.onImagePicked(clip.getItemAt(i).getUri());
            }
        } else if (data.getData() != null) {
            listener.onImagePicked(data.getData());
        } else if (data.getExtras() != null && data.getExtras().get("data") instanceof Bitmap) {
            // The camera without an output file answers with the photo itself.
            File photo = new File(activity.getCacheDir(), "photo_" + System.currentTimeMillis() + ".jpg");
            try (FileOutputStream out = new FileOutputStream(photo)) {
                ((Bitmap) data.getExtras().get("data")).compress(Bitmap.CompressFormat.JPEG, 90, out);
                listener.onImagePicked(Uri.fromFile(photo));
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public void handlePermission(int requestCode, int[] grantResults) {
        // grantResults is empty when the request was interrupted. Only the first permission is
        // looked at.
        if (requestCode == REQUEST_CODE_PERMISSION && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            choosePicture();
        }
    }
}
