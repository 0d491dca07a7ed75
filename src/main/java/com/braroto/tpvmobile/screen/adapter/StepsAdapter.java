package com.braroto.tpvmobile.screen.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.braroto.TpvMobileBraroto.R;
import com.braroto.tpvmobile.screen.InitializationView;

import java.util.List;

/**
 * Pasos de la inicializacion: los anteriores al pivote estan hechos y el pivote esta en curso.
 */
public class StepsAdapter extends RecyclerView.Adapter<StepsAdapter.StepHolder> {

    private final Activity activity;
    private final InitializationView initializationView;
    private List<Step> steps;

    public StepsAdapter(Activity activity, List<Step> steps, InitializationView initializationView) {
        this.activity = activity;
        this.steps = steps;
        this.initializationView = initializationView;
    }

    public Step getItem(int stepId) {
        for (Step step : steps) {
            if (step != null && step.getId() == stepId) {
                return step;
            }
        }
        return null;
    }

    public int getItemPosition(Step step) {
        return steps.indexOf(step);
    }

    public void resetState(List<Step> steps) {
        this.steps = steps;
    }

    @NonNull
    @Override
    public StepHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new StepHolder(LayoutInflater.from(activity).inflate(R.layout.item_step, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull StepHolder holder, int position) {
        Step step = steps.get(position);
        int pivote = initializationView.posicionPivote;
        holder.text.setText(step == null ? "" : step.getText());
        holder.done.setVisibility(position < pivote ? View.VISIBLE : View.INVISIBLE);
        holder.running.setVisibility(position == pivote ? View.VISIBLE : View.GONE);
    }

    @Override
    public int getItemCount() {
        return steps.size();
    }

    static class StepHolder extends RecyclerView.ViewHolder {
        final TextView text;
        final ImageView done;
        final ProgressBar running;

        StepHolder(View view) {
            super(view);
            text = view.findViewById(R.id.step_text);
            done = view.findViewById(R.id.step_done);
            running = view.findViewById(R.id.step_running);
        }
    }
}
