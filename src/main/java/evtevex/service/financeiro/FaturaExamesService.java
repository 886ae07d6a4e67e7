/*
 * Service for billing exams per requisition that holds one FaturaExamesDao and passes everything
 * to it. The filter, date, hour and flag setters all target the same dao instance that builds the
 * requisition SQL in sqlRequisicoes, on a caller-supplied Statement, and reads a convenio's
 * invoice order type. insert picks a dao insert or a dao update depending on whether a record
 * already exists for the code.
 */
package evtevex.service.financeiro;

import evtevex.comum.dados.faturamento.DadosFaturamento;
import evtevex.model.dao.financeiro.FaturaExamesDao;
import evtevex.model.vo.financeiro.FaturaRequisicaoVO;

import java.sql.SQLException;
import java.sql.Statement;

public class FaturaExamesService {

	/**
	 * Each service object has its own dao, so settings made through one service object go to a dao
	 * that no other service object uses.
	 */
	private FaturaExamesDao dao = new FaturaExamesDao();

	public FaturaExamesService() {

	}

	/**
	 * The Statement belongs to the caller and is only passed through. The exibir-não-faturar
	 * choice can reach the dao both as this argument and through setExibirNaoFaturar.
	 */
	public String sqlRequisicoes(Statement st, String filial, String codigoConvenio, String codigoRequisicao,
			String guiaRequisicao, String guiaExames, boolean trazerFaturados,
			boolean isExibirNaoFaturar) throws Exception {
		return dao.sqlRequisicoes(st, filial, codigoConvenio, codigoRequisicao, guiaRequisicao,
				guiaExames, trazerFaturados, isExibirNaoFaturar);
	}

	public void setFiltroColeta(String[] filtroColeta) {
		dao.setFiltroColeta(filtroColeta);
	}

	public void setFiltroDestino(String[] filtroDestino) {
		dao.setFiltroDestino(filtroDestino);
	}

	public void setFiltroEstacao(String[] filtroEstacao) {
		dao.setFiltroEstacao(filtroEstacao);
	}

	public void setFiltroConvenio(String[] filtroConvenio) {
		dao.setFiltroConvenio(filtroConvenio);
	}

	public void setFiltroSetor(String[] filtroSetor) {
		dao.setFiltroSetor(filtroSetor);
	}

	public void setFiltroGrupo(String[] filtroGrupo) {
		dao.setFiltroGrupo(filtroGrupo);
	}

	public void setFiltroMedicoConselho(String[] filtroMedicoConselho) {
		dao.setFiltroMedicoConselho(filtroMedicoConselho);
	}

	public void setFiltroMedicoCrm(String[] filtroMedicoCrm) {
		dao.setFiltroMedicoCrm(filtroMedicoCrm);
	}

	public void setFiltroMedicoUF(String[] filtroMedicoUF) {
		dao.setFiltroMedicoUF(filtroMedicoUF);
	}

	public void setFiltroSituacao(String[] filtroSituacao) {
		dao.setFiltroSituacao(filtroSituacao);
	}

	public void setFiltroSituacaoExames(String[] filtroSituacaoExames) {
		dao.setFiltroSituacaoExames(filtroSituacaoExames);
	}

	public void setFiltroPaciente(String[] filtroPaciente) {
		dao.setFiltroPaciente(filtroPaciente);
	}

	public void setFiltroExame(String[] filtroExame) {
		dao.setFiltroExame(filtroExame);
	}

	public void setFiltroUnidadeSaude(String[] filtroUnidadeSaude) {
		dao.setFiltroUnidadeSaude(filtroUnidadeSaude);
	}
	
	public void setFiltroEmpresa(String[] filtroEmpresa) {
		dao.setFiltroEmpresa(filtroEmpresa);
	}

	public void setDataInicio(String dataInicio) {
		dao.setDataInicio(dataInicio);
	}

	public void setDataFim(String dataFim) {
		dao.setDataFim(dataFim);
	}

	public void setHoraInicio(String horaInicio) {
		dao.setHoraInicio(horaInicio);
	}

	public void setHoraFim(String horaFim) {
		dao.setHoraFim(horaFim);
	}

	public void setApenasConferidas(boolean apenasConferidas) {
		dao.setApenasConferidas(apenasConferidas);
	}

	/**
	 * The public name is plural, but it forwards to the dao's setApenasComResultado.
	 */
	public void setApenasComResultados(boolean apenasComResultado) {
		dao.setApenasComResultado(apenasComResultado);
	}

	public void setVerificarConferidos(boolean isVerificarConferidos) {
		dao.setVerificarConferidos(isVerificarConferidos);
	}

	public void setExibirNaoFaturar(boolean isExibirNaoFaturar) {
		dao.setExibirNaoFaturar(isExibirNaoFaturar);
	}

	public void setTextoFiltroConvenio(String textoFiltroConvenio) {
		dao.setTextoFiltroConvenio(textoFiltroConvenio);
	}

	public String getTextoFiltroConvenio() {
		return dao.getTextoFiltroConvenio();
	}

	/**
	 * Works as insert-or-update. buscaPorCodigo looks up the record for codigo, filial and dados;
	 * a null result means none exists and a new record is inserted, otherwise the found
	 * FaturaRequisicaoVO goes to update along with the same arguments.
	 */
	public void insert(String codigo, String filialPadrao, DadosFaturamento dados) throws SQLException {
		FaturaRequisicaoVO fatura = dao.buscaPorCodigo(codigo, filialPadrao, dados);
		if(fatura == null) {
			dao.insert(codigo, filialPadrao, dados);
		} else {
			dao.update(codigo, filialPadrao, dados, fatura);
		}
	}

	public String getTipoOrdemFaturaConvenio(Statement st, String filial, String convenio) throws SQLException {
		return dao.getTipoOrdemFaturaConvenio(st, filial, convenio);
	}

}
