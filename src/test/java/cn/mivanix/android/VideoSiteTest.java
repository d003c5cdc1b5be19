/*
 * Tests VideoSiteUtil.getSiteVideoInfo on video page URLs. A known id resolves to its id, total
 * length and stream fragments, while an unknown id, a page with no id_ part, or another host gives
 * null.
 */
package cn.mivanix.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import cn.mivanix.android.video.SiteVideo;
import cn.mivanix.android.video.VideoSiteUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class VideoSiteTest {

	@Test
	public void aSiteVideoResolvesIntoItsStreamPieces() throws Exception {
		standin.StandIns.ensureStarted();
		SiteVideo video = VideoSiteUtil.getSiteVideoInfo("http://v.youku.com/v_show/id_XNjYzMTI3MzQ0_part.html");
		// The id is the text between "id_" and "_part" in the page URL.
		assertEquals("XNjYzMTI3MzQ0", video.getId());
		assertEquals(695.0, video.getTotalSeconds(), 0);
		assertEquals(3, video.getFragmentCount());
		// Fragments are fetched by 0-based position, but getIndex counts from 1.
		assertEquals(2, video.getFragment(1).getIndex());
		assertEquals(300, video.getFragment(1).getSeconds());
	}

	@Test
	public void unknownVideosAndOtherSitesGiveNothing() throws Exception {
		standin.StandIns.ensureStarted();
		assertNull(VideoSiteUtil.getSiteVideoInfo("http://v.youku.com/v_show/id_Unknown.html"));
		assertNull(VideoSiteUtil.getSiteVideoInfo("http://v.youku.com/v_show/index.html"));
		assertNull(VideoSiteUtil.getSiteVideoInfo("http://video.example/id_XNjYzMTI3MzQ0.html"));
	}
}
