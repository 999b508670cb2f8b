// Stand-in for ijkplayer's IjkMediaPlayer (no registry serves it): compile-level; no native player, it only keeps its data source and volume.
package tv.danmaku.ijk.media.player;

public class IjkMediaPlayer implements IMediaPlayer {
    private String dataSource;
    private float leftVolume = 1f;
    private float rightVolume = 1f;

    public IjkMediaPlayer() {
    }

    /** No native libraries to load in this stand-in. */
    public static void loadLibrariesOnce(IjkLibLoader libLoader) {
    }

    public static void native_profileBegin(String libName) {
    }

    public void setDataSource(String path) {
        this.dataSource = path;
    }

    @Override
    public String getDataSource() {
        return dataSource;
    }

    @Override
    public void setVolume(float leftVolume, float rightVolume) {
        this.leftVolume = leftVolume;
        this.rightVolume = rightVolume;
    }
}
