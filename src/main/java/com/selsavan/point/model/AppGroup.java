/*
 * Plain data with public fields. Nothing here links items and allItems, so whoever fills the group
 * must keep them in step.
 */
package com.selsavan.point.model;

import java.util.List;

import adapter.ClickableAdapter;
import adapter.NotifyGroupHeaderItem;

/**
 * One group of the notification list: the header of an app, all its messages (allItems) and the
 * capped list shown while collapsed (items: up to five messages and a "more" row). showAll picks
 * allItems.
 */
public class AppGroup {
    public NotifyGroupHeaderItem header;
    public List<ClickableAdapter> allItems;
    public List<ClickableAdapter> items;
    public boolean showAll;
}
