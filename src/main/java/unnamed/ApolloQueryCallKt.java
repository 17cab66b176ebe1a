package unnamed;

import com.apollographql.apollo.ApolloCall;
import com.apollographql.apollo.ApolloQueryCall;
import com.apollographql.apollo.cache.CacheHeaders;

import org.jetbrains.annotations.NotNull;

/**
 * Static defaults for ApolloQueryCall; each forwards to the receiver's method of the same name and returns
 * its result unchanged.
 */
public final class ApolloQueryCallKt {
    @NotNull
    public static ApolloCall.Builder $default$toBuilder(ApolloQueryCall $receiver) {

        return $receiver.toBuilder();

    }

    @Deprecated
    @NotNull
    public static ApolloCall $default$cacheHeaders(ApolloQueryCall $receiver, CacheHeaders cacheHeaders) {

        return $receiver.cacheHeaders(cacheHeaders);

    }

    @Deprecated
    @NotNull
    public static ApolloCall $default$clone(ApolloQueryCall $receiver) {

        return $receiver.clone();

    }

}
