// Stand-in for ijkplayer's IjkLibLoader (no registry serves it): the parameter type of IjkMediaPlayer.loadLibrariesOnce.
package tv.danmaku.ijk.media.player;

public interface IjkLibLoader {
    void loadLibrary(String libName);
}
