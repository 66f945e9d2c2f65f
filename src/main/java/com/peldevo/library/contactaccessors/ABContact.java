package com.peldevo.library.contactaccessors;

/**
 * One address book entry as built by ContactAccessor.getAllContacts: a name, a phone number and
 * an email, any of which may be null.
 */
public class ABContact {

	private String name;
	private String email;
	private String phone;

	public ABContact() {
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}
}
