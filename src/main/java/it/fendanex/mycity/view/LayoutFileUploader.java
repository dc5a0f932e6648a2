/*
 * Builds an attachment picker from a button and a RecyclerView list of chosen file Uris. Tapping
 * the button opens a system chooser for any content type, but only when write-storage permission
 * is already granted; otherwise it asks for that permission and does nothing more. The chosen file
 * does not come back here: the hosting activity receives the result under
 * Env.REQUEST_CODE_PICK_FILE and must call addFile. The files list is shared by addFile, the
 * delete callback and getFiles, and every change is pushed to the FileUploadAdapter so the rows
 * redraw. The two constructors differ only in where the views are looked up.
 */
package it.fendanex.mycity.view;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.View;
import android.widget.LinearLayout;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import it.fendanex.mycity.R;
import it.fendanex.mycity.controllers.activities.MyCityActivity;
import it.fendanex.mycity.util.Env;
import it.fendanex.mycity.view.adapters.FileUploadAdapter;

import java.util.ArrayList;
import java.util.List;

public class LayoutFileUploader {

	private RecyclerView recyclerView;
	/**
	 * Backing list of picked Uris, in the order they were added; the adapter's row positions are
	 * indexes into it.
	 */
	private List<Uri> files;
	private LinearLayout button;

	public LayoutFileUploader(final MyCityActivity activity) {
		recyclerView = activity.findViewById(R.id.layout_file_upload_button_files);
		button = activity.findViewById(R.id.layout_file_upload_button);
		files = new ArrayList<>();
		recyclerView.setLayoutManager(new LinearLayoutManager(activity));
		recyclerView.setAdapter(new FileUploadAdapter(activity, new FileUploadAdapter.OnFileActionListener() {
			@Override
			public void onFileSelected(int index, Uri file) {

			}

			@Override
			public void onFileDeleted(int index, Uri file) {
				// Removes by position, via List.remove(int), so the adapter's index must match
				// this list; after deleting index 0 of [a, b], b moves to index 0.
				files.remove(index);
				((FileUploadAdapter) recyclerView.getAdapter()).setFiles(files);
			}
		}));

		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The permission is only checked at tap time. Once it is granted, nothing here
				// reopens the chooser, so the user has to tap again.
				if (ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) ==
						PackageManager.PERMISSION_GRANTED) {
					Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
					intent.setType("*/*");
					Intent chooser = Intent.createChooser(intent, "Seleziona allegati");
					activity.startActivityForResult(chooser, Env.REQUEST_CODE_PICK_FILE);
				} else {
					ActivityCompat.requestPermissions(activity,
							new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE },
							69);
					return;
				}
			}
		});

		button.setBackgroundColor(activity.myCityApplication.PRIMARY_COLOR);
	}

	/**
	 * Same setup as above, but the views are found inside v, such as an inflated layout or
	 * fragment root, instead of the activity's content.
	 */
	public LayoutFileUploader(final MyCityActivity activity, View v) {
		recyclerView = v.findViewById(R.id.layout_file_upload_button_files);
		button = v.findViewById(R.id.layout_file_upload_button);
		files = new ArrayList<>();
		recyclerView.setLayoutManager(new LinearLayoutManager(activity));
		recyclerView.setAdapter(new FileUploadAdapter(activity, new FileUploadAdapter.OnFileActionListener() {
			@Override
			public void onFileSelected(int index, Uri file) {

			}

			@Override
			public void onFileDeleted(int index, Uri file) {
				files.remove(index);
				((FileUploadAdapter) recyclerView.getAdapter()).setFiles(files);
			}
		}));

		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) ==
						PackageManager.PERMISSION_GRANTED) {
					Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
					intent.setType("*/*");
					Intent chooser = Intent.createChooser(intent, "Seleziona allegati");
					activity.startActivityForResult(chooser, Env.REQUEST_CODE_PICK_FILE);
				} else {
					ActivityCompat.requestPermissions(activity,
							new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE },
							69);
					return;
				}
			}
		});

		button.setBackgroundColor(activity.myCityApplication.PRIMARY_COLOR);
	}

	/**
	 * Replaces the chooser-opening handler installed by the constructor, so the button stops
	 * launching the picker unless the new listener does it.
	 */
	public void setOnClickListener(View.OnClickListener listener) {
		button.setOnClickListener(listener);
	}

	public void addFile(Uri uri) {
		files.add(uri);
		((FileUploadAdapter) recyclerView.getAdapter()).setFiles(files);
	}
	/**
	 * Returns the live list, so changes made by the caller affect what the adapter shows at its
	 * next refresh.
	 */
	public List<Uri> getFiles(){
		return files;
	}
}
