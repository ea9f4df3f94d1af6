package com.beltevia.video.media;

import android.net.Uri;
import android.os.Handler;
import android.os.Message;

final class MediaHandler extends Handler
{
	/**
	 * MediaLibrary instance.
	 */
	final MediaLibrary library;
	
	/**
	 * Constructor.
	 * @param library The MediaLibrary instance.
	 */
	MediaHandler(MediaLibrary library)
	{
		// The no-argument Handler binds to the looper of the current thread, so the library must
		// first be created on a looper thread.
		super();
		
		this.library = library;
	}
	
	@Override
	public final void handleMessage(Message msg)
	{
		if (msg.what == 8192)
		{
			// Listeners must not add or remove listeners from inside these callbacks, because the
			// list is being iterated.
			synchronized(library.listeners)
			{
				for (MediaListener listener : library.listeners)
		    	{
		    		listener.onRefresh();
		    	}
			}
		}
		
		// A thumbnail is ready for the uri in msg.obj.
		if (msg.what == 4096)
		{
			Uri uri = (Uri) msg.obj;
			
			synchronized(library.listeners)
			{
				for (MediaListener listener : library.listeners)
		    	{
		    		listener.onMediaCached(uri);
		    	}
			}
		}
	}
}
