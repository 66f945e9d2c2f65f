package com.peldevo.library.lists;

/**
 * An id and a display name, as shown by SimpleListAdapter and the SettingsHelper pickers.
 */
public class SimpleListItem {

	private long id;
	private String name;

	public SimpleListItem(long _id, String _name) {
		this.id = _id;
		this.name = _name;
	}

	public long getId() {
		return id;
	}

	public String getName() {
		return name;
	}
}
