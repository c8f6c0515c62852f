package jp.co.zallador.digitaljrtimetablesp.entity;

/**
 * Error line of an engine reply, "code,message". Code "0" means no error. The message encodes
 * line breaks as "%0a"; they are turned back into "\n" here.
 */
public class ErrorJoho {

	/** エラーコード */
	private String errCode;

	/** エラーメッセージ */
	private String errMsg;

	/**
	 * コンストラクタ
	 * @param line CSV行
	 */
	public ErrorJoho(String line) {
		// Needs at least two fields. A line without a comma throws
		// ArrayIndexOutOfBoundsException.
		String[] conv = line.split(",", -1);
		errCode = conv[0];
		setErrMsg(conv[1].replace("%0a", "\n"));
	}

	public String getErrCode() {
		return errCode;
	}

	public String getErrMsg() {
		return errMsg;
	}

	public void setErrMsg(String errMsg) {
		this.errMsg = errMsg;
	}

	/**
	 * @return true when the code is anything but "0"
	 */
	public boolean isError() {
		return !"0".equals(errCode);
	}
}
