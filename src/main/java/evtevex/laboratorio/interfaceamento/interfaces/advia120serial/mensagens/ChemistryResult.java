/*
 * Holds one chemistry result value with its flag, a growing list of sample flags and an optional
 * user code, which stays null until setUserCode is called.
 */
package evtevex.laboratorio.interfaceamento.interfaces.advia120serial.mensagens;

import java.util.ArrayList;
import java.util.List;

public class ChemistryResult {

	private String result;

	private String flag;

	private List<String> sampleFlags;

	private String userCode;

	public ChemistryResult(String result, String flag) {
		this.result = result;
		this.flag = flag;
		this.sampleFlags = new ArrayList<String>();
	}

	public void addSampleFlag(String sampleFlag) {
		sampleFlags.add(sampleFlag);
	}

	public String getResult() {
		return result;
	}

	public String getFlag() {
		return flag;
	}

	/**
	 * Lista de flags da amostra.
	 */
	public List<String> getSampleFlags() {
		// Returns the internal list itself, so any change a caller makes alters this result.
		return sampleFlags;
	}

	public String getUserCode() {
		return userCode;
	}

	public void setUserCode(String userCode) {
		this.userCode = userCode;
	}

	@Override
	public String toString() {
		// Leaves out sampleFlags and userCode.
		return getClass().getSimpleName() + "[result: " + result + "; flag: " + flag + "]";
	}
}
