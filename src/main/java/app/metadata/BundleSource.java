/*
 * Contract for objects that expose an Android Bundle through getBundle.
 */
package app.metadata;

import android.os.Bundle;

public interface BundleSource {

    Bundle getBundle();
}
