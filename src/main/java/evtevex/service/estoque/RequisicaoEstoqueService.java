/*
 * Manages stock requisitions: it reads them by branch and code, saves each one together with its
 * material lines, opens search dialogs, and builds a notice for the branch's stock manager. insert
 * and update write the header through RequisicaoEstoqueDao first and then the lines through
 * RequisicaoEstoqueMaterialService, giving each line the requisition's VO so that it points at the
 * saved header. Overloads without a branch argument, and every search filter, take the branch from
 * the shared Variaveis.filialPadrao, so results depend on that global value at call time.
 */
package evtevex.service.estoque;

import evtevex.comum.Variaveis;
import evtevex.comum.pesquisa.FrmPesquisa;
import evtevex.comum.pesquisa.FrmPesquisaService;
import evtevex.model.AbstractThreadBean;
import evtevex.model.bean.configuracao.UsuarioMensagemBean;
import evtevex.model.bean.estoque.RequisicaoEstoqueBean;
import evtevex.model.bean.estoque.RequisicaoEstoqueMaterialBean;
import evtevex.model.bean.estoque.TransfEstoqueBean;
import evtevex.model.dao.estoque.RequisicaoEstoqueDao;
import evtevex.model.utils.ThreadDaoException;
import evtevex.model.vo.AbstractThreadVO;
import evtevex.model.vo.cadastro.auxiliares.FilialVO;
import evtevex.model.vo.cadastro.auxiliares.UsuarioVO;
import evtevex.model.vo.estoque.RequisicaoEstoqueVO;
import evtevex.service.AbstractThreadService;
import evtevex.service.cadastro.FilialService;
import evtevex.service.cadastro.auxiliares.UsuarioMensagemService;
import evtevex.service.configuracao.UsuarioService;
import evtevex.util.Funcoes;

import java.util.Date;
import java.util.Hashtable;
import java.util.Set;

/**
 * <p><b>Title:</b> RequisicaoEstoqueService</p>
 */
public class RequisicaoEstoqueService extends AbstractThreadService {

	public RequisicaoEstoqueService() {
		// The casts to RequisicaoEstoqueDao in the methods below depend on this assignment.
		dao = new RequisicaoEstoqueDao();
	}

	/**
	 * Deletion is a no-op here.
	 */
	@Override
	@Deprecated
	public void delete(AbstractThreadBean bean, Object codigo, String filialPadrao, String filiais) throws Exception {
	}

	@Override
	public AbstractThreadBean get(String codigo) throws Exception {
		// Uses the global default branch; call the two-argument form to read from another branch.
		return get(Variaveis.filialPadrao, codigo);
	}
	
	public AbstractThreadBean get(String filial, String codigo) throws Exception {
		RequisicaoEstoqueDao dao = (RequisicaoEstoqueDao) super.dao;
		return dao.getBean(filial, codigo);
	}

	@Override
	public AbstractThreadBean getVO(String codigo) throws Exception {
		// Same fallback to the global branch as get, but returns the VO form built by the DAO.
		return getVO(Variaveis.filialPadrao, codigo);
	}
	
	public AbstractThreadBean getVO(String filial, String codigo) throws Exception {
		RequisicaoEstoqueDao dao = (RequisicaoEstoqueDao) super.dao;
		return dao.getVO(filial, codigo);
	}

	@Override
	public void insert(AbstractThreadBean bean, Object codigo, String filialPadrao, String filiais) throws Exception {
		// A null bean is silently ignored. codigo must be an Integer, or the cast below throws
		// ClassCastException.
		if (bean != null){
			RequisicaoEstoqueBean reqBean = (RequisicaoEstoqueBean) bean;
			reqBean.setCodigo((Integer) codigo);
			RequisicaoEstoqueDao dao = (RequisicaoEstoqueDao) super.dao;
			// The header is written before the lines so that toVO, called for each line, carries
			// the code set just above.
			dao.insert(reqBean, filialPadrao);
			// When the material list is null, only the header is saved.
			if (reqBean.getMateriais() != null){
				//Materiais requisicao de material
				RequisicaoEstoqueMaterialService serviceMaterial = new RequisicaoEstoqueMaterialService();
				for (int i = 0; i < reqBean.getMateriais().size(); i++){
					RequisicaoEstoqueMaterialBean material = reqBean.getMateriais().get(i);
					
					// Every line gets its own VO built from the header, which links it to this
					// requisition.
					material.setRequisicao((RequisicaoEstoqueVO)reqBean.toVO());
					// If one line insert throws, the header and the earlier lines have already
					// been passed to their DAOs, and nothing here reverts them.
					serviceMaterial.insert(material, null, filialPadrao, filiais);
				}
			}
		}
	}

	@Override
	@Deprecated
	public Set load() throws Exception {
		return null;
	}

	@Override
	public Set load(String where) throws Exception {
		RequisicaoEstoqueDao dao = (RequisicaoEstoqueDao) super.dao;
		// The where text goes to the DAO exactly as given.
		return dao.load(RequisicaoEstoqueBean.class, where);
	}

	@Override
	@Deprecated
	public Set loadVO() throws Exception {
		return null;
	}

	@Override
	public Set loadVO(String where) throws Exception {
		RequisicaoEstoqueDao dao = (RequisicaoEstoqueDao) super.dao;
		return dao.loadVO(RequisicaoEstoqueVO.class, where);
	}
	
	/**
	 * Pesquisa Requisicoes de Estoque nao concluidas
	 * @param owner
	 * @return
	 */
	public Hashtable pesquisaRequisicaoEstoqueNaoConciliadaVO(Object owner){
		// novaInstancia may return null; in that case no dialog opens and the method returns null.
		FrmPesquisa p = FrmPesquisa.novaInstancia(owner, "Pesquisando Requisições de Transferências de Estoque não concluídas");
		if (p != null) {
			StringBuilder buf = new StringBuilder();
			StringBuilder bufWhere = new StringBuilder();
			//Monta o sql dinamicamente
			buf.append(" select ree_codigo, ");
			// These selected column names must match the field names given to adicionaCampo below.
			buf.append("        ree_datahora, ");
			buf.append("        usr_codigo, ");
			buf.append("        ree_observacao ");
			buf.append("   from requisicaoestoque ");
			//Monta a condição da pesquisa 
			bufWhere.append("  (fil_codigo, ree_codigo) IN ");
			// The pair IN keeps only requisitions whose branch and code appear on a transfer that
			// is linked, through transfestoquelanctoestoque, to a stock entry with lce_situacao
			// 'A'.
			bufWhere.append("  (select tra.fil_codigo, ");
			bufWhere.append("          tra.ree_codigo ");
			bufWhere.append("     from transfestoque tra ");
			bufWhere.append("     join transfestoquelanctoestoque tel on (tra.fil_codigo = tel.fil_codigo and tra.tra_codigo = tel.tra_codigo) ");
			bufWhere.append("     join lanctoestoque lce on (tel.fil_codigo = lce.fil_codigo and tel.lce_codigo = lce.lce_codigo and lce.lce_situacao = UPPER('").append("A").append("')) ");
			bufWhere.append("  )");
			//Restringindo pelo código da filial
			bufWhere.append(" and fil_codigo = ").append(Variaveis.filialPadrao);
			p.setSql(buf.toString());
			p.removerCampos();
			p.adicionaCampo("ree_codigo", "Código", 1, "", 3, 75);
			p.adicionaCampo("ree_datahora", "Data/Hora", 4, "", 3, 75);
			p.adicionaCampo("usr_codigo", "Usuário", 0, "", 2, 75);
			p.adicionaCampo("ree_observacao", "Observação", 0, "", 2, 0);
			p.setFiltroInicial("Código", 3);
			// The where text is kept apart from the SQL and handed to the dialog as its filter,
			// limited to the global branch.
			p.setFiltro(bufWhere.toString());
			p.setOrdem("Código");
			p.setVisible(true);
			// Returns the chosen row as a Hashtable; closing the dialog without a choice gives
			// null.
			if (p.selecionouRegistro()) {
				return p.getRegistroSelecionado();
			}
		}
		return null;
		
	}

	@Override
	public AbstractThreadVO pesquisaVO(Object owner, AbstractThreadVO bean, String titulo, boolean mostrarCadastro) {
		// Unlike the dialog above, these columns are named by bean properties, and rows come
		// through this service via setService, filtered to the global branch.
		FrmPesquisaService tela = FrmPesquisaService.novaInstancia(owner, titulo, bean);
		tela.adicionaCampo("codigo", "Código", 1, "", 3, 75);
		tela.adicionaCampo("usuario", "Usuário", 0, "", 2, 0);
		tela.adicionaCampo("dataHora", "Data/hora", FrmPesquisaService.TIPO_DATA_HORA, "", 2, 100);	
		tela.adicionaCampo("situacao", "Situação", 0, "", 3, 80);
		tela.setFiltroInicial("codigo", 2);
		StringBuilder filtro = new StringBuilder();
		filtro.append("fil_codigo = ").append(Variaveis.filialPadrao);
		tela.setFiltro(filtro.toString());
		tela.setColunaOrdenacao("Código");
		tela.setExecutarAoAbrir(false);
		tela.setService(this);
		tela.setVisible(true);
		return tela.getRegistroSelecionado();
	}
	
	/**
	 * Pesquisa requisicao ainda nao atendida ou cancelada encaminhando filtro de parcial ou atendida
	 * @param owner
	 * @param bean
	 * @param titulo
	 * @param mostrarCadastro
	 * @return
	 */
	public AbstractThreadVO pesquisaRequisicaoAbertaVO(Object owner, AbstractThreadVO bean, String titulo, boolean mostrarCadastro){
		// Same dialog as pesquisaVO, but it adds the destination cell through the nested path
		// celulaEstoque.descricao and lists only requisitions whose ree_situacao is 'A'.
		FrmPesquisaService tela = FrmPesquisaService.novaInstancia(owner, titulo, bean);
		tela.adicionaCampo("codigo", "Código", 1, "", 3, 75);
		tela.adicionaCampo("usuario", "Usuário", 0, "", 2, 90);
		tela.adicionaCampo("dataHora", "Data/hora", FrmPesquisaService.TIPO_DATA_HORA, "", 2, 80);
		tela.adicionaCampo("celulaEstoque.descricao", "Célula Destino", 0, "", 2, 0);
		tela.adicionaCampo("observacao", "Observação", 0, "", 2, 0);
		tela.setFiltroInicial("codigo", 2);
		StringBuilder filtro = new StringBuilder();
		//Encaminhando filtro em relacao a requisicao nao atendida/faturada
		filtro.append(" fil_codigo = ").append(Variaveis.filialPadrao);
		filtro.append(" and ree_situacao = '").append("A").append("' ");
		tela.setFiltro(filtro.toString());
		tela.setColunaOrdenacao("Código");
		tela.setExecutarAoAbrir(false);
		tela.setService(this);
		tela.setVisible(true);
		return tela.getRegistroSelecionado();			
	}

	/**
	 * This overload updates only the header and leaves the material lines as they are.
	 */
	public void update(AbstractThreadBean bean, String filialPadrao, String filiais) throws Exception {
		RequisicaoEstoqueDao dao = (RequisicaoEstoqueDao) super.dao;
		dao.update(bean, filialPadrao);
	}

	@Override
	public void update(AbstractThreadBean bean, Object codigo, String filialPadrao, String filiais) throws Exception {
		// A null bean is ignored.
		if (bean != null){
			RequisicaoEstoqueBean beanRequisicao = (RequisicaoEstoqueBean) bean;
			RequisicaoEstoqueDao dao = (RequisicaoEstoqueDao) super.dao;
			dao.update(beanRequisicao, filialPadrao);
			//Materiais requisicao de material
			RequisicaoEstoqueMaterialService serviceMaterial = new RequisicaoEstoqueMaterialService();
			//remove todas os materiais
			serviceMaterial.removeTodosMateriaisRequisicaoEstoque(filialPadrao, beanRequisicao.getCodigo().toString());
			// Lines are replaced, not merged. For example, if three lines were stored and the
			// edited list holds two, all three are deleted and two are inserted. Unlike insert,
			// the list is not checked for null, so the bean must carry one; an empty list clears
			// every line.
			for (int i = 0; i < beanRequisicao.getMateriais().size(); i++) {
				RequisicaoEstoqueMaterialBean material = beanRequisicao.getMateriais().get(i);				
				// As in insert, each line is tied to the header through a VO made from the updated
				// bean.
				material.setRequisicao((RequisicaoEstoqueVO)beanRequisicao.toVO());
				serviceMaterial.insert(material, null, filialPadrao, filiais);
			}
		}
	}
	
	/**
	 * Retorna uma transferencia de estoque com a referencia da requisicao de estoque
	 * @param String, filial
	 * @param String, codigoRequisicao
	 * @return TransfEstoqueBean
	 * @throws ThreadDaoException
	 */
	public TransfEstoqueBean getTransfEstoqueRequisicao(String filial, String codigoRequisicao) throws ThreadDaoException{
		// Returns the transfer the DAO finds for this requisition in the given branch.
		return ((RequisicaoEstoqueDao)dao).getTransfEstoqueRequisicao(filial, codigoRequisicao);
	}
	
	/**
	 * Sera enviada uma mensagem para o usuario responsavel pelo estoque da filial. O responsavel pelo estoque
	 * eh o usuario associado a filial que gerencia o estoque de determinada filial
	 * @param bean
	 * @param isEdicao
	 * @throws Exception
	 */
	public void enviaMensagemResponsavel(RequisicaoEstoqueBean bean, boolean isEdicao) throws Exception{
		// The recipient is the user that FilialService reports as stock manager for the global
		// branch. If there is none, or the bean is null, no message is built.
		FilialService filialService = new FilialService();
		//Usuario eh responsavel pelo estoque do local (filial)
		String codigoUsuario = filialService.getCodigoResponsavelEstoque(Variaveis.filialPadrao);
		if (codigoUsuario != null){
			if (bean != null){
				//Filial do usuario destino e do remetente
				FilialVO filial = new FilialVO();
				// The global branch code must be numeric, or parseInt throws
				// NumberFormatException.
				filial.setCodigo(Integer.parseInt(Variaveis.filialPadrao));
				// The sender is loaded from the current login, and its code and description appear
				// in the message body.
				UsuarioVO remetente = (UsuarioVO) new UsuarioService().getVO(Variaveis.filialPadrao, Variaveis.login);
				// The recipient is built only from the branch and user code; it is not loaded.
				UsuarioVO destinatario = new UsuarioVO();
				destinatario.setFilial(filial);
				destinatario.setCodigo(codigoUsuario);
				//Monta a mensagem que sera exibida para o usuario responsavel pelo estoque da filial atual
				UsuarioMensagemBean mensagem = new UsuarioMensagemBean();
				//Nao exige confirmacao de leitura
				mensagem.setConfirmarLeitura(false);
				//Ainda nao avisada
				mensagem.setAvisada(false);
				mensagem.setDataHora(new Date());
				mensagem.setDestino(destinatario);
				mensagem.setOrigem(remetente);
				if (isEdicao){
					mensagem.setAssunto("Requisição de material - *EDIÇÃO* - Cód.: " + bean.getCodigo());
				}
				else{
					mensagem.setAssunto("Requisição de material - *NOVA* - Cód.: " + bean.getCodigo());
				}
				//Corpo da mensagem
				StringBuilder buf = new StringBuilder();
				buf.append("O usuário \"").append(remetente.getCodigo()).append(" - ").append(remetente.getDescricao()).append("\" ");
				if (isEdicao){
					buf.append(" editou uma ");
				}
				else{
					buf.append(" criou uma nova ");
				}
				// An origin of "R", in any case, gives plain text; any other origin adds " PARA
				// KIT ". getOrigem and getDataHora must be non-null.
				buf.append("requisição de material").append((bean.getOrigem().equalsIgnoreCase("R")) ? " " : " PARA KIT ").append("em ").append(Funcoes.formataData("dd/MM/yyyy 'às' HH:mm", bean.getDataHora())).append("h.\n");
				buf.append("\n");
				buf.append("Código da requisição de material: ").append(bean.getCodigo()).append(".\n");
				// The requisition must have a destination cell, or this line throws
				// NullPointerException.
				buf.append("Destino: \"").append(bean.getCelulaEstoque().getDescricao()).append("\".");
				buf.append("\n\n");
				buf.append("Detalhamento da requisição de material:\n");
				//Detalhe da requisicao de material
				for (int i = 0; i < bean.getMateriais().size(); i++){
					RequisicaoEstoqueMaterialBean aux = bean.getMateriais().get(i);
					// Each line is the quoted description, " - ", the formatted quantity, and then
					// the unit code with no space, or nothing when the material has no unit.
					buf.append("\"").append(aux.getMaterial().getDescricao()).append("\" - ").append(Funcoes.formataDecimal(aux.getQuantidade().doubleValue())).append(aux.getMaterial().getUnidadeMedida() != null ? aux.getMaterial().getUnidadeMedida().getCodigo() : "");
					// Newlines go only between items, so a list of three gives two line breaks and
					// no trailing newline.
					if (i < bean.getMateriais().size() - 1){
						buf.append("\n");
					}
				}
				// The message is then stored through UsuarioMensagemService with null code and
				// branch arguments.
				mensagem.setMensagem(buf.toString());
				//Efetua o insert
				new UsuarioMensagemService().insert(mensagem, null, null, null);
			}
		}
	}
	
}
