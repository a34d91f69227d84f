/*
 * Both callbacks default to empty bodies, so implementers override only what they need.
 */
package com.solbevex.stat.api

import android.view.View

import org.json.JSONObject

interface StatListener {
    fun onTaskError(code:Int,msg:String) {}
    fun onStatEvent(view: View,data:JSONObject){}
}
