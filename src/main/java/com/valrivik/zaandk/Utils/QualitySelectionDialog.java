/*
 * A dialog fragment that lists the player's video formats. When one is tapped, it caps the track
 * selector's maximum video size and bitrate at that format's values and then closes. The caller
 * creates it with newInstance and must call setVideoFormats, and optionally
 * setSelectedQualityIndex, before it is shown, because onCreateDialog reads both fields. With no
 * formats set, it shows only the title and a Cancel button.
 */
package com.valrivik.zaandk.Utils;

import android.app.Dialog;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.media3.common.Format;
import androidx.media3.exoplayer.trackselection.DefaultTrackSelector;

public class QualitySelectionDialog extends DialogFragment {
    private DefaultTrackSelector trackSelector;
    /**
     * -1 leaves no row checked. Any other value is an index into videoFormats and marks the
     * checked row.
     */
    private int selectedQualityIndex = -1;
    private Format[] videoFormats;

    public static QualitySelectionDialog newInstance(DefaultTrackSelector trackSelector) {
        QualitySelectionDialog dialog = new QualitySelectionDialog();
        dialog.trackSelector = trackSelector;
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(requireContext());
        builder.setTitle("Select Quality");

        if (videoFormats != null && videoFormats.length > 0) {
            // Labels stay index-aligned with videoFormats, so `which` indexes the format array
            // directly. A format of 100 kbps or less, or of unknown bitrate, shows its height
            // alone. For example, height 720 at 2500000 bps gives "720p (2500 kbps)".
            String[] qualityLabels = new String[videoFormats.length];
            for (int i = 0; i < videoFormats.length; i++) {
                Format format = videoFormats[i];
                if (format.bitrate > 100000) {
                    qualityLabels[i] = String.format("%dp (%d kbps)", format.height, format.bitrate / 1000);
                } else {
                    qualityLabels[i] = format.height + "p";
                }
            }

            builder.setSingleChoiceItems(qualityLabels, selectedQualityIndex, (dialog, which) -> {
                selectedQualityIndex = which;

                Format selectedFormat = videoFormats[which];
                DefaultTrackSelector.Parameters.Builder parametersBuilder =
                        trackSelector.getParameters().buildUpon();

                // These are upper bounds rather than an exact pick: the selector chooses among
                // tracks whose size and bitrate fall within them.
                parametersBuilder
                        .setMaxVideoSize(selectedFormat.width, selectedFormat.height)
                        .setMaxVideoBitrate(selectedFormat.bitrate);

                // Setting new parameters makes the selector choose tracks again. The cap stays in
                // the selector after the dialog closes.
                trackSelector.setParameters(parametersBuilder);
                dismiss();
            });
        }

        builder.setNegativeButton("Cancel", (dialog, which) -> dismiss());

        return builder.create();
    }

    public void setSelectedQualityIndex(int index) {
        this.selectedQualityIndex = index;
    }

    public void setVideoFormats(Format[] formats) {
        this.videoFormats = formats;
    }
}
