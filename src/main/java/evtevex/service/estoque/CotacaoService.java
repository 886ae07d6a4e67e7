/*
 * Persists quotations (cotação) together with their materials, suppliers, supplier installments
 * and material-supplier links, and opens search dialogs for them. insert validates the bean,
 * writes the header through CotacaoDao, then writes each child set with the quotation's VO
 * attached. update rewrites the header, deletes every child row of the quotation, inserts the
 * current sets again, and then commits or rolls back through Conexao. The two search methods build
 * a SQL filter scoped to Variaveis.filialPadrao and return the row the user picks.
 * enviaMensagemResponsavel composes an internal message about a created or edited quotation for
 * the branch's purchasing responsible.
 */
package evtevex.service.estoque;

import evtevex.comum.Conexao;
import evtevex.comum.Variaveis;
import evtevex.comum.pesquisa.FrmPesquisaService;
import evtevex.laboratorio.Laboratorio;
import evtevex.model.AbstractThreadBean;
import evtevex.model.AbstractThreadDao;
import evtevex.model.bean.configuracao.UsuarioMensagemBean;
import evtevex.model.bean.estoque.CotacaoBean;
import evtevex.model.bean.estoque.CotacaoEntidadeBean;
import evtevex.model.bean.estoque.CotacaoEntidadeParcelaBean;
import evtevex.model.bean.estoque.CotacaoMaterialBean;
import evtevex.model.bean.estoque.CotacaoMaterialEntidadeBean;
import evtevex.model.dao.estoque.CotacaoDao;
import evtevex.model.dao.estoque.CotacaoEntidadeDao;
import evtevex.model.dao.estoque.CotacaoMaterialDao;
import evtevex.model.dao.estoque.CotacaoMaterialEntidadeDao;
import evtevex.model.vo.AbstractThreadVO;
import evtevex.model.vo.cadastro.auxiliares.FilialVO;
import evtevex.model.vo.cadastro.auxiliares.UsuarioVO;
import evtevex.model.vo.estoque.CotacaoVO;
import evtevex.service.AbstractThreadService;
import evtevex.service.cadastro.FilialService;
import evtevex.service.cadastro.auxiliares.UsuarioMensagemService;
import evtevex.service.configuracao.UsuarioService;
import evtevex.util.Funcoes;
import evtevex.util.logger.ErrorLogger;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.Set;

import javax.swing.JOptionPane;

public class CotacaoService extends AbstractThreadService {

	/**
	 * Each instance creates its own CotacaoDao and stores it in the inherited dao field; methods
	 * cast it back to CotacaoDao where its specific getters are needed.
	 */
	public CotacaoService() {
		this.dao = new CotacaoDao();
	}

	/**
	 * Deprecated no-op: a call deletes nothing and raises nothing.
	 */
	@Deprecated
	@Override
	public void delete(AbstractThreadBean bean, Object codigo,
			String filialPadrao, String filiais) throws Exception {
	}

	@Override
	public AbstractThreadBean get(String codigo) throws Exception {
		// Looks up by code alone; the two-argument overload below also narrows the lookup by
		// branch.
		return ((CotacaoDao) this.dao).getBean(codigo);
	}

	public AbstractThreadBean get(String filial, String codigo)
			throws Exception {
		return ((CotacaoDao) this.dao).getBean(filial, codigo);
	}

	@Deprecated
	@Override
	public AbstractThreadBean getVO(String codigo) throws Exception {
		// Deprecated stub that always returns null.
		return null;
	}

	@Override
	public void insert(AbstractThreadBean bean, Object codigo,
			String filialPadrao, String filiais) throws Exception {

		// A null bean is ignored without any message. Precondition: codigo must be an Integer,
		// because it is cast when the code is set below.
		if (bean != null) {
			// Verifica se existem materiais na cotação
			Set<CotacaoMaterialBean> materiais = ((CotacaoBean) bean)
					.getMateriaisCotacao();
			// A missing or empty material set blocks the whole insert. The warning is shown and
			// the method returns before anything is written, without throwing, so the caller
			// cannot tell from the call alone that nothing was saved.
			if ((materiais == null) || (materiais.size() <= 0)) {
				Funcoes.mensagem(Laboratorio.getInstancia(),
						"Não há materiais na cotação.",
						JOptionPane.WARNING_MESSAGE);
				return;
			}

			// Verifica se existem fornecedores/entidades na cotação.
			// Esta verificação é ignorada quando a cotação estiver na situação "S".
			Set<CotacaoEntidadeBean> entidades = ((CotacaoBean) bean)
					.getEntidadesCotacao();
			// Suppliers are required except in situation "S" (compared case-insensitively). In
			// that situation an empty or null supplier set passes, and the supplier block further
			// down is skipped when the set is null.
			if (((entidades == null) || (entidades.size() <= 0))
					&& (!((CotacaoBean) bean).getSituacao()
							.equalsIgnoreCase("S"))) {
				Funcoes.mensagem(Laboratorio.getInstancia(),
						"Não há fornecedores na cotação.",
						JOptionPane.WARNING_MESSAGE);
				return;
			}

			((CotacaoBean) bean).setCodigo((Integer) codigo);
			// The code is set before the header insert and before any toVO call, so every child
			// row written below receives a VO that carries the new quotation code.
			this.dao.insert(bean, filialPadrao);

			// Insere a lista de materiais da cotação
			Iterator<CotacaoMaterialBean> it = materiais.iterator();
			CotacaoMaterialBean material;
			while (it.hasNext()) {
				material = it.next();
				// Materials are written through CotacaoMaterialService, with a new service per
				// item, whereas update writes them straight through CotacaoMaterialDao.
				material.setCotacao((CotacaoVO) bean.toVO());
				new CotacaoMaterialService()
						.insert(material, null, filialPadrao, filiais);
			}

			// Insere a lista de fornecedores da cotação, se houver
			if (entidades != null) {
				Iterator<CotacaoEntidadeBean> itForn = entidades.iterator();
				CotacaoEntidadeBean entidade;
				// One installment service is shared across all suppliers of this quotation.
				CotacaoEntidadeParcelaService serviceParcela = new CotacaoEntidadeParcelaService();
				while (itForn.hasNext()) {
					entidade = itForn.next();
					entidade.setCotacao((CotacaoVO) bean.toVO());
					new CotacaoEntidadeService().insert(entidade, null,
																filialPadrao,
																filiais);

					// Limpa parcelas cadastradas antes de qualquer alteração
					serviceParcela.removeTodasParcelasCotacaoFornecedor(filialPadrao,
																		((CotacaoBean) bean).getCodigo().toString(),
																		entidade.getEntidade().getCodigo().toString());
					// The installments already stored for this quotation and supplier are deleted
					// just above, so this list fully replaces them. A null list leaves the
					// supplier with no installments.
					if (entidade.getParcelas() != null) {
						// Insere as parcelas da cotação para o fornecedor
						ArrayList<CotacaoEntidadeParcelaBean> parcelas = entidade.getParcelas();
						CotacaoEntidadeParcelaBean beanParcela;
						for (int i = 0; i < parcelas.size(); i++) {
							beanParcela = parcelas.get(i);
							// Each installment is stamped with the quotation's branch, the
							// quotation VO and the supplier entity, overwriting whatever values it
							// arrived with.
							beanParcela.setFilial(((CotacaoBean) bean).getFilial());
							beanParcela.setCotacao((CotacaoVO) ((CotacaoBean) bean).toVO());
							beanParcela.setEntidade(entidade.getEntidade());
							serviceParcela.insert(beanParcela, null, filialPadrao, filiais);
						}
					}
				}
			}

			// INSERE a lista de relações Material x Fornecedor
			Set<CotacaoMaterialEntidadeBean> matEntidades = ((CotacaoBean) bean)
					.getMaterialEntidadeCotacao();
			// Links are written last; each one points at a material and a supplier of this
			// quotation, and both have already been inserted above.
			if (matEntidades != null) {
				Iterator<CotacaoMaterialEntidadeBean> itMatForn = matEntidades
						.iterator();
				CotacaoMaterialEntidadeDao daoCotacaoMaterialEntidade = new CotacaoMaterialEntidadeDao();
				CotacaoMaterialEntidadeBean matEntidade;
				while (itMatForn.hasNext()) {
					// Discount type normalisation: null, "%" and "P" (in any case) all become "P",
					// and any other value becomes "M". For example, "%" gives "P" and "R" gives
					// "M".
					matEntidade = itMatForn.next();

					// Tratamento para tipos de desconto não válidos
					if (matEntidade.getTipoDesconto() == null) {
						matEntidade.setTipoDesconto("P");
					} else if (!matEntidade.getTipoDesconto()
							.equalsIgnoreCase("%")
							&& !matEntidade.getTipoDesconto()
									.equalsIgnoreCase("P")) {
						matEntidade.setTipoDesconto("M");
					} else {
						matEntidade.setTipoDesconto("P");
					}

					// The quotation VO is attached to the link and to its nested material and
					// supplier objects, so getCotacaoMaterial and getCotacaoEntidade must not
					// return null.
					matEntidade.setCotacao((CotacaoVO) ((CotacaoBean) bean)
							.toVO());
					matEntidade.getCotacaoMaterial().setCotacao(
							(CotacaoVO) ((CotacaoBean) bean).toVO());
					matEntidade.getCotacaoEntidade().setCotacao(
							(CotacaoVO) ((CotacaoBean) bean).toVO());

					// Links go straight to the DAO with filialPadrao; filiais plays no part here.
					daoCotacaoMaterialEntidade.insert(matEntidade,
							filialPadrao);
				}
			}
		}
	}

	@Deprecated
	@Override
	public Set load() throws Exception {
		// Deprecated stub that always returns null.
		return null;
	}

	@Override
	public Set load(String where) throws Exception {
		// Uses the static AbstractThreadDao loader bound to CotacaoBean, while loadVO below goes
		// through this service's dao instance.
		return AbstractThreadDao.load(CotacaoBean.class, where);
	}

	@Deprecated
	@Override
	public Set loadVO() throws Exception {
		// Deprecated stub that always returns null.
		return null;
	}

	@Override
	public Set loadVO(String where) throws Exception {
		return dao.loadVO(CotacaoVO.class, where);
	}

	/**
	 * Função para pesquisa não implementada no service de cotação.
	 * Para pesquisa de cotações, deve-se utilizar o método pesquisaVO
	 * que recebe as situações a filtrar.
	 */
	@Deprecated
	@Override
	public AbstractThreadVO pesquisaVO(Object owner, AbstractThreadVO bean,
			String titulo, boolean mostrarCadastro) {
		return null;
	}

	/**
	 * Opens a search dialog limited to the default branch and, when situacao is non-empty, to
	 * quotations whose cot_situacao is one of its values. It returns the row the user selected.
	 * situacao must not be null, because its length is read.
	 */
	public AbstractThreadVO pesquisaVO(Object owner, AbstractThreadVO bean,
			String titulo, String[] situacao) {
		FrmPesquisaService tela;

		tela = FrmPesquisaService.novaInstancia(owner, titulo, bean);

		// Adiciona as colunas a serem exibidas na pesquisa
		tela.adicionaCampo("codigo", "Código", 1, "",
				3, 75);
		tela.adicionaCampo("usuario", "Usuário", 0, "",
				2, 80);
		tela.adicionaCampo("dataHora", "Data",
				FrmPesquisaService.TIPO_DATA_HORA, "",
				3, 10);
		tela.adicionaCampo("situacao", "Situação", 0, "",
				3, 70);
		tela.adicionaCampo("observacao", "Observação", 0, "",
				3, 0);

		tela.setFiltroInicial("codigo", 2);

		// Monta o filtro que deve ser utilizado, inicialmente
		StringBuilder filtro = new StringBuilder();
		filtro.append("fil_codigo = ").append(Variaveis.filialPadrao);
		// Builds the IN list by quoting each value. For example, with branch 1 and {"A", "F"} the
		// filter becomes "fil_codigo = 1 and cot_situacao IN ('A', 'F') ". An empty array adds no
		// situation filter at all.
		if (situacao.length > 0) {
			filtro.append(" and cot_situacao IN ('");
			for (int i = 0; i < situacao.length; i++) {
				filtro.append(situacao[i]).append("'");
				if (i < (situacao.length - 1)) {
					filtro.append(", '");
				} else {
					filtro.append(") ");
				}	
			}
		}
		tela.setFiltro(filtro.toString());

		// Indica a coluna que deve ser utilizada para ordenar os resultados
		tela.setColunaOrdenacao("Código");

		// Indica que a pesquisa não deve ser executada ao abrir a tela
		tela.setExecutarAoAbrir(false);
		// The dialog is given this service to run its queries, and the selection is read once
		// setVisible returns.
		tela.setService(this);
		tela.setVisible(true);
		return tela.getRegistroSelecionado();
	}

	/**
	 * Método para mostrar pesquisa com as cotações que estão cadastradas
	 * corretamente e prontas para gerarem pedido de compras.
	 */
	public AbstractThreadVO pesquisaCotacaoDisponivelVO(Object owner, AbstractThreadVO bean, String titulo) {
		FrmPesquisaService tela;

		tela = FrmPesquisaService.novaInstancia(owner, titulo, bean);

		// Adiciona as colunas a serem exibidas na pesquisa
		tela.adicionaCampo("codigo", "Código", 1, "",
				3, 75);
		tela.adicionaCampo("usuario", "Usuário", 0, "",
				2, 80);
		tela.adicionaCampo("dataHora", "Data/hora", FrmPesquisaService.TIPO_DATA_HORA, "",
				2, 100);
		tela.adicionaCampo("situacao", "Situação", 0, "",
				3, 70);
		tela.adicionaCampo("observacao", "Observação", 0, "",
				3, 0);

		tela.setFiltroInicial("codigo", 2);

		// Monta o filtro que deve ser utilizado, inicialmente
		StringBuilder filtro = new StringBuilder();
		filtro.append("fil_codigo = ").append(Variaveis.filialPadrao);
		// Only quotations in situation "F" qualify; upper() leaves that literal unchanged.
		filtro.append(" and cot_situacao = upper('").append("F").append("') ");
		// Excludes any quotation whose branch and code pair already appears in the pedido table,
		// so a quotation that has produced an order no longer appears.
		filtro.append(" and (fil_codigo, cot_codigo) NOT IN (select fil_codigo, cot_codigo from pedido where cot_codigo is not null) ");
		tela.setFiltro(filtro.toString());

		// Indica a coluna que deve ser utilizada para ordenar os resultados
		tela.setColunaOrdenacao("Código");

		// Indica que a pesquisa não deve ser executada ao abrir a tela
		tela.setExecutarAoAbrir(false);
		tela.setService(this);
		tela.setVisible(true);
		return tela.getRegistroSelecionado();
	}

	@Override
	public void update(AbstractThreadBean bean, Object codigo,
			String filialPadrao, String filiais) throws Exception {

		// A null bean is ignored. Unlike insert, no check is made here for the presence of
		// materials or suppliers.
		if (bean != null) {
			// All the work runs inside one try. Any failure rolls back, shows the error and
			// returns without rethrowing, so the exception never reaches the caller.
			try {
				CotacaoBean cotacao = (CotacaoBean) bean;
				this.dao.update(cotacao, filialPadrao);

				// Remove todas as relações Material x Fornecedor
				CotacaoMaterialEntidadeDao daoCotacaoMaterialEntidade = new CotacaoMaterialEntidadeDao();
				// Children are replaced wholesale. Links are removed first, then materials, then
				// suppliers, and the current in-memory sets are inserted again below.
				daoCotacaoMaterialEntidade
						.removeTodosMateriaisFornecedoresCotacao(filialPadrao,
										String.valueOf(((CotacaoBean) bean).getCodigo()));
				// Remove a lista atual de materiais da cotação
				CotacaoMaterialDao daoCotacaoMaterial = new CotacaoMaterialDao();
				daoCotacaoMaterial.removeTodosMateriaisCotacao(filialPadrao,
										String.valueOf(((CotacaoBean) bean).getCodigo()));
				// Remove a lista atual de fornecedores da cotação
				CotacaoEntidadeDao daoCotacaoEntidade = new CotacaoEntidadeDao();
				daoCotacaoEntidade.removeTodosFornecedoresCotacao(filialPadrao,
										String.valueOf(((CotacaoBean) bean).getCodigo()));

				// Insere a lista de materiais da cotação
				Set<CotacaoMaterialBean> materiais = cotacao
						.getMateriaisCotacao();
				// A null material set leaves the quotation with no materials after the removal
				// above.
				if (materiais != null) {
					Iterator<CotacaoMaterialBean> it = materiais.iterator();
					CotacaoMaterialBean material;
					daoCotacaoMaterial = new CotacaoMaterialDao();
					while (it.hasNext()) {
						material = it.next();
						material.setCotacao((CotacaoVO) cotacao.toVO());
						daoCotacaoMaterial.insert(material, filialPadrao);
					}
				}

				// Insere a lista de fornecedores da cotação, se houver
				Set<CotacaoEntidadeBean> entidades = cotacao
						.getEntidadesCotacao();
				if (entidades != null) {
					Iterator<CotacaoEntidadeBean> itForn = entidades
							.iterator();
					CotacaoEntidadeBean entidade;
					daoCotacaoEntidade = new CotacaoEntidadeDao();
					CotacaoEntidadeParcelaService serviceParcela = new CotacaoEntidadeParcelaService();
					while (itForn.hasNext()) {
						entidade = itForn.next();

						// Suppliers get the same normalisation as the links: null, "%" or "P"
						// become "P", and anything else becomes "M". insert does not apply this
						// rule to suppliers.
						if (entidade.getTipoDesconto() == null) {
							entidade.setTipoDesconto("P");
						} else if (!entidade.getTipoDesconto()
								.equalsIgnoreCase("%")
								&& !entidade.getTipoDesconto()
										.equalsIgnoreCase("P")) {
							entidade.setTipoDesconto("M");
						} else {
							entidade.setTipoDesconto("P");
						}

						entidade.setCotacao((CotacaoVO) cotacao.toVO());
						// Suppliers are written straight through the DAO here, whereas insert uses
						// CotacaoEntidadeService.
						daoCotacaoEntidade.insert(entidade, filialPadrao);

						// Limpa parcelas cadastradas antes de qualquer alteração
						serviceParcela.removeTodasParcelasCotacaoFornecedor(filialPadrao,
																				((CotacaoBean) bean).getCodigo().toString(),
																				entidade.getEntidade().getCodigo().toString());
						// As in insert, the supplier's stored installments are cleared just above
						// and the current list is written back.
						if (entidade.getParcelas() != null) {
							// Insere as parcelas da cotação para o fornecedor
							ArrayList<CotacaoEntidadeParcelaBean> parcelas = entidade.getParcelas();
							CotacaoEntidadeParcelaBean beanParcela;
							for (int i = 0; i < parcelas.size(); i++) {
								beanParcela = parcelas.get(i);
								beanParcela.setFilial(((CotacaoBean) bean).getFilial());
								beanParcela.setCotacao((CotacaoVO) ((CotacaoBean) bean).toVO());
								beanParcela.setEntidade(entidade.getEntidade());
								serviceParcela.insert(beanParcela, null, filialPadrao, filiais);
							}
						}
					}
				}

				// INSERE a lista de relações Material x Fornecedor
				Set<CotacaoMaterialEntidadeBean> matEntidades = cotacao
						.getMaterialEntidadeCotacao();
				if (matEntidades != null) {
					Iterator<CotacaoMaterialEntidadeBean> itMatForn = matEntidades
							.iterator();
					CotacaoMaterialEntidadeBean matEntidade;
					daoCotacaoMaterialEntidade = new CotacaoMaterialEntidadeDao();
					while (itMatForn.hasNext()) {
						matEntidade = itMatForn.next();

						// Tratamento para tipos de desconto não válidos
						if (matEntidade.getTipoDesconto() == null) {
							matEntidade.setTipoDesconto("P");
						} else if (!matEntidade.getTipoDesconto()
								.equalsIgnoreCase("%")
								&& !matEntidade.getTipoDesconto()
										.equalsIgnoreCase("P")) {
							matEntidade.setTipoDesconto("M");
						} else {
							matEntidade.setTipoDesconto("P");
						}

						// The same VO is attached to the link's nested material and supplier, so
						// neither may be null.
						matEntidade.setCotacao((CotacaoVO) cotacao.toVO());
						matEntidade.getCotacaoMaterial().setCotacao(
								(CotacaoVO) cotacao.toVO());
						matEntidade.getCotacaoEntidade().setCotacao(
								(CotacaoVO) cotacao.toVO());

						daoCotacaoMaterialEntidade
								.insert(matEntidade, filialPadrao);
					}
				}
			} catch (Exception e) {
				// Rolls back the pending SQL, which covers the header update and the child
				// deletions and inserts above; the commit after the try is reached only on
				// success.
				Conexao.anulaSQL();
				ErrorLogger.mostraMensagem(Laboratorio.getInstancia(), e.getMessage(), e.getStackTrace(),
						"CotacaoService:update");
				return;
			}

			// Finaliza a transação até aqui, em caso de êxito
			Conexao.arquivaSQL();
		}

	}

	/**
	 * Método para o envio de mensagem para o responsável por compras,
	 * caso seja parametrizado no cadastro da filial padrão
	 */
	public void enviaMensagemResponsavel(CotacaoBean bean, boolean isEdicao) throws Exception {
		// Recupera o responsável (usuário) e garante que exista
		String codigoUsuario = new FilialService().getCodigoResponsavelCompras(Variaveis.filialPadrao);
		// Nothing is sent when the default branch has no purchasing responsible or when the bean
		// is null.
		if ((codigoUsuario == null) || (bean == null)) {
			return;
		}

		FilialVO filial = new FilialVO();
		// Variaveis.filialPadrao must be numeric, since it is parsed to an int. The recipient is
		// identified only by this branch and the responsible's code.
		filial.setCodigo(Integer.parseInt(Variaveis.filialPadrao));

		// Remetente da mensagem (usuário logado)
		UsuarioVO remetente = (UsuarioVO) new UsuarioService().getVO(
				Variaveis.filialPadrao, Variaveis.login);
		// Destinatário da mensagem (usuário responsável por compras)
		UsuarioVO destinatario = new UsuarioVO();
		destinatario.setFilial(filial);
		destinatario.setCodigo(codigoUsuario);

		UsuarioMensagemBean mensagem = new UsuarioMensagemBean();
		// The message is created unread, unnotified, without read confirmation and timestamped
		// with the current time.
		mensagem.setConfirmarLeitura(false);
		mensagem.setAvisada(false);
		mensagem.setDataHora(new Date());
		mensagem.setDestino(destinatario);
		mensagem.setOrigem(remetente);
		// Subject example: for code 12, a new quotation gives "Solicitação de cotação - *NOVA* -
		// Cód.: 12", and an edited one has "*EDIÇÃO*" in its place.
		if (isEdicao) {
			mensagem.setAssunto(
					"Solicitação de cotação - *EDIÇÃO* - Cód.: " + bean.getCodigo());
		} else {
			mensagem.setAssunto(
					"Solicitação de cotação - *NOVA* - Cód.: " + bean.getCodigo());
		}

		StringBuilder buf = new StringBuilder();
		buf.append("O usuário \"")
				.append(remetente.getCodigo()).append(" - ")
				.append(remetente.getDescricao()).append("\" ");
		if (isEdicao) {
			buf.append(" editou uma ");
		} else {
			buf.append(" criou uma nova ");
		}
		// The date written into the body is the quotation's own dataHora, not the current time.
		buf.append("solicitação de cotação em ")
				.append(Funcoes.formataData("dd/MM/yyyy 'às' HH:mm", bean.getDataHora()))
				.append("h.\n");
		buf.append("\n");
		buf.append("Código da solicitação de cotação: ")
				.append(bean.getCodigo());
		buf.append("\n\n");
		buf.append("Detalhamento da solicitação de cotação:\n");
		// Each material becomes one line: the quoted description, " - ", the formatted quantity,
		// then the unit code with no space before it. Newlines go only between items.
		// getMateriaisCotacao must not return null here.
		Iterator<CotacaoMaterialBean> it = bean.getMateriaisCotacao().iterator();
		CotacaoMaterialBean aux;
		while (it.hasNext()) {
			aux = it.next();
			buf.append("\"").append(aux.getMaterial().getDescricao()).append("\" - ")
					.append(Funcoes.formataDecimal(aux.getQuantidade().doubleValue()))
					.append((aux.getMaterial().getUnidadeMedida() != null) ? aux.getMaterial().getUnidadeMedida().getCodigo() : "");
			if (it.hasNext()) {
				buf.append("\n");
			}
		}

		mensagem.setMensagem(buf.toString());

		// Saved through UsuarioMensagemService with null code and branch arguments.
		new UsuarioMensagemService().insert(mensagem, null, null, null);
	}
}
