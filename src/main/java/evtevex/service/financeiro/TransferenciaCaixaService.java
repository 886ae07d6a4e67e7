/*
 * Passes a lancamento search straight to TransferenciaCaixaDao, which builds and runs the query.
 * The filters, including filtroDataIsHora and the date and hour bounds, reach it unchanged.
 */
package evtevex.service.financeiro;

import evtevex.model.dao.financeiro.TransferenciaCaixaDao;

import java.sql.SQLException;
import java.util.ArrayList;

public class TransferenciaCaixaService {
	
	private TransferenciaCaixaDao dao;
	
	public TransferenciaCaixaService() {
		this.dao = new TransferenciaCaixaDao();
	}

	public ArrayList pesquisaLancamento(String filial, String tipoLancamento, String conta, boolean filtroDataIsHora, String dataIni, String dataFim, String horaIni, String horaFim, String[] iNomeUsuario) throws SQLException{
		return dao.pesquisaLancamento(filial, tipoLancamento, conta, filtroDataIsHora, dataIni, dataFim, horaIni, horaFim, iNomeUsuario);
	}
	
}
