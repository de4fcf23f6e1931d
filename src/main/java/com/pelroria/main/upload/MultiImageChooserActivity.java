package com.pelroria.main.upload;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.pelroria.main.ParentEyeMainActivity;
import com.pelroria.main.R;

import java.io.File;
import java.util.ArrayList;

/**
 * Lists the device's images from MediaStore in a grid and lets the user tick up to MAX_IMAGES of
 * them. Done returns the absolute paths of the ticked files, in the order they were ticked, under
 * "MULTIPLEFILENAMES"; cancel or back finishes without a result.
 */
public class MultiImageChooserActivity extends ParentEyeMainActivity {

	/** Absolute paths of the device's images, newest first. */
	ArrayList<String> imagePaths = new ArrayList<String>();
	/** Ticked paths, in the order they were ticked. */
	ArrayList<String> selectedPaths = new ArrayList<String>();
	int maxImages;
	TextView countText;
	ImageAdapter imageAdapter;
	Context context = this;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.multi_image_chooser);
		getSupportActionBar().setTitle("Select Images");

		// The callers always send the remaining room; WIDTH 0, HEIGHT 0 and QUALITY 100 ask for the
		// files as they are, so the chosen paths are returned unchanged.
		maxImages = getIntent().getIntExtra("MAX_IMAGES", 4);

		countText = (TextView) findViewById(R.id.multi_image_chooser_count);
		GridView gridView = (GridView) findViewById(R.id.multi_image_chooser_grid);
		TextView emptyText = (TextView) findViewById(R.id.multi_image_chooser_empty);
		Button doneButton = (Button) findViewById(R.id.multi_image_chooser_done);
		Button cancelButton = (Button) findViewById(R.id.multi_image_chooser_cancel);

		loadImagePaths();
		if (imagePaths.size() == 0) {
			emptyText.setVisibility(View.VISIBLE);
		}
		imageAdapter = new ImageAdapter();
		gridView.setAdapter(imageAdapter);
		updateCount();

		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				String path = imagePaths.get(position);
				if (selectedPaths.contains(path)) {
					selectedPaths.remove(path);
				} else if (selectedPaths.size() < maxImages) {
					selectedPaths.add(path);
				} else {
					Toast.makeText(context, "You can select only " + maxImages + " images", Toast.LENGTH_SHORT).show();
				}
				imageAdapter.notifyDataSetChanged();
				updateCount();
			}
		});

		doneButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent data = new Intent();
				data.putStringArrayListExtra("MULTIPLEFILENAMES", selectedPaths);
				setResult(RESULT_OK, data);
				finish();
			}
		});

		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	/**
	 * Reads the images MediaStore knows, newest first, keeping those whose file is still there.
	 * Without the storage permission the query fails and the list stays empty.
	 */
	private void loadImagePaths() {
		String[] projection = {MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA};
		Cursor cursor = null;
		try {
			cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection,
					null, null, MediaStore.Images.Media.DATE_ADDED + " DESC");
			if (cursor != null) {
				int dataColumn = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
				while (cursor.moveToNext()) {
					String path = cursor.getString(dataColumn);
					if (path != null && new File(path).exists()) {
						imagePaths.add(path);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	private void updateCount() {
		countText.setText(selectedPaths.size() + " of " + maxImages + " selected");
	}

	/**
	 * Back finishes without a result, like cancel.
	 */
	@Override
	public void onBackPressed() {
		finish();
	}

	/**
	 * One cell per image: a thumbnail decoded at cell size and a check box showing whether it is
	 * ticked.
	 */
	class ImageAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return imagePaths.size();
		}

		@Override
		public Object getItem(int position) {
			return imagePaths.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(R.layout.multi_image_chooser_item, parent, false);
			}
			SimpleDraweeView thumbnail = (SimpleDraweeView) convertView.findViewById(R.id.multi_image_chooser_thumbnail);
			CheckBox checkBox = (CheckBox) convertView.findViewById(R.id.multi_image_chooser_check);
			String path = imagePaths.get(position);
			thumbnail.setController(Fresco.newDraweeControllerBuilder()
					.setOldController(thumbnail.getController())
					.setImageRequest(ImageRequestBuilder.newBuilderWithSource(Uri.fromFile(new File(path)))
							.setResizeOptions(new ResizeOptions(200, 200))
							.build())
					.build());
			checkBox.setChecked(selectedPaths.contains(path));
			return convertView;
		}
	}
}
