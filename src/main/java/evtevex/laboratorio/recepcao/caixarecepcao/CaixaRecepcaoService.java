/*
 * Thin layer that forwards cashier updates and the paid-amount lookup to CaixaRecepcaoDao, passing
 * arguments and results through unchanged.
 */
package evtevex.laboratorio.recepcao.caixarecepcao;

import evtevex.comum.dados.DadosConvenios;
import evtevex.comum.dados.DadosExames;
import evtevex.comum.dados.DadosMaterial;
import evtevex.laboratorio.recepcao.caixa.Caixa;

import java.sql.SQLException;

public class CaixaRecepcaoService {
	
	/**
	 * Shared DAO reference. The two update methods replace it with a new instance on every call.
	 * buscaValorPago creates one only when none exists yet and otherwise reuses whichever instance
	 * the last call left.
	 */
	private CaixaRecepcaoDao caixaRecepcaoDao;
	
	public boolean atualizaRequisicao(Caixa caixa, String codigoFilial, String codigoRequisicao, boolean deviaGuiaRepasse) throws SQLException {
		caixaRecepcaoDao = new CaixaRecepcaoDao();
		return caixaRecepcaoDao.atualizarRequisicao(caixa, codigoFilial, codigoRequisicao, deviaGuiaRepasse);
	}
	
	public boolean atualizarExameRequisicao(DadosExames dadosExame, DadosMaterial dadosMaterial, DadosConvenios convenioRepasse, DadosConvenios caixaConvenioSelecionado, String codigoFilial, String codigoRequisicao, String tipoCalculo, boolean repasseSelecionado) throws SQLException {
		caixaRecepcaoDao = new CaixaRecepcaoDao();
		return caixaRecepcaoDao.atualizarExameRequisicao(dadosExame, dadosMaterial, convenioRepasse, caixaConvenioSelecionado, codigoFilial, codigoRequisicao, tipoCalculo, repasseSelecionado);
	}
	
	public ValorPagoVO buscaValorPago (String codigoFilial, String codigoRequisicao) throws SQLException {
		if (caixaRecepcaoDao == null) {
			caixaRecepcaoDao = new CaixaRecepcaoDao();
		}
		return caixaRecepcaoDao.buscaValorPago(codigoFilial, codigoRequisicao);
	}

}
