// Stand-in for KAU's core module (permissions): asks for runtime permissions and reports the answer to a callback.
package ca.allanwang.kau.permissions

import android.app.Activity
import android.content.pm.PackageManager
import android.util.SparseArray
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity

private const val TAG = "kau_permissions"

/**
 * Asks for [permissions] and calls [callback] with (all granted, first denied permission or null).
 * Calls back at once with (true, null) when all are already granted. The answer is received by a
 * headless fragment, so this needs a FragmentActivity; any other activity only gets the request
 * sent and an immediate callback with the current (denied) state.
 */
fun Activity.kauRequestPermissions(vararg permissions: String, callback: (granted: Boolean, deniedPerm: String?) -> Unit) {
    val missing = permissions.filter { ContextCompat.checkSelfPermission(this, it) != PackageManager.PERMISSION_GRANTED }
    if (missing.isEmpty()) return callback(true, null)
    val fm = (this as? FragmentActivity)?.supportFragmentManager
    if (fm == null) {
        ActivityCompat.requestPermissions(this, missing.toTypedArray(), 1)
        return callback(false, missing.first())
    }
    val fragment = fm.findFragmentByTag(TAG) as? PermissionFragment
        ?: PermissionFragment().also { fm.beginTransaction().add(it, TAG).commitNowAllowingStateLoss() }
    fragment.request(missing.toTypedArray(), callback)
}

/** Headless fragment that sends permission requests and hands each answer to its callback. */
class PermissionFragment : Fragment() {
    private val pending = SparseArray<Pair<Array<String>, (Boolean, String?) -> Unit>>()
    private var nextCode = 0

    fun request(permissions: Array<String>, callback: (Boolean, String?) -> Unit) {
        val code = nextCode++ % 0xFFFF + 1
        pending.put(code, permissions to callback)
        requestPermissions(permissions, code)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        val (asked, callback) = pending.get(requestCode) ?: return
        pending.remove(requestCode)
        val names = if (permissions.isEmpty()) asked else permissions
        val denied = names.indices.firstOrNull { grantResults.getOrNull(it) != PackageManager.PERMISSION_GRANTED }
        callback(denied == null, denied?.let { names[it] })
    }
}
