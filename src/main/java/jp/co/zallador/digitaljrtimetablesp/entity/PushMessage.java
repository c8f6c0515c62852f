package jp.co.zallador.digitaljrtimetablesp.entity;

/**
 * Push message shown in the message list. Nothing in the tree fills it, so every field keeps its
 * default (null, false).
 */
public class PushMessage {

	/** メッセージID */
	private String id;

	/** タイトル */
	private String title;

	/** 配信日時 */
	private String deliverAt;

	/** 既読フラグ */
	private boolean read;

	public String getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public String getDeliverAt() {
		return deliverAt;
	}

	public boolean isRead() {
		return read;
	}
}
