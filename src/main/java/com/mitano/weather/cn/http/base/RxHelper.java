/*
 * Supplies RxJava transformers for Retrofit streams of BaseModel. They unwrap the payload, turn a
 * relogin or empty-data response into an error, subscribe on the IO scheduler and deliver on the
 * Android main thread. The lifecycle variants also end the stream when a PublishSubject emits a
 * chosen LifeCycleEvent.
 */
package com.mitano.weather.cn.http.base;

import com.blankj.utilcode.util.LogUtils;
import com.mitano.weather.cn.bean.BaseModel;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.ObservableTransformer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Function;
import io.reactivex.functions.Predicate;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.PublishSubject;

/**
 * Description：RxJava工具类
 */

public class RxHelper {

    /**
     * Tag for the LogUtils calls in handleResultWithoutCreateData.
     */
    private static final String TAG = "RxHelper___";

    /**
     * 统一线程处理
     *
     * @param <T> 指定的泛型类型
     * @return ObservableTransformer
     */
    public static <T> ObservableTransformer<BaseModel<T>, T> handleResult() {
        // The error hook comes before flatMap, so it sees only upstream (network or parse) errors.
        // Errors raised by flatMap for relogin or null data skip it.
        return observable -> observable
                .onErrorResumeNext(new ErrorResumeFunction<T>()) // 统一结果转换异常
                .flatMap((Function<BaseModel<T>, ObservableSource<T>>) model -> {
                    // The relogin check runs first, so a response that is both relogin and empty
                    // yields ApiException. ApiResultDataNullException takes message first, then
                    // code.
                    if (model.isReLogin()) {
                        return Observable.error(new ApiException(model.getCode(), model.getMsg()));
                    } else if (model.isDataNull()) {
                        //data为空
                        return Observable.error(new ApiResultDataNullException(model.getMsg(), model.getCode()));
                    }

                    // A normal response becomes a one-item stream of its data, which then
                    // completes.
                    return createData(model.getData());
                }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }


    public static <T> ObservableTransformer<BaseModel<T>, T> handleResult(PublishSubject<LifeCycleEvent> activityLifeCycleEvent) {


        // With no stage given, the stream ends on DESTROY.
        return handleResult(activityLifeCycleEvent, LifeCycleEvent.DESTROY);
    }

    /**
     * 统一线程处理.防止RxJava 内存泄露--带有Lifecycle版本
     *
     * @param <T> 指定的泛型类型
     * @return ObservableTransformer
     */
    public static <T> ObservableTransformer<BaseModel<T>, T> handleResult(PublishSubject<LifeCycleEvent> activityLifeCycleEvent, LifeCycleEvent whenEvent) {

        return observable -> {
            // A PublishSubject replays nothing, so only events sent after subscription can end the
            // stream. For example, a PAUSE already emitted has no effect.
            Observable<LifeCycleEvent> events = activityLifeCycleEvent.filter(new Predicate<LifeCycleEvent>() {
                @Override
                public boolean test(LifeCycleEvent activityEvent) throws Exception {
                    return activityEvent.equals(whenEvent);
                }
            });
            // Same unwrapping as handleResult but without the error hook. takeUntil sits before
            // the scheduler operators, so the first matching event disposes the network call and
            // no item is delivered after it.
            return observable
                    .flatMap((Function<BaseModel<T>, ObservableSource<T>>) model -> {
                        if (model.isReLogin()) {
                            return Observable.error(new ApiException(model.getCode(), model.getMsg()));
                        } else if (model.isDataNull()) {
                            //data为空
                            return Observable.error(new ApiResultDataNullException(model.getMsg(), model.getCode()));
                        }

                        return createData(model.getData());

                    })
                    .takeUntil(events)//重点代码，防止RxJava内存泄露
                    .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
        };
    }

    /**
     * 转换返回结果
     *
     * @param data 数据
     * @param <T>  范型
     * @return Observable
     */
    public static <T> Observable<T> createData(final T data) {
        // Emits the value once, then completes. RxJava 2 rejects null items, so a null data
        // reaches the subscriber as a NullPointerException error.
        return Observable.create(emitter -> {
            try {
                emitter.onNext(data);
                emitter.onComplete();
            } catch (Exception e) {
                emitter.onError(e);
            }
        });
    }


    public static <T> ObservableTransformer<T, T> handleResultWithoutCreateData() {

        // Passes items through unchanged and only sets the threads: subscribe on IO, observe on
        // main.
        return observable -> observable
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * 统一线程处理.防止RxJava 内存泄露--带有Lifecycle版本
     *
     * @param <T> 指定的泛型类型
     * @return ObservableTransformer
     */
    public static <T> ObservableTransformer<T, T> handleResultWithoutCreateData(PublishSubject<LifeCycleEvent> activityLifeCycleEvent) {

        return observable -> {
            LogUtils.e(TAG, "handleResultWithoutCreateData----");
            // Ends on DESTROY only, and each tested event is logged with the result of the
            // comparison.
            return observable.takeUntil(activityLifeCycleEvent.filter(new Predicate<LifeCycleEvent>() {
                @Override
                public boolean test(LifeCycleEvent activityEvent) throws Exception {
                    {
                        LogUtils.w(TAG, "RxHelper{} ... test() --> activityLifeCycleEvent.equals(LifeCycleEvent.DESTROY) 2. = " + activityEvent.equals(LifeCycleEvent.DESTROY));
                    }
                    return activityEvent.equals(LifeCycleEvent.DESTROY);
                }
            }))
                    .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());

        };
    }

    //进行网络请求返回数据通用数据类型格式的判断
    private static class ResponseFunction<T> implements Function<BaseModel<T>, ObservableSource<T>> {

        /**
         * Applies the same relogin and null-data rules as the lambdas in handleResult, in the same
         * order.
         */
        @Override
        public ObservableSource<T> apply(BaseModel<T> response) throws Exception {
            if (response.isReLogin()) {
                return Observable.error(new ApiException(response.getCode(), response.getMsg()));
            } else if (response.isDataNull()) {
                return Observable.error(new ApiResultDataNullException(response.getMsg(), response.getCode()));
            }
            return createData(response.getData());
        }
    }


    //对错误进行统一处理
    private static class ErrorResumeFunction<T> implements Function<Throwable, ObservableSource<? extends BaseModel<T>>> {



        @Override
        public ObservableSource<? extends BaseModel<T>> apply(Throwable throwable) throws Exception {
            // Logs the stack trace and re-emits the same throwable, so subscribers still receive
            // the original exception type.
            throwable.printStackTrace();

            return Observable.error(throwable);
        }
    }


}
