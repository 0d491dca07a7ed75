/*
 * Non-cancelable, full-width dialog that captures a client or merchant signature on a
 * SignatureView and returns it as a bitmap. The continue listener can be set before or after
 * creation: onCreate attaches a stored listener, and setOnClickListener attaches one directly once
 * the button exists.
 */
package com.braroto.tpvmobile.screen;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.braroto.TpvMobileBraroto.R;

public class SignatureDialog extends Dialog {

    /**
     * Selects the title string shown in onCreate.
     */
    private final boolean forClient;
    private SignatureView signatureView;
    private Button signatureContinueButton;
    private View.OnClickListener onClickListener;

    public SignatureDialog(@NonNull Context context, boolean forClient) {
        super(context);
        this.forClient = forClient;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_signature);
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        // Copies the current attributes so that only the width changes.
        layoutParams.copyFrom(getWindow().getAttributes());
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        getWindow().setAttributes(layoutParams);
        signatureView = findViewById(R.id.signatureView);
        TextView title = findViewById(R.id.title);
        title.setText(forClient ? R.string.signature_client : R.string.signature_merchant);
        signatureContinueButton = findViewById(R.id.signatureContinueButton);
        if (onClickListener != null) {
            signatureContinueButton.setOnClickListener(onClickListener);
        }
        // Back presses and outside touches do not dismiss it, so closing must be done in code.
        setCancelable(false);
    }

    public void setOnClickListener(View.OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
        if (signatureContinueButton != null) {
            signatureContinueButton.setOnClickListener(onClickListener);
        }
    }

    /**
     * Call only after onCreate, which assigns signatureView.
     */
    public Bitmap getBitmap() {
        return signatureView.getSignatureBitmap();
    }
}
