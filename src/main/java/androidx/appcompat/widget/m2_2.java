package androidx.appcompat.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.PopupWindow;

/**
 * A popup window ({@code B}), its handler ({@code x}) and the runnable ({@code t}) that resizes
 * it after a held press.
 */
public final class m2_2 {

    public final PopupWindow B;
    public final Handler x = new Handler(Looper.getMainLooper());
    public final Runnable t;

    public m2_2(Context context) {
        this.B = new PopupWindow(context);
        this.t = () -> {
            B.setInputMethodMode(PopupWindow.INPUT_METHOD_NOT_NEEDED);
            B.update();
        };
    }
}
