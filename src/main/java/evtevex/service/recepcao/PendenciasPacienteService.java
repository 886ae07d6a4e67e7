/*
 * Reads and updates a patient's pending items. It lists requisições and the exames of one
 * requisição, and writes changes to a requisição, an exame or a requisição's paid value. Each call
 * builds a new PendenciasPacienteDao, so no state is kept between calls.
 */
package evtevex.service.recepcao;

import evtevex.model.dao.recepcao.PendenciasPacienteDao;
import evtevex.model.vo.recepcao.PendenciasPacienteVO;

import java.sql.SQLException;
import java.util.ArrayList;

public class PendenciasPacienteService {

	/**
	 * Returns a raw ArrayList, whose element type is left to the DAO. codigoFilial, codigoPaciente
	 * and codigo are passed through as text.
	 */
	public ArrayList getListaRequisicao(String codigoFilial, String codigoPaciente, String codigo) throws SQLException {
		return new PendenciasPacienteDao().getListaRequisicao(codigoFilial, codigoPaciente, codigo);
	}

	public ArrayList getListaExame(String codigoFilialRequisicao, String codigoRequisicao) throws SQLException {
		return new PendenciasPacienteDao().getListaExame(codigoFilialRequisicao, codigoRequisicao);
	}

	public void atualizaRequisicao(PendenciasPacienteVO pendenciasPacienteVO) throws SQLException {
		new PendenciasPacienteDao().atualizaRequisicao(pendenciasPacienteVO);
	}

	public void atualizaExame(PendenciasPacienteVO pendenciasPacienteVO) throws SQLException {
		new PendenciasPacienteDao().atualizaExame(pendenciasPacienteVO);
	}

	/**
	 * Separate from atualizaRequisicao, so the paid value can be written without the other
	 * requisição fields.
	 */
	public void atualizaValorPagoRequisicao(PendenciasPacienteVO pendenciasPacienteVO) throws SQLException {
		new PendenciasPacienteDao().atualizaValorPagoRequisicao(pendenciasPacienteVO);
	}
}
