/*
 * Renames the authorities of provider tags under the application node from fifty-two fixed old
 * values to values derived from one prefix. setNewAuthValue builds the new list in the same order
 * as the old one. commit then registers both lists in the string block, repoints each matching
 * provider by position, and writes the new texts into their slots.
 */
package com.ixdarex.android.mult.editor;

import com.ixdarex.android.mult.decode.AXMLDoc;
import com.ixdarex.android.mult.decode.BTagNode;
import com.ixdarex.android.mult.decode.BXMLNode;
import com.ixdarex.android.mult.decode.StringBlock;

import java.util.ArrayList;
import java.util.List;

public class ProviderEditor3 {

	private final String PROVIDER = "provider";
	private int provider;
	
	private final String AUTHORITIES = "authorities";
	private int attr_auth;
	
	private static List<String> mAuthOldValueList = new ArrayList<String>();
	private List<Integer> auth_value_old_list;
	private String mAuthNewValue;
	private List<String> mAuthNewValueList;
	private List<Integer> auth_value_new_list;
	private AXMLDoc doc;
	
	
	static{
		mAuthOldValueList.add("com.huihu.multplugin00.virtual.service.BinderProvider");
		mAuthOldValueList.add("com.huihu.multplugin00.fileProvider");
		for(int i = 0;i < 50;i++){
			mAuthOldValueList.add("com.huihu.multplugin00.virtual_stub_".concat(String.valueOf(i)));
		}
	}
	
	public ProviderEditor3(AXMLDoc doc){
		this.doc = doc;
		mAuthNewValueList = new ArrayList<String>();
		auth_value_old_list = new ArrayList<Integer>();
		auth_value_new_list = new ArrayList<Integer>();
	}
	
	/**
	 * With str "a.b", the list is a.b.virtual.service.BinderProvider, then a.b.fileProvider, then
	 * a.b.virtual_stub_0 to a.b.virtual_stub_49. Position 2 + i therefore holds stub i and lines
	 * up with the static old list.
	 */
	public void setNewAuthValue(String str){
		List<String> newList = new ArrayList<String>();
		newList.add(str + ".virtual.service.BinderProvider");
		newList.add(str + ".fileProvider");
		for(int i = 0;i < 50;i++){
			newList.add(str + ".virtual_stub_" + i);
		}
		mAuthNewValueList.clear();
		mAuthNewValueList.addAll(newList);
	}
	
	private void registStringBlock(StringBlock sb){
		provider = sb.putString(PROVIDER);
		attr_auth = sb.putString(AUTHORITIES);
		
		// A second commit resolves the indices anew.
		auth_value_old_list.clear();
		auth_value_new_list.clear();
		for(String old : mAuthOldValueList){
			int j = sb.putString(old);
			auth_value_old_list.add(j);
		}
		
		for(String newStr : mAuthNewValueList){
			int k = sb.putString(newStr);
			auth_value_new_list.add(k);
		}
	}
	/**
	 * Runs after editNode, so the new texts are written into the slots whose indices editNode just
	 * gave the provider tags.
	 */
	private void replaceValue(StringBlock sb){
		for(int i = 0;i < auth_value_new_list.size();i++){
			sb.setString(auth_value_new_list.get(i), mAuthNewValueList.get(i));
		}
	}
	
	private void editNode(AXMLDoc doc){
		BXMLNode node = doc.getApplicationNode();
		List<BXMLNode> childList = node.getChildren();
		for(BXMLNode child : childList){
			BTagNode btn = (BTagNode)child;
			if(provider == btn.getName()){
				// Each provider's authorities index is compared with all fifty-two old indices;
				// providers that match none keep their value.
				for(int i = 0;i < auth_value_old_list.size();i++){
					if(btn.getAttrStringForKey(attr_auth) == 
							auth_value_old_list.get(i)){
						btn.setAttrStringForKey(attr_auth, auth_value_new_list.get(i));
					}
				}
			}
		}
	}
	
	public void commit(){
		registStringBlock(doc.getStringBlock());
		editNode(doc);
		replaceValue(doc.getStringBlock());
	}
}
