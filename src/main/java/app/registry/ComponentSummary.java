/*
 * Implements Component by turning ComponentEntry values into text. Entries handed in at creation
 * are formatted once into summary. describe also formats the ComponentRegistry singleton's entries
 * at call time, so entries added later still appear. buildComponent passes createInstance to a
 * c2.d_2 chain, and createInstance takes the ComponentEntry set from its container argument.
 */
package app.registry;

import c2.q_2;

import java.util.Iterator;
import java.util.Set;

public class ComponentSummary implements Component {

    private final String summary;
    private final ComponentRegistry registry;

    ComponentSummary(Set<ComponentEntry> registered, ComponentRegistry registry) {
        this.summary = summarize(registered);
        this.registry = registry;
    }

    public static c2.d_2<Component> buildComponent() {
        return c2.d_2.c(Component.class).b(q_2.j(ComponentEntry.class)).e(ComponentSummary::createInstance).c();
    }

    private static Component createInstance(c2.e_2 container) {
        return new ComponentSummary(container.b(ComponentEntry.class), ComponentRegistry.getInstance());
    }

    /**
     * Writes each entry as key/value, separated by single spaces in the set's iteration order. For
     * example, entries a→1 and b→2 give "a/1 b/2"; an empty set gives "".
     */
    private static String summarize(Set<ComponentEntry> entries) {
        StringBuilder builder = new StringBuilder();
        Iterator<ComponentEntry> iterator = entries.iterator();
        while (iterator.hasNext()) {
            ComponentEntry e = iterator.next();
            builder.append(e.getKey()).append('/').append(e.getValue());
            if (iterator.hasNext()) builder.append(' ');
        }
        return builder.toString();
    }

    @Override
    public String describe() {
        // For example, summary "a/1" with registry entries {b→2} gives "a/1 b/2", and an empty
        // registry returns just "a/1".
        if (registry.getEntries().isEmpty()) return summary;
        return summary + " " + summarize(registry.getEntries());
    }
}
