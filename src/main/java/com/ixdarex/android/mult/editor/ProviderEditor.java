/*
 * Swaps the authorities attribute of provider tags under the application node from a fixed list of
 * nine old values to caller-supplied new ones, matched by position. commit resolves every old and
 * new string to a string block index. editNode repoints each provider whose authorities index
 * equals old index i to new index i. Then replaceValue writes each new text into its slot.
 */
package com.ixdarex.android.mult.editor;

import com.ixdarex.android.mult.decode.AXMLDoc;
import com.ixdarex.android.mult.decode.BTagNode;
import com.ixdarex.android.mult.decode.BXMLNode;
import com.ixdarex.android.mult.decode.StringBlock;

import java.util.ArrayList;
import java.util.List;

/**
 * 修改ContentProvider中authority字段的类
 */
public class ProviderEditor {

	private final String PROVIDER = "provider";
	private int provider;
	
	private final String AUTHORITIES = "authorities";
	private int attr_auth;
	
	/**
	 * Shared by all instances and filled once by the static block. Its order defines which new
	 * value replaces which old one.
	 */
	private static List<String> mAuthOldValueList = new ArrayList<String>();
	private List<Integer> auth_value_old_list;
	private String mAuthNewValue;
	private List<String> mAuthNewValueList;
	private List<Integer> auth_value_new_list;
	private AXMLDoc doc;
	
	
	static{
		mAuthOldValueList.add("com.morgoo.droidplugin_stub01_P00");
		mAuthOldValueList.add("com.morgoo.droidplugin_stub01_P01");
		mAuthOldValueList.add("com.morgoo.droidplugin_stub01_P02");
		mAuthOldValueList.add("com.morgoo.droidplugin_stub01_P03");
		mAuthOldValueList.add("com.morgoo.droidplugin_stub01_P04");
		mAuthOldValueList.add("com.morgoo.droidplugin_stub01_P05");
		mAuthOldValueList.add("com.morgoo.droidplugin_stub01_P06");
		mAuthOldValueList.add("com.morgoo.droidplugin_stub01_P07");
		mAuthOldValueList.add("com.morgoo.droidplugin_stub01_P08");
	}
	
	public ProviderEditor(AXMLDoc doc){
		this.doc = doc;
		mAuthNewValueList = new ArrayList<String>();
		auth_value_old_list = new ArrayList<Integer>();
		auth_value_new_list = new ArrayList<Integer>();
	}
	
	/**
	 * The entries are copied into this editor's own list, so later changes to the caller's list
	 * have no effect. Entry i replaces old entry i; for example, the P03 authority takes
	 * list.get(3).
	 */
	public void setNewAuthValue(List<String> list){
		mAuthNewValueList.clear();
		mAuthNewValueList.addAll(list);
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
	private void replaceValue(StringBlock sb){
		for(int i = 0;i<auth_value_new_list.size();i++){
			sb.setString(auth_value_new_list.get(i), mAuthNewValueList.get(i));
		}
	}
	
	private void editNode(AXMLDoc doc){
		BXMLNode node = doc.getApplicationNode();
		List<BXMLNode> childList = node.getChildren();
		for(BXMLNode child : childList){
			BTagNode btn = (BTagNode)child;
			if(provider == btn.getName()){
				// auth_value_new_list.get(i) is read for each matching old index, so the new list
				// needs an entry at least up to the highest matched index.
				for(int i = 0;i<auth_value_old_list.size();i++){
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
