/*
 * Points the label attribute of the manifest's application node at a string holding mAppName.
 * commit first registers the strings in the document's string block, then repoints the attribute,
 * then writes the text into that slot.
 */
package com.ixdarex.android.mult.editor;

import com.ixdarex.android.mult.decode.AXMLDoc;
import com.ixdarex.android.mult.decode.BTagNode;
import com.ixdarex.android.mult.decode.BXMLNode;
import com.ixdarex.android.mult.decode.StringBlock;

public class AppNameEditor {

	private final String LABEL = "label";
	private String mAppName = "微信分身";
	private int attr_label;

	// 这是新名字的字符串在AXMLDoc的资源表中的位置
	private int label_value = -1;
	private AXMLDoc doc;

	public AppNameEditor(AXMLDoc doc){
		this.doc = doc;
	}
	
	public void setAppName(String value){
		mAppName = value;
	}
	
	private void registStringBlock(StringBlock sb){
		attr_label = sb.putString(LABEL);
		// The slot is added only on the first commit. Later commits reuse it, and replaceValue
		// overwrites its text with the current mAppName.
		if(label_value == -1){
			label_value = sb.addString(mAppName);
		}
	}
	private void replaceValue(StringBlock sb){
		sb.setString(label_value, mAppName);
	}
	
	private void editNode(AXMLDoc doc){
		BXMLNode node = doc.getApplicationNode();
		BTagNode btn = (BTagNode)node;
		btn.setAttrStringForKey(attr_label, label_value);
	}
	
	public void commit(){
		registStringBlock(doc.getStringBlock());
		editNode(doc);
		replaceValue(doc.getStringBlock());
	}
}
