// Stand-in for JsBridge (com.github.lzyzsd.jsbridge): when a page finishes loading, defines
// window.WebViewJavascriptBridge (callHandler, registerHandler) on top of BridgeWebView's JavaScript interface.
package com.github.lzyzsd.jsbridge;

import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Pages get only callHandler and registerHandler on window.WebViewJavascriptBridge in this stub;
 * JsBridge's own script also provides init and send.
 */
public class BridgeWebViewClient extends WebViewClient {
    private static final String BRIDGE_JS = "(function(){"
            + "if(window.WebViewJavascriptBridge)return;"
            + "var n=window." + BridgeWebView.INTERFACE + ",cbs={},hs={},seq=0;"
            + "function s(d){return d==null?null:(typeof d==='string'?d:JSON.stringify(d));}"
            + "window.WebViewJavascriptBridge={"
            + "callHandler:function(name,data,cb){var id='js_'+(++seq);if(cb)cbs[id]=cb;n.call(name,s(data),id);},"
            + "registerHandler:function(name,h){hs[name]=h;},"
            + "_answer:function(id,data){var cb=cbs[id];delete cbs[id];if(cb)cb(data);},"
            + "_call:function(name,data,id){var h=hs[name];if(h)h(data,function(r){n.answer(id,s(r));});}"
            + "};"
            + "document.dispatchEvent(new Event('WebViewJavascriptBridgeReady'));"
            + "})();";

    private final BridgeWebView webView;

    public BridgeWebViewClient(BridgeWebView webView) {
        this.webView = webView;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        if (webView != null) {
            webView.evaluateJavascript(BRIDGE_JS, null);
        }
    }
}
