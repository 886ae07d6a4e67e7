/*
 * Builds the outgoing test selection frame for one sample. The constructor fixes the sample id and
 * registration kind, and addTest and the setters collect the tests and patient data.
 * getTextoMensagem then serializes everything into fixed-width fields through a BaseEnvio,
 * clearing its buffer first so it can be repeated for a new frame number without duplicating data.
 * Unset values fall back to male, blood serum and a dilution of 1.0, while null comments, age or
 * date become blank fields.
 */
package evtevex.laboratorio.interfaceamento.interfaces.advia1200.mensagens;

import evtevex.util.Funcoes;
import evtevex.util.StringUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class MensagemTestSelection implements IMensagemEnvio {

	private BaseEnvio base;
	private Tipos tipo = Tipos.TEST_SELECTION;

	private String sampleId;
	private RegistrationData registrationData;
	
	private List<RequestTest> tests;
	private Integer age;
	private Sex sex = Sex.MALE;
	private Date bloodSamplingDate;
	private SampleClassification sampleClassification = SampleClassification.BLOOD_SERUM;
	private float dilutionCoefficient = 1.0F;
	private String comment1;
	private String comment2;

	public enum TestCondition {
		M_ANALYTICAL("M"),
		D_REANALYSIS("D"),
		U_REANALYSIS("U");

		private String id;

		private TestCondition(String id) {
			this.id = id;
		}

		public String getId() {
			return id;
		}
	}
	public enum RegistrationData {
		NEW_REQUEST("0"),
		TEST_ADDITION("1"),
		NO_REQUEST("2"),
		SAMPLE_DELETION("3");

		private String id;

		private RegistrationData(String id) {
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

		private Sex(String id) {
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

		private SampleClassification(String id) {
			this.id = id;
		}

		public String getId() {
			return id;
		}
	}

	public MensagemTestSelection(String sampleId, RegistrationData registrationData) {
		// Calling trim here means a null sample id fails at construction.
		this.sampleId = sampleId.trim();
		this.registrationData = registrationData;
		base = new BaseEnvio(tipo);
		tests = new ArrayList<MensagemTestSelection.RequestTest>();
	}

	public void addTest(int testNumber, TestCondition testCondition) {
		tests.add(new RequestTest(testNumber, testCondition));
	}
	public String getSampleId() {
		return sampleId;
	}
	public void setAge(int age) {
		this.age = age;
	}
	public void setSex(Sex sex) {
		this.sex = sex;
	}
	public void setBloodSamplingDate(Date bloodSamplingDate) {
		this.bloodSamplingDate = bloodSamplingDate;
	}
	public void setSampleClassification(SampleClassification sampleClassification) {
		this.sampleClassification = sampleClassification;
	}
	public void setDilutionCoefficient(float dilutionCoefficient) {
		this.dilutionCoefficient = dilutionCoefficient;
	}
	public void setComment1(String comment1) {
		this.comment1 = StringUtil.removerAcentos(comment1);
	}
	public void setComment2(String comment2) {
		this.comment2 = StringUtil.removerAcentos(comment2);
	}

	/**
	 * Obtem o texto da mensagem
	 * @param frameNumber número do frame
	 * @param finalFrame indica se é o último frame
	 * @return String - Texto da mensagem
	 */
	@Override
	public String getTextoMensagem(int frameNumber, boolean finalFrame) {
		base.limpa();
		// The fixed header adds up to 80 characters (1+2+2+3+1+1+13+7+16+16+1+3+8+4+1+1). Each
		// test then adds 4 and one trailing space follows, so two tests give 89 data characters.
		base.addDataEspaco(1);
		base.addDataItem(2, "01");//system id
		base.addDataItem(2, "01");
		base.addDataItem(3, Funcoes.preencheZero(tests.size(), 3));//quantidade de testes
		base.addDataItem(1, "N");//sempre inserir N
		base.addDataItem(1, registrationData.getId());//dados do registro
		base.addDataItem(13, sampleId);//codigo do sampleId
		base.addDataEspaco(7);
		base.addDataItem(16, comment1);//comentario do sampleId
		base.addDataItem(16, comment2);//comentario 2 do sampleId
		base.addDataItem(1, sex.getId());
		// Age and the dilution use the ESQUERDA padding orientation, unlike the default DIREITA
		// used by the other fields.
		base.addDataItem(3, age != null ? String.valueOf(age) : "", BaseEnvio.Orientacoes.ESQUERDA);
		base.addDataItem(8, bloodSamplingDate != null ? Funcoes.formataData("yyyyMMdd", bloodSamplingDate) : "");
		// The coefficient is rounded to one decimal place: 1.25 becomes round(12.5) = 13, then
		// 1.3, written as "1.3". A longer text is cut to the four-character field by addDataItem.
		base.addDataItem(4, String.valueOf(Math.round(dilutionCoefficient * 10F) / 10F), BaseEnvio.Orientacoes.ESQUERDA);
		base.addDataItem(1, sampleClassification.getId());
		base.addDataItem(1, "1");//Report Type
		for (RequestTest test : tests) {
			base.addDataItem(3, Funcoes.preencheZero(test.getTestNumber(), 3));//Codigo do Teste
			base.addDataItem(1, test.getTestCondition().getId());//Condição do teste
		}
		base.addDataEspaco(1);
		
		// BaseEnvio wraps the data with STX, the frame number and the type code O, then appends
		// ETX or ETB, two spaces and the line terminator.
		return base.getTextoMensagem(frameNumber, finalFrame);
	}

	@Override
	public Tipos getTipo() {
		return tipo;
	}

	@Override
	public String toString() {
		// Lists the sample id and each requested test through RequestTest.toString.
		return getClass().getSimpleName() + "[sampleId: " + sampleId + "; chemistryNumbers: " + StringUtil.implode(tests, ", ") + "]";
	}

	/**
	 * Pairs a test number with its analysis condition; each one serializes as a three-character
	 * test code plus one condition character.
	 */
	private class RequestTest {

		private int testNumber;
		private TestCondition testCondition;
		private int material;

		public RequestTest(int testNumber, TestCondition testCondition) {
			super();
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
			return getClass().getSimpleName() + "[testNumber: " + testNumber + "; testCondition: " + testCondition + "]";
		}
	}
}
