/*
 * Drives the app from its launcher activity to the main screen under Robolectric and checks what
 * that screen fills. startFromLauncher builds SplashActivity, waits until it starts another
 * activity, builds MainActivity from that same intent, and then waits for the rows to load. show
 * prints an activity's texts. For MainActivity it also prints each row's captions, which captions
 * reads by reflection. TitleDetailsTest reuses startFromLauncher as its own entry point.
 */
package com.valrivik.zaandk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.imaginativeworld.whynotimagecarousel.model.CarouselItem;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * The start command (README) and the test of job 1: the launcher as the app starts it, against
 * the stand-ins, printing what each screen shows until the main screen has its lists.
 */
public class StartApp extends JobTestBase {
    /**
     * The nine home-row RecyclerView ids, in order; show prints them and the test checks each one.
     */
    static final int[] ROWS = {R.id.cate_rv_1, R.id.cate_rv_2, R.id.cate_rv_3, R.id.cate_rv_4, R.id.cate_rv_5,
            R.id.cate_rv_6, R.id.cate_rv_7, R.id.cate_rv_8, R.id.cate_rv_9};

    /** Starts SplashActivity, waits for MyApp's eleven steps, and returns the main screen shown. */
    public static MainActivity startFromLauncher() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        show(splash);
        // peekNextStartedActivity leaves the intent in place; the next line consumes it with
        // getNextStartedActivity.
        waitFor("the splash to hand over", () -> shadowOf(splash).peekNextStartedActivity() != null);
        Intent next = shadowOf(splash).getNextStartedActivity();
        // Building MainActivity from the splash's own intent keeps whatever extras the splash put
        // on it.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        // More than twenty texts is taken as the sign that the rows have been filled.
        waitFor("the main screen's rows", () -> texts(main).size() > 20);
        show(main);
        return main;
    }

    static void show(Activity activity) {
        System.out.println("== " + activity.getClass().getSimpleName());
        for (String text : texts(activity)) {
            System.out.println("   " + text);
        }
        // Any other activity loops over an empty array, so only MainActivity gets row lines.
        for (int row : activity instanceof MainActivity ? ROWS : new int[0]) {
            System.out.println("   row " + activity.getResources().getResourceEntryName(row) + ": "
                    + captions(activity.findViewById(row)));
        }
    }

    /** The captions of the titles a row's adapter holds. */
    static List<String> captions(RecyclerView row) {
        List<String> out = new ArrayList<>();
        try {
            // Reads a private field named movies on whatever adapter class the row uses. A class
            // without it ends in the AssertionError below. A null adapter throws
            // NullPointerException, and a non-CarouselItem entry throws ClassCastException.
            Field movies = row.getAdapter().getClass().getDeclaredField("movies");
            movies.setAccessible(true);
            for (Object item : (List<?>) movies.get(row.getAdapter())) {
                out.add(((CarouselItem) item).getCaption());
            }
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        return out;
    }

    @Test
    public void splashHandsOverToTheMainScreenWithItsLists() {
        MainActivity main = startFromLauncher();
        // The step counter must be exactly 11 once the main screen is up.
        assertEquals(11, MyApp.currentStep);
        TextView caption = main.findViewById(org.imaginativeworld.whynotimagecarousel.R.id.tv_caption);
        // The caption's own text is the failure message, so a miss shows what the carousel
        // displayed.
        assertTrue(caption.getText().toString(), caption.getText().toString().contains("Sky Whale 2022"));
        for (int row : ROWS) {
            RecyclerView list = main.findViewById(row);
            // The row's resource entry name is the message, so a failure names the empty row.
            assertTrue(main.getResources().getResourceEntryName(row), list.getAdapter().getItemCount() > 0);
        }
        assertTrue(captions(main.findViewById(R.id.cate_rv_9)).contains("مترجم The Long Coast 2016 مسلسل"));
    }
}
