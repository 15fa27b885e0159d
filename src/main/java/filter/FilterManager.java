/*
 * Keeps a lazily loaded set of filtered package names behind a lazily created singleton.
 * getFilterType answers from the set, and setFilterType changes it and writes the whole set back
 * only when it really changed. isRemind and shouldKeep are opposite readings of the same answer,
 * while isMonitored asks only whether the package is installed.
 */
package filter;

import com.selsavan.point.db.DataSave;
import com.selsavan.point.manager.filter.IFilter;
import com.selsavan.point.model.NotificationWrapper;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import app.util.ThemeResources;

/**
 * Per-package notification rule: nomal (remind) by default, or filter (the app's notifications are
 * removed from the status bar but kept in the store and the list). The filtered packages are saved
 * under "filter_packages". Methods are synchronized: they are called from executor threads too.
 */
public class FilterManager implements IFilter<NotificationWrapper> {
    private static final String KEY_FILTER_PACKAGES = "filter_packages";

    private static FilterManager instance;

    private Set<String> filterPackages;

    private FilterManager() {
    }

    public static synchronized FilterManager getInstance() {
        if (instance == null) {
            instance = new FilterManager();
        }
        return instance;
    }

    /**
     * The first use reads the saved list; a missing list starts empty. Both callers hold the
     * instance lock, so the load happens only once.
     */
    private Set<String> getFilterPackages() {
        if (filterPackages == null) {
            filterPackages = new HashSet<>();
            List<String> saved = DataSave.getDefault().getStringList(KEY_FILTER_PACKAGES);
            if (saved != null) {
                filterPackages.addAll(saved);
            }
        }
        return filterPackages;
    }

    public synchronized FilterType getFilterType(String packageName) {
        if (packageName != null && getFilterPackages().contains(packageName)) {
            return FilterType.filter;
        }
        return FilterType.nomal;
    }

    /**
     * This overload is not synchronized itself; it delegates to the synchronized String overload.
     * A null wrapper and a null package name both give nomal.
     */
    public FilterType getFilterType(NotificationWrapper wrapper) {
        return wrapper == null ? FilterType.nomal : getFilterType(wrapper.getPackageName());
    }

    public synchronized void setFilterType(String packageName, FilterType type) {
        if (packageName == null) {
            return;
        }
        boolean changed;
        if (type == FilterType.filter) {
            // Set add and remove report whether anything changed, so setting the same type twice
            // writes nothing.
            changed = getFilterPackages().add(packageName);
        } else {
            changed = getFilterPackages().remove(packageName);
        }
        if (changed) {
            // Saves a copy of the whole set as a list; its order is the HashSet's iteration order,
            // not the order of insertion.
            DataSave.getDefault().putStringList(KEY_FILTER_PACKAGES, new ArrayList<>(filterPackages));
        }
    }

    /**
     * True while the package is set to remind.
     */
    public boolean isRemind(NotificationWrapper wrapper) {
        return getFilterType(wrapper) == FilterType.nomal;
    }

    /**
     * Filtered notifications are cancelled by this app itself, so their leaving the status bar
     * must not delete them from the store.
     */
    public boolean shouldKeep(NotificationWrapper wrapper) {
        return getFilterType(wrapper) == FilterType.filter;
    }

    /**
     * A package is monitored while it is installed; the stored notifications of a removed app are
     * dropped at the next sync.
     */
    public boolean isMonitored(String packageName) {
        return ThemeResources.isPackageInstalled(packageName);
    }
}
