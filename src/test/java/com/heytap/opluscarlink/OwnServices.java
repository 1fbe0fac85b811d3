package com.heytap.opluscarlink;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.IBinder;
import org.robolectric.Robolectric;

/** Binds to the app's own services as the system would, for the start (AppDriver) and tests that bind them. */
public final class OwnServices {
    private OwnServices() {
    }

    /**
     * The app binds its own services (by action + package, or by class) as the system would serve them: the
     * service is created on the first call through its binder (Robolectric alone answers a bind with no binder).
     */
    public static void install(Application app) throws Exception {
        android.content.pm.PackageInfo info = app.getPackageManager()
                .getPackageInfo(app.getPackageName(), android.content.pm.PackageManager.GET_SERVICES);
        // outside apps this machine does not have: their bind fails, as on a phone without them
        shadowOf(app).declareActionUnbindable("com.heytap.mydevices.ProviderMonitor");
        if (info.services == null) return;
        for (android.content.pm.ServiceInfo s : info.services) {
            ComponentName name = new ComponentName(app.getPackageName(), s.name);
            IBinder binder = new OwnServiceBinder(name, s.name);
            shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent().setComponent(name), name, binder);
            for (android.content.IntentFilter filter : shadowOf(app.getPackageManager()).getIntentFiltersForService(name)) {
                for (int i = 0; i < filter.countActions(); i++) {
                    Intent byAction = new Intent(filter.getAction(i)).setPackage(app.getPackageName());
                    shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(byAction, name, binder);
                }
            }
        }
    }

    /** A bound service's binder: the service is built on first use and its onBind binder answers. */
    private static final class OwnServiceBinder extends android.os.Binder {
        private final ComponentName name;
        private final String type;
        private IBinder real;

        OwnServiceBinder(ComponentName name, String type) {
            this.name = name;
            this.type = type;
        }

        private synchronized IBinder real() {
            if (real == null) {
                try {
                    Intent intent = new Intent().setComponent(name);
                    Service service = Robolectric.buildService(Class.forName(type).asSubclass(Service.class), intent)
                            .create().get();
                    real = service.onBind(intent);
                } catch (ClassNotFoundException e) {
                    throw new IllegalStateException(e);
                }
                if (real == null) real = new android.os.Binder();
            }
            return real;
        }

        @Override
        public android.os.IInterface queryLocalInterface(String descriptor) {
            return real().queryLocalInterface(descriptor);
        }

        @Override
        public String getInterfaceDescriptor() {
            try {
                return real().getInterfaceDescriptor();
            } catch (android.os.RemoteException e) {
                return null;
            }
        }

        @Override
        protected boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags)
                throws android.os.RemoteException {
            return real().transact(code, data, reply, flags);
        }
    }
}
