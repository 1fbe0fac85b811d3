// Stand-in for the quick-app channel SDK's peer info (info.ChannelInfo): who opened a channel.
package info;

public final class ChannelInfo {
    public final String packageName;

    public ChannelInfo(String packageName) {
        this.packageName = packageName;
    }
}
