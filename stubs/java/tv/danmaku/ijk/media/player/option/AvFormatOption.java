// Stand-in for ijkplayer's tv.danmaku.ijk.media.player.option.AvFormatOption (pre-0.2 API).
package tv.danmaku.ijk.media.player.option;

/**
 * One ffmpeg format option, name and value.
 */
public interface AvFormatOption {
	String getName();

	String getValue();
}
