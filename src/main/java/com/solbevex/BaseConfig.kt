/*
 * Holds the app key and channel that BaseApi.init copies into Base.
 */
package com.solbevex

class BaseConfig(val appKey:String, val channel:String) {
}
