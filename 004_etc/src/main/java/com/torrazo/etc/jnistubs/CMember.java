/*
 * Value holder for one C member's type, name and default value; MakeJniStubs.requestsMembers
 * builds it from a JniCMember annotation.
 */
package com.torrazo.etc.jnistubs;

public class CMember {

	private String name;
	private String type;
	private String defValue;

	public CMember(String type, String name, String defValue) {

		this.type = type;
		this.name = name;
		this.defValue = defValue;

	}

	public String getName() {
		return name;
	}

	public String getType() {
		return type;
	}

	public String getDefValue() {
		return defValue;
	}

}
