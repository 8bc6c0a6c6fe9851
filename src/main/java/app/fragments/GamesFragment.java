/*
 * Shows a grid of games for the category passed in the arguments, under a header with the
 * account's name, picture and animated points. onActivityCreated does the one-time setup: it
 * creates the repositories, fills the header and asks GameRepository for up to 50 games, whose
 * Firestore result onGamesLoaded turns into GameModel items for a three-column grid. Tapping a
 * game stores it in selectedGame and shows a full-screen dialog. After 2000 ms on the Handler an
 * ad is shown, and closing the ad dismisses the dialog and opens PreGameActivity with the stored
 * game. The fields context, rootView and the repositories are filled in onActivityCreated and read
 * by the callbacks that follow.
 */
package app.fragments;

import android.animation.ValueAnimator;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.DefaultItemAnimator;

import com.gamepoint.app.R;
import com.google.android.gms.tasks.Task;
import com.google.firebase.firestore.QuerySnapshot;
import com.google.firebase.firestore.QueryDocumentSnapshot;
import com.model.GameModel;
import com.ixnozo.app.MainActivity;
import com.ixnozo.app.PreGameActivity;
import com.squareup.picasso.Picasso;
import com.view.CircularProgressView;

import java.util.ArrayList;

import app.api.APIManager;
import app.api.GameRepository;
import utils.AdCallback;
import utils.AdManager;


public class GamesFragment extends Fragment {

  private Context context;

  private View rootView = null;
  private static String TAG = "Games";
  /**
   * Guards onActivityCreated so that setup and the fetch run at most once per fragment instance,
   * even if that method is called again.
   */
  private boolean dataLoaded = false;

  private GameRepository gameRepository;
  private APIManager userRepository;
  private AdManager adManager;
  /**
   * Assigned in onActivityCreated only when arguments exist; both load callbacks hide it when the
   * fetch ends.
   */
  CircularProgressView progressView;

  private Dialog adDialog;
  /**
   * Game tapped most recently; it is read only when the ad closes, to build the PreGameActivity
   * intent.
   */
  private GameModel selectedGame;
  private final Handler handler = new Handler();

  /**
   * Fills the header from the account held by userRepository. An empty name shows "Guest", and a
   * failed picture load falls back to R.drawable.avtar. The title is upper-cased, so "action"
   * becomes "ACTION", and the points count-up starts last.
   */
  private void setupHeader(String title) {
    ((TextView) rootView.findViewById(R.id.user_name))
        .setText(!userRepository.getAccount().getName().isEmpty()
            ? userRepository.getAccount().getName()
            : "Guest");

    Picasso.get()
        .load(userRepository.getAccount().getProfilePic())
        .error(R.drawable.avtar)
        .into(rootView.findViewById(R.id.profile_pic));

    rootView.findViewById(R.id.button_close)
        .setOnClickListener(this::onCloseClicked);

    TextView titleView = rootView.findViewById(R.id.title);
    titleView.setText(title.toUpperCase());
    animatePoints();
  }

  /**
   * Casts the host to MainActivity, so this fragment must be attached to that activity for the
   * close button to work.
   */
  private void onCloseClicked(View v) {
    ((MainActivity) context).popBackStackSafely();
  }

  /**
   * Binds each GameModel to a tile showing its title and image. It holds the list built by
   * onGamesLoaded by reference.
   */
  public class GamesAdapter extends RecyclerView.Adapter<GamesAdapter.GameViewHolder> {
    ArrayList<GameModel> games;

    GamesAdapter(Context context, ArrayList<GameModel> games) {
      this.games = games;
    }

    @Override
    public int getItemCount() {
      return this.games.size();
    }

    @Override
    public void onBindViewHolder(GameViewHolder holder, int position) {
      GameModel game = this.games.get(position);
      holder.titleView.setText(String.valueOf(game.getTitle()));
      // The square placeholder shows while Picasso loads the game image into the tile.
      Picasso.get().load(game.getImage()).placeholder(R.drawable.placeholder_square).into(holder.imageView);
    }

    @Override
    public GameViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
      // Inflated with attachToRoot false because RecyclerView adds the item view to the parent
      // itself.
      View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_games, parent, false);
      return new GameViewHolder(view);
    }

    class GameViewHolder extends RecyclerView.ViewHolder {
      TextView titleView;

      ImageView imageView;

      GameViewHolder(View itemView) {
        super(itemView);
        this.titleView = itemView.findViewById(R.id.title);
        this.imageView = itemView.findViewById(R.id.image);
        // The listener is set once per holder, and the position is read at click time, so a
        // recycled holder opens the game that is bound to it at that moment.
        itemView.setOnClickListener(this::onItemClicked);
      }

      private void onItemClicked(View view) {
        selectedGame = games.get(getAdapterPosition());
        showInterstitialAd();
      }
    }
  }

  /**
   * Handles the completed fetch. A successful, non-empty result adds each document as a GameModel,
   * and after each add it attaches a fresh adapter with a 3-column grid and writes the running
   * count. With 4 documents, the last pass leaves 4 items and the count "4". A failed or empty
   * result shows the empty view and logs the task's exception, which is null for an empty but
   * successful result.
   */
  private void onGamesLoaded(ArrayList<GameModel> games, RecyclerView gridView, Task<QuerySnapshot> result) {
    if (result.isSuccessful() && result.getResult().size() > 0) {
      for (QueryDocumentSnapshot document : result.getResult()) {
        games.add(document.toObject(GameModel.class));
        if (games.isEmpty()) {
          showEmptyView();
        } else {
          GamesAdapter gamesAdapter = new GamesAdapter(getActivity(), games);
          gridView.setHasFixedSize(true);
          gridView.setLayoutManager(new GridLayoutManager(context, 3));
          gridView.setItemAnimator(new DefaultItemAnimator());
          gridView.setAdapter(gamesAdapter);
          ((TextView) rootView.findViewById(R.id.game_count))
              .setText(String.valueOf(games.size()));
        }
      }
      // The spinner is hidden on both branches of this method.
      progressView.setVisibility(View.GONE);
    } else {
      showEmptyView();
      Log.d(TAG, "Error getting documents: ", result.getException());
      progressView.setVisibility(View.GONE);
    }
  }

  /**
   * Called through the error callback passed to fetchGames; it does the same as the unsuccessful
   * branch of onGamesLoaded, but logs only the message.
   */
  private void onGamesError(Exception e) {
    showEmptyView();
    Log.d(TAG, "Error getting documents: " + e.getMessage());
    progressView.setVisibility(View.GONE);
  }

  /**
   * Runs 2000 ms after a tap. The dialog stays up until the ad's onAdClosed, which dismisses it
   * before PreGameActivity starts.
   */
  private void onAdFinished() {
    adManager.showAd(new AdCallback() {
      @Override
      public void onAdClosed() {
        adDialog.dismiss();
        openPreGameActivity();
      }
    });
  }

  /**
   * Writes each animated integer, from 0 up to the account's points, into the points view.
   */
  private void onPointsAnimated(ValueAnimator valueAnimator) {
    TextView pointsView = rootView.findViewById(R.id.user_points);
    pointsView.setText(valueAnimator.getAnimatedValue().toString());
  }

  /**
   * putExtra accepts selectedGame only because GameModel is Serializable or Parcelable; it is
   * stored under the key "intentData".
   */
  private void openPreGameActivity() {
    Intent intent = new Intent(context, PreGameActivity.class);
    intent.putExtra("intentData", selectedGame);
    startActivity(intent);
  }

  /**
   * A fresh list is made for each call and filled by onGamesLoaded, with 50 passed as the fetch
   * size. The grid view is looked up now so the callback can bind to it.
   */
  private void loadGames(String category) {
    RecyclerView gridView = rootView.findViewById(R.id.dynamic_listview);
    ArrayList<GameModel> games = new ArrayList<>();
    gameRepository.fetchGames(category, 50,
        task -> onGamesLoaded(games, gridView, task),
        error -> onGamesError(error));
  }

  /**
   * Replaces the text with R.string.no_games and makes the view visible if it was GONE; an
   * INVISIBLE view is left as it is.
   */
  private void showEmptyView() {
    TextView empty_view = rootView.findViewById(R.id.errorView);
    empty_view.setText(context.getResources().getString(R.string.no_games));
    if (empty_view.getVisibility() == View.GONE) {
      empty_view.setVisibility(View.VISIBLE);
    }
  }

  /**
   * Builds a new full-screen, non-cancelable dialog each time, so the back button cannot close it.
   * Only the ad's close callback and onDestroy dismiss it, and adDialog points at the newest
   * dialog.
   */
  private void showAdDialog() {
    adDialog = new Dialog(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
    adDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
    adDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    adDialog.setContentView(R.layout.dialog_interstitial_ad);
    adDialog.setCancelable(false);
    adDialog.show();
  }

  /**
   * Counts from 0 to the account's points over 1500 ms; for example, 300 points shows 0 rising to
   * 300 in 1.5 s.
   */
  private void animatePoints() {
    ValueAnimator animator = ValueAnimator.ofInt(0, userRepository.getAccount().getPoints());
    animator.setDuration(1500);
    animator.addUpdateListener(this::onPointsAnimated);
    animator.start();
  }

  /**
   * The dialog stays up for 2000 ms before the ad is requested. The Handler posts to the looper of
   * the thread that made this fragment.
   */
  public void showInterstitialAd() {
    showAdDialog();
    handler.postDelayed(this::onAdFinished, 2000);
  }

  // Leaving the screen drops a pending ad and its dialog.
  @Override
  public void onDestroy() {
    super.onDestroy();
    // Passing null removes every pending callback on this handler, including a delayed
    // onAdFinished.
    handler.removeCallbacksAndMessages(null);
    if (adDialog != null) {
      adDialog.dismiss();
    }
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);

    // Setup happens once per instance, even with saved state. Repositories are created before
    // setupHeader, which reads the account.
    // progressView is set before loadGames because its callbacks hide it.
    if (!dataLoaded) {
      dataLoaded = true;
      context = getActivity();
      rootView = getView();
      Bundle bundle = this.getArguments();
      if (bundle != null) {
        // A bundle without "category" falls back to "action".
        String category = bundle.getString("category", "action");
        gameRepository = GameRepository.getInstance();
        userRepository = new APIManager(context);
        adManager = new AdManager(context);
        setupHeader(category);
        progressView = rootView.findViewById(R.id.progress_view);
        loadGames(category);
      } else {
        // Without arguments nothing is fetched, and the repositories and progressView stay unset.
        showEmptyView();
      }
    }

  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // rootView is kept between onCreateView calls, so the view inflated the first time is returned
    // again instead of a new one.
    if (rootView == null) {
      rootView = inflater.inflate(R.layout.fragment_games, container, false);
    }

    return rootView;
  }
}
