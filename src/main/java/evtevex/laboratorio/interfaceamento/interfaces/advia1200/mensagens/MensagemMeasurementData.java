/*
 * Decodes the data section of a received measurement-result frame into the sample id, inspection
 * date, two comments and a map of test results keyed by test number. All parsing happens in the
 * constructor, using character offsets taken from the configured old or new layout. Layout
 * mismatches are reported through the listener rather than thrown, and the constructor then
 * returns early with the remaining fields unset. Unexpected text in number fields, or data shorter
 * than the declared test count requires, still throws from parseInt, parseFloat or substring.
 */
package evtevex.laboratorio.interfaceamento.interfaces.advia1200.mensagens;

import evtevex.laboratorio.interfaceamento.interfaces.advia1200.InterfaceConfiguracao;
import evtevex.laboratorio.interfaceamento.interfaces.advia1200.InterfaceListener;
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

	public MensagemMeasurementData(BaseRecebimento baseRecebimento, InterfaceConfiguracao configuracao, InterfaceListener interfaceListener) {
		String data = baseRecebimento.getData();
		testsResultsByTestNumber = new HashMap<Integer, TestResult>();
		numberTests = Integer.parseInt(data.substring(5, 8));
		inspectionDate = Funcoes.stringToDate("yyyyMMdd", data.substring(8, 16));
		
		// The classification character is read from position 16 or 17 depending on a setting
		// separate from the layout flag checked below.
		if(configuracao.isNovaClassificacao()) {
			idClassification = IdClassification.getValueById(data.substring(16, 17));
		} else {
			idClassification = IdClassification.getValueById(data.substring(17, 18));
		}
		
		String sampleClassification = data.substring(16, 17);
		// A non-digit at 16 means the frame does not match the new layout.
		if(!Funcoes.isNumeric(sampleClassification) && configuracao.getNovoFormato()) {
			interfaceListener.fireExcecaoEncontrada("Mensagem com tamanho menor que o padrão verifique as configurações do Evtevex e tente habilitar a opção do novo formato!");
			return;
		}
		
		// For the old layout the digit check moves to position 22. An early return leaves sampleId
		// and both comments null and the result map empty.
		if(!configuracao.getNovoFormato()) {
			sampleClassification = data.substring(22, 23);
			if(!Funcoes.isNumeric(sampleClassification)) {
				interfaceListener.fireExcecaoEncontrada("Mensagem com tamanho menor que o padrão verifique as configurações do Evtevex e tente habilitar a opção do novo formato!");
				return;
			}
		}
		
		//Posições dos campos conforme o formato configurado na interface (antigo ou novo)
		int iSampleId = 24;
		int iComment1 = 38;
		int iComment2 = 54;
		int iTests = 94;
		int ip = 19;
		
		
		if(configuracao.getNovoFormato()) {
			iSampleId = 18;//Começo do sampleId
			iComment1 = 32;//Começo do Comment1
			iComment2 = 48;//Começo do Comment2
			iTests = 88;//Começo dos exames
			ip = 15;//Tamanho do bloco de cada exame
		}
		
		sampleId = data.substring(iSampleId, iSampleId + 13).trim();
		comment1 = data.substring(iComment1, iComment1 + 16).trim();
		comment2 = data.substring(iComment2, iComment2 + 16).trim();
				
		// Each test block starts at iTests plus one block width per index: in the new layout the
		// second test (i = 1) starts at 88 + 15 = 103, with its number in 103-105, its result in
		// 107-114 and its three-character mark in 115-117.
		for (int i = 0; i < numberTests; i++) {
			int iString = iTests + (ip * i);
			String test = data.substring(iString, iString + 3).trim();
			if(Funcoes.textoVazio(test)) {
				interfaceListener.fireExcecaoEncontrada("Bloco da mensagem de resultado sem o alternativo do exame " + data);
				continue;
			}
			int testNumber = Integer.parseInt(test);
			String resultString = data.substring(iString + 4, iString + 12).trim();
			String mark = data.substring(iString + 12, iString + 15);
			Float result = null;
			boolean overflow;

			// A result field of slashes marks an overflow with a null result; a blank field also
			// yields null, but with overflow false.
			if (resultString.contains("////////")) {
				overflow = true;
			} else {
				overflow = false;
				result = resultString.trim().isEmpty() ? null : Float.parseFloat(resultString);
			}
			// A repeated test number overwrites the earlier entry, so the map can hold fewer
			// results than numberTests.
			testsResultsByTestNumber.put(testNumber, new TestResult(result, mark, overflow));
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

	public class TestResult {

		private Float result;
		private String mark;
		private boolean overflow;
		public TestResult(Float result, String mark, boolean overflow) {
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
