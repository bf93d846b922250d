package tv.danmaku.ijk.media.player;

/**
 * Stand-in for the ijkplayer media player type, which is not served as a jar. The SDK only takes it
 * as a parameter of the player callbacks and calls none of its members.
 */
public interface IMediaPlayer {
}
