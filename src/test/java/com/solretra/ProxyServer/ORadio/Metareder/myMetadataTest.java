package com.solretra.ProxyServer.ORadio.Metareder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The title queue: each title waits for its byte position, oldest first, one a call. */
@RunWith(RobolectricTestRunner.class)
public class myMetadataTest {

	@Test
	public void titlesComeOutInOrderOnceTheirPositionIsReached() {
		myMetadata queue = myMetadata.get_MetadataStoreObj();
		assertSame(queue, myMetadata.get_MetadataStoreObj());
		queue.clear_Metadata();
		// Only the StreamTitle value comes out, quotes kept; StreamUrl is dropped.
		queue.set_Metadata(100, "StreamTitle='A - One';StreamUrl='http://x/';");
		queue.set_Metadata(150, "   ");
		queue.set_Metadata(200, "StreamTitle='B - Two';");
		queue.set_Metadata(300, "StreamUrl='only';");

		// Nothing is due before position 100.
		assertEquals("", queue.get_Metadata(99));
		assertEquals("'A - One'", queue.get_Metadata(250));
		// B comes out second, so the blank block at 150 took no place in the queue.
		assertEquals("'B - Two'", queue.get_Metadata(250));
		assertEquals("", queue.get_Metadata(250));
		// a block without a title is queued with no name
		assertEquals(1, queue.metaData.size());
		assertEquals("", queue.get_Metadata(300));
		assertEquals(0, queue.bufferLoc.size());

		// Clearing drops titles not yet due or not yet taken.
		queue.set_Metadata(10, "StreamTitle='C';");
		queue.clear_Metadata();
		assertEquals("", queue.get_Metadata(1000));
	}
}
