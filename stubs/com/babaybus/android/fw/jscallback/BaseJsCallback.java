// Stand-in for the maker's framework: base class of the objects a web page reaches through a JavaScript interface.
package com.babaybus.android.fw.jscallback;

/**
 * WebView js 回调对象的基类（子类用 @JavascriptInterface 标注方法）
 */
public class BaseJsCallback {

    public BaseJsCallback() {
    }
}
