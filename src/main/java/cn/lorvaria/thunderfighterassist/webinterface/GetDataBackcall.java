package cn.lorvaria.thunderfighterassist.webinterface;

/**
 * Receives the result of a DataGetterImpl call, on the thread that made the call.
 */
public interface GetDataBackcall {
	public void backcall(Object option);

	/**
	 * In DataGetterImpl the option is always the caught Exception.
	 */
	public void errorBackcall(Object option);
}
