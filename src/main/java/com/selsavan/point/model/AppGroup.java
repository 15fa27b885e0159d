package com.selsavan.point.model;

import java.util.List;

import adapter.ClickableAdapter;
import adapter.NotifyGroupHeaderItem;

/**
 * One group of the notification list: the header of an app, all its messages (favorites) and the
 * capped list shown while collapsed (items: up to five messages and a "more" row). enabled picks
 * favorites.
 */
public class AppGroup {
    public NotifyGroupHeaderItem current;
    public List<ClickableAdapter> favorites;
    public List<ClickableAdapter> items;
    public boolean enabled;
}
