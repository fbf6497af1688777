/*
 * CreateContext yields the IContext that each other call takes, and each of those reports success
 * as a boolean.
 */
package com.quarotec.operators;

public interface ILogin
{
	IContext CreateContext( String title );
	boolean Login( String username, String password, IContext ctx );
	boolean Register( String username, String password, IContext ctx );
	boolean Payment( String info, int amount, IContext ctx );
	boolean Logout( String token, IContext ctx );
}
