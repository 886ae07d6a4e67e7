/*
 * Listener for the Sysmex UF1000i that plugs this package's RecordParser into the generic ASTM
 * listener, so incoming order and result records are handled by the custom parser. It also carries
 * the exam code that RecordParser uses to look up the lab order, and wraps request sending so
 * errors are shown instead of thrown. teste feeds a fixed session of framed ASTM lines (header,
 * patient, comments, one order, numeric and image results, terminator) through the equipment's
 * arruma and parse calls.
 */
package evtevex.laboratorio.interfaceamento.interfaces.sysmexuf1000i;

import evtevex.laboratorio.interfaceamento.exames.ExameMaterial;
import evtevex.laboratorio.interfaceamento.padroes.astm.InterfaceASTMListener;
import evtevex.util.logger.ErrorLogger;

public class InterfaceListener extends InterfaceASTMListener {

	/**
	 * RecordParser reads this public field by casting its equipment to this class and passes it as
	 * the alternate exam code when looking up the request and its LIS exam.
	 */
	public String NOME_EXAME = "HEMOG";

	protected String INSTRUMENT_NAME = "";
	protected String INSTRUMENT_SYSTEM_VERSION = "";

	/**
	 * The parser needs a back-reference to this listener before it is registered with the
	 * superclass, so records parsed later can reach the equipment and its settings.
	 */
	public InterfaceListener() {
		RecordParser record = new RecordParser();
		record.setInterfaceASTMListener(this);
		super.setASTMRecordParser(record);
	}

	/**
	 * Returns null for every error, so no translated message is supplied for this analyser.
	 */
	public String getErroTraduzido(String erro) {
		return null;
	}

	/**
	 * Delegates to the generic ASTM sending; any exception is reported through ErrorLogger with
	 * its text and stack trace rather than propagated, and the caller always gets an empty string
	 * back.
	 */
	public String enviarRequisicao(String pac_nome, String pac_sexo,
			String pac_idade, String data, String hora, String rackposition,
			String prioridade, String fil_codigo, String int_codigo,
			String req_codigo, String mco_codigo, String rec_codigo,
			String pac_exames, String acao) {
		try {
			super.enviarRequisicao(pac_nome, pac_sexo, pac_idade, data, hora,
					rackposition, prioridade, fil_codigo, int_codigo,
					req_codigo, mco_codigo, rec_codigo, pac_exames, acao);
		} catch (Exception ex) {
			ErrorLogger.mostraMensagem(null, ex.toString() + "\n"
					+ ex.getMessage(), ex.getStackTrace());
		}
		return "";
	}

	/**
	 * Builds one ExameMaterial per hematology parameter name, all sharing the given material code,
	 * so the result has 24 entries in the listed order.
	 */
	private ExameMaterial[] getAlternativos(int material) {
		String[] parametros = new String[] { "WBC", "RBC", "HGB", "HCT", "MCV",
				"MCH", "MCHC", "PLT", "NEUT%", "LYMPH%", "MONO%", "EO%",
				"BASO%", "NEUT#", "LYMPH#", "MONO#", "EO#", "BASO#", "RDW-SD",
				"RDW-CV", "PDW", "MPV", "P-LCR", "5PCT" };
		ExameMaterial[] alternativos = new ExameMaterial[parametros.length];
		for (int i = 0; i < parametros.length; i++) {
			alternativos[i] = new ExameMaterial(parametros[i], material);
		}
		return alternativos;
	}

	/**
	 * Each line is first passed through arruma, which turns the bracketed control-character names
	 * into the framed form parse expects, and the parse outputs are collected in order.
	 */
	public void teste() {
		StringBuilder tmp = new StringBuilder();
		String msg = "";

		String req = "010006398111";
		String prefixo = "[SP][SP][SP]";

		tmp.append(parse(equipamento
				.arruma("[STX]1H|\\^&|||UF-1000i^00-25_Build79D^14962^^^^05366719||||||||E1394-97[CR][ETX]B4[LINE][ACK]")));
		tmp.append(parse(equipamento
				.arruma("[STX]2P|1[CR][ETX]3F[LINE][ACK]")));
		tmp.append(parse(equipamento
				.arruma("[STX]3C|1[CR][ETX]33[LINE][ACK]")));
		// The order record carries the sample id inside its system SID; RecordParser takes that
		// component as the request code.
		tmp.append(parse(equipamento
				.arruma("[STX]4O|1||[SP][SP][SP][SP][SP]1^1^[SP][SP][SP][SP]"
						+ req + "^M|^^^^RBC\\^^^^WBC\\^^^^EC\\^^^^CAST\\^^^^BACT|||||||N||||||||||||||F[CR][ETX]C8[LINE][ACK]")));
		tmp.append(parse(equipamento
				.arruma("[STX]5C|1[CR][ETX]35[LINE][ACK]")));
		tmp.append(parse(equipamento
				.arruma("[STX]6R|1|^^^^RBC^1|12.1|/uL||N||||||20171205145149[CR][ETX]41[LINE][ACK]")));
		tmp.append(parse(equipamento
				.arruma("[STX]7R|2|^^^^WBC^1|5.0|/uL||N||||||20171205145149[CR][ETX]19[LINE][ACK]")));
		tmp.append(parse(equipamento
				.arruma("[STX]0R|3|^^^^EC^1|1.2|/uL||N||||||20171205145149[CR][ETX]BD[LINE][ACK]")));
		tmp.append(parse(equipamento
				.arruma("[STX]1R|4|^^^^CAST^1|0.14|/uL||N||||||20171205145149[CR][ETX]94[LINE][ACK]")));
		tmp.append(parse(equipamento
				.arruma("[STX]2R|5|^^^^BACT^1|3.5|/uL||N||||||20171205145149[CR][ETX]58[LINE][ACK]")));
		// Image results hold an ampersand-separated reference whose third part is a date folder
		// and whose fifth part is the PNG file name.
		tmp.append(parse(equipamento
				.arruma("[STX]3R|6|^^^^S_FLHxS_FSC|PNG&R&20171206&R&2017_12_05_14_51_01000130293_S_FLHxS_FSC.PNG|||N||||||20171205145149[CR][ETX]D0[LINE][ACK]")));
		tmp.append(parse(equipamento
				.arruma("[STX]4R|7|^^^^S_FLLxS_FSC|PNG&R&20171206&R&2017_12_05_14_51_01000130293_S_FLLxS_FSC.PNG|||N||||||20171205145149[CR][ETX]DA[LINE][ACK]")));
		tmp.append(parse(equipamento
				.arruma("[STX]5R|8|^^^^S_FLLWxS_FLLW2|PNG&R&20171206&R&2017_12_05_14_51_01000130293_S_FLLWxS_FLLW2.PNG|||N||||||20171205145149[CR][ETX]A0[LINE][ACK]")));
		tmp.append(parse(equipamento
				.arruma("[STX]6R|9|^^^^S_SSCxS_FSC|PNG&R&20171206&R&2017_12_05_14_51_01000130293_S_SSCxS_FSC.PNG|||N||||||20171205145149[CR][ETX]F4[LINE][ACK]")));
		tmp.append(parse(equipamento
				.arruma("[STX]7R|10|^^^^S_FSCWxS_FLLW|PNG&R&20171206&R&2017_12_05_14_51_01000130293_S_FSCWxS_FLLW.PNG|||N||||||20171205145149[CR][ETX]63[LINE][ACK]")));
		tmp.append(parse(equipamento
				.arruma("[STX]0R|11|^^^^B_FLHxB_FSC|PNG&R&20171206&R&2017_12_05_14_51_01000130293_B_FLHxB_FSC.PNG|||N||||||20171205145149[CR][ETX]B5[LINE][ACK]")));
		tmp.append(parse(equipamento
				.arruma("[STX]1R|12|^^^^B_FSCWxB_FSC|PNG&R&20171206&R&2017_12_05_14_51_01000130293_B_FSCWxB_FSC.PNG|||N||||||20171205145149[CR][ETX]69[LINE][ACK]")));
		tmp.append(parse(equipamento
				.arruma("[STX]2R|13|^^^^B_FLHxB_FSC2|PNG&R&20171206&R&2017_12_05_14_51_01000130293_B_FLHxB_FSC2.PNG|||N||||||20171205145149[CR][ETX]1D[LINE][ACK]")));
		tmp.append(parse(equipamento
				.arruma("[STX]3R|14|^^^^RBC-S_FSC|PNG&R&20171206&R&2017_12_05_14_51_01000130293_RBC-S_FSC.PNG|||N||||||20171205145149[CR][ETX]FF[LINE][ACK]")));
		tmp.append(parse(equipamento
				.arruma("[STX]4R|15|^^^^WBC-S_FSC|PNG&R&20171206&R&2017_12_05_14_51_01000130293_WBC-S_FSC.PNG|||N||||||20171205145149[CR][ETX]0B[LINE][ACK]")));
		tmp.append(parse(equipamento
				.arruma("[STX]5R|16|^^^^SPERM-S_FSC|PNG&R&20171206&R&2017_12_05_14_51_01000130293_SPERM-S_FSC.PNG|||N||||||20171205145149[CR][ETX]63[LINE][ACK]")));
		// The terminator record closes the session after all results have arrived.
		tmp.append(parse(equipamento
				.arruma("[STX]6L|1|N[CR][ETX]09[LINE][ACK][EOT]")));

	}

}
