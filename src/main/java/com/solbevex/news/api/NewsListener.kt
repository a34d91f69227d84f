package com.solbevex.news.api

import android.view.View
import com.solbevex.model.User
import org.json.JSONObject

/**
 * All three callbacks have empty default bodies, so an implementer overrides only the events it
 * needs.
 */
interface NewsListener {

    public fun onNewsClick(view: View, data: JSONObject) {}

    public fun onNewsError(code: Int, msg: String) {}

    public fun onNewsAuth(user: User) {}
}
