package com.jalmefen.wearable.browswear.fragments;

import android.app.Fragment;
import android.os.Bundle;
import android.support.wearable.view.ActionPage;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.jalmefen.wearable.browswear.BrowserMainActivity;
import com.jalmefen.wearable.browswear.Database;
import com.jalmefen.wearable.browswear.R;

/**
 * Adds bookmark (or removes if it has already been added)
 */
public class AddFavoriteFragment extends Fragment {
    private ActionPage page;
    private Database db;

    public BrowserMainActivity getMain() {
        return (BrowserMainActivity) getActivity();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // apply page parameters
        setState();
    }

    /**
     * Rebuilds the page label, icon and click action from the current bookmark state. It is called
     * again after each click so the page switches between add and remove.
     */
    private void setState() {
        db = new Database(getActivity());

        // Uses the URL currently held by BrowserMainActivity, so the state follows whichever page
        // is open.
        if (db.hasBookmark(getMain().url)) {
            // it's in bookmarks already
            page.setText(getString(R.string.removeBookmark));
            page.setImageResource(R.drawable.ic_favorite_remove_white_48dp);

            // if yes, set, that you click to get rid of bookmark
            page.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Non-premium users see the action but only get a toast; the bookmark is left
                    // as it was.
                    if (getMain().preferences.isPremium()) {
                        // if we're premium - we also able to put bookmarks
                        db.removeBookmark(getMain().url);

                        Toast.makeText(getActivity(), R.string.bookmarkRemoved, Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(getActivity(), R.string.premiumFeature, Toast.LENGTH_LONG).show();
                    }

                    // return back to main view
                    getMain().pager.setCurrentItem(0, 0, true);

                    // apply page parameters
                    setState();
                }
            });
        } else {
            // it isn't in bookmarks yet
            page.setText(getString(R.string.addBookmark));
            page.setImageResource(R.drawable.ic_favorite_white_48dp);

            // if yes, set, that you click to add new bookmark
            page.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (getMain().preferences.isPremium()) {
                        // if we're premium - we also able to put bookmarks
                        db.addBookmark(getMain().url);


                        Toast.makeText(getActivity(), R.string.bookmarkAdded, Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(getActivity(), R.string.premiumFeature, Toast.LENGTH_LONG).show();
                    }

                    // return back to main view
                    getMain().pager.setCurrentItem(0, 0, true);

                    // apply page parameters
                    setState();
                }
            });
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The page is created here, before onActivityCreated runs, so setState always has a
        // non-null page.
        page = new ActionPage(getActivity());
        return page;
    }

}
