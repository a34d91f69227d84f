package com.solbevex.ad

/**
 * 广告监听
 */
interface Listener {
    /**
     * 请求广告
     */
    fun onRequest():Unit{

    }
    /**
     * 加载成功
     */
    fun onLoaded():Unit{

    }

    /**
     * 加载成功
     */
    fun onLoaded(ads:List<Any>):Unit{

    }

    /**
     * 错误
     */
    fun onError(code:Int,msg:String):Unit{

    }

    /**
     * 广告点击
     */
    fun onClicked():Unit{

    }

    /**
     * 广告关闭
     */
    fun onClosed():Unit{

    }

    /**
     * 广告曝光
     */
    fun onExposed():Unit{

    }

    /**
     * 激励视频缓存完成
     */
    fun onVideoCached():Unit{

    }

    /**
     * 激励视频奖励验证
     */
    fun onRewardVerify(verify: Boolean):Unit{

    }
}
