/*
 * Static helpers for scraped content: they tidy titles, rewrite image URLs onto a fixed host,
 * detect Arabic text, and pull file names and style url() values out of strings. performDownload
 * passes a link to MyApp.ketch with a fixed Referer header and reports the result in a toast.
 * showCustomPopup limits a server-described dialog to getFrequency() showings. It stores an MD5 of
 * the popup's fields and a show count in TinyDB, and resets the count whenever that hash changes.
 */
package com.valrivik.zaandk.Utils;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.valrivik.zaandk.Models.CustomPopup;
import com.valrivik.zaandk.MyApp;
import com.valrivik.zaandk.R;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.material.button.MaterialButton;

import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;

public class Helpers {
    private static final String SHOWN_POPUP_COUNT = "shown_popup";

    public static String cleanTitle(String title){
        if (title == null) return null;
        // Episode and season markers are removed together with their numbers, along with several
        // fixed words. Whitespace is collapsed before symbols are turned into spaces, so the
        // result can still contain doubled, leading or trailing spaces. The longer word is
        // replaced before its shorter prefix so that it goes in one piece.
        return title
                .replaceAll("حلقة \\d+", "")
                .replaceAll("موسم \\d+", "")
                .replace("والاخيرة", "")
                .replace("مسلسل", "")
                .replace("مشاهدة", "")
                .replace("انمي", "")
                .replaceAll("\\s+", " ")
                .trim()
                .replaceAll("[^\\p{L}\\p{N}]", " ")
                .replaceAll("مترجمة", " ")
                .replaceAll("مترجم", " ")
                ;
    }
    public static String cleanedImage(String url){
        if (url != null && !url.isEmpty()) {
            try {
                URL parsedUrl = new URL(url);
                url = "https://wecima.show" + parsedUrl.getPath();
            } catch (MalformedURLException e) {
            }
        }
        return url;
    }
    public static boolean containsArabicLetters(String input) {
        if (input == null || input.isEmpty()) {
            return false;
        }

        // Covers the Arabic and Arabic Supplement Unicode blocks; the surrounding .* is needed
        // because matches() tests the whole string.
        String arabicRegex = ".*[\u0600-\u06FF\u0750-\u077F].*";
        return input.matches(arabicRegex);
    }

    public static String extractFileName(String url) {
        int lastSlashIndex = url.lastIndexOf('/');
        int lastDotIndex = url.lastIndexOf('.');
        if (lastSlashIndex == -1 || lastDotIndex == -1 || lastDotIndex < lastSlashIndex) {
            throw new IllegalArgumentException("Invalid URL format");
        }
        return url.substring(lastSlashIndex + 1, lastDotIndex);
    }

    public static String extractImageUrlFromStyle(String style) {
        int urlIndex = style.indexOf("url(");
        if (urlIndex == -1) {
            return null; // URL not found
        }

        int startQuote = urlIndex + 4; // Length of "url("
        int endQuote = style.indexOf(")", startQuote);
        if (endQuote == -1) {
            return null; // Closing parenthesis not found
        }

        String urlContent = style.substring(startQuote, endQuote).trim();
        if (urlContent.startsWith("\"") && urlContent.endsWith("\"")) {
            // Only double quotes are stripped; for url('a.jpg') the single quotes stay in the
            // result.
            urlContent = urlContent.substring(1, urlContent.length() - 1);
        }

        return urlContent;
    }

    private static final String POPUP_CONTENT_HASH = "popup_content_hash";

    private static String generateContentHash(CustomPopup popup) {
        // Null fields are formatted as "null", so a missing field still gives a stable hash.
        String content = String.format("%s_%s_%s_%s_%s_%d",
                popup.getTitle(),
                popup.getMessage(),
                popup.getIcon(),
                popup.getButtonText(),
                popup.getButtonUrl(),
                popup.getFrequency()
        );

        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] hash = md.digest(content.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : hash) {
                String hex = Integer.toHexString(0xff & b);
                // Bytes below 0x10 are padded with a leading zero, so the digest is always 32 hex
                // characters.
                if (hex.length() == 1) sb.append('0');
                sb.append(hex);
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            return content; // Fallback to raw content if hashing fails
        }
    }

    public static boolean hasValue(JSONArray array, int targetValue) throws JSONException {
        for (int i = 0; i < array.length(); i++) {
            // getInt throws JSONException for an element that cannot be coerced to an int, which
            // ends the search early.
            if (array.getInt(i) == targetValue) {
                return true;
            }
        }
        return false;
    }

    /**
     * Any failure, including the IllegalArgumentException from extractFileName, is logged and
     * shown as an error toast.
     */
    public static void performDownload(Context context, String link) {
        try {
            final HashMap<String, String> headers = new HashMap<>();
            headers.put("Referer", "https://wecima.show/");
            // The file is saved in the public Downloads directory, named after the link's last
            // path segment with its extension removed.
            MyApp.ketch.download(
                    link,
                    Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).toString(),
                    extractFileName(link),
                    "custom_download",
                    "stream",
                    headers
            );

            Toast.makeText(context, "جاري التحميل... يمكنك متابعة التقدم من شريط التنبيهات", Toast.LENGTH_LONG).show();
        } catch (Exception e) {
            Log.e("Helpers", "Download failed: " + link, e);
            Toast.makeText(context, "حدث خطا ما. المرجو المحاولة مرة أخرى", Toast.LENGTH_SHORT).show();
        }
    }

    public interface onPopupClosed {
        void onClosed();
    }

    /**
     * The dialog is shown at most getFrequency() times per distinct content. If it is not shown,
     * listener is never called.
     */
    public static void showCustomPopup(Context context, CustomPopup customPopup, onPopupClosed listener) {
        TinyDB tinyDB = new TinyDB(context);

        // Check if the popup content has changed
        String newContentHash = generateContentHash(customPopup);
        String savedContentHash = tinyDB.getString(POPUP_CONTENT_HASH);

        // Any change to a hashed field counts as new content and starts its show count from zero.
        if (!newContentHash.equals(savedContentHash)) {
            // Content has changed, reset the show count and update the hash
            tinyDB.putInt(SHOWN_POPUP_COUNT, 0);
            tinyDB.putString(POPUP_CONTENT_HASH, newContentHash);
        }

        Dialog dialog = new Dialog(context);
        dialog.setContentView(R.layout.custom_popup);
        dialog.setCancelable(false);
        // A transparent window background lets the layout's own shape show instead of the default
        // dialog frame.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        MaterialButton ctaBtn = dialog.findViewById(R.id.ctaBtn);
        MaterialButton closeBtn = dialog.findViewById(R.id.closeBtn);
        // Color.parseColor throws IllegalArgumentException for an unparseable color string, which
        // happens before the dialog is shown.
        ctaBtn.setTextColor(Color.parseColor(customPopup.getButtonTextColor()));
        TextView title = dialog.findViewById(R.id.title);
        ImageView icon = dialog.findViewById(R.id.icon);
        TextView message = dialog.findViewById(R.id.message);
        ctaBtn.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor(customPopup.getButtonColor())));

        title.setText(customPopup.getTitle());
        message.setText(customPopup.getMessage());
        ctaBtn.setText(customPopup.getButtonText());

        Glide.with(context)
                .load(customPopup.getIcon())
                .apply(RequestOptions.bitmapTransform(new RoundedCorners(14)))
                .into(icon);

        closeBtn.setOnClickListener(v -> {
            dialog.dismiss();
            // Both buttons dismiss the dialog and then notify the listener; the dialog is not
            // cancelable, so these buttons are the only ways it calls back.
            listener.onClosed();
        });

        ctaBtn.setOnClickListener(v -> {
            if (customPopup.getButtonUrl() != null) {
                context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(customPopup.getButtonUrl())));
            }
            dialog.dismiss();
            listener.onClosed();
        });

        int frequency = customPopup.getFrequency();
        int shownCount = tinyDB.getInt(SHOWN_POPUP_COUNT);

        // With frequency 2, the first two calls show the dialog and raise the count to 1 and then
        // 2, and later calls skip it. A frequency of 0 or less never shows the dialog, although it
        // is still built.
        if (shownCount < frequency) {
            dialog.show();
            tinyDB.putInt(SHOWN_POPUP_COUNT, shownCount + 1);
        }
    }
}
