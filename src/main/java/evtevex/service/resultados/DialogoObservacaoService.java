/*
 * Pass-through that loads a requisition's observation data through DialogoObservacaoDAO on the
 * caller's Statement, adding no logic.
 */
package evtevex.service.resultados;

import evtevex.model.dao.resultados.DialogoObservacaoDAO;
import evtevex.model.vo.recepcao.RequisicaoVO;

import java.sql.Statement;

public class DialogoObservacaoService {

	public RequisicaoVO carregarObservacao(Statement st, String fil_codigo,
			String req_codigo) throws Exception {
		return new DialogoObservacaoDAO().carregarObservacao(st, fil_codigo,
				req_codigo);
	}

}
