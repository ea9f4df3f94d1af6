/*
 * Shows details of one file or folder named by fileUri: name, type, size, created and modified
 * dates, location and, for pictures, a preview. onCreateView builds the view once and binds what
 * the URI alone gives; initViews then starts a FileInfoLoadTask guarded by the dirty flag, and
 * updateView clears that flag. Footer buttons built in onResume send share, copy, move and delete
 * through FileActionManager, and onResult reloads on action 102 or goes back on action 101. The
 * fragment registers with FileActionManager in onCreate and unregisters in onDestroy.
 */
package com.beltevia.mlwg3.explorer;

import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.beltevia.mlwg3.R;
import com.beltevia.mlwg3.fileops.FileActionManager;
import com.beltevia.mlwg3.fileops.TransferState;
import com.beltevia.mlwg3.fileops.TransferMode;
import com.beltevia.mlwg3.fileops.ResultCallback;
import com.beltevia.mlwg3.files.BackupSettings;
import com.beltevia.mlwg3.files.FileEntry;
import com.beltevia.mlwg3.files.FileType;
import com.beltevia.mlwg3.files.FileUtils;
import com.beltevia.mlwg3.files.MediaItem;
import com.beltevia.mlwg3.photo.RecyclingImageView;
import com.beltevia.mlwg3.view.BarButton;
import com.beltevia.mlwg3.view.BaseFragment;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class FileInfoFragment extends BaseFragment implements ResultCallback {

	/**
	 * setFileUri resets this to null; while it is null, bindFileInfo leaves dates, location and
	 * size unset.
	 */
	FileEntry fileItem;
	Uri fileUri;
	
	private View previewSection;
	private View sizeSection;
	private TextView nameLabel;
	private TextView typeLabel;
	private TextView sizeLabel;
	private TextView createdLabel;
	private TextView modifiedLabel;
	private TextView locationLabel;
	
	/**
	 * The fragment itself is passed as the ResultCallback for the share dialog.
	 */
	static void shareFile(FileInfoFragment fragment) {
		FileActionManager.getInstance().showShareDialog(fragment.fileUri, fragment);
	}
	
	static void copyFile(FileInfoFragment fragment) {
		// Copy and move differ only in mode; both send a TransferState holding this one URI to
		// startCopy.
		TransferState operation = new TransferState();
		operation.getUris().add(fragment.fileUri);
		operation.mode = TransferMode.COPY;
		FileActionManager.getInstance().startCopy(operation, fragment);
	}
	
	/**
	 * Reads the kind from the URI first: a trailing slash marks a directory, which hides both
	 * preview and size; otherwise the type comes from the file name and only pictures keep the
	 * preview. Date, location and size labels are filled only once fileItem is set. Any exception
	 * is printed and stops binding, leaving later labels as they were.
	 */
	final void bindFileInfo(){
		try {
			boolean isDirectory = false;
			FileType fileType;
			String fileName;
			isDirectory = fileUri.toString().endsWith("/");
			// Directory is the default type and is kept only for URIs ending in a slash; files
			// overwrite it below.
			fileType = FileType.Directory;
			fileName = fileUri.getLastPathSegment();
			nameLabel.setText(fileName);
			if (isDirectory){
				previewSection.setVisibility(View.GONE);
				sizeSection.setVisibility(View.GONE);
			} else {
				sizeSection.setVisibility(View.VISIBLE);
				fileType = BackupSettings.getFileType(fileName);
				if (fileType == FileType.Picture){
					previewSection.setVisibility(View.VISIBLE);
				} else {
					previewSection.setVisibility(View.GONE);
				}
				// Size is cleared first so no value from an earlier bind shows before fileItem
				// arrives.
				sizeLabel.setText("");
			}
			String typeDesc = "";
			// Video_Ex and Audio_Ex share labels with Video and Audio; any type not listed gets
			// the unknown label.
			switch (fileType){
			case Video:
			case Video_Ex:
				typeDesc = BackupSettings.getString(R.string.video);
				break;
			case Audio:
			case Audio_Ex:
				typeDesc = BackupSettings.getString(R.string.music);
				break;
			case Picture:
				typeDesc = BackupSettings.getString(R.string.photo);
				break;
			case PDF:
				typeDesc = BackupSettings.getString(R.string.pdf_document);
				break;
			case Word:
				typeDesc = BackupSettings.getString(R.string.document);
				break;
			case Excel:
				typeDesc = BackupSettings.getString(R.string.spreadsheet);
				break;
			case PowerPoint:
				typeDesc = BackupSettings.getString(R.string.presentation);
				break;
			case Zip:
				typeDesc = BackupSettings.getString(R.string.zip_archive);
				break;
			case Directory:
				typeDesc = BackupSettings.getString(R.string.directory);
				break;
			default:
				typeDesc = BackupSettings.getString(R.string.unknown);
				break;
			}
			typeLabel.setText(typeDesc);
			
			if (fileItem != null){
				// One formatter serves both dates; a missing date clears its label.
				SimpleDateFormat format = new SimpleDateFormat("EEE, d MMM yyyy HH:mm:ss");
				if (fileItem.created != null){
					createdLabel.setText(format.format(fileItem.created));
				} else {
					createdLabel.setText("");
				}
				if (fileItem.modified != null){
					modifiedLabel.setText(format.format(fileItem.modified));
				} else {
					modifiedLabel.setText("");
				}
				// The location swaps the storage root for the storage's label; prefix.length() - 1
				// keeps the slash that ends the root, so root /sd/ and file /sd/a/b.txt give
				// label:/a/b.txt.
				MediaItem storage = BackupSettings.findStorageByUri(fileUri);
				if (storage != null){
					String prefix = storage.uri.getPath();
					String suffix = fileUri.getPath();
					String location = storage.label + ":" + suffix.substring(prefix.length() - 1);
					locationLabel.setText(location);
				} else {
					// Outside any known storage the raw path is shown.
					locationLabel.setText(fileUri.getPath());
				}
				sizeLabel.setText(FileUtils.formatSize(fileItem.size));
			}
		}catch (Exception e){
			e.printStackTrace();
		}
	}
	
	static void moveFile(FileInfoFragment fragment) {
		TransferState operation = new TransferState();
		operation.getUris().add(fragment.fileUri);
		operation.mode = TransferMode.MOVE;
		FileActionManager.getInstance().startCopy(operation, fragment);
	}
	
	static void deleteFile(FileInfoFragment fragment) {
		FileActionManager.getInstance().deleteFile(fragment.fileUri, fragment.getFragmentManager());
	}
	
	static void renameFile(FileInfoFragment fragment) {
		FileActionManager.getInstance().renameFile(fragment.fileUri, fragment.getFragmentManager());
	}
	
	/**
	 * Pictures show the cached thumbnail, or the file itself when it is on the phone.
	 */
	final void bindPreview() {
		String path = TextUtils.equals("file", fileUri.getScheme()) ? fileUri.getPath() : BackupSettings.getThumbnailPath(fileUri);
		// Nothing loads unless the name is a picture and the chosen path exists; the cast requires
		// sec_preview to be a RecyclingImageView.
		if (BackupSettings.getFileType(fileUri.getLastPathSegment()) == FileType.Picture && new File(path).exists()) {
			((RecyclingImageView) previewSection).loadPath(path, ImageView.ScaleType.FIT_CENTER);
		}
	}
	
	/**
	 * Hides the progress indicator that initViews showed and clears dirty, so the next initViews
	 * starts a new load.
	 */
	final void updateView() {
		hideProgress();
		resetDirty(this);
	}
	
	// Lets the load task mark the info as needing a reload
	static boolean resetDirty(FileInfoFragment fragment) {
		// Always returns false, the value dirty holds afterwards.
		fragment.dirty = false;
		return false;
	}
	
	@Override
	public final void initViews() {
		// dirty stays true from the start of a load until resetDirty, so calls from onResume or
		// onResult in that time start no second task.
		if (!dirty){
			showProgress();
			dirty = true;
			// From Honeycomb on, the task runs on the thread pool executor rather than the default
			// serial one.
			if (FileUtils.hasHoneycomb()) {
				new FileInfoLoadTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			} else {
				new FileInfoLoadTask(this).execute();
			}
		}
	}
	
	/**
	 * Clears fileItem so details of a previous file are not shown, and tags the fragment with
	 * FILEINFO. followed by the URI.
	 */
	public final void setFileUri(Uri uri){
		fileUri = uri;
		fileItem = null;
		this.setTag("FILEINFO." + fileUri.toString());
	}
	
	@Override
	public final void onResult(Uri uri, Object result, int action) {
		// Action 102 carries the new URI as its result and reloads through initViews; action 101
		// leaves the screen, and other actions are ignored. The uri argument is not compared with
		// fileUri.
		if (action == 102){
			this.fileUri = (Uri)result;
			this.initViews();
		}
		if (action == 101){
			this.goBack();
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Paired with removeListener in onDestroy, so results stop arriving once the fragment is
		// destroyed.
		FileActionManager.getInstance().addListener(this);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The view is built once and reused whenever the fragment's view is requested again, so
		// lookups and bindFileInfo run only the first time.
		if (contentView != null){
			return contentView;
		}
		contentView = inflater.inflate(R.layout.view_file_info, null);
		previewSection = contentView.findViewById(R.id.sec_preview);
		sizeSection = contentView.findViewById(R.id.sec_size);
		nameLabel = (TextView)contentView.findViewById(R.id.label_name);
		typeLabel = (TextView)contentView.findViewById(R.id.label_type);
		sizeLabel = (TextView)contentView.findViewById(R.id.label_size);
		createdLabel = (TextView)contentView.findViewById(R.id.label_created);
		modifiedLabel = (TextView)contentView.findViewById(R.id.label_modifed);
		locationLabel = (TextView)contentView.findViewById(R.id.label_location);
		
		contentView.findViewById(R.id.nav_back).setOnClickListener(new FileInfoBackListener(this));
		contentView.findViewById(R.id.button_rename).setOnClickListener(new FileInfoRenameActionListener(this));
		// Fills name and type from the URI before the load task supplies fileItem.
		bindFileInfo();
		return contentView;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		FileActionManager.getInstance().removeListener(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Footer buttons are rebuilt on every resume, in the order share, copy, move, delete.
		List<View> buttons = new ArrayList<View>();
		BarButton button = new BarButton(getContext());
		button.setImageResource(R.drawable.b_4_share);
		button.setPressedResource(R.drawable.b_4_share_push);
		button.setOnClickListener(new FileInfoShareActionListener(this));
		buttons.add(button);
		button = new BarButton(getContext());
		button.setImageResource(R.drawable.b_3_copy);
		button.setPressedResource(R.drawable.b_3_copy_push);
		button.setOnClickListener(new FileInfoCopyActionListener(this));
		buttons.add(button);
		button = new BarButton(getContext());
		button.setImageResource(R.drawable.b_3_move);
		button.setPressedResource(R.drawable.b_3_move_push);
		button.setOnClickListener(new FileInfoMoveActionListener(this));
		buttons.add(button);
		button = new BarButton(getContext());
		button.setImageResource(R.drawable.b_4_delete_27);
		button.setPressedResource(R.drawable.b_4_delete_27_push);
		button.setOnClickListener(new FileInfoDeleteActionListener(this));
		buttons.add(button);
		footer.setTabs(buttons);
		// Runs on every resume, but a load starts only when dirty is false.
		this.initViews();
	}
}
