/*
 * Key made of a value and a group; equals requires both fields to match.
 */
package com.beltevia.mlwg3.files;

public final class ItemKey {
	public int value = 0;
	public int group = 0;

	public ItemKey(int iValue) {
		this.value = iValue;
	}

	@Override
	public final boolean equals(Object o) {
		if (o instanceof ItemKey) {
			ItemKey s = (ItemKey) o;
			return (s.group == this.group && s.value == this.value);
		}
		return false;
	}

}
