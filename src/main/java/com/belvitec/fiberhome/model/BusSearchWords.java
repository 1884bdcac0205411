/*
 * Wraps a list of search words; toString labels it SearchWords.
 */
package com.belvitec.fiberhome.model;

import java.util.List;

public class BusSearchWords {
	public List<String> wordList;
	
	@Override
	public String toString() {
		return "SearchWords [wordList=" + wordList + "]";
	}
	
}
