/*
 * Holds one award: a fixed id plus editable name, type, time, count, cash.
 */
package com.solbevex.task.model

class Award(val awardId: Long,
            var awardName: String,
            var awardType: Int,
            var awardTime: Long,
            var awardCount: Int,
            var awardCash: Float) {
}
