/*
 * Turns one text line into a RemoteMessage: setMessage strips a V1 or V2 prefix and parses the
 * rest as a JSON header. A single-fragment message is built at once. When the header spans several
 * fragments, each piece is stored in pendingFragments until all have arrived, then the pieces are
 * joined in order, Base64-decoded as UTF-8 and parsed as JSON. initWithPrefix must run first to
 * set the prefixes and create the fragment map, and reset discards partly received messages.
 */
package tv.ip.myheart;

import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RemoteMessageParser {
	
	public static final String CTRL_MSG_PREFIX = "^-!";
	public static final String CTRL_MSG_PREFIX_V2 = "@";
	
	public String prefix;
	public String prefixV2;

	/**
	 * Maps a seq value, held as a string, to a map from subseq string to fragment text. An entry
	 * stays here until its message is complete.
	 */
	public HashMap pendingFragments;
	
	public static RemoteMessageParser instance;	
	
	public RemoteMessage setMessage(String msg) {
		// Requires initWithPrefix to have run first, because with null prefixes startsWith throws
		// NullPointerException. A line that matches neither prefix returns null.
		if (!msg.startsWith(prefix) && !msg.startsWith(prefixV2)) return null;
		
		// A line that starts with both prefixes is treated as V2.
		boolean isV2msg = msg.startsWith(prefixV2);
		String controlMessageV = isV2msg ? 
				msg.substring(prefixV2.length()) : msg.substring(prefix.length());

		JSONObject headers = null;
		
		try {
			headers = new JSONObject(controlMessageV);
		}
		catch (JSONException e) {
		}

		if (headers == null) return null;
		
		String cmd;
		int fragments;
		int seq;
		long timestamp;
		String controlMessage;
		
		try {
			fragments = headers.optInt("frags", 1);
			seq = headers.optInt("seq", 0);
			timestamp = headers.optLong("ts", 0);
			// V2 uses the whole header, re-serialized, as its payload. V1 takes only the "data"
			// member, which is null when absent.
			controlMessage = isV2msg ? headers.toString() : headers.optString("data", null);
			cmd = headers.getString("cmd");
		} 
		catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
		
		// set while the message is not complete yet
		boolean skip = false;
		
		JSONObject jsonDataObject = null;
		JSONArray jsonDataArray = null;

		// Both parses are tried. Text that is an object leaves jsonDataArray null and the reverse,
		// so at most one of the two is set.
		if (fragments == 1) {	
			try {
				jsonDataObject = new JSONObject(controlMessage);
			}
			catch (JSONException e) {
			}
			try {
				jsonDataArray = new JSONArray(controlMessage);
			}
			catch (JSONException e) {
			}
		} else {
			Integer key = Integer.valueOf(seq);
			Map fragmentedMessage = pendingFragments.containsKey(key.toString()) ? 
					(Map)pendingFragments.get(key.toString()) : null;

			if (fragmentedMessage == null) {
				fragmentedMessage = new HashMap();
			}
			
			int intValue = 0;
			try {
				// A fragment without subseq is not stored, so the size check below sees one fewer
				// piece.
				intValue = headers.getInt("subseq");
				fragmentedMessage.put(Integer.valueOf(intValue).toString(), controlMessage);
			}
			catch (JSONException e) {
				e.printStackTrace();
			}

			// Example: frags 3 with subseq 1, 2, 3 joins pieces 1, 2 and 3. With subseq 1, 2, 5
			// the size is also 3, but piece 3 is missing, so the message is skipped and its map
			// stays pending.
			if(fragmentedMessage.size() == fragments) {
				controlMessage = "";
				boolean noFragmentPending = true;
				
				for (int ii = 1; ii <= fragments; ii++) {
					String key2 = String.valueOf(ii);
					String fragment = (String)fragmentedMessage.get(key2);
					if (fragment != null) {
						controlMessage = controlMessage + fragment;
					} else {
						noFragmentPending = false;
						break;
					}
				}

				if (noFragmentPending) {
					jsonDataArray = null;
					jsonDataObject = null;
					
					// reassembled fragments are Base64 encoded
					try {					
						// A decode or charset failure only prints the stack trace. The message is
						// still delivered, with both data fields null.
						byte[] base64 = Base64.decode(controlMessage, Base64.DEFAULT);
						controlMessage = new String(base64, "UTF-8");
						
						try {
							jsonDataArray = new JSONArray(controlMessage);
						} catch (JSONException e) {							
						}
						
						try {
							jsonDataObject = new JSONObject(controlMessage);
						} catch (JSONException e) {							
						}						
					} catch (UnsupportedEncodingException | IllegalArgumentException e) {
						e.printStackTrace();
					}

					pendingFragments.remove(key.toString());
				}				
				skip = !noFragmentPending;
			} else {
				skip = true;
				if(pendingFragments.containsKey(key.toString())) { 
					pendingFragments.remove(key.toString());
				}
				
				pendingFragments.put(key.toString(), fragmentedMessage);
			}
		}			
			
		RemoteMessage remoteMessage = null;
		
		if(!skip) {
			remoteMessage = new RemoteMessage();		
			// Always receives the V1 prefix field, also for V2 messages.
			remoteMessage.setPrefix(prefix);
			remoteMessage.setCmd(cmd);
			remoteMessage.setTimestamp(timestamp);
			remoteMessage.setSeq(seq);
			remoteMessage.setData(jsonDataObject);
			remoteMessage.setDataArray(jsonDataArray);
		}
	
		return remoteMessage;	
	}

	public static RemoteMessageParser getInstance() {
		if (instance == null) {
			instance = new RemoteMessageParser();
		}			
		return instance;
	}

	/**
	 * Configures this object and returns it. getInstance() afterwards returns the replacement
	 * parser, whose prefixes stay null until that parser is initialized itself.
	 */
	public RemoteMessageParser initWithPrefix(String aPrefix, String aPrefixV2) {
		// The next getInstance() gets a parser of its own: each engine (MyHeartCom) keeps its own
		// pending fragments.
		instance = new RemoteMessageParser();
		this.prefix = aPrefix;
		this.prefixV2 = aPrefixV2;			
		reset();
		
		return this;
	}

	/**
	 * Drops every partly received message. It must also have run before setMessage sees fragmented
	 * input, since that path dereferences pendingFragments.
	 */
	public void reset() {
		this.pendingFragments = new HashMap();
	}	
}
