/*
 * Backs a ListView of installed games. setGames stores the list and asks the view to redraw, and
 * getView binds one GameInfo to each row. Each row shows or hides its bbs, libao and gl icons
 * depending on whether the matching URL is non-empty, and attaches a listener that holds this
 * adapter and the game. The listeners and openGiftPage use the shared context field to show a
 * network toast or start SGiftActivity. Red dots are read from RedDotManager by package name. Rows
 * are recycled through a ViewHolder tag, so every per-row setting is written again on each bind.
 */
package com.lornerex.gamestrategy.localgame;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lornerex.gamestrategy.c.AppUtils;
import com.lornerex.gamestrategy.otheractivity.SGiftActivity;
import com.gl.rsdsc.gamestrategy.R;

import java.util.ArrayList;

/**
 * 游戏列表适配器，给ListView使用
 *
 */
public class GameListAdapter extends BaseAdapter {

    /**
     * The list from setGames is stored by reference, not copied. It starts empty, so getCount is 0
     * until data arrives.
     */
    private ArrayList<GameInfo> games = new ArrayList<GameInfo>();
    /**
     * setGames resets this to one false per game, keeping it the same length as games.
     */
    private ArrayList<Boolean> checkedStates = new ArrayList<Boolean>();

    /**
     * Package-visible so the click listener classes can show toasts and start activities with it.
     */
    Context context;

    public GameListAdapter(Context context, View.OnClickListener listener) {
        this.context = context;
    }

    /**
     * Needs a network: offline it only shows a toast. Online it first clears the game's red dot,
     * then opens SGiftActivity with the game's gl URL under the libao_gl_url key.
     */
    void openGiftPage(GameInfo game) {
        String packageName = game.getPackageName();
        if (!AppUtils.isNetworkAvailable(context)) {
            Toast.makeText(context, context.getString(R.string.network_error_tip), Toast.LENGTH_LONG).show();
        } else {
            if (RedDotManager.hasRedDot(packageName)) {
                RedDotManager.clearRedDot(packageName);
            }

            Intent intent = new Intent(context, SGiftActivity.class);
            // NEW_TASK lets startActivity work even when context is not an Activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("libao_gl_url", game.getGlUrl());
            context.startActivity(intent);
        }
    }

    /**
     * Any exception from looking up or starting the package's launch intent is caught, so a failed
     * launch returns without notice.
     */
    public static void launchApp(Context context, String packageName) {
        try {
            PackageManager packageManager = context.getPackageManager();
            Intent appIntent = packageManager.getLaunchIntentForPackage(packageName);
            context.startActivity(appIntent);
        } catch (Exception e) {

        }
    }

    /**
     * Returns null if the package is no longer installed. The row then shows no icon.
     */
    public Drawable getAppIcon(String packageName) {
        PackageManager pm = context.getPackageManager();
        Drawable appIcon = null;
        try {
            appIcon = pm.getApplicationInfo(packageName, 0).loadIcon(pm);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return appIcon;
    }
    
    /**
     * Out-of-range positions, including any position while the list is empty, return null instead
     * of throwing; getItem relies on this.
     */
    public GameInfo getGame(int position) {
        if (position < 0 || position >= games.size()) {
            return null;
        }
        return games.get(position);
    }

    public void setGames(ArrayList<GameInfo> games) {
        // A null list is ignored and the current rows stay as they are.
        if (games == null)
            return;
        checkedStates.clear();

        for (int i = 0; i < games.size(); i++)
            checkedStates.add(false);

        this.games = games;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return games.size();
    }

    @Override
    public Object getItem(int position) {
        return getGame(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they change whenever setGames reorders or replaces the list.
        return position;
    }

    @Override
    public View getView(int position, View contentView, ViewGroup parent) {
        ViewHolder holder = null;
        // A new row is inflated only when there is no recycled view. Otherwise the holder saved in
        // its tag is reused, which skips the findViewById lookups.
        if (contentView == null) {
            LayoutInflater layoutInflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            contentView = layoutInflater.inflate(R.layout.layout_game_installed, null);

            holder = new ViewHolder();

            holder.gameIcon = (ImageView) contentView.findViewById(R.id.gameicon);
            holder.gameName = (TextView) contentView.findViewById(R.id.gamename);   
            holder.bbsIcon = (ImageView) contentView.findViewById(R.id.bbsicon);
            holder.libaoIcon = (ImageView) contentView.findViewById(R.id.libaoicon);
            holder.glIcon = (ImageView) contentView.findViewById(R.id.glicon);
            holder.qdIcon = (ImageView) contentView.findViewById(R.id.qdicon);

            // red dot layout
            holder.redDotLayout = contentView.findViewById(R.id.reddotlayout);

            contentView.setTag(holder);
        } else
            holder = (ViewHolder) contentView.getTag();
        
        // Unlike getGame, this indexes directly; the ListView only asks for positions below
        // getCount.
        GameInfo game = games.get(position);

        String gameName = game.getName();
        String packageName = game.getPackageName();

        // Names longer than 14 characters are cut to 14 plus an ellipsis. A 20-character name
        // shows as 17 characters; a 14-character name is unchanged.
        if (gameName.length() > 14) {
             gameName = gameName.substring(0, 14) + "...";
        }
        
        holder.gameName.setText(gameName);

        /*
         * Set red dot visibility
         */
        if (RedDotManager.hasRedDot(packageName)) {
            // Both branches set visibility because a recycled row may still show the previous
            // game's dot. INVISIBLE keeps the dot's space in the layout.
            holder.redDotLayout.setVisibility(View.VISIBLE);
        } else {
            holder.redDotLayout.setVisibility(View.INVISIBLE);
        }
        
        if (!TextUtils.isEmpty(game.getBbsUrl())) {
            holder.bbsIcon.setVisibility(View.VISIBLE);
            holder.bbsIcon.setOnClickListener(new GiftBbsClickListener(
                    this, game));
        } else {
            // GONE removes the icon and its space, so the old listener left on a recycled view
            // cannot be tapped.
            holder.bbsIcon.setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(game.getLibaoUrl())) {
            holder.libaoIcon.setVisibility(View.VISIBLE);
            holder.libaoIcon.setOnClickListener(new LibaoClickListener(
                    this, packageName, game));
        } else {
            holder.libaoIcon.setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(game.getGlUrl())) {
            holder.glIcon.setVisibility(View.VISIBLE);
            holder.glIcon.setOnClickListener(new GlClickListener(
                    this, game));
        } else {
            holder.glIcon.setVisibility(View.GONE);
        }
        // The qd icon gets a listener on every row with no URL check, and its visibility is never
        // changed here.
        holder.qdIcon.setOnClickListener(new QdClickListener(
                this, game));

        // May be null for an uninstalled package. The null still replaces any icon left from a
        // recycled row.
        Drawable appIcon = getAppIcon(game.getPackageName());
        holder.gameIcon.setImageDrawable(appIcon);

        if (!TextUtils.isEmpty(game.getGlUrl())) {
            holder.gameIcon.setOnClickListener(new GameIconClickListener(
                    this, game));
        } else {
            // Clearing the listener stops a recycled row from opening the previous game's page.
            holder.gameIcon.setOnClickListener(null);
        }

        return contentView;
    }
}
