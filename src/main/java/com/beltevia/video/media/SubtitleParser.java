/*
 * Loads a subtitle file from an SMB share or a local path into one shared list of SubtitleCue
 * objects sorted by start time. load clears the list, reads the whole file into memory within a
 * size limit, and picks a text encoding from a byte order mark or from zero-byte patterns. It then
 * hands the text to the SRT or SSA/ASS parser according to the file extension. Both parsers turn
 * times into milliseconds and remove {...} override tags. Any exception is caught and printed,
 * ending the load.
 */
package com.beltevia.video.media;

import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.app.net.SmbConnection;
import com.app.net.StatusFlags;
import com.beltevia.mlwg3.files.BackupSettings;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class SubtitleParser {
	/**
	 * SubtitleChoiceListener clears this list directly to turn subtitles off.
	 */
	public List<SubtitleCue> cues;
	private static SubtitleParser instance;

	private SubtitleParser() {
		cues = new ArrayList<SubtitleCue>();
	}

	/**
	 * Parses h:m:s,ms into milliseconds: 01:02:03,450 gives (3600+120+3)*1000+450 = 3723450.
	 * Without exactly three colon parts and one comma it returns 0. Non-digit parts throw
	 * NumberFormatException, which reaches the catch in load.
	 */
	private static long parseSrtTime(String s) {
		long time = 0;
		String[] hmsms = s.split(":"); 
		if (hmsms.length == 3) {
			long h = new Long(hmsms[0]),
				m = new Long(hmsms[1]);
			String[] msms = hmsms[2].split(",");
			if (msms.length == 2) {
				long s1 = new Long(msms[0]),
					ms = new Long(msms[1]);
				time = ((h * 3600) + (m * 60) + s1) * 1000 + ms;
			} //if
		} //if
		return time;
	}
	
	/**
	 * Created on first use; every caller shares the same cues list.
	 */
	public static SubtitleParser getInstance() {
		if (instance == null) {
			instance = new SubtitleParser();
		} //if
		return instance;
	}
	
	/**
	 * Like parseSrtTime, but with '.' before the fraction, which is in centiseconds:
	 * 0:10:29.51 gives 629*1000+510 = 629510.
	 */
	private static long parseAssTime(String s) {
		long time = 0;
		String[] hmsms = s.split(":"); 
		if (hmsms.length == 3) {
			long h = new Long(hmsms[0]),
				m = new Long(hmsms[1]);
			String[] msms = hmsms[2].split("\\.");
			if (msms.length == 2) {
				long s1 = new Long(msms[0]),
					ms = new Long(msms[1]);
				time = ((h * 3600) + (m * 60) + s1) * 1000 + ms * 10;
			} //if
		} //if
		return time;
	}
	
	/**
	 * Drops each {...} span and keeps the rest. An unclosed { and what follows it stay: a{\b1}b{c
	 * gives ab{c.
	 */
	private static String stripOverrideTags(String text) {
		String filtered = "";
		int start = 0;
		
		while (start >= 0) {
			// remove override text tags
			int idx1 = text.indexOf("{", start);
			if (idx1 >= 0) {
				int idx2 = text.indexOf("}", idx1);
				if (idx2 >= 0) {
					String firstHalf = text.substring(start, idx1);
					filtered += firstHalf;
					start = idx2 + 1;
				} else {
					break;
				}
			} else {
				break;
			}
		} //while
		
		String lastHalf = text.substring(start);
		filtered += lastHalf;
		return filtered;
	}

	private void parseSrt(String text) {
		String[] split = text.split("\n");
		
		// sequence number, time range, then the text up to the next cue or the end
		String pattern = "(\\d+)\\s+(\\d+:\\d+:\\d+,\\d+\\s+-->\\s+\\d+:\\d+:\\d+,\\d+\\s+)(.+?)(?=(\\d+\\s+\\d+:)|$)";
	    // DOTALL lets the text group span line breaks. The lazy match with the lookahead stops it
	    // where the next number-then-time header begins, or at the end of input.
	    Pattern p = Pattern.compile(pattern, Pattern.DOTALL);
    	Matcher match = p.matcher(text);
    	while (match.find()) {
    		int groupCount = match.groupCount();
    		String sequence = match.group(1);
    		String times = match.group(2);
    		String subs = match.group(3);
    		
    		Log.d("SubtitleEngine", "Sequence:" + sequence);

    		// Both ends are trimmed because the time group keeps the spaces around the arrow.
    		// 00:00:01,000 to 00:00:03,500 gives a duration of 2500.
    		String[] start_end = times.split("-->");
    		if (start_end.length == 2) {
    			long start = parseSrtTime(start_end[0].trim());
    			long end = parseSrtTime(start_end[1].trim());

    			SubtitleCue dialogue = new SubtitleCue();
    			dialogue.startTime = start;
    			dialogue.duration = end - start;
    			// The text keeps its line breaks, including those before the next cue.
    			dialogue.text = stripOverrideTags(subs);
    			cues.add(dialogue);
    		} else {
    			break;
    		} //if
    	} //while
    	Log.d("SubtitleEngine", "");
	}

	/**
	 * Only lines starting with Dialogue: become cues. Field 1 is the start and field 2 the end,
	 * and the text is everything after the ninth comma, so commas inside the text survive.
	 */
	private void parseSsa(String text) {
		String[] split = text.split("\n");
		
		for (String line : split) {
			line = line.trim();
			if (line.startsWith("Dialogue: ")) {
				String[] fields = line.split(",");
				
				if (fields.length >= 9) {
					// Dialogue: 1,0:10:29.51,0:10:32.69,STL1,,0000,0000,0000,,subtitles
					SubtitleCue cue = new SubtitleCue();
					cue.startTime = parseAssTime(fields[1]);
					cue.duration = parseAssTime(fields[2]);
					// For the example line, 632690 - 629510 leaves a duration of 3180 ms.
					cue.duration -= cue.startTime;

					int fieldCount = 0;
					for (int i=0; i<line.length(); i++) {
						char c = line.charAt(i);
						if (c == ',') {
							fieldCount++;
							if (fieldCount == 9) {
								// the text is everything after the ninth comma
								if (i+1 < line.length()) {
									int idx = i + 1;
									String subs = line.substring(idx);
									subs = subs.trim();
									
									// A leading {...} block is cut off first, then
									// stripOverrideTags removes any further tags.
									if (subs.startsWith("{")) {
										int close_idx = subs.indexOf("}");
										if (close_idx >= 0) {
											cue.text = subs.substring(close_idx + 1);
										} else {
											cue.text = subs;
										}
									} else {
										cue.text = subs;
									} //if
									cue.text = stripOverrideTags(cue.text);
								} //if
								
								break;
							} //if
						} //if
					} //for
					// The literal \N sequence becomes a real line break.
					if (cue.text.indexOf("\\N") >= 0) {
						cue.text = cue.text.replace("\\N", "\n");
					} //if
					cues.add(cue);
				} //if
			} //if
		} //for
	}

	/**
	 * Clears cues first, so a null path or a file outside the size limits leaves an empty list.
	 */
	public final void load(Uri path) {
		cues.clear();
		
		if (path != null) {
			try {
				String scheme = path.getScheme();
				// The SMB branch opens the original path, while the local branch and the extension
				// check use finalUri.
				Uri finalUri = BackupSettings.getInstance().resolveNetworkUri(path);

			    long len = 0;
			    int bytesRead = 0;
			    byte[] buffer = null;
				
				if (TextUtils.equals(scheme, "cifs")) {
					StatusFlags status = new StatusFlags();
					SmbConnection smb = new SmbConnection();
					
					if (smb.openFile(path, status, false)) {
						// The file length is taken from status.timestamp as filled by openFile;
						// only lengths from 21 bytes up to just under 1 MiB are read.
						len = status.timestamp;
						// limit subtitle size to < 1 megs
						if (len < (1024 * 1024) && len > 20) {
							// read all bytes from stream
						    buffer = new byte[(int) len];

						    // fill buffer
						    while (bytesRead < len) {
						    	// Reads in chunks of at most 60 KiB. A negative read ends the loop
						    	// early, leaving bytesRead short of len, so nothing is decoded.
						    	int bytesLeft = (int) (len - bytesRead);
						    	if (bytesLeft > (60 * 1024)) {
						    		bytesLeft = 60 * 1024;
						    	} //if

						    	int read = smb.readFile(buffer, bytesRead, bytesLeft);
				    			if (read < 0) {
				    				break;
				    			}
						    	
						    	bytesRead += read;
						    } //while
						}
						
						smb.close();
					}
				} else {
					// check file size
					File file = new File(finalUri.getPath());
					// Local files are read only when longer than 10 bytes and under 1 MiB. That
					// minimum also lets the encoding check read buffer indexes 0 to 9.
					InputStream input = new FileInputStream(file);
					len = file.length();
					
					// limit subtitle size to < 1 megs
					if (len < (1024 * 1024) && len > 10) {
						DataInputStream reader = new DataInputStream(input);
	
						// read all bytes from stream
					    buffer = new byte[(int) len];
	
					    // fill buffer
					    while (bytesRead < len) {
					    	int bytesLeft = (int) (len - bytesRead);
	
					    	int read = 0;
					    	
					    	// A socket timeout counts as zero bytes and the loop tries again; any
					    	// other IOException stops reading.
					    	try {
								read = reader.read(buffer, bytesRead, bytesLeft);
							} catch (SocketTimeoutException e) {
								read = 0;
							} catch (IOException e) {
								e.printStackTrace();
								break;
							}
	
							bytesRead += read;
					    } //while
					    
						input.close();
					} //if
				} //if
				
			    String content = "";
				
			    // create text from buffer once it is completely read
			    if (buffer != null && bytesRead == len) {
			    	// Byte order marks: FF FE means UTF-16LE and FE FF means UTF-16BE, each
			    	// skipping 2 bytes; EF BB BF means UTF-8, skipping 3.
			    	if (((buffer[0] & 0xFF) == 0xFF) && ((buffer[1] & 0xFF) == 0xFE)) {
			    		content = new String(buffer, 2, buffer.length - 2, "UTF-16LE");
			    	} else
			    	if (((buffer[0] & 0xFF) == 0xFE) && ((buffer[1] & 0xFF) == 0xFF)) {
			    		content = new String(buffer, 2, buffer.length - 2, "UTF-16BE");
			    	} else
			    	if (((buffer[0] & 0xFF) == 0xEF) && ((buffer[1] & 0xFF) == 0xBB) && ((buffer[2] & 0xFF) == 0xBF)) {
			    		content = new String(buffer, 3, buffer.length - 3, "UTF-8");
			    	} else
					{
				    	// no byte order mark: guess UTF-16 from zero bytes in the first characters
						boolean isUtf16LE = true;
						// Without a mark, zeros at every odd offset from 1 to 9 are taken as
						// UTF-16LE text of ASCII characters, such as '1' stored as 31 00.
						for (int i=0; i<10; i++) {
							 if ((i % 2) > 0) {
						        if (buffer[i] != 0) {
						        	isUtf16LE = false;
						        	break;
						        }
						     } //if
						}
				    	if (isUtf16LE) {
				    		content = new String(buffer, "UTF-16LE");
				    	} else {
				    		// Next, zeros at every even offset from 0 to 8 mean UTF-16BE;
				    		// otherwise the bytes are decoded as UTF-8.
				    		boolean isUtf16BE = true;
							for (int i=0; i<10; i++) {
								 if ((i % 2) == 0) {
							        if (buffer[i] != 0) {
							        	isUtf16BE = false;
							        	break;
							        }
							     } //if
							}
					    	if (isUtf16BE) {
					    		content = new String(buffer, "UTF-16BE");
					    	} else {
					    		content = new String(buffer, "UTF-8");
					    	} //if
				    	} //if
					} //if
			    } //if

			    if (!TextUtils.isEmpty(content)) {
			    	// The parser is chosen by finalUri's lowercase extension, srt or else ssa and
			    	// ass; any other extension yields no cues.
			    	String extension = BackupSettings.getFileExtension(finalUri.getPath()).toLowerCase();
			    	if (TextUtils.equals(extension, "srt")) {
			    		parseSrt(content);
			    	} //if
			    	if (TextUtils.equals(extension, "ssa") || TextUtils.equals(extension, "ass")) {
			    		parseSsa(content);
			    	} //if
			    } //if
			    
			    // sort display times
			    Collections.sort(cues);
			} catch (Exception e) {
				// After an exception, cues holds only what was added before it, without the final
				// sort.
				e.printStackTrace();
			}
		} //if
	}
}
