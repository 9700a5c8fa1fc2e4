package vn.zenrivex.voice;

import android.view.HapticFeedbackConstants;

// Runnable gộp; {@code kind} chọn việc:
//  0 — MainActivity.Bridge#invokeOpenReader
//  1 — nhấn giữ bong bóng: rung rồi hiện menu (khi không đang kéo)
//  2 — làm mới MainActivity
public final class DispatchRunnable implements Runnable {
    public final int kind;
    public final Object target;

    /** {@code kind}: 0=open, 1=menu, 2=refresh. */
    public DispatchRunnable(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    /**
     * Any kind other than 0 or 1 is treated as refresh. target must have the type each case casts
     * to, or a ClassCastException is thrown.
     */
    @Override public final void run() {
        switch (kind) {
            case 0: MainActivity.Bridge.invokeOpenReader((MainActivity.Bridge) target); return;
            case 1: {
                BubbleTouchListener listener = (BubbleTouchListener) target;
                // The delayed long press is dropped if a drag started in the meantime or the
                // bubble is gone. longPressed is set before the menu opens.
                if (!listener.dragging && listener.manager.bubble != null) {
                    listener.longPressed = true;
                    listener.manager.bubble.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
                    listener.manager.showMenu();
                }
                return;
            }
            default: ((MainActivity) target).refreshToggleState(); return;
        }
    }
}
