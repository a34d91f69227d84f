package com.solbevex.news.model

/**
 * Plain data holder for one award; only awardId is read-only.
 */
class Award(val awardId: Long, var awardName: String, var awardType: Int, var awardTime: Long, var awardCount: Int, var awardCash: Float)
