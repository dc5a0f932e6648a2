package it.fendanex.mycity.controllers.activities;

import android.graphics.Typeface;
import android.os.Bundle;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import it.fendanex.mycity.R;
import it.fendanex.mycity.model.Table;
import it.fendanex.mycity.util.Utils;

/**
 * Shows the "TABLE" extra: its title in the toolbar and its rows of cells, the first row as the
 * header.
 */
public class TableActivity extends MyCityActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_table);
        Table table = (Table) getIntent().getExtras().getSerializable("TABLE");
        initBackToolbar(findViewById(R.id.toolbar_simple), table.title);
        findViewById(R.id.activity_table_appbar).setBackground(myCityApplication.createGradientDrawable());

        TableLayout tableLayout = findViewById(R.id.activity_table_layout);
        int padding = Utils.dpToPx(this, 8);
        for (int r = 0; r < table.data.size(); r++) {
            TableRow row = new TableRow(this);
            for (String value : table.data.get(r)) {
                TextView cell = new TextView(this);
                cell.setText(value);
                cell.setTextColor(0xFF212121);
                cell.setPadding(padding, padding, padding, padding);
                if (r == 0) {
                    cell.setTypeface(Typeface.DEFAULT_BOLD);
                }
                row.addView(cell);
            }
            tableLayout.addView(row);
        }
    }
}
