/*
 * Formats the ASTM patient and order records sent to the instrument and splits the test ID
 * component of incoming result records, reusing the Smart Prime listener for everything else. The
 * constructor links this package's RecordParser back to this listener and registers it with the
 * parent, so received records go through that parser. The order record stamps the time from
 * getCurrentMoment twice. teste replays a fixed sample message through the same parse path.
 */
package evtevex.laboratorio.interfaceamento.interfaces.smart200;

import evtevex.laboratorio.interfaceamento.exames.ExameMaterial;
import evtevex.util.Funcoes;
import evtevex.util.StringUtil;
import evtevex.util.logger.ErrorLogger;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * Classe que faz o parsing dos resultados recebidos
 */
public class InterfaceListener extends evtevex.laboratorio.interfaceamento.interfaces.smartprime.InterfaceListener {
	
	public InterfaceListener() {
		RecordParser record = new RecordParser();
		record.setInterfaceASTMListener(this);
		super.setASTMRecordParser(record);
	}
	
	@Override
	protected String getOrderRecord(int order_sequence, String sampleId, String sampleTray, String samplePos, String codBarra, ExameMaterial[] alternativos, String prioridade, String tipoAmostra, String reportType) {
		StringBuilder record = new StringBuilder("O|");
		record.append(order_sequence).append("|");
		
		record.append(sampleId).append("^");
		record.append(sampleTray).append("^");
		record.append(samplePos).append("|");	
		
		record.append(codBarra).append("|");
		// The test list is written only when the first slot is non-null. Each non-null entry then
		// adds its array index and exam name, so exams A and B in slots 0 and 2 give "0^A^2^B^". A
		// null first slot leaves the field empty even if later slots are filled.
		if (alternativos != null && alternativos[0] != null) {
			for (int i = 0; i < alternativos.length; i++) {
				if (alternativos[i] != null) {
					record.append(i);
					record.append("^");
					record.append(alternativos[i].getNomeExame()).append("^");
				}
			}
		}
		
		record.append("|");
		record.append(prioridade).append("|");
		record.append(getCurrentMoment()).append("|");
		record.append(getCurrentMoment()).append("|");
		record.append(StringUtil.repeteCaractere('|', 7));
		record.append(tipoAmostra).append("|");
		record.append(StringUtil.repeteCaractere('|', 9));
		record.append(reportType).append("|");
		record.append(StringUtil.repeteCaractere('|', 4));
		
		record.append('\r');
		return record.toString();
	}
	
	public static String getCurrentMoment() {
		// The pattern puts the day before the month, so 6 July 2018 at 13:02:17 becomes
		// "20180607130217".
		return new SimpleDateFormat("yyyyddMMHHmmss").format(new Date(System.currentTimeMillis()));
	}
	
	@Override
	protected String getPatientRecord(int patient_sequence, String patient_id, String pac_nome, String pac_nome2, String pac_nome3, String pac_sexo, Date dataNasc) {
		StringBuilder record = new StringBuilder("P|");
		record.append(patient_sequence).append("|");
		record.append((patient_id == null ? "" : patient_id));
		record.append("||"); //Não tem attendant id
		// Each name part is trimmed, so all three must be non-null; a null patient id or birth
		// date only leaves its field empty.
		record.append(pac_nome.trim()).append("^").append(pac_nome2.trim()).append("^").append(pac_nome3.trim()).append("||");
		record.append(dataNasc == null ? "" : Funcoes.formataData("yyyyMMdd", dataNasc)).append("|");
		record.append(pac_sexo).append("||||||||||||||||||||||||||");
		record.append('\r');
		return record.toString();
	}
	
	@Override
	public Map<Integer, String> parseResultTestIDField(String test_id_field) {
		try {
			StringBuilder temp = StringUtil.preencheStringOcorrencias(new StringBuilder(test_id_field),5,'^',0);
			Map<Integer, String> components = new	HashMap<Integer, String>();
			// Components are read by position: 0 test ID, 1 item number, 2 type, 3 name, 4 item
			// name, 5 dilution. For "^^^CreaBI" the name is "CreaBI". The -1 limit keeps empty
			// trailing components.
			String[] tokens = temp.toString().split("\\^",-1);
			components.put(TEST_ID, tokens[0]);
			components.put(TEST_NAME, tokens[3]);
			components.put(TEST_TYPE, tokens[2]);
			components.put(TEST_ITEM_NUMBER, tokens[1]);
			components.put(TEST_ITEM_NAME, tokens[4]);
			components.put(TEST_DILUTION, tokens[5]);
			
			return components;
		}
		catch (Exception ex) {
			// Any failure, such as too few components to read, is logged and yields null instead
			// of a map.
			ErrorLogger.mostraMensagem(null, ex.getMessage(), ex.getStackTrace(), "AbstractASTMInterfaceamento: parse de Test ID Field (Result Frame)");
			return null;
		}
	}
	
	@Override
	public void teste() {
		// Replays header, patient, order, two result and terminator frames, as the instrument
		// would send them, through arruma and parse.
		parse(equipamento.arruma("[STX]1H|\\^&|||Tecom^3.6^11052213||||||||E-1394-97|20180706130217[CR][ETX]35[LINE]"));
		parse(equipamento.arruma("[STX]2P|1||0100041879||PACIENTE^EXEMPLO^|||F||||||41^Y[CR][ETX]8D[LINE]"));
		parse(equipamento.arruma("[STX]3O|1|0100054900^002^^^|Tecom[SP]100^||S|20180607130217|||||||||1||||||||||O[CR][ETX]87[LINE]"));
		parse(equipamento.arruma("[STX]4R|1|^^^CreaBI|0.60|mg/dL|0.00^100.00|N||F||||20180706130217[CR][ETX]C3[LINE]"));
		parse(equipamento.arruma("[STX]5R|2|^^^COLbt|69.38|mg/dL|0.00^100.00|N||F||||20180706130217[CR][ETX]B5[LINE]"));
		parse(equipamento.arruma("[STX]6L|1|N[CR][ETX]09[LINE]"));
	}
	
}
