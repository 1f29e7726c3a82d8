/*
 * Shows the terms and conditions or the privacy policy, read from HTML files in the app's assets.
 * Two toggle buttons switch which of two scroll views is visible, and a third button opens the
 * matching web page. onCreate parses both texts once, wires the listeners, then calls init(false)
 * to apply the current copyType. Each toggle press sets copyType and calls init(true), which also
 * scrolls the new view to the top. When the activity is recreated, the selected copy and the first
 * visible character are saved and then turned back into a pixel scroll once layout has run.
 */
package airborne.cfhalloween;

import android.app.Activity;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.Spannable;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.syvavo.livewallpaper.tools.FlurryUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class LegalCopyActivity extends Activity {

    /**
     * These are the values of copyType. Every switch sends any value other than
     * COPY_PRIVACY_POLICY to the terms branch, so an unknown value behaves like
     * COPY_TERMS_AND_CONDITIONS.
     */
    public static final int COPY_TERMS_AND_CONDITIONS = 0;
    public static final int COPY_PRIVACY_POLICY = 1;
    public static final String COPY_TYPE = "copy_type";
    
    /**
     * The value saved under this key is a character offset into the shown text, not a pixel
     * offset, so the same passage can be found again even if lines wrap differently after
     * recreation.
     */
    public static final String SCROLL_POSITION = "scroll_position";
    
    private static final String PRIVACY_URL = "http://www.wallpaper-studio.example/privacy";
    private static final String TERMS_URL = "http://www.wallpaper-studio.example/terms";

    private static final String PRIVACY_FILE = "cf_privacy_policy_html.txt";
    private static final String TERMS_FILE = "cf_terms_and_conditions_html.txt";
    
    private Spanned copy;
    private Spanned termsCopy;
    private Spanned privacyCopy;
    private TextView termsCopyTv;
    private TextView privacyCopyTv;
    private LinearLayout termsCopyLayout;
    private LinearLayout privacyCopyLayout;
    private Button termsBtn;
    private Button privacyBtn;
    private ScrollView termsScrollView;
    private ScrollView privacyScrollView;
    
    private Button termsViewOnlineBtn;
    private Button privacyViewOnlineBtn;
    /**
     * This is the page both view-online buttons open. init sets it to the URL that matches the
     * copy currently shown.
     */
    private String url;
    
    private int copyType;
    
    /**
     * This holds the character offset restored from SCROLL_POSITION, not a y coordinate. It is
     * read later by the runnable that onRestoreInstanceState posts.
     */
    private int yScrollPosition;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.legal_copy_layout);
        
        // Restoring copyType here, before init(false), makes the saved copy the visible one on the
        // first layout. onRestoreInstanceState relies on this because it runs later and only reads
        // copyType.
        if (savedInstanceState != null) {
            copyType = savedInstanceState.getInt(COPY_TYPE, COPY_TERMS_AND_CONDITIONS);
        } else {
        
            copyType = COPY_TERMS_AND_CONDITIONS;
        }
        
        termsCopyLayout =   (LinearLayout)  findViewById(R.id.legal_copy_terms_layout);
        privacyCopyLayout = (LinearLayout)  findViewById(R.id.legal_copy_privacy_layout);
        termsBtn =          (Button)        findViewById(R.id.legal_terms_btn);
        privacyBtn =        (Button)        findViewById(R.id.legal_privacy_btn);
        termsScrollView =    (ScrollView)    findViewById(R.id.legal_terms_scrollview);
        privacyScrollView =   (ScrollView)    findViewById(R.id.legal_privacy_scrollview);
        termsViewOnlineBtn =   (Button)        findViewById(R.id.legal_copy_terms_view_online_btn);
        privacyViewOnlineBtn =  (Button)        findViewById(R.id.legal_copy_privacy_view_online_btn);
        termsCopyTv =    (TextView)      findViewById(R.id.legal_copy_terms_tv);
        privacyCopyTv =   (TextView)      findViewById(R.id.legal_copy_privacy_tv);
        
        termsBtn.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                // Pressing the button for the copy already shown does nothing, so no event is
                // logged and the scroll position is not reset.
                if (copyType != COPY_TERMS_AND_CONDITIONS) {
                    FlurryUtils.logEvent("toggle_view_terms_and_conditions_pressed");
                    copyType = COPY_TERMS_AND_CONDITIONS;
                    init(true);
                }
            }
        });
        privacyBtn.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                if (copyType != COPY_PRIVACY_POLICY) {
                    FlurryUtils.logEvent("toggle_view_privacy_policy_pressed");
                    copyType = COPY_PRIVACY_POLICY;
                    init(true);
                }
            }
        });
        
        termsViewOnlineBtn.setOnClickListener(new View.OnClickListener() {            
            @Override
            public void onClick(View v) {
                FlurryUtils.logEvent("view_terms_and_conditions_online_pressed");
                // url holds whatever init last assigned, which matches the visible copy.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            }
        });
        
        privacyViewOnlineBtn.setOnClickListener(new View.OnClickListener() {            
            @Override
            public void onClick(View v) {
                FlurryUtils.logEvent("view_privacy_policy_online_pressed");
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            }
        });
        
        // Both documents are parsed up front, so toggling only swaps visibility and never reads
        // the assets again.
        termsCopy = Html.fromHtml(readAssetFile(TERMS_FILE));
        privacyCopy = Html.fromHtml(readAssetFile(PRIVACY_FILE));
        
        termsCopyTv.setText(termsCopy);
        privacyCopyTv.setText(privacyCopy);
        
        // Passing false skips the scroll-to-top step, which leaves room for onRestoreInstanceState
        // to put back a saved position.
        init(false);
    }
    
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        
        outState.putInt(COPY_TYPE, copyType);
        
        TextView tv;
        ScrollView sv;
        
        // This saves the position of the copy currently visible. The hidden one is not recorded.
        switch (copyType) {
            case COPY_PRIVACY_POLICY:
                tv = privacyCopyTv;
                sv = privacyScrollView;
                break;
            default: // COPY_TERMS_AND_CONDITIONS
                tv = termsCopyTv;
                sv = termsScrollView;
                break;
        }
        
        int firstVisableLineOffset = tv.getLayout().getLineForVertical(sv.getScrollY());
        int firstVisableCharacterOffset = tv.getLayout().getLineStart(firstVisableLineOffset);
        
        outState.putInt(SCROLL_POSITION, firstVisableCharacterOffset);
    }
    
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        
        // If the key is missing the offset defaults to 0, which maps to the top of the text.
        yScrollPosition = savedInstanceState.getInt(SCROLL_POSITION, 0);
        
        ScrollView sv;
        switch (copyType) {
            case COPY_PRIVACY_POLICY:
                sv = privacyScrollView;
                break;
            default: // COPY_TERMS_AND_CONDITIONS
                sv = termsScrollView;
                break;
        }
        
        final ScrollView view = sv;
        
        // The scroll is posted so that it runs after the pending layout pass, once the TextView
        // has a Layout and the ScrollView knows its content height.
        sv.post(new Runnable() { 
            public void run() { 
                TextView tv = null;
                switch (copyType) {
                    case COPY_PRIVACY_POLICY:
                        tv = privacyCopyTv;
                        break;
                    default: // COPY_TERMS_AND_CONDITIONS
                        tv = termsCopyTv;
                        break;
                }
                
                int firstVisableLineOffset = tv.getLayout().getLineForOffset(yScrollPosition);
                int pixelOffset = tv.getLayout().getLineTop(firstVisableLineOffset);
                
                view.scrollTo(0, pixelOffset); 
            }
        });
        
    }
    
    /**
     * Shows the selected copy and updates the toggle buttons.
     */
    private void init(boolean userInitiated) {
        
        // This sets the visible scroll view, the online URL and the button styling for copyType.
        // The unselected button gets 0x77 alpha text and a MULTIPLY filter with 0x77FFFFFF, which
        // keeps its background colors but scales their alpha. The selected button uses DST, which
        // leaves its background drawn unchanged.
        switch (copyType) {
            case COPY_PRIVACY_POLICY:
                termsScrollView.setVisibility(View.GONE);
                privacyScrollView.setVisibility(View.VISIBLE);
                copy = privacyCopy;
                url = PRIVACY_URL;
                
                termsBtn.setTextColor(Color.parseColor("#77FFFFFF"));
                privacyBtn.setTextColor(Color.parseColor("#FFFFFFFF"));
                
                termsBtn.getBackground().setColorFilter(0x77FFFFFF, PorterDuff.Mode.MULTIPLY);
                privacyBtn.getBackground().setColorFilter(0xFFFFFFFF, PorterDuff.Mode.DST);
                break;                
            default: // COPY_TERMS_AND_CONDITIONS
                termsScrollView.setVisibility(View.VISIBLE);
                privacyScrollView.setVisibility(View.GONE);
                copy = termsCopy;
                url = TERMS_URL;
                
                termsBtn.setTextColor(Color.parseColor("#FFFFFFFF"));
                privacyBtn.setTextColor(Color.parseColor("#77FFFFFF"));
                
                termsBtn.getBackground().setColorFilter(0xFFFFFFFF, PorterDuff.Mode.DST);
                privacyBtn.getBackground().setColorFilter(0x77FFFFFF, PorterDuff.Mode.MULTIPLY);
                break;                
        }
        
        // Only a user toggle resets the scroll. It is posted so that it runs after the view that
        // was just made visible has been laid out.
        if (userInitiated) {
            ScrollView sv;
            switch (copyType) {
                case COPY_PRIVACY_POLICY:
                    sv = privacyScrollView;
                    break;
                default: // COPY_TERMS_AND_CONDITIONS
                    sv = termsScrollView;
                    break;
            }
            
            final ScrollView view = sv;
            
            sv.post(new Runnable() { 
                public void run() { 
                    view.scrollTo(0, 0); 
                }
            });
        }
    }
    
    @Override
    protected void onStart() {
        super.onStart();
        FlurryUtils.onStartSession(this);
    }
    
    @Override
    protected void onStop() {
        super.onStop();
        FlurryUtils.onEndSession(this);
    }
    
    /**
     * readLine drops each line terminator, and two newlines are appended in its place. The reader
     * uses the platform default charset. This method does not close the stream, so the caller
     * must.
     */
    public static String readStreamToString(InputStream in) throws IOException {
        BufferedReader br = new BufferedReader(new InputStreamReader(in));
        StringBuilder total = new StringBuilder();
        String line;
        while ((line = br.readLine()) != null)
        {
            total.append(line).append('\n').append('\n');
        }
        return total.toString();
    }
    
    /**
     * This goes through the application context, so it can be called statically without an
     * activity. If opening or reading fails, the stack trace is printed and null is returned.
     */
    public static String readAssetFile(String filename) {
        AssetManager am = CustomApplication.getContext().getAssets();

        InputStream is;
        
        String s = null;
        
        try {
          is = am.open(filename);
          s = readStreamToString(is);
          is.close();
        } catch (IOException e) {
          e.printStackTrace();
        }
        
        return s;
    }
    
    /**
     * Strips the underlines from the links.
     */
    private void stripUnderlines(TextView textView) {
        // The text must be stored as a Spannable for this cast to work.
        Spannable s = (Spannable)textView.getText();
        // getSpans returns an array, so spans can be removed and added inside the loop without
        // changing what is being iterated.
        URLSpan[] spans = s.getSpans(0, s.length(), URLSpan.class);
        for (URLSpan span: spans) {
            int start = s.getSpanStart(span);
            int end = s.getSpanEnd(span);
            s.removeSpan(span);
            // Each link span is replaced by one with the same URL over the same start and end, so
            // the link stays clickable and keeps its range but loses its underline.
            span = new URLSpanNoUnderline(span.getURL());
            s.setSpan(span, start, end, 0);
        }
        textView.setText(s);
    }

    
    
    /**
     * Helper class for stripping the underlines from the html links.
     * 
     */
    private class URLSpanNoUnderline extends URLSpan {
        public URLSpanNoUnderline(String url) {
            super(url);
        }
        @Override
        public void updateDrawState(TextPaint ds) {
            super.updateDrawState(ds);
            ds.setUnderlineText(false);
        }
    }
}
