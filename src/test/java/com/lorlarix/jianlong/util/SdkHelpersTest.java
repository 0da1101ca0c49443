/*
 * Tests the SDK's helper classes on their own: HttpEngine against a local HttpServer whose routes
 * echo, check encryption, fail, cut off or serve a PNG; the UserConfigStore saved-account list;
 * Helper's preferences, manifest and raw reads and its account checks; LogUtils chunking; and
 * parceling CPInfo. Each test starts from TestSupport.resetApp with the application context. The
 * HTTP test counts requests per route to show that each post is tried three times before null is
 * returned, and it decrypts the secure body itself to check the encoding.
 */
package com.lorlarix.jianlong.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Parcel;
import android.util.Base64;

import com.lorlarix.TestSupport;
import com.lorlarix.jianlong.Helper;
import com.lorlarix.jianlong.Msg;
import com.lorlarix.jianlong.entity.CPInfo;
import com.lorlarix.jianlong.entity.User;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESedeKeySpec;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The SDK's helpers: HTTP, saved accounts, preferences, checks and the CP info parcel. */
@RunWith(RobolectricTestRunner.class)
public class SdkHelpersTest {
	/**
	 * 24 characters, the key length DESedeKeySpec needs, used both by the engine and by the test's
	 * own decryption.
	 */
	private static final String KEY = "0123456789abcdefghijklmn";
	private Context context;

	@Before
	public void reset() throws Exception {
		TestSupport.resetApp();
		context = RuntimeEnvironment.getApplication();
	}

	@Test
	public void httpEnginePostsPlainAndEncryptedRetriesAndDownloads() throws Exception {
		// Holds the last appkey header and body seen on /secure. The /header.png route later
		// reuses slot 0 for its path.
		final String[] seen = new String[2];
		final AtomicInteger failures = new AtomicInteger();
		final AtomicInteger cut = new AtomicInteger();
		final byte[] png = Files.readAllBytes(Paths.get("res/drawable/jur_logo.png"));
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		// Routes by path. /secure records and answers "accepted", /fail answers 500, the first
		// eight /cut posts break off, /header.png serves the PNG, and every other path echoes the
		// request body.
		server.createContext("/", exchange -> {
			String path = exchange.getRequestURI().getPath();
			byte[] body = readAll(exchange.getRequestBody());
			byte[] reply = body;
			int code = 200;
			if (path.equals("/secure")) {
				seen[0] = exchange.getRequestHeaders().getFirst("appkey");
				seen[1] = new String(body, "UTF-8");
				reply = "accepted".getBytes("UTF-8");
			} else if (path.equals("/fail")) {
				failures.incrementAndGet();
				code = 500;
			} else if (path.equals("/cut") && cut.incrementAndGet() <= 8) {
				exchange.sendResponseHeaders(200, 10); // a body that breaks off; the ninth post gets a whole one
				exchange.getResponseBody().write("abc".getBytes("UTF-8"));
				exchange.close();
				return;
			} else if (path.equals("/header.png")) {
				seen[0] = path;
				reply = png;
			}
			// An empty reply is sent with length -1, which tells HttpServer there is no body. A
			// length of 0 would mean a chunked body instead.
			exchange.sendResponseHeaders(code, reply.length == 0 ? -1 : reply.length);
			OutputStream os = exchange.getResponseBody();
			os.write(reply);
			os.close();
		});
		server.start();
		String url = "http://127.0.0.1:" + server.getAddress().getPort();
		try {
			assertEquals("hello", HttpEngine.getInstance(context).executePost("hello", url + "/plain"));

			// The overload that takes an app key and a key sends the app key in the "appkey"
			// header and a Base64 DESede/ECB/PKCS5Padding ciphertext as the body, which the next
			// lines decrypt back to the JSON.
			assertEquals("accepted", HttpEngine.getInstance(context).executePost("{\"id\":7}", "yaow_key", KEY, url + "/secure"));
			assertEquals("yaow_key", seen[0]);
			Cipher cipher = Cipher.getInstance("DESede/ECB/PKCS5Padding");
			cipher.init(Cipher.DECRYPT_MODE, SecretKeyFactory.getInstance("DESede").generateSecret(new DESedeKeySpec(KEY.getBytes("UTF-8"))));
			assertEquals("{\"id\":7}", new String(cipher.doFinal(Base64.decode(seen[1], Base64.DEFAULT)), "UTF-8"));

			// A 500 answer gives null after three attempts in total.
			assertNull(HttpEngine.getInstance(context).executePost("x", url + "/fail"));
			assertEquals(3, failures.get());
			assertNull(HttpEngine.getInstance(context).executePost("x", url + "/cut"));
			assertNull(HttpEngine.getInstance(context).executePost("x", "yaow_key", KEY, url + "/cut"));
			// Two posts of three attempts each make six cut responses, all within the first eight,
			// so both overloads give null.
			assertEquals(6, cut.get());

			// The PNG comes from res/drawable, read relative to the working directory, and must
			// decode to a bitmap.
			Bitmap header = HttpEngine.getInstance(context).downloadImage(url + "/header.png");
			assertNotNull(header);
			assertEquals("/header.png", seen[0]);
		} finally {
			server.stop(0);
		}
	}

	@Test
	public void savedAccountsAreReadDeletedAndUpdatedWithoutLosingTheOthers() throws Exception {
		// The store is created with the context before its static methods are used.
		UserConfigStore.getInstant(context);
		assertTrue(UserConfigStore.readUsers().isEmpty());
		for (String name : new String[] { "alpha01", "bravo02", "charlie03" }) {
			UserConfigStore.saveUser(new User(name, "pass-" + name), "i");
		}
		// Saving a name already in the list does not add a second entry, so the count stays at 3.
		UserConfigStore.saveUser(new User("bravo02", "pass-bravo02"), "i");
		assertEquals(3, UserConfigStore.readUsers().size());

		// Deleting matches on the name alone, since the password is null. The remaining entries
		// keep their order, with bravo02 first.
		UserConfigStore.deleteUser(new User("alpha01", null));
		List<User> left = UserConfigStore.readUsers();
		assertEquals(2, left.size());
		assertEquals("pass-bravo02", left.get(0).getPassword());

		User auto = new User("charlie03", null);
		auto.setAutoLogin(true);
		// Only the named account gets the auto-login flag, and the other entry is left without it.
		UserConfigStore.updateAutoLogin(auto);
		left = UserConfigStore.readUsers();
		assertEquals(2, left.size());
		for (User u : left) {
			assertEquals(u.getUsername().equals("charlie03"), u.getAutoLogin());
		}
	}

	@Test
	public void helperKeepsTheUserInfoPreferencesAndReadsTheManifestAndRaw() {
		Helper helper = Helper.getInstant(context);
		User user = new User("alpha01", "secret1");
		user.setAutoLogin(true);
		// The saved user round-trips through preferences with its password and flag, and
		// removeUser clears it so queryShared returns null.
		helper.editShared(user);
		User read = helper.queryShared();
		assertEquals("secret1", read.getPassword());
		assertTrue(read.getAutoLogin());
		helper.removeUser(user);
		assertNull(helper.queryShared());

		// The two manifest values are returned joined by a comma.
		assertEquals("yaow_app,yaow_key", helper.getMeta());
		assertEquals("127.0.0.1", Helper.loadProperties().getProperty("xmppHost"));
		User random = Helper.getUser();
		// Generated accounts are a lowercase letter and eight digits, with a six-digit password.
		assertTrue(random.getUsername().matches("[a-z]\\d{8}") && random.getPassword().matches("\\d{6}"));
		assertTrue(helper.ElValidate("a@b.cn", "^\\S+@\\S+$"));
	}

	/**
	 * userIsNull reports the first problem it finds, in this order: both fields empty, name,
	 * password, then the confirmation. A five-character name or password counts as a name or
	 * password problem.
	 */
	@Test
	public void accountChecksNameTheFirstProblem() {
		Helper helper = Helper.getInstant(context);
		assertEquals(Msg.USERMSG, helper.userIsNull(new User("", "")));
		assertEquals(Msg.NAMEMSG, helper.userIsNull(new User("", "secret1")));
		assertEquals(Msg.PASSMSG, helper.userIsNull(new User("alpha01", "")));
		assertEquals(Msg.NAMEMSG, helper.userIsNull(new User("alpha", "secret1")));
		assertEquals(Msg.PASSMSG, helper.userIsNull(new User("alpha01", "short")));
		User login = new User("alpha01", "secret1");
		// A confirmation of "login" marks a login check, which skips the comparison and passes
		// with "".
		login.setUserRePass("login");
		assertEquals("", helper.userIsNull(login));
		User mismatch = new User("alpha01", "secret1");
		mismatch.setUserRePass("secret2");
		assertEquals(Msg.USERERROREL, helper.userIsNull(mismatch));

		// userReg gives its own message for a short password, reports a mismatched confirmation,
		// and passes with "" when no confirmation is set.
		assertEquals(Msg.USERREPASSEL, helper.userReg(new User("alpha01", "short")));
		assertEquals(Msg.USERERROREL, helper.userReg(mismatch));
		assertEquals("", helper.userReg(new User("alpha01", "secret1")));
	}

	@Test
	public void logUtilsWritesLongMessagesInChunksOnlyWhenDebugable() {
		StringBuilder msg = new StringBuilder();
		for (int i = 0; i < 5000; i++) {
			msg.append((char) ('a' + i % 26));
		}
		// Logged while debugging is off, so it must not appear among the three entries checked
		// below.
		LogUtils.e("Chunks", "hidden");
		LogUtils.setDebugable(true);
		LogUtils.e("Chunks", msg.toString());
		// Debugging is switched off again so the static flag does not carry into other tests.
		LogUtils.setDebugable(false);

		List<org.robolectric.shadows.ShadowLog.LogItem> logged = org.robolectric.shadows.ShadowLog.getLogsForTag("AnzhiUserCennter----Chunks");
		// The 5000 characters arrive in three entries under the prefixed tag. The last holds 904,
		// so the first two hold 4096 between them.
		assertEquals(3, logged.size());
		assertEquals(msg.toString(), logged.get(0).msg + logged.get(1).msg + logged.get(2).msg);
		assertEquals(904, logged.get(2).msg.length());
	}

	@Test
	public void cpInfoSurvivesAParcel() {
		CPInfo info = new CPInfo();
		info.setAppKey("key");
		info.setGameName("yaow");
		info.setOpenOfficialLogin(true);
		Parcel parcel = Parcel.obtain();
		info.writeToParcel(parcel, 0);
		// Writing leaves the parcel positioned at its end, so it is rewound before CREATOR reads
		// it back.
		parcel.setDataPosition(0);
		CPInfo back = CPInfo.CREATOR.createFromParcel(parcel);
		// toString is compared as a field-by-field check, and the official-login flag is asserted
		// directly as well.
		assertEquals(info.toString(), back.toString());
		assertTrue(back.isOpenOfficialLogin());
	}

	/**
	 * Copies the stream into a byte array in 4096-byte reads until read returns -1 at the end.
	 */
	private static byte[] readAll(InputStream is) throws java.io.IOException {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		for (int n; (n = is.read(buf)) > 0;) {
			bos.write(buf, 0, n);
		}
		return bos.toByteArray();
	}
}
