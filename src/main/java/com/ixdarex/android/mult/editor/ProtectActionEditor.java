/*
 * Registers the receiver, name, intent-filter and action strings, plus newActionValue, in the
 * document's string block and keeps their indices in fields. Of the three steps commit runs, only
 * this registration alters the document.
 */
package com.ixdarex.android.mult.editor;

import com.ixdarex.android.mult.decode.AXMLDoc;
import com.ixdarex.android.mult.decode.StringBlock;

public class ProtectActionEditor {

	private final String RECEIVER = "receiver";
	private int receiver;
	
	private final String NAME = "name";
	private int name;
	
	private final String INTENT_FILTER = "intent-filter";
	private int intent_filter;
	
	private final String ACTION = "action";
	private int action;
	
	private String newActionValue;
	private int new_action_value = -1;
	
	private AXMLDoc doc;
	public ProtectActionEditor(AXMLDoc doc){
		this.doc = doc;
	}
	
	/**
	 * Stores the action text that the first commit adds to the string block. Calls made after that
	 * first commit do not change the stored slot.
	 */
	public void setNewAuthValue(String action){
		newActionValue = action;
	}
	
	private void registStringBlock(StringBlock sb){
		receiver = sb.putString(RECEIVER);
		name = sb.putString(NAME);
		
		intent_filter = sb.putString(INTENT_FILTER);
		action = sb.putString(ACTION);
		if(new_action_value == -1){
			new_action_value = sb.addString(newActionValue);
		}
		
	}
	private void replaceValue(StringBlock sb){
		
	}
	
	private void editNode(AXMLDoc doc){
		
	}
	
	public void commit(){
		registStringBlock(doc.getStringBlock());
		editNode(doc);
		replaceValue(doc.getStringBlock());
	}
}
