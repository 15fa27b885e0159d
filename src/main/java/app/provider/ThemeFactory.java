/*
 * Builds Theme objects through injected providers: the factory stores providers for a Context, a
 * String and an Integer, and each get call reads all three and hands the values to newInstance.
 * The static create and newInstance methods build the factory or a Theme directly.
 */
package app.provider;

import android.content.Context;

import factory.Factory;
import inject.Provider;

public final class ThemeFactory implements Factory<Theme> {
    private final Provider<Context> contextProvider;

    private final Provider<String> stringProvider;

    private final Provider<Integer> intProvider;

    public ThemeFactory(Provider<Context> contextProvider, Provider<String> stringProvider, Provider<Integer> intProvider) {
        super();
        this.contextProvider = contextProvider;
        this.stringProvider = stringProvider;
        this.intProvider = intProvider;
    }

    public static ThemeFactory create(Provider<Context> contextProvider, Provider<String> stringProvider, Provider<Integer> intProvider) {
        return new ThemeFactory(contextProvider, stringProvider, intProvider);
    }

    public static Theme newInstance(Context context, String stringValue, int intValue) {
        return new Theme(context, stringValue, intValue);
    }

    @Override
    public Theme get() {
        // Every call asks each provider again, so each get builds a new Theme. A null Integer from
        // intProvider fails when it is unboxed.
        return ThemeFactory.newInstance(this.contextProvider.get(), this.stringProvider.get(), this.intProvider.get().intValue());
    }
}
