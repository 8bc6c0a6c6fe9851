/*
 * Runs a swipeable onboarding carousel and records that it has been seen. onCreate wires the views
 * and buttons, builds four slides, the first greeting the account name from APIManager, and hands
 * them to a pager adapter that inflates one view per page. A page-change listener redraws the dot
 * row and keeps currentPage in step; Next uses it to advance or, on the last page, open
 * MainActivity, while Skip opens it at once. The first_run preference is set to false whenever
 * onCreate runs.
 */
package com.ixnozo.app;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.gamepoint.app.R;
import com.model.IntroItem;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import utils.PrefsHelper;

import app.api.APIManager;

public class IntroActivity extends AppCompatActivity {

    private ViewPager viewPager;
    private IntroPagerAdapter pagerAdapter;
    private TextView skipButton;
    private TextView doneButton;

    /**
     * Mirrors the pager's selected index; lastPage is set from the slide count in loadIntroItems
     * and stays 0 until then.
     */
    private int currentPage = 0;
    private LinearLayout dotsLayout;
    private int lastPage = 0;
    private APIManager gameSdk;


    /**
     * The same list object is handed to the adapter, so items must be added before the adapter is
     * set.
     */
    ArrayList<IntroItem> introItems = new ArrayList<>();

    ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrollStateChanged(int position) {

        }

        @Override
        public void onPageScrolled(int position, float value, int pixelChange) {
        }

        @Override
        public void onPageSelected(int position) {
            updateDots(position);
            currentPage = position;
        }
    };

    /**
     * Rebuilds every dot on each call, highlights the selected one and switches the main button
     * label. With four slides, position 3 makes dot 3 active and the label "Start"; position 1
     * gives "Next".
     */
    private void updateDots(int currentPage) {

        int count = introItems.size();
        TextView[] dots = new TextView[count];
        int colorActive = getResources().getColor(R.color.colorDotActive);
        int colorInactive = getResources().getColor(R.color.colorDotInactive);

        dotsLayout.removeAllViews();
        for (int i = 0; i < dots.length; i++) {

            dots[i] = new TextView(this);
            dots[i].setText(Html.fromHtml("&#8226;"));
            dots[i].setTextSize(30);
            dots[i].setTextColor(colorInactive);
            dotsLayout.addView(dots[i]);
        }

        // Keeps an empty list from indexing dots[0].
        if (dots.length >0)
            dots[currentPage].setTextColor(colorActive);

        if (currentPage == lastPage){
            doneButton.setText("Start");
        }else{
            doneButton.setText("Next");
        }

    }

    private void setupViewPager() {
        // Must run first: updateDots reads the list size and lastPage, which is still 0 before
        // loading.
        loadIntroItems();
        updateDots(currentPage);
        pagerAdapter = new IntroPagerAdapter(this, introItems);
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(pageChangeListener);
    }

    private void onSkipClicked(View v) {
        Intent intent = new Intent(IntroActivity.this, MainActivity.class);
        startActivity(intent);
        finish();
    }

    /**
     * On the last page MainActivity is started and this activity finished so back does not return
     * here; otherwise setCurrentItem fires onPageSelected, which updates currentPage and the dots.
     */
    private void onNextClicked(View v) {
        if (currentPage == lastPage){
            Intent intent = new Intent(IntroActivity.this, MainActivity.class);
            startActivity(intent);
            finish();
        }else{
            viewPager.setCurrentItem(currentPage + 1);
        }
    }

    public void loadIntroItems() {
        // Appends to the list, so a second call would double the slides; lastPage follows the new
        // size.
        introItems.add(new IntroItem("Hi, "+gameSdk.getAccount().getName() +"!",  R.drawable.icon_splash,  getResources().getString(R.string.slider_description_1), R.color.transparent_white));
        introItems.add(new IntroItem("Play Games", R.drawable.icon_game_point, getResources().getString(R.string.slider_description_2), R.color.colour_freebie));
        introItems.add(new IntroItem("Earn Rewards", R.drawable.icon_withdraw, getResources().getString(R.string.slider_description_3), R.color.colour_cashback));
        introItems.add(new IntroItem("Invite friends", R.drawable.icon_game_point, getResources().getString(R.string.slider_description_4), R.color.colour_invite));

        // Four slides give lastPage 3.
        lastPage = introItems.size()-1;
    }

    @Override
    protected void onCreate (Bundle savedInstanceState){
        super.onCreate(savedInstanceState);

        setContentView(R.layout.intro_layout);

        Window window = getWindow();
        // The full-screen flag hides the status bar while the intro shows.
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        gameSdk = new APIManager(IntroActivity.this);

        viewPager = findViewById(R.id.view_pager);
        skipButton = findViewById(R.id.button_skip);
        doneButton = findViewById(R.id.button_done);
        dotsLayout = findViewById(R.id.layoutDots);

        skipButton.setOnClickListener((View view) -> onSkipClicked(view));
        doneButton.setOnClickListener((View view) -> onNextClicked(view));

        // The preference below is written after the slides are built, regardless of which button
        // the user later taps.
        setupViewPager();
        //Update First Run
        PrefsHelper.putBoolean(IntroActivity.this,"first_run",false);


    }


    /**
     * Inflates a fresh item_slider view per page and removes it on destroy; the view itself is the
     * page key, so isViewFromObject compares identity.
     */
    public class IntroPagerAdapter extends PagerAdapter {
        Context context;

        private LayoutInflater inflater;

        ArrayList<IntroItem>  items;

        IntroPagerAdapter(Context context, ArrayList<IntroItem>  items) {
            this.context = context;
            this.inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            this.items = items;

        }
        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }


        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view = inflater.inflate(R.layout.item_slider, container, false);
            // Any failure binding title, description or image is logged and the slide is still
            // added, possibly blank.
            try{
                ImageView slideImage = view.findViewById(R.id.slider_image);
                TextView slideTitle = view.findViewById(R.id.slider_title);
                TextView slideDescription = view.findViewById(R.id.slider_description);
                RelativeLayout slide = view.findViewById(R.id.slider_main);

                slideTitle.setText(items.get(position).getTitle() );
                slideDescription.setText(items.get(position).getDescription() );

                // The image loads asynchronously through Picasso, with the placeholder shown until
                // it arrives.
                Picasso.get().load(items.get(position).getImage() ).placeholder(R.drawable.placeholder_square).into(slideImage);

            }catch (Exception e){

                e.printStackTrace();
            }

            container.addView(view);

            return view;
        }


        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }

}
