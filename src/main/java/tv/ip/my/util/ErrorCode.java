/*
 * Named error results, each holding the fixed integer code passed in, from 0 for OK to 11.
 */
package tv.ip.my.util;

public enum ErrorCode
{
	OK(0),
	PARAM(1),
	SOCKNOTFOUND(2),
	INITUSER(3),
	CHANJOIN(4),
	CREATEUSER(5),
	INVCHANNEL(6),
	INVNICK(7),
	INITCONN(8),
	MUSTREDIR(9),
	INVPROTOCOL(10),
	SIGNINERROR(11);
	
	public final int code;
	
	ErrorCode(int code)
	{
		this.code = code;
	}
}
