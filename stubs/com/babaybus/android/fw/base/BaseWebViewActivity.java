// Stand-in for the maker's framework: base class of the web page activities.
package com.babaybus.android.fw.base;

public abstract class BaseWebViewActivity extends BaseActionBarActivity {
}
