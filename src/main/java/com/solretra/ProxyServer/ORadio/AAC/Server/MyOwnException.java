/*
 * Checked exception for this package, thrown with or without a message text.
 */
package com.solretra.ProxyServer.ORadio.AAC.Server;

class 
MyOwnException extends Exception
{
	private static final long serialVersionUID = 1L;
	
	public MyOwnException()
	{
		
	}
	
	public MyOwnException( String my_excep_msg )
	{
		super( my_excep_msg );
	}
	
	
}
