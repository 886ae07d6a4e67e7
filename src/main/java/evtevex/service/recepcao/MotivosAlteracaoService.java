/*
 * Both methods reject blank filial or requisicao codes, trim them, and then query through a new
 * MotivosAlteracaoDao created for each call.
 */
package evtevex.service.recepcao;

import evtevex.model.dao.recepcao.MotivosAlteracaoDao;
import evtevex.model.vo.recepcao.MotivosAlteracaoVO;
import evtevex.util.Funcoes;

import java.sql.SQLException;

/**
 * Classe de logica de negocio para motivos de alteracao
 */
public class MotivosAlteracaoService {

	/**
	 * Checa se existe registros de alteracao por requisicao
	 */
	public boolean isContemRegistros(String codigoFilial, String codigoRequisicao) throws SQLException {
		// Blank keys are treated as having no records, so no query runs.
		if (Funcoes.textoVazio(codigoFilial) || Funcoes.textoVazio(codigoRequisicao)) {
			return false;
		}

		codigoFilial = codigoFilial.trim();
		codigoRequisicao = codigoRequisicao.trim();

		return new MotivosAlteracaoDao().isContemRegistros(codigoFilial, codigoRequisicao);
	}

	/**
	 * Busca motivos de alteracao
	 */
	public MotivosAlteracaoVO[] buscarMotivos(String codigoFilial, String codigoRequisicao) throws SQLException {

		// Returns an empty array, not null, for blank keys; the DAO only receives trimmed codes.
		if (Funcoes.textoVazio(codigoFilial) || Funcoes.textoVazio(codigoRequisicao)) {
			return new MotivosAlteracaoVO[] {};
		}

		codigoFilial = codigoFilial.trim();
		codigoRequisicao = codigoRequisicao.trim();

		return new MotivosAlteracaoDao().buscarMotivos(codigoFilial, codigoRequisicao);
	}
}
