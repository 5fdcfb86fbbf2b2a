/*
 * Receives one permission check's outcome: granted, denied, or never-ask-again blocked.
 */
package zallarix.com.permissionmodule;

public interface IPermissionCallback {

    void onAllow();//allow permissions

    void onDenied();//permission denied

    boolean onNeverShow(String[] Permissions);//permission never show again

}
