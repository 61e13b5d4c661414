/*
 * Callbacks for a module's license result, plus notice that a countdown has ended.
 */
package com.welleren;

public interface AuthorizationResultListener {
	void authorizationSuccess(ModuleBean loginModule);//授权成功
	void authorizationError(ModuleBean loginModule,long surplusTime);//授权失败
	void countDownEnd();//倒计时结束
}
