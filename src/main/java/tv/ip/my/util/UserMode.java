/*
 * User mode flags, with tests on a long mode bitmask.
 */
package tv.ip.my.util;

public enum UserMode
{
	umode_o,
	umode_O,
	umode_i,
	umode_w,
	umode_s,
	umode_c,
	umode_r,
	umode_k,
	umode_f,
	umode_C,
	umode_d,
	umode_T,
	umode_g,
	umode_b,
	umode_a,
	umode_A,
	umode_W,
	umode_S,
	umode_m,
	umode_R,
	umode_x,
	umode_e,
	umode_M,
	umode_U,
	umode_H,
	umode_B,
	umode_I;
	
	
	public final static boolean isOperatorMode(long umode)
	{
		// True if bit 15 (0x8000), bit 0 or bit 1 is set; e.g. 3 passes, 4 fails.
		return (umode & 0x8000) != 0 || (umode & 1) != 0 || (umode & 2) != 0;
	}
	
	public final static boolean isServiceMode(long umode)
	{
		return (umode & 0x20000L) != 0;
	}
}
