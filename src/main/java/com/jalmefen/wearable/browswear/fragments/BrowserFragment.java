/*
 * Renders a web page on the watch from HTML that arrives compressed on the "/html" message path,
 * and fills in its images from later "/image" messages. loadPage parses the HTML on a background
 * thread, paragraph by paragraph, and posts each styled paragraph to a ParagraphAdapter on the UI
 * thread. Images become DelayedDrawable placeholders gathered in imgs, and their addresses are
 * then requested over "/image". Links in the text are rewritten so that taps resolve against the
 * page address and open through ResultsActivity.openURL.
 */
package com.jalmefen.wearable.browswear.fragments;

import android.app.Fragment;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.wearable.MessageApi;
import com.google.android.gms.wearable.MessageEvent;
import com.jalmefen.wearable.browswear.BrowserMainActivity;
import com.jalmefen.wearable.browswear.DelayedDrawable;
import com.jalmefen.wearable.browswear.MainActivity;
import com.jalmefen.wearable.browswear.ParagraphAdapter;
import com.jalmefen.wearable.browswear.R;
import com.jalmefen.wearable.browswear.ResultsActivity;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.xml.sax.XMLReader;

public class BrowserFragment extends Fragment implements MessageApi.MessageListener, GoogleApiClient.OnConnectionFailedListener{

    private ListView mList;
    private View mProgress;
    /**
     * Placeholders of the current page. The page thread clears and fills this list while
     * onMessageReceived iterates it; a copy-on-write list lets each iteration run over a snapshot.
     */
    private CopyOnWriteArrayList<DelayedDrawable> imgs = new CopyOnWriteArrayList<>();
    /**
     * Holds the latest page thread. A thread keeps redrawing only while it is still the one stored
     * here, so a new loadPage ends the previous loop after that loop's current sleep.
     */
    private volatile Thread pageThread;


    private String buildUrl(String url, String img) {
        if (!img.contains("://")) {
            if (img.startsWith("//")) {
                img = url.split("://")[0] + ":"+img;
            } else if (img.startsWith("/")) {
                // get url relative to domain
                try {
                    URL u = new URL(url);
                    URL fullURL = new URL(u.getProtocol(), u.getHost(), u.getPort(), img, null);

                    img = fullURL.toString();
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                }
            } else {
                // relative to the page's folder
                try {
                    img = new URL(new URL(url), img).toString();
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                }
            }
        }
        return img;
    }

    /**
     * Replaces one URLSpan with a ClickableSpan over the same range, so a tap is handled here
     * rather than by the span's default action. Targets starting with "#", and the bare "/", do
     * nothing; any other target is resolved with buildUrl and opened as a new browser activity.
     */
    protected void makeLinkClickable(final String url, SpannableStringBuilder strBuilder, final URLSpan span)
    {
        // The range and flags are read first, because they can no longer be queried once the
        // original span is removed.
        int start = strBuilder.getSpanStart(span);
        int end = strBuilder.getSpanEnd(span);
        int flags = strBuilder.getSpanFlags(span);
        ClickableSpan clickable = new ClickableSpan() {
            // of course, we can't handle them all, so ignore some.
            public void onClick(View view) {
                String newUrl = span.getURL();
                if (newUrl.startsWith("#")) {
                    // just hope, nothing actually will happen
                } else if (newUrl.equals("/")) {
                    // relative, just click, it's source page
                } else {
                    newUrl = buildUrl(url, newUrl);

                    Log.d("html clicked", newUrl +" : "+span.getURL());
                    ResultsActivity.openURL(getActivity(), newUrl);
                }
            }
        };
        strBuilder.setSpan(clickable, start, end, flags);
        strBuilder.removeSpan(span);
    }

    /**
     * Works on a copy so that spans can be changed; every URLSpan is converted, and the copy is
     * what gets displayed.
     */
    protected CharSequence setTextViewHTML(String url, CharSequence text)
    {
        SpannableStringBuilder strBuilder = new SpannableStringBuilder(text);
        URLSpan[] urls = strBuilder.getSpans(0, text.length(), URLSpan.class);
        for(URLSpan span : urls) {
            makeLinkClickable(url, strBuilder, span);
        }
        return strBuilder;
    }

    @Nullable
    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        Log.d("browser_fragment", "onCreateView");
        final View v = inflater.inflate(R.layout.browser, null);

        mList = (ListView) v.findViewById(R.id.textList);
        mProgress = v.findViewById(R.id.progress);

        return v;
    }

    /**
     * "/html" carries the compressed page for the address held by the main activity. An empty
     * result is replaced by the 404 text, with "%1" set to that address, and is then rendered like
     * any other page. "/image" carries a compressed JSON array of objects with url, width, height
     * and base64 data. Every placeholder that represents a returned url receives the bytes, so an
     * image used twice on a page is filled twice. Any failure stops processing of the rest of that
     * array.
     */
    @Override
    public void onMessageReceived(final MessageEvent messageEvent) {
        Log.d("browser_fragment", "onMessageReceived");
        if (messageEvent.getPath().equals("/html")) {
            String html = MainActivity.decompressString(messageEvent.getData());
            if (html.length() < 1) {
                html = getString(R.string.error404).replace("%1", getMain().url);
            }

            loadPage(getMain().url, html);
        }
        if (messageEvent.getPath().equals("/image")) {
            Log.d("images", "getting images");
            // we got image(s)!
            try {
                JSONArray jsonArray = new JSONArray(new String(MainActivity.decompress(messageEvent.getData())));

                for (int j = 0; j<jsonArray.length(); j++) {
                    JSONObject result = jsonArray.getJSONObject(j);

                    String url = result.getString("url");
                    int width = result.getInt("width");
                    int height = result.getInt("height");
                    byte[] data = Base64.decode(result.getString("data"), Base64.DEFAULT);

                    for (DelayedDrawable img : imgs) {
                        if (img.represents(url)) {
                            img.setImage(data, width, height);
                        }
                    }
                }
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }

    }

    private ParagraphAdapter adapter ;

    private void loadPage(final String url, final String html) {
        // create new thread to process data
        pageThread = new Thread() {
            public void run() {
                try {
                    Log.d("page", "data received");

                    // split this shit into paragraphs
                    String[] paragraphs = html.split("<p");

                    int c = 0;
                    // Reset for the new page; the UI thread recreates the adapter when the first
                    // paragraph arrives, which replaces the old list contents.
                    imgs.clear();
                    adapter = null;

                    // Splitting on "<p" removes that text, so every later piece gets it back. For
                    // example, "<body><p>A</p><p>B</p>" splits into "<body>", ">A</p>" and
                    // ">B</p>", which are parsed as "<body>", "<p>A</p>" and "<p>B</p>".
                    for (String s : paragraphs) {
                        if (c++ > 0) {
                            // first group is garbage
                            s = "<p" + s;
                        }

                        // Collects this paragraph's placeholders; they are added to imgs only
                        // after fromHtml returns.
                        final ArrayList<DelayedDrawable> imgsLocal = new ArrayList<>();

                        // each paragraph gets its own handler with its own tag start positions
                        final HashMap<String, Integer> tagStarts = new HashMap<String, Integer>();

                        // Html.fromHtml calls this handler for tags it does not handle itself.
                        // Each opening tag records the current output length under the tag name,
                        // and closing head, meta, style or script deletes from that position to
                        // the end, which drops their content. Any other closing tag trims spaces,
                        // CR and LF from both ends of the whole output, then appends one space;
                        // for example, "\n Hello \n" becomes "Hello ".
                        Html.TagHandler tagHandler = new Html.TagHandler() {
                            @Override
                            public void handleTag(boolean opening, String tag, Editable output, XMLReader xmlReader) {
                                boolean removeTag = false;

                                if (tag.equals("head")) {
                                    removeTag = true;
                                }
                                if (tag.equals("meta")) {
                                    removeTag = true;
                                }
                                if (tag.equals("style")) {
                                    // remove CSS
                                    removeTag = true;
                                }
                                if (tag.equals("script")) {
                                    // remove JS
                                    removeTag = true;
                                }

                                if (opening) {
                                    // remember where it starts
                                    tagStarts.put(tag, output.length());
                                }

                                if (!opening && removeTag) {
                                    // is end of unprintable tag
                                    output.delete(tagStarts.get(tag), output.length());
                                } else {
                                    if (!opening) {
                                        // trim whitespaces from the end
                                        int c = 0;
                                        while (true) {
                                            if (output.length() < 1) {
                                                break;
                                            }
                                            c = output.charAt(output.length() - 1);
                                            if (c == '\n' || c == '\r' || c == ' ')
                                                output.delete(output.length() - 1, output.length());
                                            else {
                                                break;
                                            }
                                        }

                                        // trim whitespaces from the beginning
                                        while (true) {
                                            if (output.length() < 1) {
                                                break;
                                            }
                                            c = output.charAt(0);
                                            if (c == '\n' || c == '\r' || c == ' ')
                                                output.delete(0, 1);
                                            else {
                                                break;
                                            }
                                        }

                                        // append space in the end, since that, what originally separates words
                                        output.append(" ");
                                    }
                                }
                            }
                        };

                        // Each image source becomes a DelayedDrawable tied to mList, with an
                        // absolute address. A null source, or a failure while building the
                        // placeholder, gives that image no drawable.
                        final CharSequence charSequence = Html.fromHtml(s, new Html.ImageGetter() {
                            @Override
                            public Drawable getDrawable(String source) {
                                DelayedDrawable img = null;

                                if (source == null) {
                                    return null;
                                }

                                try {
                                    source = buildUrl(url, source);

                                    img = new DelayedDrawable(source, mList);

                                    imgsLocal.add(img);

                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                                return img;
                            }
                        }, tagHandler);

                        imgs.addAll(imgsLocal);

                        final CharSequence charSequenceCopy = setTextViewHTML(url, charSequence);

                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The first paragraph to arrive creates the adapter and swaps the
                                // progress view for the list; later paragraphs are appended in
                                // order.
                                if (adapter == null) {
                                    adapter = new ParagraphAdapter(getActivity(), getMain().preferences, getMain().googleApiClient);

                                    mList.setDivider(null);
                                    mList.setAdapter(adapter);

                                    mList.setVisibility(View.VISIBLE);
                                    mProgress.setVisibility(View.GONE);

                                    Log.d("page", "first loaded, start rendering");
                                }

                                adapter.addText(charSequenceCopy);
                            }
                        });
                    }

                    // now, that everything is handled, start getting images
                    JSONArray arr = new JSONArray();
                    // The request lists the address of every placeholder in document order,
                    // including repeats. Replies come back through onMessageReceived on "/image".
                    for (DelayedDrawable img : imgs) {
                        arr.put(img.getUrl());
                    }

                    MainActivity.sendMessage(getMain().googleApiClient, "/image", arr.toString().getBytes(), new ResultCallback() {
                        @Override
                        public void onResult(Result result) {

                        }
                    });

                    // redraw images while this page is shown, since animations will stop otherwise
                    while (pageThread == this && getActivity() != null) {
                        // Once a second the list is invalidated so that the drawables are drawn
                        // again. The loop ends when a newer loadPage replaces pageThread or the
                        // fragment loses its activity.
                        Thread.sleep(1000);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mList.invalidateViews();
                            }
                        });

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        pageThread.start();
    }

    /**
     * Posts the runnable to the host activity's UI thread, or drops it when the fragment has no
     * activity, for example after detaching while the page thread is still running.
     */
    private synchronized void runOnUiThread(Runnable runnable) {
        if (getActivity() != null) {
            getActivity().runOnUiThread(runnable);
        }
    }

    /**
     * Hides the list and shows the progress view; the first paragraph of the next page reverses
     * this.
     */
    public void showLoading(int percent) {
        // TODO: SHOW IN PROGRESSBAR
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mProgress.setVisibility(View.VISIBLE);
                mList.setVisibility(View.GONE);
            }
        });

    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        // no connection with smartphone, pretty much, user will need to reopen browser
        loadPage(null, getString(R.string.errorSmartphoneConnection));
    }

    /**
     * Callers read the current url, the preferences, the pager and the Google API client from this
     * activity, so the fragment must be hosted by BrowserMainActivity.
     */
    public BrowserMainActivity getMain() {
        return (BrowserMainActivity) getActivity();
    }


}
