/*
 * Carries one request to the input method's onEvent: a code from the constants below, plus
 * whichever payload fields that code reads. The other fields stay at null or 0. Each constructor
 * sets the code and one payload. The handler reads only the fields its code needs, so, for
 * example, a SELECT_CANDIDATE event must carry a word.
 */
package com.obtelix.net.aiuopenwnn;

import android.view.KeyEvent;

import java.util.Map;

/**
 * IME(OpenWnnJAJP.onEvent)へ送るイベント
 */
public class OpenWnnEvent {
    /** 文字を入力する(chars) */
    public static final int INPUT_CHAR = 0xF0000001;
    /** 外部候補ポップアップを閉じる */
    public static final int CANDIDATE_POPUP_CLOSE = 0xF0000002;
    /** トグル入力(toggleTable, 同じキーの連打で次の文字) */
    public static final int TOGGLE_CHAR = 0xF0000003;
    /** 入力中の最後の文字を置き換える(replaceTable: 濁点・半濁点・小文字) */
    public static final int REPLACE_CHAR = 0xF0000004;
    /** ソフトキーからのキーイベント(keyEvent) */
    public static final int INPUT_SOFT_KEY = 0xF0000005;
    /** 読み全体を変換する */
    public static final int CONVERT = 0xF0000006;
    /** 入力中の文字列を確定する */
    public static final int COMMIT_COMPOSING_TEXT = 0xF0000007;
    /** 候補を選んで確定する(word) */
    public static final int SELECT_CANDIDATE = 0xF0000008;
    /** 入力モードを変える(mode) */
    public static final int CHANGE_MODE = 0xF0000009;
    /** 記号一覧を出す(mode: OpenWnnEngineSymbol の種別) */
    public static final int LIST_SYMBOLS = 0xF000000A;
    /** 入力中の文字列を消す */
    public static final int CLEAR_COMPOSING = 0xF000000B;
    /** 候補のフォーカスを移す(mode: 1 次, -1 前) */
    public static final int FOCUS_CANDIDATE = 0xF000000C;
    /** 文字列をそのまま確定する(chars) */
    public static final int COMMIT_TEXT = 0xF000000D;
    /** ユーザ辞書に単語を追加する(word) */
    public static final int ADD_WORD = 0xF0000011;
    /** ユーザ辞書から単語を削除する(word) */
    public static final int DELETE_WORD = 0xF0000012;
    /** 辞書を初期化する(mode: WnnEngine.DICTIONARY_TYPE_*) */
    public static final int INITIALIZE_DICTIONARY = 0xF0000013;
    /** ハードキーボードの入力モード表示がタップされた */
    public static final int TOGGLE_INPUT_MODE = 0xF0000024;
    /** 設定画面を離れた */
    public static final int SETTINGS_CLOSED = 0xF0000029;
    /** 外部候補を確定する(word) */
    public static final int SELECT_EXTERNAL_CANDIDATE = 0xF0000040;
    /** 辞書ツールの対象辞書を選ぶ(mode: 0 日本語, 1 英語, 2 顔文字) */
    public static final int SELECT_DICTIONARY = 0xF0000045;
    /** ユーザ辞書に単語をまとめて追加する(words) */
    public static final int ADD_WORDS = 0xF0000047;
    /** 辞書を整理する */
    public static final int DICTIONARY_GROUPBY = 0xF0000052;
    /** 辞書をバックアップする */
    public static final int BACKUP_DICTIONARY = 0xF0000054;
    /** 辞書を復元する */
    public static final int RESTORE_DICTIONARY = 0xF0000055;
    /** 設定をバックアップする */
    public static final int BACKUP_SETTINGS = 0xF0000056;
    /** 設定を復元する */
    public static final int RESTORE_SETTINGS = 0xF0000057;
    /** 一括登録画面を離れた */
    public static final int DICTIONARY_EDIT_CLOSED = 0xF0000065;
    /** カスタムキーボードXMLを取り込む */
    public static final int CUSTOM_XML_GET = 0xF000006E;

    /** イベントコード */
    public int code;
    /** 付加する値(モード・辞書種別など) */
    public int mode;
    /** 文字 */
    public char[] chars;
    /** トグル入力の表 */
    public String[] toggleTable;
    /** 置き換えの表 */
    public Map<String, String> replaceTable;
    /** キーイベント */
    public KeyEvent keyEvent;
    /** 単語 */
    public WnnWord word;
    /** 単語の配列 */
    public WnnWord[] words;

    public OpenWnnEvent(int code) {
        this.code = code;
    }

    public OpenWnnEvent(int code, int mode) {
        this.code = code;
        this.mode = mode;
    }

    /**
     * The single character becomes a one-element array, which INPUT_CHAR and COMMIT_TEXT turn back
     * into a String.
     */
    public OpenWnnEvent(int code, char c) {
        this.code = code;
        this.chars = new char[] { c };
    }

    /**
     * The table's first entry is typed on a fresh press. onEvent compares the table with the one
     * from the previous event using Arrays.equals to decide whether the press continues the
     * toggle.
     */
    public OpenWnnEvent(int code, String[] toggleTable) {
        this.code = code;
        this.toggleTable = toggleTable;
    }

    /**
     * Maps the character just before the reading cursor to its replacement; characters without an
     * entry are left as they are.
     */
    public OpenWnnEvent(int code, Map<String, String> replaceTable) {
        this.code = code;
        this.replaceTable = replaceTable;
    }

    public OpenWnnEvent(KeyEvent ev) {
        // ACTION_UP becomes KEYUP; every other action, including ACTION_MULTIPLE, becomes KEYDOWN.
        this.code = ev.getAction() == KeyEvent.ACTION_UP ? KEYUP : KEYDOWN;
        this.keyEvent = ev;
    }

    public OpenWnnEvent(int code, KeyEvent ev) {
        this.code = code;
        this.keyEvent = ev;
    }

    public OpenWnnEvent(int code, WnnWord word) {
        this.code = code;
        this.word = word;
    }

    /**
     * The mode chooses the dictionary or kind the word applies to.
     */
    public OpenWnnEvent(int code, int mode, WnnWord word) {
        this.code = code;
        this.mode = mode;
        this.word = word;
    }

    /**
     * ADD_WORDS tries every word in the array, then rebuilds the index once.
     */
    public OpenWnnEvent(int code, int mode, WnnWord[] words) {
        this.code = code;
        this.mode = mode;
        this.words = words;
    }

    /** ハードキーの押下 */
    public static final int KEYDOWN = 0xF0000100;
    /** ハードキーの解放 */
    public static final int KEYUP = 0xF0000101;
}
