/*
 * Holds an opportunity name and id and an account name and id, set only through the constructor
 * and read back through getters.
 */
package com.fenleren.vvm.android.activities;

class Account
{
	private String account_id;
	private String account_name;
	private String opputunity_name;
	private String opputunity_id;
	
	/**
	 * Arguments come in the order opportunity name, opportunity id, account name, account id,
	 * which differs from the field declaration order.
	 */
	public Account(String _oppurtunity_name, String _oppurtunity_id, String _account_name, String _account_id)
	{
		opputunity_name = _oppurtunity_name;
		opputunity_id = _oppurtunity_id;
		account_id = _account_id;
		account_name = _account_name;
	}
	
	public String getOppurtunityName()
	{
		return opputunity_name;
	}
	
	public String getOppurtunityId()
	{
		return opputunity_id;
	}
	
	public String getAccountName()
	{
		return account_name;
	}
	
	public String getAccountId()
	{
		return account_id;
	}
}
