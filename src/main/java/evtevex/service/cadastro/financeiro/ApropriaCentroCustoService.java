package evtevex.service.cadastro.financeiro;

import evtevex.model.AbstractThreadBean;
import evtevex.model.AbstractThreadDao;
import evtevex.model.bean.cadastro.financeiro.ApropriaCentroCustoBean;
import evtevex.model.bean.cadastro.financeiro.SeriesBean;
import evtevex.model.dao.cadastro.financeiro.ApropriaCentroCustoDao;
import evtevex.model.utils.DataBaseTable;
import evtevex.model.utils.ThreadDaoException;
import evtevex.model.vo.AbstractThreadVO;
import evtevex.model.vo.cadastro.auxiliares.FilialVO;
import evtevex.service.AbstractThreadService;
import evtevex.util.ArraysUtil;
import evtevex.util.StringUtil;

import java.lang.reflect.Field;
import java.util.Set;

/**
 * Service for cost-centre apportionment rows. The dao-specific calls below cast dao and rely on
 * the ApropriaCentroCustoDao installed by the constructor.
 */
public class ApropriaCentroCustoService extends AbstractThreadService {

    public ApropriaCentroCustoService() {
        dao = new ApropriaCentroCustoDao();
    }

    /**
     *
     * @param bean
     * @param series
     * @param filial
     * @param serieHistorico
     * @throws java.lang.Exception
     */
    public void delete(AbstractThreadBean bean, Object series, String filial, String serieHistorico) throws java.lang.Exception {
        // Any other bean type is rejected with an exception instead of being skipped.
        if (bean instanceof ApropriaCentroCustoBean) {
            dao.delete(bean, filial);
        } else {
            throw new java.lang.Exception("Tipo recebido é inválido");
        }
    }

    /**
     *
     * @param wheres
     */
    @Deprecated
    public AbstractThreadBean get(String wheres) throws Exception {
        return null;
    }

    /**
     * Removes every cost-centre row of one apportionment, selected by branch, apportionment code,
     * type and agreement.
     */
    public void deleteTodosCentrosApropriacao(String codFilial, String codApropriacao, String apropTipo, String convenio) throws ThreadDaoException {
        ((ApropriaCentroCustoDao) dao).deleteTodosCentrosApropriacao(codFilial, codApropriacao, apropTipo, convenio);
    }

    /**
     *
     * @param codigoFilial
     * @param codigoApropriacao
     * @param apropTipo
     * @param codigoConvenio
     */
    public Set getCentrosCustoApropriacao(String codigoFilial, String codigoApropriacao, String apropTipo, String codigoConvenio) throws Exception {
        return ((ApropriaCentroCustoDao) dao).getCentrosCustoApropriacao(codigoFilial, codigoApropriacao, apropTipo, codigoConvenio);
    }

    /**
     *
     * @param filial
     * @param centroApropriacao
     */
    public Set getApropriacoesCentroCusto(String filial, String centroApropriacao) throws Exception {
        return ((ApropriaCentroCustoDao) dao).getApropriacoesCentroCusto(filial, centroApropriacao);
    }

    /**
     *
     * @param codigoFilial
     * @param codigoCentroCustoReduzido
     * @param codigoApropReduzido
     * @param codigoFilialApropriacao
     * @param codConvenio
     * @return
     * @throws java.lang.Exception
     */
    public AbstractThreadBean get(String codigoFilial, String codigoCentroCustoReduzido, String codigoApropReduzido, String codigoFilialApropriacao, String codConvenio) throws Exception {
        return ((ApropriaCentroCustoDao) dao).getBean(codigoFilial, codigoCentroCustoReduzido, codigoApropReduzido,
                codigoFilialApropriacao, codConvenio);
    }

    /**
     *
     * @param wheres
     */
    @Deprecated
    public AbstractThreadBean getVO(String wheres) throws Exception {
        return null;
    }

    /**
     *
     * @param obj
     * @param series
     * @param filial
     * @param serieHostiorico
     */
    public void insert(AbstractThreadBean obj, Object series, String filial, String serieHostiorico) throws Exception {
        if (obj instanceof ApropriaCentroCustoBean) {
            dao.insert(obj, filial);
        } else {
            throw new Exception("Tipo recebido é inválido");
        }
    }

    @Deprecated
    public Set load() {
        return null;
    }

    /**
     *
     * @param where
     */
    public Set load(String where) throws Exception {
        return AbstractThreadDao.load(ApropriaCentroCustoBean.class, where);
    }

    @Deprecated
    public Set loadVO() {
        return null;
    }

    /**
     *
     * @param wheres
     */
    @Deprecated
    public Set loadVO(String wheres) throws Exception {
        return null;
    }

    /**
     *
     * @param aThis
     * @param bean
     * @param titulo
     * @param pesquisarTodas
     */
    @Deprecated
    public AbstractThreadVO pesquisaVO(Object aThis, AbstractThreadVO bean, String titulo, boolean pesquisarTodas) {
        return null;
    }

    /**
     *
     * @param bean
     * @param obj
     * @param filial
     * @param serieHistorico
     */
    public void update(AbstractThreadBean bean, Object obj, String filial, String serieHistorico) throws Exception {
        if (bean instanceof ApropriaCentroCustoBean) {
            dao.update(bean, filial);
        } else {
            throw new Exception("Tipo recebido é inválido");
        }
    }

    /**
     *
     * Método utilitário para fazer a cópia automática para as filiais no padrão
     * padrão dao.
     * <br>
     *
     * <ul>
     *
     * <li> tipo -> tipo de operação que o bean deve executar
     * <ul>
     * <li> 0: Inserção</li>
     * <li> 1: Atualização</li>
     * <li> 2: Exclusão</li>
     * </ul>
     * </li>
     * <li> filialPadrao -> Filial padrão onde está sendo executado o sistema
     * </li>
     * <li> poolFiliais -> Pool de filiais onde a cópia devera ser executada. É
     * necessário preenche-la como <filiais>1,2,3,4</filiais>
     * </li>
     * </ul>
     *
     * @throws java.lang.Exception qualquer exceção resultante
     *
     * @param bean
     * @param tipo
     * @param filialPadrao
     * @param poolFiliais
     */
    @Override
    public void gravaAutoCopiaSemCommit(AbstractThreadBean bean, int tipo, String filialPadrao, String poolFiliais) throws Exception {
        // poolFiliais is expected as <filiais>1,2,3</filiais>. When it is null the list falls back
        // to filialPadrao alone.
        String[] filiais = poolFiliais != null ? StringUtil.getValor(poolFiliais, "filiais").split(",") : new String[0];
        if (filiais == null || filiais.length == 0) {
            filiais = new String[]{filialPadrao};
        } else {
            // A negative result means filialPadrao is absent, so it is appended. For example, pool
            // 1,2 with default 3 is processed as 1,2,3.
            int l = localizaFilialCopia(filiais, filialPadrao);
            if (l < 0) {
                String[] aux = ArraysUtil.concatenar(filiais, new String[]{filialPadrao});
                filiais = aux;
            }
        }

        // Only fields declared on the bean's own class are searched, not inherited ones, and the
        // first field typed FilialVO wins. setAccessible lets a private field be read and written.
        Field[] f = bean.getClass().getDeclaredFields();
        FilialVO filial = null;
        Field fieldFilial = null;
        for (Field field : f) {
            if (field.getType() == FilialVO.class) {
                fieldFilial = field;
                field.setAccessible(true);
                filial = (FilialVO) field.get(bean);
                break;

            }
        }
        // Also thrown when the field exists but holds null.
        if (filial == null) {
            throw new Exception("Classe " + bean.getClass() + " não possue campo filial definido!");
        }
        if (!bean.getClass().isAnnotationPresent(DataBaseTable.class)) {
            throw new ThreadDaoException("Tabela não definada para a classe: " + bean.getClass());
        }
        // The bean must also be a SeriesBean, or this cast throws ClassCastException.
        SeriesBean sb = ((SeriesBean) bean);
        String valor = sb.getCodigo();
        // The same FilialVO object is changed on every pass, so afterwards the bean holds the last
        // code processed. A non-numeric entry, including one with spaces such as " 2", throws
        // NumberFormatException and stops the loop. Branches handled before it are already
        // written, and no commit is issued here.
        for (String filialStr : filiais) {
            filial.setCodigo(Integer.parseInt(filialStr));
            filial.setDescricao("");
            if (fieldFilial != null) {
                fieldFilial.set(bean, filial);
            }
            // The dao always receives filialPadrao, and the target branch travels inside the bean.
            // A tipo other than 0, 1 or 2 writes nothing.
            if (tipo == 0) {
                insert(bean, valor, filialPadrao, poolFiliais);
            } else if (tipo == 1) {
                update(bean, valor, filialPadrao, poolFiliais);
            } else if (tipo == 2) {
                delete(bean, valor, filialPadrao, poolFiliais);
            }

        }
    }
}
