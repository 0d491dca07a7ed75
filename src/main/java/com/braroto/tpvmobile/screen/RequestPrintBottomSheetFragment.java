/*
 * Bottom sheet that asks whether to print the client copy, the merchant copy or nothing. Each copy
 * button runs its callback and closes the sheet, and the no-print button only closes it.
 */
package com.braroto.tpvmobile.screen;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.braroto.TpvMobileBraroto.R;
import com.braroto.tpvmobile.models.Callback;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

public class RequestPrintBottomSheetFragment extends BottomSheetDialogFragment {
  /**
   * Set only by newInstance and not kept in the arguments, so a fragment rebuilt through the empty
   * constructor has null callbacks and its copy buttons do nothing.
   */
  private Callback printClientCallback;
  private Callback printMerchantCallback;

  public RequestPrintBottomSheetFragment() {
  }

  public static RequestPrintBottomSheetFragment newInstance(Callback printClientCallback, Callback printMerchantCallback) {
    RequestPrintBottomSheetFragment fragment = new RequestPrintBottomSheetFragment();
    fragment.printClientCallback = printClientCallback;
    fragment.printMerchantCallback = printMerchantCallback;

    return fragment;
  }

  @Override
  public void show(FragmentManager manager, final String tag) {
    try {
      FragmentTransaction transaction = manager.beginTransaction();
      transaction.add(this, tag);
      transaction.commitAllowingStateLoss();
    } catch (IllegalStateException ignored) {
    }
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.bottom_sheet_request_print, container, false);

    view.findViewById(R.id.no_print).setOnClickListener(v -> dismiss());
    view.findViewById(R.id.client_copy).setOnClickListener(v -> {
      // With no attached activity or no callback, the click is ignored and the sheet stays open.
      if (getActivity() != null && printClientCallback != null) {
        printClientCallback.execute();
        dismiss();
      }
    });
    view.findViewById(R.id.merchant_copy).setOnClickListener(v -> {
      if (getActivity() != null && printMerchantCallback != null) {
        printMerchantCallback.execute();
        dismiss();
      }
    });

    return view;
  }

}
