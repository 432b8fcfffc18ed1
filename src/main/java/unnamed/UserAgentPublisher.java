/*
 * Produces a user-agent string from library name and version pairs and registers itself as a
 * Firebase component. The part built from injected libraries is fixed at construction. Entries
 * from the shared ListenerRegistry are rebuilt on each getUserAgent call, so libraries registered
 * later still appear.
 */
package unnamed;

import com.google.firebase.components.Component;
import com.google.firebase.components.ComponentContainer;
import com.google.firebase.components.Dependency;

import java.util.Iterator;
import java.util.Set;

public class UserAgentPublisher
    implements UserAgentProvider
{

    UserAgentPublisher(Set<LibraryVersion> set, ListenerRegistry publisher)
    {
        userAgent = buildUserAgent(set);
        this.publisher = publisher;
    }

    /**
     * The component depends on the set of every LibraryVersion in the container; the factory from
     * UserAgentFactory builds the instance.
     */
    public static Component<UserAgentProvider> getComponent()
    {
        Component.Builder<UserAgentProvider> b = Component.builder(UserAgentProvider.class);
        b.add(Dependency.setOf(LibraryVersion.class));
        b.factory(UserAgentFactory.getInstance());
        return b.build();
    }

    @Override
    public String getUserAgent()
    {
        // With libraries {a 1.0, b 2.0} and one listener entry {c 3}, the result is "a/1.0 b/2.0
        // c/3". If the injected set is empty but listeners exist, the result starts with a space.
        if(publisher.getListeners().isEmpty())
            return userAgent;
        else
            return (new StringBuilder()).append(userAgent).append(" ").append(buildUserAgent(publisher.getListeners())).toString();
    }

    /**
     * Joins name/version pairs with single spaces in the set's iteration order; an empty set gives
     * an empty string.
     */
    private static String buildUserAgent(Set<LibraryVersion> set)
    {
        StringBuilder b = new StringBuilder();
        for(Iterator<LibraryVersion> iterator = set.iterator(); iterator.hasNext();)
        {
            LibraryVersion libraryversion = iterator.next();
            b.append(libraryversion.getLibraryName()).append('/').append(libraryversion.getVersion());
            if(iterator.hasNext())
                b.append(' ');
        }

        return b.toString();
    }

    static UserAgentProvider access$5800(ComponentContainer container)
    {
        // Builds the publisher from the container's LibraryVersion set and the shared
        // ListenerRegistry.
        return new UserAgentPublisher(container.setOf(LibraryVersion.class), ListenerRegistry.getInstance());
    }

    private final String userAgent;
    private final ListenerRegistry publisher;
}
