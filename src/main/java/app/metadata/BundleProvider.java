/*
 * Contract for objects that hand out their data as an Android Bundle.
 */
package app.metadata;

import android.os.Bundle;

public interface BundleProvider {

    Bundle getBundleData();

}
