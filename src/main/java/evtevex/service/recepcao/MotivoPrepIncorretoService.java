/*
 * Validates and trims the filial and requisicao codes, then asks a new MotivoPrepIncorretoDao for
 * the matching motives.
 */
package evtevex.service.recepcao;

import evtevex.model.dao.recepcao.MotivoPrepIncorretoDao;
import evtevex.model.vo.recepcao.MotivoPrepIncorretoVO;
import evtevex.util.Funcoes;

import java.sql.SQLException;

/**
 * Classe com logica de negocio para Motivo de prep incorreto
 */
public class MotivoPrepIncorretoService {

	/**
	 * Retorna conjunto de motivos de prep incorreto
	 */
	public MotivoPrepIncorretoVO[] buscarMotivoPrepIncorreto(String codigoFilial, String codigoRequisicao,
			int codigoMaterial, String codExameSelecionado) throws SQLException {

		// A null or blank filial or requisicao yields an empty array rather than null, so callers
		// can iterate the result without a check; material and exame are not validated.
		if (Funcoes.textoVazio(codigoFilial) || Funcoes.textoVazio(codigoRequisicao)) {
			return new MotivoPrepIncorretoVO[] {};
		}

		codigoFilial = codigoFilial.trim();
		codigoRequisicao = codigoRequisicao.trim();

		MotivoPrepIncorretoDao dao = new MotivoPrepIncorretoDao();

		return dao.buscarMotivoPrepIncorreto(codigoFilial, codigoRequisicao, codigoMaterial, codExameSelecionado);
	}
}
