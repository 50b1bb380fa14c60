/*
 * Starts MainActivity under Robolectric, types the url system property into the address field and
 * presses Go. It prints the shown fragment, the field and the button states before and after.
 * Without -Durl the field gets an empty string, which the activity ignores, so the home page
 * stays.
 */
import android.os.Looper;
import android.view.inputmethod.EditorInfo;

import com.oblevel.freevideodownloader.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.robolectric.Shadows.shadowOf;

/** The start: `mvn -q test -Dtest=Launch -Durl=<address>`; plain `mvn test` skips it. */
@RunWith(RobolectricTestRunner.class)
public class Launch {

    @Test
    public void start() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        print("Started", activity);
        activity.mainBinding.toolbar.urlEdit.setText(System.getProperty("url", ""));
        activity.mainBinding.toolbar.urlEdit.onEditorAction(EditorInfo.IME_ACTION_GO);
        // Runs the tasks posted to the main looper, so the fragment transaction is done before the
        // second print.
        shadowOf(Looper.getMainLooper()).idle();
        print("Pressed Go", activity);
    }

    private static void print(String step, MainActivity activity) {
        System.out.println("== " + step + ": " + activity.getSupportFragmentManager()
                .findFragmentById(activity.mainBinding.fragmentContainer.getId()).getClass().getSimpleName()
                + "\nAddress: [" + activity.mainBinding.toolbar.urlEdit.getText() + "]"
                + "\nBack enabled: " + activity.mainBinding.btnBack.isEnabled()
                + ", Forward enabled: " + activity.mainBinding.btnForward.isEnabled());
    }
}
