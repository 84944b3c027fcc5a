/*
 * Declares a single callback that receives a view, its position index and display text.
 */
package kankan.wheel.widget.interfaces;

import android.view.View;

public interface setCustomView {
	public void setCustomTextView(View focusView, int pos,CharSequence text);
}
