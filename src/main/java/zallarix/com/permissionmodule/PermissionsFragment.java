/*
 * A fragment with no UI that sends runtime-permission requests and routes each result to the
 * PermissionController registered under its request code. addRequest must come before
 * requestPermissions: it stores the mapping and attaches the fragment to the activity under a
 * fixed tag. The result handler removes the mapping, dispatches the result, and detaches the
 * fragment once no requests remain.
 */
package zallarix.com.permissionmodule;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.os.Bundle;

import java.util.HashMap;
import java.util.LinkedHashMap;

public class PermissionsFragment extends Fragment {

    /**
     * 请求码和PermissionController的对应关系
     */
    private HashMap<Integer, PermissionController> requestList = new LinkedHashMap<Integer, PermissionController>();

    private static final String TAG = "PermissionController";//用作fragement tag

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //配置变化重建activity时保留fragment实例
        setRetainInstance(true);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Removing the mapping before dispatch means each registration answers at most one result.
        PermissionController controller = requestList.remove(requestCode);
        if (controller != null) {
            controller.onRequestPermissionsResult(getActivity(), requestCode, permissions, grantResults);
        } else {
            android.util.Log.w("Permission", "no find requestCode " + requestCode);
        }
        removeFragmentIfNecessary(getActivity());
    }

    public void addRequest(Activity activity, int requestCode, PermissionController controller) {
        requestList.put(requestCode, controller);
        addFragmentIfNecessary(activity);
    }

    private void addFragmentIfNecessary(Activity activity) {
        if (activity == null) {
            return;
        }
        if (requestList.size() == 0) {
            return;
        }
        android.app.Fragment fragment = activity.getFragmentManager().findFragmentByTag(TAG);
        // If another fragment is already registered under this tag, this one is not added.
        if (fragment != null) {
            return;
        }
        android.app.FragmentManager fragmentManager = activity.getFragmentManager();
        fragmentManager.beginTransaction().add(this, TAG).commitAllowingStateLoss();
        // Runs the add now, so the fragment is attached before requestPermissions is called on it.
        fragmentManager.executePendingTransactions();
    }

    private void removeFragmentIfNecessary(Activity activity) {
        if (activity == null) {
            return;
        }
        if (requestList.size() != 0) {
            return;
        }
        android.app.Fragment fragment = activity.getFragmentManager().findFragmentByTag(TAG);
        if (fragment == null) {
            return;
        }
        activity.getFragmentManager().beginTransaction().remove(this).commit();
    }
}
