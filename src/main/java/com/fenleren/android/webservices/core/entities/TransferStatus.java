package com.fenleren.android.webservices.core.entities;

/**
 * Outcome of a transfer or conference attempt. Besides network results, it also carries
 * parameter-check states (INIT_PARAMS, VALID_PARAMS, INVALID_PARAMS) and local error kinds, and
 * UNKNOWN means there is no status yet. Add new constants at the end, because inserting one
 * earlier shifts the ordinal() of every constant after it. Renaming a constant changes name(), and
 * valueOf only accepts the exact upper-case names.
 */
public enum TransferStatus {
	/**
	 * Call was Transferred.
	 */
	TRANSFERRED,
	/**
	 * Device is busy with another call.
	 */
	BUSY, 
	/**
	 * No response from number transferred to.
	 */
	NO_ANSWER,
	/**
	 * Network disconnect abnormally terminated transfer.
	 */
	NETWORK_DISCONNECT,
	/**
	 * Network does not have the resources to complete request.
	 */
	NO_RESOURCE,
	/**
	 * An attempt was made to transfer the call to the same ugna as the call that initiated the transfer.
	 */
	LOOPBACK_DETECTED,
	/**
	 * Call to number being transferred was reached but is ringing -- used on warm transfers and swaps.
	 */
	RINGING,
	/**
	 * No status at this time.
	 */
	UNKNOWN,
	/**
	 * Params have only been initialized.
	 */
	INIT_PARAMS,
	/**
	 * Valid params -- this is used on the call's params when allowLocalProcessing is false.
	 */
	VALID_PARAMS,
	/**
	 * Invalid params -- this too is used on the call's params when allowLocalProcessing is false.
	 */
	INVALID_PARAMS,
	/**
	 * The destination we are trying to transfer to is not allowed by Tenant Policy/Restrictions.
	 */
	RESTRICTED_NUMBER, 
	/**
	 * A Warm transfer was cancelled by the user.
	 */
	CANCELLED,
	/**
	 * A remote exception occured when accessing a remote object
	 */
	REMOTE_EXCEPTION,
	/**
	 * We were unable to bind to a remote object.
	 */
	NOT_BOUND_EXCEPTION,
	/**
	 * A general exception occured -- not one of the first 2 types.
	 */
	GENERAL_EXCEPTION,
	/**
	 * An internal error has occured. (The AnswerCall somehow has a null view).
	 */
	NULL_VIEW,
	/**
	 * Indicates that the transfer or conference timed out.
	 */
	TIMEOUT,
	/**
	 * Indicates an authorization problem with an attempted transfer or conference.. 
	 */
	NO_AUTH,
	/**
	 *  Indicates the URI passed to make call was malformed.
	 */
	MALFORMED_URI,
	
	/**
	 * Indicates the route to make the call couldn't be determined.
	 */
	NO_ROUTE,
	
	/**
	 * Indicates attempting to do unsupported blind conference.
	 */
	UNSUPPORTED_BLIND,
	/**
	 * Indicates attempting to do unsupported bridge transfer
	 */
	UNSUPPORTED_BRIDGED,
	/**
	 * Indicates attempting to do unsupported URI transfer
	 */
	UNSUPPORTED_URI, 
	/**
	 * Call was disconnected by the near end (this user) during a transfer
	 */
	NEAR_END_DISCONNECT, 
	/**
	 * Call was disconnected by a far end (remote user) during a transfer
	 */
	FAR_END_DISCONNECT,
	/**
	 * Call was disconnected as max time of conference reached
	 */
	MAXTIME_DISCONNECT, 	
	/**
	 * Network responded busy
	 */
	NETWORK_BUSY, 	
	/**
	 * Conference is full
	 */
	CONFERENCE_FULL
	
}
