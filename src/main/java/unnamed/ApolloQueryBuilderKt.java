package unnamed;

import com.apollographql.apollo.ApolloCall;
import com.apollographql.apollo.ApolloQueryCall;
import com.apollographql.apollo.cache.CacheHeaders;

import org.jetbrains.annotations.NotNull;

/**
 * Static defaults for ApolloQueryCall.Builder; each forwards to the receiver's _2 method.
 */
public final class ApolloQueryBuilderKt {

    @NotNull
    public static ApolloCall $default$build(ApolloQueryCall.Builder $receiver) {

        return $receiver.build_2();

    }

    @NotNull
    public static ApolloCall.Builder $default$cacheHeaders(ApolloQueryCall.Builder $receiver, CacheHeaders cacheHeaders) {

        return $receiver.cacheHeaders_2(cacheHeaders);

    }

}
