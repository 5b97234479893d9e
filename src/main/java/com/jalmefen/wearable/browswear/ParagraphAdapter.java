/*
 * Splits incoming text into paragraphs at newlines, trims spaces, carriage returns and line feeds
 * from both ends, and drops paragraphs that end up blank. Each paragraph is shown in its own
 * TextView with clickable links, at the font size from the preferences. The items live in its own
 * list rather than in ArrayAdapter storage, so the count, emptiness and row views are all read
 * from that list.
 */
package com.jalmefen.wearable.browswear;

import android.content.Context;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.ArrayList;
import java.util.Iterator;

public class ParagraphAdapter extends ArrayAdapter<CharSequence>{
    public int getCount(){
        return sequences.size();
    }
    private final MainActivity.PreferenceApplier preferences;
    ArrayList<CharSequence> sequences = new ArrayList<>();
    public boolean isEmpty(){
        return sequences.isEmpty();
    }
    public ParagraphAdapter(Context context, MainActivity.PreferenceApplier preferences, GoogleApiClient apiClient){
        super(context, 0);
        this.preferences = preferences;
        Log.d("page", "done");
    }
    /**
     * Each cut starts at the newline that ended the previous piece, and trim removes that newline.
     * For example, "a\n\nb" yields "a", then "" from the lone newline, then "b"; the cleanup pass
     * removes "". That pass scans the whole list, including paragraphs added by earlier calls.
     */
    public synchronized void addText(CharSequence text){
        int lastPos = 0;
        int i;    for (i = 0;i!=text.length();i++){
            if (text.charAt(i)=='\n'&&i!=lastPos){
                sequences.add(trim(text.subSequence(lastPos, i)));
                lastPos = i;
            }
        }
        sequences.add(trim(text.subSequence(lastPos, i)));
        Iterator<CharSequence> iterator = sequences.iterator();
        while (iterator.hasNext()){
            CharSequence cs = iterator.next();
            boolean delete = true;
            for (i = 0;i<cs.length();i++){
                if (!isTrimmableChar(cs.charAt(i))){
                    delete = false;
                    break;
                }
            }
            if (delete){
                iterator.remove();
            }
        }
        notifyDataSetChanged();
    }
    private boolean isTrimmableChar(int i){
        return i == '\n' || i == '\r' || i == ' ';
    }
    private CharSequence trim(CharSequence charSequence){
        while (charSequence.length()>=1&&isTrimmableChar(charSequence.charAt(0))){
            charSequence = charSequence.subSequence(1, charSequence.length());
        }
        while (charSequence.length()>=1&&isTrimmableChar(charSequence.charAt(charSequence.length()-1))){
            charSequence = charSequence.subSequence(0, charSequence.length()-1);
        }
        return charSequence;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView text;
        if (convertView != null) {
            text = (TextView) convertView;
        } else {
            text = (TextView) LayoutInflater.from(getContext()).inflate(R.layout.html_text, null);
            // The font size is applied only when a new view is inflated; recycled views keep the
            // size they already have.
            text.setTextSize(TypedValue.COMPLEX_UNIT_SP, preferences.getFontSize());
        }
        // LinkMovementMethod makes URL spans in the paragraph respond to taps.
        text.setMovementMethod(LinkMovementMethod.getInstance());
        text.setText(sequences.get(position));
        return text;
    }
}
