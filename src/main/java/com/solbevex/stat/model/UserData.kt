/*
 * Snapshot of user and device details. StatApi stores it as JSON, and Report pairs it with a list
 * of events.
 */
package com.solbevex.stat.model

class UserData {
    var userId:String = ""
    var channel:String = ""
    var network:String = ""
    var sysVersion:String = ""
    var appVersion:String = ""
    var w_and_h:String = ""
    var deviceId:String = ""
    var phoneModel:String = ""
    /**
     * StatApi's initUserData passes empty strings for comeFrom, coordinate and ip.
     */
    var comeFrom:String = ""
    var coordinate:String = ""
    var ip:String = ""

    /**
     * Leaves every field as an empty string.
     */
    constructor()

    /**
     * Every parameter is a String, so callers must pass them positionally in exactly this order. A
     * swap still compiles but stores values in the wrong fields.
     */
    constructor(
        userId: String,
        channel: String,
        network: String,
        sysVersion: String,
        appVersion: String,
        w_and_h: String,
        deviceId: String,
        phoneModel: String,
        comeFrom: String,
        coordinate: String,
        ip: String
    ) {
        this.userId = userId
        this.channel = channel
        this.network = network
        this.sysVersion = sysVersion
        this.appVersion = appVersion
        this.w_and_h = w_and_h
        this.deviceId = deviceId
        this.phoneModel = phoneModel
        this.comeFrom = comeFrom
        this.coordinate = coordinate
        this.ip = ip
    }

    override fun toString(): String {
        return "UserData(userId='$userId', channel='$channel', network='$network', sysVersion='$sysVersion', appVersion='$appVersion', w_and_h='$w_and_h', deviceId='$deviceId', phoneModel='$phoneModel', comeFrom='$comeFrom', coordinate='$coordinate', ip='$ip')"
    }


}
