// Stand-in for ijkplayer's tv.danmaku.ijk.media.player.option.AvFourCC (pre-0.2 API).
package tv.danmaku.ijk.media.player.option;

/**
 * A pixel format of the video overlay, by its four-character code.
 */
public final class AvFourCC {
	public static final AvFourCC SDL_FCC_RV32 = new AvFourCC("RV32");

	private final String code;

	private AvFourCC(String code) {
		this.code = code;
	}

	@Override
	public String toString() {
		return code;
	}
}
