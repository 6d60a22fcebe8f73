/*
 * Masks listed words in text with asterisks using a character trie. The singleton loads the word
 * list from an asset through XlsParse into SensitiveWordsNode objects, one per character, and
 * filterText walks each input through them, restarting one character after the start of any failed
 * partial match. Both words and input are lowercased for matching, while unmatched characters keep
 * their case.
 */
package com.ralnedor.circle.util;

import android.content.Context;
import android.text.TextUtils;

import com.ralnedor.circle.app.Application;

import java.io.IOException;
import java.io.InputStream;

/**
 * 敏感词过滤(Trie算法)
 */
public class SensitiveWordsManager {
	
	private static SensitiveWordsManager instance = null;
	
	private SensitiveWordsNode rootNode;
	
	public static SensitiveWordsManager getInstance() {
		if (instance == null) {
			instance = new SensitiveWordsManager();
		}
		return instance;
	}
	
	/**
	 * 获取过滤后的文本
	 * @param text String
	 * @return String
	 */
	public String filterText(String text) {
		String filterText = "";
		if (TextUtils.isEmpty(text)) return filterText;
		
		int txtLenth = text.length();
		String item; // 当前字符
		String word; // 敏感词组
		SensitiveWordsNode pNode = rootNode; // 当前敏感词Trie节点
		SensitiveWordsNode node; // 敏感词Trie节点
		StringBuffer filterTextBuffer = new StringBuffer();
		int beginIndex = 0;
		int i = 0;
		while (i < txtLenth) {
			if (pNode == rootNode) {
				beginIndex = i;
			}
			item = text.substring(i, i + 1).toLowerCase();
			node = pNode.children.get(item);
			if (node != null) {
				// loadWords sets endFlag to 0 everywhere, so reaching any stored word masks it at
				// once: with "bad" stored, "Xbadly" gives "X***ly".
				if (node.fullWord != null && node.endFlag == 0) { // 匹配到完整敏感词，用*替换
					word = node.fullWord;
					for (int k = 0; k <  node.fullWord.length(); k++) {
						filterTextBuffer.append("*");
					}
					pNode = rootNode; // 进行新一轮重置
					++i;
				} else {
					// A partial match at the end of the text is kept as is: with "abc" stored,
					// "xab" appends "ab" here.
					if (i == txtLenth - 1) {
						filterTextBuffer.append(text.substring(beginIndex, i + 1));
					}
					++i;
					pNode = node;
					continue;
				}

			} else {
				pNode = rootNode; // (如果pNode!=rootNode),进行新一轮匹配，必须重置为rootNode
				// Only the first character of the failed attempt is emitted and scanning resumes
				// after it, so "aabc" with "abc" stored gives "a***".
				filterTextBuffer.append(text.substring(beginIndex, beginIndex + 1));
				i = beginIndex + 1;
				continue;
			}
		} // end while
		filterText = filterTextBuffer.toString();
		return filterText;
	}
	
	private SensitiveWordsManager() {
		this.loadWords();
	}
	
	/**
	 * 读取敏感词库,构建词库搜索树(根节点)
	 */
	public void loadWords() {
		rootNode = new SensitiveWordsNode();
		// 从assets读取敏感词库
		InputStream inputStream = null;
		Context context = Application.getInstance().getApplicationContext();
		try {
			inputStream = context.getAssets().open("Shield.data");
		} catch (IOException e) {
			e.printStackTrace();
		}
		// If the asset failed to open, XlsParse reads nothing and the trie stays empty, so
		// filterText returns its input unchanged.
		XlsParse xls = XlsParse.parse(inputStream);
		int count = xls.getRowCount();
		for (int i = 0; i < count; ++i) {
			String row = xls.getRowKey(i);
			// Cell 0 is the row's second string; the first is its key.
			String sensitiveWord = xls.getCell(row, 0).toLowerCase();
			SensitiveWordsNode node = rootNode;
			int wlen = sensitiveWord.length();
			for (int j = 0; j < wlen; ++j) {
				String item = sensitiveWord.substring(j, j + 1);
				SensitiveWordsNode childNode = node.children.get(item);
				if (null == childNode) {
					childNode = new SensitiveWordsNode();
					childNode.depth = node.depth + 1;
					childNode.word = item;
					childNode.endFlag = 0;
					childNode.fullWord = null;
					node.children.put(item, childNode);
				}
				if ( j == wlen - 1) {
					childNode.fullWord = sensitiveWord;
				}
				node = childNode;
			}
		}
		if (inputStream != null) {
			try {
				inputStream.close();
			} catch (IOException e) {
			}
		}
	}
	
}
