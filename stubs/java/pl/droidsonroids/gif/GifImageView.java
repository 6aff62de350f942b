// Stand-in for android-gif-drawable's GifImageView: the served library decodes through an
// Android-only native library that does not load on the JVM, so this is a plain ImageView.
package pl.droidsonroids.gif;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class GifImageView extends ImageView {

    public GifImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
