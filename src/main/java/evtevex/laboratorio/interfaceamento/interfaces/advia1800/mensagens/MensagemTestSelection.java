/*
 * Builds the outgoing test-selection frame for one sample. The caller constructs it with a sample
 * ID and a registration kind, adds tests and optional patient data, then calls getTextoMensagem.
 * That call refills the BaseEnvio buffer as fixed-width fields and wraps it with the frame number,
 * type id and end marker. Sex, sample type and dilution have defaults of male, blood serum and 1
 * until their setters are called.
 */
package evtevex.laboratorio.interfaceamento.interfaces.advia1800.mensagens;

import evtevex.util.Funcoes;
import evtevex.util.StringUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class MensagemTestSelection implements IMensagemEnvio {
	
	private BaseEnvio base;
	private Tipos tipo;
	private String sampleId;
	private RegistrationData registrationData;
	private List<RequestTest> tests;
	/**
	 * Boxed so that an unset age stays null and is sent as a blank field.
	 */
	private Integer age;
	private Sex sex;
	private Date bloodSamplingDate;
	private SampleClassification sampleClassification;
	private float dilutionCoefficient;
	private String comment1;
	private String comment2;
	
	public enum RegistrationData {
		NEW_REQUEST("0"),
		TEST_ADDITION("1"),
		NO_REQUEST("2"),
		SAMPLE_DELETION("3");
		
		private String id;
		
		RegistrationData(final String id){
			this.id = id;
		}

		public String getId() {
			return id;
		}
	}
	
	public enum TestCondition {
		M_ANALYTICAL("M"),
		D_REANALYSIS("D"),
		U_REANALYSIS("U");
		
		private String id;
		
		TestCondition(final String id){
			this.id = id;
		}

		public String getId() {
			return id;
		}
	}
	
	public enum SampleClassification {
		BLOOD_SERUM("1"),
		URINE("2");
		
		private String id;
		
		SampleClassification(final String id){
			this.id = id;
		}

		public String getId() {
			return id;
		}
	}
	
	public enum Sex {
		MALE("M"),
		FEMALE("F");
		
		private String id;
		
		Sex(final String id){
			this.id = id;
		}

		public String getId() {
			return id;
		}
	}
	
	public MensagemTestSelection(final String sampleId, final RegistrationData registrationData) {
		this.tipo = Tipos.TEST_SELECTION;
		this.sex = Sex.MALE;
		this.sampleClassification = SampleClassification.BLOOD_SERUM;
		this.dilutionCoefficient = 1F;
		// A null sample ID throws NullPointerException here.
		this.sampleId = sampleId.trim();
		this.registrationData = registrationData;
		// One buffer per message, reused on every render.
		this.base = new BaseEnvio(tipo);
		this.tests = new ArrayList<MensagemTestSelection.RequestTest>();
		
	}

	/**
	 * No duplicate check: adding the same test twice sends it twice.
	 */
	public void addTest(final int testNumber , final TestCondition testCondition) {
		this.tests.add(new RequestTest(testNumber, testCondition));
	}
	
	public String getSampleId() {
		return sampleId;
	}
	public void setAge(final int age) {
		this.age = age;
	}

	public void setSex(final Sex sex) {
		this.sex = sex;
	}

	public void setBloodSamplingDate(final Date bloodSamplingDate) {
		this.bloodSamplingDate = bloodSamplingDate;
	}

	public void setSampleClassification(final SampleClassification sampleClassification) {
		this.sampleClassification = sampleClassification;
	}

	public void setDilutionCoefficient(final float dilutionCoefficient) {
		this.dilutionCoefficient = dilutionCoefficient;
	}

	public void setComment1(String comment1) {
		this.comment1 = StringUtil.removerAcentos(comment1);
	}

	public void setComment2(String comment2) {
		this.comment2 = StringUtil.removerAcentos(comment2);
	}
	
	@Override
	public String getTextoMensagem(int frameNumber, boolean finalFrame) {
		// Clears the buffer first so that repeated calls do not append a second copy of the
		// fields.
		base.limpa();
		base.addDataEspaco(1);
		base.addDataItem(2, "01");
		base.addDataItem(2, "01");
		// The test count goes in a three-character field, and addDataItem cuts any value longer
		// than its width.
		base.addDataItem(3, Funcoes.preencheZero(tests.size(), 3));
		base.addDataItem(1, "N");
		base.addDataItem(1, registrationData.getId());
		// IDs longer than 13 characters are truncated by addDataItem.
		base.addDataItem(13, sampleId);
		base.addDataEspaco(7);
		// A comment never set is null, which addDataItem turns into a blank 16-character field.
		base.addDataItem(16, comment1);
		base.addDataItem(16, comment2);
		base.addDataItem(1, sex.getId());
		// Unlike most fields, this uses the ESQUERDA orientation.
		base.addDataItem(3, age != null ? String.valueOf(age) : "", BaseEnvio.Orientacoes.ESQUERDA);
		base.addDataItem(8, bloodSamplingDate != null ? Funcoes.formataData("yyyyMMdd", bloodSamplingDate) : "");
		// Rounds to one decimal before formatting: 2.345 becomes Math.round(23.45) = 23, then 2.3,
		// sent as "2.3"; the default 1 becomes "1.0". Longer text such as "1000.0" is cut to four
		// characters, "1000".
		base.addDataItem(4, String.valueOf(Math.round(dilutionCoefficient * 10F) / 10F), BaseEnvio.Orientacoes.ESQUERDA);
		base.addDataItem(1, sampleClassification.getId());
		base.addDataItem(1, "1");
		// Each test adds four characters (a three-character number and a one-character condition)
		// in insertion order, so the count field above must match.
		for (RequestTest test :tests) {
			base.addDataItem(3, Funcoes.preencheZero(test.getTestNumber(), 3));
			base.addDataItem(1, test.getTestCondition().getId());
		}
		base.addDataEspaco(1);
		return base.getTextoMensagem(frameNumber, finalFrame);
	}

	@Override
	public Tipos getTipo() {
		return tipo;
	}
	
	@Override
	public String toString() {
		// Lists the tests through RequestTest.toString.
		return this.getClass().getSimpleName() + "[sampleId: " + sampleId + "; chemistryNumbers: " + StringUtil.implode(tests, ", ") + "]";
	}
	
	/**
	 * Private holder for one requested test number and its condition.
	 */
	private class RequestTest {
		
		private int testNumber;
		private TestCondition testCondition;
		
		public RequestTest(final int testNumber, final TestCondition testCondition) {
			this.testNumber = testNumber;
			this.testCondition = testCondition;
		}

		public int getTestNumber() {
			return testNumber;
		}

		public TestCondition getTestCondition() {
			return testCondition;
		}
		
		@Override
		public String toString() {
			return this.getClass().getSimpleName() + "[testNumber: " + testNumber + "; testCondition: " + testCondition + "]";
		}
		
	}

}
