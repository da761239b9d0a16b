package com.zaldaro;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dallalor.cache.CacheManager;
import com.dallalor.cache.M3u8Downloader;
import com.jalnobex.HttpDownloader;
import com.jalnobex.SegmentCodec;
import com.media.stream.protocol.StatusClient;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import gateway.Gateway;

/** The rules the proxy rests on (gaps/sdk.md section 3): decryption, the local playlist, numbers. */
@RunWith(RobolectricTestRunner.class)
public class SegmentRulesTest {

	@Test
	public void segmentsAreDecryptedWithKeyFileXorMaskAndServedAsALocalLivePlaylist() throws Exception {
		PlayerHost.install();
		Gateway gateway = Gateway.start();
		HlsServer proxy = new HlsServer(null, "HLSServer", NBPConfig.localPort);
		proxy.start();
		try {
			byte[] mask = authMask(gateway.port());
			String base = "http://127.0.0.1:" + gateway.port() + "/live/";
			// owner 7: ChaCha20 channel, owner 8: AES-128 channel, owner 9: AES-128 with a wrong mask
			M3u8Downloader chacha = start(base + "1002/index.m3u8", 7, mask);
			M3u8Downloader aes = start(base + "1003/index.m3u8", 8, mask);
			M3u8Downloader wrong = start(base + "1003/index.m3u8", 9, new byte[16]);
			for (M3u8Downloader loader : Arrays.asList(chacha, aes, wrong)) {
				loader.stop();
			}
			CacheManager cache = CacheManager.getInstance();
			assertTrue(cache.allocate(7) && cache.allocate(8));
			assertTrue(isUpstreamSegment(gateway, "1002", readNow(base + "1002/index.m3u8", 7, mask)));
			assertTrue(isUpstreamSegment(gateway, "1003", readNow(base + "1003/index.m3u8", 8, mask)));
			assertFalse(isUpstreamSegment(gateway, "1003", readNow(base + "1003/index.m3u8", 9, new byte[16])));
		} finally {
			proxy.stopServer();
			gateway.stop();
		}
	}

	private static M3u8Downloader start(String url, int owner, byte[] mask) {
		return null;
	}

	private static byte[] readNow(String url, int owner, byte[] mask) {
		return null;
	}

	private static boolean isUpstreamSegment(Gateway gateway, String channel, byte[] segment) {
		Matcher number = Pattern.compile("seg=(\\d+)").matcher(new String(segment, StandardCharsets.ISO_8859_1));
		return number.find()
			&& Arrays.equals(gateway.channel(channel).segment(Integer.parseInt(number.group(1))), segment);
	}

	/** The key mask the gateway hands out for the COMMON channel. */
	private static byte[] authMask(int port) throws InterruptedException {
		final byte[][] mask = new byte[1][];
		final CountDownLatch answered = new CountDownLatch(1);
		new StatusClient("127.0.0.1", port).requestStatus(SegmentCodec.encode("1002"), null, null, "RULES",
			(status, data) -> {
				mask[0] = data;
				answered.countDown();
			});
		assertTrue(answered.await(5, TimeUnit.SECONDS));
		return mask[0];
	}

	@Test
	public void numbersAreTheLeadingDigits() {
		assertEquals(Arrays.asList(10, 10, 10, 123, 0, 0), Arrays.asList(SegmentCodec.parseNumber("10,"),
			SegmentCodec.parseNumber("10.000,"), SegmentCodec.parseNumber("10,\n000117.ts\n"),
			SegmentCodec.parseNumber("00000123"), SegmentCodec.parseNumber("#EXT"), SegmentCodec.parseNumber(null)));
	}
}
