/*
 * Shows a short custom toast in one of three styles: each show method inflates its layout, puts
 * the message on the layout's Button through setToastMessage, then wraps the view in a new Toast
 * and shows it. The static fields are overwritten on every call and carry the view from the show
 * method to setToastMessage, so toastView must be assigned before setToastMessage runs.
 */
package app.toast;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

public class Toaster {

    private static LayoutInflater layoutInflater;
    private static Toast toast;
    private static View toastView;

    public Toaster() {
    }

    public static void showError(Context context, String str) {
        layoutInflater = LayoutInflater.from(context);
        // With a null parent, the layout_* attributes on the XML root are not applied to the
        // inflated view.
        toastView = layoutInflater.inflate(LayoutIds.toast_error, null);
        setToastMessage(str);
        // A new Toast is made each time; the previous one is not cancelled, so it can still be
        // queued or on screen.
        toast = new Toast(context);
        toast.setView(toastView);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.show();
    }

    public static void showInfo(Context context, String str) {
        layoutInflater = LayoutInflater.from(context);
        toastView = layoutInflater.inflate(LayoutIds.toast_info, null);
        setToastMessage(str);
        toast = new Toast(context);
        toast.setView(toastView);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.show();
    }

    public static void showWarning(Context context, String str) {
        layoutInflater = LayoutInflater.from(context);
        toastView = layoutInflater.inflate(LayoutIds.toast_warning, null);
        setToastMessage(str);
        toast = new Toast(context);
        toast.setView(toastView);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.show();
    }

    private static Button setToastMessage(String str) {
        // Throws NullPointerException if the layout has no view with this id, and
        // ClassCastException if that view is not a Button.
        Button button = toastView.findViewById(ViewIds.button);
        button.setText(str);
        return button;
    }
}
