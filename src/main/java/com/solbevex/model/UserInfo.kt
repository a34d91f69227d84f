/*
 * Holds a user's profile and account record: contact and identity details, forbid and cancel
 * status, app version, online counts, and cash and gold totals. Only avatar, name, oftenAddress
 * and sex can be reassigned. It is a plain class, not a data class, so equals and hashCode compare
 * references and toString is written by hand.
 */
package com.solbevex.model

/**
 * Status markers such as isCancel, isDeleted and isFirst are Int rather than Boolean. Cash amounts
 * are Float and currentGold is Long.
 */
class  UserInfo(val id:Long,val inviteCode:String,val account:String,val zfbAccount:String,
                var avatar:String,val birthday:String,val channel:Int,val code:String, val createTime:String,val email:String,
                val forbidBeforeStatus:Int,val forbidCause:String,val forbidTime:String,val forbidUser:String,
                val model:String,var name:String,
                var oftenAddress:String,val phone:String,val pushCount:String,val realName:String,var sex:Int,val status:Int,val tenantId:String,val roleId:String,
                val updateTime:String,val appVersion:String,val appCode:String,val avgOnlineTime:Int,val awardCash:Float,val cancelTime:String,
                val cashOutTimes:String,val compensateCash:Float,val currentCash:Float,val currentGold:Long,val isCancel:Int,val isDeleted:Int,
                val isExcept:Int,val isFirst:Int,val isInvite:Int,val todayOnline:Int,val todayStartNum:Int,val totalCash:Float,val userType:Int,val
                withdrawalTotalCash:Float
                ) {
    /**
     * Prints every constructor property in declaration order, with String values in single quotes
     * and numbers bare. A property added to the constructor will not appear here unless this
     * template is updated too.
     */
    override fun toString(): String {
        return "UserInfo(id=$id, inviteCode='$inviteCode', account='$account', zfbAccount='$zfbAccount', avatar='$avatar', birthday='$birthday', channel=$channel, code='$code', createTime='$createTime', email='$email', forbidBeforeStatus=$forbidBeforeStatus, forbidCause='$forbidCause', forbidTime='$forbidTime', forbidUser='$forbidUser', model='$model', name='$name', oftenAddress='$oftenAddress', phone='$phone', pushCount='$pushCount', realName='$realName', sex=$sex, status=$status, tenantId='$tenantId', roleId='$roleId', updateTime='$updateTime', appVersion='$appVersion', appCode='$appCode', avgOnlineTime=$avgOnlineTime, awardCash=$awardCash, cancelTime='$cancelTime', cashOutTimes='$cashOutTimes', compensateCash=$compensateCash, currentCash=$currentCash, currentGold=$currentGold, isCancel=$isCancel, isDeleted=$isDeleted, isExcept=$isExcept, isFirst=$isFirst, isInvite=$isInvite, todayOnline=$todayOnline, todayStartNum=$todayStartNum, totalCash=$totalCash, userType=$userType, withdrawalTotalCash=$withdrawalTotalCash)"
    }
}
