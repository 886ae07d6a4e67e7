/*
 * Manages geladeiras together with their prateleiras and temperature records. insert, update and
 * delete first check or write the geladeira through GeladeiraDao. They then walk the bean's child
 * collections and hand each child to a new GeladeiraPrateleiraService or
 * GeladeiraTemperaturaService, chosen by the child's remover, inserir or alterar flag. Removing or
 * deactivating a geladeira is refused while the dao reports tubes stored in it. The reads delegate
 * to the dao, some overloads are scoped to a filial, and the search screens only show the default
 * filial.
 */
package evtevex.service.cadastro.triagem;

import evtevex.comum.Conexao;
import evtevex.comum.Variaveis;
import evtevex.comum.pesquisa.FrmPesquisaService;
import evtevex.laboratorio.cadastro.Geladeira;
import evtevex.model.AbstractThreadBean;
import evtevex.model.bean.cadastro.triagem.GeladeiraBean;
import evtevex.model.bean.cadastro.triagem.GeladeiraPrateleiraBean;
import evtevex.model.bean.triagem.GeladeiraTemperaturaBean;
import evtevex.model.dao.cadastro.triagem.GeladeiraDao;
import evtevex.model.vo.AbstractThreadVO;
import evtevex.model.vo.cadastro.auxiliares.FilialVO;
import evtevex.model.vo.cadastro.triagem.GeladeiraVO;
import evtevex.service.AbstractThreadService;
import evtevex.service.triagem.GeladeiraTemperaturaService;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Set;

/**
 * Geladeiras usadas para armazenamento dos tubos recebidos durante a triagem
 */
public class GeladeiraService extends AbstractThreadService {

    public GeladeiraService() {
        // delete, update, the filial-scoped get/getVO and the loaders all cast this inherited
        // field to GeladeiraDao.
        dao = new GeladeiraDao();
    }

    @Override
    public void delete(final AbstractThreadBean bean, final Object codigo, final String filial, final String filiais) throws Exception {
        if (!(bean instanceof GeladeiraBean)) {
            throw new Exception("Tipo recebido é inválido");
        }

        final var dao = (GeladeiraDao)this.dao;

        // This check covers the whole geladeira and runs before any child row is touched, so a
        // refusal leaves everything in place.
        if (!dao.podeDesativarRemoverGeladeira(filial, ((GeladeiraBean)bean).getCodigo().toString())) {
            throw new Exception("Não é possível remover a geladeira.\nHá estantes/pacotes com tubos na mesma.");
        }
        
        // Deletar as prateleiras
        var prateleiras = ((GeladeiraBean)bean).getPrateleiras();
        // Each shelf goes through GeladeiraPrateleiraService.delete, which runs its own per-shelf
        // check and throws when refused. That exception ends this method before the remaining
        // shelves, the temperaturas and the geladeira are deleted.
        Iterator it = prateleiras.iterator();
        var prateleiraService = new GeladeiraPrateleiraService();
        while (it.hasNext()) {
            var filialVO = new FilialVO();
            // The filial string is parsed as an int, so a non-numeric filial throws
            // NumberFormatException here. Each shelf is given that filial before it is deleted.
            filialVO.setCodigo(Integer.parseInt(filial));
            var gpb = (GeladeiraPrateleiraBean)it.next();
            gpb.setFilial(filialVO);
            prateleiraService.delete(gpb, 2, filial, filiais); // 2 é remover
        }

        // Deletar as temperaturas
        var temperaturas = new ArrayList<GeladeiraTemperaturaBean>(((GeladeiraBean)bean).getTemperaturas());
        // The loop walks a new list copied from the bean's temperaturas, not the bean's own
        // collection. Each record gets the geladeira's own filial object rather than one built
        // from the string.
        it = temperaturas.iterator();
        var temperaturaService = new GeladeiraTemperaturaService();
        while (it.hasNext()) {
            var gtb = (GeladeiraTemperaturaBean)it.next();
            gtb.setFilial(((GeladeiraBean)bean).getFilial());
            temperaturaService.delete(gtb, 2, filial, filiais); // 2 é remover
        }

        // The geladeira row is deleted last, after all its shelves and temperaturas.
        this.dao.delete(bean, filial);        
    }

    @Override
    public AbstractThreadBean get(final String codigo) throws Exception {
        return dao.getBean(codigo);
    }

    public AbstractThreadBean get(final String filial, final String codigo, final boolean carregarTemperaturas) throws Exception {
        // carregarTemperaturas is passed to the dao overload, which reads the geladeira within the
        // given filial.
        return ((GeladeiraDao)dao).getBean(filial, codigo, carregarTemperaturas);
    }

    @Override
    public void insert(final AbstractThreadBean bean, final Object codigo, final String filial, final String filiais) throws Exception {
        if (!(bean instanceof GeladeiraBean)) {
            throw new Exception("Tipo recebido é inválido");
        }

        ((GeladeiraBean)bean).setCodigo((Integer)codigo);
        // The cast above requires codigo to be an Integer. Setting it before the insert means both
        // the stored row and the toVO copies given to the shelves carry that code.
        dao.insert(bean, filial);

        // insere as demais informações
        var prateleiras = ((GeladeiraBean)bean).getPrateleiras();
        var it = prateleiras.iterator();
        var prateleiraService = new GeladeiraPrateleiraService();
        while (it.hasNext()) {
            var gpb = it.next();
            gpb.setFilial(((GeladeiraBean)bean).getFilial());
            // Each shelf gets the geladeira's filial and a VO of the geladeira.
            // GeladeiraPrateleiraService.delete reads that VO's code for its removal check.
            gpb.setGeladeira((GeladeiraVO) ((GeladeiraBean)bean).toVO());

            // The flags are tested in the order remover, inserir, alterar, so a shelf marked for
            // removal is deleted even if it is also marked new. A shelf with no flag set is
            // skipped.
            if (gpb.isRemover()) {
                prateleiraService.delete(gpb, 2, filial, filiais); // 2 é remover
            } else if (gpb.isInserir()) {
                prateleiraService.insert(gpb, 0, filial, filiais); // 0 é inserir
            } else if (gpb.isAlterar()) {
                prateleiraService.update(gpb, 1, filial, filiais); // 1 é alterar
            }
        }
    }

    @Override
    public void update(final AbstractThreadBean bean, final Object codigo, final String filial, final String filiais) throws Exception {
        if (!(bean instanceof GeladeiraBean)) {
            throw new Exception("Tipo recebido é inválido");
        }

        final var dao = (GeladeiraDao)this.dao;
        // Only a save that marks the geladeira inactive runs the dao check; an update of an active
        // geladeira skips it.
        if (((GeladeiraBean)bean).getInativa()) { // só verifica ao desativar
            if (!dao.podeDesativarRemoverGeladeira(filial, ((GeladeiraBean)bean).getCodigo().toString())) {
                throw new Exception("Não é possível desativar a geladeira.\nHá estantes/pacotes com tubos na mesma.");
            }
        }

        // The geladeira row is written before its children, so an exception from a shelf or
        // temperatura save comes after this update was already issued.
        this.dao.update(bean, filial);

        // insere as demais informações
        var prateleiras = ((GeladeiraBean)bean).getPrateleiras();
        Iterator it = prateleiras.iterator();
        var prateleiraService = new GeladeiraPrateleiraService();
        while (it.hasNext()) {
            var gpb = (GeladeiraPrateleiraBean)it.next();
            gpb.setFilial(((GeladeiraBean)bean).getFilial());
            gpb.setGeladeira((GeladeiraVO) ((GeladeiraBean)bean).toVO());

            // This uses the same flag order as insert: remover takes priority over inserir and
            // alterar.
            if (gpb.isRemover()) {
                prateleiraService.delete(gpb, 2, filial, filiais); // 2 é remover
            } else if (gpb.isInserir()) {
                prateleiraService.insert(gpb, 0, filial, filiais); // 0 é inserir
            } else if (gpb.isAlterar()) {
                prateleiraService.update(gpb, 1, filial, filiais); // 1 é alterar
            }
        }

        var temperaturas = ((GeladeiraBean)bean).getTemperaturas();
        it = temperaturas.iterator();
        var temperaturaService = new GeladeiraTemperaturaService();
        while (it.hasNext()) {
            var gtb = (GeladeiraTemperaturaBean)it.next();
            gtb.setFilial(((GeladeiraBean)bean).getFilial());
            gtb.setGeladeira((GeladeiraVO) ((GeladeiraBean)bean).toVO());

            // Temperaturas are all saved through gravaAutoCopiaSemCommit with the operation code,
            // not through separate delete, insert and update calls. Records with no flag are
            // skipped.
            if (gtb.isRemover()) {
                temperaturaService.gravaAutoCopiaSemCommit(gtb, 2, filial, filiais); // 2 é remover
            } else if (gtb.isInserir()) {
                temperaturaService.gravaAutoCopiaSemCommit(gtb, 0, filial, filiais); // 0 é inserir
            } else if (gtb.isAlterar()) {
                temperaturaService.gravaAutoCopiaSemCommit(gtb, 1, filial, filiais); // 1 é alterar
            }
        }        
    }

    @Override
    public Set load() throws Exception {
        return load(null);
    }

    @Override
    public Set load(final String where) throws Exception {
        // A statement is taken from Conexao before the dao load and closed after it. The statement
        // itself is not passed to the dao.
        final var st = Conexao.getStatement();
        var s = dao.load(GeladeiraBean.class, where);
        Conexao.fecharStatement(st);
        return s;
    }

    @Override
    public Set loadVO() throws Exception {
        return loadVO(null);
    }

    @Override
    public Set loadVO(final String where) throws Exception {
        final var st = Conexao.getStatement();
        // loadVO passes GeladeiraVO.class, while load passes GeladeiraBean.class.
        final var s = dao.loadVO(GeladeiraVO.class, where);
        Conexao.fecharStatement(st);
        return s;
    }

    @Override
    public AbstractThreadBean getVO(String codigo) throws Exception {
        return dao.getVO(codigo);
    }

    public AbstractThreadBean getVO(String filial, String codigo) throws Exception {
        // This is the filial-scoped lookup. The one-argument getVO above calls the inherited dao
        // method with no filial.
        return ((GeladeiraDao)dao).getVO(filial, codigo);
    }

    @Override
    public AbstractThreadVO pesquisaVO(final Object owner, final AbstractThreadVO bean, final String titulo, final boolean mostrarCadastro) {
        final var tela = FrmPesquisaService.novaInstancia(owner, titulo, bean);

        if (mostrarCadastro) {
            // With mostrarCadastro set, the form is linked to the Geladeira registration screen
            // through that screen's access module.
            tela.setTelaCadastro(Geladeira.getModuloAcesso(), "Cadastro de Geladeiras");
        }

        tela.adicionaCampo("codigo", "Código", 1, "", 3, 75);
        tela.adicionaCampo("descricao", "Descrição", 0, "", 2, 0);
        // Because this search filters only by filial, inactive geladeiras are listed too, and this
        // column shows which ones they are.
        tela.adicionaCampo("inativa", "Inativa?", 5, "", 3, 50);

        tela.setFiltroInicial("Descrição", 2);
        tela.setFiltro( " fil_codigo = " + Variaveis.filialPadrao );
        // Results are ordered by the Código column.
        tela.setColunaOrdenacao("Código");

        tela.setService(this);
        tela.setVisible(true);

        return tela.getRegistroSelecionado();
    }

    public AbstractThreadVO pesquisaAtivasVO(final Object owner, final AbstractThreadVO bean, final String titulo, final boolean mostrarCadastro) {
        final var tela = FrmPesquisaService.novaInstancia(owner, titulo, bean);

        if (mostrarCadastro) {
            tela.setTelaCadastro(Geladeira.getModuloAcesso(), "Cadastro de Geladeiras");
        }

        tela.adicionaCampo("codigo", "Código", 1, "", 3, 75);
        tela.adicionaCampo("descricao", "Descrição", 0, "", 2, 0);

        tela.setFiltroInicial("Descrição", 2);
        // Unlike pesquisaVO, this search also requires gel_inativa = false, so only active
        // geladeiras of the default filial can be chosen, and it has no Inativa? column.
        tela.setFiltro( " fil_codigo = " + Variaveis.filialPadrao + " and gel_inativa = false ");
        tela.setColunaOrdenacao("Código");
        tela.setService(this);
        tela.setVisible(true);

        return tela.getRegistroSelecionado();
    }

	/**
	 * Both loaders have no return value; they fill the passed GeladeiraBean through the matching
	 * GeladeiraDao method.
	 */
	public void loadTemperaturas(final GeladeiraBean geladeira) throws Exception {
		((GeladeiraDao)dao).loadTemperaturas(geladeira);
	}

	public void loadPrateleiras(final GeladeiraBean geladeira) throws Exception {
		((GeladeiraDao)dao).loadPrateleiras(geladeira);
	}
	
}
