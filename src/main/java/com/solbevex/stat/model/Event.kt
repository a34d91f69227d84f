/*
 * Holds one analytics event. Its @Id uuid is the key StatApi uses to load it again. The
 * three-argument constructor gives it a random uuid and stamps et, et_s and et_e with the current
 * time, so duration stays 0 until StatApi.update sets et_e. Some attribute keys are also copied
 * into their own fields.
 */
package com.solbevex.stat.model

import com.solbevex.stat.db.annotation.Id

import java.util.UUID

class Event {
    @Id
    var uuid: String = ""

    var eid: String = ""
    var et: Long = 0
    var name: String = ""

    var el: String = ""
    var ec: String = ""
    var ad_id: String = ""
    var ad_sp: String = ""

    var times: Int = 1
    var scene: String = "app"
    var duration: Long = 0
    var attributes: Map<String, String> = mutableMapOf()

    var et_s: Long = 0
    var et_e: Long = 0

    var sdk_t: Int = 0

    /**
     * Leaves every field at its default, including an empty uuid.
     */
    constructor()
    constructor(eid: String, name: String, attributes: Map<String, String>) : this() {
        this.uuid = UUID.randomUUID().toString()
        this.eid = eid
        this.name = name
        this.attributes = attributes
        this.et = System.currentTimeMillis()
        this.et_s = System.currentTimeMillis()
        this.et_e = System.currentTimeMillis()
        if (attributes.isNotEmpty()) {
            if (attributes.containsKey("ad_id"))
                this.ad_id = attributes.get("ad_id").toString()
            if (attributes.containsKey("ad_sp"))
                this.ad_sp = attributes.get("ad_sp").toString()
            if (attributes.containsKey("ec"))
                this.ec = attributes.get("ec").toString()
            if (attributes.containsKey("el"))
                this.el = attributes.get("el").toString()
            if (attributes.containsKey("sdk_t"))
                // A value that is not an integer, such as "abc", throws NumberFormatException out
                // of the constructor.
                this.sdk_t = attributes.get("sdk_t")!!.toInt()
        }
    }

    override fun toString(): String {
        return "Event(uuid='$uuid', eid='$eid', et=$et, et_s=$et_s, et_e=$et_e, name='$name', el='$el', ec='$ec', ad_id='$ad_id', ad_sp='$ad_sp', times=$times, attributes=$attributes)"
    }


}
