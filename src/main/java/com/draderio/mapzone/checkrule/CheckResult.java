/*
 * Holds check rules and sorts its own elements into three views by two flags. Each view is a new
 * list, built on every call.
 */
package com.draderio.mapzone.checkrule;

import java.util.ArrayList;

@SuppressWarnings("serial")
public class CheckResult extends ArrayList<UniCheckRule> {
	
	/**
	 * 返回不通过的规则集. 
	 */
	public ArrayList<UniCheckRule> getUnpassRules(){
		ArrayList<UniCheckRule> errorCheckRules = new ArrayList<UniCheckRule>();
		
		// A rule counts here only when isIgnoreAllData and isCheckError are both true. Rules with
		// isIgnoreAllData false go to getIgnorRules, whatever their error flag.
		for(UniCheckRule rule : this)
			if(rule.isIgnoreAllData() && rule.isCheckError())
				errorCheckRules.add(rule);
		
		return errorCheckRules;
	}
	
	/**
	 * 返回通过的规则集.
	 */
	public ArrayList<UniCheckRule> getPassRules(){
		ArrayList<UniCheckRule> errorCheckRules = new ArrayList<UniCheckRule>();
		
		for(UniCheckRule rule : this)
			if(rule.isIgnoreAllData() && !rule.isCheckError())
				errorCheckRules.add(rule);
		
		return errorCheckRules;
	}
	
	/**
	 * 返回忽略的规则集.
	 */
	public ArrayList<UniCheckRule> getIgnorRules(){
		ArrayList<UniCheckRule> ignorRules = new ArrayList<UniCheckRule>();
		
		for(UniCheckRule rule : this )
			if(!rule.isIgnoreAllData())
				ignorRules.add(rule);
		
		return ignorRules;
	}
	
	public ArrayList<UniCheckRule> getAllRules(){
		// Returns this list itself, not a copy, so changes to the result change this CheckResult.
		return this;
	}

}
