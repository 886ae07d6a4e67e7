/*
 * Service wrapper that persists a list of completed result deliveries by handing it straight to
 * DadosEntregaDao.
 */
package evtevex.service.recepcao.entrega;

import evtevex.laboratorio.recepcao.util.ListaEntregas;
import evtevex.model.dao.recepcao.entrega.DadosEntregaDao;

import java.sql.SQLException;

public class DadosEntregaService {
	
	private DadosEntregaDao dao;
	
	/**
	 * Private, so instances come only from criar, which supplies the DAO.
	 */
	private DadosEntregaService(DadosEntregaDao dao) {
		this.dao = dao;
	}


	public void salvarDadosEntregas(ListaEntregas entregasRealizadas) throws SQLException {
		dao.salvarDadosEntregas(entregasRealizadas);
	}
	
	public static DadosEntregaService criar() {
		return new DadosEntregaService(DadosEntregaDao.criar());
		
	}

}
