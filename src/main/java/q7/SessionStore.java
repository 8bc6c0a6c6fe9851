/*
 * Tracks the current game session in preferences. startGame saves the game and its start time, and
 * getEarnedCoins turns the time elapsed since then into points. The limits come from the cached
 * "app_data" config, which is read again on every call.
 */
package q7;

import android.content.Context;

import com.google.gson.Gson;
import com.model.AppData;
import com.model.GameModel;

import utils.AnalyticsLogger;
import utils.PrefsHelper;

public class SessionStore {
    private final Context context;

    public SessionStore(Context context) {
        this.context = context;
    }

    private static AppData readConfig(Context context) {
        return AccountInfo.readCached(context, "app_data", AppData.class);
    }

    public int getMaxSessions() {
        return readConfig(context).getDailySessionLimit();
    }

    public int getMinWithdrawPoints() {
        return readConfig(context).getMini_bonus();
    }

    public int getKeepAliveMinutes() {
        return readConfig(context).getMinPlayMinutes();
    }

    public void startGame(GameModel game) {
        PrefsHelper.setString(context, "game_data", AnalyticsLogger.encode(new Gson().toJson(game)));
        PrefsHelper.setString(context, "game_start", String.valueOf(System.currentTimeMillis()));
    }

    public GameModel getCurrentGame(Context context) {
        return AccountInfo.readCached(context, "game_data", GameModel.class);
    }

    public long getEarnedCoins(Context context) {
        AppData config = readConfig(context);
        long now = System.currentTimeMillis();
        // With no saved start time, the default is now, which gives 0 minutes. Integer division
        // drops partial minutes, so 7.9 minutes counts as 7.
        long minutes = (now - Long.parseLong(PrefsHelper.getString(context, "game_start", String.valueOf(now)))) / 60000;
        if (minutes < config.getMinPlayMinutes()) return 0;
        // Example: with 12 minutes played, a minimum of 5, getMaxLevel 10 and 2 points per minute,
        // min(12, 10) * 2 gives 20.
        return Math.min(minutes, config.getMaxLevel()) * config.getPointsPerMinute();
    }
}
