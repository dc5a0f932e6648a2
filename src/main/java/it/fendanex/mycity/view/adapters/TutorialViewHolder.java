/*
 * Fills one tutorial page with an optional title, a description whose alignment the page chooses,
 * and an illustration repainted with the app's start-to-end colour gradient. setOnBoardingData
 * rasterizes the page's drawable resource at its intrinsic size. addGradient then recolours that
 * bitmap while keeping its transparent areas, and the result becomes the ImageView's drawable.
 */
package it.fendanex.mycity.view.adapters;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import it.fendanex.mycity.R;
import it.fendanex.mycity.controllers.activities.MyCityActivity;
import it.fendanex.mycity.model.TutorialPage;

class TutorialViewHolder extends RecyclerView.ViewHolder {

    private final TextView textTitle;
    private final TextView textDescription;
    private final ImageView image;

    public TutorialViewHolder(@NonNull View itemView) {
        super(itemView);

        textTitle = itemView.findViewById(R.id.tutorial_title);
        textDescription = itemView.findViewById(R.id.tutorial_description);
        image = itemView.findViewById(R.id.tutorial_image);
    }

    void setOnBoardingData(MyCityActivity myCityActivity, TutorialPage page) {
        // A null title hides the view; the else branch makes it visible again for recycled
        // holders.
        if(page.getTitle() == null) {
            textTitle.setVisibility(View.GONE);
        } else {
            textTitle.setVisibility(View.VISIBLE);
            textTitle.setText(page.getTitle());
        }

        textDescription.setText(page.getDescription());
        // Gravity is set on every bind, so a recycled holder does not keep left alignment from an
        // earlier page.
        if(page.getAlignLeft()) {
            textDescription.setGravity(Gravity.LEFT);
        } else {
            textDescription.setGravity(Gravity.CENTER);
        }



        // The drawable is drawn into an ARGB_8888 bitmap of its intrinsic width and height,
        // because addGradient works on bitmap pixels.
        Drawable drawable = ContextCompat.getDrawable(myCityActivity, page.getImage());
        Canvas canvas = new Canvas();
        Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(),drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        canvas.setBitmap(bitmap);
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        drawable.draw(canvas);

        image.setImageDrawable(new BitmapDrawable(myCityActivity.getResources(), addGradient(bitmap, myCityActivity)));
        image.setBackgroundColor(Color.TRANSPARENT);

    }

    /**
     * Returns a new bitmap; the passed bitmap is only read.
     */
    public Bitmap addGradient(Bitmap bmp, MyCityActivity myCityActivity) {
        int startColor = myCityActivity.myCityApplication.START_COLOR;
        int endColor = myCityActivity.myCityApplication.END_COLOR;
        int width = bmp.getWidth();
        int height = bmp.getHeight();

        Bitmap mutableBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(mutableBitmap);
        c.drawBitmap(bmp, 0, 0, null);
        Paint p = new Paint();
        // gradient runs from the bottom-right corner to the top-left corner
        Shader s = new LinearGradient(width, height, 0, 0, startColor, endColor, Shader.TileMode.CLAMP);

        p.setShader(s);
        // SRC_IN keeps the gradient only where the drawn image has alpha and takes that alpha. The
        // image's shape survives but its own colours are replaced, and fully transparent pixels
        // stay transparent.
        p.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        c.drawRect(0, 0, width, height, p);
        return mutableBitmap;
    }
}
