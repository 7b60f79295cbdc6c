/*
 * Horizontal tab bar that inflates a container layout and fills it with tab views built by addTab.
 * Each tab is stored in tabMap under its integer id, which is also its view id and tag, so
 * setBadgeValue and setSelectedTab find tabs through the map while hideTab searches the container.
 * compactMode and tabLinePosition are read when a tab is added, so they must be set before addTab
 * to affect that tab.
 */
package tv.ip.my.util;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import tv.ip.box.R;

public class NavigationTabBar extends LinearLayout
{
    public final static int noneValue = 0;
    public final Context context;
    public final LinearLayout tabsContainer;
    /**
     * Maps tab id to its view; adding an id twice replaces the map entry while both views stay in
     * the container.
     */
    public final HashMap tabMap;
    public boolean compactMode = false;
    public Edge tabLinePosition = Edge.BOTTOM;

    public NavigationTabBar(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        this.context = context;
        LinearLayout root = (LinearLayout) View.inflate(this.getContext(), R.layout.navigation_tab_bar, this);
        this.tabsContainer = root.findViewById(R.id.tabs_view);
        this.tabMap = new HashMap();
    }

    /**
     * Builds a tab from the inflated tab layout with icon, label and a zero badge, then adds it
     * with equal weight; a negative index appends it at the end.
     */
    public final void addTab(Integer id, int index, int iconResourceId, String title, Action listener)
    {
        NavTabView tabView = new NavTabView(context);
        // id must not be null, since unboxing it to int throws.
        int tabId = id;
        tabView.selected = false;
        tabView.linePosition = Edge.BOTTOM;
        View.inflate(tabView.getContext(), R.layout.navigation_tab, tabView);
        tabView.lineLeft = tabView.findViewById(R.id.nav_top_line);
        tabView.lineRight = tabView.findViewById(R.id.nav_bottom_line);
        tabView.icon = tabView.findViewById(R.id.nav_icon);
        tabView.label = tabView.findViewById(R.id.nav_title);
        tabView.badge = tabView.findViewById(R.id.badge);
        tabView.activeIcon = tabView.findViewById(R.id.badge_bg);
        tabView.badgeText = tabView.findViewById(R.id.badge_count);
        tabView.setSelected(false);
        tabView.setIcon(iconResourceId);
        tabView.setLabel(title);
        tabView.setTag(tabId);
        tabView.setId(tabId);
        tabView.setSelected(false);
        tabView.setBadgeValue(0);
        boolean isCompactMode = compactMode;
        ViewGroup.LayoutParams layoutParams = tabView.activeIcon.getLayoutParams();
        float scaleFactor = tabView.getResources().getDisplayMetrics().density;
        // Compact mode hides the label and badge text and shrinks the active icon to 8 dp;
        // otherwise it is 20 dp, e.g. 40 px at density 2.
        if (isCompactMode)
        {
            tabView.label.setVisibility(View.GONE);
            tabView.badgeText.setVisibility(View.GONE);
            layoutParams.width = layoutParams.height = (int) (8 * scaleFactor);
        }
        else
        {
            tabView.label.setVisibility(View.VISIBLE);
            tabView.badgeText.setVisibility(View.VISIBLE);
            layoutParams.width = layoutParams.height = (int) (20 * scaleFactor);
        }

        tabView.activeIcon.setLayoutParams(layoutParams);
        tabView.setLinePosition(tabLinePosition);
        tabView.setOnClickListener(new com.google.android.material.textfield.IndexedClickListener(11, listener));
        tabMap.put(tabId, tabView);
        // Height defaults to 48 dp unless the container has a fixed positive height, which then
        // wins; wrap and match values are negative and are ignored.
        int desiredHeight = (int) (48 * this.getResources().getDisplayMetrics().density);
        if (tabsContainer.getLayoutParams() != null && tabsContainer.getLayoutParams().height > 0)
        {
            desiredHeight = tabsContainer.getLayoutParams().height;
        }

        // Width 0 with weight 1 gives each visible tab an equal share of the row.
        LinearLayout.LayoutParams tabParams = new LinearLayout.LayoutParams(0, desiredHeight, 1);
        if (index >= 0)
        {
            tabsContainer.addView(tabView, index, tabParams);
        }
        else
        {
            tabsContainer.addView(tabView, tabParams);
        }
    }

    public final void hideTab(Integer tabId)
    {
        // Hidden tabs stay in tabMap, so they still take part in selection and badges.
        View tabView = tabsContainer.findViewById(tabId);
        if (null != tabView)
        {
            tabView.setVisibility(View.GONE);
        }
    }

    public final void setBadgeValue(Integer tabId, int badgeValue)
    {
        NavTabView tabView = (NavTabView) tabMap.get(tabId);
        if (null != tabView)
        {
            tabView.setBadgeValue(badgeValue);
        }
    }

    /**
     * Selects the tab whose key equals tabId and deselects all others; Objects.equals compares
     * Integer values, so separately boxed ids still match.
     */
    public void setSelectedTab(Integer tabId)
    {
        for (Object entryObj : tabMap.entrySet())
        {
            Map.Entry entry = (Map.Entry) entryObj;
            NavTabView tabView = (NavTabView) entry.getValue();
            Object key = entry.getKey();
            tabView.setSelected(Objects.equals(key, tabId));
        }
    }

    /**
     * Only tabs added after this call use the new position.
     */
    public void setTabLinePosition(Edge position)
    {
        this.tabLinePosition = position;
    }
}
