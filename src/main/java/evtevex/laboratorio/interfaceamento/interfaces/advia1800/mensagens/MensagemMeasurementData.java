/*
 * Parses the data section of a received frame from BaseRecebimento.getData into sample fields and
 * per-test results, using fixed character offsets. The test count read at offset 5 decides how
 * many 15-character result blocks are walked, starting at offset 88. Each block becomes a
 * TestResult keyed by its test number.
 */
package evtevex.laboratorio.interfaceamento.interfaces.advia1800.mensagens;

import evtevex.util.Funcoes;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class MensagemMeasurementData {
	
	private String sampleId;
	private IdClassification idClassification;
	private Date inspectionDate;
	private String comment1;
	private String comment2;
	private Map<Integer, TestResult> testsResultsByTestNumber;
	private int numberTests;
	
	public MensagemMeasurementData(final BaseRecebimento baseRecebimento) {
		final String data = baseRecebimento.getData();
		testsResultsByTestNumber = new HashMap<Integer, MensagemMeasurementData.TestResult>();
		// The data must hold at least 88 + 15 × count characters, or a substring call throws
		// StringIndexOutOfBoundsException.
		numberTests = Integer.parseInt(data.substring(5, 8));
		inspectionDate = Funcoes.stringToDate("yyyyMMdd", data.substring(8, 16));
		// An unrecognised classification code leaves this null.
		idClassification = IdClassification.getValueById(data.substring(17, 18));
		sampleId = data.substring(18, 31).trim();
		comment1 = data.substring(38, 54).trim();
		comment2 = data.substring(54, 70).trim();
		TestResult testResult;
		for (int i = 0; i < numberTests; i++) {
			// For example, i = 2 gives 118: the test number comes from 118–121, the result from
			// 122–130 and the mark from 130–133, so character 121 is skipped.
			final int iString = 88 + (i * 15);
			final int testNumber = Integer.parseInt(data.substring(iString, iString + 3).trim());
			final String resultString = data.substring(iString + 4, iString + 12).trim();
			final String mark = data.substring(iString + 12, iString + 15);
			Float result = null;
			boolean overflow;
			// A result field of slashes flags overflow and leaves result null.
			if (resultString.contains("////////")) {
				overflow = true;
			} else {
				overflow = false;
				// A blank field gives null with overflow false; any other non-numeric text throws
				// NumberFormatException.
				result = resultString.trim().isEmpty() ? null : Float.parseFloat(resultString);
			}
			testResult = new TestResult(result, mark, overflow);
			// A repeated test number overwrites the earlier block's result.
			testsResultsByTestNumber.put(testNumber, testResult);
		}
		
	}

	public String getSampleId() {
		return sampleId;
	}

	public IdClassification getIdClassification() {
		return idClassification;
	}

	public Date getInspectionDate() {
		return inspectionDate;
	}

	public String getComment1() {
		return comment1;
	}

	public String getComment2() {
		return comment2;
	}

	public Map<Integer, TestResult> getTestsResultsByTestNumber() {
		return testsResultsByTestNumber;
	}
	
	/**
	 * Non-static inner class, so each instance keeps a reference to its enclosing message.
	 */
	public class TestResult {
		
		private Float result;
		private String mark;
		private boolean overflow;
		
		public TestResult(final Float result, final String mark, final boolean overflow) {
			this.result = result;
			this.mark = mark;
			this.overflow = overflow;
		}

		public Float getResult() {
			return result;
		}

		public String getMark() {
			return mark;
		}

		public boolean isOverflow() {
			return overflow;
		}

	}

}
