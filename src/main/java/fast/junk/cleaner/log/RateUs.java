/*
 * Decides when to show a rate-us dialog and remembers the user's answers in the private "rate_us"
 * shared preferences. Callers increment the app-open and boost-or-clean counters, then call
 * showIfNeeded, which shows the dialog once either counter reaches 3 unless the prompt was
 * disabled. Picking five stars turns the dialog into a store prompt, and one to four stars turn it
 * into an email feedback prompt. Either choice, or its cancel button, disables the prompt for
 * good, while Later or any dismissal resets both counters. init must run first, since every
 * counter and check method reads prefs.
 */
package fast.junk.cleaner.log;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.RatingBar;
import android.widget.TextView;

import fast.junk.cleaner.R;
import fast.junk.cleaner.analytics.AnalyticsTracker;

/**
 * Class that handles what rating popups are shown and their content.
 * Also takes care of remembering the users answers and rate decline if wanted.
 */
public class RateUs {

    /**
     * Shared instance created lazily by getInstance; its context and prefs stay set across later
     * calls.
     */
    static RateUs instance;

    private RateUs() {
    }

    public static RateUs getInstance() {
        if (instance == null) {
            instance = new RateUs();
        }
        return instance;
    }

    private Context context;
    private SharedPreferences prefs;

    /**
     * Call this before the other methods
     *
     * @param applicationContext provide a context that allows to store these shared preferences
     */
    public void init(Context applicationContext) {
        Log.d(TAG, "init");

        this.context = applicationContext;
        // Counters and the disable flag live in this preferences file; before init, prefs is null
        // and every other method here fails with a NullPointerException.
        this.prefs = applicationContext.getSharedPreferences("rate_us", Context.MODE_PRIVATE);
    }


    public void addAppOpenTimes() {
        Log.d(TAG, "addAppOpenTimes");
        // Read, increment, write: a missing key counts as 0, so the first call stores 1.
        int times = prefs.getInt("open_app_times", 0);
        times++;
        prefs.edit().putInt("open_app_times", times).apply();
    }

    public void showIfNeeded(final Context context) {
        // Once the prompt is disabled, no counter value can bring the dialog back.
        boolean shouldNotShow = prefs.getBoolean("not_show_again", false);
        if (shouldNotShow) {
            return;
        }

        // Either counter at 3 or more is enough; for example, 1 boost and 3 opens shows the
        // dialog.
        boolean shouldShowDialog = boostOrCleanTimesReached() || openAppTimesReached();
        if (shouldShowDialog) {
            showDialog(context);
        }
    }

    public void addBoostOrCleanTimes() {
        // Same read-increment-write step as addAppOpenTimes, applied to the boost-or-clean
        // counter.
        int times = prefs.getInt("boost_or_clean_times", 0);
        times++;
        prefs.edit().putInt("boost_or_clean_times", times).apply();
    }


    public void showDialog(final Context context) {
        LayoutInflater factory = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with no parent because the dialog hosts the view through setView below.
        final View dialogView = factory.inflate(R.layout.rating_dialog, null);

        dialog = new AlertDialog.Builder(context, R.style.RateAlertDialogStyle)
                .setOnDismissListener(new DialogInterface.OnDismissListener() {

                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        // Every dismissal zeroes both counters, including the ones that follow a
                        // star choice, so 3 new opens or boosts are needed before the dialog shows
                        // again.
                        resetCounters();
                    }
                })
                .create();
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setView(dialogView);

        // defaults buttons
        laterButton = ((TextView) dialogView.findViewById(R.id.postive_button));
        // Later is only the button's first role; showFiveStarsView and showFeedbackView replace
        // this text and listener once a star is picked.
        laterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsTracker.trackRateUs("Later");
                // The dismiss listener resets the counters again, which leaves the same zeroed
                // values.
                resetCounters();
                dialog.dismiss();
            }
        });
        laterButton.setText(context.getString(R.string.later));
        laterButton.setTextColor(Color.BLACK);

        cancelButton = ((TextView) dialogView.findViewById(R.id.negative_button));
        ratingMessage = ((TextView) dialogView.findViewById(R.id.rating_msg));
        ratingMessage.setText(context.getString(R.string.try_to_rate_us_msg));


        RatingBar ratingBar = (RatingBar) dialogView.findViewById(R.id.ratingBar);

        ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {

                // The cast truncates the rating, so 4.5 counts as 4; a rating of 0 matches no case
                // and leaves the dialog as it is.
                switch ((int) rating) {
                    case 5: {
                        // Each star count swaps in its own background drawable before the dialog's
                        // content changes.
                        ratingBar.setBackgroundDrawable(ContextCompat.getDrawable(context, R.mipmap.stars_6));
                        showFiveStarsView(context, 5);
                        break;
                    }
                    case 4: {
                        ratingBar.setBackgroundDrawable(ContextCompat.getDrawable(context, R.mipmap.stars_5));
                        showFeedbackView(context, 4);
                        break;
                    }
                    case 3: {
                        ratingBar.setBackgroundDrawable(ContextCompat.getDrawable(context, R.mipmap.stars_4));
                        showFeedbackView(context, 3);
                        break;
                    }
                    case 2: {
                        ratingBar.setBackgroundDrawable(ContextCompat.getDrawable(context, R.mipmap.stars_3));
                        showFeedbackView(context, 2);
                        break;
                    }
                    case 1: {
                        ratingBar.setBackgroundDrawable(ContextCompat.getDrawable(context, R.mipmap.stars_2));
                        showFeedbackView(context, 1);
                        break;
                    }
                }
            }
        });
        AnalyticsTracker.trackRateUs("dialog show");
        dialog.show();

    }

    /**
     * Views of the most recently shown dialog: showDialog sets them, and the star-choice methods
     * reuse them, so a second showDialog call redirects them to the new dialog.
     */
    private AlertDialog dialog;
    private TextView laterButton;
    private TextView cancelButton;
    private TextView ratingMessage;

    /**
     * @param context context used to open the store page
     * @param stars   the selected star number (5)
     */
    private void showFiveStarsView(final Context context, final int stars) {
        // Reuses the Later button as the rate button; its strings come from the init context, not
        // from the parameter.
        laterButton.setText(this.context.getString(R.string.rate_us));
        laterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsTracker.trackRateUs("Five Stars");
                dialog.dismiss();

                // The prompt is disabled before the store is launched, so it stays off even if the
                // launch fails.
                disableRatePrompt();
                Uri uri = Uri.parse("market://details?id=" + context.getPackageName());
                Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                // Keeps the store activity out of the history and opens it as its own document
                // task.
                goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY
                        | Intent.FLAG_ACTIVITY_MULTIPLE_TASK
                        | Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
                try {
                    context.startActivity(goToMarket);
                } catch (ActivityNotFoundException e) {
                    // If no app handles market: links, the same store page is opened over http,
                    // normally in a browser.
                    context.startActivity(new Intent(Intent.ACTION_VIEW, Uri
                            .parse("http://play.google.com/store/apps/details?id="
                                    + RateUs.this.context.getPackageName())));
                }
            }
        });

        // optional no thanks button
        cancelButton.setVisibility(View.VISIBLE);
        // Cancelling after choosing five stars still disables the prompt, the same as rating.
        cancelButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                AnalyticsTracker.trackRateUs("Five Stars Cancel");
                dialog.dismiss();

                disableRatePrompt();
            }
        });
        // Message and button colour switch to the store-prompt look only after five stars are
        // chosen.
        ratingMessage.setText(this.context.getString(R.string.rateus_msg));
        laterButton.setTextColor(this.context.getResources().getColor(R.color.colorPrimary));
    }

    private void showFeedbackView(final Context context, final int stars) {
        // Same button reuse as in showFiveStarsView, this time for email feedback.
        laterButton.setText(this.context.getString(R.string.feed_back));
        laterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // stars is captured from the chosen rating, for example "Not Five Stars Num = 3".
                AnalyticsTracker.trackRateUs("Not Five Stars Num = " + stars);
                dialog.dismiss();

                // user did not rate 5 stars ->ask for feedback
                disableRatePrompt();
                // A SENDTO intent with a mailto: address taken from resources; the chooser lets
                // the user pick which mail app handles it.
                Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", RateUs.this.context.getResources().getString(R.string.email_us_addr), null));
                context.startActivity(Intent.createChooser(intent, RateUs.this.context.getResources().getString(R.string.email_us_title)));

            }
        });

        // optional no thanks button
        cancelButton.setVisibility(View.VISIBLE);
        // Cancelling after a low rating also disables the prompt for good.
        cancelButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                AnalyticsTracker.trackRateUs("Not Five Stars Cancel");
                dialog.dismiss();

                disableRatePrompt();
            }
        });
        ratingMessage.setText(this.context.getString(R.string.feedback_msg));
        laterButton.setTextColor(this.context.getResources().getColor(R.color.colorPrimary));
    }


    /**
     * Has the user opened our app 3 times or more? Use this number to ask for rating.
     */
    private boolean openAppTimesReached() {
        Log.d(TAG, "openAppFiveTimes " + prefs.getInt("open_app_times", 0));
        // Stays true from the third counted open until resetCounters runs.
        return prefs.getInt("open_app_times", 0) >= 3;
    }

    private static final String TAG = "RateUs";

    /**
     * Has the user boosted or cleaned 3 times or more?
     */
    private boolean boostOrCleanTimesReached() {
        Log.d(TAG, "boostOrCleanFiveTimes" + prefs.getInt("boost_or_clean_times", 0));
        // Same threshold of 3, applied to boosts and cleans.
        return prefs.getInt("boost_or_clean_times", 0) >= 3;
    }

    /**
     * Runs on Later and on every dismissal; the disable flag is left untouched.
     */
    public void resetCounters() {
        prefs.edit().putInt("boost_or_clean_times", 0).apply();
        prefs.edit().putInt("open_app_times", 0).apply();
    }

    /**
     * One-way switch: nothing in this class sets not_show_again back to false.
     */
    public void disableRatePrompt() {
        prefs.edit().putBoolean("not_show_again", true).apply();
    }

}
