/*
 * Loads a province, city and section tree from the regions.xml asset with dom4j and answers
 * lookups on it. setupRegionsUtil has to run first: it parses the file, keeps the root element,
 * caches each province node in a map keyed by its code attribute, and builds the province list.
 * The other lookups build XPath expressions from the given codes and read the code and name
 * attributes of the matching nodes. On an empty or null code they return an empty list or an empty
 * string, never null.
 */
package cn.mivanix.android.tool;

import android.content.Context;

import cn.mivanix.android.debug.Debug;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.Node;
import org.dom4j.XPath;
import org.dom4j.io.SAXReader;

/**
 * <p>
 * 省市区信息管理类
 * </p>
 */
public class RegionsUtil {

	/**
	 * Lazily created singleton; getInstance is synchronized so that two threads calling it at once
	 * cannot create two instances.
	 */
	private static RegionsUtil instance = null;

	/** 存储省市区域信息的xml文件名称 */
	private static final String REGIONS_FILE_NAME = "regions.xml";

	/** 保存省份信息列表 */
	private static volatile List<SelectItem> provinceItems = new ArrayList<SelectItem>();

	/** 保存省份节点信息的Map */
	private static volatile Map<String, Node> provinceMap = new HashMap<String, Node>();

	/**
	 * Stays null until setupRegionsUtil parses the file, and the methods that build XPath on it
	 * throw NullPointerException if called before that with non-empty codes.
	 */
	private Element root;

	private Context mContext;

	public synchronized static RegionsUtil getInstance() {
		if (null == instance)
			instance = new RegionsUtil();

		return instance;
	}

	/**
	 * <p>
	 * 初始化省市区数据
	 * </p>
	 * 
	 * @param context
	 *            用于从asset目录读取XML文件
	 */
	public void setupRegionsUtil(Context context) {

		this.mContext = context;

		try {
			// Clearing first makes a repeated call replace the caches instead of adding to them;
			// if reading or parsing then fails, the exception is printed and the method returns
			// with both caches empty.
			provinceItems.clear();
			provinceMap.clear();

			InputStream in = mContext.getAssets().open(REGIONS_FILE_NAME);
			SAXReader reader = new SAXReader();
			Document doc;
			try {
				doc = reader.read(in);
			} finally {
				in.close();
			}

			root = doc.getRootElement();

			// ./province selects only province elements that are direct children of the root.
			XPath xp = root.createXPath("./province");
			List<Node> nodes = xp.selectNodes(root);

			if (nodes != null) {
				Node node;
				for (int i = 0; i < nodes.size(); i++) {
					node = nodes.get(i);
					// The map key is the code attribute; if two provinces share a code, put keeps
					// the later node.
					provinceMap.put(node.valueOf("@code"), node);
					Debug.println("node"+node.valueOf("@code"));
				}
				// Assigns a new list to the volatile field instead of filling the old one; when
				// nodes is null the cleared list stays in place.
				provinceItems = nodesToItems(nodes);
			}

		} catch (DocumentException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * <p>
	 * 获取全部省份列表
	 * </p>
	 * 
	 * @return 返回一个list列表
	 */
	public List<SelectItem> getProvinceItems() {
		// Returns a copy, so callers can add to or sort it without touching the cached list.
		List<SelectItem> list = new ArrayList<SelectItem>();
		list.addAll(provinceItems);
		return list;
	}

	/**
	 * <p>
	 * 获取某个省份下的全部市列表
	 * </p>
	 * 
	 * @param provinceCode
	 *            省代码
	 * @return 返回一个list列表
	 */
	public List<SelectItem> getCityItems(String provinceCode) {
		List<SelectItem> list;
		if (isNullOrEmpty(provinceCode)) {
			list = new ArrayList<SelectItem>(); // 返回一定不能为null
		} else {
			// The code is placed into the expression unquoted, so a numeric code is compared as a
			// number: "11" gives ./province[@code=11]/city, which also matches an attribute
			// written "011".
			XPath xp = root.createXPath("./province[@code=" + provinceCode + "]/city");
			List<Node> nodes = xp.selectNodes(root);
			list = nodesToItems(nodes);
		}
		return list;
	}

	/**
	 * <p>
	 * 获取某个市下的全部区列表
	 * </p>
	 * 
	 * @param cityCode
	 *            市代码
	 * @return 返回一个list列表
	 */
	public List<SelectItem> getSectionItems(String provinceCode, String cityCode) {
		List<SelectItem> list;
		if (isNullOrEmpty(provinceCode) || isNullOrEmpty(cityCode)) {
			list = new ArrayList<SelectItem>();
		} else {
			// When no city or section matches, selectNodes yields an empty list and nodesToItems
			// turns it into an empty item list.
			XPath xp = root.createXPath("./province[@code=" + provinceCode + "]/city[@code=" + cityCode + "]/section");
			List<Node> nodes = xp.selectNodes(root);
			list = nodesToItems(nodes);
		}
		return list;
	}

	/**
	 * <p>
	 * 根据省代码获取省份名称
	 * </p>
	 * 
	 * @param provinceCode
	 *            省代码
	 * @return 省份名称
	 */
	public String getProvinceName(String provinceCode) {
		String name = "";
		// Reads from the cached map instead of running XPath, so this lookup does not touch root
		// and returns "" for any unknown code.
		if (!isNullOrEmpty(provinceCode) && provinceMap.containsKey(provinceCode)) {
			name = provinceMap.get(provinceCode).valueOf("@name");
		}
		return name;
	}

	/**
	 * <p>
	 * 根据城市代码获取城市名称
	 * </p>
	 * 
	 * @param cityCode
	 *            城市代码
	 * @return 城市名称
	 */
	public String getCityName(String provinceCode, String cityCode) {
		String name = "";
		if (!isNullOrEmpty(provinceCode) && !isNullOrEmpty(cityCode)) {
			XPath xp = root.createXPath("./province[@code=" + provinceCode + "]/city[@code=" + cityCode + "]");
			Node node = xp.selectSingleNode(root);
			// selectSingleNode returns null when nothing matches, and the name then stays the
			// empty string.
			if (node == null) {
				name = "";
			} else {
				name = node.valueOf("@name");
			}
		}
		return name;
	}

	/**
	 * <p>
	 * 根据分区代码获取分区名称
	 * </p>
	 * 
	 * @param sectionCode
	 *            分区代码
	 * @return 分区名称
	 */
	public String getSectionName(String provinceCode, String cityCode, String sectionCode) {
		String name = "";
		if (!isNullOrEmpty(provinceCode) && !isNullOrEmpty(cityCode) && !isNullOrEmpty(sectionCode)) {
			XPath xp = root.createXPath("./province[@code=" + provinceCode + "]/city[@code=" + cityCode
					+ "]/section[@code=" + sectionCode + "]");
			Node node = xp.selectSingleNode(root);
			if (node == null) {
				name = "";
			} else {
				name = node.valueOf("@name");
			}
		}
		return name;
	}

	/**
	 * <p>
	 * 根据省市区代码获取地区信息(格式：省份名称 城市名称 分区名称),其中名称之间采用split分割，split为null时采用空格。
	 * 找不到的部分及其后面的部分将被省略
	 * </p>
	 * 
	 * @param provinceCode
	 *            省代码
	 * @param cityCode
	 *            城市代码
	 * @param sectionCode
	 *            分区代码
	 * @return 地区信息
	 */
	public String getRegionsInfo(String provinceCode, String cityCode, String sectionCode, String split) {

		// A null separator becomes a single space; any other value, including "", is used as
		// given.
		if (split == null)
			split = " ";

		String address = "";

		String tmp = getProvinceName(provinceCode);

		// Each level is added only if the one before was found, e.g. province "P" and city "C"
		// found but no section gives "P C"; an unknown province gives "" even when the city code
		// is valid.
		if (!isNullOrEmpty(tmp)) {
			address = tmp;
			tmp = getCityName(provinceCode, cityCode);
			if (!isNullOrEmpty(tmp)) {
				address += split + tmp;
				tmp = getSectionName(provinceCode, cityCode, sectionCode);
				if (!isNullOrEmpty(tmp)) {
					address += split + tmp;
				}
			}
		}
		return address;
	}

	/**
	 * <p>
	 * 根据分区代码获取所属城市代码
	 * </p>
	 */
	public String getCityCode(String sectionCode) {
		String cityCode = "";
		if(isNullOrEmpty(sectionCode)){
			cityCode = "";
		}else{
			// Searches sections of every city in every province, so the province is not needed; if
			// several cities hold a section with this code, the first in document order decides.
			String express = "/section[@code=" + sectionCode + "]";
			
			XPath xp = root.createXPath("./province/city"+express);
			
			Node node = xp.selectSingleNode(root);
			
			if(node == null){
				cityCode = "";
			}else{
				// The parent of a matched section is its city element, whose code attribute is
				// returned.
				cityCode = node.getParent().valueOf("@code");
			}
		}
		return cityCode;
	}
	
	/**
	 * <p>
	 * 将Node列表转化为SelectItem列表
	 * </p>
	 * 
	 * @param nodes
	 *            省市区节点列表
	 * @return SelectItem列表
	 */
	private List<SelectItem> nodesToItems(List<Node> nodes) {
		List<SelectItem> items;
		// Null input yields an empty list, so callers of nodesToItems never receive null.
		if (nodes == null) {
			items = new ArrayList<SelectItem>();
		} else {
			items = new ArrayList<SelectItem>();
			SelectItem item;
			Node node;
			for (int i = 0; i < nodes.size(); i++) {
				node = nodes.get(i);
				// Each node becomes one item from its code and name attributes; a missing
				// attribute gives an empty string from valueOf.
				item = new SelectItem(node.valueOf("@code"), node.valueOf("@name"));
				items.add(item);
			}
		}
		return items;
	}

	private boolean isNullOrEmpty(String str) {
		// A string made only of spaces counts as non-empty here.
		return str == null || "".equals(str);
	}
}
