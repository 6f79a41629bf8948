/*
 * Sets the value of the meta-data entry whose name is fixed as mChannelName under the manifest's
 * application node, and adds that entry if it is absent. commit registers the needed strings in
 * the string block and caches their indices. editNode compares tags and attributes by those
 * indices. Then replaceValue writes mChannelValue into the value slot, so a changed channel reuses
 * the same slot.
 */
package com.ixdarex.android.mult.editor;

import com.ixdarex.android.mult.decode.AXMLDoc;
import com.ixdarex.android.mult.decode.BTagNode;
import com.ixdarex.android.mult.decode.BXMLNode;
import com.ixdarex.android.mult.decode.StringBlock;

import java.util.Iterator;
import java.util.List;

/**
 * 改变AndroidManifest.xml文件中渠道名的修改类
 */
public class ChannelEditor {

	private final String NAME_SPACE = "http://schemas.android.com/apk/res/android";
	
	private final String META_DATA = "meta-data";
	private int meta_data;
	private final String NAME = "name";
	private int attr_name;
	private final String VALUE = "value";
	private int attr_value;
	
	// 这是META-DATA里的NAME值，这里写死
	private String mChannelName = "UMENG_CHANNEL";
	private int channel_name;
	
	// 这是META-DATA里的VALUE值，外部可以设定
	private String mChannelValue = "placeholder";
	private int channel_value = -1;

	// 命名空间nickname
	private int namespace;
	
	private AXMLDoc doc;
	public ChannelEditor(AXMLDoc doc){
		this.doc = doc;
	}
	
	public void setChannel(String channel){
		mChannelValue = channel;
	}
	
	private void registStringBlock(StringBlock sb){
		namespace = sb.putString(NAME_SPACE);
		meta_data = sb.putString(META_DATA);
		attr_name = sb.putString(NAME);
		attr_value = sb.putString(VALUE);
		
		channel_name = sb.putString(mChannelName);
		if(channel_value == -1){
			channel_value = sb.addString(mChannelValue);
		}
	}
	private void replaceValue(StringBlock sb){
		sb.setString(channel_value, mChannelValue);
	}
	
	private void editNode(AXMLDoc doc){
		BXMLNode node = doc.getApplicationNode();
		List<BXMLNode> childList = node.getChildren();
		Iterator<BXMLNode> iterator = childList.iterator();
		BTagNode tgChannel = null;
		// Only the first child whose tag index is meta-data and whose name attribute index equals
		// the channel name index is taken; later duplicates are left untouched.
		while(iterator.hasNext()){
			BTagNode tg = (BTagNode)iterator.next();
			if(meta_data == tg.getName()
					&& channel_name == tg.getAttrStringForKey(attr_name)){
				tgChannel = tg;
				break;
			}
		}
		if(tgChannel != null){
			tgChannel.setAttrStringForKey(attr_value, channel_value);
		}else{
			// 属性类型 3 为字符串
			BTagNode.Attribute attrName = new BTagNode.Attribute(
					namespace, 
					attr_name, 
					BTagNode.TYPE_STRING);
			attrName.setString(channel_name);
			BTagNode.Attribute attrValue = new BTagNode.Attribute(
					namespace,
					attr_value, 
					BTagNode.TYPE_STRING);
			attrValue.setString(channel_value);
			
			// When no child matches, a new meta-data tag is appended as the last child of the
			// application node, carrying name and value attributes under the namespace index.
			tgChannel = new BTagNode(
					-1,
					meta_data);
			tgChannel.setAttribute(attrName);
			tgChannel.setAttribute(attrValue);
			
			childList.add(tgChannel);
		}
	}
	
	public void commit(){
		registStringBlock(doc.getStringBlock());
		editNode(doc);
		replaceValue(doc.getStringBlock());
	}
}
