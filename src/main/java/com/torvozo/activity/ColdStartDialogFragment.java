/*
 * Builds a dialog card through build(), which stores title, instructions, image resource and
 * description in the arguments. onCreateView reads them back into the cold_start_dialog layout,
 * and the close view dismisses the dialog through onClick.
 */
package com.torvozo.activity;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.torvozo.R;

/**
 * An onboarding step card: title, instructions, a picture and a description, closed by its
 * button. The values are kept in the arguments, so the card survives re-creation.
 */
public class ColdStartDialogFragment extends DialogFragment implements View.OnClickListener {

    private static final String TITLE = "title";
    private static final String INSTRUCTIONS = "instructions";
    private static final String IMAGE = "image";
    private static final String DESCRIPTION = "description";

    /**
     * image is a drawable resource id that is handed to setImageResource unchanged. The fragment
     * must be created here, because an instance made with the plain constructor has no arguments
     * and onCreateView would then fail.
     */
    public static ColdStartDialogFragment build(String title, String instructions, int image, String description) {
        Bundle arguments = new Bundle();
        arguments.putString(TITLE, title);
        arguments.putString(INSTRUCTIONS, instructions);
        arguments.putInt(IMAGE, image);
        arguments.putString(DESCRIPTION, description);
        ColdStartDialogFragment fragment = new ColdStartDialogFragment();
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // STYLE_NO_TITLE drops the dialog's own title bar, leaving the layout's title view as the
        // only heading.
        setStyle(STYLE_NO_TITLE, android.R.style.Theme_Holo_Light_Dialog);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.cold_start_dialog, container, false);
        Bundle arguments = getArguments();
        ((TextView) view.findViewById(R.id.title)).setText(arguments.getString(TITLE));
        ((TextView) view.findViewById(R.id.instruction)).setText(arguments.getString(INSTRUCTIONS));
        ((ImageView) view.findViewById(R.id.image)).setImageResource(arguments.getInt(IMAGE));
        ((TextView) view.findViewById(R.id.message)).setText(arguments.getString(DESCRIPTION));
        // The fragment is its own click listener, and closing it only dismisses it; no result is
        // passed back.
        view.findViewById(R.id.close).setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View view) {
        dismiss();
    }
}
