// Stand-in for Twitter Kit's AccountService (not served): verifyCredentials answers, on the main looper, with the session's own account.
package com.twitter.sdk.android.core.services

import android.os.Handler
import android.os.Looper
import com.twitter.sdk.android.core.Callback
import com.twitter.sdk.android.core.Result
import com.twitter.sdk.android.core.TwitterSession
import com.twitter.sdk.android.core.models.User

class AccountService(private val session: TwitterSession) {
    /** The account the sign-in screen returned (no network); flags are accepted as the real call takes them. */
    fun verifyCredentials(includeEntities: Boolean?, skipStatus: Boolean?, includeEmail: Boolean?): ServiceCall<User> =
        ServiceCall { User(session.userId, session.userName, session.email, null) }
}

/** A call whose answer comes back on the main looper (the real one is a retrofit Call). */
class ServiceCall<T>(private val answer: () -> T) {
    fun enqueue(callback: Callback<T>) {
        Handler(Looper.getMainLooper()).post { callback.success(Result(answer())) }
    }
}
