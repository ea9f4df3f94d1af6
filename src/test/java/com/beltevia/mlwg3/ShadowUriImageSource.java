/*
 * Replaces ContentResolverSource.createImageDecoder so that decodes from a URI yield a decoder. It
 * reads the whole picture into memory through the source's own resolver and URI, then builds the
 * decoder from those bytes as a buffer.
 */
package com.beltevia.mlwg3;

import android.content.ContentResolver;
import android.graphics.ImageDecoder;
import android.net.Uri;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;

/**
 * ImageView.setImageURI(file: or content:) decodes through ImageDecoder's file-descriptor entry,
 * which Robolectric's legacy graphics mode leaves without a shadow, so
 * the decoder comes back null. This reads the picture through the ContentResolver and hands its
 * bytes to the buffer entry, which the legacy ShadowImageDecoder decodes. Use with
 * {@code @Config(shadows = ShadowUriImageSource.class)}.
 */
@Implements(className = "android.graphics.ImageDecoder$ContentResolverSource", isInAndroidSdk = false, minSdk = 30)
public class ShadowUriImageSource {
    /**
     * The real ContentResolverSource being shadowed; its private fields supply the resolver and
     * the URI.
     */
    @RealObject private ImageDecoder.Source source;

    @Implementation
    public ImageDecoder createImageDecoder(boolean preferAnimation) throws IOException {
        // The field names are looked up by reflection on the framework class, so a renamed field
        // fails at run time.
        ContentResolver resolver = ReflectionHelpers.getField(source, "mResolver");
        Uri uri = ReflectionHelpers.getField(source, "mUri");
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // Reads until read returns 0 or -1, so the whole file ends up in memory;
        // try-with-resources closes the stream even when a read fails.
        try (InputStream in = resolver.openInputStream(uri)) {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) bytes.write(buffer, 0, n);
        }
        // Calls ImageDecoder's private nCreate on the whole array (offset 0, length bytes.size()),
        // passing the original source as the last argument.
        return ReflectionHelpers.callStaticMethod(ImageDecoder.class, "nCreate",
                ClassParameter.from(ByteBuffer.class, ByteBuffer.wrap(bytes.toByteArray())),
                ClassParameter.from(int.class, 0), ClassParameter.from(int.class, bytes.size()),
                ClassParameter.from(boolean.class, preferAnimation),
                ClassParameter.from(ImageDecoder.Source.class, source));
    }
}
