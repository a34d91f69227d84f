/*
 * Wraps a mutable Award list; TaskService.rewardTask responses are typed with it.
 */
package com.solbevex.task.model

class AwardList (val awardList: MutableList<Award>)
