/*
 * Turns a YouTube link into a bare video id and opens it through a "vnd.youtube:" view intent, or
 * shows an alert when no installed activity can take that intent. extractVideoId first cuts a
 * leading scheme and host with stripHost, then tries the id patterns in order. playVideo builds
 * the intent from that id and checks the package manager before starting it.
 */
package com.philips.dreammapper.utils;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import androidx.fragment.app.FragmentActivity;

import com.philips.dreammapper.R;
import com.philips.dreammapper.fragment.MessageDialog;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class YoutubeLauncher {
    private FragmentActivity activity;
    /**
     * Tried in order, first match wins: a "?v=" or "?vi=" value, a v= parameter after "watch?", a
     * segment after embed/, v/ or vi/, and last a leading run of letters, digits and hyphens,
     * which may be empty.
     */
    private final String[] videoIdPatterns = {
            "\\?vi?=([^&]*)",
            "watch\\?.*v=([^&]*)",
            "(?:embed|vi?)/([^/?]*)",
            "^([A-Za-z0-9\\-]*)"
    };

    public YoutubeLauncher(FragmentActivity activity) {
        super();
        this.activity = activity;
    }

    private String stripHost(String url) {
        String pattern = "^(https?)?(://)?(www.)?(m.)?((youtube.com)|(youtu.be))/";
        Pattern SUB_DOMAIN = Pattern.compile(pattern);
        Matcher m = SUB_DOMAIN.matcher(url);
        if (m.find()) {
            return url.replace(m.group(), "");
        }
        return url;
    }

    public String extractVideoId(String url) {
        // strip the YouTube host part
        url = stripHost(url);
        // then try each of the video id patterns
        for (final String pattern : videoIdPatterns) {
            Pattern compiledPattern = Pattern.compile(pattern);
            Matcher matcher = compiledPattern.matcher(url);
            if (matcher.find()) {
                url = matcher.group(1);
                return url;
            }
        }
        return "";
    }

    public void playVideo(String url) {
        String videoUrl = "vnd.youtube:" + extractVideoId(url);
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(videoUrl));
        intent.putExtra("VIDEO_ID", videoUrl);
        // MATCH_DEFAULT_ONLY keeps the lookup to activities that accept the default category, the
        // ones startActivity can pick from.
        List<ResolveInfo> ri = activity.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        if (ri.size() == 0) {
            showYoutubeRequiredDialog();
        } else {
            activity.startActivity(intent);
        }
    }

    private void showYoutubeRequiredDialog() {
        Dialog mDialog = MessageDialog.create(
                activity,
                -1,
                R.string.ALERT_YOUTUBE_REQUIRED_MESSAGE_ANDROID,
                R.drawable.icon_launcher,
                R.string.ALERT_OK_BUTTON,
                false);
        mDialog.show();
    }
}
