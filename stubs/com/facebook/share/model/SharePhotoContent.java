/*
 * Stand-in for com.facebook.share.model.SharePhotoContent of the Facebook SDK (a sign-in service,
 * not available): the pictures of one post.
 */
package com.facebook.share.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class SharePhotoContent {
    private final List<SharePhoto> photos;

    SharePhotoContent(List<SharePhoto> photos) {
        this.photos = Collections.unmodifiableList(photos);
    }

    public List<SharePhoto> getPhotos() {
        return photos;
    }

    public static final class Builder {
        private final List<SharePhoto> photos = new ArrayList<SharePhoto>();

        public Builder addPhoto(SharePhoto photo) {
            // A null photo is kept here, where the SDK's builder skips it.
            photos.add(photo);
            return this;
        }

        public SharePhotoContent build() {
            return new SharePhotoContent(new ArrayList<SharePhoto>(photos));
        }
    }
}
