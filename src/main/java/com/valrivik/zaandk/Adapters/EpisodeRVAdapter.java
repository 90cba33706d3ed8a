/*
 * Lists a season's episodes by name and, when one is tapped, opens a bottom sheet offering watch
 * or download. Both actions dismiss the sheet and request an interstitial ad through the adapter's
 * one AdsController, and the real work runs only in the ad-finished callback. Watch reuses the
 * same BottomSheetDialog with the server-choice layout and sends the show id, URL, season, 1-based
 * episode, poster and title to one of four player activities. Download builds a Bundle for
 * CimaDownloadHelper, and the URL it reports goes to Helpers.performDownload. The show-level
 * fields come from the constructor and are shared by every row.
 */
package com.valrivik.zaandk.Adapters;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.valrivik.zaandk.Ads.AdsController;
import com.valrivik.zaandk.FourthServerActivity;
import com.valrivik.zaandk.MainVideoActivity;
import com.valrivik.zaandk.Models.ContentModel;
import com.valrivik.zaandk.Models.EpisodeModel;
import com.valrivik.zaandk.R;
import com.valrivik.zaandk.ThirdServerActivity;
import com.valrivik.zaandk.Utils.CimaDownloadHelper;
import com.valrivik.zaandk.Utils.Helpers;
import com.valrivik.zaandk.VideoActivity;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.button.MaterialButton;

import java.util.ArrayList;

public class EpisodeRVAdapter extends RecyclerView.Adapter<EpisodeRVAdapter.ViewHolder> {

    private Context context;
    private ArrayList<EpisodeModel> episodeModels;
    /**
     * Created once in the constructor and shared by the watch and download buttons of every row.
     */
    AdsController adsController;
    private String iframeLink;
    ContentModel model;
    /**
     * Passed unchanged into every server intent and into the download Bundle. It is never derived
     * from the episode list.
     */
    int seasonNumber;
    private String downloadLink;
    private String poster;
private String showTitle;

    /**
     * All rows share model, seasonNumber, poster and showTitle. Only the episode name and the
     * position differ from row to row.
     */
    public EpisodeRVAdapter(Context context, ArrayList<EpisodeModel> episodeModels,ContentModel model, int seasonNumber, String poster, String showTitle) {
        this.context = context;
        this.episodeModels = episodeModels;
        this.model = model;
        this.seasonNumber = seasonNumber;
        this.poster = poster;
        this.showTitle = showTitle;
        adsController = new AdsController(context);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.episode_item, parent, false);
        return new ViewHolder(itemView);
    }

    @Override
    public int getItemCount() {
        return episodeModels.size();
    }

    @Override
    public void onBindViewHolder(EpisodeRVAdapter.ViewHolder holder, int pos) {
        // The position is copied at bind time so the nested listeners can use it. Every use adds
        // 1, so position 0 is sent as episode 1 and position 4 as episode 5.
        int epn = pos;

       EpisodeModel episodeModel = episodeModels.get(pos);
        // The same name is shown again as the sheet's title when the row is tapped.
        holder.episodeName.setText(episodeModel.getEpName());

        // The listener sits on the name TextView, not on the whole row view.
        holder.episodeName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // A new dialog is created on each tap and captured by every nested listener. The
                // watch flow later swaps its content view and shows this same object again instead
                // of creating a second dialog.
                final BottomSheetDialog bottomSheetDialog = new BottomSheetDialog(context);
               bottomSheetDialog.setContentView(R.layout.episode_bottom_sheet);
               TextView episodeTitle = bottomSheetDialog.findViewById(R.id.episode_title);
               episodeTitle.setText(episodeModel.getEpName());
                // These lookups resolve against episode_bottom_sheet, so they must run after the
                // setContentView call above.
                MaterialButton watchEpBtn = bottomSheetDialog.findViewById(R.id.watch_ep_btn);
                MaterialButton dwnEpBtn = bottomSheetDialog.findViewById(R.id.download_ep_btn);
                LinearLayout buttonsContainer = bottomSheetDialog.findViewById(R.id.buttonsContainer);
                LinearLayout processLoading = bottomSheetDialog.findViewById(R.id.processLoading);
                watchEpBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The sheet is closed before the ad is requested. The ad callback below
                        // reopens this same dialog object with different content.
                        bottomSheetDialog.dismiss();
                        adsController.showInterstitialAd(new AdsController.AdFinished() {
                            @Override
                            public void onAdFinished() {
                                // buttonsContainer and processLoading were looked up from the
                                // first layout, and their visibility is changed before the content
                                // view is replaced on the next line.
                                buttonsContainer.setVisibility(View.GONE);
                                processLoading.setVisibility(View.VISIBLE);
                                // From this call on, findViewById resolves against bottom_sheet,
                                // so all the server buttons are looked up after it.
                                bottomSheetDialog.setContentView(R.layout.bottom_sheet);
                                MaterialButton server1 = bottomSheetDialog.findViewById(R.id.server1);
                                MaterialButton server2 = bottomSheetDialog.findViewById(R.id.server2);
                                MaterialButton server3 = bottomSheetDialog.findViewById(R.id.server3);

                                // All servers receive the show id and link, istv true, the season and
                                // the 1-based episode. The show name goes under "title" for servers 1
                                // and 3 and under "name" for 2 and 4, so changing a key changes
                                // what that target receives.
                                server1.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        Intent intent = new Intent(context, MainVideoActivity.class);
                                        intent.putExtra("id", model.getId());
                                        intent.putExtra("link", model.getUrl());
                                        intent.putExtra("istv", true);
                                        intent.putExtra("season", seasonNumber);
                                        intent.putExtra("episode", epn + 1);
                                        intent.putExtra("poster", poster);
                                        intent.putExtra("title", showTitle);
                                        context.startActivity(intent);
                                    }

                                });

                                server2.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // Unlike the other three servers, this listener hides the
                                        // server list and shows bottomLoading before starting its
                                        // activity. The dialog itself is not dismissed here.
                                        LinearLayout bottomLoading = bottomSheetDialog.findViewById(R.id.bottomLoading);
                                        LinearLayout serversContainer = bottomSheetDialog.findViewById(R.id.serversContainer);
                                        bottomLoading.setVisibility(View.VISIBLE);
                                        serversContainer.setVisibility(View.GONE);
                                        Intent intent = new Intent(context, VideoActivity.class);
                                        intent.putExtra("id", model.getId());
                                        intent.putExtra("link", model.getUrl());
                                        intent.putExtra("istv", true);
                                        intent.putExtra("season", seasonNumber);
                                        intent.putExtra("episode", epn + 1);
                                        intent.putExtra("poster", poster);
                                        intent.putExtra("name", showTitle);
                                        context.startActivity(intent);
                                    }

                                });
                                server3.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        Intent intent = new Intent(context, ThirdServerActivity.class);
                                        intent.putExtra("id", model.getId());
                                        intent.putExtra("link", model.getUrl());
                                        intent.putExtra("istv", true);
                                        intent.putExtra("season", seasonNumber);
                                        intent.putExtra("episode", epn + 1);
                                        intent.putExtra("poster", poster);
                                        intent.putExtra("title", showTitle);
                                        context.startActivity(intent);
                                    }

                                });
                                // server4 is looked up later than the other three, but still after
                                // bottom_sheet is set as the content view, which is what the
                                // lookup needs.
                                MaterialButton server4 = bottomSheetDialog.findViewById(R.id.server4);
                                server4.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        Intent intent = new Intent(context, FourthServerActivity.class);
                                        intent.putExtra("id", model.getId());
                                        intent.putExtra("link", model.getUrl());
                                        intent.putExtra("istv", true);
                                        intent.putExtra("season", seasonNumber);
                                        intent.putExtra("episode", epn + 1);
                                        intent.putExtra("poster", poster);
                                        intent.putExtra("name", showTitle);
                                        context.startActivity(intent);
                                    }

                                });

                                // Shows the reused dialog, now holding the server choices. None of
                                // the server listeners dismiss it before starting their activity.
                                bottomSheetDialog.show();
                            }
                        });

                    }
                });

                // Follows the same order as the watch button: dismiss the sheet, show the ad, then
                // do the work in the callback.
                dwnEpBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        bottomSheetDialog.dismiss();
                        adsController.showInterstitialAd(new AdsController.AdFinished() {
                            @Override
                            public void onAdFinished() {
                                // The sheet was already dismissed before the ad, so this call only
                                // keeps it closed before the helper opens its own dialog.
                                bottomSheetDialog.dismiss();
                                // Prepare parameters for CimaDownloadHelper
                                Bundle params = new Bundle();
                                // The Bundle always carries type "tv", the show title, the season
                                // and the 1-based episode. For example, position 2 in season 3 is
                                // sent as season 3, episode 3.
                                params.putString("type", "tv");
                                params.putString("title", showTitle);
                                params.putInt("season", seasonNumber);
                                params.putInt("episode", epn + 1);
                                
                                // Use CimaDownloadHelper to show download dialog
                                CimaDownloadHelper.showDownloadDialog(
                                  context, 
                                  null, 
                                  params, 
                                  new CimaDownloadHelper.OnDownloadClickListener() {
                                      @Override
                                      public void onDownloadClick(String downloadUrl) {
                                          // Each URL that the helper's dialog reports is passed
                                          // directly to Helpers.performDownload with the adapter's
                                          // context.
                                          Helpers.performDownload(context, downloadUrl);
                                      }
                                  }
                                );
                            }
                        });

                    }
                });
                // Shows the first sheet with the watch and download buttons. This happens on every
                // tap of an episode name.
                bottomSheetDialog.show();
            }
        });
    }



    /**
     * Holds only the episode-name TextView, which is also the view whose tap opens the sheet.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {

        TextView episodeName;

        public ViewHolder(View itemView) {
            super(itemView);
            this.episodeName = itemView.findViewById(R.id.episodeName);
        }
    }
}
