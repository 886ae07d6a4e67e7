package evtevex.service.cadastro.auxiliares;

import evtevex.comum.Variaveis;
import evtevex.laboratorio.Laboratorio;
import evtevex.model.dao.cadastro.auxiliares.TermoConsentimentoDao;
import evtevex.model.utils.ThreadDaoException;
import evtevex.model.vo.cadastro.auxiliares.ModeloTermoConsentimentoVO;
import evtevex.model.vo.cadastro.auxiliares.TermoConsentimentoVO;
import evtevex.model.vo.recepcao.RequisicaoVO;
import evtevex.service.recepcao.RequisicaoService;
import evtevex.util.logger.ErrorLogger;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.stream.Collectors;

/**
 * Stand-alone wrapper over TermoConsentimentoDao, outside the AbstractThreadService hierarchy. Its
 * DAO is created once per instance and never replaced.
 */
public class TermoConsentimentoService {

	private final TermoConsentimentoDao dao;
	
	public TermoConsentimentoService() {
		dao = new TermoConsentimentoDao();
	}

	/**
	 * Always queries the default branch, and SQLException reaches the caller.
	 */
	public List<TermoConsentimentoVO> getTermosAtivos() throws SQLException { return dao.getTermos(Variaveis.filialPadrao); }

	public List<String> getDescricaoTermos() {
		// Starting with an empty list means a failed query yields an empty description list rather
		// than null.
		List<TermoConsentimentoVO> listaTermos = new ArrayList<TermoConsentimentoVO>();
		try {
			listaTermos = dao.getTermos(Variaveis.filialPadrao);
		} catch (SQLException e1) {
			// The error is shown to the user and execution continues with the empty list.
			ErrorLogger.mostraMensagem(Laboratorio.getInstancia(), e1.getMessage(), e1.getStackTrace());
		}
		// One description per term, in the order the DAO returned them; null descriptions are
		// kept.
		return listaTermos.stream().map(termo -> termo.getDescricao()).collect(Collectors.toList());
	}
	
	/**
	 * Busca a requisição pela filial e pelo código informados.
	 * 
	 * @param filial {@code String} filial da requisição à ser pesquisada
	 * @param codigoReq {@code String} número da requisição à ser pesquisada.
	 * @return a requisição encontrada, ou {@code null} em caso de erro.
	 */
	private RequisicaoVO getRequisicaoVO(String filial, String codigoReq) {
		RequisicaoService requisicaoService = new RequisicaoService();
		RequisicaoVO requisicao = null;
		try {
			// Lookup key is fil_codigo plus req_codigo. On ThreadDaoException the trace is printed
			// and null is returned.
			HashMap<String, Object> chave = new HashMap<String, Object>();
			chave.put("fil_codigo", filial);
			chave.put("req_codigo", codigoReq);
			requisicao = (RequisicaoVO) requisicaoService.getVO(chave);
		} catch (ThreadDaoException e) {
			
			e.printStackTrace();
		}
		return requisicao;
		
	}
	
	public TermoConsentimentoVO getTermoConsentimento(String filial, int codigo) throws SQLException {
		return dao.getTermoConsentimento(filial, codigo);
	}

    /**
     * Busca os modelos de termo de consentimento da filial e do código informados.
     * 
     * @param filial
     * 		<dd><b>(String)</b></dd>
     * 		<dd>Filial correspondente ao modelo </dd>
     * @param codigo
     * 		<dd><b>(String)</b></dd>
     * @return 
     * 		<dd><b>(ArrayList<ModeloTermoConsentimentoVO>)</b></dd>
     * 		<dd>ArrayList de modelos de Termo de Consentimento encontrados.</dd> 
     */
	public ArrayList<ModeloTermoConsentimentoVO> buscarModelosTermo(String filial, String codigo) throws Exception {
		return dao.buscarModelosTermo(filial, codigo);
	}

	public ModeloTermoConsentimentoVO copiaModeloSelecionado(String filial, String codigoModelo, String codigo)
			throws SQLException {
		return dao.pesquisarModeloSelecionado(filial, codigoModelo, codigo);
	}

	/**
	 * Retorna o tipo do termo do modelo informado.
	 */
	public String getTipoTermo(String filial, String codigoModelo, String codigo) {
		// Unlike the other DAO calls here, this one declares no checked exception.
		return dao.getTipoTermo(filial, codigoModelo, codigo);
	}

	public ArrayList<Integer> getQtdTermosDisponiveis(String filial) throws Exception {
		return dao.getQtdTermosDisponiveis(filial);
	}
	
}
