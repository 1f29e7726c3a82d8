/*
 * Hosts an upsell dialog and has no layout of its own. onCreate shows the dialog through the
 * managed showDialog mechanism, and onCreateDialog builds it with CustomDialog.create. Cancelling
 * the dialog closes the activity, while the confirm button opens the storefront first; both remove
 * the managed dialog before finish(). Building the dialog marks the popup as shown, and onDestroy
 * stores the current time as the last time it was shown.
 */
package airborne.cfhalloween;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageButton;

import com.syvavo.livewallpaper.tools.FlurryUtils;

public class UpsellPopupActivity extends Activity {
    private static final String LOGTAG = Prefs.createLogtag("UpsellPopupActivity");
    /**
     * onCreateDialog builds a dialog only for this id and returns null for any other.
     */
    private static final int DIALOG_UPSELL_POPUP = 10;
    
    private LayoutInflater mInflater;
        
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mInflater = getLayoutInflater(); 
        showDialog(DIALOG_UPSELL_POPUP);
    }
    
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        switch(id) {
            case DIALOG_UPSELL_POPUP:
                dialog = new CustomDialog(this).create(id);
        }
        return dialog;
    }
 
    /**
     * Shows the dialog, then reapplies a copy of the window attributes taken before show().
     */
    public void setDialogWindowSize(Dialog dialog) {
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();    
        lp.copyFrom(dialog.getWindow().getAttributes());
        dialog.show();
        dialog.getWindow().setAttributes(lp);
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

    
    @Override
    protected void onDestroy() {
        super.onDestroy();

        Prefs.setLastUpsellPopupShownTimeMillis(System.currentTimeMillis());
    }
    
    /**
     * Used only as a factory: create() builds and returns a separate Dialog with the custom theme,
     * and this instance is never shown.
     */
    private class CustomDialog extends Dialog {
        private Context context;
        
        protected CustomDialog(Context context) {
            super(context);
            this.context = context;
        }

        public Dialog create(final int dialogId) {
            Prefs.setUpsellPopupShown(true);
            FlurryUtils.logEvent("initial_upsell_popup_shown");
            
            final Dialog dialog = new Dialog(context, R.style.Theme_Dialog_Custom); 
            View layout = mInflater.inflate(R.layout.upsell_popup_dialog, (ViewGroup)findViewById(R.id.upsell_popup_dialog_layout_root));
            final ImageButton confirmBtn = (ImageButton)layout.findViewById(R.id.upsell_popup_confirm_btn);
            
            
            dialog.setContentView(layout);
            // Back cancels the dialog, which removes it and finishes the activity, so no empty
            // activity is left on screen.
            dialog.setCancelable(true);
            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                public void onCancel(DialogInterface dialogInterface) {
                    // removeDialog makes the activity forget the managed dialog, so it is not
                    // restored or shown again.
                    removeDialog(dialogId);
                    finish();
                }
            });
            
            confirmBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    removeDialog(dialogId);
                    // The storefront is started before finish(), so the user lands there when this
                    // activity closes.
                    Prefs.openStorefront(UpsellPopupActivity.this);
                    finish();
                }
            });
            

            return dialog;
        }
    }

    
    
}
