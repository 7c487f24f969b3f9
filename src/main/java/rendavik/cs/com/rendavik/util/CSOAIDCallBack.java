/*
 * One-method callback that receives an OAID string once it is obtained.
 */
package rendavik.cs.com.rendavik.util;

public interface CSOAIDCallBack {

	void getOAIDSuccess(String oaid);
}
