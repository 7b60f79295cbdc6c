package tv.ip.my.controller;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * The tutorials of the screens, by screen class name, and which of them were already shown, by
 * tutorial cache key.
 */
public final class TutorialStore {

    public final Map tutorials = Collections.synchronizedMap(new HashMap());
    public final Map shown = Collections.synchronizedMap(new HashMap());
}
