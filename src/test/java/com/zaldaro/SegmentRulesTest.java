/*
 * Runs under Robolectric against loopback servers: the Gateway, the HlsServer proxy and a bare JDK
 * HttpServer. The main test takes the key mask from the gateway and starts three M3u8Downloader
 * instances, then reads the proxy's local playlist and segments and compares them byte for byte
 * with the gateway's plain segments. The other tests cover mixed-case segment names with a stop
 * and restart, HttpDownloader after refused POSTs, and SegmentCodec.parseNumber.
 */
package com.zaldaro;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.dallalor.cache.M3u8Downloader;
import com.jalnobex.HttpDownloader;
import com.jalnobex.SegmentCodec;
import com.media.stream.protocol.StatusClient;
import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import gateway.Gateway;

/** The rules the proxy rests on: decryption, the local playlist, numbers. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SegmentRulesTest {

	@Test
	public void segmentsAreDecryptedWithKeyFileXorMaskAndServedAsALocalLivePlaylist() throws Exception {
		// Registers the BouncyCastle provider before any loader needs a cipher.
		PlayerHost.install();
		Gateway gateway = Gateway.start();
		HlsServer proxy = new HlsServer(null, "HLSServer", NBPConfig.localPort);
		proxy.start();
		try {
			// The gateway keeps one mask for all its channels, so the mask asked for on COMMON
			// channel 1002, which needs no account, also serves AES-128 channel 1003.
			byte[] mask = authMask(gateway.port());
			String upstream = "http://127.0.0.1:" + gateway.port() + "/live/";
			// cache owner 7: the ChaCha20 channel; 8: the AES-128 one; 9: the same with a wrong mask
			M3u8Downloader chacha = new M3u8Downloader(upstream + "1002/index.m3u8", 7);
			M3u8Downloader aes = new M3u8Downloader(upstream + "1003/index.m3u8", 8);
			M3u8Downloader wrong = new M3u8Downloader(upstream + "1003/index.m3u8", 9);
			// The await below passes only when three countdowns arrive within ten seconds.
			CountDownLatch ready = new CountDownLatch(3);
			chacha.start(mask, ready::countDown);
			aes.start(mask, ready::countDown);
			wrong.start(new byte[16], ready::countDown);
			assertTrue(ready.await(10, TimeUnit.SECONDS));

			// Local names are the owner in four digits, plus .m3u8 for the playlist, or followed
			// by the entry's place for a segment: owner 8's first entry is 00080.ts.
			String local = "http://127.0.0.1:" + NBPConfig.localPort + "/";
			String playlist = new String(PlayerHost.get(local + "0008.m3u8"), StandardCharsets.UTF_8);
			// The local playlist starts its sequence at 0, with EXTINF:2 and target duration 4,
			// although the gateway's playlist starts at 1 or more with EXTINF:2.000; only the
			// first two entries are checked.
			assertTrue(playlist, playlist.startsWith("#EXTM3U\n#EXT-X-VERSION:3\n#EXT-X-TARGETDURATION:4\n"
				+ "#EXT-X-MEDIA-SEQUENCE:0\n#EXTINF:2,\n00080.ts\n#EXTINF:2,\n00081.ts\n"));
			// The gateway serves these channels encrypted, so a match with its plain segment shows
			// the proxy decrypted it; under owner 9's mask the result matches nothing.
			assertTrue(isUpstreamSegment(gateway, "1002", PlayerHost.get(local + "00070.ts")));
			assertTrue(isUpstreamSegment(gateway, "1003", PlayerHost.get(local + "00080.ts")));
			assertFalse(isUpstreamSegment(gateway, "1003", PlayerHost.get(local + "00090.ts")));
			// no cache for owner 5: 404, which the downloader reports as null
			assertNull(HttpDownloader.download(local + "0005.m3u8", 1000));
			for (M3u8Downloader loader : Arrays.asList(chacha, aes, wrong)) {
				loader.stop();
			}
		} finally {
			proxy.stopServer();
			gateway.stop();
		}
	}

	private static boolean isUpstreamSegment(Gateway gateway, String channel, byte[] segment) {
		// ISO-8859-1 maps each byte to one char, so undecrypted bytes still decode for the regex;
		// a plain label such as "ch=1003 seg=5 pkt=0" gives 5, and the whole segment must then
		// equal the gateway's segment 5.
		Matcher number = Pattern.compile("seg=(\\d+)").matcher(new String(segment, StandardCharsets.ISO_8859_1));
		return number.find()
			&& Arrays.equals(gateway.channel(channel).segment(Integer.parseInt(number.group(1))), segment);
	}

	/** The key mask the gateway hands out for the COMMON channel. */
	private static byte[] authMask(int port) throws InterruptedException {
		// The one-slot array lets the callback hand out its data; countDown before await makes the
		// write visible to the test thread.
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

	/** Segment names keep their case, and a loader stopped and started again loads once more. */
	@Test
	public void mixedCaseSegmentNamesLoadAndAStoppedLoaderStartsAgain() throws Exception {
		// Paths are compared case-sensitively, so a loader that changed the case of any name would
		// get 404.
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", exchange -> {
			String path = exchange.getRequestURI().getPath();
			byte[] body = path.equals("/Live/Index.m3u8")
				? "#EXTM3U\n#EXTINF:2,\nSeg00000001.ts\n#EXTINF:2,\nSeg00000002.ts\n".getBytes(StandardCharsets.UTF_8)
				: path.matches("/Live/Seg0000000[12]\\.ts") ? new byte[188] : null;
			exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
			if (body != null) {
				exchange.getResponseBody().write(body);
			}
			exchange.close();
		});
		server.start();
		try {
			M3u8Downloader loader = new M3u8Downloader(
				"http://127.0.0.1:" + server.getAddress().getPort() + "/Live/Index.m3u8", 6);
			// A fresh latch each run, since a CountDownLatch cannot be reset; the second run
			// passes only if the stopped loader reaches ready again.
			for (int run = 0; run < 2; run++) {
				CountDownLatch ready = new CountDownLatch(1);
				loader.start(null, ready::countDown);
				assertTrue("run " + run, ready.await(5, TimeUnit.SECONDS));
				loader.stop();
			}
		} finally {
			server.stop(0);
		}
	}

	/** A refused POST gives its connection back, so the two a gateway allows stay free. */
	@Test
	public void refusedPostsLeaveTheClientUsable() throws Exception {
		Gateway gateway = Gateway.start();
		try {
			String base = "http://127.0.0.1:" + gateway.port();
			// /auth/none has no handler, so the gateway answers 404 and post returns null;
			// /version.xml is always served with 200.
			for (int i = 0; i < 2; i++) {
				assertNull(HttpDownloader.post(base + "/auth/none", "a=b".getBytes(StandardCharsets.UTF_8), 3000));
			}
			assertNotNull(HttpDownloader.download(base + "/version.xml", 3000));
		} finally {
			gateway.stop();
		}
	}

	/**
	 * "10," and "10.000," give 10 as reading stops at the first non-digit; "10,\n000117.ts\n"
	 * gives 10, not 117; "00000123" gives 123; "#EXT" and null give 0.
	 */
	@Test
	public void numbersAreTheLeadingDigits() {
		assertEquals(Arrays.asList(10, 10, 10, 123, 0, 0), Arrays.asList(SegmentCodec.parseNumber("10,"),
			SegmentCodec.parseNumber("10.000,"), SegmentCodec.parseNumber("10,\n000117.ts\n"),
			SegmentCodec.parseNumber("00000123"), SegmentCodec.parseNumber("#EXT"), SegmentCodec.parseNumber(null)));
	}
}
