/*
 * Trie node: children are keyed by one lowercased character, and a set fullWord marks the end of a
 * stored word.
 */
package com.ralnedor.circle.util;

import java.util.HashMap;
import java.util.Map;

public class  SensitiveWordsNode {

	String word; // 当前节点的字符
	String fullWord; // 以该节点结尾的完整敏感词，便于查询成功后获取敏感词
	int depth; // 当前词深度
	int endFlag; // 结尾标记，匹配完整敏感词时要求为0
	Map<String, SensitiveWordsNode> children = new HashMap<String, SensitiveWordsNode>(); // 用hash表储存所有子节点
}
