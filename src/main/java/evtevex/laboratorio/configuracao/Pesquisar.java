/*
 * A background thread runs one query on a given statement and builds an ExameImpressao from each
 * row. Each exam is handed to every listener as it is read. When at least one row was loaded, the
 * whole list goes to Impressao to print. Listeners always get pesquisaFinalizada in the finally
 * block. The listener list is a plain ArrayList read from this thread, so listeners should be
 * added before start.
 */
package evtevex.laboratorio.configuracao;

import evtevex.comum.Conexao;
import evtevex.util.logger.ErrorLogger;

import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;

class Pesquisar extends Thread {

	Statement st;
	String sql;
	ArrayList<PesquisaFinalizada> listener = new ArrayList<PesquisaFinalizada>();
	ArrayList<ExameImpressao> examesImpressao = new ArrayList<ExameImpressao>();

	public Pesquisar(Statement st, String sql) {
		super("Thread impressao de modelos");
		this.st = st;
		this.sql = sql;
	}

	public void run() {

		try {

			// All the columns read below must be present in the query result, or getString/getInt
			// throws and the loop stops.
			ResultSet rs = Conexao.executeQuery(st, sql);

			/* Carrega os exames retornados pela consulta. */
			while (rs.next()) {

				ExameImpressao exa = new ExameImpressao();

				exa.fil_codigo = rs.getString("fil_codigo");
				exa.exa_codigo = rs.getString("exa_codigo");
				exa.mco_codigo = rs.getString("mco_codigo");
				exa.lay_codigo = rs.getString("lay_codigo");
				exa.ela_idadeini = rs.getString("ela_idadeini");
				exa.ela_idadefim = rs.getString("ela_idadefim");
				exa.ela_idadeinitipo = rs.getString("ela_idadeinitipo");
				exa.ela_idadefimtipo = rs.getString("ela_idadefimtipo");

				exa.met_codigo = rs.getString("met_codigo");
				exa.mco_descricao = rs.getString("mco_descricao");
				exa.met_descricao = rs.getString("met_descricao");
				exa.elm_formato = rs.getString("elm_formato");

				exa.exa_descricao = rs.getString("exa_descricao");

				exa.lay_descricao = rs.getString("lay_descricao");

				exa.emc_pagina = rs.getInt("emc_pagina");
				exa.emc_ordem = rs.getInt("emc_ordem");

				// The exam is stored before listeners are told, so the printed list includes every
				// row a listener saw.
				examesImpressao.add(exa);

				for (PesquisaFinalizada p : listener) {
					p.examePesquisado(exa);
				}

			}

			// Só imprime se houver exames
			if (examesImpressao.size() > 0) {
				// An empty result prints nothing, but listeners still get pesquisaFinalizada.
				Impressao impressao = new Impressao(examesImpressao);
				impressao.imprimir();
			}
		}
		catch (Exception e) {
			// Query and printing errors are both reported here with no parent component; the rows
			// already sent to listeners are not taken back.
			ErrorLogger.mostraMensagem(null, e.getMessage(), e.getStackTrace(), "ImprimirLayoutExame (352)");
		}
		finally {
			for (PesquisaFinalizada p : listener) {
				p.pesquisaFinalizada();
			}
		}

	}

	/**
	 * Ignores a listener that is already registered, by equals, so none is notified twice.
	 */
	public void addPesquisaFinalizada(PesquisaFinalizada p) {
		if (!listener.contains(p)) {
			listener.add(p);
		}
	}

}
