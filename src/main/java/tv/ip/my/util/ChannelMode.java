/*
 * Maps each channel mode to its one-letter flag string, which toString returns. The two static
 * helpers prefix a mode's flag with a sign to build set or clear tokens.
 */
package tv.ip.my.util;

public enum ChannelMode
{
	POSITIVE("+"),
	NEGATIVE("-"),
	CHANOP("o"),
	VOICE("v"),
	ONEAUDIO("y"),
	PRIVATE("p"),
	SECRET("s"),
	MODERATED("m"),
	FREECHAT("N"),
	INTERACTIVE("I"),
	NOPRIVMSGS("n"),
	KEY("k"),
	BAN("b"),
	LIMIT("l"),
	CLOSURE("c"),
	COMMERCE("C"),
	AUTOVOICE("A"),
	BITRATE("x"),
	NAMESLIMIT("h"),
	MULTIVOICE("V"),
	BANDSHARE("S"),
	VOICELIMIT("u"),
	NOAUTODEVOICE("d"),
	AUDIOMUTE("a"),
	CHGUBITRATE("B"),
	PERSISTENT("P"),
	MEDIAVOICERX("H"),
	AUTOOP("O"),
	MOBILE("M"),
	AUDIOONLY("z"),
	OWNER("w"),
	LOGGER("g"),
	CHATLOG("G"),
	CHANNELBITRATE("X"),
	TEXTONLY("T"),
	SELFVOICE("f"),
	VOICERX("q"),
	SHOWUSERLIST("U"),
	CHATFREQUENCY("F");
 	
	/**
	 * Example: getPlusSymbol(KEY) gives "+k" and getMinusSymbol(BAN) gives "-b".
	 */
	public final static String getPlusSymbol(ChannelMode mode)
	{
		return "+" + mode.symbol;
	}
	
	public final static String getMinusSymbol(ChannelMode mode)
	{
		return "-" + mode.symbol;
	}
	
	public final String symbol;
	private ChannelMode(String s)
	{
		symbol = s;
	}
	
	@Override
	public final String toString()
	{
		return symbol;
	}
}
