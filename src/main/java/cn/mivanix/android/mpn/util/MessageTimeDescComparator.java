package cn.mivanix.android.mpn.util;

import com.qualazo.mpn.nio.mutual.MinaMessage;

import java.util.Comparator;

/**
 * 
 * 按时间降序比较器
 */
public class MessageTimeDescComparator implements Comparator<MinaMessage> {
	@Override
	public int compare(MinaMessage lhs, MinaMessage rhs) {
		// Comparing rhs with lhs puts later timestamps first, giving descending order.
		return Long.compare(rhs.getTimestamp(), lhs.getTimestamp());
	}

}
