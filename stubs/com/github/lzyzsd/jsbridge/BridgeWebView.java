// Stand-in for JsBridge (com.github.lzyzsd.jsbridge): a WebView whose page calls native handlers by name through a
// JavaScript interface, and which calls the page's handlers, each answer going back by callback id.
package com.github.lzyzsd.jsbridge;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

public class BridgeWebView extends WebView {
    static final String INTERFACE = "JsBridgeNative";

    private final Handler main = new Handler(Looper.getMainLooper());
    private final Map<String, BridgeHandler> handlers = new HashMap<>();
    private final Map<String, CallBackFunction> callbacks = new HashMap<>();
    private int nextId;

    public BridgeWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getSettings().setJavaScriptEnabled(true);
        addJavascriptInterface(new Native(), INTERFACE);
        setWebViewClient(new BridgeWebViewClient(this));
    }

    public void registerHandler(String handlerName, BridgeHandler handler) {
        handlers.put(handlerName, handler);
    }

    public void callHandler(String handlerName, String data, CallBackFunction callBack) {
        main.post(() -> {
            String id = "native_" + (++nextId);
            if (callBack != null) {
                callbacks.put(id, callBack);
            }
            // A call made before the page's bridge script exists is dropped here, whereas JsBridge
            // queues such startup messages and sends them once the page finishes loading.
            evaluateJavascript("window.WebViewJavascriptBridge && WebViewJavascriptBridge._call("
                    + quote(handlerName) + "," + quote(data) + "," + quote(id) + ")", null);
        });
    }

    private static String quote(String value) {
        return value == null ? "null" : JSONObject.quote(value);
    }

    private class Native {
        @JavascriptInterface
        public void call(String handlerName, String data, String callbackId) {
            main.post(() -> {
                BridgeHandler handler = handlers.get(handlerName);
                if (handler != null) {
                    handler.handler(data, answer -> main.post(() -> evaluateJavascript(
                            "WebViewJavascriptBridge._answer(" + quote(callbackId) + "," + quote(answer) + ")", null)));
                }
            });
        }

        @JavascriptInterface
        public void answer(String callbackId, String data) {
            main.post(() -> {
                CallBackFunction callBack = callbacks.remove(callbackId);
                if (callBack != null) {
                    callBack.onCallBack(data);
                }
            });
        }
    }
}
