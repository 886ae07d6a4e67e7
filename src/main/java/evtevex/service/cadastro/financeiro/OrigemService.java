/*
 * Manages financial origins per branch. Insert, update and delete check the bean type and then go
 * to an OrigemDao. Reads are filtered to the default branch or to a given branch and ordered so
 * that the station's origin and then the default origins come first, and the search windows list
 * origins of the default branch. gravaAutoCopiaSemCommit replays one write across a list of
 * branches, first clearing another default origin when a default one is saved.
 * getOrigemPadraoEstacao returns the origin named by the local origemFinanceira parameter, or
 * falls back to the branch's default origin.
 */
package evtevex.service.cadastro.financeiro;

import evtevex.comum.ParametrosLocais;
import evtevex.comum.Variaveis;
import evtevex.comum.pesquisa.FrmPesquisaService;
import evtevex.laboratorio.cadastro.Origem;
import evtevex.model.AbstractThreadBean;
import evtevex.model.bean.cadastro.financeiro.OrigemBean;
import evtevex.model.dao.cadastro.financeiro.OrigemDao;
import evtevex.model.utils.DataBaseTable;
import evtevex.model.utils.ThreadDaoException;
import evtevex.model.vo.AbstractThreadVO;
import evtevex.model.vo.cadastro.auxiliares.FilialVO;
import evtevex.model.vo.cadastro.financeiro.OrigemVO;
import evtevex.service.AbstractThreadService;
import evtevex.util.ArraysUtil;
import evtevex.util.Funcoes;
import evtevex.util.StringUtil;

import java.lang.reflect.Field;
import java.util.Iterator;
import java.util.Set;

public class OrigemService extends AbstractThreadService {

    public OrigemService() {
        dao = new OrigemDao();
    }

    @Override
    public void delete(AbstractThreadBean bean, Object codigo, String filial, String filiais) throws Exception {
        if (!(bean instanceof OrigemBean)) {
            throw new Exception("Tipo recebido é inválido");
        } else {
            this.dao.delete(bean, filial);
        }
    }

    @Override
    public AbstractThreadBean get(String codigo) throws Exception {
        return this.dao.getBean(codigo);
    }

    public AbstractThreadBean get(String filial, String codigo) throws Exception {
        return ((OrigemDao) this.dao).getBean(filial, codigo);
    }

    @Override
    public AbstractThreadBean getVO(String codigo) throws Exception {
        return this.dao.getVO(codigo);
    }

    public AbstractThreadBean getVO(String filial, String codigo) throws Exception {
        return ((OrigemDao) this.dao).getVO(filial, codigo);
    }

    @Override
    public void insert(AbstractThreadBean bean, Object codigo, String filial, String filiais) throws Exception {
        if (!(bean instanceof OrigemBean)) {
            throw new Exception("Tipo recebido é inválido");
        } else {
            try {
                this.dao.insert(bean, filial);
            } catch (ThreadDaoException e) {
                throw new Exception(e.getMessage());
            }
        }
    }

    @Override
    public Set load() throws Exception {
        // Unlike load(String), the no-argument form limits rows to the session's default branch,
        // so callers that need every branch must pass their own clause.
        return load(" where fil_codigo = " + Variaveis.filialPadrao);
    }

    @Override
    public Set load(String where) throws Exception {
        return dao.load(OrigemBean.class, where);
    }

    @Override
    public Set loadVO() throws Exception {
        final StringBuilder buf = new StringBuilder();
        buf.append(" where fil_codigo = ").append(Variaveis.filialPadrao);
        buf.append(" order by ");
        // The ordering relies on booleans sorting false before true. With origemFinanceira set to
        // 3, row 3 yields false for opc_codigo != '3' and comes first, then rows with opc_padrao
        // true (because not opc_padrao is false for them), then the rest by code. Without the
        // parameter, only the last two keys apply.
        if (ParametrosLocais.getParametro("origemFinanceira") != null) {
            buf.append(" opc_codigo != '").append(ParametrosLocais.getParametro("origemFinanceira")).append("', ");
        }
        buf.append(" not opc_padrao, opc_codigo ");
        return loadVO(buf.toString());
    }

    /**
     * Uses the same filter and ordering as loadVO(), but for the branch passed in instead of the
     * session default.
     */
    public Set loadVOTransferencia(String filialDestino) throws Exception {
        final StringBuilder buf = new StringBuilder();
        buf.append(" where fil_codigo = ").append(filialDestino);
        buf.append(" order by ");
        if (ParametrosLocais.getParametro("origemFinanceira") != null) {
            buf.append(" opc_codigo != '").append(ParametrosLocais.getParametro("origemFinanceira")).append("', ");
        }
        buf.append(" not opc_padrao, opc_codigo ");
        return loadVO(buf.toString());
    }

    @Override
    public Set loadVO(String where) throws Exception {
        // This calls the OrigemDao overload that takes only the clause, not the generic
        // loadVO(Class, String) used by load(String).
        return ((OrigemDao) dao).loadVO(where);
    }

    @Override
    public AbstractThreadVO pesquisaVO(Object owner, AbstractThreadVO bean, String titulo, boolean mostrarCadastro) {
        FrmPesquisaService tela = FrmPesquisaService.novaInstancia(owner, titulo, bean);
        if (mostrarCadastro) {
            tela.setTelaCadastro(Origem.getModuloAcesso(), "Cadastro de Origens");
        }
        tela.adicionaCampo("codigo", "Código", 1, "", 3, 75);
        tela.adicionaCampo("descricao", "Descrição", 0, "", 2, 0);
        tela.adicionaCampo("padrao", "Padrão", 5, "", 3, 50);
        tela.setFiltroInicial("Descrição", 2);
        tela.setFiltro("fil_codigo = " + Variaveis.filialPadrao);
        tela.setColunaOrdenacao("Descrição");
        tela.setService(this);
        tela.setVisible(true);

        return tela.getRegistroSelecionado();
    }

    /**
     * Builds the same window as the pesquisaVO above, except that one origin code can be left out
     * of the list.
     */
    public AbstractThreadVO pesquisaVO(Object owner, AbstractThreadVO bean, String titulo, boolean mostrarCadastro,
            String codigoOrigemRemover) {
        FrmPesquisaService tela = FrmPesquisaService.novaInstancia(owner, titulo, bean);
        if (mostrarCadastro) {
            tela.setTelaCadastro(Origem.getModuloAcesso(), "Cadastro de Origens");
        }
        tela.adicionaCampo("codigo", "Código", 1, "", 3, 75);
        tela.adicionaCampo("descricao", "Descrição", 0, "", 2, 0);
        tela.adicionaCampo("padrao", "Padrão", 5, "", 3, 50);
        tela.setFiltroInicial("Descrição", 2);
        String filtro = "fil_codigo = " + Variaveis.filialPadrao;
        // An empty or missing code leaves the filter at the branch restriction only. For example,
        // code 5 appends and not opc_codigo = '5'.
        if (!Funcoes.textoVazio(codigoOrigemRemover)) {
            // Aspas simples duplicadas para não quebrar o literal SQL
            filtro += " and not opc_codigo = '" + codigoOrigemRemover.replace("'", "''") + "' ";
        }
        tela.setFiltro(filtro);
        tela.setColunaOrdenacao("Descrição");
        tela.setService(this);
        tela.setVisible(true);

        return tela.getRegistroSelecionado();
    }

    @Override
    public void update(AbstractThreadBean bean, Object codigo, String filial, String filiais) throws Exception {
        if (!(bean instanceof OrigemBean)) {
            throw new Exception("Tipo recebido é inválido");
        } else {
            this.dao.update(bean, filial);
        }
    }

    @Override
    public void gravaAutoCopiaSemCommit(AbstractThreadBean bean, int acao, String codigoFilial, String filiais)
            throws Exception {
        // The branch list is read from the filiais key inside the filiais text and split on
        // commas; with filiais null, only codigoFilial is used. For a value of 1,2 and
        // codigoFilial 3, the list becomes 1, 2, 3; if 3 is already listed, it is not added again.
        String filiaisCopia[] = (filiais != null ? StringUtil.getValor(filiais, "filiais").split(",") : new String[0]);
        if (filiaisCopia == null || filiaisCopia.length == 0) {         // Nenhuma filial de cópia informada:
            filiaisCopia = new String[]{codigoFilial};                  // grava apenas na filial padrão
        } else {                                                        // Garante que a filial padrão esteja entre as filiais de cópia
            if (localizaFilialCopia(filiaisCopia, codigoFilial) < 0) {
                filiaisCopia = ArraysUtil.concatenar(filiaisCopia, new String[]{codigoFilial});
            }
        }

        // getDeclaredFields sees only fields declared on the bean's own class, not inherited ones.
        // The first field of type FilialVO is made accessible, and its current value is reused for
        // every branch.
        Field[] fields = bean.getClass().getDeclaredFields();
        FilialVO filialVO = null;
        Field fieldFilial = null;
        for (Field f : fields) {
            if (f.getType() == FilialVO.class) {
                fieldFilial = f;
                fieldFilial.setAccessible(true);
                filialVO = (FilialVO) fieldFilial.get(bean);
                break;
            }
        }

        // Both checks run before any write, so a bean without a branch field or table annotation
        // aborts the whole copy.
        if (filialVO == null) {
            throw new Exception("Classe " + bean.getClass() + " não possui campo filial definido!");
        }

        if (!bean.getClass().isAnnotationPresent(DataBaseTable.class)) {
            throw new ThreadDaoException("Tabela não definida para a classe: " + bean.getClass());
        }

        OrigemBean sb = (OrigemBean) bean;
        String valor = sb.getCodigo();

        // Ao inserir ou atualizar uma origem marcada como padrão, se houver outra origem padrão na filial,
        // retira o padrão da origem anterior dessa filial.
        if ((acao == 0 || acao == 1) && sb.getPadrao()
                && verificaOutraOrigemPadrao(sb)) {
            // This runs once, before the loop, and only for insert (0) or update (1) of an origin
            // marked as default. The old default is cleared in codigoFilial only, not in the other
            // copy branches.
            removeOrigemPadrao(codigoFilial);
        }

        // Seta o código de cada filial de cópia no bean e executa a ação correspondente
        for (String s : filiaisCopia) {
            // The same bean and FilialVO are changed in place on each pass, so after the loop the
            // bean carries the last branch. Integer.parseInt throws NumberFormatException on a
            // non-numeric entry. acao 0 inserts, 1 updates and 2 deletes; any other value writes
            // nothing.
            filialVO.setCodigo(Integer.parseInt(s));
            filialVO.setDescricao("");
            if (fieldFilial != null) {
                fieldFilial.set(bean, filialVO);
            }
            if (acao == 0) {
                insert(bean, valor, s, filiais);
            } else if (acao == 1) {
                update(bean, valor, s, filiais);
            } else if (acao == 2) {
                delete(bean, valor, s, filiais);
            }
        }
    }

    public boolean verificaOutraOrigemPadrao(OrigemBean bean) {
        // Asks the DAO for default origins in the bean's branch, also passing the bean's own code;
        // any non-empty result counts as another default.
        Set beans = ((OrigemDao) dao).getOrigemPadrao(bean.getFilial().getCodigo().toString(), bean.getCodigo());

        if (beans != null && beans.size() > 0)
            return true;

        return false;
    }

    private void removeOrigemPadrao(String filial) throws ThreadDaoException, IllegalArgumentException,
            IllegalAccessException {
        // Only the first origin yielded by the set's iterator is switched off and updated; any
        // others are left as they are.
        Set bean = ((OrigemDao) dao).getOrigemPadrao(filial);

        if (bean != null && bean.size() > 0) {
            Iterator it = bean.iterator();

            if (it.hasNext()) {
                OrigemBean origem = (OrigemBean) it.next();

                origem.setPadrao(false);

                dao.update(origem, filial);
            }
        }
    }

    /**
     * Retorna a origem padrão da estação
     */
    public OrigemVO getOrigemPadraoEstacao(FilialVO filial) throws Exception {
        // Resolution order is the origin named by the local origemFinanceira parameter in the
        // given branch, otherwise the branch's default origin. For example, a parameter of 4 with
        // no origin 4 in branch 2 returns branch 2's default.
        final String origem = ParametrosLocais.getParametro("origemFinanceira");
        if (Funcoes.textoVazio(origem)) {
            return getOrigemPadrao(filial);
        } else {
            final OrigemVO aux = (OrigemVO) getVO(Integer.toString(filial.getCodigo()), origem);
            if (aux == null) {
                return getOrigemPadrao(filial);
            }
            return aux;
        }
    }

    private OrigemVO getOrigemPadrao(FilialVO filial) throws ThreadDaoException {
        return (OrigemVO) ((OrigemDao) dao).getOrigemPadrao(filial);
    }
}
