/*
 * Wraps one ApolloClient whose OkHttp interceptor stamps every request with the bearer token, the
 * API key and, when given, a correlation id. Each suspend method copies fields of a session object
 * into a generated mutation builder, awaits the answer and hands back its data part. The token
 * call reads a Cardinal3DSSession; lookup and authorise both read a CardinalAuthSession, the
 * lookup using its amount, order and referenceId, the authorise call its transactionId instead.
 */
package com.solrevel.services.apolloclient

import com.apollographql.apollo.ApolloClient
import com.apollographql.apollo.coroutines.await
import com.solrevel.AuthLookup3DSMutation
import com.solrevel.Authenticate3DSMutation
import com.solrevel.GetToken3DSMutation
import com.solrevel.services.cardinal.Cardinal3DSSession
import com.solrevel.services.cardinal.CardinalAuthSession
import okhttp3.OkHttpClient

/**
 * Runs the gateway's 3DS mutations at baseUrl with the caller's credentials. Each call returns the
 * answer's data, null when it has none; a failed HTTP call throws.
 */
class ApolloClientCaller(token: String, apikey: String, baseUrl: String, correlationId: String?) {

    /**
     * Built once per caller, so the constructor's credentials hold for its whole lifetime; other
     * credentials need a new ApolloClientCaller.
     */
    private val apolloClient: ApolloClient = ApolloClient.builder()
        .serverUrl(baseUrl)
        .okHttpClient(OkHttpClient.Builder().addInterceptor { chain ->
            val request = chain.request().newBuilder()
                .header("Authorization", "Bearer $token")
                .header("x-api-key", apikey)
            // A null or empty correlationId leaves the header out entirely instead of sending an
            // empty value.
            if (!correlationId.isNullOrEmpty()) request.header("x-correlation-id", correlationId)
            // proceed sends the request with the added headers; the response comes back unchanged.
            chain.proceed(request.build())
        }.build())
        .build()

    suspend fun get3DSTokenReponse(session: Cardinal3DSSession): GetToken3DSMutation.Data? =
        apolloClient.mutate(
            GetToken3DSMutation.builder()
                .amount(session.amount)
                .country(session.country)
                .orderId(session.orderId)
                .userId(session.userId)
                .paymentMethod(session.paymentMethod)
                .paymentMethodType(session.paymentMethodType)
                .build()
        ).await().data

    suspend fun authorisationLookup3DS(session: CardinalAuthSession): AuthLookup3DSMutation.Data? =
        apolloClient.mutate(
            AuthLookup3DSMutation.builder()
                .amount(session.amount)
                .country(session.country)
                .orderId(session.orderId)
                .referenceId(session.referenceId)
                .userId(session.userId)
                .paymentMethod(session.paymentMethod)
                .paymentMethodType(session.paymentMethodType)
                .build()
        ).await().data

    suspend fun authorise3DS(session: CardinalAuthSession): Authenticate3DSMutation.Data? =
        apolloClient.mutate(
            Authenticate3DSMutation.builder()
                .country(session.country)
                .transactionId(session.transactionId)
                .userId(session.userId)
                .paymentMethod(session.paymentMethod)
                .paymentMethodType(session.paymentMethodType)
                .build()
        ).await().data
}
