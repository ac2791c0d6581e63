package zennotec.launcher.jarvis.news;

import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import zennotec.launcher.jarvis.Constants;
import zennotec.launcher.jarvis.R;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.makeramen.roundedimageview.RoundedImageView;
import com.prof.rssparser.Article;
import com.prof.rssparser.Channel;
import com.prof.rssparser.OnTaskCompleted;
import com.prof.rssparser.Parser;

import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class FeederBig extends Fragment {



    Context context;
    Typeface typeface;
    RecyclerView recyclerView;
    Parser parser;
    ProgressBar pr_bar;
    ImageView settings_icon, refreshIcon;
    TextView disclaim_text;
    RelativeLayout main_lay;
    int screenWidth, screenHeight;

    FeedAdapter feedAdapter;
    List<Article> myArticles = new ArrayList<>();
    Handler handler = new Handler();
    static final int MAX_RETRY = 5;
    int retryCount = 0;


    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        this.context = context;
        screenWidth = getResources().getDisplayMetrics().widthPixels;
        screenHeight = getResources().getDisplayMetrics().heightPixels;
    }




    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.feed_reader_big, container, false);

        typeface = Typeface.DEFAULT_BOLD;

        pr_bar = view.findViewById(R.id.pr_bar);
        pr_bar.setVisibility(View.VISIBLE);
        pr_bar.getIndeterminateDrawable()
                .setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);

        settings_icon = view.findViewById(R.id.settings_icon);
        refreshIcon = view.findViewById(R.id.refresh_icon);
        disclaim_text = view.findViewById(R.id.disclaim_text);
        recyclerView = view.findViewById(R.id.recyclerView);
        main_lay = view.findViewById(R.id.main_lay);

        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(layoutManager);
        feedAdapter = new FeedAdapter(context, myArticles);
        recyclerView.setAdapter(feedAdapter);
        recyclerView.addItemDecoration(new DividerItemDecoration(context, layoutManager.getOrientation
                ()));


        settings_icon.setOnClickListener(v -> {   // dialog to show news sources
            showNewsSourceDialog();
        });


        refreshIcon.setOnClickListener(v -> {
            refreshIcon.animate().rotationBy(360f).setDuration(500);
            Toast.makeText(context, R.string.reloading_feed, Toast.LENGTH_SHORT).show();
            retryCount = 0;
            loadNews();
        });

        // Every fresh load starts with a full retry budget; the refresh button and source dialog
        // reset it the same way.
        retryCount = 0;
        loadNews();
        animateLay();

        return view;
    }



    /**
     * Loads the latest news from RSS feed and updates the UI.
     * <p>
     * This method resets the article list, clears the RecyclerView,
     * and parses the RSS feed specified by the current news source.
     * <p>
     * If news is successfully loaded:
     * - Displays the content source in the disclaimer text.
     * - Allows a dialog to show news source information on tap.
     * - Updates the RecyclerView and hides the progress bar.
     * <p>
     * If loading fails or no articles are returned, it triggers a retry mechanism.
     */
    private void loadNews() {
        // The shared list is cleared before parsing so a reload or retry never appends to the
        // previous feed; the adapter holds this same list, so it must be notified right away.
        myArticles.clear();
        feedAdapter.notifyDataSetChanged();

        String newsSourceAll = Constants.getNewsSource(context);
        // The stored source holds the display name and the feed URL joined by "---", name first; a
        // value without the separator makes sourceParts[1] throw.
        String[] sourceParts = newsSourceAll.split("---");
        String contentFrom = sourceParts[0];
        String url = sourceParts[1];

        disclaim_text.setVisibility(View.GONE);
        // A new load replaces any earlier one: its parser is cancelled and a queued retry or
        // result post is dropped, and a late answer from an earlier parser is ignored below.
        handler.removeCallbacksAndMessages(null);
        if (parser != null) {
            parser.cancel();
        }
        // A new parser is built per load so onDestroyView cancels only the latest request.
        parser = new Parser.Builder().charset(Charset.forName("UTF-8")).build();
        final Parser thisParser = parser;

        parser.onFinish(new OnTaskCompleted() {
            @Override
            public void onTaskCompleted(@NonNull Channel channel) {
                // The parse result can arrive after the fragment was detached; touching views or
                // calling getString then would fail, so the result is dropped.
                if (!isAdded() || context == null || parser != thisParser) return;
                // Articles are added to the list the adapter already holds, so only a notify is
                // needed, never a new adapter.
                myArticles.addAll(channel.getArticles());
                if (!myArticles.isEmpty()) {
                    // UI changes are posted to the handler so they run on the main thread and are
                    // removed with its other callbacks in onDestroyView.
                    handler.post(() -> {
                        pr_bar.setVisibility(View.GONE);
                        recyclerView.setVisibility(View.VISIBLE);
                        disclaim_text.setVisibility(View.VISIBLE);
                        disclaim_text.setText(getString(R.string.content_source) + " : " +
                                contentFrom);

                        disclaim_text.setOnClickListener(vi -> showNewsSourceDialog());

                        feedAdapter.notifyDataSetChanged();
                    });
                } else {
                    // An empty feed counts as a failure and goes through the same retry path as a
                    // parse error. The parser calls back on its worker thread, and retryCheck
                    // touches views, so it runs on the handler.
                    handler.post(FeederBig.this::retryCheck);
                }
            }

            @Override
            public void onError(@NonNull Exception e) {
                if (parser == thisParser) handler.post(FeederBig.this::retryCheck);
            }
        });

        parser.execute(url);
    }     //END




    /**
     * Adapter over the fragment's article list; it shares that list rather than copying it, so
     * changes in loadNews show after a notify.
     */
    public class FeedAdapter extends RecyclerView.Adapter<FeedAdapter.MyViewHolder> {
        private final Context context;
        private final List<Article> articles;

        public FeedAdapter(Context context, List<Article> articles) {
            this.context = context;
            this.articles = articles;
        }

        class MyViewHolder extends RecyclerView.ViewHolder {
            TextView titleArticle, source_text, pub_date;
            RoundedImageView imgArticle;
            ConstraintLayout single_list;

            MyViewHolder(View itemView) {
                super(itemView);
                titleArticle = itemView.findViewById(R.id.title_article);
                source_text = itemView.findViewById(R.id.source_text);
                pub_date = itemView.findViewById(R.id.pub_date);
                imgArticle = itemView.findViewById(R.id.img_article);
                single_list = itemView.findViewById(R.id.single_list);

                // Style is set once per holder since it does not depend on the bound article.
                titleArticle.setTypeface(typeface);
                source_text.setTypeface(typeface);
                pub_date.setTypeface(typeface);

                titleArticle.setTextColor(Color.WHITE);
                source_text.setTextColor(Color.WHITE);
                pub_date.setTextColor(Color.LTGRAY);

                titleArticle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                source_text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
                pub_date.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);

            }
        }

        @NonNull
        @Override
        public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.feed_adapter_single_big, parent, false);
            return new MyViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull MyViewHolder holder, @SuppressLint("RecyclerView") int position) {
            Article currentArticle = articles.get(position);
            holder.titleArticle.setText(currentArticle.getTitle());
            holder.titleArticle.setSingleLine(false);
            holder.titleArticle.setEllipsize(TextUtils.TruncateAt.END);
            holder.titleArticle.setMaxLines(3);
            holder.source_text.setText(currentArticle.getSourceName());
            holder.pub_date.setText(formatPubDate(currentArticle.getPubDate()));

            // Opening an external link can throw when no app handles the URI or the URI is null;
            // the tap is then ignored.
            holder.source_text.setOnClickListener(view -> {
                Intent intent;
                try {
                    intent = new Intent(Intent.ACTION_VIEW, Uri.parse(currentArticle.getSourceUrl()));
                    startActivity(intent);
                } catch (Exception ignored) {}
            });



            // Images are sized to a third of the screen width and a sixth of its height, e.g. 360
            // by 400 on a 1080 by 2400 screen, to keep decoded bitmaps small.
            Drawable img_dr = ResourcesCompat.getDrawable(getResources(), R.drawable.no_image_icon, null);
            Glide.with(context)
                    .load(currentArticle.getImage())
                    .apply(new RequestOptions().override(screenWidth / 3, screenHeight / 6)
                            .transform(new CenterCrop(), new RoundedCorners(20)))
                    .placeholder(img_dr)
                    .into(holder.imgArticle);

            holder.single_list.setOnClickListener(view -> {
                Intent intent;
                try {
                    intent = new Intent(Intent.ACTION_VIEW, Uri.parse(currentArticle.getLink()));   // open article link
                    startActivity(intent);
                } catch (Exception ignored) {}
            });
        } //end - onBindViewHolder


        /**
         * Converts an RSS date such as "Mon, 02 Jan 2023 15:04:05 +0000" into the device locale's
         * short form; null or blank input gives "", and an unparseable value is shown unchanged.
         */
        private String formatPubDate(String rawDate) {
            if (rawDate == null || rawDate.trim().isEmpty()) return "";

            try {
                // Parsing uses the English locale because RSS day and month names are English
                // whatever the device language.
                SimpleDateFormat inputFormat = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss Z", Locale.ENGLISH);
                Date date = inputFormat.parse(rawDate);
                SimpleDateFormat outputFormat = new SimpleDateFormat("MMM d, yyyy \u2022 h:mm a", Locale.getDefault());
                return outputFormat.format(date);
            } catch (Exception e) {
                return rawDate; // fallback to original string if parsing fails
            }
        }




        @Override
        public int getItemCount() {
            return articles.size();
        }
    } // end - FeedAdapter



    /**
     * Handles retry logic if loading news fails or returns no articles.
     * <p>
     * If the current retry count is less than MAX_RETRY, it delays and
     * tries loading news again.
     * If all retries fail, it shows an error message in the disclaimer text.
     */
    private void retryCheck() {
        // With MAX_RETRY at 5 this gives one first attempt plus up to five retries, each 2 seconds
        // after the previous failure, so about 10 seconds of waiting before the error text shows.
        if (retryCount < MAX_RETRY) {
            retryCount++;
            handler.postDelayed(this::loadNews, 2000);
        } else {
            // The final error touches views, so it is shown only while the fragment is still
            // attached.
            if (isAdded() && context != null) {
                pr_bar.setVisibility(View.GONE);
                disclaim_text.setVisibility(View.VISIBLE);
                disclaim_text.setText(R.string.failed_to_load_news);
            }
        }
    }



    /**
     * Displays a dialog allowing the user to select a news source.
     * <p>
     * This method fetches all available news sources from Firebase,
     * sorts them by country, and displays them in a dialog.
     * Each entry shows the country, language, and content source name.
     * Selecting a source saves it and reloads the news feed accordingly.
     */
    private void showNewsSourceDialog() {
        // The dialog needs a context, which is only set while attached.
        if (context == null) return;
        final Dialog myDialog = new Dialog(context);

        myDialog.setContentView(R.layout.news_dialog);
        LinearLayout container = myDialog.findViewById(R.id.news_dialog_container);
        container.setBackgroundColor(getResources().getColor(R.color.settings_back));

        FirebaseDatabase.getInstance().getReference("News").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                List<News> newsList = new ArrayList<>();

                // populate the list of News objects
                for (DataSnapshot newsItem : snapshot.getChildren()) {
                    News news = newsItem.getValue(News.class);
                    if (news != null) {
                        newsList.add(news);
                    }
                }

                // sort the newsList by country name using a comparator
                newsList.sort(Comparator.comparing(News::getCountry));

                for (News news : newsList) {
                    LinearLayout sourceRow = new LinearLayout(context);
                    sourceRow.setOrientation(LinearLayout.VERTICAL);
                    // Padding is 3% of the screen width on every side, e.g. 32 px on a 1080 px
                    // wide screen.
                    sourceRow.setPadding((screenWidth * 3) / 100, (screenWidth * 3) / 100, (screenWidth * 3) / 100, (screenWidth * 3) / 100);

                    TextView country = makeDialogText(getString(R.string.country_str) + " - " + news.getCountry());
                    TextView lang = makeDialogText(getString(R.string.language_str) + " - " + news.getLanguage());
                    TextView con_fr = makeDialogText(getString(R.string.content_source) + " - " + news.getContent_from());

                    sourceRow.addView(country);
                    sourceRow.addView(lang);
                    sourceRow.addView(con_fr);

                    // Choosing a source saves it before reloading, because loadNews reads the
                    // source back from storage.
                    sourceRow.setOnClickListener(v -> {
                        Constants.setNewsSource(context, news.getContent_from(), news.getUrl());
                        retryCount = 0;
                        loadNews();
                        myDialog.dismiss();
                    });

                    container.addView(sourceRow);
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {
                myDialog.dismiss();
                Toast.makeText(context, error.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });


        myDialog.show();
    }   //end - showNewsSourceDialog



    /**
     * Creates and returns a styled TextView for news source information.
     * <p>
     * The TextView uses the fragment's typeface, white color and a 15sp text size.
     */
    private TextView makeDialogText(String str) {
        TextView tv = new TextView(context);
        tv.setTypeface(typeface);
        tv.setTextColor(Color.WHITE);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        tv.setText(str);
        return tv;
    }



    /**
     * Animates the main layout by gradually expanding its height.
     * <p>
     * This method sets the height to 0 initially, then smoothly animates it to the
     * smaller of the root view height and the screen height over 2.5 seconds after
     * a short delay (500 ms).
     * It includes checks for window attachment and screen size to ensure safe animation.
     */
    private void animateLay() {
        // Layout params can be missing before the view is attached to a parent, so the animation
        // is skipped then.
        if (main_lay == null || main_lay.getLayoutParams() == null) return;

        try {
            // Height starts at 0 so the layout grows open from nothing.
            main_lay.getLayoutParams().height = 0;
            main_lay.requestLayout();
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }

        main_lay.postDelayed(() -> {
            try {
                // By the time the delayed task runs the view may have left the window; animating
                // then would be pointless.
                if (main_lay.getWindowToken() == null) return;

                // The target is the smaller of the root view height and the display height so the
                // layout never grows taller than the visible area.
                int targetHeight = Math.min(
                        main_lay.getRootView().getHeight(),
                        main_lay.getResources().getDisplayMetrics().heightPixels
                );

                // A root view not yet measured reports height 0, and animating to 0 would leave
                // the layout collapsed, so nothing is done.
                if (targetHeight <= 0) return;

                ValueAnimator animator = ValueAnimator.ofInt(0, targetHeight);
                animator.setDuration(2500);
                animator.addUpdateListener(animation -> {
                    try {
                        main_lay.getLayoutParams().height = (int) animation.getAnimatedValue();
                        main_lay.requestLayout();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                });
                animator.start();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }, 500);
    }





    /**
     * Called when the fragment's view is being destroyed.
     * <p>
     * This method cancels any ongoing parsing task and removes all pending
     * callbacks and messages from the handler to prevent memory leaks
     * or unintended updates after the view is destroyed.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The parser is cancelled and queued handler callbacks removed so no result or retry
        // touches views after they are destroyed.
        if (parser != null) {
            parser.cancel();
        }
        handler.removeCallbacksAndMessages(null);
    }



}
