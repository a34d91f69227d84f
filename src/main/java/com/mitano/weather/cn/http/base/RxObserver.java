/*
 * A base RxJava observer that passes each emitted value to doSuccess and turns any error into a
 * toast plus one doError call with a message and a numeric code. onSubscribe stores the
 * Disposable, and onComplete and onError dispose it if it is still active. Connectivity is checked
 * first, so with no network every error maps to code 1000 whatever its type. Otherwise the
 * exception type picks the toast text and the code.
 */
package com.mitano.weather.cn.http.base;

import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.NetworkUtils;
import com.blankj.utilcode.util.ToastUtils;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import retrofit2.HttpException;

public abstract class RxObserver<T> implements Observer<T> {
    protected abstract void doSuccess(T t);

    protected abstract void doError(String error, int code);

    protected Disposable mDisposable;

    private boolean mIsNeedCodeBack = true;


    public RxObserver() {
    }


    public RxObserver(boolean isNeedCodeBack) {
        this.mIsNeedCodeBack = isNeedCodeBack;
    }

    @Override
    public void onSubscribe(Disposable d) {
        mDisposable = d;
    }

    /**
     * 运行到这个方法里，该订阅事件已经认为是完成，手动取消，
     * 取消前面会判断mDisposable是否为空
     */
    @Override
    public void onComplete() {
        if (mDisposable != null && !mDisposable.isDisposed()) {
            mDisposable.dispose();
        }
    }

    @Override
    public void onNext(T value) {
        doSuccess(value);
    }


    @Override
    public void onError(Throwable e) {

        try {
            if (!NetworkUtils.isConnected()) {
                //网络不可用
                ToastUtils.showLong("网络无法连接,请检查您的网络状态");
                doError(e.getMessage(), 1000);
            } else if (e instanceof UnknownHostException) {
                //连接不上主机
                ToastUtils.showLong("服务器连接失败,请检查网络状态");
                doError(e.getMessage(), 1000);

            } else if (e instanceof HttpException) {
                // Only these two exact message strings get the 404 toast; any other HTTP error
                // shows its message appended to the generic text.
                if ("HTTP 404 Not Found".equals(e.getMessage()) || "HTTP 502 Fiddler - DNS Lookup Failed".equals(e.getMessage())) {
                    ToastUtils.showLong("服务器连接失败,404");
                } else {
                    ToastUtils.showLong("网络连接失败" + e.getMessage());
                }
                doError(e.getMessage(), 1000);
            } else if (e instanceof SocketTimeoutException) {
                //网络超时
                ToastUtils.showLong("网络请求超时,请检查网络状态");
                doError(e.getMessage(), 1000);
            } else if (e instanceof ConnectException) {
                ToastUtils.showLong("网络请求超时,请检查网络状态");
                doError(e.getMessage(), 1000);
            } else if (e instanceof ApiException) {
                if (mIsNeedCodeBack) {
                    // The code is parsed from the cause's message. A missing cause or a
                    // non-numeric message throws, and the catch below absorbs it, so doError is
                    // never reached.
                    doError(e.getMessage(), Integer.parseInt(e.getCause().getMessage()));
                } else {
                    doError(e.getMessage(), Integer.parseInt(e.getCause().getMessage()));
                }
            } else if (e instanceof ApiResultDataNullException) {
                // Here the code carried by the exception is passed on unchanged instead of the
                // fixed 1000.
                int ret = ((ApiResultDataNullException) e).getCode();
                doError(e.getMessage(), ret);
            } else {
                doError(e.getMessage(), 1000);
                e.printStackTrace();
            }

            // Disposed after doError so the subscription is released once the error has been
            // reported.
            if (mDisposable != null && !mDisposable.isDisposed()) {
                mDisposable.dispose();
            }
            LogUtils.e(e.getMessage() +"--------");
        } catch (Exception e1) {
            e1.printStackTrace();
        }

    }

    /**
     * 若服务器Response 返回总code 为 200 但是 data == null 的时候
     */
    protected void doResultDataNull() {
        // Reports an empty result through doError with code 200, matching the server's overall
        // success code.
        doError("暂无数据", 200);
    }
}
