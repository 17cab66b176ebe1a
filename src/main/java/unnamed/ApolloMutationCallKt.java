package unnamed;

import com.apollographql.apollo.ApolloCall;
import com.apollographql.apollo.ApolloMutationCall;
import com.apollographql.apollo.cache.CacheHeaders;

import org.jetbrains.annotations.NotNull;

/**
 * Static defaults for ApolloMutationCall; each forwards to the receiver's method of the same name and
 * returns its result unchanged.
 */
public final class ApolloMutationCallKt {

    @Deprecated
    @NotNull
    public static ApolloCall $default$cacheHeaders(ApolloMutationCall $receiver, CacheHeaders cacheHeaders) {

        return $receiver.cacheHeaders(cacheHeaders);

    }

    @NotNull
    public static ApolloCall.Builder $default$toBuilder(ApolloMutationCall $receiver) {

        return $receiver.toBuilder();

    }

    @Deprecated
    @NotNull
    public static ApolloCall $default$clone(ApolloMutationCall $receiver) {

        return $receiver.clone();

    }

}
