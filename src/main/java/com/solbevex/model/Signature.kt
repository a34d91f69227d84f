package com.solbevex.model

/**
 * Request signature returned by the server:
 * "signature" : {
 *   "requestId" : "...",
 *   "secret" : "..."
 * }
 */
class Signature(val requestId:String,val secret:String)
