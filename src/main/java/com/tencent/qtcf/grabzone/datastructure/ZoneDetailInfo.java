/*
 * Text details of a zone: its name, tag list, description and chat room id.
 */
package com.tencent.qtcf.grabzone.datastructure;

import java.util.List;

// DIV区域的信息
public class ZoneDetailInfo {
	public String name;
	public List<String> tags;
	public String description;
	public String chatRoomId;
}
