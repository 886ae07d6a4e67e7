package evtevex.service.cadastro.exame;

import evtevex.model.AbstractThreadBean;
import evtevex.model.AbstractThreadDao;
import evtevex.model.bean.cadastro.exame.ExameLayoutMetodoBean;
import evtevex.model.dao.cadastro.exame.ExameLayoutMetodoDao;
import evtevex.model.utils.ThreadDaoException;
import evtevex.model.vo.AbstractThreadVO;
import evtevex.model.vo.cadastro.exame.ExameLayoutMetodoVO;
import evtevex.model.vo.cadastro.exame.MetodologiaVO;
import evtevex.service.AbstractThreadService;
import evtevex.util.Funcoes;
import evtevex.util.StringUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Map;
import java.util.Set;

/**
 * Keeps one layout-method record per branch: insert, update and delete repeat the same write for
 * the default branch and for each secondary branch.
 */
public class ExameLayoutMetodoService extends AbstractThreadService {

    public ExameLayoutMetodoService() {
        this.dao = new ExameLayoutMetodoDao();
    }


    /**
     * Branch list: the default branch comes first, then each code in the "filiais" value that is
     * numeric and differs from the default. For example, default "1" with "1,2,x,3" gives [1, 2,
     * 3]. Repeated secondary codes are not removed.
     */
    @Override
    public void insert(AbstractThreadBean bean, Object codigoUsuario, final String filialPadrao, final String filiais) throws Exception {
        if (!(bean instanceof ExameLayoutMetodoBean)) {
            throw new Exception("Objeto inválido.");
        } // fim do if

        // Montando o array de filiais
        ArrayList<String> listaFiliais = new ArrayList<String>();

        // Adiciona a filial padrão na lista de filiais
        listaFiliais.add(filialPadrao);

        // Montando o array de filiais secundárias
        String[] codigos = (filiais != null ? StringUtil.getValor(filiais, "filiais").split(",") : new String[0]);
        // Codes equal to the default are skipped so the default branch is written only once.
        // Non-numeric entries are skipped so Integer.parseInt below cannot fail on them.
        for (int i = 0; i < codigos.length; i++) {
            if (codigos[i].equalsIgnoreCase(filialPadrao) == false && Funcoes.isNumeric(codigos[i])) {
                listaFiliais.add(codigos[i]);
            } // fim do if
        } // fim do for
        // Efetuando a(s) inserção(ões) no(s) banco(s) de dados
        for (String filial : listaFiliais) {
            ((ExameLayoutMetodoBean) bean).getFilial().setCodigo(Integer.parseInt(filial));
            // The same bean is reused, and its branch code is overwritten before each call, so it
            // ends holding the last branch. An exception stops the loop, and branches already
            // written are not undone here.
            this.dao.insert((ExameLayoutMetodoBean) bean, filial);
        } // fim do for
    } // fim do insert()


    /**
     * Builds the same branch list as insert, then updates each branch in that order.
     */
    @Override
    public void update(AbstractThreadBean bean, Object codigoUsuario, final String filialPadrao, final String filiais) throws Exception {
        if (!(bean instanceof ExameLayoutMetodoBean)) {
            throw new Exception("Objeto inválido.");
        } // fim do if

        // Montando o array de filiais
        ArrayList<String> listaFiliais = new ArrayList<String>();

        // Adiciona a filial padrão na lista de filiais
        listaFiliais.add(filialPadrao);

        // Montando o array de filiais secundárias
        String[] codigos = (filiais != null ? StringUtil.getValor(filiais, "filiais").split(",") : new String[0]);
        for (int i = 0; i < codigos.length; i++) {
            if (codigos[i].equalsIgnoreCase(filialPadrao) == false && Funcoes.isNumeric(codigos[i])) {
                listaFiliais.add(codigos[i]);
            } // fim do if
        } // fim do for

        // Efetuando a(s) atualização(ões) no(s) banco(s) de dados
        for (String filial : listaFiliais) {
            ((ExameLayoutMetodoBean) bean).getFilial().setCodigo(Integer.parseInt(filial));
            this.dao.update((ExameLayoutMetodoBean) bean, filial);
        } // fim do for
    } // fim do update()


    /**
     * Builds the same branch list as insert, then deletes from each branch in that order.
     */
    @Override
    public void delete(AbstractThreadBean bean, Object codigoUsuario, final String filialPadrao, final String filiais) throws Exception {
        if (!(bean instanceof ExameLayoutMetodoBean)) {
            throw new Exception("Objeto inválido.");
        } // fim do if

        // Montando o array de filiais
        ArrayList<String> listaFiliais = new ArrayList<String>();

        // Adiciona a filial padrão na lista de filiais
        listaFiliais.add(filialPadrao);

        // Montando o array de filiais secundárias
        String[] codigos = (filiais != null ? StringUtil.getValor(filiais, "filiais").split(",") : new String[0]);
        for (int i = 0; i < codigos.length; i++) {
            if (codigos[i].equalsIgnoreCase(filialPadrao) == false && Funcoes.isNumeric(codigos[i])) {
                listaFiliais.add(codigos[i]);
            } // fim do if
        } // fim do for

        // Efetuando a(s) exclusão(ões) no(s) banco(s) de dados
        for (String filial : listaFiliais) {
            ((ExameLayoutMetodoBean) bean).getFilial().setCodigo(Integer.parseInt(filial));
            this.dao.delete((ExameLayoutMetodoBean) bean, filial);
        } // fim do for
    } // fim do delete()


    /**
     * Loads beans through the static DAO loader rather than this service's DAO instance.
     */
    @Override
    public Set load(String sql) throws Exception {
        return AbstractThreadDao.load(ExameLayoutMetodoBean.class, sql);
    } // fim do load()


    @Override
    public Set loadVO(String sql) throws Exception {
        return this.dao.loadVO(ExameLayoutMetodoVO.class, sql);
    } // fim do loadVO()


    /**
     * Always returns null.
     */
    @Override
    public AbstractThreadVO pesquisaVO(Object auxiliar, AbstractThreadVO bean, String titulo, boolean iniciarPesquisa) {
        return null;
    } // fim do pesquisaVO()


    /**
     * Always returns null.
     */
    @Override
    public AbstractThreadBean get(String codigo) throws Exception {
        return null;
    } // fim do get()


    /**
     * Always returns null.
     */
    @Override
    public AbstractThreadBean getVO(String codigo) throws Exception {
        return null;
    } // fim do getVO()


    /**
     * Pesquisa as metodologias do exame/material na filial, ordenadas pelo código <br>
     * 
     * @param filial
     * @param exame
     * @param material
     * @return ArrayList metodologias
     * @throws Exception
     */
    public ArrayList getMetodologias(String filial, String exame, String material) throws Exception {
        // Copies the DAO result into a new list so it can be sorted here.
        ArrayList<MetodologiaVO> metodos = new ArrayList<MetodologiaVO>(new ExameLayoutMetodoDao().getMetodologias(filial, exame, material));
        Collections.sort(metodos, new Comparator() {

            // Compares by code. A null element, or one that is not a MetodologiaVO, compares equal
            // to every other element.
            public int compare(Object o1, Object o2) {
                if (o1 != null && o2 != null && o1 instanceof MetodologiaVO && o2 instanceof MetodologiaVO) {
                    return ( (MetodologiaVO) o1).getCodigo().compareTo( ( (MetodologiaVO) o2).getCodigo());
                }
                return 0;
            }
        });
        return metodos;
    } // fim do getMetodologias()


    /**
     * Always returns null.
     */
    @Override
    public Set load() throws Exception {
        return null;
    } // fim do load()


    /**
     * Always returns null.
     */
    @Override
    public Set loadVO() throws Exception {
        return null;
    } // fim do loadVO()


    /**
     * Needs the DAO created in the constructor, because of the cast.
     */
    public AbstractThreadBean getBean(final Map<String, Object> chaves) throws ThreadDaoException {
        return ((ExameLayoutMetodoDao)this.dao).getBean(chaves);
    }


    /**
     * Needs the DAO created in the constructor, because of the cast.
     */
    public ArrayList<ExameLayoutMetodoBean> getBeans(final Map<String, Object> chaves) throws ThreadDaoException {
        return ((ExameLayoutMetodoDao)this.dao).getBeans(chaves);
    }


    /**
     * Overloads getVO(String), which always returns null. This one looks up by key map.
     */
    public AbstractThreadBean getVO(Map<String, Object> chaves) throws ThreadDaoException {
        return ((ExameLayoutMetodoDao) this.dao).getVO(chaves);
    } // fim do getVO()

} // fim da classe ExameLayoutMetodoService
