/*
 * Holds a pair of part-of-speech ids, left and right, so a word's part of speech can be carried
 * between WnnWord libraries; both default to 0.
 */
package com.obtelix.net.aiuopenwnn;

/**
 * WnnWordクラスの品詞付き文字列オブジェクトとして、品詞IDをメンバとして持つクラス
 * <p>
 * WnnWordクラスのライブラリ間で文字列および品詞IDを持ち運ぶため、この品詞IDのメンバを持つクラスが必要な場合に使う
 * 
 * 
 */

public class WnnPOS {
	/** the left */
	public int left;
	/** the right. */
	public int right;
	
	/**
	 * Constructor
	 * 
	 * @param left the left
	 * @param right the right
	 */
	public WnnPOS( int left, int right ) {
		this.left = left;
		this.right = right;
	}
	
	/**
	 * Default Constructor
	 * <p>
	 * デフォルトの品詞IDは、左・右ともに0である
	 */
	public WnnPOS() {
		this.left = 0;
		this.right = 0;
	}

}
