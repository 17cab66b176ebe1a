package unnamed;

import com.apollographql.apollo.ApolloCall;
import com.apollographql.apollo.ApolloQueryCall;
import com.apollographql.apollo.cache.CacheHeaders;

import org.jetbrains.annotations.NotNull;

/**
 * Static defaults for ApolloQueryCall.Builder; each forwards to the receiver's method of the same name.
 */
public final class ApolloQueryBuilderKt {

    @NotNull
    public static ApolloCall $default$build(ApolloQueryCall.Builder $receiver) {

        return $receiver.build();

    }

    @NotNull
    public static ApolloCall.Builder $default$cacheHeaders(ApolloQueryCall.Builder $receiver, CacheHeaders cacheHeaders) {

        return $receiver.cacheHeaders(cacheHeaders);

    }

}
