/*
 * Task callbacks for auth, errors and clicks; empty default bodies let implementers override only
 * what they need.
 */
package com.solbevex.task.api

import android.view.View

import com.solbevex.model.User

import org.json.JSONObject

interface TaskListener {

    fun onTaskAuth(user: User){

    }

    fun onTaskError(code: Int, msg: String){

    }

    fun onTaskClick(view: View, data: JSONObject){

    }

}
