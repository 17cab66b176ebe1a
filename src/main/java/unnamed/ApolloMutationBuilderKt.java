package unnamed;

import com.apollographql.apollo.ApolloCall;
import com.apollographql.apollo.ApolloMutationCall;
import com.apollographql.apollo.cache.CacheHeaders;

import org.jetbrains.annotations.NotNull;

/**
 * Static defaults for ApolloMutationCall.Builder; each forwards to the receiver's method of the same name.
 */
public final class ApolloMutationBuilderKt {
    @NotNull
    public static ApolloCall $default$build(ApolloMutationCall.Builder $receiver) {

        return $receiver.build();

    }

    @NotNull
    public static ApolloCall.Builder $default$cacheHeaders(ApolloMutationCall.Builder $receiver, CacheHeaders cacheHeaders) {

        return $receiver.cacheHeaders(cacheHeaders);

    }

}
