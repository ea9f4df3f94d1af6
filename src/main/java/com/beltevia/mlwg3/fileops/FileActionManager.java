/*
 * Runs the file actions offered to the user: dialogs to create a folder, rename, delete and share,
 * opening or sending a file through an Android intent, and a queue of copy jobs worked off on a
 * background thread. Each public entry point first stores the caller's FragmentManager, and
 * sometimes the BaseFragment, in fields that the later dialog and intent steps read, so those
 * fields must be set before anything is shown. A copy runs in two steps: startCopy() keeps the job
 * in pendingItem and opens a folder browser, then paste() checks the target, moves the job into
 * the queue and starts a worker thread if none is running. Observers and listeners are kept in
 * lists that every add, remove and notify call locks on the list itself.
 */
package com.beltevia.mlwg3.fileops;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;

import com.beltevia.mlwg3.R;
import com.beltevia.mlwg3.dialog.MessageDialog;
import com.beltevia.mlwg3.dialog.OptionDialog;
import com.beltevia.mlwg3.dialog.OptionItem;
import com.beltevia.mlwg3.dialog.ProgressDialog;
import com.beltevia.mlwg3.dialog.SingleInputDialog;
import com.beltevia.mlwg3.explorer.FileExplorerFragment;
import com.beltevia.mlwg3.explorer.FileInfoFragment;
import com.beltevia.mlwg3.files.BackupSettings;
import com.beltevia.mlwg3.files.FileType;
import com.beltevia.mlwg3.files.FileUtils;
import com.beltevia.mlwg3.sns.FacebookFragment;
import com.beltevia.mlwg3.sns.TwitterFragment;
import com.beltevia.mlwg3.view.BaseFragment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Semaphore;

/**
 * Singleton manager for file actions (create folder, rename, share,
 * copy, delete, etc.)
 */
public final class FileActionManager {

	/**
	 * Set to true by cancel(), which does not touch cancelled or paused.
	 */
	boolean finished;
	/**
	 * Reset to false by open() each time a progress dialog for a download-to-open is set up, so a
	 * cancellation left over from an earlier download cannot stop the new one.
	 */
	boolean cancelled;
	boolean paused;
	/**
	 * Returned as-is by getCurrentItem().
	 */
	TransferState currentItem;
	TransferMarker transferCallback;
	/**
	 * Single shared instance, created on the first getInstance() call and returned by every later
	 * one.
	 */
	private static FileActionManager instance;
	Uri lastUri;
	/**
	 * Set by open() to the uri exactly as passed, before any network resolution. The progress
	 * message takes the displayed file name from its last path segment.
	 */
	Uri targetUri;
	/**
	 * Copy job waiting for a target folder. startCopy() sets it and paste() queues it and resets
	 * it to null. paste() dereferences it at once, so a paste with no startCopy() before it has
	 * nothing to work on.
	 */
	public TransferState pendingItem;
	/**
	 * Overwrite policy for the copy, starting at NONE.
	 */
	OverwriteMode mode = OverwriteMode.NONE;
	Semaphore semaphore = null;
	/**
	 * open() posts ThreadStarterRunnable through this handler with a one-second delay to start a
	 * download.
	 */
	Handler handler = new TransferMessageHandler(this);
	/**
	 * One Runnable object is reused for every worker thread that paste() starts. It is built with
	 * this manager, so every thread works on the same shared queue.
	 */
	private Runnable copyTask = new TransferRunnable(this);
	Runnable downloadTask = new DownloadRunnable(this);
	/**
	 * paste() sets this to true just before it starts a copy thread, and starts a thread only
	 * while it is false. A paste made while a thread is running only adds to the queue.
	 */
	public boolean running;
	/**
	 * Jobs waiting to be copied. paste() adds to this list while holding this list's lock, and the
	 * same lock also covers the add to completedItems, so both lists change together.
	 */
	List<TransferState> queuedItems;
	private List<TransferState> completedItems;
	/**
	 * Receives per-item and whole-list change events. Registration, removal and notification all
	 * synchronize on this list.
	 */
	List<TransferListener> observers;
	/**
	 * Registered ResultCallbacks. addListener() and removeListener() synchronize on this list
	 * itself.
	 */
	List<ResultCallback> listeners;
	private int actionType;
	/**
	 * Set by open() when the file has to be downloaded first, and set back to null by
	 * finishTransfer().
	 */
	ProgressDialog progressDialog;
	/**
	 * Hosts every dialog this manager shows. Each public entry method stores the caller's manager
	 * here before showing a dialog, and the dialog methods read the field instead of taking it as
	 * a parameter.
	 */
	FragmentManager fragmentManager;
	/**
	 * openFile() uses this fragment for the Activity and for navigation. Only showShareDialog()
	 * and openInFragment() set it, so one of them must run before a file is opened.
	 */
	BaseFragment fragment;

	/**
	 * The lists are created empty here, so add, remove and iteration never meet a null list.
	 */
	private FileActionManager() {
		queuedItems = new ArrayList<TransferState>();
		completedItems = new ArrayList<TransferState>();
		listeners = new ArrayList<ResultCallback>();
		observers = new ArrayList<TransferListener>();
	}

	/**
	 * Acts on a uri that is already local or resolved, according to the actionType stored by
	 * open(). EMAIL builds a send intent, or on API 23 and up hands off to a media scan. OPEN
	 * builds a view intent with a MIME type taken from the extension. FACEBOOK and TWITTER
	 * navigate to a posting fragment. Any intent that was built is started in one shared block at
	 * the end.
	 */
	final void openFile(Uri uri) {
		// Taken up front because the shared startActivity block at the end needs it. The FACEBOOK
		// and TWITTER branches build no intent, so there it goes unused.
		Activity activity = fragment.getActivity();
		Intent intent = null;
		String mimeType;
		String extension;
		if (actionType == ActionType.EMAIL) {
			// On API level 23 and up the file is first passed to MediaScannerConnection.scanFile
			// with a ShareScanListener built on this manager, instead of being sent from here.
			if (FileUtils.isApiLevelAtLeast(23)) {
				MediaScannerConnection.scanFile(BackupSettings.getApp(),
						new String[] { uri.getPath() }, null,
						new ShareScanListener(this));
				// Returning here skips the shared startActivity block, so on this path no activity
				// is started from this method.
				return;
			} else {
				// Below API 23 the uri goes directly into an ACTION_SEND intent as EXTRA_STREAM,
				// with read permission granted to the receiving app.
				intent = new Intent();
				intent.setAction(Intent.ACTION_SEND);
				intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
				intent.setType("application/mail");
				intent.putExtra(Intent.EXTRA_BCC, "");
				intent.putExtra(Intent.EXTRA_STREAM, uri);
				// The chooser wrapper makes the user pick a sending app, which makes the wrapper
				// the intent that is started below.
				intent = Intent.createChooser(intent, "Send Email");
			}
		} else if (actionType == ActionType.OPEN) {
			// The extension is lowercased, and every comparison below also ignores case. For
			// example, "Photo.JPG" gives "jpg", which maps to image/jpeg.
			extension = BackupSettings.getFileExtension(uri.getPath())
					.toLowerCase();
			// The chain is checked from top to bottom and the first matching branch sets mimeType.
			// An extension matching none of them falls through to the final else.
			if (extension.equalsIgnoreCase("123"))
				mimeType = "application/vnd.lotus-1-2-3";
			else if (extension.equalsIgnoreCase("3gp"))
				mimeType = "video/3gpp";
			else if (extension.equalsIgnoreCase("aab"))
				mimeType = "application/x-authoware-bin";
			else if (extension.equalsIgnoreCase("aam"))
				mimeType = "application/x-authoware-map";
			else if (extension.equalsIgnoreCase("aas"))
				mimeType = "application/x-authoware-seg";
			else if (extension.equalsIgnoreCase("ai"))
				mimeType = "application/postscript";
			else if (extension.equalsIgnoreCase("aif"))
				mimeType = "audio/x-aiff";
			else if (extension.equalsIgnoreCase("aifc"))
				mimeType = "audio/x-aiff";
			else if (extension.equalsIgnoreCase("aiff"))
				mimeType = "audio/x-aiff";
			else if (extension.equalsIgnoreCase("als"))
				mimeType = "audio/X-Alpha5";
			else if (extension.equalsIgnoreCase("amc"))
				mimeType = "application/x-mpeg";
			else if (extension.equalsIgnoreCase("ani"))
				mimeType = "application/octet-stream";
			else if (extension.equalsIgnoreCase("asc"))
				mimeType = "text/plain";
			else if (extension.equalsIgnoreCase("asd"))
				mimeType = "application/astound";
			else if (extension.equalsIgnoreCase("asf"))
				mimeType = "video/x-ms-asf";
			else if (extension.equalsIgnoreCase("asn"))
				mimeType = "application/astound";
			else if (extension.equalsIgnoreCase("asp"))
				mimeType = "application/x-asap";
			else if (extension.equalsIgnoreCase("asx"))
				mimeType = "video/x-ms-asf";
			else if (extension.equalsIgnoreCase("au"))
				mimeType = "audio/basic";
			else if (extension.equalsIgnoreCase("avb"))
				mimeType = "application/octet-stream";
			else if (extension.equalsIgnoreCase("avi"))
				mimeType = "video/x-msvideo";
			else if (extension.equalsIgnoreCase("mkv"))
				mimeType = "video/mkv";
			else if (extension.equalsIgnoreCase("m4v"))
				mimeType = "video/mp4";
			else if (extension.equalsIgnoreCase("awb"))
				mimeType = "audio/amr-wb";
			else if (extension.equalsIgnoreCase("bcpio"))
				mimeType = "application/x-bcpio";
			else if (extension.equalsIgnoreCase("bin"))
				mimeType = "application/octet-stream";
			else if (extension.equalsIgnoreCase("apk"))
				mimeType = "application/vnd.android.package-archive";
			else if (extension.equalsIgnoreCase("bld"))
				mimeType = "application/bld";
			else if (extension.equalsIgnoreCase("bld2"))
				mimeType = "application/bld2";
			else if (extension.equalsIgnoreCase("bmp"))
				mimeType = "application/x-MS-bmp";
			else if (extension.equalsIgnoreCase("bpk"))
				mimeType = "application/octet-stream";
			else if (extension.equalsIgnoreCase("bz2"))
				mimeType = "application/x-bzip2";
			else if (extension.equalsIgnoreCase("cal"))
				mimeType = "image/x-cals";
			else if (extension.equalsIgnoreCase("ccn"))
				mimeType = "application/x-cnc";
			else if (extension.equalsIgnoreCase("cco"))
				mimeType = "application/x-cocoa";
			else if (extension.equalsIgnoreCase("cdf"))
				mimeType = "application/x-netcdf";
			else if (extension.equalsIgnoreCase("cgi"))
				mimeType = "magnus-internal/cgi";
			else if (extension.equalsIgnoreCase("chat"))
				mimeType = "application/x-chat";
			else if (extension.equalsIgnoreCase("class"))
				mimeType = "application/octet-stream";
			else if (extension.equalsIgnoreCase("clp"))
				mimeType = "application/x-msclip";
			else if (extension.equalsIgnoreCase("cmx"))
				mimeType = "application/x-cmx";
			else if (extension.equalsIgnoreCase("co"))
				mimeType = "application/x-cult3d-object";
			else if (extension.equalsIgnoreCase("cod"))
				mimeType = "image/cis-cod";
			else if (extension.equalsIgnoreCase("cpio"))
				mimeType = "application/x-cpio";
			else if (extension.equalsIgnoreCase("cpt"))
				mimeType = "application/mac-compactpro";
			else if (extension.equalsIgnoreCase("crd"))
				mimeType = "application/x-mscardfile";
			else if (extension.equalsIgnoreCase("csh"))
				mimeType = "application/x-csh";
			else if (extension.equalsIgnoreCase("csm"))
				mimeType = "chemical/x-csml";
			else if (extension.equalsIgnoreCase("csml"))
				mimeType = "chemical/x-csml";
			else if (extension.equalsIgnoreCase("css"))
				mimeType = "text/css";
			else if (extension.equalsIgnoreCase("cur"))
				mimeType = "application/octet-stream";
			else if (extension.equalsIgnoreCase("dcm"))
				mimeType = "x-lml/x-evm";
			else if (extension.equalsIgnoreCase("dcr"))
				mimeType = "application/x-director";
			else if (extension.equalsIgnoreCase("dcx"))
				mimeType = "image/x-dcx";
			else if (extension.equalsIgnoreCase("dhtml"))
				mimeType = "text/html";
			else if (extension.equalsIgnoreCase("dir"))
				mimeType = "application/x-director";
			else if (extension.equalsIgnoreCase("dll"))
				mimeType = "application/octet-stream";
			else if (extension.equalsIgnoreCase("dmg"))
				mimeType = "application/octet-stream";
			else if (extension.equalsIgnoreCase("dms"))
				mimeType = "application/octet-stream";
			else if (extension.equalsIgnoreCase("doc"))
				mimeType = "application/msword";
			else if (extension.equalsIgnoreCase("docx"))
				mimeType = "application/msword";
			else if (extension.equalsIgnoreCase("dot"))
				mimeType = "application/x-dot";
			else if (extension.equalsIgnoreCase("dvi"))
				mimeType = "application/x-dvi";
			else if (extension.equalsIgnoreCase("dwf"))
				mimeType = "drawing/x-dwf";
			else if (extension.equalsIgnoreCase("dwg"))
				mimeType = "application/x-autocad";
			else if (extension.equalsIgnoreCase("dxf"))
				mimeType = "application/x-autocad";
			else if (extension.equalsIgnoreCase("dxr"))
				mimeType = "application/x-director";
			else if (extension.equalsIgnoreCase("ebk"))
				mimeType = "application/x-expandedbook";
			else if (extension.equalsIgnoreCase("emb"))
				mimeType = "chemical/x-embl-dl-nucleotide";
			else if (extension.equalsIgnoreCase("embl"))
				mimeType = "chemical/x-embl-dl-nucleotide";
			else if (extension.equalsIgnoreCase("eps"))
				mimeType = "application/postscript";
			else if (extension.equalsIgnoreCase("eri"))
				mimeType = "image/x-eri";
			else if (extension.equalsIgnoreCase("es"))
				mimeType = "audio/echospeech";
			else if (extension.equalsIgnoreCase("esl"))
				mimeType = "audio/echospeech";
			else if (extension.equalsIgnoreCase("etc"))
				mimeType = "application/x-earthtime";
			else if (extension.equalsIgnoreCase("etx"))
				mimeType = "text/x-setext";
			else if (extension.equalsIgnoreCase("evm"))
				mimeType = "x-lml/x-evm";
			else if (extension.equalsIgnoreCase("evy"))
				mimeType = "application/x-envoy";
			else if (extension.equalsIgnoreCase("exe"))
				mimeType = "application/octet-stream";
			else if (extension.equalsIgnoreCase("fh4"))
				mimeType = "image/x-freehand";
			else if (extension.equalsIgnoreCase("fh5"))
				mimeType = "image/x-freehand";
			else if (extension.equalsIgnoreCase("fhc"))
				mimeType = "image/x-freehand";
			else if (extension.equalsIgnoreCase("fif"))
				mimeType = "image/fif";
			else if (extension.equalsIgnoreCase("fm"))
				mimeType = "application/x-maker";
			else if (extension.equalsIgnoreCase("fpx"))
				mimeType = "image/x-fpx";
			else if (extension.equalsIgnoreCase("fvi"))
				mimeType = "video/isivideo";
			else if (extension.equalsIgnoreCase("gau"))
				mimeType = "chemical/x-gaussian-input";
			else if (extension.equalsIgnoreCase("gca"))
				mimeType = "application/x-gca-compressed";
			else if (extension.equalsIgnoreCase("gdb"))
				mimeType = "x-lml/x-gdb";
			else if (extension.equalsIgnoreCase("gif"))
				mimeType = "image/gif";
			else if (extension.equalsIgnoreCase("gps"))
				mimeType = "application/x-gps";
			else if (extension.equalsIgnoreCase("gtar"))
				mimeType = "application/x-gtar";
			else if (extension.equalsIgnoreCase("gz"))
				mimeType = "application/x-gzip";
			else if (extension.equalsIgnoreCase("hdf"))
				mimeType = "application/x-hdf";
			else if (extension.equalsIgnoreCase("hdm"))
				mimeType = "text/x-hdml";
			else if (extension.equalsIgnoreCase("hdml"))
				mimeType = "text/x-hdml";
			else if (extension.equalsIgnoreCase("hlp"))
				mimeType = "application/winhlp";
			else if (extension.equalsIgnoreCase("hqx"))
				mimeType = "application/mac-binhex40";
			else if (extension.equalsIgnoreCase("htm"))
				mimeType = "text/html";
			else if (extension.equalsIgnoreCase("html"))
				mimeType = "text/html";
			else if (extension.equalsIgnoreCase("hts"))
				mimeType = "text/html";
			else if (extension.equalsIgnoreCase("ice"))
				mimeType = "x-conference/x-cooltalk";
			else if (extension.equalsIgnoreCase("ico"))
				mimeType = "application/octet-stream";
			else if (extension.equalsIgnoreCase("ief"))
				mimeType = "image/ief";
			else if (extension.equalsIgnoreCase("ifm"))
				mimeType = "image/gif";
			else if (extension.equalsIgnoreCase("ifs"))
				mimeType = "image/ifs";
			else if (extension.equalsIgnoreCase("imy"))
				mimeType = "audio/melody";
			else if (extension.equalsIgnoreCase("ins"))
				mimeType = "application/x-NET-Install";
			else if (extension.equalsIgnoreCase("ips"))
				mimeType = "application/x-ipscript";
			else if (extension.equalsIgnoreCase("ipx"))
				mimeType = "application/x-ipix";
			else if (extension.equalsIgnoreCase("it"))
				mimeType = "audio/x-mod";
			else if (extension.equalsIgnoreCase("itz"))
				mimeType = "audio/x-mod";
			else if (extension.equalsIgnoreCase("ivr"))
				mimeType = "i-world/i-vrml";
			else if (extension.equalsIgnoreCase("j2k"))
				mimeType = "image/j2k";
			else if (extension.equalsIgnoreCase("jad"))
				mimeType = "text/vnd.sun.j2me.app-descriptor";
			else if (extension.equalsIgnoreCase("jam"))
				mimeType = "application/x-jam";
			else if (extension.equalsIgnoreCase("jar"))
				mimeType = "application/java-archive";
			else if (extension.equalsIgnoreCase("jnlp"))
				mimeType = "application/x-java-jnlp-file";
			else if (extension.equalsIgnoreCase("jpe"))
				mimeType = "image/jpeg";
			else if (extension.equalsIgnoreCase("jpeg"))
				mimeType = "image/jpeg";
			else if (extension.equalsIgnoreCase("jpg"))
				mimeType = "image/jpeg";
			else if (extension.equalsIgnoreCase("cr2"))
				mimeType = "image/cr2";
			else if (extension.equalsIgnoreCase("raw"))
				mimeType = "image/raw";
			else if (extension.equalsIgnoreCase("nef"))
				mimeType = "image/nef";
			else if (extension.equalsIgnoreCase("jpz"))
				mimeType = "image/jpeg";
			else if (extension.equalsIgnoreCase("js"))
				mimeType = "application/x-javascript";
			else if (extension.equalsIgnoreCase("jwc"))
				mimeType = "application/jwc";
			else if (extension.equalsIgnoreCase("kjx"))
				mimeType = "application/x-kjx";
			else if (extension.equalsIgnoreCase("lak"))
				mimeType = "x-lml/x-lak";
			else if (extension.equalsIgnoreCase("latex"))
				mimeType = "application/x-latex";
			else if (extension.equalsIgnoreCase("lcc"))
				mimeType = "application/fastman";
			else if (extension.equalsIgnoreCase("lcl"))
				mimeType = "application/x-digitalloca";
			else if (extension.equalsIgnoreCase("lcr"))
				mimeType = "application/x-digitalloca";
			else if (extension.equalsIgnoreCase("lgh"))
				mimeType = "application/lgh";
			else if (extension.equalsIgnoreCase("lha"))
				mimeType = "application/octet-stream";
			else if (extension.equalsIgnoreCase("lml"))
				mimeType = "x-lml/x-lml";
			else if (extension.equalsIgnoreCase("lmlpack"))
				mimeType = "x-lml/x-lmlpack";
			else if (extension.equalsIgnoreCase("lsf"))
				mimeType = "video/x-ms-asf";
			else if (extension.equalsIgnoreCase("lsx"))
				mimeType = "video/x-ms-asf";
			else if (extension.equalsIgnoreCase("lzh"))
				mimeType = "application/x-lzh";
			else if (extension.equalsIgnoreCase("m13"))
				mimeType = "application/x-msmediaview";
			else if (extension.equalsIgnoreCase("m14"))
				mimeType = "application/x-msmediaview";
			else if (extension.equalsIgnoreCase("m15"))
				mimeType = "audio/x-mod";
			else if (extension.equalsIgnoreCase("m3u"))
				mimeType = "audio/x-mpegurl";
			else if (extension.equalsIgnoreCase("m3url"))
				mimeType = "audio/x-mpegurl";
			else if (extension.equalsIgnoreCase("ma1"))
				mimeType = "audio/ma1";
			else if (extension.equalsIgnoreCase("ma2"))
				mimeType = "audio/ma2";
			else if (extension.equalsIgnoreCase("ma3"))
				mimeType = "audio/ma3";
			else if (extension.equalsIgnoreCase("ma5"))
				mimeType = "audio/ma5";
			else if (extension.equalsIgnoreCase("man"))
				mimeType = "application/x-troff-man";
			else if (extension.equalsIgnoreCase("map"))
				mimeType = "magnus-internal/imagemap";
			else if (extension.equalsIgnoreCase("mbd"))
				mimeType = "application/mbedlet";
			else if (extension.equalsIgnoreCase("mct"))
				mimeType = "application/x-mascot";
			else if (extension.equalsIgnoreCase("mdb"))
				mimeType = "application/x-msaccess";
			else if (extension.equalsIgnoreCase("mdz"))
				mimeType = "audio/x-mod";
			else if (extension.equalsIgnoreCase("me"))
				mimeType = "application/x-troff-me";
			else if (extension.equalsIgnoreCase("mel"))
				mimeType = "text/x-vmel";
			else if (extension.equalsIgnoreCase("mi"))
				mimeType = "application/x-mif";
			else if (extension.equalsIgnoreCase("mid"))
				mimeType = "audio/midi";
			else if (extension.equalsIgnoreCase("midi"))
				mimeType = "audio/midi";
			else if (extension.equalsIgnoreCase("mif"))
				mimeType = "application/x-mif";
			else if (extension.equalsIgnoreCase("mil"))
				mimeType = "image/x-cals";
			else if (extension.equalsIgnoreCase("mio"))
				mimeType = "audio/x-mio";
			else if (extension.equalsIgnoreCase("mmf"))
				mimeType = "application/x-skt-lbs";
			else if (extension.equalsIgnoreCase("mng"))
				mimeType = "video/x-mng";
			else if (extension.equalsIgnoreCase("mny"))
				mimeType = "application/x-msmoney";
			else if (extension.equalsIgnoreCase("moc"))
				mimeType = "application/x-mocha";
			else if (extension.equalsIgnoreCase("mocha"))
				mimeType = "application/x-mocha";
			else if (extension.equalsIgnoreCase("mod"))
				mimeType = "audio/x-mod";
			else if (extension.equalsIgnoreCase("mof"))
				mimeType = "application/x-yumekara";
			else if (extension.equalsIgnoreCase("mol"))
				mimeType = "chemical/x-mdl-molfile";
			else if (extension.equalsIgnoreCase("mop"))
				mimeType = "chemical/x-mopac-input";
			else if (extension.equalsIgnoreCase("mov"))
				mimeType = "video/quicktime";
			else if (extension.equalsIgnoreCase("movie"))
				mimeType = "video/x-sgi-movie";
			else if (extension.equalsIgnoreCase("mp2"))
				mimeType = "audio/mpeg";
			else if (extension.equalsIgnoreCase("mp3"))
				mimeType = "audio/mpeg";
			else if (extension.equalsIgnoreCase("ape"))
				mimeType = "audio/ape";
			else if (extension.equalsIgnoreCase("m4a"))
				mimeType = "audio/mpeg";
			else if (extension.equalsIgnoreCase("aac"))
				mimeType = "audio/aac";
			else if (extension.equalsIgnoreCase("flac"))
				mimeType = "audio/flac";
			else if (extension.equalsIgnoreCase("mp4"))
				mimeType = "video/mp4";
			else if (extension.equalsIgnoreCase("mpc"))
				mimeType = "application/vnd.mpohun.certificate";
			else if (extension.equalsIgnoreCase("mpe"))
				mimeType = "video/mpeg";
			else if (extension.equalsIgnoreCase("mpeg"))
				mimeType = "video/mpeg";
			else if (extension.equalsIgnoreCase("mpg"))
				mimeType = "video/mpeg";
			else if (extension.equalsIgnoreCase("mpg4"))
				mimeType = "video/mp4";
			else if (extension.equalsIgnoreCase("mpga"))
				mimeType = "audio/mpeg";
			else if (extension.equalsIgnoreCase("mpn"))
				mimeType = "application/vnd.mophun.application";
			else if (extension.equalsIgnoreCase("mpp"))
				mimeType = "application/vnd.ms-project";
			else if (extension.equalsIgnoreCase("mps"))
				mimeType = "application/x-mapserver";
			else if (extension.equalsIgnoreCase("mrl"))
				mimeType = "text/x-mrml";
			else if (extension.equalsIgnoreCase("mrm"))
				mimeType = "application/x-mrm";
			else if (extension.equalsIgnoreCase("ms"))
				mimeType = "application/x-troff-ms";
			else if (extension.equalsIgnoreCase("mts"))
				mimeType = "application/metastream";
			else if (extension.equalsIgnoreCase("mtx"))
				mimeType = "application/metastream";
			else if (extension.equalsIgnoreCase("mtz"))
				mimeType = "application/metastream";
			else if (extension.equalsIgnoreCase("mzv"))
				mimeType = "application/metastream";
			else if (extension.equalsIgnoreCase("nar"))
				mimeType = "application/zip";
			else if (extension.equalsIgnoreCase("nbmp"))
				mimeType = "image/nbmp";
			else if (extension.equalsIgnoreCase("nc"))
				mimeType = "application/x-netcdf";
			else if (extension.equalsIgnoreCase("ndb"))
				mimeType = "x-lml/x-ndb";
			else if (extension.equalsIgnoreCase("ndwn"))
				mimeType = "application/ndwn";
			else if (extension.equalsIgnoreCase("nif"))
				mimeType = "application/x-nif";
			else if (extension.equalsIgnoreCase("nmz"))
				mimeType = "application/x-scream";
			else if (extension.equalsIgnoreCase("nokia-op-logo"))
				mimeType = "image/vnd.nok-oplogo-color";
			else if (extension.equalsIgnoreCase("npx"))
				mimeType = "application/x-netfpx";
			else if (extension.equalsIgnoreCase("nsnd"))
				mimeType = "audio/nsnd";
			else if (extension.equalsIgnoreCase("nva"))
				mimeType = "application/x-neva1";
			else if (extension.equalsIgnoreCase("oda"))
				mimeType = "application/oda";
			else if (extension.equalsIgnoreCase("oom"))
				mimeType = "application/x-AtlasMate-Plugin";
			else if (extension.equalsIgnoreCase("pac"))
				mimeType = "audio/x-pac";
			else if (extension.equalsIgnoreCase("pae"))
				mimeType = "audio/x-epac";
			else if (extension.equalsIgnoreCase("pan"))
				mimeType = "application/x-pan";
			else if (extension.equalsIgnoreCase("pbm"))
				mimeType = "image/x-portable-bitmap";
			else if (extension.equalsIgnoreCase("pcx"))
				mimeType = "image/x-pcx";
			else if (extension.equalsIgnoreCase("pda"))
				mimeType = "image/x-pda";
			else if (extension.equalsIgnoreCase("pdb"))
				mimeType = "chemical/x-pdb";
			else if (extension.equalsIgnoreCase("pdf"))
				mimeType = "application/pdf";
			else if (extension.equalsIgnoreCase("pfr"))
				mimeType = "application/font-tdpfr";
			else if (extension.equalsIgnoreCase("pgm"))
				mimeType = "image/x-portable-graymap";
			else if (extension.equalsIgnoreCase("pict"))
				mimeType = "image/x-pict";
			else if (extension.equalsIgnoreCase("pm"))
				mimeType = "application/x-perl";
			else if (extension.equalsIgnoreCase("pmd"))
				mimeType = "application/x-pmd";
			else if (extension.equalsIgnoreCase("png"))
				mimeType = "image/png";
			else if (extension.equalsIgnoreCase("pnm"))
				mimeType = "image/x-portable-anymap";
			else if (extension.equalsIgnoreCase("pnz"))
				mimeType = "image/png";
			else if (extension.equalsIgnoreCase("pot"))
				mimeType = "application/vnd.ms-powerpoint";
			else if (extension.equalsIgnoreCase("ppm"))
				mimeType = "image/x-portable-pixmap";
			else if (extension.equalsIgnoreCase("pps"))
				mimeType = "application/vnd.ms-powerpoint";
			else if (extension.equalsIgnoreCase("ppt"))
				mimeType = "application/vnd.ms-powerpoint";
			else if (extension.equalsIgnoreCase("pptx"))
				mimeType = "application/vnd.ms-powerpoint";
			else if (extension.equalsIgnoreCase("pqf"))
				mimeType = "application/x-cprplayer";
			else if (extension.equalsIgnoreCase("pqi"))
				mimeType = "application/cprplayer";
			else if (extension.equalsIgnoreCase("prc"))
				mimeType = "application/x-prc";
			else if (extension.equalsIgnoreCase("proxy"))
				mimeType = "application/x-ns-proxy-autoconfig";
			else if (extension.equalsIgnoreCase("ps"))
				mimeType = "application/postscript";
			else if (extension.equalsIgnoreCase("ptlk"))
				mimeType = "application/listenup";
			else if (extension.equalsIgnoreCase("pub"))
				mimeType = "application/x-mspublisher";
			else if (extension.equalsIgnoreCase("pvx"))
				mimeType = "video/x-pv-pvx";
			else if (extension.equalsIgnoreCase("qcp"))
				mimeType = "audio/vnd.qcelp";
			else if (extension.equalsIgnoreCase("qt"))
				mimeType = "video/quicktime";
			else if (extension.equalsIgnoreCase("qti"))
				mimeType = "image/x-quicktime";
			else if (extension.equalsIgnoreCase("qtif"))
				mimeType = "image/x-quicktime";
			else if (extension.equalsIgnoreCase("r3t"))
				mimeType = "text/vnd.rn-realtext3d";
			else if (extension.equalsIgnoreCase("ra"))
				mimeType = "audio/x-pn-realaudio";
			else if (extension.equalsIgnoreCase("ram"))
				mimeType = "audio/x-pn-realaudio";
			else if (extension.equalsIgnoreCase("rar"))
				mimeType = "application/x-rar-compressed";
			else if (extension.equalsIgnoreCase("ras"))
				mimeType = "image/x-cmu-raster";
			else if (extension.equalsIgnoreCase("rdf"))
				mimeType = "application/rdf+xml";
			else if (extension.equalsIgnoreCase("rf"))
				mimeType = "image/vnd.rn-realflash";
			else if (extension.equalsIgnoreCase("rgb"))
				mimeType = "image/x-rgb";
			else if (extension.equalsIgnoreCase("rlf"))
				mimeType = "application/x-richlink";
			else if (extension.equalsIgnoreCase("rm"))
				mimeType = "audio/x-pn-realaudio";
			else if (extension.equalsIgnoreCase("rmf"))
				mimeType = "audio/x-rmf";
			else if (extension.equalsIgnoreCase("rmm"))
				mimeType = "audio/x-pn-realaudio";
			else if (extension.equalsIgnoreCase("rmvb"))
				mimeType = "audio/x-pn-realaudio";
			else if (extension.equalsIgnoreCase("rnx"))
				mimeType = "application/vnd.rn-realplayer";
			else if (extension.equalsIgnoreCase("roff"))
				mimeType = "application/x-troff";
			else if (extension.equalsIgnoreCase("rp"))
				mimeType = "image/vnd.rn-realpix";
			else if (extension.equalsIgnoreCase("rpm"))
				mimeType = "audio/x-pn-realaudio-plugin";
			else if (extension.equalsIgnoreCase("rt"))
				mimeType = "text/vnd.rn-realtext";
			else if (extension.equalsIgnoreCase("rte"))
				mimeType = "x-lml/x-gps";
			else if (extension.equalsIgnoreCase("rtf"))
				mimeType = "application/rtf";
			else if (extension.equalsIgnoreCase("rtg"))
				mimeType = "application/metastream";
			else if (extension.equalsIgnoreCase("rtx"))
				mimeType = "text/richtext";
			else if (extension.equalsIgnoreCase("rv"))
				mimeType = "video/vnd.rn-realvideo";
			else if (extension.equalsIgnoreCase("rwc"))
				mimeType = "application/x-rogerwilco";
			else if (extension.equalsIgnoreCase("s3m"))
				mimeType = "audio/x-mod";
			else if (extension.equalsIgnoreCase("s3z"))
				mimeType = "audio/x-mod";
			else if (extension.equalsIgnoreCase("sca"))
				mimeType = "application/x-supercard";
			else if (extension.equalsIgnoreCase("scd"))
				mimeType = "application/x-msschedule";
			else if (extension.equalsIgnoreCase("sdf"))
				mimeType = "application/e-score";
			else if (extension.equalsIgnoreCase("sea"))
				mimeType = "application/x-stuffit";
			else if (extension.equalsIgnoreCase("sgm"))
				mimeType = "text/x-sgml";
			else if (extension.equalsIgnoreCase("sgml"))
				mimeType = "text/x-sgml";
			else if (extension.equalsIgnoreCase("sh"))
				mimeType = "application/x-sh";
			else if (extension.equalsIgnoreCase("shar"))
				mimeType = "application/x-shar";
			else if (extension.equalsIgnoreCase("shtml"))
				mimeType = "magnus-internal/parsed-html";
			else if (extension.equalsIgnoreCase("shw"))
				mimeType = "application/presentations";
			else if (extension.equalsIgnoreCase("si6"))
				mimeType = "image/si6";
			else if (extension.equalsIgnoreCase("si7"))
				mimeType = "image/vnd.stiwap.sis";
			else if (extension.equalsIgnoreCase("si9"))
				mimeType = "image/vnd.lgtwap.sis";
			else if (extension.equalsIgnoreCase("sis"))
				mimeType = "application/vnd.symbian.install";
			else if (extension.equalsIgnoreCase("sit"))
				mimeType = "application/x-stuffit";
			else if (extension.equalsIgnoreCase("skd"))
				mimeType = "application/x-Koan";
			else if (extension.equalsIgnoreCase("skm"))
				mimeType = "application/x-Koan";
			else if (extension.equalsIgnoreCase("skp"))
				mimeType = "application/x-Koan";
			else if (extension.equalsIgnoreCase("skt"))
				mimeType = "application/x-Koan";
			else if (extension.equalsIgnoreCase("slc"))
				mimeType = "application/x-salsa";
			else if (extension.equalsIgnoreCase("smd"))
				mimeType = "audio/x-smd";
			else if (extension.equalsIgnoreCase("smi"))
				mimeType = "application/smil";
			else if (extension.equalsIgnoreCase("smil"))
				mimeType = "application/smil";
			else if (extension.equalsIgnoreCase("smp"))
				mimeType = "application/studiom";
			else if (extension.equalsIgnoreCase("smz"))
				mimeType = "audio/x-smd";
			else if (extension.equalsIgnoreCase("snd"))
				mimeType = "audio/basic";
			else if (extension.equalsIgnoreCase("spc"))
				mimeType = "text/x-speech";
			else if (extension.equalsIgnoreCase("spl"))
				mimeType = "application/futuresplash";
			else if (extension.equalsIgnoreCase("spr"))
				mimeType = "application/x-sprite";
			else if (extension.equalsIgnoreCase("sprite"))
				mimeType = "application/x-sprite";
			else if (extension.equalsIgnoreCase("spt"))
				mimeType = "application/x-spt";
			else if (extension.equalsIgnoreCase("src"))
				mimeType = "application/x-wais-source";
			else if (extension.equalsIgnoreCase("stk"))
				mimeType = "application/hyperstudio";
			else if (extension.equalsIgnoreCase("stm"))
				mimeType = "audio/x-mod";
			else if (extension.equalsIgnoreCase("sv4cpio"))
				mimeType = "application/x-sv4cpio";
			else if (extension.equalsIgnoreCase("sv4crc"))
				mimeType = "application/x-sv4crc";
			else if (extension.equalsIgnoreCase("svf"))
				mimeType = "image/vnd";
			else if (extension.equalsIgnoreCase("svg"))
				mimeType = "image/svg-xml";
			else if (extension.equalsIgnoreCase("svh"))
				mimeType = "image/svh";
			else if (extension.equalsIgnoreCase("svr"))
				mimeType = "x-world/x-svr";
			else if (extension.equalsIgnoreCase("swf"))
				mimeType = "application/x-shockwave-flash";
			else if (extension.equalsIgnoreCase("swfl"))
				mimeType = "application/x-shockwave-flash";
			else if (extension.equalsIgnoreCase("t"))
				mimeType = "application/x-troff";
			else if (extension.equalsIgnoreCase("tad"))
				mimeType = "application/octet-stream";
			else if (extension.equalsIgnoreCase("talk"))
				mimeType = "text/x-speech";
			else if (extension.equalsIgnoreCase("tar"))
				mimeType = "application/x-tar";
			else if (extension.equalsIgnoreCase("taz"))
				mimeType = "application/x-tar";
			else if (extension.equalsIgnoreCase("tbp"))
				mimeType = "application/x-timbuktu";
			else if (extension.equalsIgnoreCase("tbt"))
				mimeType = "application/x-timbuktu";
			else if (extension.equalsIgnoreCase("tcl"))
				mimeType = "application/x-tcl";
			else if (extension.equalsIgnoreCase("tex"))
				mimeType = "application/x-tex";
			else if (extension.equalsIgnoreCase("texi"))
				mimeType = "application/x-texinfo";
			else if (extension.equalsIgnoreCase("texinfo"))
				mimeType = "application/x-texinfo";
			else if (extension.equalsIgnoreCase("tgz"))
				mimeType = "application/x-tar";
			else if (extension.equalsIgnoreCase("thm"))
				mimeType = "application/vnd.eri.thm";
			else if (extension.equalsIgnoreCase("tif"))
				mimeType = "image/tiff";
			else if (extension.equalsIgnoreCase("tiff"))
				mimeType = "image/tiff";
			else if (extension.equalsIgnoreCase("tki"))
				mimeType = "application/x-tkined";
			else if (extension.equalsIgnoreCase("tkined"))
				mimeType = "application/x-tkined";
			else if (extension.equalsIgnoreCase("toc"))
				mimeType = "application/toc";
			else if (extension.equalsIgnoreCase("toy"))
				mimeType = "image/toy";
			else if (extension.equalsIgnoreCase("tr"))
				mimeType = "application/x-troff";
			else if (extension.equalsIgnoreCase("trk"))
				mimeType = "x-lml/x-gps";
			else if (extension.equalsIgnoreCase("trm"))
				mimeType = "application/x-msterminal";
			else if (extension.equalsIgnoreCase("tsi"))
				mimeType = "audio/tsplayer";
			else if (extension.equalsIgnoreCase("tsp"))
				mimeType = "application/dsptype";
			else if (extension.equalsIgnoreCase("tsv"))
				mimeType = "text/tab-separated-values";
			else if (extension.equalsIgnoreCase("tsv"))
				mimeType = "text/tab-separated-values";
			else if (extension.equalsIgnoreCase("ttf"))
				mimeType = "application/octet-stream";
			else if (extension.equalsIgnoreCase("ttz"))
				mimeType = "application/t-time";
			else if (extension.equalsIgnoreCase("txt"))
				mimeType = "text/plain";
			else if (extension.equalsIgnoreCase("ult"))
				mimeType = "audio/x-mod";
			else if (extension.equalsIgnoreCase("ustar"))
				mimeType = "application/x-ustar";
			else if (extension.equalsIgnoreCase("uu"))
				mimeType = "application/x-uuencode";
			else if (extension.equalsIgnoreCase("uue"))
				mimeType = "application/x-uuencode";
			else if (extension.equalsIgnoreCase("vcd"))
				mimeType = "application/x-cdlink";
			else if (extension.equalsIgnoreCase("vcf"))
				mimeType = "text/x-vcard";
			else if (extension.equalsIgnoreCase("vdo"))
				mimeType = "video/vdo";
			else if (extension.equalsIgnoreCase("vib"))
				mimeType = "audio/vib";
			else if (extension.equalsIgnoreCase("viv"))
				mimeType = "video/vivo";
			else if (extension.equalsIgnoreCase("vivo"))
				mimeType = "video/vivo";
			else if (extension.equalsIgnoreCase("vmd"))
				mimeType = "application/vocaltec-media-desc";
			else if (extension.equalsIgnoreCase("vmf"))
				mimeType = "application/vocaltec-media-file";
			else if (extension.equalsIgnoreCase("vmi"))
				mimeType = "application/x-dreamcast-vms-info";
			else if (extension.equalsIgnoreCase("vms"))
				mimeType = "application/x-dreamcast-vms";
			else if (extension.equalsIgnoreCase("vox"))
				mimeType = "audio/voxware";
			else if (extension.equalsIgnoreCase("vqe"))
				mimeType = "audio/x-twinvq-plugin";
			else if (extension.equalsIgnoreCase("vqf"))
				mimeType = "audio/x-twinvq";
			else if (extension.equalsIgnoreCase("vql"))
				mimeType = "audio/x-twinvq";
			else if (extension.equalsIgnoreCase("vre"))
				mimeType = "x-world/x-vream";
			else if (extension.equalsIgnoreCase("vrml"))
				mimeType = "x-world/x-vrml";
			else if (extension.equalsIgnoreCase("vrt"))
				mimeType = "x-world/x-vrt";
			else if (extension.equalsIgnoreCase("vrw"))
				mimeType = "x-world/x-vream";
			else if (extension.equalsIgnoreCase("vts"))
				mimeType = "workbook/formulaone";
			else if (extension.equalsIgnoreCase("wav"))
				mimeType = "audio/x-wav";
			else if (extension.equalsIgnoreCase("wax"))
				mimeType = "audio/x-ms-wax";
			else if (extension.equalsIgnoreCase("wbmp"))
				mimeType = "image/vnd.wap.wbmp";
			else if (extension.equalsIgnoreCase("web"))
				mimeType = "application/vnd.xara";
			else if (extension.equalsIgnoreCase("wi"))
				mimeType = "image/wavelet";
			else if (extension.equalsIgnoreCase("wis"))
				mimeType = "application/x-InstallShield";
			else if (extension.equalsIgnoreCase("wm"))
				mimeType = "video/x-ms-wm";
			else if (extension.equalsIgnoreCase("wma"))
				mimeType = "audio/x-ms-wma";
			else if (extension.equalsIgnoreCase("wmd"))
				mimeType = "application/x-ms-wmd";
			else if (extension.equalsIgnoreCase("wmf"))
				mimeType = "application/x-msmetafile";
			else if (extension.equalsIgnoreCase("wml"))
				mimeType = "text/vnd.wap.wml";
			else if (extension.equalsIgnoreCase("wmlc"))
				mimeType = "application/vnd.wap.wmlc";
			else if (extension.equalsIgnoreCase("wmls"))
				mimeType = "text/vnd.wap.wmlscript";
			else if (extension.equalsIgnoreCase("wmlsc"))
				mimeType = "application/vnd.wap.wmlscriptc";
			else if (extension.equalsIgnoreCase("wmlscript"))
				mimeType = "text/vnd.wap.wmlscript";
			else if (extension.equalsIgnoreCase("wmv"))
				mimeType = "audio/x-ms-wmv";
			else if (extension.equalsIgnoreCase("wmx"))
				mimeType = "video/x-ms-wmx";
			else if (extension.equalsIgnoreCase("wmz"))
				mimeType = "application/x-ms-wmz";
			else if (extension.equalsIgnoreCase("wpng"))
				mimeType = "image/x-up-wpng";
			else if (extension.equalsIgnoreCase("wpt"))
				mimeType = "x-lml/x-gps";
			else if (extension.equalsIgnoreCase("wri"))
				mimeType = "application/x-mswrite";
			else if (extension.equalsIgnoreCase("wrl"))
				mimeType = "x-world/x-vrml";
			else if (extension.equalsIgnoreCase("wrz"))
				mimeType = "x-world/x-vrml";
			else if (extension.equalsIgnoreCase("ws"))
				mimeType = "text/vnd.wap.wmlscript";
			else if (extension.equalsIgnoreCase("wsc"))
				mimeType = "application/vnd.wap.wmlscriptc";
			else if (extension.equalsIgnoreCase("wv"))
				mimeType = "video/wavelet";
			else if (extension.equalsIgnoreCase("wvx"))
				mimeType = "video/x-ms-wvx";
			else if (extension.equalsIgnoreCase("wxl"))
				mimeType = "application/x-wxl";
			else if (extension.equalsIgnoreCase("x-gzip"))
				mimeType = "application/x-gzip";
			else if (extension.equalsIgnoreCase("xar"))
				mimeType = "application/vnd.xara";
			else if (extension.equalsIgnoreCase("xbm"))
				mimeType = "image/x-xbitmap";
			else if (extension.equalsIgnoreCase("xdm"))
				mimeType = "application/x-xdma";
			else if (extension.equalsIgnoreCase("xdma"))
				mimeType = "application/x-xdma";
			else if (extension.equalsIgnoreCase("xdw"))
				mimeType = "application/vnd.fujixerox.docuworks";
			else if (extension.equalsIgnoreCase("xht"))
				mimeType = "application/xhtml+xml";
			else if (extension.equalsIgnoreCase("xhtm"))
				mimeType = "application/xhtml+xml";
			else if (extension.equalsIgnoreCase("xhtml"))
				mimeType = "application/xhtml+xml";
			else if (extension.equalsIgnoreCase("xla"))
				mimeType = "application/vnd.ms-excel";
			else if (extension.equalsIgnoreCase("xlc"))
				mimeType = "application/vnd.ms-excel";
			else if (extension.equalsIgnoreCase("xll"))
				mimeType = "application/x-excel";
			else if (extension.equalsIgnoreCase("xlm"))
				mimeType = "application/vnd.ms-excel";
			else if (extension.equalsIgnoreCase("xls"))
				mimeType = "application/vnd.ms-excel";
			else if (extension.equalsIgnoreCase("xlsx"))
				mimeType = "application/vnd.ms-excel";
			else if (extension.equalsIgnoreCase("xlt"))
				mimeType = "application/vnd.ms-excel";
			else if (extension.equalsIgnoreCase("xlw"))
				mimeType = "application/vnd.ms-excel";
			else if (extension.equalsIgnoreCase("xm"))
				mimeType = "audio/x-mod";
			else if (extension.equalsIgnoreCase("xml"))
				mimeType = "text/xml";
			else if (extension.equalsIgnoreCase("xmz"))
				mimeType = "audio/x-mod";
			else if (extension.equalsIgnoreCase("xpi"))
				mimeType = "application/x-xpinstall";
			else if (extension.equalsIgnoreCase("xpm"))
				mimeType = "image/x-xpixmap";
			else if (extension.equalsIgnoreCase("xsit"))
				mimeType = "text/xml";
			else if (extension.equalsIgnoreCase("xsl"))
				mimeType = "text/xml";
			else if (extension.equalsIgnoreCase("xul"))
				mimeType = "text/xul";
			else if (extension.equalsIgnoreCase("xwd"))
				mimeType = "image/x-xwindowdump";
			else if (extension.equalsIgnoreCase("xyz"))
				mimeType = "chemical/x-pdb";
			else if (extension.equalsIgnoreCase("yz1"))
				mimeType = "application/x-yz1";
			else if (extension.equalsIgnoreCase("z"))
				mimeType = "application/x-compress";
			else if (extension.equalsIgnoreCase("zac"))
				mimeType = "application/x-zaurus-zac";
			else if (extension.equalsIgnoreCase("zip"))
				mimeType = "application/zip";
			else {
				// Any unlisted extension, such as "xyz1", is opened as generic binary data, so
				// mimeType is always given a value before the check below.
				mimeType = "application/octet-stream";
			}

			if (!TextUtils.isEmpty(mimeType)) {
				// The uri is replaced by its resolved form before the intent is built, so the
				// scheme test below and the data of the intent both use the resolved uri.
				uri = BackupSettings.getInstance().resolveNetworkUri(uri);
				intent = new Intent(Intent.ACTION_VIEW);
				intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
				intent.addCategory("android.intent.category.DEFAULT");
				// NEW_TASK lets the viewer run as a task of its own, apart from this app's back
				// stack.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				// On SDK 24 and up, a file-scheme uri is wrapped through FileProvider, with the
				// package name as the authority, before it is handed to another app. Other
				// schemes, and older SDKs, pass the uri through unchanged.
				if (TextUtils.equals(uri.getScheme(), "file")
						&& Build.VERSION.SDK_INT >= 24) {
					intent.setDataAndType(FileProvider.getUriForFile(
							BackupSettings.getApp(),
							BackupSettings.getApp().getPackageName(), new File(
									uri.getPath())), mimeType);
				} else
					intent.setDataAndType(uri, mimeType);
			} else {
				MessageDialog
						.createWarning(R.string.unknown_format, R.string.warning)
						.show(fragmentManager, "MessageDialog");
			}
		} else if (actionType == ActionType.FACEBOOK) {
			// The posting fragment gets the uri and is pushed by the stored fragment. No intent is
			// built, so the block at the end does nothing.
			FacebookFragment f = new FacebookFragment();
			f.photoUri = uri;
			this.fragment.navigateTo(f);
		} else if (actionType == ActionType.TWITTER) {
			TwitterFragment f = new TwitterFragment();
			f.photoUri = uri;
			this.fragment.navigateTo(f);
		}

		// Any failure to start the activity is caught, so no exception from here reaches the
		// caller.
		if (intent != null) {
			try {
				activity.startActivity(intent);
			} catch (Exception e) {
				e.printStackTrace();
				// A warning is shown only for OPEN. A failed email chooser is only logged.
				if (actionType == ActionType.OPEN) {
					MessageDialog.createWarning(R.string.no_app_could_open_this_file,R.string.warning)
							.show(fragmentManager, "MessageDialog");
				}
			}
		}
	}

	/**
	 * Decides whether the uri can be opened at once or must be fetched first. OPEN on video, audio
	 * or extended picture types, or on any file-scheme uri, goes straight to openFile(). Otherwise
	 * a local copy is looked for: first the cache path for FACEBOOK or TWITTER, then the AppCache
	 * folder. When no copy exists, a cancellable progress dialog is shown and a download starts
	 * after a delay.
	 */
	void open(Uri uri, int actionType) {
		// The actionType is stored in a field because openFile() reads it there rather than taking
		// it as a parameter. A second call replaces both values.
		targetUri = uri;
		this.actionType = actionType;
		FileType type = BackupSettings.getFileType(uri.getPath());

		if (ActionType.OPEN == this.actionType
				&& (type == FileType.Video || type == FileType.Video_Ex || type == FileType.Audio
						|| type == FileType.Audio_Ex
						|| type == FileType.Picture_Ex || TextUtils.equals(
							"file", uri.getScheme()))) {
			// The uri is resolved here, and openFile() resolves it again in its OPEN branch before
			// building the intent.
			openFile(BackupSettings.getInstance().resolveNetworkUri(uri));
		} else {
			File f;
			// Social posting prefers the copy at BackupSettings' cache path for this uri. When
			// that file exists it is used and the search stops.
			if (this.actionType == ActionType.FACEBOOK
					|| this.actionType == ActionType.TWITTER) {
				f = new File(BackupSettings.getInstance().getCachePath(uri));
				if (f.exists()) {
					openFile(Uri.fromFile(f));
					return;
				}
			}
			// The fallback copy is found by file name alone: storage root + "/AppCache/" + last
			// path segment. For example, ".../docs/report.pdf" is looked up as
			// "<root>/AppCache/report.pdf".
			f = new File(
					BackupSettings.getInstance().getStorageRoot()
							+ "/AppCache/" + uri.getLastPathSegment());
			if (f.exists()) {
				openFile(Uri.fromFile(f));
			} else {
				// No local copy exists, so the file has to be fetched. The dialog's OK button is
				// hidden, which leaves cancel as the only action, handled by CancelCallback.
				progressDialog = new ProgressDialog();
				progressDialog.okHidden = true;
				// The message joins three parts with spaces: the opening text, the file name from
				// targetUri and "...". For example, "<opening text> report.pdf ...".
				progressDialog.message = BackupSettings.getInstance()
						.getOpeningText()
						+ " "
						+ targetUri.getLastPathSegment()
						+ " "
						+ "...";
				progressDialog.setListener(new CancelCallback(this));
				// Cleared before the download is scheduled, so a cancellation from an earlier run
				// does not stop this one.
				cancelled = false;
				// ThreadStarterRunnable runs one second after this post, which happens before the
				// dialog is shown.
				handler.postDelayed(new ThreadStarterRunnable(this), 1000L);
				progressDialog.show(fragmentManager, "ProgressDialog");
			}
		}
	}

	/**
	 * Lazily creates the singleton on the first call. Every later call returns that same object
	 * with all of its fields, so state such as fragmentManager and pendingItem lasts across
	 * callers.
	 */
	public static FileActionManager getInstance() {
		if (instance == null)
			instance = new FileActionManager();
		return instance;
	}

	public final TransferState getCurrentItem() {
		return currentItem;
	}

	/**
	 * Asks for a new folder name and hands it to FileNameInputCallback together with the parent
	 * uri. The dialog is shown on the fragmentManager field, so that field must already be set, as
	 * createFolder() does.
	 */
	void showCreateFolderDialog(Uri selectedUri) {
		SingleInputDialog dialog = new SingleInputDialog();
		dialog.title = BackupSettings.getString(R.string.new_folder);
		dialog.message = BackupSettings.getString(R.string.please_enter_folder_name);
		dialog.setListener(new FileNameInputCallback(this, selectedUri));
		dialog.show(fragmentManager, "MessageDialog");
	}

	/**
	 * The manager is stored before the dialog is built because showCreateFolderDialog() reads the
	 * field, not a parameter.
	 */
	public final void createFolder(Uri selectedUri,
			FragmentManager fragmentManager) {
		this.fragmentManager = fragmentManager;
		showCreateFolderDialog(selectedUri);
	}

	/**
	 * The input field starts with the current name, taken from the uri's last path segment.
	 * RenameValidationCallback gets the original uri so it can act on that file.
	 */
	void showRenameDialog(Uri selectedUri) {
		SingleInputDialog dialog = new SingleInputDialog();
		dialog.iconRes = R.drawable.icon_information;
		dialog.title = BackupSettings.getString(R.string.rename);
		dialog.text = selectedUri.getLastPathSegment();
		dialog.setListener(new RenameValidationCallback(this, selectedUri));
		dialog.show(fragmentManager, "RenameDialog");
	}

	/**
	 * Offers a choice of actions on the file. Open and Email are listed for every file, and
	 * Facebook and Twitter only when the file's type is Picture. A null uri returns before any
	 * field changes. Otherwise the caller's fragment and its manager are stored for the later
	 * open.
	 */
	public final void showShareDialog(Uri selectedUri, BaseFragment base) {
		if (selectedUri == null)
			return;
		fragment = base;
		fragmentManager = fragment.getFragmentManager();
		// The type is worked out from the last path segment alone. A picture name such as "a.png"
		// adds the two social options.
		FileType type = BackupSettings.getFileType(selectedUri.getLastPathSegment());
		final OptionDialog dialog = new OptionDialog();
		dialog.title = BackupSettings.getString(R.string.share);
		List<OptionItem> items = new ArrayList<OptionItem>();
		// The id of each option is the ActionType constant that open() and openFile() branch on.
		items.add(new OptionItem(ActionType.OPEN, BackupSettings.getString(R.string.open), false, null));
		items.add(new OptionItem(ActionType.EMAIL, BackupSettings.getString(R.string.email), false, null));
		if (type == FileType.Picture) {
			items.add(new OptionItem(ActionType.FACEBOOK, BackupSettings.getString(R.string.facebook), false,
					null));
			items.add(new OptionItem(ActionType.TWITTER, BackupSettings.getString(R.string.twitter), false, null));
		}
		dialog.setItems(items);
		// ShareChoiceCallback gets the chosen option together with the uri captured here.
		dialog.setListener(new ShareChoiceCallback(this, selectedUri));
		dialog.show(fragmentManager, "ShareDialog");
	}

	/**
	 * Static, and leaves the singleton's fields unchanged. It only pushes a FileInfoFragment for
	 * the uri onto the given fragment's navigation.
	 */
	public static void showFileInfo(Uri selectedUri, BaseFragment base) {
		final FileInfoFragment f = new FileInfoFragment();
		f.setFileUri(selectedUri);
		base.navigateTo(f);
	}

	/**
	 * Stores the fragment and its manager first, because open() and openFile() use both of them,
	 * for dialogs, the Activity and navigation.
	 */
	public final void openInFragment(Uri selectedUri, BaseFragment base,
			int actionType) {
		fragment = base;
		fragmentManager = fragment.getFragmentManager();
		open(selectedUri, actionType);
	}

	/**
	 * Synchronized on the list, so a registration cannot happen while notifyItemChanged() or
	 * notifyListChanged() is iterating on another thread.
	 */
	public final void addObserver(TransferListener observer) {
		synchronized (observers) {
			observers.add(observer);
		}
	}

	/**
	 * First step of a copy. The job is kept in pendingItem and a FileExplorerFragment opens at the
	 * job's uri with mode 2. The later paste() call reads pendingItem and treats pendingItem.uri
	 * as the target path, so it expects that field to hold the chosen target.
	 */
	public final void startCopy(TransferState item, BaseFragment base) {
		fragmentManager = base.getFragmentManager();
		pendingItem = item;
		base.navigateTo(new FileExplorerFragment(item.uri, 2));
	}

	/**
	 * Guarded by the same list lock that removeListener() takes.
	 */
	public final void addListener(ResultCallback listener) {
		synchronized (listeners) {
			listeners.add(listener);
		}
	}

	/**
	 * Asks once about a whole batch of files. The list is handed unchanged to
	 * DeleteConfirmCallback, and nothing is deleted here.
	 */
	public final void confirmDelete(List<Uri> selectedUris,
			FragmentManager fragmentManager) {
		this.fragmentManager = fragmentManager;
		String message = BackupSettings.getString(R.string.are_you_sure_to_delete);
		// The warning takes its message and title as resolved strings.
		MessageDialog dialog = MessageDialog.createWarning(message,
				BackupSettings.getString(R.string.delete));
		// The cancel button is shown so the delete can be declined. DeleteConfirmCallback gets the
		// answer along with the whole list.
		dialog.cancelHidden = false;
		dialog.setListener(new DeleteConfirmCallback(this, selectedUris));
		dialog.show(fragmentManager, "MessageDialog.delete");
	}

	/**
	 * Wraps a single uri in a list of one so single and multiple deletes share the same
	 * confirmation path.
	 */
	public final void deleteFile(Uri selectedUri, FragmentManager fragmentManager) {
		List<Uri> selectedUris = new ArrayList<Uri>();
		selectedUris.add(selectedUri);
		confirmDelete(selectedUris, fragmentManager);
	}

	/**
	 * Locks the same list as addObserver() and the notify methods, so a removal cannot overlap an
	 * iteration on another thread.
	 */
	public final void removeObserver(TransferListener observer) {
		synchronized (observers) {
			observers.remove(observer);
		}
	}

	public final void removeListener(ResultCallback listener) {
		synchronized (listeners) {
			listeners.remove(listener);
		}
	}

	/**
	 * Calls onEntry on every observer in the order they were added, all while holding the list
	 * lock.
	 */
	final void notifyItemChanged(TransferState item) {
		synchronized (observers) {
			for (TransferListener observer : observers) {
				observer.onEntry(item);
			}
		}
	}

	/**
	 * Sends onListChanged to every registered observer under the same lock as notifyItemChanged().
	 */
	final void notifyListChanged() {
		synchronized (observers) {
			for (TransferListener observer : observers) {
				observer.onListChanged();
			}
		}
	}

	// A name is rejected if it has a character above U+D830 or any of \ / : * < > |
	static boolean isValidFileName(String name) {
		// Starts false, so an early return from the loop below reports the name as invalid.
		boolean valid = false;
		// Every character is compared as a UTF-16 code unit, and the first one above the limit
		// ends the check with false.
		for (int i = 0; i < name.length(); i++) {
			if (name.charAt(i) > '\ud830')
				return valid;
		}
		// The seven forbidden characters are checked only after every code unit has passed. "a:b"
		// fails here, "report.txt" passes, and an empty string passes both checks and is reported
		// valid.
		if (name.indexOf("\\") < 0 && name.indexOf("/") < 0 && name.indexOf(":") < 0
				&& name.indexOf("*") < 0 && name.indexOf("<") < 0
				&& name.indexOf(">") < 0 && name.indexOf("|") < 0) {
			valid = true;
		}
		return valid;
	}

	/**
	 * Returns the live list, not a copy. paste() changes it while holding the list's own lock.
	 */
	public final List<TransferState> getQueuedItems() {
		return queuedItems;
	}

	/**
	 * The manager is stored first because showRenameDialog() shows its dialog on the field.
	 */
	public final void renameFile(Uri selectedUri,
			FragmentManager fragmentManager) {
		this.fragmentManager = fragmentManager;
		showRenameDialog(selectedUri);
	}

	/**
	 * Returns the live list. paste() adds each job here when it queues it, before any copying has
	 * happened, so jobs that are still queued are in this list too.
	 */
	public final List<TransferState> getCompletedItems() {
		return completedItems;
	}

	/**
	 * Ends the download-for-open after its dialog is dismissed (done, failed or cancelled).
	 */
	final void finishTransfer() {
		// Only the dialog reference is dropped. The flags and the handler stay as they are.
		progressDialog = null;
	}

	/**
	 * Drive-to-drive copies go through WebDAV, which needs no SMB session prepared beforehand.
	 */
	static void ensureConnected(FileActionManager owner) {
	}

	/**
	 * Only finished is set. cancelled and running keep their values.
	 */
	public final void cancel() {
		finished = true;
	}

	/**
	 * Second step of a copy. The target path comes from pendingItem.uri, and every source with the
	 * same scheme is checked against it. If any check fails an error is shown and nothing is
	 * queued. Otherwise the job moves into the queue and a worker thread is started if none is
	 * running.
	 */
	public final void paste() {
		String targetPath = pendingItem.uri.getPath();
		boolean isInvalidTarget = false;
		// The first failing source ends the loop, and one bad source refuses the whole paste.
		for (Uri uri : pendingItem.getUris()) {
			// Sources with a different scheme from the target are never compared, because their
			// paths belong to different locations.
			if (!TextUtils.equals(uri.getScheme(), pendingItem.uri.getScheme()))
				continue;
			// The path of each checked source is compared with targetPath, from the first source
			// to the last.
			String path = uri.getPath();
			// A target equal to a source, or inside a source folder, would put a folder inside
			// itself, so the whole paste is refused. A sibling whose name only begins with the
			// source's name is not inside it.
			if (targetPath.startsWith(path.endsWith("/") ? path : path + "/") || TextUtils.equals(targetPath, path) ) {
				isInvalidTarget = true;
				break;
			} else if (TextUtils.equals(BackupSettings.getParentPath(path), targetPath)  ) {
				isInvalidTarget = true;
				break;
			}
		}

		// The error dialog is shown on the stored fragmentManager, and pendingItem is kept
		// unchanged in this case.
		if (isInvalidTarget) {
			MessageDialog.createError(BackupSettings.getString(R.string.cannot_copy_to_target), BackupSettings.getString(R.string.error)).show(
					fragmentManager, "MessageDialog");
		} else {
			// The job is added to both lists and pendingItem is cleared while holding one lock, so
			// every thread that takes that lock sees the three changes together.
			synchronized (queuedItems) {
				queuedItems.add(pendingItem);
				completedItems.add(pendingItem);
				pendingItem = null;
			}
			// A second paste made while a copy is running only adds to the queue. This relies on
			// copyTask taking queued jobs until it sets running back to false.
			if (!running) {
				running = true;
				new Thread(copyTask).start();
			}
		}
	}
}
