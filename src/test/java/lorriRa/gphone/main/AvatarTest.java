/*
 * Drives avatar changes through MainActivity under Robolectric with real image files and pixels.
 * Each test signs a user up, then picks an avatar either from the built-in gallery or from PNG
 * files written to the emulated external storage, and checks the result in the top bar's avatar
 * view. The upload test also reads back what the server stores under the avatar URL. The last test
 * uploads a file over HTTP as another user and checks that the leaderboard downloads and shows it.
 * The static helpers build PNG files and read or tap ListView rows by their FileItem text.
 */
package lorriRa.gphone.main;

import static lorriRa.gphone.main.ProfileTest.*;
import static org.junit.Assert.*;

import android.graphics.*;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.view.View;
import android.widget.*;

import java.io.*;
import java.net.URL;
import java.util.*;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import baseapp.gphone.config.BaseConfig;
import baseapp.gphone.main.FileItem;
import ding.commons.MsgDict;

/**
 * Native graphics make Bitmap.compress, decoding and sameAs work on real pixels, which every
 * assertion on an image here relies on.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AvatarTest extends AppHarness {
	/**
	 * Root for the picker's test directories and for the file uploaded by hand.
	 */
	private final File ext = Environment.getExternalStorageDirectory();

	/** A real PNG file: blue, with a red square in the middle. */
	private static File png(File f, int w, int h) throws Exception {
		Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		b.eraseColor(Color.BLUE);
		Paint red = new Paint();
		red.setColor(Color.RED);
		// Draws an h by h square, centred across the width. For 60x20 it spans x 20 to 40; for
		// 30x30 it fills the whole image.
		new Canvas(b).drawRect((w - h) / 2, 0, (w + h) / 2, h, red);
		// Creates directories such as pics first; FileOutputStream does not create missing
		// parents.
		f.getParentFile().mkdirs();
		try (FileOutputStream o = new FileOutputStream(f)) {
			b.compress(Bitmap.CompressFormat.PNG, 100, o);
		}
		return f;
	}

	private static Bitmap bitmap(View iv) {
		// The ImageView must hold a BitmapDrawable, or the cast throws.
		return ((BitmapDrawable) ((ImageView) iv).getDrawable()).getBitmap();
	}

	private static List<String> rows(ListView lv) {
		// One entry per adapter item, such as ".", ".." or "/a.png", in list order.
		List<String> r = new ArrayList<String>();
		for (int i = 0; i < lv.getCount(); i++)
			r.add(((FileItem) lv.getItemAtPosition(i)).getText());
		return r;
	}

	private static void click(ListView lv, String row) {
		// The row must already be listed; indexOf gives -1 otherwise, and getView then fails.
		int i = rows(lv).indexOf(row);
		lv.performItemClick(lv.getAdapter().getView(i, null, lv), i, i);
	}

	@Test
	public void changeAvatarFromTheGallery() {
		signUp("Ava");
		fn(this, 1);
		Gallery gallery = (Gallery) find(R.id.change_ava_gallery);
		Bitmap ava7 = BitmapFactory.decodeResource(app.getResources(), R.drawable.ava0007);
		// The view built for position 8 is passed back as the recycled view for position 7, so the
		// assertion also covers the adapter's reuse path.
		View cell = gallery.getAdapter().getView(8, null, gallery);
		assertTrue(bitmap(gallery.getAdapter().getView(7, cell, gallery)).sameAs(ava7));
		gallery.setSelection(7);
		tap(this, R.id.change_ava_submit);
		waitFor("avatar 7", () -> bitmap(app.findViewById(R.id.bar_avatar)).sameAs(ava7));
	}

	@Test
	public void pickerListsImagesWithThumbnailsAndUploadsTheChosenOne() throws Exception {
		String uid = signUp("Ava");
		File pics = new File(ext, "pics");
		// The files cover a lower-case and an upper-case image extension, a subdirectory and a
		// non-image file, which the listing at the end must leave out.
		png(new File(pics, "a.png"), 60, 20);
		png(new File(pics, "b.JPG"), 60, 20);
		new File(pics, "sub").mkdirs();
		new FileOutputStream(new File(pics, "notes.txt")).close();
		fn(this, 1);
		((RadioButton) find(R.id.radio_own_avatar)).setChecked(true);
		tap(this, R.id.change_ava_submit);
		assertTrue(shown(R.id.user_avatar_view));
		ListView lv = app.findViewById(R.id.pic_list_view);
		// Walks down from the root one path segment at a time. A segment may be listed bare or
		// with a leading "/", so it clicks whichever form is present.
		for (String dir : pics.getAbsolutePath().substring(1).split("/"))
			click(lv, rows(lv).contains(dir) ? dir : "/" + dir);
		assertEquals(List.of(".", "..", "/a.png", "/b.JPG", "/sub"), rows(lv));
		// Row 2 is "/a.png". Its 50-wide thumbnail arrives after the row itself, hence the wait.
		waitFor("thumbnail", () -> ((FileItem) lv.getItemAtPosition(2)).getIcon().getIntrinsicWidth() == 50);
		click(lv, "/a.png");
		waitFor("own avatar", () -> bitmap(app.findViewById(R.id.bar_avatar)).getWidth() == 60);
		// The server stores the file under the uid plus 1000; uid "5" would give "1005.png".
		URL stored = new URL(BaseConfig.USER_AVATAR_URL + (Integer.parseInt(uid) + 1000) + ".png");
		Bitmap up = BitmapFactory.decodeStream(stored.openStream());
		// The result is 60 high and red at both corners. This holds only if the blue sides of the
		// 60x20 file were cut away and the centred 20x20 red square was scaled up.
		assertEquals(60, up.getHeight());
		assertEquals(Color.RED, up.getPixel(0, 0));
		assertEquals(Color.RED, up.getPixel(59, 59));
	}

	@Test
	public void uploadedAvatarsOfOthersAreDownloadedAndShown() throws Exception {
		signUp("Ava");
		try (PeerClient peer = new PeerClient("Pic")) {
			HttpPost post = new HttpPost(BaseConfig.AVATAR_SERVER_UPLOAD);
			MultipartEntity form = new MultipartEntity();
			// Field name and file name must match what the upload endpoint and the later avatar
			// message expect.
			form.addPart("uploadedfile", new FileBody(png(new File(ext, "7002.png"), 30, 30)));
			post.setEntity(form);
			new DefaultHttpClient().execute(post);
			peer.send(MsgDict.C_UPDATE_USER_AVATAR, "7002");
			// Waiting for the reply means the server has the new avatar before the leaderboard is
			// opened.
			peer.expect(MsgDict.S_UPDATE_USER_AVATAR);
			tap(this, R.id.top_button_leaderboard);
			ListView lv = app.findViewById(R.id.userranklist);
			waitFor("rows", () -> lv.getCount() == 3);
			lv.setSelection(2);
			// getChildAt counts only visible rows, so row 2 is found by subtracting the first
			// visible position once the scroll has happened.
			waitFor("downloaded avatar", () -> lv.getFirstVisiblePosition() > 0 && bitmap(
					lv.getChildAt(2 - lv.getFirstVisiblePosition()).findViewById(R.id.grankuserimg)).getWidth() == 30);
		}
	}
}
