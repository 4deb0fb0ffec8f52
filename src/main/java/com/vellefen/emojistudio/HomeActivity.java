/*
 * Runs the start screen: one button opens the editor empty, another opens the file picker with an
 * EmojiProvider, and a picked item is turned into a file path and passed to EditorActivity under
 * the "file" extra. Picks of CDN assets are cached as files in app storage via AssetManager and
 * downloaded first when not yet present, while other picks pass their path straight through. The
 * screen also starts Crashlytics, loads a banner ad, sets up the analytics tracker and drives a
 * rating prompt through its lifecycle.
 */
package com.vellefen.emojistudio;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.crashlytics.android.Crashlytics;
import com.vellefen.emojistudio.filepicker.model.CDNAsset;
import com.vellefen.emojistudio.filepicker.FilePickerActivity;
import com.vellefen.emojistudio.filepicker.model.baseElement;
import com.vellefen.emojistudio.filepicker.provider.EmojiProvider;
import com.github.fernandodev.easyratingdialog.library.EasyRatingDialog;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.File;
import java.util.ArrayList;

/**
 * Home screen of the app
 * Starts the editor and shows a banner ad
 */
public class HomeActivity extends Activity {
    private EasyRatingDialog easyRatingDialog;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Crashlytics is started before the rest of setup so that errors logged later, in onStart
        // and onResume, have somewhere to go.
        Crashlytics.start(this);
        easyRatingDialog = new EasyRatingDialog(this);
        setContentView(R.layout.activity_home);


        findViewById(R.id.start_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(v.getContext(),EditorActivity.class);
                // The editor is opened with request code 1, which onActivityResult here does not
                // act on; only code 500 from the picker is handled.
                startActivityForResult(intent, 1);
            }
        });

        findViewById(R.id.emoji_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(v.getContext(), FilePickerActivity.class);
                intent.putExtra("provider", new EmojiProvider(v.getContext()));
                startActivityForResult(intent, 500);
            }
        });

        AdView adView = (AdView) findViewById(R.id.home_ad);
        // The banner loads only when the layout includes the home_ad view.
        if(adView!=null) {
            AdRequest adRequest = new AdRequest.Builder().build();
            adView.loadAd(adRequest);
        }



    }





    @Override
    protected void onStart(){
        // The super call and the rating dialog share one try, so a failure in either is logged
        // instead of crashing the screen.
        try {
            super.onStart();
            easyRatingDialog.onStart();
        }catch(Exception e){
            Crashlytics.logException(e);
        }

    }

    @Override
    protected  void onResume(){
        try {
            super.onResume();
            // The returned tracker is ignored; the call makes sure the shared tracker, with
            // automatic activity tracking on, exists from the first resume.
            Analytics.getInstance().getTracker(this);
            easyRatingDialog.showIfNeeded();
        }catch(Exception e){
            Crashlytics.logException(e);
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data){
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode == 500){
            if(resultCode==RESULT_OK){
                // Only the first picked element is used; a cancel, a missing extra or an empty
                // list leaves the home screen as is.
                if(data!=null && data.getExtras()!=null && data.getExtras().containsKey("files")){
                    ArrayList<baseElement> files = data.getExtras().getParcelableArrayList("files");
                    if(files!=null && files.size()>0) {
                        if(files.get(0) instanceof CDNAsset){
                            // A CDN item maps to a local file from its URL path, e.g. a path of
                            // /emoji/smile.png becomes emoji/smile.png under the app's external
                            // files folder, so picking the same item again skips the download.
                            File f = AssetManager.getAssetFromUrl(Uri.parse(files.get(0).getPath()), this);
                            if(f.exists()){
                                Intent intent = new Intent(this,EditorActivity .class);
                                Bundle bundle = new Bundle();
                                bundle.putString("file", f.getAbsolutePath());
                                intent.putExtras(bundle);
                                startActivityForResult(intent, 1);
                            }
                            else {
                                final Activity a = this;
                                AQuery aq = new AQuery(this);
                                // Downloads into that same file asynchronously, then opens the
                                // editor from the callback with the downloaded file's path.
                                aq.download(files.get(0).getPath(), f, new AjaxCallback<File>() {
                                    @Override
                                    public void callback(String url, File object, AjaxStatus status) {
                                        // A failed download delivers no file
                                        if (object == null) {
                                            return;
                                        }
                                        Intent intent = new Intent(a, EditorActivity.class);
                                        Bundle bundle = new Bundle();
                                        bundle.putString("file", object.getAbsolutePath());
                                        intent.putExtras(bundle);
                                        startActivityForResult(intent, 1);
                                    }
                                });
                            }
                        }
                        else {
                            // Any element that is not a CDNAsset has its path passed to the editor
                            // unchanged, with no copy or download.
                            Intent intent = new Intent(this, EditorActivity.class);
                            Bundle bundle = new Bundle();
                            bundle.putString("file", files.get(0).getPath());
                            intent.putExtras(bundle);
                            startActivityForResult(intent, 1);
                        }

                    }

                }
            }
        }
    }


}
