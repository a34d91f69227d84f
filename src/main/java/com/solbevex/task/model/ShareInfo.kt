/*
 * Pairs a provider string with content text; both fields can be reassigned.
 */
package com.solbevex.task.model

class ShareInfo(var provider: String,
                var content:String) {

}
