/*
 * The host's part for pictures: a device has Fresco's native image library, the JVM has not. The
 * app's own Fresco.initialize(this) is kept and goes on to the real initialization, with the image
 * pipeline set to the Java memory and transcoder that need no native code.
 * Used with @Config(shadows = SombraFresco.class, instrumentedPackages = "com.facebook.drawee.backends.pipeline").
 */
package br.com.bramero.clube.partida;

import android.content.Context;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.facebook.imagepipeline.core.ImageTranscoderType;
import com.facebook.imagepipeline.core.MemoryChunkType;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(Fresco.class)
public class SombraFresco {

    @Implementation
    protected static void initialize(Context context) {
        Fresco.initialize(context, ImagePipelineConfig.newBuilder(context)
                .setMemoryChunkType(MemoryChunkType.BUFFER_MEMORY)
                .setImageTranscoderType(ImageTranscoderType.JAVA_TRANSCODER)
                .build(), null);
    }
}
