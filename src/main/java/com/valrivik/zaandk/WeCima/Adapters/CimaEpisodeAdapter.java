/*
 * Lists a series' episodes as tappable names, and each tap opens a bottom sheet with a watch
 * button and a download button. Both buttons close the sheet and wait for AdsController's
 * interstitial callback before going on, so nothing after the ad runs until onAdFinished fires.
 * Watch reuses the same dialog object, swaps in a server layout and shows it again; its server
 * button starts ThirdServerActivity with the episode link plus the title and poster of the shared
 * ContentModel. Download passes the episode link to CimaDownloadHelper, whose callback hands the
 * chosen link to Helpers.performDownload.
 */
package com.valrivik.zaandk.WeCima.Adapters;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.valrivik.zaandk.Ads.AdsController;
import com.valrivik.zaandk.Models.ContentModel;
import com.valrivik.zaandk.Models.EpisodeModel;
import com.valrivik.zaandk.R;
import com.valrivik.zaandk.ThirdServerActivity;
import com.valrivik.zaandk.Utils.CimaDownloadHelper;
import com.valrivik.zaandk.Utils.CustomDialog;
import com.valrivik.zaandk.Utils.Helpers;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.button.MaterialButton;

import java.util.ArrayList;

public class CimaEpisodeAdapter extends RecyclerView.Adapter<CimaEpisodeAdapter.ViewHolder> {
    private Context context;
    private int ajaxIndex = 60;
    private ArrayList<EpisodeModel> episodeModels;
    String dataTerm;
    AdsController adsController;
    CustomDialog loadingDialog;
    ContentModel contentModel;

    /**
     * contentModel supplies the title and poster for every episode's player launch. One
     * AdsController is created per adapter and is shared by the click handlers of all rows.
     */
    public CimaEpisodeAdapter(Context context, ArrayList<EpisodeModel> episodeModels, String dataTerm, ContentModel contentModel) {
        this.context = context;
        this.episodeModels = episodeModels;
        this.dataTerm = dataTerm;
        this.contentModel = contentModel;
        adsController = new AdsController(context);
        loadingDialog = new CustomDialog(context);
    }



    @Override
    public int getItemCount() {
        return episodeModels.size();
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // The listeners below capture this episode, so a tap always acts on the episode bound at
        // this position when the listener was set.
        EpisodeModel episodeModel = episodeModels.get(position);

        holder.episodeName.setText(episodeModel.getEpName());
        holder.episodeName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new BottomSheetDialog is built on every tap, so no sheet state carries over
                // between taps or episodes.
                final BottomSheetDialog bottomSheetDialog = new BottomSheetDialog(context);
                bottomSheetDialog.setContentView(R.layout.episode_bottom_sheet);
                TextView episodeTitle = bottomSheetDialog.findViewById(R.id.episode_title);
                episodeTitle.setText(episodeModel.getEpName());
                MaterialButton watch_ep_btn = bottomSheetDialog.findViewById(R.id.watch_ep_btn);
                MaterialButton download_ep_btn = bottomSheetDialog.findViewById(R.id.download_ep_btn);
                LinearLayout buttonsContainer = bottomSheetDialog.findViewById(R.id.buttonsContainer);
                LinearLayout processLoading = bottomSheetDialog.findViewById(R.id.processLoading);
                watch_ep_btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The sheet closes before the ad starts; on the watch path the same dialog
                        // object is reopened once the ad finishes.
                        bottomSheetDialog.dismiss();
                        adsController.showInterstitialAd(new AdsController.AdFinished() {
                            @Override
                            public void onAdFinished() {
                                buttonsContainer.setVisibility(View.GONE);
                                processLoading.setVisibility(View.VISIBLE);
                                // Replacing the content view drops the episode sheet's views, so
                                // server1 must be looked up again in the new layout.
                                bottomSheetDialog.setContentView(R.layout.cima_bottom_sheet);
                                MaterialButton btn = bottomSheetDialog.findViewById(R.id.server1);
                                btn.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        Intent playerIntent = new Intent(context, ThirdServerActivity.class);
                                        playerIntent.putExtra("title", contentModel.getTitle());
                                        playerIntent.putExtra("link", episodeModel.getEpLink());
                                        playerIntent.putExtra("poster", contentModel.getImage());
                                        // Unlike title and poster, these extras are fixed: id is
                                        // always 0, and istv and directLink are always true from
                                        // this adapter.
                                        playerIntent.putExtra("id", 0);
                                        playerIntent.putExtra("istv", true);
                                        playerIntent.putExtra("directLink", true);
                                        context.startActivity(playerIntent);
                                    }
                                });
                                bottomSheetDialog.show();
                            }
                        });
                    }
                });
                download_ep_btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        bottomSheetDialog.dismiss();
                        adsController.showInterstitialAd(new AdsController.AdFinished() {
                            @Override
                            public void onAdFinished() {
                                // The helper gets the episode page link and calls back with the
                                // link the user picks; that returned link, not the page link, is
                                // what gets downloaded.
                                CimaDownloadHelper.showDownloadDialog(context, episodeModel.getEpLink(), null, new CimaDownloadHelper.OnDownloadClickListener() {
                                    @Override
                                    public void onDownloadClick(String downloadLink) {
                                        Helpers.performDownload(context, downloadLink);
                                    }
                                });
                            }
                        });

                    }
                });
                bottomSheetDialog.show();
            }
        });

    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row view itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.episode_item, parent, false);
        return new ViewHolder(view);
    }





    /**
     * Only the name view is cached here; the click listener is set again in each onBindViewHolder
     * so it captures the current episode.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        TextView episodeName;


        public ViewHolder(View itemView) {
            super(itemView);

            episodeName = itemView.findViewById(R.id.episodeName);

        }
    }


}
