// Stand-in for com.squareup.picasso.RequestCreator: a resource id is set on the view; any other load fails, as on a
// device without network, so the placeholder shows and then the error drawable (if set) replaces it.
package com.squareup.picasso;

import android.widget.ImageView;

public class RequestCreator {
    private final int resourceId;
    private int placeholderId;
    private int errorId;

    RequestCreator(int resourceId) {
        this.resourceId = resourceId;
    }

    public RequestCreator placeholder(int placeholderId) {
        this.placeholderId = placeholderId;
        return this;
    }

    public RequestCreator error(int errorId) {
        this.errorId = errorId;
        return this;
    }

    public void into(ImageView target) {
        if (resourceId != 0) {
            target.setImageResource(resourceId);
            return;
        }
        target.setImageResource(placeholderId);
        if (errorId != 0) target.setImageResource(errorId);
    }
}
