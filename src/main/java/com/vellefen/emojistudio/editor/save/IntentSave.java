/*
 * Shows one share target as a list row and, when the row is tapped, sends the already saved image
 * to that app. The row's icon and label come from the ResolveInfo through the PackageManager. The
 * tap sets the isCompleted flag inherited from baseSave and starts an ACTION_SEND intent limited
 * to the target's package.
 */
package com.vellefen.emojistudio.editor.save;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.vellefen.emojistudio.R;

import java.io.File;

public class IntentSave extends baseSave {
    private ResolveInfo resolveInfo = null;

    public IntentSave(File savedImage, ResolveInfo r) {
        super(savedImage);
        resolveInfo = r;
    }

    @Override
    public View getView(final Context context, View convertView) {
        View rtn = convertView;
        // Only a null convertView causes a new inflation, and a recycled row is reused as it is.
        // The icon, text and click listener are set again either way, so a reused row never keeps
        // another target's data.
        if (convertView == null)
        rtn = LayoutInflater.from(context).inflate(R.layout.editor_save_item, null);
        TextView textView = (TextView) rtn.findViewById(R.id.save_item_text);
        ImageView imageView = (ImageView) rtn.findViewById(R.id.save_item_image);
        imageView.setImageDrawable(context.getPackageManager()
                .getApplicationIcon(resolveInfo.activityInfo.applicationInfo));
        textView.setText(resolveInfo.activityInfo.applicationInfo.loadLabel(context.getPackageManager()).toString());
        rtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                isCompleted = true;
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setPackage(resolveInfo.activityInfo.packageName);
                intent.setType("image/png");
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                // The stream is a file URI built from the saved image's path.
                intent.putExtra(Intent.EXTRA_STREAM, Uri.parse(savedImage.toURI().toString()));
                view.getContext().startActivity(intent);
            }
        });
        return rtn;
    }
}
