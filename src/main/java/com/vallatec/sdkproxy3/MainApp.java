/*
 * Application subclass whose only change is site number 10, which BaseActivity sends as the from=
 * query value.
 */
package com.vallatec.sdkproxy3;

public final class MainApp extends BaseApp {
    @Override
    public int GetSite() {
    	return 10;
    }
}
