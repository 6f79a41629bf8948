/*
 * Replaces the package attribute of the manifest root node with mPkgName. commit follows the same
 * order as the other editors here: register the strings, repoint the attribute, then overwrite the
 * slot.
 */
package com.ixdarex.android.mult.editor;

import com.ixdarex.android.mult.decode.AXMLDoc;
import com.ixdarex.android.mult.decode.BTagNode;
import com.ixdarex.android.mult.decode.BXMLNode;
import com.ixdarex.android.mult.decode.StringBlock;

/**
 * AndroidManifest文件中的包name修改类
 */
public class PkgnameEditor {

	private final String NAME = "package";
	private int attr_name;
	
	// 这是新名字在AXMLDoc的资源表中的位置
	private int channel_value = -1;
	private String mPkgName = "com.ljq.test";
	private AXMLDoc doc;

	public PkgnameEditor(AXMLDoc doc){
		this.doc = doc;
	}
	
	public void setPkgname(String value){
		mPkgName = value;
	}
	
	private void registStringBlock(StringBlock sb){
		attr_name = sb.putString(NAME);
		// addString runs only on the first commit. Later commits keep the slot index, and
		// replaceValue rewrites its text.
		if(channel_value == -1){
			channel_value = sb.addString(mPkgName);
		}
	}
	private void replaceValue(StringBlock sb){
		sb.setString(channel_value, mPkgName);
	}
	
	private void editNode(AXMLDoc doc){
		BXMLNode node = doc.getManifestNode();
		BTagNode btn = (BTagNode)node;
		btn.setAttrStringForKey(attr_name, channel_value);
	}
	
	public void commit(){
		registStringBlock(doc.getStringBlock());
		editNode(doc);
		replaceValue(doc.getStringBlock());
	}
}
