/*
 * Doctor contact operations are passed straight to a MedicoContatoDao built in the constructor.
 * Unlike the other services here, it does not extend AbstractThreadService. Every call takes the
 * branch code first and lets SQLException propagate.
 */
package evtevex.service.cadastro;

import evtevex.model.dao.cadastro.MedicoContatoDao;
import evtevex.model.vo.cadastro.MedicoContatoVO;

import java.sql.SQLException;
import java.util.ArrayList;

public class MedicoContatoService {

	private MedicoContatoDao dao = null;
	
	public MedicoContatoService() {
		this.dao = new MedicoContatoDao();
	}

	public ArrayList<MedicoContatoVO> getContatosMedico(String filial, String crm, String conselho, String uf) throws SQLException {
		return this.dao.getContatosMedico(filial, crm, conselho, uf);
	}

	/**
	 * Returns whatever the DAO's getSequence yields, typed only as Object.
	 */
	public Object getSequence(String filial) throws SQLException {
		return this.dao.getSequence(filial);
	}
	
	public void atualizarDadosMedicoContato(String filial, MedicoContatoVO con) throws SQLException {
		this.dao.atualizarDadosMedicoContatos(filial, con);
	}
	
	public void removerContatoMedico(String filial, MedicoContatoVO con) throws SQLException {
		this.dao.removerContato(filial, con);
	}
}
