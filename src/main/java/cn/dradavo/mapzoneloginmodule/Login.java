// Stand-in for the sign-in module's older entry point: the same signed-in state as LoginCAS.
package cn.dradavo.mapzoneloginmodule;

public class Login {
    public static LoginCAS getInstance() {
        return LoginCAS.getInstance();
    }
}
