/*
 * ASTM listener for this analyzer that owns a RecordParser, which calls back into it while
 * parsing. enviarRequisicao sends nothing to the instrument in this code; it only marks each
 * listed exam's status in the database, archives the SQL and shows a confirmation.
 */
package evtevex.laboratorio.interfaceamento.interfaces.hecoplus;

import evtevex.comum.Conexao;
import evtevex.laboratorio.interfaceamento.exames.ExameMaterial;
import evtevex.laboratorio.interfaceamento.padroes.astm.InterfaceASTMListener;
import evtevex.util.logger.ErrorLogger;

import java.sql.Statement;

public class InterfaceListener extends InterfaceASTMListener {
	/**
	 * RecordParser reads this as the exam code it looks up for every incoming sample.
	 */
	public String NOME_EXAME = "HEMOG";

	protected String INSTRUMENT_NAME = "";
	protected String INSTRUMENT_SYSTEM_VERSION = "";

	public InterfaceListener() {
		super();

		// The parser gets its back-reference before it is registered, so its callbacks reach this
		// listener.
		RecordParser record = new RecordParser();
		record.setInterfaceASTMListener(this);
		super.setASTMRecordParser(record);
	}

	public String getErroTraduzido (String erro)
	{
		return null;
	}

	public String enviarRequisicao(String pac_nome, String pac_sexo, String pac_idade, String data, String hora, String rackposition,
			String prioridade, String fil_codigo, String int_codigo, String req_codigo, String mco_codigo,
			String rec_codigo, String pac_exames, String acao) {
		try {
			Statement st = Conexao.getStatement();

			// Exam codes arrive separated by spaces, and a limit of 0 drops trailing empty
			// strings.
			String[] exms = pac_exames.split(" ", 0);

			for (String s : exms) {
				// Status 1 is used when acao is "N" and 3 for any other action, so acao must not
				// be null.
				atualizarSituacaoExame(st, fil_codigo, req_codigo, rec_codigo,
						s, mco_codigo, int_codigo, null, acao.equals("N") ? 1
								: 3);
			}
			Conexao.fecharStatement(st);

			Conexao.arquivaSQL();

			fireMensagemEnviada("Pedido(s) enviado(s) com sucesso para "
					+ pac_nome, 0, 10000);

			return "Enviando requisição de " + pac_nome;
		} catch (Exception ex) {
			// On any failure the error is shown and an empty string is returned instead of the
			// status message.
			ErrorLogger.mostraMensagem(null, ex.toString() + "\n" + ex.getMessage(),
					ex.getStackTrace());
			return "";
		}
	}

    @SuppressWarnings("unused")
	private ExameMaterial[] getAlternativos (int material) {

        String[] parametros = { "WBC", "RBC", "HGB", "HCT", "MCV", "MCH", "MCHC", "PLT", "NEUT%", "LYMPH%", "MONO%", "EO%", "BASO%", "NEUT#","LYMPH#", "MONO#","EO#", "BASO#", "RDW-SD","RDW-CV", "PDW",
                "MPV", "P-LCR", "5PCT" };

        ExameMaterial[] alternativos = new ExameMaterial[parametros.length];

        for (int i = 0; i < parametros.length; i++) {
            alternativos[i] = new ExameMaterial(parametros[i], material);
        }

        return alternativos;
    }
}
