/*
 * Background thread that builds a result PDF for one request, Base64-encodes it and queues it with
 * DBUtil.insereExportaWeb. The insert is then committed on the thread's own Statement connection.
 * If an SQLException occurs, the connection is rolled back and the error is shown. The statement
 * is closed in every case.
 */
package evtevex.laboratorio.util.impressao;

import evtevex.comum.Conexao;
import evtevex.laboratorio.Laboratorio;
import evtevex.laboratorio.exportacao.integracao.IntegracaoUtil;
import evtevex.laboratorio.resultados.ImpressaoResultados;
import evtevex.laboratorio.resultados.RetornoImpressaoResultados;
import evtevex.util.DBUtil;
import evtevex.util.logger.ErrorLogger;

import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;

import org.apache.commons.codec.binary.Base64;

class ThreadExportaPDFWebImpressao extends Thread {

	private String filial,
				   requisicao,
				   codigoBaseWeb;

	public ThreadExportaPDFWebImpressao(String filial, String requisicao, String codigoBaseWeb) {
		// Minimum priority, so export work yields to other threads such as the UI.
		setPriority(MIN_PRIORITY);

		this.filial = filial;
		this.requisicao = requisicao;
		this.codigoBaseWeb = codigoBaseWeb;
	}

	public void run() {
		Statement
			st = Conexao.getStatement();

		try {
			// The list alternates names and values, giving six entries: codigoRequisicao, the
			// formatted code, codigoBase, the base code, resultadoPdfRequisicao and then the PDF
			// text.
			ArrayList<String>
				tmp = new ArrayList<String>();

			tmp.add("codigoRequisicao");
			tmp.add(IntegracaoUtil.formataCodigoRequisicao(filial, requisicao, st));

			tmp.add("codigoBase");
			tmp.add(codigoBaseWeb);

			tmp.add("resultadoPdfRequisicao");

			RetornoImpressaoResultados
				retorno = ImpressaoResultados.imprimirExamesPdfWeb(filial, requisicao, false);

		 	// When no result comes back, nothing is inserted or committed, but the finally block
		 	// still closes the statement.
		 	if(retorno != null) {
		 		String
		 			resultado = retorno.getResultadoPdfWeb() != null ? new Base64().encodeAsString(retorno.getResultadoPdfWeb()) : "";

		 		tmp.add(resultado);

		 		DBUtil.insereExportaWeb(filial, st, "requisicao", "A", tmp.toArray(new String[tmp.size()]));
				st.getConnection().commit();
			}

		}
		catch(SQLException ex) {
			try {
				// A failed rollback is only printed, so the original SQL error is still shown
				// afterwards.
				st.getConnection().rollback();
			}
			catch (Exception e) {
				e.printStackTrace();
			}
			ErrorLogger.mostraMensagem(Laboratorio.getInstancia(), ex.getMessage(), ex.getStackTrace(), "ThreadExportaPDFWeb: 4798");
		}
		finally {
			Conexao.fecharStatement(st);
		}
	}

}
