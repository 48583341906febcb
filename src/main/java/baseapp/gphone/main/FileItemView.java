package baseapp.gphone.main;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import lorriRa.gphone.main.R;

/**
 * The view that is used to display each row as a file item in the
 * directory/file browser.
 */
public class FileItemView extends LinearLayout {
    /** Text for the title or name of the item */
    private TextView text_;
    /** Icon is the small icon seen to the left of the item name */
    private ImageView icon_;
    

   /** Pass in context and fileItem */
    public FileItemView(Context context, FileItem fileItem) {
        super(context);

        setOrientation(HORIZONTAL);
        
        // Create the icon and add it in as the first item
        icon_ = new ImageView(context);
        // With no icon, the empty ImageView is still added, and its minimum size still reserves
        // the space.
        if (fileItem.getIcon() != null) {
        	icon_.setImageDrawable(fileItem.getIcon());
        }
        icon_.setPadding(0, 2, 5, 0);
        // These sizes are raw pixels, not density-scaled.
        icon_.setMinimumHeight(50);
        icon_.setMinimumWidth(50);
        icon_.setMaxHeight(50);
        icon_.setMaxWidth(50);
        addView(icon_, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT));

        
        // Create the text view
        text_ = new TextView(context);
        text_.setTextColor(Color.WHITE);
        // Scaled pixels, so the text follows the user's font size setting.
        text_.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20f);
        
        text_.setText(fileItem.getText());
        text_.setPadding(0, 10, 0, 0);

        // Add the text view next to the icon
        addView(text_, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT));
        
        // Every row uses the same background drawable.
        setBackgroundResource(R.drawable.dialog_bar_blue);
    }

    /** Set the text of the item row */
    public void setText(String words) {
        text_.setText(words);
    }
    
    /** Set the icon of the item row */
    public void setIcon(Drawable bullet) {
        icon_.setImageDrawable(bullet);
    }
}
