package com.bramerel.payism.app;

import android.content.Context;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SpinnerAdapter;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatSpinner;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Spinner that opens a dialog with a search box and the adapter's items instead of the usual
 * drop-down. Picking an item calls setSelection with its position in the adapter, so the
 * OnItemSelectedListener fires as for a normal spinner.
 */
public class SearchableSpinner extends AppCompatSpinner {

    private String title;

    public SearchableSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Title of the search dialog.
     */
    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Taps only: the spinner's own drag-to-open popup is not used.
        if (event.getAction() == MotionEvent.ACTION_UP && isEnabled()) {
            performClick();
        }
        return true;
    }

    @Override
    public boolean performClick() {
        SpinnerAdapter adapter = getAdapter();
        if (adapter == null) {
            return false;
        }
        final List<String> allItems = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            allItems.add(String.valueOf(adapter.getItem(i)));
        }
        showSearchDialog(allItems);
        return true;
    }

    private void showSearchDialog(final List<String> allItems) {
        Context context = getContext();
        int padding = (int) (16 * getResources().getDisplayMetrics().density);

        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(padding, padding / 2, padding, 0);

        final EditText searchBox = new EditText(context);
        searchBox.setHint("Search");
        searchBox.setSingleLine(true);
        searchBox.setInputType(InputType.TYPE_CLASS_TEXT);
        layout.addView(searchBox, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        ListView listView = new ListView(context);
        layout.addView(listView, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        // shownPositions.get(i) is the adapter position of the i-th row currently listed.
        final List<String> shownItems = new ArrayList<>(allItems);
        final List<Integer> shownPositions = new ArrayList<>();
        for (int i = 0; i < allItems.size(); i++) {
            shownPositions.add(i);
        }
        final ArrayAdapter<String> listAdapter = new ArrayAdapter<>(context,
                android.R.layout.simple_list_item_1, shownItems);
        listView.setAdapter(listAdapter);

        final AlertDialog dialog = new AlertDialog.Builder(context)
                .setTitle(title)
                .setView(layout)
                .setNegativeButton("Close", null)
                .create();

        searchBox.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String query = s.toString().trim().toLowerCase(Locale.getDefault());
                shownItems.clear();
                shownPositions.clear();
                for (int i = 0; i < allItems.size(); i++) {
                    if (allItems.get(i).toLowerCase(Locale.getDefault()).contains(query)) {
                        shownItems.add(allItems.get(i));
                        shownPositions.add(i);
                    }
                }
                listAdapter.notifyDataSetChanged();
            }
        });

        listView.setOnItemClickListener((parent, view, position, id) -> {
            setSelection(shownPositions.get(position));
            dialog.dismiss();
        });

        dialog.show();
    }
}
