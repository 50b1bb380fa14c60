import android.view.inputmethod.EditorInfo;
import android.widget.Button;

import com.oblevel.freevideodownloader.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: `mvn -q test -Dtest=Launch -Durl=<address>` builds MainActivity as Android does,
 * types the address, presses Go and prints what the screen holds.
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {

    @Test
    public void start() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        print("Started", activity);
        String url = System.getProperty("url", "");
        activity.mainBinding.toolbar.urlEdit.setText(url);
        activity.mainBinding.toolbar.urlEdit.onEditorAction(EditorInfo.IME_ACTION_GO);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        print("Typed " + url + " and pressed Go", activity);
    }

    private static void print(String step, MainActivity activity) {
        Button back = activity.mainBinding.btnBack;
        Button forward = activity.mainBinding.btnForward;
        System.out.println("== " + step);
        System.out.println("Screen:  " + activity.getSupportFragmentManager()
                .findFragmentById(activity.mainBinding.fragmentContainer.getId()).getClass().getSimpleName());
        System.out.println("Address: [" + activity.mainBinding.toolbar.urlEdit.getText() + "]");
        System.out.println("Buttons: " + back.getText() + (back.isEnabled() ? " (enabled)" : " (disabled)")
                + ", " + forward.getText() + (forward.isEnabled() ? " (enabled)" : " (disabled)"));
    }
}
