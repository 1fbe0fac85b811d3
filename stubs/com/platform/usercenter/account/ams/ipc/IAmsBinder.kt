// Stand-in for the account app's binder interface (com.platform.usercenter.account.ams.ipc.IAmsBinder); there is
// no account app here, so nothing implements it.
package com.platform.usercenter.account.ams.ipc

import android.os.IInterface

interface IAmsBinder : IInterface
