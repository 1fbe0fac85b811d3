// Stand-in for the system device-id service's binder interface (remote.service.aidl.IIdService):
// the ids of a list of id types.
package remote.service.aidl

import android.os.Binder
import android.os.IBinder
import android.os.IInterface

interface IIdService : IInterface {
    fun getIds(idList: List<String>): Map<String, String>

    abstract class Stub : Binder(), IIdService {
        init {
            attachInterface(this, DESCRIPTOR)
        }

        override fun asBinder(): IBinder = this

        companion object {
            const val DESCRIPTOR = "remote.service.aidl.IIdService"

            @JvmStatic
            fun asInterface(binder: IBinder?): IIdService? =
                binder?.queryLocalInterface(DESCRIPTOR) as? IIdService
        }
    }
}
