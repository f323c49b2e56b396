// Stand-in for Twitter Kit core (not served): configuration, session, callbacks; nothing talks to Twitter. Sign-in flow: see identity/TwitterAuthClient.
package com.twitter.sdk.android.core

import android.content.Context
import com.twitter.sdk.android.core.services.AccountService

class TwitterAuthConfig(val consumerKey: String, val consumerSecret: String) {
    companion object {
        /** Request code of the sign-in screen started for a result. */
        const val DEFAULT_AUTH_REQUEST_CODE = 140
    }
}

class DefaultLogger(val logLevel: Int)

class TwitterConfig private constructor(
    val context: Context,
    val logger: DefaultLogger?,
    val twitterAuthConfig: TwitterAuthConfig?,
    val debug: Boolean
) {
    class Builder(context: Context) {
        private val context: Context = context.applicationContext ?: context
        private var logger: DefaultLogger? = null
        private var authConfig: TwitterAuthConfig? = null
        private var debug = false

        fun logger(logger: DefaultLogger): Builder = apply { this.logger = logger }
        fun twitterAuthConfig(authConfig: TwitterAuthConfig): Builder = apply { this.authConfig = authConfig }
        fun debug(debug: Boolean): Builder = apply { this.debug = debug }
        fun build(): TwitterConfig = TwitterConfig(context, logger, authConfig, debug)
    }
}

object Twitter {
    @Volatile
    var config: TwitterConfig? = null
        private set

    @JvmStatic
    fun initialize(config: TwitterConfig) {
        this.config = config
    }
}

/** The signed-in account as the sign-in screen gave it. */
class TwitterSession(val userId: Long, val userName: String, val email: String)

class TwitterException(message: String) : RuntimeException(message)

class Result<T>(@JvmField val data: T)

abstract class Callback<T> {
    abstract fun success(result: Result<T>)
    abstract fun failure(exception: TwitterException)
}

class TwitterCore private constructor() {
    /**
     * This stub makes a new client on every call; Twitter Kit keeps one per session.
     */
    fun getApiClient(session: TwitterSession): TwitterApiClient = TwitterApiClient(session)

    companion object {
        private val instance = TwitterCore()

        // This works before Twitter.initialize here; Twitter Kit throws until initialize has been
        // called.
        @JvmStatic
        fun getInstance(): TwitterCore = instance
    }
}

class TwitterApiClient(session: TwitterSession) {
    val accountService: AccountService = AccountService(session)
}
