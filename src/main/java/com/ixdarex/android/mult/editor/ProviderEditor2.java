/*
 * Performs the same positional authorities swap as ProviderEditor, but over fifty-one old values:
 * one binder provider followed by fifty numbered stub authorities. commit registers the old and
 * new strings to get their indices. editNode repoints matching provider tags under the application
 * node, and replaceValue writes the new texts into their slots.
 */
package com.ixdarex.android.mult.editor;

import com.ixdarex.android.mult.decode.AXMLDoc;
import com.ixdarex.android.mult.decode.BTagNode;
import com.ixdarex.android.mult.decode.BXMLNode;
import com.ixdarex.android.mult.decode.StringBlock;

import java.util.ArrayList;
import java.util.List;

public class ProviderEditor2 {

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
		mAuthOldValueList.add("virtual.service.BinderProvider00_1");
		// The loop adds suffixes 0 to 49, so old index 1 holds the _0 stub and old index 50 holds
		// the _49 stub.
		for(int i = 0;i<50;i++){
			mAuthOldValueList.add("com.morgoo.droidplugin_stub00_".concat(""+i));
		}
	}
	
	public ProviderEditor2(AXMLDoc doc){
		this.doc = doc;
		mAuthNewValueList = new ArrayList<String>();
		auth_value_old_list = new ArrayList<Integer>();
		auth_value_new_list = new ArrayList<Integer>();
	}
	
	/**
	 * The new authorities in the order of the old list: binder provider, then stubs _0 to _49.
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
		// Both index lists are rebuilt in the same order as their string lists, which keeps
		// position i of each list describing the same old and new pair.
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
				// A provider whose authorities equal old index i gets new index i, so the caller's
				// list must reach that position or get throws.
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
