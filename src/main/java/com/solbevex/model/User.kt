/*
 * Holds one login result from the server: tenant, account, role and user identifiers, token
 * strings with a type and expires_in, and new-user award amounts. Most fields are fixed at
 * construction. The name fields, avatar, channel, version, isFirst and the two award amounts can
 * be reassigned later.
 */
package com.solbevex.model

/**
 * Login result returned by the server.
 */
class  User(val tenant_id: String,val account: String,var user_name: String,
                var real_name: String,
                var nick_name: String,
                var avatar: String,
                val access_token: String,
                val Secret: String,
                val refresh_token: String,
                val user_id: String,
                val invitecode: String,
                val appCode: String,
                var channel: String,
                var version: String,
                val jti: String,
                val token_type: String,
                val client_id: String,
                val role_name: String,
                val role_id: String,
                val scope: String,
                val license: String,
                val post_id: String,
                val oauth_id: String,
                val dept_id: String,
                val expires_in: Long,
                var isFirst: Int,var isReceiveAwardCash :Float,var newUserAwardCash:Float) {

   /**
    * Not a constructor parameter, so every instance starts at 0 until other code assigns it. It is
    * kept apart from expires_in.
    */
   var expired : Long = 0
}
