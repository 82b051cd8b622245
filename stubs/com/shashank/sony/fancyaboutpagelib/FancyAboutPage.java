/*
 * Stand-in for the FancyAboutPage library's view, which no registry serves: a plain vertical page
 * showing what the app sets (cover, name, description, app icon, app name, version, app description)
 * and, for each contact added, a row that opens it: addEmailLink(email) an e-mail to that address,
 * addWebLink(url) the web page.
 */
package com.shashank.sony.fancyaboutpagelib;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class FancyAboutPage extends LinearLayout {
    private final ImageView cover;
    private final TextView name;
    private final TextView description;
    private final ImageView appIcon;
    private final TextView appName;
    private final TextView appSubTitle;
    private final TextView appDescription;

    public FancyAboutPage(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);
        cover = addImage();
        name = addText(22);
        description = addText(14);
        appIcon = addImage();
        appName = addText(20);
        appSubTitle = addText(14);
        appDescription = addText(14);
    }

    private ImageView addImage() {
        ImageView image = new ImageView(getContext());
        addView(image);
        return image;
    }

    private TextView addText(float size) {
        TextView text = new TextView(getContext());
        text.setTextSize(size);
        text.setGravity(Gravity.CENTER);
        addView(text);
        return text;
    }

    public void setCover(int resId) {
        cover.setImageResource(resId);
    }

    public void setName(String text) {
        name.setText(text);
    }

    public void setDescription(String text) {
        description.setText(text);
    }

    public void setAppIcon(int resId) {
        appIcon.setImageResource(resId);
    }

    public void setAppName(String text) {
        appName.setText(text);
    }

    public void setVersionNameAsAppSubTitle(String versionName) {
        appSubTitle.setText("Version " + versionName);
    }

    public void setAppDescription(String text) {
        appDescription.setText(text);
    }

    /**
     * Adds an e-mail row.
     */
    public void addEmailLink(String email) {
        addContact(email, new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + email)));
    }

    /**
     * Adds a web page row.
     */
    public void addWebLink(String url) {
        addContact(url, new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    private void addContact(String label, final Intent intent) {
        TextView row = addText(16);
        row.setText(label);
        row.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                getContext().startActivity(intent);
            }
        });
    }
}
