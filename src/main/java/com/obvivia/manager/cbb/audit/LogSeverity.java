package com.obvivia.manager.cbb.audit;

/**
 *<p>Description: for the audit severity definition<p> 
 */
public enum LogSeverity{
	/**
	 * Each constant carries its own int value, starting at 1 (WARNING is 1, MINOR is 2, RISK is
	 * 3).
	 */
	WARNING(1), MINOR(2), RISK(3);
	private int intValue;
	private LogSeverity(int intValue){
		this.intValue=intValue;
	}

	public int getIntValue() {
		return intValue;
	}
	
	/** 
	 * convert from intvalue to LogSeverity Object
	 */
	public static LogSeverity getLogSeverity(int intValue) {
		for (LogSeverity severity : LogSeverity.values()) {
			if (severity.getIntValue() == intValue) {
				return severity;
			}
		}
		return null;
	}
}
