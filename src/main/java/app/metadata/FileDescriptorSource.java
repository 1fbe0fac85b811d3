/*
 * Contract for supplying a ParcelFileDescriptor; any checked Exception may propagate to callers.
 */
package app.metadata;

import android.os.ParcelFileDescriptor;

public interface FileDescriptorSource {

    ParcelFileDescriptor getFileDescriptor() throws Exception;
}
