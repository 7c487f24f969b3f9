/*
 * Declares a one-method callback, onExit, with no arguments or result.
 */
package rendavik.cs.com.rendavik.common.http;

public interface CSExitCallback {

	void onExit();
}
