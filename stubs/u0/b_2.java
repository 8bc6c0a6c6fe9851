// Stand-in for the app's Application base class (u0.b_2): a plain Application.
package u0;

import android.app.Application;

public class b_2 extends Application {
}
