/*
 * Fallback that starts GameActivity with the URI as its data. If the launching activity carries a
 * GameModel under "intentData", it first records that game as current, so play time counts from
 * this moment.
 */
package browser;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.ixnozo.app.GameActivity;
import com.model.GameModel;

import q7.SessionStore;

public class WebViewFallback implements TabLauncher.Fallback {
    @Override
    public void openUri(Activity activity, Uri uri) {
        GameModel game = (GameModel) activity.getIntent().getSerializableExtra("intentData");
        if (game != null) new SessionStore(activity).startGame(game);
        activity.startActivity(new Intent(activity, GameActivity.class).setData(uri));
    }
}
