/*
 * Holds one video from a video site: its id, title, total length in seconds, and an ordered list
 * of fragments. Fragments are added with addFragment and read back by position through getFragment
 * and getFragmentCount.
 */
package cn.mivanix.android.video;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * [视频站点对应的视频] <BR>
 */
public class SiteVideo implements Serializable {
    private String id;
    private double totalSeconds;
    private String title;

    public double getTotalSeconds() {
        return totalSeconds;
    }

    public void setTotalSeconds(double totalSeconds) {
        this.totalSeconds = totalSeconds;
    }

    /**
     * Fragments stay in insertion order. addFragment drops null, so every stored entry is
     * non-null.
     */
    private List<VideoFragment> fragmentList = new ArrayList<VideoFragment>();

    public VideoFragment getFragment(int index) {
        int length = fragmentList.size();
        if (length < 1) {
            return null;
        }
        // An index at or past the size gives null instead of throwing. With 3 fragments, index 2
        // returns the last one and index 3 returns null.
        if (index > length - 1) {
            return null;
        }
        return fragmentList.get(index);
    }

    public void addFragment(VideoFragment fragment) {
        if (fragment != null) {
            fragmentList.add(fragment);
        }
    }

    public int getFragmentCount() {
        return fragmentList.size();
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
