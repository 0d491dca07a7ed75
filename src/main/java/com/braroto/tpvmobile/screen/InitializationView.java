/*
 * Shows the progress of a device's initialization as a list of steps, then a result panel with an
 * error message and retry and close buttons. Construction inflates the layout and builds the step
 * list in a fixed order. initializeDevice resets the list, stores the device and listeners, and
 * starts device.bind with a listener of its own. That listener moves phase start and end events
 * onto the UI thread, updates the step list, and then forwards each event to the caller's
 * listener; errors go through connectionFail and error to the result panel. The retry button calls
 * initializeDevice again with the stored device and listeners.
 */
package com.braroto.tpvmobile.screen;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.braroto.TpvMobileBraroto.R;
import com.braroto.tpvmobile.IInitializationListener;
import com.braroto.tpvmobile.devices.DeviceInfo;
import com.braroto.tpvmobile.devices.IDeviceBindListener;
import com.braroto.tpvmobile.error.UnableToConnect;
import com.braroto.tpvmobile.screen.adapter.Step;
import com.braroto.tpvmobile.screen.adapter.StepsAdapter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class InitializationView extends LinearLayout {
  private Activity activity;
  /**
   * Index of the furthest step reached so far; during a run it only grows, and initializeDevice
   * resets it to 0 when a new run starts.
   */
  public int posicionPivote = 0;
  private RecyclerView recyclerView;
  private List<Step> steps;
  private StepsAdapter adapter;
  /**
   * Saved by initializeDevice, together with configListener and device, so the retry button can
   * repeat the same bind.
   */
  private IDeviceBindListener deviceBindListener;
  private IInitializationListener configListener;
  private DeviceInfo device;

  public InitializationView(Context context) {
    super(context);
    draw();
  }

  public InitializationView(Context context, AttributeSet attrs) {
    super(context, attrs);
    draw();
  }

  public InitializationView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    draw();
  }

  public InitializationView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
    super(context, attrs, defStyleAttr, defStyleRes);
    draw();
  }





  /**
   * Every constructor runs this, so the view is fully set up however it is created.
   */
  private void draw() {
    this.activity = getActivity(getContext());
    inflate(getContext(), R.layout.initialization_view, this);

    recyclerView = findViewById(R.id.rv_steps);
    String[] allSteps = DeviceInfo.getAllSteps(getContext());

// Lista ordenada de identificadores
    List<Integer> ordenIdentificadores = Arrays.asList(260, 280, 300, 320, 340, 40, 80, 100, 120, 140, 60, 240, 200, 180, 220, 160, 20);
    // Read in step with allSteps, so element i of each array describes the same step.
    int[] allStepsIds = DeviceInfo.getAllStepsIds(getContext());
    // Starts as 17 null slots so set() can place each step at its slot in ordenIdentificadores. A
    // slot whose identifier is not among the device's ids stays null, and ids missing from the
    // order list are dropped.
    steps = new ArrayList<>(Arrays.asList(new Step[17])); // 17 es el tamaño de la lista

// Utilizar un bucle para inicializar los objetos de Step
    for (int i = 0; i < allSteps.length; i++) {
      // Example: an id of 40 sits at index 5 of the order list, so that step lands in position 5
      // wherever it appears in allSteps.
      int index = ordenIdentificadores.indexOf(allStepsIds[i]);
      if (index != -1) {
        steps.set(index, new Step(allStepsIds[i], allSteps[i]));
      }
    }

    adapter = new StepsAdapter(getActivity(getContext()), steps, this);
    recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
    // Turning off change animations stops the full notifyDataSetChanged refreshes in
    // updateProgress from cross-fading every row.
    if (recyclerView.getItemAnimator() != null) {
      ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
    }
    adapter.setHasStableIds(false);
    recyclerView.setAdapter(adapter);
    // Retry reuses the fields saved by the last initializeDevice call.
    findViewById(R.id.reintentar).setOnClickListener(s -> initializeDevice(device, deviceBindListener,configListener));

    final TextView mainTitle = findViewById(R.id.mainTitle);
    mainTitle.setText(R.string.readingConfig);
    findViewById(R.id.progressBar2).setVisibility(VISIBLE);

    forceImage(R.id.init_fail, R.drawable.ic_error);
  }


  /**
   * Touches views directly before binding, so call it on the UI thread; the phase callbacks from
   * bind are posted back through runOnUiThread before they touch views.
   */
  public void initializeDevice(DeviceInfo device, IDeviceBindListener deviceBindListener, IInitializationListener configListener) {
    // Resetting the pivot and scrolling to the top clears any progress shown by an earlier
    // attempt.
    posicionPivote = 0;
    recyclerView.scrollToPosition(posicionPivote);
    adapter.notifyDataSetChanged();

    findViewById(R.id.progress).setVisibility(VISIBLE);
    findViewById(R.id.result).setVisibility(GONE);
    this.device = device;
    this.deviceBindListener = deviceBindListener;
    this.configListener = configListener;
    device.bind(deviceBindListener, new IInitializationListener() {
      @Override
      public void inicioDeFase(int id) {
        activity.runOnUiThread(() -> {
          updateProgress(id, true);
          if (configListener != null) {
            configListener.inicioDeFase(id);
          }
        });
      }
      @Override
      public void finalDeFase(int id) {
        activity.runOnUiThread(() -> {
          updateProgress(id, false);
          if (configListener != null) {
            configListener.finalDeFase(id);
          }
        });
      }
      @Override
      public void error(UnableToConnect error) {
        // connectionFail posts its own UI work, so this needs no runOnUiThread wrapper; the
        // listener passed on is this call's configListener parameter.
        connectionFail(error, configListener);
      }
      @Override
      public void initializedReady() {

      }
    }, getActivity(getContext()));
  }

  /**
   * Walks the chain of ContextWrapper base contexts until it finds an Activity, and returns null
   * when the chain ends without one.
   */
  private Activity getActivity(Context context) {
    if (context == null) {
      return null;
    } else if (context instanceof Activity) {
      return ((Activity) context);
    } else if (context instanceof ContextWrapper) {
      return getActivity(((ContextWrapper) context).getBaseContext());
    }

    return null;
  }

  /**
   * On timeout the code passed on for the detail lookup becomes 64, while the text fallback still
   * shows the error's own code.
   */
  private void connectionFail(final UnableToConnect error, IInitializationListener configListener) {
    int errorCode = error.getErrorCode();
    if (error.isForTimeout()) {
      errorCode = 64;
    }

    error(errorCode, error.getErrorCode(), false, error, configListener);
  }

  /**
   * errorCode selects the message from DeviceInfo.getErrorDetail; errorNumber appears only when
   * there is no detail, e.g. "Error [7] en el inicio". The only caller passes configurationError
   * as false, so the close button is shown.
   */
  private void error(int errorCode, int errorNumber, boolean configurationError, UnableToConnect error, IInitializationListener configListener) {
    final String errorDetail = DeviceInfo.getErrorDetail(getContext(), errorCode);
    activity.runOnUiThread(() -> {
      TextView report = findViewById(R.id.report);
      report.setText(errorDetail == null ? "Error [" + errorNumber + "] en el inicio" : errorDetail);
      showResult();

      findViewById(R.id.close).setVisibility(configurationError ? GONE : VISIBLE);
      findViewById(R.id.reintentar).setVisibility(VISIBLE);
      if (configListener != null) {
        configListener.error(error);
      }
    });

  }

  private void showResult() {
    findViewById(R.id.progress).setVisibility(GONE);
    findViewById(R.id.result).setVisibility(VISIBLE);
  }





  /**
   * A phase start only switches the screen from reading the configuration to the step list. A
   * phase end also moves the pivot to the finished step's position when that is further down
   * (pivot 4 with finished position 2 stays 4), then refreshes the list and scrolls to the pivot.
   */
  private void updateProgress(int progress, boolean init) {
    findViewById(R.id.progressBar2).setVisibility(GONE);

    final TextView mainTitle = findViewById(R.id.mainTitle);
    mainTitle.setText(R.string.initializing);
    findViewById(R.id.rv_steps).setVisibility(VISIBLE);
    if (!init) {
      final Step item = adapter.getItem(progress);
      if (item != null) {
        int position = adapter.getItemPosition(item);

        if (-1 != position) {
          if (posicionPivote < position) {
            posicionPivote = position;
          }
          // The adapter gets a fresh copy of steps rather than the field itself.
          final ArrayList<Step> clonedSteps = new ArrayList<>(steps);
          adapter.resetState(clonedSteps);
          adapter.notifyDataSetChanged();

          recyclerView.smoothScrollToPosition(posicionPivote);
        }
      }
    }
  }




  private void forceImage(final int image, final int resource) {
    final ImageView v = findViewById(image);
    v.setImageResource(resource);
  }

  public void setOnCloseListener(View.OnClickListener eventListener) {
    findViewById(R.id.close).setOnClickListener(eventListener);
  }





}
