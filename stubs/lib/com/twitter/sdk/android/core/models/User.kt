// Stand-in for Twitter Kit's User model (not served): the account fields LoginActivity reads.
package com.twitter.sdk.android.core.models

class User(val id: Long, val name: String, val email: String, val profileImageUrl: String?)
