package com.solbevex.news.model

/**
 * Wraps a read-only list of Award objects in a single holder.
 */
class AwardList(val awardList: List<Award>)
