package evtevex.service.autocopia;

import evtevex.comum.exception.AutocopiaException;
import evtevex.model.dao.autocopia.AutocopiaDao;

import java.sql.SQLException;
import java.util.List;

/**
 * <strong>AutocopiaService</strong> - serviço para controle de autocópia no
 * <em>Paciente Web</em>.<br>
 * <p>
 * Seu objetivo é fornecer uma camada de serviço para as regras, validações e
 * recursos que estão relacionados à funcionalidade de autocópia no
 * <em>Paciente Web</em>. Daqui são chamados os respectivos DAOs para
 * executar as operações definidas por este serviço.
 * </p>
 */
public class AutocopiaService {

	/**
	 * Objeto para acessar a camada que realmente trabalha com banco de dados.
	 */
	private AutocopiaDao dao;

	/**
	 * Instanciar um objeto <em>AutocopiaService</em>.<p>
	 * Este construtor configura o DAO usado pelo serviço.
	 * @param dao Objeto <em>AutocopiaDao</em>
	 */
	private AutocopiaService(AutocopiaDao dao) {
		// The constructor is private, so instances come only from criar().
		this.dao = dao;
	}

	/**
	 * Obter os códigos das filiais que têm ativa a autocópia no
	 * <em>Paciente Web</em>.
	 * @return Lista com objetos <em>Integer</em>
	 * @throws AutocopiaException
	 */
	public List<Integer> getFiliaisPaciente() throws AutocopiaException {
		try {
			return dao.getFiliaisAutocopiaPaciente();
		} catch (SQLException e) {
			// The SQLException is swapped for the exception from erroAoConsultarParametro and is
			// not passed on, so callers see only that the lookup failed.
			throw AutocopiaException.erroAoConsultarParametro();
		}
	}

	/**
	 * Criar uma instância de <em>AutocopiaService</em>.
	 * 
	 * @return Objeto <em>AutocopiaService</em>
	 */
	public static AutocopiaService criar() {
		// Each call builds a new service with its own new AutocopiaDao.
		return new AutocopiaService(new AutocopiaDao());
	}

}
