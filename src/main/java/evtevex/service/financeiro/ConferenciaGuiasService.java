/*
 * Thin service that passes requisition-data and grouped-exam updates, and a requisition-user
 * insert, to one ConferenciaGuiasDAO. It hands the Registro rows over unchanged and lets the dao's
 * ParseException and SQLException propagate.
 */
package evtevex.service.financeiro;

import evtevex.model.dao.financeiro.ConferenciaGuiasDAO;
import evtevex.util.tabela.Registro;

import java.sql.SQLException;
import java.text.ParseException;

public class ConferenciaGuiasService {

	private ConferenciaGuiasDAO dao = new ConferenciaGuiasDAO();
	
	public void updateDadosRequisicao(Registro req) throws ParseException, SQLException {
		dao.updateDadosRequisicao(req);
	}

	public void insertRequisicaoUsuario(Registro req) throws SQLException {
		dao.insertRequisicaoUsuario(req);
	}

	public void atualizaDadosExamesAgrupados(Registro req, Registro exame) throws ParseException, SQLException {
		dao.atualizaDadosExamesAgrupados(req, exame);
	}
	
}
