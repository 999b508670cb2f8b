// Stand-in for ijkplayer's ITrackInfo (no registry serves it): a stream's description; only getInfoInline is called.
package tv.danmaku.ijk.media.player.misc;

public interface ITrackInfo {
    String getInfoInline();
}
