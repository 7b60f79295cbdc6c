/*
 * Named status results, each with its integer code; codes run 0 to 12, then jump to 16.
 */
package tv.ip.my.util;

public enum StatusCode
{
	OK(0),
	USER_NOT_SIGNED_IN(1),
	PUBLIC_CHAT_FAILED(2),
	PRIVATE_CHAT_FAILED(3),
	REQTX_FAILED(4),
	ALREADY_SIGNED_IN(5),
	IRM_NEW_USER_STATUS(6),
	ADD_IM_USER_FAILED(7),
	DEL_IM_USER_FAILED(8),
	SET_TOPIC_FAILED(9),
	SRV_IDLE_RESPONSE(10),
	SRV_MEDIA_RX_STATUS(11),
	STATUS_CODE_IDLE_ACK(12),
	TX_NOT_AVAILABLE(16);
	
	public final int code;
	
	StatusCode(int code)
	{
		this.code = code;
	}
}
