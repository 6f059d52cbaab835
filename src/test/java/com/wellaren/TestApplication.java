/*
 * Gives the app a Fresco setup that runs on the JVM. SoLoader test mode comes first, then the
 * app's own start, then Fresco is rebuilt with buffer memory and native code off.
 */
package com.wellaren;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.facebook.imagepipeline.core.MemoryChunkType;
import com.facebook.soloader.SoLoader;
import com.wellaren.context.ApplicationContext;

/**
 * The app under Robolectric: Android's native libraries can't load on the host, so Fresco runs without them.
 */
public class TestApplication extends ApplicationContext
{
	@Override
	public void onCreate()
	{
		SoLoader.setInTestMode();
		super.onCreate();
		// shutDown comes before initialize, so this setup takes effect even if the app start
		// already initialized Fresco.
		Fresco.shutDown();
		Fresco.initialize(this, ImagePipelineConfig.newBuilder(this).setMemoryChunkType(MemoryChunkType.BUFFER_MEMORY)
				.experiment().setNativeCodeDisabled(true).build());
	}
}
