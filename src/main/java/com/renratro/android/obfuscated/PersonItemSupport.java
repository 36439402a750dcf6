package com.renratro.android.obfuscated;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.renratro.android.mediabackup.vault.analytics.UIEventScreen;
import com.renratro.android.mediabackup.vault.att.R;
import com.renratro.android.mediabackup.vault.model.Face;
import com.renratro.android.mediabackup.vault.model.Persona;

/**
 * View holder of one person in the people lists: the cover face and the name. Holders created
 * with a click callback open the person's photos when tapped.
 */
public class PersonItemSupport extends RecyclerView.ViewHolder {

    public interface ClickCallback {
        void onPersonClicked(Persona item);

        /** Screen name passed on to the person's screen as its source. */
        String getSource();
    }

    public final FaceImageLoader imageLoader;
    public final ImageView imageView;
    public final TextView nameView;
    public Persona persona;

    /** A holder that does not react to taps. */
    public PersonItemSupport(View itemView, FaceImageLoader imageLoader) {
        super(itemView);
        this.imageLoader = imageLoader;
        imageView = itemView.findViewById(R.id.explore_people_item_image);
        nameView = itemView.findViewById(R.id.explore_people_item_name);
    }

    public PersonItemSupport(View itemView, FaceImageLoader imageLoader, ClickCallback callback) {
        this(itemView, imageLoader);
        itemView.setOnClickListener(v -> {
            if (persona == null) {
                return;
            }
            String source = UIEventScreen.ExploreCategory.toString();
            if (callback != null) {
                callback.onPersonClicked(persona);
                source = callback.getSource();
            }
            AppUtils.startExplorePeopleItem(v.getContext(), persona, source);
        });
    }

    public void bind(Persona persona) {
        this.persona = persona;
        if (nameView != null) {
            nameView.setText(TextUtils.isEmpty(persona.displayName) ? "" : NameDisplayFormat.toDisplay(persona.displayName));
        }
        if (imageView != null) {
            imageView.setImageDrawable(null);
            Face face = persona.getFace(persona.coverPhotoId);
            if (face != null) {
                imageLoader.load(face, imageView);
            }
        }
    }

    /** Colour of the name text. */
    public void setColor(int color) {
        if (nameView != null) {
            nameView.setTextColor(color);
        }
    }
}
