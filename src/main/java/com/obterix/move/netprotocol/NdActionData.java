/*
 * Result of a user action on a form, adding status, follow and description fields.
 */
package com.obterix.move.netprotocol;

/**
 * Tags the entity with version 6 through the runtime-retained SuperTable annotation.
 */
@SuperTable(version = 6)
public class NdActionData extends StyleFormData {
	private static final long serialVersionUID = 1L;
	public String Status;
	public int FollowState;
	public String Description;
	public int FormNewStatus;
}
