/*
 * A dialog with two text fields, an ID and a PS value, whose entries are sent as a message to a
 * caller's Handler when the dialog stops. The caller passes the Handler in through setHandler. The
 * dialog itself handles soft keyboard hiding, highlights the focused button and clears a field
 * when it is clicked. Both buttons only dismiss, so the values are sent from onStop whichever
 * button closed it. After sending, both fields are cleared and the Handler is set to null, so a
 * later stop passes null unless setHandler is called again.
 */
package com.oblavio.views.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.SpannedString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import com.jalsavex.utils.LibUtils;
import com.oblavio.R;
import com.oblavio.utils.MSG;

/**
 * One listener object serves all four views, and onFocusChange tells them apart by view id.
 */
public class ChangePsDialog extends Dialog implements View.OnFocusChangeListener {
    private InputMethodManager imm;
    private EditText editIDView;
    private EditText editPSView;
    private Button submitBtn;
    private Button cancelBtn;
    private boolean editIDFocus = false;
    private boolean editPSFocus = false;
    private Resources resources;
    /**
     * Target of the MSG.UPDATE_USR message sent in onStop; it is set to null after each send.
     */
    private Handler handler;
    private Context ctx;
    private static final String TAG = ChangePsDialog.class.getSimpleName();

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    public ChangePsDialog(Context context, int themeResId) {
        super(context, themeResId);
        // Keeps the soft keyboard hidden when the dialog window first gets focus.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        setContentView(R.layout.change_ps_layout);
        this.ctx = context;
        resources = context.getResources();
        editIDView = findViewById(R.id.change_id_input);
        editPSView = findViewById(R.id.change_ps_input);
        submitBtn = findViewById(R.id.change_ps_submit);
        cancelBtn = findViewById(R.id.change_ps_cancel);

        SpannableString editIDSpa = new SpannableString(resources.getString(R.string.input_usr_id_tips));
        int hintIdTextSize = (int) ctx.getResources().getDimension(R.dimen.card_id_input_hint_textsize);
        AbsoluteSizeSpan sizeSpan = new AbsoluteSizeSpan(hintIdTextSize, false);
        // The same size span is used for both hints. The size is given in px, as getDimension
        // returns it, so the second argument is false.
        editIDSpa.setSpan(sizeSpan, 0, editIDSpa.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        editIDView.setHint(new SpannedString(editIDSpa));


        SpannableString editPSSpa = new SpannableString(resources.getString(R.string.input_usr_ps_tips));
        editPSSpa.setSpan(sizeSpan, 0, editPSSpa.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        editPSView.setHint(new SpannedString(editPSSpa));


        // Shared by the click listeners and onFocusChange to show or hide the keyboard.
        imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        editIDView.setOnFocusChangeListener(this);
        editPSView.setOnFocusChangeListener(this);
        submitBtn.setOnFocusChangeListener(this);
        cancelBtn.setOnFocusChangeListener(this);

        editIDView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicking a field wipes its earlier text, then toggleSoftInput flips the
                // keyboard's visibility; HIDE_NOT_ALWAYS lets the system hide it if it was shown
                // implicitly.
                editIDView.setText("");
                imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
            }
        });
        editPSView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editPSView.setText("");
                imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
            }
        });
        // Submit and cancel do the same thing; the send happens in onStop, so cancelling also
        // delivers whatever was typed.
        submitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Edit fields hide the keyboard on any focus change, while buttons change text colour.
        // Other ids fall through untouched.
        switch (v.getId()) {
            case R.id.change_id_input:
                editIDFocus = hasFocus;
                // Uses editPSView's token, which is the token of the dialog window both fields
                // share.
                imm.hideSoftInputFromWindow(editPSView.getWindowToken(), 0);
                break;
            case R.id.change_ps_input:
                editPSFocus = hasFocus;
                imm.hideSoftInputFromWindow(editPSView.getWindowToken(), 0);
                break;
            case R.id.change_ps_submit:
                if(hasFocus){
                    // The focused button shows a highlight colour, and it returns to white when
                    // focus leaves.
                    submitBtn.setTextColor(Color.parseColor("#fef4a4"));
                }else {
                    submitBtn.setTextColor(Color.parseColor("#ffffff"));
                }
                break;
            case R.id.change_ps_cancel:
                if(hasFocus){
                    cancelBtn.setTextColor(Color.parseColor("#fef4a4"));
                }else {
                    cancelBtn.setTextColor(Color.parseColor("#ffffff"));
                }
                break;
        }

    }

    @Override
    protected void onStop() {
        super.onStop();
        Log.d(TAG,"onStop");
        // Values are trimmed first, so "  " is sent as null and " ab " is sent as "ab".
        String editIDStr = editIDView.getText().toString().trim();
        String editPSStr = editPSView.getText().toString().trim();
        Bundle data = new Bundle();
        // An empty entry is stored as null rather than "", letting the receiver tell "nothing
        // entered" apart from a value.
        data.putString(resources.getString(R.string.data), TextUtils.isEmpty(editIDStr) ? null : editIDStr);
        data.putString(resources.getString(R.string.data1), TextUtils.isEmpty(editPSStr)?null:editPSStr);
        // MSG.UPDATE_USR carries the two values under the data and data1 string keys.
        LibUtils.sendMsg(handler, data, MSG.UPDATE_USR);
        // Clearing here makes the next showing start with empty fields, since the same dialog
        // instance keeps its views.
        editIDView.setText("");
        editPSView.setText("");
        handler =  null;
    }
}
