/*
 * Callbacks telling whether a module passed its license check.
 */
package com.welleren;

public interface AuthorizationGPSResultListener {
	void authorizationSuccess(ModuleBean loginModule);//授权成功
	void authorizationError(ModuleBean loginModule,long surplusTime);//授权失败
}
