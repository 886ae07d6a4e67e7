package evtevex.service.financeiro;

import evtevex.comum.Conexao;
import evtevex.comum.Variaveis;
import evtevex.laboratorio.Laboratorio;
import evtevex.model.AbstractThreadBean;
import evtevex.model.bean.financeiro.AgrupamentoBean;
import evtevex.model.bean.financeiro.ReceberPagarBean;
import evtevex.model.bean.financeiro.ReceberPagarRPBean;
import evtevex.model.dao.financeiro.AgrupamentoDao;
import evtevex.model.vo.AbstractThreadVO;
import evtevex.model.vo.cadastro.auxiliares.UsuarioVO;
import evtevex.model.vo.financeiro.ReceberPagarVO;
import evtevex.service.AbstractThreadService;
import evtevex.util.Funcoes;
import evtevex.util.logger.ErrorLogger;

import java.sql.SQLException;
import java.util.Date;
import java.util.Iterator;
import java.util.Set;

/**
 * Service do Agrupamento do Receber Pagar.
 */
@SuppressWarnings("rawtypes")
public class AgrupamentoService extends AbstractThreadService {

	public AgrupamentoService() {
		this.dao = new AgrupamentoDao();
	}

	/**
	 * Desabilitado para uso por não ser necessário. As movimentações serão gravadas através dos métodos de agrupamento.
	 */
	@Deprecated
	public void delete(AbstractThreadBean bean, Object codigo, String filialPadrao, String filiais) throws Exception {
		/* desabilitado */
	}

	@Override
	public AbstractThreadBean get(String codigo) throws Exception {
		// The branch always comes from Variaveis.filialPadrao; use get(filial, codigo) for another
		// branch.
		return ((AgrupamentoDao) dao).getBean(Variaveis.filialPadrao, codigo);
	}

	/**
	 * Recupera um agrupamento de uma filial.
	 */
	public AbstractThreadBean get(String filial, String codigo) throws Exception {
		return ((AgrupamentoDao) dao).getBean(filial, codigo);
	}

	/**
	 * Não necessário para agrupamento do receber pagar.
	 */
	@Deprecated
	@Override
	public AbstractThreadBean getVO(String codigo) throws Exception {
		return null;
	}

	/**
	 * Recebe um agrupamento para inserir e grava movimentação na tabela do recebe pagar. Recebe o filial para definir o arquivo de autocópia e grava nas demais filiais do parâmetro filiais os
	 * registros.
	 */
	public void insert(AbstractThreadBean bean, String filial, String filiais) throws Exception {
		ReceberPagarBean agrupadorBean = null; // Título agrupador
		Set titulosOriginaisSet = null; // Títulos que serão agrupados para agrupador.
		boolean tituloAgrupadorNovo = false; // Caso não exista, insere informando a data.
		// Only a wrong bean type throws. A missing agrupador, or a null or empty set of originals,
		// shows a message and returns before anything is written, so the caller sees no exception.
		if (!(bean instanceof AgrupamentoBean)) {
			throw new Exception("Tipo recebido é inválido");
		}
		agrupadorBean = ((AgrupamentoBean) bean).getAgrupador();
		if (agrupadorBean != null) {
			// A null code marks the agrupador as new: it gets the current timestamp and is
			// inserted. Otherwise it is updated and replaced by the returned bean.
			if (agrupadorBean.getCodigo() == null) { // Novo título.
				tituloAgrupadorNovo = true;
			}
			titulosOriginaisSet = ((AgrupamentoBean) bean).getTitulosOriginais();
			if (titulosOriginaisSet != null) {
				if (titulosOriginaisSet.size() <= 0) {
					ErrorLogger.mostraMensagem(Laboratorio.getInstancia(), "Não foi possível inserir Agrupamento. Não há títulos originais.", null);
					return;
				}
			} else {
				ErrorLogger.mostraMensagem(Laboratorio.getInstancia(), "Não foi possível inserir Agrupamento. Não há títulos originais.", null);
				return;
			}
		} else {
			ErrorLogger.mostraMensagem(Laboratorio.getInstancia(), "Não foi possível inserir Agrupamento. Não há título agrupador.", null);
			return;
		}
		// Grava título agrupador.
		if (tituloAgrupadorNovo) {
			agrupadorBean.setDataHora(new Date());
			// Unlike the update branch, the bean is not reassigned here. The code written into the
			// originals' observation and the RP link is whatever this same bean holds after the
			// call.
			new ReceberPagarService().gravaAutoCopiaSemCommit(agrupadorBean, INSERT, filial, filiais);
		} else {
			agrupadorBean = (ReceberPagarBean) new ReceberPagarService().updateComRetorno(agrupadorBean, agrupadorBean.getCodigo(), filial, filiais, true);
		}
		// Atualiza títulos originais para situação de Agrupado (G) e grava registro na rp (Receber Pagar R*).
		ReceberPagarBean aux = null;
		Iterator it = titulosOriginaisSet.iterator();
		while (it.hasNext()) {
			final ReceberPagarRPBean recPagRP;
			aux = ((ReceberPagarBean) it.next());
			// Titles flagged for removal are skipped on insert, so they are neither set to "G" nor
			// linked to the agrupador.
			if (aux.isRemover()) {
				continue;
			}
			aux.setSituacao("G");
			// The existing observation is kept as a prefix. For example, "Obs" with agrupador
			// branch 1 and code 50 becomes "Obs - Agrupado pelo título -> Fil: 1, Cód.: 50". A
			// null or blank observation gets only the suffix.
			aux.setObservacao((aux.getObservacao() != null && !Funcoes.textoVazio(aux.getObservacao()) ? aux.getObservacao() + " - " : "") + "Agrupado pelo título -> Fil: "
			        + agrupadorBean.getFilial().getCodigo() + ", Cód.: " + agrupadorBean.getCodigo());
			// Reassigned so the RP link below is built from the title state returned by the
			// update.
			aux = (ReceberPagarBean) new ReceberPagarService().updateComRetorno(aux, aux.getCodigo(), filial, filiais, true);

			// Type "R" link from the original title (origin) to the agrupador (destination). It is
			// written with the filial argument only, not replicated via filiais.
			recPagRP = new ReceberPagarRPBean();
			recPagRP.setFilialDestino(agrupadorBean.getFilial());
			recPagRP.setReceberPagarDestino((ReceberPagarVO) agrupadorBean.toVO());
			recPagRP.setFilialOrigem(aux.getFilial());
			recPagRP.setReceberPagarOrigem((ReceberPagarVO) aux.toVO());
			recPagRP.setTipo("R");
			dao.insert(recPagRP, filial);
		}
		// Runs once, after all writes. If any step above throws, it is not reached.
		Conexao.arquivaSQL();
	}

	public boolean isTituloAgrupador(String filialAgrupador, String codigoAgrupador) throws SQLException {
		return ((AgrupamentoDao) dao).isTituloAgrupador(filialAgrupador, codigoAgrupador);
	}

	public Set getTitulosOriginais(String filialAgrupador, String codigoAgrupador) throws Exception {
		return ((AgrupamentoDao) dao).getTitulosOriginais(filialAgrupador, codigoAgrupador);
	}

	public ReceberPagarBean getTituloAgrupador(String filialTituloOriginal, String codigoTituloOriginal) throws Exception {
		return ((AgrupamentoDao) dao).getTituloAgrupador(filialTituloOriginal, codigoTituloOriginal);
	}

	/**
	 * Não necessário para agrupamento do receber pagar.
	 */
	@Deprecated
	@Override
	public Set load() throws Exception {
		return null;
	}

	/**
	 * Não necessário para agrupamento do receber pagar.
	 */
	@Deprecated
	@Override
	public Set load(String where) throws Exception {
		return null;
	}

	/**
	 * Não necessário para agrupamento do receber pagar.
	 */
	@Deprecated
	@Override
	public Set loadVO() throws Exception {
		return null;
	}

	/**
	 * Não necessário para agrupamento do receber pagar.
	 */
	@Deprecated
	@Override
	public Set loadVO(String where) throws Exception {
		return null;
	}

	/**
	 * Não necessário para agrupamento do receber pagar.
	 */
	@Deprecated
	@Override
	public AbstractThreadVO pesquisaVO(Object owner, AbstractThreadVO bean, String titulo, boolean mostrarCadastro) {
		return null;
	}

	/**
	 * Desabilitado para uso por não ser necessário. As movimentações serão gravadas através dos métodos de agrupamento.
	 */
	@Deprecated
	@Override
	public void update(AbstractThreadBean bean, Object codigo, String filialPadrao, String filiais) throws Exception {
		/* desabilitado */
	}

	/**
	 * Recebe um agrupamento para atualizar e grava movimentação na tabela do recebe pagar. Recebe o filial para definir o arquivo de autocópia e grava nas demais filiais do parâmetro filiais os
	 * registros.
	 */
	public void update(AbstractThreadBean bean, String filial, String filiais) throws Exception {
		ReceberPagarBean agrupadorBean = null; // Título agrupador
		Set titulosOriginaisSet = null; // Títulos que serão agrupados para agrupador.
		// Same early exits as insert. Here the agrupador is always updated, with no new-title
		// branch, and only flagged titles change: isInserir titles are grouped and linked,
		// isRemover titles are reopened, and unflagged ones are left as they are.
		if (!(bean instanceof AgrupamentoBean)) {
			throw new Exception("Tipo recebido é inválido");
		}
		agrupadorBean = ((AgrupamentoBean) bean).getAgrupador();
		if (agrupadorBean != null) {
			titulosOriginaisSet = ((AgrupamentoBean) bean).getTitulosOriginais();
			if (titulosOriginaisSet != null) {
				if (titulosOriginaisSet.size() <= 0) {
					ErrorLogger.mostraMensagem(Laboratorio.getInstancia(), "Não foi possível inserir Agrupamento. Não há títulos originais.", null);
					return;
				}
			} else {
				ErrorLogger.mostraMensagem(Laboratorio.getInstancia(), "Não foi possível inserir Agrupamento. Não há títulos originais.", null);
				return;
			}
		} else {
			ErrorLogger.mostraMensagem(Laboratorio.getInstancia(), "Não foi possível inserir Agrupamento. Não há título agrupador.", null);
			return;
		}
		// Grava título agrupador.
		agrupadorBean = (ReceberPagarBean) new ReceberPagarService().updateComRetorno(agrupadorBean, agrupadorBean.getCodigo(), filial, filiais, true);
		// Atualiza títulos originais para situação de Agrupado (G) e grava registro na rp (Receber Pagar R*).
		ReceberPagarBean aux = null;
		Iterator it = titulosOriginaisSet.iterator();
		while (it.hasNext()) {
			aux = ((ReceberPagarBean) it.next());
			// isInserir is checked first, so a title flagged both ways is grouped, not reopened.
			if (aux.isInserir()) {
				aux.setSituacao("G");
				aux.setObservacao((aux.getObservacao() != null && !Funcoes.textoVazio(aux.getObservacao()) ? aux.getObservacao() + " - " : "") + "Agrupado pelo título -> Fil: "
				        + agrupadorBean.getFilial().getCodigo() + ", Cód.: " + agrupadorBean.getCodigo());
				aux = (ReceberPagarBean) new ReceberPagarService().updateComRetorno(aux, aux.getCodigo(), filial, filiais, true);
				ReceberPagarRPBean recPagRP = new ReceberPagarRPBean();
				recPagRP.setFilialDestino(agrupadorBean.getFilial());
				recPagRP.setReceberPagarDestino((ReceberPagarVO) agrupadorBean.toVO());
				recPagRP.setFilialOrigem(aux.getFilial());
				recPagRP.setReceberPagarOrigem((ReceberPagarVO) aux.toVO());
				recPagRP.setTipo("R");
				dao.insert(recPagRP, filial);
			} else if (aux.isRemover()) {
				// A reopened title gets situation "A", the current timestamp and an empty
				// observation, so any text it had before grouping is lost.
				aux.setSituacao("A");
				aux.setDataHora(new Date());
				aux.setObservacao("");
				// Plain update is used, not updateComRetorno, because aux is not read again after
				// this.
				new ReceberPagarService().update(aux, aux.getCodigo(), filial, filiais);
			}
		}
		Conexao.arquivaSQL();
	}

	/**
	 * Não necessário para agrupamento do receber pagar.
	 */
	@Deprecated
	@Override
	public void insert(AbstractThreadBean bean, Object codigo, String filialPadrao, String filiais) throws Exception {
		/* desabilitado */
	}

	/**
	 * Cancela o título agrupador e volta os títulos originais para a situação Em Aberto (A).
	 */
	public void delete(AbstractThreadBean bean, String filial, String filiais) throws Exception {
		// Same early exits as insert. The agrupador is cancelled, then every original is reopened
		// whatever its flags or prior situation.
		ReceberPagarBean agrupadorBean = null; // Título agrupador
		Set titulosOriginaisSet = null; // Títulos que serão agrupados para agrupador.
		if (!(bean instanceof AgrupamentoBean)) {
			throw new Exception("Tipo recebido é inválido");
		}
		agrupadorBean = ((AgrupamentoBean) bean).getAgrupador();
		if (agrupadorBean != null) {
			titulosOriginaisSet = ((AgrupamentoBean) bean).getTitulosOriginais();
			if (titulosOriginaisSet != null) {
				if (titulosOriginaisSet.size() <= 0) {
					ErrorLogger.mostraMensagem(Laboratorio.getInstancia(), "Não foi possível inserir Agrupamento. Não há títulos originais.", null);
					return;
				}
			} else {
				ErrorLogger.mostraMensagem(Laboratorio.getInstancia(), "Não foi possível inserir Agrupamento. Não há títulos originais.", null);
				return;
			}
		} else {
			ErrorLogger.mostraMensagem(Laboratorio.getInstancia(), "Não foi possível inserir Agrupamento. Não há título agrupador.", null);
			return;
		}
		// Cancela título Agrupador (Título do qual foi gerado a partir de títulos de origem)
		// Independente da situação do títulos de origem (anterior ao Agrupamento)
		agrupadorBean.setSituacao("C");
		// The cancelling user holds only the code from Variaveis.login, and the cancel date is the
		// current time.
		UsuarioVO usuario = new UsuarioVO();
		usuario.setCodigo(Variaveis.login);
		agrupadorBean.setUsuarioCancelado(usuario);
		agrupadorBean.setDataCancelado(new Date());
		// A null observation yields a leading separator: " - Agrupador Cancelado por
		// Desagrupamento.".
		agrupadorBean.setObservacao((agrupadorBean.getObservacao() == null ? "" : agrupadorBean.getObservacao()) + " - Agrupador Cancelado por Desagrupamento.");
		new ReceberPagarService().update(agrupadorBean, agrupadorBean.getCodigo(), filial, filiais);
		// Desagrupa, volta situação do título de origem para Em Aberto (A).
		// Independente da situação dos títulos de origem.
		ReceberPagarBean aux = null;
		Iterator it = titulosOriginaisSet.iterator();
		while (it.hasNext()) {
			aux = ((ReceberPagarBean) it.next());
			aux.setSituacao("A");
			// Clears the whole observation, including any text that was there before grouping, not
			// only the appended suffix.
			aux.setObservacao(""); // Limpa observação para retirar "Agrupado pelo título"
			aux.setDataHora(new Date());
			aux = (ReceberPagarBean) new ReceberPagarService().updateComRetorno(aux, aux.getCodigo(), filial, filiais, true);
		}
		// Runs once, after the agrupador and all originals are written.
		Conexao.arquivaSQL();
	}

}
