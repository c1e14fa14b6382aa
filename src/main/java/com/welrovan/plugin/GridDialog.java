/*
 * Shows, in an AlertDialog, a grid of the app icons stored for the mode named in the launching
 * intent, and launches whichever one is tapped. onCreate builds myList from the database through
 * initLists. ImageAdapter then draws icons from myList while counting and indexing packageNames,
 * so the two lists must stay the same length. A tap starts the app, and LaunchHelper then applies
 * the mode's volume and auto-play extras. Each button, the cancel path and a timer end the
 * activity, and onPause also finishes it, so it never lingers behind another screen.
 */
package com.welrovan.plugin;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class GridDialog extends Activity {

    /**
     * Created only in the non-empty branch of onCreate. Each closing handler cancels it first, so
     * the pending task cannot fire after finish().
     */
    private Timer autoKill;
    private DataHelper dh;
    PackageManager pm;
    private Dialog dialog;
    private String mode;
    /**
     * Index-aligned with myList after initLists: grid position n is packageNames entry n and
     * myList entry n.
     */
    List<String> packageNames;
    List<String> classNames;
    List<String> names;
    List<ApplicationInfo> myList;
    private SharedPreferences settings;

    private AdapterView.OnItemClickListener gridviewOnItemClickListener = new AdapterView.OnItemClickListener() {
        ApplicationInfo temp;
        public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
            temp = myList.get(position);
            // Placeholder slot: nothing is launched, but the extras below still run and the dialog
            // still closes.
            if (!"NOTHING".equalsIgnoreCase(temp.packageName)) {
                // actually launched the app
                ComponentName cn = new ComponentName(temp.packageName, temp.className);
                Log.d("GridDialog", "launching : " + temp.packageName + "  c:  " + temp.className);
                Map<String, String> appInfoParams = new HashMap<String, String>();
                appInfoParams.put("mode", mode);
                appInfoParams.put("packageName", temp.packageName);
                FlurryAgent.logEvent("GridDialog:appPressed", appInfoParams);
                Intent intent = new Intent();
                intent.setComponent(cn);
                // NEW_TASK places the app in its own task instead of on top of this short-lived
                // activity. SINGLE_TOP and REORDER_TO_FRONT favour reusing an instance that is
                // already running.
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                intent.setAction(Intent.ACTION_MAIN);
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException ae) {
                    Log.e("GridDialog", "Failed to launch app", ae);
                    Toast.makeText(getApplicationContext(), "Sorry, There was a problem launching the app you specified :(", Toast.LENGTH_LONG).show();
                }
            }

            // Runs after the launch attempt whether it succeeded, failed or was a placeholder,
            // using the same mode string.
            LaunchHelper hl = new LaunchHelper(GridDialog.this, mode);
            hl.doAllExtras();

            autoKill.cancel();
            dialog.dismiss();
            finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent i = getIntent();
        // Precondition: the starting intent carries extras with a "mode" string. With no extras,
        // getExtras() returns null and this line throws.
        mode = i.getExtras().getString("mode");
        dh = DataHelper.getInstance(getApplicationContext());
        pm = this.getPackageManager();
        myList = new ArrayList<ApplicationInfo>();
        initLists();
        // With no usable rows, the activity ends before any dialog or timer exists.
        if (myList.size() < 1) {
            Toast.makeText(this, "No Apps to launch are configured for " + mode + " mode. Please run Plug In Launcher and configure apps launch", Toast.LENGTH_LONG)
                    .show();
            finish();
        } else {
            settings = getSharedPreferences("Prefs", MODE_PRIVATE);
            LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
            View layout = inflater.inflate(R.layout.multi_app_dialog, (ViewGroup) findViewById(R.id.layout_root));
            GridView gridview = (GridView) layout.findViewById(R.id.gridview);
            // The adapter reads the outer lists directly, so initLists must have finished before
            // this point.
            gridview.setAdapter(new ImageAdapter(this));

            gridview.setOnItemClickListener(gridviewOnItemClickListener);
            ImageView close = (ImageView) layout.findViewById(R.id.buttonGridClose);
            close.setOnClickListener(new View.OnClickListener() {

                public void onClick(View v) {
                    autoKill.cancel();
                    dialog.dismiss();
                    finish();
                }

           });
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            final Button pil = (Button) layout.findViewById(R.id.buttonGridCancel);
            pil.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    autoKill.cancel();
                    dialog.dismiss();
                    Intent mIntent = new Intent(Intent.ACTION_VIEW);
                    // Opens the app's own Main screen. CLEAR_TOP with SINGLE_TOP reuses an
                    // existing Main in the task and removes anything above it.
                    mIntent.setClassName(getApplicationContext(), Main.class.getName());
                    mIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(mIntent);
                    finish();
                }

            });
            // This local Button shadows the SharedPreferences field of the same name for the rest
            // of the block.
            Button settings = (Button) layout.findViewById(R.id.buttonGridSettings);
            settings.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    autoKill.cancel();
                    dialog.dismiss();
                    Intent intent = new Intent(Settings.ACTION_SETTINGS);
                    startActivity(intent);
                    finish();
                }
            });
            builder.setOnCancelListener(new DialogInterface.OnCancelListener() {

                // The parameter shadows the field, so this dismisses the dialog being cancelled,
                // which is the same object.
                public void onCancel(DialogInterface dialog) {
                    autoKill.cancel();
                    dialog.dismiss();
                    finish();
                }
            });
            builder.setView(layout);
            dialog = builder.create();
            dialog.show();
            FlurryAgent.logEvent("GridDialog:Shown");
            // Created on the main thread, so posted work runs there. The dismissal and finish()
            // then happen on the UI thread rather than on the Timer's own background thread.
            final Handler handler = new Handler();
            autoKill = new Timer();
            autoKill.schedule(new TimerTask() {
                 @Override
                 public void run() {
                     handler.post(new Runnable() {
                         @Override
                         public void run() {
                             // The user may have closed the dialog already; finish() runs either
                             // way.
                             if (dialog.isShowing()) {
                                 dialog.dismiss();
                             }
                             finish();
                         }
                     });
                 }
                }, Constants.GridDialogTimeoutToDismiss);

        }
    }

    @Override
    public void onStart() {
        super.onStart();
        FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
    }

    @Override
    public void onStop() {
        super.onStop();
        FlurryAgent.onEndSession(this);
    }

    @Override
    public void onPause() {
        if (dh != null) {
            dh.close();
        }
        // Leaving the screen for any reason ends the activity, so an old grid is never resumed.
        autoKill.cancel();
        dialog.dismiss();
        super.onPause();
        finish();
    }
    /**
     * Reads the mode's package and class names as parallel lists and builds one ApplicationInfo
     * per row at the same index. A package the PackageManager no longer knows is deleted from the
     * database and dropped from packageNames, keeping that list aligned with myList. Example: rows
     * a, b, c with b uninstalled give myList [a, c], toRemove [1] and packageNames [a, c].
     */
    private void initLists() {
        packageNames = dh.selectPackageNames(mode);
        classNames = dh.selectClassNames(mode);
        ApplicationInfo me;
        ArrayList<Integer> toRemove = new ArrayList<Integer>();
        for (int i = 0; i < packageNames.size(); i++) {
            me = new ApplicationInfo();
            try {
                // A "NOTHING" row is a placeholder. It keeps its slot, with a grey icon, in both
                // lists.
                if (packageNames.get(i).equalsIgnoreCase("NOTHING")) {
                    me.packageName = "NOTHING";
                } else {
                    // Copies the system's ApplicationInfo so that className can be set on this
                    // copy for the later launch and icon load.
                    me = new ApplicationInfo(pm.getApplicationInfo(packageNames.get(i), 0));
                    me.className = classNames.get(i);
                }
                myList.add(me);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
                dh.deletePackageName(packageNames.get(i), mode);
                toRemove.add(i);
            }
        }
        // remove from the end so earlier indices stay valid
        for (int j = toRemove.size() - 1; j >= 0; j--) {
            // The cast selects remove(int index). Passing the Integer would call remove(Object)
            // and search for an equal element instead.
            packageNames.remove((int) toRemove.get(j));
        }
    }

    /**
     * Count and items come from packageNames, icons from myList. Both depend on initLists keeping
     * the two lists the same length.
     */
    public class ImageAdapter extends BaseAdapter {
        private Context mContext;

        public ImageAdapter(Context c) {
            mContext = c;
        }

        public int getCount() {
            return packageNames.size();
        }

        public Object getItem(int position) {
            return packageNames.get(position);
        }

        public long getItemId(int position) {
            return position;
        }

        private ApplicationInfo temp;

        // create a new ImageView for each item referenced by the Adapter
        public View getView(int position, View convertView, ViewGroup parent) {
            ImageView imageView;
            if (convertView == null) {
                // if it's not recycled, initialize some attributes
                imageView = new ImageView(mContext);
                // 85 by 85 raw pixels, since AbsListView.LayoutParams takes pixel sizes.
                imageView.setLayoutParams(new AbsListView.LayoutParams(85, 85));
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            } else {
                // A recycled view is reused as is, and only its drawable is replaced below, so no
                // stale icon stays.
                imageView = (ImageView) convertView;
            }
            temp = myList.get(position);
            if ("NOTHING".equalsIgnoreCase(temp.packageName)) {
                imageView.setImageDrawable(getResources().getDrawable(R.drawable.grey_no_launch));
            } else {
                imageView.setImageDrawable(temp.loadIcon(pm));
            }
            return imageView;
        }
    }

}
