package baseapp.gphone.main;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

/**
 * One row of the avatar picker's file browser: the name shown and its icon. An image file's row
 * starts with the type icon; setIcon puts its thumbnail in place, clearIcon drops the thumbnail
 * again. Rows sort by their text.
 */
public class FileItem implements Comparable<FileItem> {

	private String text_;
	private Drawable typeIcon_;
	private Drawable thumbnail_;
	private boolean isIconUpdated_;

	public FileItem(String text, Drawable icon) {
		text_ = text;
		typeIcon_ = icon;
		isIconUpdated_ = false;
	}

	public String getText() {
		return text_;
	}

	/** The thumbnail when there is one, else the type icon. */
	public Drawable getIcon() {
		return thumbnail_ != null ? thumbnail_ : typeIcon_;
	}

	/** A null thumbnail keeps the type icon. */
	public void setIcon(Bitmap bmp) {
		thumbnail_ = bmp != null ? new BitmapDrawable(null, bmp) : null;
	}

	public void clearIcon() {
		thumbnail_ = null;
	}

	public boolean isIconUpdated() {
		return isIconUpdated_;
	}

	public void setIconUpdated(boolean b) {
		isIconUpdated_ = b;
	}

	public int compareTo(FileItem other) {
		return text_.compareTo(other.getText());
	}
}
