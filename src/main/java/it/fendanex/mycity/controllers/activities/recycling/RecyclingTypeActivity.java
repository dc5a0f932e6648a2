/*
 * Shows a single waste type passed in the INTENT_EXTRAS_RECYCLING_TYPE extra. The toolbar carries
 * the type's title, the icon is loaded and tinted with the type's colour, and the two texts list
 * what the type accepts and what it does not.
 */
package it.fendanex.mycity.controllers.activities.recycling;

import android.graphics.Color;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import it.fendanex.mycity.R;
import it.fendanex.mycity.controllers.activities.MyCityActivity;
import it.fendanex.mycity.model.RecyclingType;
import it.fendanex.mycity.util.Env;

/**
 * A waste type ("RECYCLING_TYPE"): what goes in it and what does not.
 */
public class RecyclingTypeActivity extends MyCityActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recycling_type);
        // The caller must put a RecyclingType under this key; RecyclingActivity does so when a
        // type is tapped.
        RecyclingType recyclingType = (RecyclingType) getIntent().getSerializableExtra(Env.INTENT_EXTRAS_RECYCLING_TYPE);
        initBackToolbar(findViewById(R.id.toolbar_simple), recyclingType.title);

        ImageView icon = findViewById(R.id.activity_recycling_type_icon);
        // The placeholder shows until Picasso has loaded the image from icon_url.
        Picasso.get().load(recyclingType.icon_url).placeholder(R.drawable.ic_moduli_rifiuti).into(icon);
        // Color.parseColor accepts "#RRGGBB" or "#AARRGGBB" (and some colour names), and throws
        // IllegalArgumentException on anything else. The filter tints the placeholder and the
        // loaded image alike.
        icon.setColorFilter(Color.parseColor(recyclingType.color));
        ((TextView) findViewById(R.id.activity_recycling_type_acceptable)).setText(recyclingType.acceptable);
        ((TextView) findViewById(R.id.activity_recycling_type_not_acceptable)).setText(recyclingType.not_acceptable);
    }
}
