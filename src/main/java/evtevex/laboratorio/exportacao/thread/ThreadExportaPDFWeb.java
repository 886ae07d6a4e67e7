/*
 * Runs on its own thread to build the results PDF of one requisition. The PDF is Base64-encoded
 * and stored, with the formatted requisition code and the web base code, as a "requisicao" export
 * record with operation "A". The work is then committed on the statement's connection. Only
 * SQLException is caught: it triggers a rollback and an error report. The statement is closed in
 * every case.
 */
package evtevex.laboratorio.exportacao.thread;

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

class ThreadExportaPDFWeb extends Thread { 

	private String filial;
	private String requisicao;
	private String codigoBaseWeb;
	
	 
	public ThreadExportaPDFWeb(String filial, String requisicao, String codigoBaseWeb) { 

		// Runs at minimum priority so that building the PDF competes less with other threads.
		setPriority(Thread.MIN_PRIORITY);
	    
		this.filial = filial;
		this.requisicao = requisicao;
		this.codigoBaseWeb = codigoBaseWeb;
	}
	
	public void run() {
		
		Statement st = Conexao.getStatement();
		
		try {
			
			ArrayList<String> tmp = new ArrayList<String>();
			
			tmp.add("codigoRequisicao");
			tmp.add(IntegracaoUtil.formataCodigoRequisicao(filial,requisicao,st));
			
			tmp.add("codigoBase");
			tmp.add(codigoBaseWeb);
			
			tmp.add("resultadoPdfRequisicao");
			RetornoImpressaoResultados retorno = ImpressaoResultados.imprimirExamesPdfWeb(filial, requisicao, false);
			// When no PDF bytes come back, an empty string is stored in place of the PDF.
			String resultado = retorno.getResultadoPdfWeb() != null ? new Base64().encodeAsString(retorno.getResultadoPdfWeb()) : "";
			tmp.add(resultado);
			
			DBUtil.insereExportaWeb(filial, st, "requisicao", "A", tmp.toArray(new String[tmp.size()]));

			st.getConnection().commit();
		}
		catch (SQLException ex)
		{
			try
			{
				st.getConnection().rollback();
			}
			catch (Exception e2){}
			
			ErrorLogger.mostraMensagem(Laboratorio.getInstancia(), ex.getMessage(), ex.getStackTrace(), "ThreadExportaPDFWeb: 4798");
		}
		finally
		{
			Conexao.fecharStatement(st);
		}
	}
}
