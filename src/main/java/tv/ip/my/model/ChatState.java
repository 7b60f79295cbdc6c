/*
 * Mutable per-chat state: flags and numbers, three de-duplicated string lists (ids, tags,
 * mentions) and a string cache. applyAttribute and removeAttribute map a ChannelMode to one field
 * each. They turn a flag on or off, add or remove a list entry, or parse a number that falls back
 * to 0. reset returns the per-chat fields to defaults and reuses the lists, so one instance can be
 * cleared and filled again.
 */
package tv.ip.my.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import tv.ip.my.util.ChannelMode;

public final class ChatState
{

    public boolean dirty;
    public boolean pending;
    public boolean hidden;

    /**
     * Raw Map whose values are read as Strings through getValue; synchronizedMap locks each single
     * call on it.
     */
    public final Map cache = Collections.synchronizedMap(new HashMap());
    public String key;
    public String title;

    /**
     * Never null after construction, because reset creates or empties ids, tags and mentions.
     */
    public ArrayList ids;
    public ArrayList tags;
    public ArrayList mentions;

    public boolean visible;
    public boolean forced;
    public int total;
    public int index;
    public int rank;

    public int counter;
    public boolean scrolled;
    public boolean highlighted;
    public boolean alerted;
    public boolean checked;
    public boolean starred;
    public boolean pinned;

    public boolean ready;
    public boolean loading;
    public boolean closed;
    public boolean archived;

    public boolean selected;
    public boolean expanded;
    public boolean hasLabel;
    /**
     * Defaults to "" rather than null; reset, apply and remove of mode 15 all keep it non-null.
     */
    public String label;
    public boolean hasSubtitle;
    public String subtitle;

    public int level;
    public boolean hasLimit;
    public int limit;
    public boolean hasDelay;
    public int delay;
    public boolean locked;

    public long timestamp;


    public ChatState()
    {
        super();

        // reset runs first because it allocates the three lists, which containsId and the
        // attribute methods use without null checks.
        this.reset();
        // reset leaves cache and key alone, so only the constructor clears them.
        this.cache.clear();
        this.key = null;
    }


    public final void reset()
    {
        // Existing lists are emptied in place, so code holding a reference to one sees it cleared.
        if (this.ids == null)
        {
            this.ids = new ArrayList();
        }
        else
        {
            this.ids.clear();
        }

        if (this.tags == null)
        {
            this.tags = new ArrayList();
        }
        else
        {
            this.tags.clear();
        }

        if (this.mentions == null)
        {
            this.mentions = new ArrayList();
        }
        else
        {
            this.mentions.clear();
        }

        this.title = null;
        this.dirty = false;
        this.pending = false;
        this.hidden = false;
        this.visible = false;
        this.forced = false;
        this.hasSubtitle = false;
        this.subtitle = null;
        this.hasLabel = false;
        this.label = "";
        this.scrolled = false;
        this.checked = false;
        // rank defaults to -1, where the other numbers default to 0.
        this.rank = -1;
        this.highlighted = false;
        this.hasDelay = false;
        this.delay = 0;
        this.alerted = false;
        this.starred = false;
        this.pinned = false;
        this.ready = false;
        this.counter = 0;
        this.loading = false;
        this.hasLimit = false;
        this.limit = 0;
        this.archived = false;
        this.timestamp = 0;
        this.level = 0;
        this.selected = false;
        this.expanded = false;
        this.locked = false;
        this.closed = false;
        this.index = 0;
        this.total = 0;
    }


    /**
     * Uses equals, so matching is case-sensitive, and a null id matches only a null entry.
     */
    public final boolean containsId(String id)
    {
        return this.ids.contains(id);
    }


    /**
     * Case numbers are ChannelMode ordinals, so adding or reordering constants in that enum
     * changes which field each mode sets. Ordinals not listed here are ignored. Each mode sets the
     * field that the screens and the settings dump read for it (PERSISTENT starred, SHOWUSERLIST
     * highlighted, CHATLOG alerted ...).
     */
    public final void applyAttribute(ChannelMode mode, String value) {
        if (mode == null) return;
        switch (mode.ordinal()) {
            // Lists act as sets: applying "a" twice leaves ["a"].
            case 2: if (!ids.contains(value)) ids.add(value); break;
            case 3: if (!mentions.contains(value)) mentions.add(value); break;
            case 6: expanded = true; break;
            case 7: pending = true; break;
            case 8: visible = true; break;
            case 9: loading = true; break;
            // hasSubtitle turns on even when value is null, leaving subtitle null.
            case 11: hasSubtitle = true; subtitle = value; break;
            case 14: selected = true; break;
            // Label rules: null clears the label to "" with hasLabel false; "" sets hasLabel but
            // keeps the earlier label; text sets both. Applying "VIP" then "" leaves label "VIP".
            case 15:
                if (value == null) {
                    hasLabel = false;
                    label = "";
                    break;
                }
                hasLabel = true;
                if (!value.isEmpty()) {
                    label = value;
                }
                break;
            case 16: locked = true; break;
            case 17: setTotal(value); break;
            case 19: forced = true; break;
            // A null or empty value turns hasLimit on but keeps the previous limit; "10" sets 10,
            // and "x" prints the trace and sets 0.
            case 21: hasLimit = true; if (value != null && !value.isEmpty()) try { limit = Integer.parseInt(value); } catch (Exception e) { e.printStackTrace(); limit = 0; } break;
            case 25: starred = true; break;
            case 26: archived = true; break;
            case 28: dirty = true; break;
            case 29: hidden = true; break;
            case 30: title = value; break;
            case 31: if (!tags.contains(value)) tags.add(value); break;
            case 32: alerted = true; break;
            // Unlike limit and delay, a null or empty value is parsed here too, so it sets index
            // to 0.
            case 33: try { index = Integer.parseInt(value); } catch (Exception e) { e.printStackTrace(); index = 0; } break;
            case 34: closed = true; break;
            // Same rule as limit: a blank value keeps delay, and unparsable text gives 0.
            case 35: hasDelay = true; if (value != null && !value.isEmpty()) try { delay = Integer.parseInt(value); } catch (Exception e) { e.printStackTrace(); delay = 0; } break;
            case 36: scrolled = true; break;
            case 37: highlighted = true; break;
            default: break;
        }
    }

    /**
     * Undoes applyAttribute on the same ordinals; value matters only in the list cases, where one
     * matching entry is removed.
     */
    public final void removeAttribute(ChannelMode mode, String value) {
        if (mode == null) return;
        switch (mode.ordinal()) {
            case 2: if (ids.contains(value)) ids.remove(value); break;
            case 3: if (mentions.contains(value)) mentions.remove(value); break;
            case 6: expanded = false; break;
            case 7: pending = false; break;
            case 8: visible = false; break;
            case 9: loading = false; break;
            case 11: hasSubtitle = false; subtitle = null; break;
            case 14: selected = false; break;
            // Ignores value and clears the label, whatever it held.
            case 15: hasLabel = false; label = ""; break;
            case 16: locked = false; break;
            // Numeric modes return to 0 by parsing "0", and hasLimit and hasDelay turn off with
            // theirs.
            case 17: setTotal("0"); break;
            case 19: forced = false; break;
            case 21: hasLimit = false; try { limit = Integer.parseInt("0"); } catch (Exception e) { e.printStackTrace(); limit = 0; } break;
            case 25: starred = false; break;
            case 26: archived = false; break;
            case 28: dirty = false; break;
            case 29: hidden = false; break;
            case 30: title = null; break;
            case 31: if (tags.contains(value)) tags.remove(value); break;
            case 32: alerted = false; break;
            case 33: try { index = Integer.parseInt("0"); } catch (Exception e) { e.printStackTrace(); index = 0; } break;
            case 34: closed = false; break;
            case 35: hasDelay = false; try { delay = Integer.parseInt("0"); } catch (Exception e) { e.printStackTrace(); delay = 0; } break;
            case 36: scrolled = false; break;
            case 37: highlighted = false; break;
            default: break;
        }
    }

    /**
     * An absent key gives ""; a key present with a null value gives null, and a non-String value
     * makes the cast throw.
     */
    public final String getValue(String key)
    {
        return this.cache.containsKey(key) ? ((String) this.cache.get(key)) : "";
    }


    /**
     * Any parse failure, null included, sets total to 0: "12" gives 12, "12a" gives 0.
     */
    public final void setTotal(String value)
    {
        try
        {
            this.total = Integer.parseInt(value);
        }
        catch (Exception e)
        {
            e.printStackTrace();

            this.total = 0;
        }
    }
}
