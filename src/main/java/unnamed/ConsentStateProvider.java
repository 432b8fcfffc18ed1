/*
 * Reports how far consent is granted for a named SDK by combining two checks against ConsentStore,
 * one for that SDK and one global. The store comes from ConsentStore.getInstance with the context
 * given at construction. createComponent builds a component descriptor keyed on ConsentProvider
 * that names Context and uses ConsentStateProviderFactory's shared instance, and create builds the
 * provider from the Context looked up in the container.
 */
package unnamed;

import android.content.Context;

import androidx.annotation.NonNull;

public class ConsentStateProvider implements ConsentProvider {


    private ConsentStore store;

    ConsentStateProvider(Context applicationContext) {
        store = ConsentStore.getInstance(applicationContext);
    }

    @NonNull
    @Override
    public ConsentLevel getConsentState(@NonNull String sdkName) {
        // One timestamp feeds both checks, so they are judged at the same instant.
        final long nowInMillis = System.currentTimeMillis();
        final boolean hasSdkLevelConsent = store.hasSdkConsent(sdkName, nowInMillis);
        final boolean hasGlobalLevelConsent = store.hasGlobalConsent(nowInMillis);

        // Four outcomes: both checks pass gives COMBINED, only global gives GLOBAL, only the SDK
        // check gives SDK, neither gives NONE.
        if (hasGlobalLevelConsent && hasSdkLevelConsent) {
            return ConsentLevel.COMBINED;
        } else if (hasGlobalLevelConsent) {
            return ConsentLevel.GLOBAL;
        } else if (hasSdkLevelConsent) {
            return ConsentLevel.SDK;
        } else {
            return ConsentLevel.NONE;
        }
    }

    @NonNull
    public static com.google.firebase.components.d<ConsentProvider> createComponent() {
        com.google.firebase.components.d.b<ConsentProvider> builder = com.google.firebase.components.d.a(ConsentProvider.class);
        builder.a(com.google.firebase.components.n.b(Context.class));
        builder.a(ConsentStateProviderFactory.getInstance());
        return builder.b();
    }

    // Builds the provider from the component container's application context.
    static ConsentProvider create(com.google.firebase.components.e container) {
        return new ConsentStateProvider(container.a(Context.class));
    }
}
