/*
 * A single-choice list dialog: the caller supplies the options, an optional callback and a TITLE
 * argument. Each row shows the option's name and a check mark when it is checked. Tapping a row
 * reports its index and item, then closes the dialog; Cancel only closes it. The adapter reads the
 * options field as given, so setOptions must be called before the dialog is shown.
 */
package ps.intro.Dream_iptv.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import ps.intro.Dream_iptv.R;
import ps.intro.Dream_iptv.api.model.OptionItem;

public class OptionDialog extends DialogFragment {

    private RecyclerView recyclerView;
    private OptionAdapter adapter;
    private List<OptionItem> options;

    private Callback callback;


    /**
     * Left null until called, and getItemCount has no null check.
     */
    public void setOptions(List<OptionItem> options) {
        this.options = options;
    }

    /**
     * Optional: a tap still closes the dialog when no callback is set.
     */
    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.d_television_or_radio, null, false);
        recyclerView = view.findViewById(R.id.dTVOrRadio_rv);

        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new OptionAdapter();
        recyclerView.setAdapter(adapter);

        // Arguments must be set before the dialog is shown, because the title is read from them
        // here.
        return new AlertDialog.Builder(getContext()).setView(view)

                .setTitle(getArguments().getString("TITLE"))
                .setNegativeButton(R.string.dTVOrRadio_cancel,  new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {
                        dismiss();
                    }
                })
                .create();
    }

    class OptionAdapter extends RecyclerView.Adapter {

        @Override
        public int getItemCount() {
            return options.size();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            return inflateItem(viewGroup, viewType);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder optionViewHolder, int i) {
            bindHolder((OptionViewHolder) optionViewHolder, i);
        }

        public void bindHolder(OptionViewHolder holder, int position) {
            holder.bind(position);
        }

        public OptionViewHolder inflateItem(ViewGroup parent, int viewType) {
            LayoutInflater inflater = (LayoutInflater) OptionDialog.this.getActivity().getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
            View view = inflater.inflate(R.layout.it_television_or_radio, parent, false);

            return new OptionViewHolder(view);
        }
    }

    class OptionViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private LinearLayout container;
        private ImageView icon;
        private TextView label;

        private int position;

        public OptionViewHolder(View itemView) {
            super(itemView);
            container = itemView.findViewById(2131165284);
            label = itemView.findViewById(R.id.itTVOrRadio_label);
            icon = itemView.findViewById(R.id.itTVOrRadio_icon);

            container.setOnClickListener(this);
        }

        public void bind(int position) {
            this.position = position;
            OptionItem item = options.get(position);
            // Adding an empty string turns a null name into the text "null" and any non-string
            // name into its string form.
            label.setText(item.name + "");
            // Resource 0 clears the image, so a recycled row that showed a check mark loses it
            // when bound to an unchecked option.
            icon.setImageResource(item.checked ? R.drawable.check32 : 0);
        }

        @Override
        public void onClick(View v) {
            if(callback != null) {
                // The callback runs before dismiss, while the dialog is still showing.
                callback.onSelected(position, options.get(position));
            }
            OptionDialog.this.dismiss();
        }
    }

    public interface Callback {
        void onSelected(int index, OptionItem item);
    }
}
