/*
 * Static helpers that find specific nodes in a parsed manifest by tag and name attribute. Each one
 * repoints a single attribute to a newly added string built from the given suffix. Each call looks
 * up the attribute key through putString and the new value through addString on the document's
 * string block.
 */
package com.ixdarex.android.mult.editor;

import com.ixdarex.android.mult.decode.AXMLDoc;
import com.ixdarex.android.mult.decode.BTagNode;
import com.ixdarex.android.mult.decode.BXMLNode;

/**
 * 对AndroidManifest.xml文件操作的一些静态方法
 */
public class ManifestTool {
	
	
	//protect受保护
	public static void changeProtectReceiverAction(AXMLDoc doc, String name){
		// Any exception, such as a lookup that finds no node, is caught and dropped. The caller
		// gets no signal, and the document may be left unchanged or only partly edited.
		try {
			BXMLNode n_receiver = doc.getApplicationNode().getChild(doc, "receiver", "name", "com.huihu.multplugin.testrec");
			BXMLNode n_if = n_receiver.getChild(doc, "intent-filter", null, null);
			BXMLNode n_action = n_if.getChild(doc, "action", null, null);
			BTagNode btn = (BTagNode)n_action;
			btn.setAttrStringForKey(doc.getStringBlock().putString("name"),
					doc.getStringBlock().addString(name));
		} catch (Exception e) {
			
		}
	}
	
	public static void changePermission(AXMLDoc doc, String num){
		try {
			BTagNode n1 = (BTagNode)doc.getManifestNode().getChild(doc, "permission", "name", 
					"com.tencent.mm.permission.MM_MESSAGE00");
			// With num "01", both the permission and the uses-permission entries get a name ending
			// in MM_MESSAGE01. The second node is edited only if the first step did not throw.
			n1.setAttrStringForKey(doc.getStringBlock().putString("name"),
					doc.getStringBlock().addString("com.tencent.mm.permission.MM_MESSAGE" + num));
			BTagNode n2 = (BTagNode)doc.getManifestNode().getChild(doc, "uses-permission", "name", 
					"com.tencent.mm.permission.MM_MESSAGE00");
			n2.setAttrStringForKey(doc.getStringBlock().putString("name"),
					doc.getStringBlock().addString("com.tencent.mm.permission.MM_MESSAGE" + num));
		} catch (Exception e) {
			
		}
	}
	
	//virtual
	public static void changeMetaData(AXMLDoc doc, String num){
		try {
			BTagNode n1 = (BTagNode)doc.getApplicationNode().getChild(doc, "meta-data", "name", "providerstub");
			n1.setAttrStringForKey(doc.getStringBlock().putString("value"),
					doc.getStringBlock().addString("com.morgoo.droidplugin_stub" + num + "_"));
			BTagNode n2 = (BTagNode)doc.getApplicationNode().getChild(doc, "meta-data", "name", "servicestub");
			n2.setAttrStringForKey(doc.getStringBlock().putString("value"),
					doc.getStringBlock().addString("virtual.service.BinderProvider" + num + "_1"));
			BTagNode n3 = (BTagNode)doc.getApplicationNode().getChild(doc, "meta-data", "name", "broadcastaction");
			n3.setAttrStringForKey(doc.getStringBlock().putString("value"),
					doc.getStringBlock().addString("_VA" + num + "_%s_%s"));
		} catch (Exception e) {
			
		}
	}
}
