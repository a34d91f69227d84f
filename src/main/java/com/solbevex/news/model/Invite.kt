package com.solbevex.news.model

/**
 * Immutable holder of invite counts, gold and cash totals, timestamps and notification flags.
 */
class Invite(val inviteFriendCount: Long, val createTime: String, val updateTime: String, val yesterdayTime: Long, val userId: Long, val goldTotal: Long, val cashTotal: Float, val notifyTime: Long, val showTodayNotify: Boolean )
