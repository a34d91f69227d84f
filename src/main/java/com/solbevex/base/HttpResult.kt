/*
 * Response envelope with a status code, an optional message and an optional payload, printed with
 * all three fields.
 */
package com.solbevex.base

class HttpResult<T>(val code: Int, val msg: String?, val data: T?) {
    override fun toString(): String {
        return "HttpResult(code=$code, msg=$msg, data=$data)"
    }
}
