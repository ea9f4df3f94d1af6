/*
 * Holds a four-part numeric version, parsed leniently from dotted text and compared field by
 * field.
 */
package com.beltevia.mlwg3.files;

import android.text.TextUtils;

public final class Version
{
	public int major;
	public int minor;
	public int build;
	public int revision;

	public Version()
	{
		this.major = 0;
		this.minor = 0;
		this.build = 0;
		this.revision = 0;
	}

	public static Version parse(String s)
	{
		Version ver = new Version();
		if (s != null)
		{
			// Each part contributes only its leading digits, so "3.1b.7" gives 3.1.7.0. Parts past
			// the fourth are ignored, and parts with no leading digit stay 0.
			String[] parts = s.split("\\.");
			for (int i = 0; i < parts.length; i++)
			{
				String v = parts[i];
				int numEnd = 0;
				for (int j = 0; j < v.length(); j++)
				{
					char c = v.charAt(j);
					if (c >= '0' && c <= '9')
						numEnd = j + 1;
					else
						break;
				}
				if (numEnd > 0)
				{
				    int num = Integer.parseInt(v.substring(0, numEnd));
					if (i == 0)
						ver.major = num;
					if (i == 1)
						ver.minor = num;
					if (i == 2)
						ver.build = num;
					if (i == 3)
						ver.revision = num;
				}
			}

			if (TextUtils.equals("deny", s))
			{
				ver.major = -1;
			}
		}

		return ver;
	}

	public int compareWith(Version v)
	{
	    // Five-digit padding makes text order follow numeric order for fields 0 to 99999, so minor
	    // 2 sorts before minor 10. Only the sign of the result matters.
	    String s = String.format("%05d%05d%05d%05d", this.major, this.minor,
                this.build, this.revision);
	    String t = String.format("%05d%05d%05d%05d", v.major, v.minor,
                v.build, v.revision);
	    return s.compareTo(t);
	}

}
