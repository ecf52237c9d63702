/*
 * Checked exception for the app's own errors. Its four constructors pass message and cause
 * straight to Exception.
 */
package cn.lorvaria.thunderfighterassist.util;

/**
 * 雷霆战机异常类
 */
public class DotaException extends Exception {
	/**
	 * A fixed serial version keeps serialized instances compatible across builds of this class.
	 */
	private static final long serialVersionUID = 1L;
	
	public DotaException() {
		super();
	}

	public DotaException(String detailMessage, Throwable throwable) {
		super(detailMessage, throwable);
	}

	public DotaException(String detailMessage) {
		super(detailMessage);
	}

	public DotaException(Throwable throwable) {
		super(throwable);
	}

}
