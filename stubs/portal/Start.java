/*
 * The start: stands in for the device and its launcher, with Robolectric as the Android host. It
 * starts the stand-in portal (SchoolPortal), launches the app from the manifest's launcher intent and
 * prints what the first screen shows. Given -Dusername and -Dpassword it types them, taps Login and
 * prints where that leads: the screen that opened, a field's error or the toast.
 *   mvn -q test -Dtest=Start -Dusername=asha -Dpassword=asha@12345
 */
package portal;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.example.schoolapp.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void launch() throws Exception {
        SchoolPortal portal = new SchoolPortal();
        portal.useAsProxy();
        // The host runs each background task to its end before the main thread goes on.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        Application app = RuntimeEnvironment.getApplication();
        Activity login = launch(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        String username = System.getProperty("username");
        String password = System.getProperty("password");
        if (username != null && password != null) {
            EditText usernameField = login.findViewById(R.id.editusername);
            EditText passwordField = login.findViewById(R.id.editpassword);
            usernameField.setText(username);
            passwordField.setText(password);
            System.out.println("Typed the username and password, tapped " + ((TextView) login.findViewById(R.id.button1)).getText());
            login.findViewById(R.id.button1).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next != null) {
                launch(next);
            } else if (usernameField.getError() != null || passwordField.getError() != null) {
                System.out.println("Field error: " + (usernameField.getError() != null ? usernameField.getError() : passwordField.getError()));
            } else {
                System.out.println("Toast: " + ShadowToast.getTextOfLatestToast());
            }
        }
        portal.stop();
    }

    private static Activity launch(Intent intent) throws ClassNotFoundException {
        Activity activity = Robolectric.buildActivity(
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("Screen " + activity.getClass().getSimpleName() + " (" + activity.getTitle() + ")");
        print(activity.getWindow().getDecorView().findViewById(android.R.id.content));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("  Alert: " + shadowOf(dialog).getTitle() + " " + shadowOf(dialog).getMessage());
        }
        return activity;
    }

    private static void print(View view) {
        if (view instanceof WebView) {
            System.out.println("  WebView: " + shadowOf((WebView) view).getLastLoadedUrl());
        } else if (view instanceof TextView) {
            TextView text = (TextView) view;
            String shown = text.getText().length() > 0 ? text.getText().toString() : "hint " + text.getHint();
            System.out.println("  " + view.getClass().getSimpleName() + ": " + shown);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
