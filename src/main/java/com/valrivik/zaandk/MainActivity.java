/*
 * Builds the home screen of a streaming catalogue: a featured image carousel, nine horizontal
 * category rows, a "continue watching" strip, a side drawer with contact and share links, and a
 * bottom tab bar that opens the other screens. Almost all content comes from static lists and
 * flags on MyApp, which must already be filled before onCreate runs, while the continue-watching
 * list is read from TinyDB under the key "continue_watching". onCreate wires every view once and
 * picks which startup dialogs appear from the version check. onResume rebuilds the
 * continue-watching strip each time the activity returns to the front, and streamType turns a
 * carousel caption into the type extra sent to WatchActivity.
 */
package com.valrivik.zaandk;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.valrivik.zaandk.Adapters.ContinueAdapter;
import com.valrivik.zaandk.Adapters.MoviesAdapter;
import com.valrivik.zaandk.Ads.AdsController;
import com.valrivik.zaandk.Models.ContentModel;
import com.valrivik.zaandk.Utils.Config;
import com.valrivik.zaandk.Utils.Helpers;
import com.valrivik.zaandk.Utils.MovieNotificationService;
import com.valrivik.zaandk.Utils.TinyDB;
import com.valrivik.zaandk.WeCima.FootballMatchesActivity;
import com.valrivik.zaandk.WeCima.MoreCimaActivity;
import com.valrivik.zaandk.WeCima.WecimaActivity;
import com.bumptech.glide.Glide;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.tabs.TabLayout;
import com.zenapp.custom.dialog.Customdialog;

import java.util.ArrayList;
import java.util.Objects;

import org.imaginativeworld.whynotimagecarousel.ImageCarousel;
import org.imaginativeworld.whynotimagecarousel.listener.CarouselListener;
import org.imaginativeworld.whynotimagecarousel.model.CarouselItem;

/**
 * Single activity that owns every home-screen view; its click handlers either launch another
 * activity with extras or change this screen's own views and TinyDB data.
 */
public class MainActivity extends AppCompatActivity {
    /**
     * Holds the most recently built category adapter; each row in onCreate overwrites it, so after
     * setup it refers to the bestSeries row's adapter.
     */
    MoviesAdapter adapter;
    /**
     * Nine category rows, filled in order from MyApp.WestMovies, dubbedMovies, asianMovies,
     * indianMovies, animeMovies, tvPrograms, westSeries, asianSeries and bestSeries.
     */
    RecyclerView cate_rv_1 , cate_rv_2, cate_rv_3, cate_rv_4, cate_rv_5, cate_rv_6, cate_rv_7, cate_rv_8, cate_rv_9;
    LinearLayout  native1 , adContainer1, native2 , adContainer2 , continue_watching_ll ;
    /**
     * "More" cards and shortcut cards; each click handler opens MoreContentActivity,
     * MoreCimaActivity or FootballMatchesActivity with fixed extras.
     */
    CardView hitvbtn , footballbtn, moreWestMovies ,moreAsianMovies ,  moreIndianMovies, moreDubbedMovies, moreAnimeMovies, moreTvPrograms, moreWestSeries, moreAsianSeries, moreAnimeSeries , netflix , disney ;
    /**
     * Created once in onCreate and used for the banner in adContainer1 and the native ad in the
     * native1 layout.
     */
    AdsController adsController ;
    ImageView customNative , drawerIcon ;
    /**
     * Local store read by onResume and cleared by the removeAll handler under the shared key
     * "continue_watching".
     */
    TinyDB tinyDB ;
    /**
     * Horizontal list of saved ContentModel items; gets a fresh ContinueAdapter on every onResume
     * and every clear.
     */
    RecyclerView continue_rv ;
    /**
     * Card that empties the continue-watching list both in storage and on screen.
     */
    CardView removeAll ;
    /**
     * Reads versionName from the package manager for this app's own package; on
     * NameNotFoundException it logs and returns "", so a caller comparing against a real version
     * string sees a mismatch.
     */
    public static String getAppVersion(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("AppUtils", "Error getting app version", e);
            return ""; // Return an empty string if the version can't be retrieved
        }
    }
    /**
     * The drawer root; its Z value goes up while the drawer is open and back to 0 once it closes.
     */
    private DrawerLayout drawerLayout ;
    RelativeLayout rootView ;







    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        Window window = getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS has to be set for setStatusBarColor to take effect, so
        // the two calls stay in this order.
        window.setStatusBarColor(ContextCompat.getColor(MainActivity.this,R.color.black));
        // Starts MovieNotificationService with this custom action string each time the activity is
        // created; the service gets the action from this intent.
        Intent intent = new Intent(this, MovieNotificationService.class);
        intent.setAction("com.example.moviestreams.SCHEDULE");
        startService(intent);
        adsController = new AdsController(MainActivity.this);



        native1 = findViewById(R.id.native1);
        native1 = findViewById(R.id.native2);
        rootView = findViewById(R.id.rootView);
        drawerIcon = findViewById(R.id.drawerIcon);

        drawerLayout = findViewById(R.id.drawer_layout);
        // Inflating with a null parent drops the root element's layout_ attributes, so the drawer
        // content takes the FrameLayout's default params when it is added below.
        View drawerContent = getLayoutInflater().inflate(R.layout.drawer_content, null);
        FrameLayout drawer = findViewById(R.id.drawer_content);
        drawer.addView(drawerContent);




        customNative = findViewById(R.id.customNative);
        // MyApp.customNativeImage must not be null here; an empty string leaves the customNative
        // view with no image and no click handler.
        if(!MyApp.customNativeImage.isEmpty()){
            Glide.with(this).load(MyApp.customNativeImage).into(customNative);
            customNative.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens MyApp.customNativeUrl in whatever app handles ACTION_VIEW for that
                    // URI.
                    Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(MyApp.customNativeUrl));
                    startActivity(i);
                }
            });
        }



        continue_rv = findViewById(R.id.continue_rv);
        tinyDB = new TinyDB(MainActivity.this);
        continue_watching_ll = findViewById(R.id.continue_watching);
        removeAll = findViewById(R.id.removeAll);

        adContainer1 = findViewById(R.id.adContainer1);


        drawerIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Z is raised before opening so the drawer draws above the sibling views in the
                // same parent; the close listener below puts it back to 0.
                drawerLayout.setZ(1);
                drawerLayout.openDrawer(findViewById(R.id.drawer_content));
            }
        });
        drawerLayout.addDrawerListener(new DrawerLayout.SimpleDrawerListener() {
            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
                // Z returns to 0 on every close, whether the exit button, the home item or a swipe
                // closed the drawer.
                drawerLayout.setZ(0);
            }
        });
        ImageView drawerExitBtn = findViewById(R.id.drawerExitButton);
        drawerExitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                drawerLayout.close();
            }
        });

          ImageView facebookBtn = findViewById(R.id.facebookbtn);
          ImageView xcomBtn = findViewById(R.id.xcombtn);
          ImageView instagramBtn = findViewById(R.id.instagrambtn);
          ImageView telegramBtn = findViewById(R.id.telegrambtn);

        LinearLayout homeBtn = findViewById(R.id.home_btn);
        LinearLayout requestBtn = findViewById(R.id.request_btn);
        LinearLayout policyBtn = findViewById(R.id.privacy_btn);
        LinearLayout shareBtn = findViewById(R.id.share_btn);
        LinearLayout contactBtn = findViewById(R.id.contact_btn);



        homeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                drawerLayout.close();
            }
        });
        requestBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A mailto: URI with ACTION_VIEW lets the user's mail app open a draft to the
                // support address.
                Intent emailIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("mailto:support@mail.example"));
                    startActivity(emailIntent);
            }
        });
        policyBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(Intent.ACTION_VIEW , Uri.parse("https://www.app-site.example"));
                startActivity(i);
            }
        });
        shareBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The share text is a fixed Arabic prefix, then the app_name resource, a space,
                // and the apk_url resource.
                String copy = "\u0634\u0627\u0647\u062f \u0623\u0641\u0644\u0627\u0645 \u0648\u0645\u0633\u0644\u0633\u0644\u0627\u062a \u0628\u062c\u0648\u062f\u0629 \u0639\u0627\u0644\u064a\u0629  :\u0639\u0644\u0649 \u062a\u0637\u0628\u064a\u0642 " + getResources().getString(R.string.app_name) +" "+getResources().getString(R.string.apk_url);
                Intent sendIntent = new Intent(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                sendIntent.putExtra(Intent.EXTRA_SUBJECT, "Watch Movies & Series Full HD");
                sendIntent.putExtra(Intent.EXTRA_TEXT, copy);
                // createChooser makes the system show the share sheet every time, with "Share via"
                // as its title.
                startActivity(Intent.createChooser(sendIntent, "Share via"));
            }
        });
        contactBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent emailIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("mailto:support@mail.example"));
                startActivity(emailIntent);
            }
        });


        facebookBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(Intent.ACTION_VIEW , Uri.parse("https://t.me/examplechannel"));
                startActivity(i);
            }
        });
        xcomBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(Intent.ACTION_VIEW , Uri.parse("https://t.me/examplechannel"));
                startActivity(i);
            }
        });
        instagramBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(Intent.ACTION_VIEW , Uri.parse("https://t.me/examplechannel"));
                startActivity(i);
            }
        });
        telegramBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(Intent.ACTION_VIEW , Uri.parse("https://t.me/examplechannel"));
                startActivity(i);
            }
        });



        adsController.showBanner(adContainer1);
        // The update check runs before any startup popup; only the else branch shows the native
        // ad, the custom popup and the notification dialog.
        String currentVersion = getAppVersion(MainActivity.this);
        // Objects.equals handles a null MyApp.version: for example, an installed "2.1" against
        // "2.2", or against null, does not match, so the update dialog is shown.
        if(!Objects.equals(currentVersion, MyApp.version)){
            final Dialog updateDialog = new Dialog(MainActivity.this);
            updateDialog.setContentView(R.layout.update_dialog);
            // Not cancelable, so neither the back button nor a touch outside closes it; the update
            // button is the only control, and tapping it leaves the dialog open.
            updateDialog.setCancelable(false);
            // A transparent window background lets the update_dialog layout's own shape show
            // instead of the default dialog frame.
            updateDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            MaterialButton updateBtn = updateDialog.findViewById(R.id.updateBtn);
            updateBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Sends MyApp.apk_url to whatever app handles viewing that URI.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(MyApp.apk_url)));
                }
            });

            updateDialog.show();
        }else {

            adsController.showBanner(adContainer1);
            // The native ad goes into the native1 layout only when the installed version matches
            // MyApp.version.
            adsController.showNative(findViewById(R.id.native1));

            // The null check comes first, so isActive is called only when a custom popup was
            // provided.
            if(MyApp.customPopup != null && MyApp.customPopup.isActive()){
                Helpers.showCustomPopup(this, MyApp.customPopup, new Helpers.onPopupClosed() {
                    @Override
                    public void onClosed() {
                        // The notification dialog is built inside the popup's close callback, so
                        // it appears only after the custom popup is dismissed and the two never
                        // show together.
                        if (MyApp.notificationActive) {

                            final Dialog dialog = new Dialog(MainActivity.this);
                            dialog.setContentView(R.layout.notification_dialog);
                            // Only the notificaiton_close button can dismiss this dialog; back
                            // presses and outside touches are ignored.
                            dialog.setCancelable(false);
                            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                            MaterialButton btn = dialog.findViewById(R.id.notificaiton_close);
                            TextView notificationTitle = dialog.findViewById(R.id.notificationTitle);
                            TextView notificationMessage = dialog.findViewById(R.id.notification_desc);
                            // Title and message come straight from MyApp, set before the dialog is
                            // shown.
                            notificationTitle.setText(MyApp.notificationTitle);
                            notificationMessage.setText(MyApp.notificationMessage);
                            btn.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    dialog.dismiss();
                                }
                            });

                            dialog.show(); // Show the dialog
                        }
                    }
                });
            }else{
                // With no active custom popup, the same notification dialog is shown straight
                // away, still only when MyApp.notificationActive is true.
                if (MyApp.notificationActive) {

                    final Dialog dialog = new Dialog(MainActivity.this);
                    dialog.setContentView(R.layout.notification_dialog);
                    dialog.setCancelable(false);
                    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    MaterialButton btn = dialog.findViewById(R.id.notificaiton_close);
                    TextView notificationTitle = dialog.findViewById(R.id.notificationTitle);
                    TextView notificationMessage = dialog.findViewById(R.id.notification_desc);
                    notificationTitle.setText(MyApp.notificationTitle);
                    notificationMessage.setText(MyApp.notificationMessage);
                    btn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });

                    dialog.show(); // Show the dialog
                }
            }

        }



        // Find TabLayout in your layout
        TabLayout tabLayout = findViewById(R.id.tab_layout) ;

// Add tabs programmatically
        tabLayout.addTab(tabLayout.newTab().setIcon(R.drawable.home).setText("الرئيسية"));
        // Tab order sets the position numbers used in both switch statements below: 0 home, 1
        // opens FootballMatchesActivity, 2 search, 3 the anime section, 4 the saved list.
        tabLayout.addTab(tabLayout.newTab().setIcon(R.drawable.baseline_arabic).setText("TV"));
        tabLayout.addTab(tabLayout.newTab().setIcon(R.drawable.search).setText("بحث"));
        tabLayout.addTab(tabLayout.newTab().setIcon(R.drawable.one_piece_1).setText("أنمي"));
        tabLayout.addTab(tabLayout.newTab().setIcon(R.drawable.star).setText("قائمتي"));

// Set up tab selection listener
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Handle tab selection
                switch (tab.getPosition()){
                    // Position 0 is this screen, so selecting it does nothing.
                    case 0 :
                        break;
                    case 1 :
                        Intent i = new Intent(MainActivity.this,FootballMatchesActivity.class);
                        startActivity(i);
                        break ;
                    case 2 :
                        startActivity(new Intent(MainActivity.this,SearchActivity.class));

                        break ;
                    case 3 :
                        // WecimaActivity receives "tab" = "anime" so it opens on its anime
                        // section.
                        Intent intent = new Intent(MainActivity.this, WecimaActivity.class);
                        intent.putExtra("tab" , "anime") ;
                        startActivity(intent);
                        break ;
                    case 4 :
                        startActivity(new Intent(MainActivity.this,MyListActivity.class));

                        break ;
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                // Handle tab unselection if needed
            }

            // Repeats the selection switch. After another screen opens, its tab stays selected in
            // this activity, so tapping that tab again fires only onTabReselected, and this copy
            // is what reopens the screen.
            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                // Handle tab reselection if needed
                switch (tab.getPosition()){
                    case 0 :
                        break;
                    case 1 :
                        Intent i = new Intent(MainActivity.this,FootballMatchesActivity.class);
                        startActivity(i);
                        break ;
                    case 2 :
                        startActivity(new Intent(MainActivity.this,SearchActivity.class));

                        break ;
                    case 3 :
                        Intent intent = new Intent(MainActivity.this, WecimaActivity.class);
                        intent.putExtra("tab" , "anime") ;
                        startActivity(intent);
                        break ;
                    case 4 :
                        startActivity(new Intent(MainActivity.this,MyListActivity.class));

                        break ;
                }
            }
        });













       removeAll.setOnClickListener(new View.OnClickListener() {
           @Override
           public void onClick(View v) {
               // Reads under the same key that onResume reads; the list is cleared and written
               // back instead of removing the key, so later reads return an empty list.
               ArrayList<ContentModel> mList = tinyDB.getListObject("continue_watching", ContentModel.class);
               mList.clear();
               tinyDB.putListObject("continue_watching", mList);
               // A new adapter over the now-empty list clears the rows on screen; the section is
               // then hidden, as onResume does when the stored list is empty.
               continue_rv.setLayoutManager(new LinearLayoutManager(MainActivity.this, LinearLayoutManager.HORIZONTAL, false));
               ContinueAdapter adapter = new ContinueAdapter(MainActivity.this, mList);
               continue_rv.setAdapter(adapter);
               adapter.notifyDataSetChanged();
               continue_watching_ll.setVisibility(View.GONE);
           }
       });

     // Find CardView in your layout
        moreWestMovies = findViewById(R.id.moreWestMovies);

// Set OnClickListener on CardView
        moreWestMovies.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MainActivity.this, MoreContentActivity.class);
                intent.putExtra("suffix" , "movies");
                intent.putExtra("page_title" , "أفلام أجنبي");
                // Each "More" card sends the same four extras (suffix, page_title, url, type); the
                // url is a TMDB discover query whose upper release-date bound comes from
                // Config.getFormattedDate(-5), worked out at click time.
                intent.putExtra("url" , "https://api.themoviedb.org/3/discover/movie?api_key=YOUR_TMDB_API_KEY&language=ar&sort_by=release_date.desc&include_adult=false&include_video=false&vote_count.gte=1000&with_original_language=en&primary_release_date.lte="+Config.getFormattedDate(-5));
                intent.putExtra("type" , "WestMovies");
                startActivity(intent);
            }
        });
        moreAsianMovies = findViewById(R.id.moreAsianMovies);
        moreAsianMovies.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MainActivity.this, MoreContentActivity.class);
                intent.putExtra("suffix" , "asian-movies");
                intent.putExtra("page_title" , "أفلام أسيوي");
                // Same extras as the western movies card, but the query sets Korean original
                // language, region KR and English result text.
                intent.putExtra("url" , "https://api.themoviedb.org/3/discover/movie?api_key=YOUR_TMDB_API_KEY&language=en&sort_by=release_date.desc&include_adult=false&include_video=false&vote_count.gte=1000&with_original_language=ko&region=KR&primary_release_date.lte="+Config.getFormattedDate(-5));
                intent.putExtra("type" , "AsianMovies");
                startActivity(intent);
            }
        });
        moreIndianMovies = findViewById(R.id.moreIndianMovies);
        moreIndianMovies.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MainActivity.this, MoreContentActivity.class);
                intent.putExtra("suffix" , "hindi");
                intent.putExtra("page_title" , "أفلام هندي");
                // This query sorts by popularity rather than release date and sets no minimum vote
                // count, unlike the two movie cards above.
                intent.putExtra("url" , "https://api.themoviedb.org/3/discover/movie?api_key=YOUR_TMDB_API_KEY&with_original_language=hi&region=IN&sort_by=popularity.desc&language=en&primary_release_date.lte="+Config.getFormattedDate(-5));
                intent.putExtra("type" , "IndianMovies");
                startActivity(intent);
            }
        });
        moreAnimeMovies = findViewById(R.id.moreAnimeMovies);
        moreAnimeMovies.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MainActivity.this, MoreContentActivity.class);
                intent.putExtra("suffix" , "anime-movies");
                intent.putExtra("page_title" , "أفلام أنمي");
                // Genre 16 together with Japanese original language narrows this query to that one
                // genre.
                intent.putExtra("url" , "https://api.themoviedb.org/3/discover/movie?api_key=YOUR_TMDB_API_KEY&with_original_language=ja&sort_by=popularity.desc&with_genres=16&language=en&primary_release_date.lte="+Config.getFormattedDate(-5));
                intent.putExtra("type" , "AnimeMovies");
                startActivity(intent);
            }
        });
        moreTvPrograms = findViewById(R.id.moreTvPrograms);
        moreTvPrograms.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MainActivity.this, MoreContentActivity.class);
                intent.putExtra("suffix" , "tvshows");
                intent.putExtra("page_title" , "برامج تلفزيونية");
                // Targets the tv discover endpoint with genre 10764, sorted by vote count.
                intent.putExtra("url" , "https://api.themoviedb.org/3/discover/tv?api_key=YOUR_TMDB_API_KEY&language=en&sort_by=vote_count.desc&with_original_language=en&with_genres=10764&primary_release_date.lte="+Config.getFormattedDate(-5));
                intent.putExtra("type" , "TvPrograms");
                startActivity(intent);
            }
        });
        moreWestSeries = findViewById(R.id.moreWestSeries);
        moreWestSeries.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MainActivity.this, MoreContentActivity.class);
                intent.putExtra("suffix" , "series");
                intent.putExtra("page_title" , "مسلسلات أجنبي");
                // Series query sorted by first air date, with a minimum of 500 votes and a
                // timezone parameter.
                intent.putExtra("url" , "https://api.themoviedb.org/3/discover/tv?api_key=YOUR_TMDB_API_KEY&language=en&sort_by=first_air_date.desc&timezone=America%2FNew_York&with_original_language=en&vote_count.gte=500&primary_release_date.lte="+Config.getFormattedDate(-5));
                intent.putExtra("type" , "WestSeries");
                startActivity(intent);
            }
        });
        moreAsianSeries = findViewById(R.id.moreAsianSeries);
        moreAsianSeries.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MainActivity.this, MoreContentActivity.class);
                intent.putExtra("suffix" , "asian-series");
                intent.putExtra("page_title" , "مسلسلات أسيوي");
                intent.putExtra("url" , "https://api.themoviedb.org/3/discover/tv?api_key=YOUR_TMDB_API_KEY&language=en&sort_by=first_air_date.desc&with_original_language=ko&include_adult=false&include_video=false&vote_count.gte=200&region=KR&primary_release_date.lte="+Config.getFormattedDate(-5));
                intent.putExtra("type" , "AsianSeries");
                startActivity(intent);
            }
        });
        moreAnimeSeries = findViewById(R.id.moreAnimeSeries);
        moreAnimeSeries.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MainActivity.this, MoreContentActivity.class);
                intent.putExtra("suffix" , "series");
                intent.putExtra("page_title" , "أفضل المسلسلات");
                // Opens the series list sorted by vote_average with at least 1000 votes, typed
                // "BestSeries", while reusing the "series" suffix of the western series card.
                intent.putExtra("url" , "https://api.themoviedb.org/3/discover/tv?api_key=YOUR_TMDB_API_KEY&language=ar&sort_by=vote_average.desc&include_adult=false&vote_count.gte=1000&with_original_language=en&primary_release_date.lte="+Config.getFormattedDate(-5));
                intent.putExtra("type" , "BestSeries");
                startActivity(intent);
            }
        });


        hitvbtn = findViewById(R.id.hitvbtn);
        hitvbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends the same four extras as the moreAsianSeries card, so both cards open the
                // same list.
                Intent intent = new Intent(MainActivity.this, MoreContentActivity.class);
                intent.putExtra("suffix" , "asian-series");
                intent.putExtra("page_title" , "مسلسلات أسيوي");
                intent.putExtra("url" , "https://api.themoviedb.org/3/discover/tv?api_key=YOUR_TMDB_API_KEY&language=en&sort_by=first_air_date.desc&with_original_language=ko&include_adult=false&include_video=false&vote_count.gte=200&region=KR&primary_release_date.lte="+Config.getFormattedDate(-5));
                intent.putExtra("type" , "AsianSeries");
                startActivity(intent);
            }
        });
        disney = findViewById(R.id.disney);
        disney.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // MoreCimaActivity gets only a "type" extra; this card and the netflix card differ
                // only in that value.
                Intent intent = new Intent(MainActivity.this, MoreCimaActivity.class);
                intent.putExtra("type" , "disney");
                startActivity(intent);
            }
        });
        netflix = findViewById(R.id.netflix);
        netflix.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MainActivity.this, MoreCimaActivity.class);
                intent.putExtra("type" , "netflix");
                startActivity(intent);
            }
        });

        footballbtn = findViewById(R.id.footballbtn);
        footballbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(MainActivity.this,FootballMatchesActivity.class);
                startActivity(i);
            }
        });




        ImageCarousel carousel = findViewById(R.id.carousel);

        // FIT_CENTER shows each whole image inside the slide, and the redambient drawable fills
        // the space left around it.
        carousel.setImageScaleType(ImageView.ScaleType.FIT_CENTER);
        carousel.setCarouselBackground(getDrawable(R.drawable.redambient));
        carousel.setAutoWidthFixing(true);

        // The first load uses MyApp.latestMovies, which matches featured tab position 0, so the
        // first tab and the first content agree.
        carousel.setData(MyApp.latestMovies);
        TabLayout ft = findViewById(R.id.featured_tab_layout);

        ft.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Position 0 switches the carousel to MyApp.latestMovies and position 1 to
                // MyApp.bestSeries; any other position changes nothing.
                switch (tab.getPosition()) {
                    case 0:
                        carousel.setData(MyApp.latestMovies);
                        TextView t = carousel.findViewById(org.imaginativeworld.whynotimagecarousel.R.id.tv_caption) ;
                        // After setData, the caption is refreshed by hand using the carousel's
                        // current position, when the new list reaches that far; an empty list, or
                        // one shorter than the position, leaves the caption as it is.
                        if (carousel.getCurrentPosition() < MyApp.latestMovies.size()) {
                            t.setText(MyApp.latestMovies.get(carousel.getCurrentPosition()).getCaption());
                        }
                        break;
                    case 1:
                        carousel.setData(MyApp.bestSeries);
                        TextView t1 = carousel.findViewById(org.imaginativeworld.whynotimagecarousel.R.id.tv_caption) ;
                        // For example, if the carousel is at position 3 and bestSeries has 2
                        // items, the check fails and the caption keeps its old text.
                        if (carousel.getCurrentPosition() < MyApp.bestSeries.size()) {
                            t1.setText(MyApp.bestSeries.get(carousel.getCurrentPosition()).getCaption());
                        }
                        break;
                    // Add cases for other tabs if needed
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                // Handle tab unselection if needed
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                // Handle tab reselection if needed
            }
        });

        // Ties the carousel to this activity's lifecycle so it follows the activity's start, pause
        // and stop.
        carousel.registerLifecycle(getLifecycle());
        // The caption view is found by the carousel library's own id; its bold font is set once
        // here, and the tab handler above only changes its text.
        TextView tvCaption = carousel.findViewById(org.imaginativeworld.whynotimagecarousel.R.id.tv_caption);
        tvCaption.setTypeface(ResourcesCompat.getFont(this, R.font.bold));

        carousel.setCarouselListener((new CarouselListener() {

            // No custom binding is supplied; onClick is the only callback in this listener that
            // does any work.
            @Override
            public ViewBinding onCreateViewHolder(LayoutInflater layoutInflater, ViewGroup viewGroup) {
                return null;
            }

            @Override
            public void onBindViewHolder(ViewBinding binding, CarouselItem item, int position) {

            }

            @Override
            public void onClick(int position, @NonNull CarouselItem carouselItem) {
                Intent i = new Intent(MainActivity.this, WatchActivity.class);
                // Every carousel item must carry "link" and "id" headers; "id" has to hold a
                // decimal integer, otherwise Integer.parseInt throws and the activity does not
                // start.
                i.putExtra("link", carouselItem.getHeaders().get("link"));
                i.putExtra("id", Integer.parseInt(carouselItem.getHeaders().get("id")));
                i.putExtra("name" , carouselItem.getCaption());
                i.putExtra("poster" , carouselItem.getImageUrl());
                // The type extra comes from the caption wording through streamType, not from which
                // featured list the item came from.
                i.putExtra("type" , streamType(carouselItem.getCaption()));
                startActivity(i);
            }

            @Override
            public void onLongClick(int i, @NonNull CarouselItem carouselItem) {

            }
        }));


// Initialize RecyclerView 1
        cate_rv_1 = findViewById(R.id.cate_rv_1);
        // Every row follows the same pattern: a non-reversed horizontal LinearLayoutManager and a
        // MoviesAdapter built over one MyApp list, which it shows as filled when onCreate runs.
        cate_rv_1.setLayoutManager(new LinearLayoutManager(MainActivity.this, LinearLayoutManager.HORIZONTAL, false));
        adapter = new MoviesAdapter(MainActivity.this, MyApp.WestMovies);
        cate_rv_1.setAdapter(adapter);


// Initialize RecyclerView 2
        cate_rv_2 = findViewById(R.id.cate_rv_2);
        cate_rv_2.setLayoutManager(new LinearLayoutManager(MainActivity.this, LinearLayoutManager.HORIZONTAL, false));
        adapter = new MoviesAdapter(MainActivity.this, MyApp.dubbedMovies);
        cate_rv_2.setAdapter(adapter);
        // Initialize RecyclerView 3
        cate_rv_3 = findViewById(R.id.cate_rv_3);
        cate_rv_3.setLayoutManager(new LinearLayoutManager(MainActivity.this, LinearLayoutManager.HORIZONTAL, false));
        adapter = new MoviesAdapter(MainActivity.this, MyApp.asianMovies);
        cate_rv_3.setAdapter(adapter);
        // Initialize RecyclerView 4
        cate_rv_4 = findViewById(R.id.cate_rv_4);
        cate_rv_4.setLayoutManager(new LinearLayoutManager(MainActivity.this, LinearLayoutManager.HORIZONTAL, false));
        adapter = new MoviesAdapter(MainActivity.this, MyApp.indianMovies);
        cate_rv_4.setAdapter(adapter);
        // Initialize RecyclerView 5 for "animeMovies"
        cate_rv_5 = findViewById(R.id.cate_rv_5);
        cate_rv_5.setLayoutManager(new LinearLayoutManager(MainActivity.this, LinearLayoutManager.HORIZONTAL, false));
        adapter = new MoviesAdapter(MainActivity.this, MyApp.animeMovies);
        cate_rv_5.setAdapter(adapter);
        // Initialize RecyclerView 6
        cate_rv_6 = findViewById(R.id.cate_rv_6);
        cate_rv_6.setLayoutManager(new LinearLayoutManager(MainActivity.this, LinearLayoutManager.HORIZONTAL, false));
        adapter = new MoviesAdapter(MainActivity.this, MyApp.tvPrograms);
        cate_rv_6.setAdapter(adapter);
        // Initialize RecyclerView 7
        cate_rv_7 = findViewById(R.id.cate_rv_7);
        cate_rv_7.setLayoutManager(new LinearLayoutManager(MainActivity.this, LinearLayoutManager.HORIZONTAL, false));
        adapter = new MoviesAdapter(MainActivity.this, MyApp.westSeries);
        cate_rv_7.setAdapter(adapter);
        // Initialize RecyclerView 8
        cate_rv_8 = findViewById(R.id.cate_rv_8);
        cate_rv_8.setLayoutManager(new LinearLayoutManager(MainActivity.this, LinearLayoutManager.HORIZONTAL, false));
        adapter = new MoviesAdapter(MainActivity.this, MyApp.asianSeries);
        cate_rv_8.setAdapter(adapter);
        // Initialize RecyclerView 9
        cate_rv_9 = findViewById(R.id.cate_rv_9);
        cate_rv_9.setLayoutManager(new LinearLayoutManager(MainActivity.this, LinearLayoutManager.HORIZONTAL, false));
        adapter = new MoviesAdapter(MainActivity.this, MyApp.bestSeries);
        cate_rv_9.setAdapter(adapter);





    }

    @Override
    protected void onResume() {
        Customdialog.zenx(MainActivity.this);
        super.onResume();

        // Runs on every return to this screen, so items saved or cleared elsewhere appear without
        // restarting the activity.
        ArrayList<ContentModel> mList = tinyDB.getListObject("continue_watching", ContentModel.class);
        // A non-empty list shows the section with a new adapter; an empty one hides the whole
        // section, including its removeAll card.
        if (mList.size() > 0) {
               continue_watching_ll.setVisibility(View.VISIBLE);
            continue_rv.setLayoutManager(new LinearLayoutManager(MainActivity.this, LinearLayoutManager.HORIZONTAL, false));
            ContinueAdapter adapter = new ContinueAdapter(MainActivity.this, mList);
            continue_rv.setAdapter(adapter);
        }else{
            continue_watching_ll.setVisibility(View.GONE);
        }
    }

    /**
     * Checks the caption for three Arabic keywords in a fixed order and returns the first match,
     * so a caption containing both the first and second keywords gives "movie". A caption with
     * none of them, including an empty one, gives "program"; a null name throws
     * NullPointerException.
     */
    public String streamType(String name){
        if(name.contains("فيلم")){
            return "movie";
        }else if(name.contains("مسلسل")){
            return "serie";
        }else if(name.contains("أنمي")){
            return "anime";
        }else{
            return "program";
        }
    }


    }
