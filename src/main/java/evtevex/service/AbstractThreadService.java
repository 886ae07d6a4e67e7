/*
 * Defines the base of the thread services: each subclass supplies insert, update, delete, get and
 * load operations, and the shared routines here repeat one write across several branches
 * (filiais). The auto-copy methods parse the branch list, find the bean's FilialVO field by
 * reflection, and take the highest existing sequence for inserts. They then call the subclass's
 * insert, update or delete once per branch, with that field set to the branch. A subclass must set
 * the dao field before voToBean or the sequence lookup is used.
 */
package evtevex.service;

import evtevex.comum.Conexao;
import evtevex.comum.Variaveis;
import evtevex.model.AbstractThreadBean;
import evtevex.model.AbstractThreadDao;
import evtevex.model.utils.DataBaseTable;
import evtevex.model.utils.ThreadDaoException;
import evtevex.model.vo.AbstractThreadVO;
import evtevex.model.vo.cadastro.auxiliares.FilialVO;
import evtevex.util.ArraysUtil;
import evtevex.util.Funcoes;
import evtevex.util.StringUtil;

import java.lang.reflect.Field;
import java.util.Set;

public abstract class AbstractThreadService {

    /**
     * Operation codes compared by the auto-copy methods; any other value writes nothing.
     */
    public static final int INSERT = 0;

    public static final int UPDATE = 1;

    public static final int DELETE = 2;

    protected AbstractThreadDao dao = null;

    public abstract void insert(AbstractThreadBean bean, Object param, String filialPadrao, String filiais) throws Exception;

    public abstract void update(AbstractThreadBean bean, Object param, String filialPadrao, String filiais) throws Exception;

    public abstract void delete(AbstractThreadBean bean, Object filtro, String filialPadrao, String filiais) throws Exception;

    public abstract AbstractThreadBean get(String param) throws Exception;

    public abstract AbstractThreadBean getVO(String param) throws Exception;

    public abstract Set load() throws Exception;

    public abstract Set load(String where) throws Exception;

    public abstract Set loadVO() throws Exception;

    public abstract Set loadVO(String where) throws Exception;

    /**
     * loadVO com os valores dos ? do where, passados ao banco como parâmetros; o serviço cujas pesquisas os usam dá
     * a sua classe VO.
     */
    public Set loadVO(String where, Object... valores) throws Exception {
        throw new Exception("Pesquisa com valores não definida para a classe: " + this.getClass());
    }

    /**
     * Delegates to the dao and fails early when a subclass has not set it.
     */
    public AbstractThreadBean voToBean(AbstractThreadVO vo, Class classeBean) throws Exception {
        if (this.dao == null)
            throw new Exception("Objeto DAO não encontrado para a classe: " + this.getClass());
        return this.dao.voToBean(vo, classeBean);
    }

    public abstract AbstractThreadVO pesquisaVO(Object owner, AbstractThreadVO filtro, String title, boolean showCadastro1);

    /**
     * Uses the global default branch from Variaveis.
     */
    @Deprecated
    public void gravaAutoCopia(AbstractThreadBean bean, int operacao, String filiais) throws Exception {
        this.gravaAutoCopia(bean, operacao, Variaveis.filialPadrao, filiais);
    }

    @Deprecated
    @SuppressWarnings({ "unchecked" })
    public void gravaAutoCopia(AbstractThreadBean bean, int operacao, String filialPadrao, String filiais) throws Exception {
        // A null list becomes empty, and the next line turns that into the default branch alone.
        String[] filial_array = filiais != null ? StringUtil.getValor(filiais, "filiais").split(",") : new String[] {};
        // Unlike gravaAutoCopiaSemCommit, this discards a list that lacks the default branch
        // instead of extending it, so filiais "1,2" with default "3" writes only to branch 3.
        filial_array = (filial_array == null || filial_array.length == 0 || (localizaFilialCopia(filial_array, filialPadrao) < 0)) ? new String[] { filialPadrao } : filial_array;
        // Only fields declared directly on the bean's class are searched, and the first of type
        // FilialVO wins. That one instance is reused and mutated for every branch.
        Field[] fields = bean.getClass().getDeclaredFields();
        FilialVO objFilialVO = null;
        Field objFilialField = null;
        for (Field field : fields) {
            if (field.getType() == FilialVO.class) {
                objFilialField = field;
                objFilialField.setAccessible(true);
                objFilialVO = (FilialVO) objFilialField.get(bean);
                break;
            }
        }
        if (objFilialVO == null)
            throw new Exception("Classe " + bean.getClass() + " não possui campo filial definido!");
        if (!bean.getClass().isAnnotationPresent(DataBaseTable.class))
            throw new ThreadDaoException("Tabela não definida para a classe: " + bean.getClass());
        int sequence = 1;
        String tabela = "";
        // For inserts, all branches share one sequence value: the highest last value among the
        // per-branch sequences, never below 1. Values 5 and 8 give 8.
        if (operacao == AbstractThreadService.INSERT) {
            tabela = bean.getClass().getAnnotation(DataBaseTable.class).value();
            for (String f : filial_array) {
                int sequenceInt = this.dao.ultimoValorSequence(tabela + "_" + f + "_sequence");
                sequence = (sequenceInt > sequence) ? sequenceInt : sequence;
            }
        }
        for (String filial : filial_array) {
            // Branch codes must be numeric, or parseInt throws before the write for that branch.
            // After the loop the bean holds the last branch.
            objFilialVO.setCodigo(Integer.parseInt(filial));
            objFilialVO.setDescricao("");
            if (objFilialField == null)
                throw new Exception("Campo filial nulo.");
            objFilialField.set(bean, objFilialVO);
            if (operacao == AbstractThreadService.INSERT)
                this.insert(bean, sequence, filial, filiais);
            else if (operacao == AbstractThreadService.UPDATE)
                this.update(bean, sequence, filial, filiais);
            else if (operacao == AbstractThreadService.DELETE)
                this.delete(bean, sequence, filial, filiais);
        }
        // Runs once, after every branch has been written.
        Conexao.arquivaSQL();
    }

    /**
     * Same maximum as in gravaAutoCopia, over sequences named "tabela_<branch>_sequence"; a null
     * list gives 1.
     */
    protected int getSequenceAutoCopia(String tabela, String[] filiais, AbstractThreadBean bean) throws Exception {
        if (filiais != null) {
        	int sequence = 1;
            for (String f : filiais) {
                int sequenceInt = this.dao.ultimoValorSequence(tabela + "_" + f + "_sequence");
                sequence = (sequenceInt > sequence) ? sequenceInt : sequence;
            }
            return sequence;
        }
        return 1;
    }
    
    @SuppressWarnings( { "unchecked" })
    public void gravaAutoCopiaSemCommit(AbstractThreadBean bean, int operacao, String filialPadrao, String filiais) throws Exception {
        String[] filial_array = filiais != null ? StringUtil.getValor(filiais, "filiais").split(",") : new String[] {};
        // A null or empty list writes to the default branch alone. A list without the default
        // branch gets it appended, so "1,2" with default "3" becomes 1, 2, 3.
        if (filial_array == null || filial_array.length == 0) 
        {
        	filial_array = new String[] { filialPadrao };
        }
        else if (localizaFilialCopia(filial_array, filialPadrao) < 0)
        {
        	// A single blank entry, such as splitting an empty string yields, is replaced rather
        	// than kept, so no write is attempted for an empty branch code.
        	if (filial_array.length == 1 && Funcoes.textoVazio(filial_array[0]))
        	{
        		filial_array[0] = filialPadrao;
        	}
        	else
        	{
        		filial_array = ArraysUtil.concatenar(filial_array, new String[] { filialPadrao });
        	}
        }
        Field[] fields = bean.getClass().getDeclaredFields();
        FilialVO objFilialVO = null;
        Field objFilialField = null;
        for (Field field : fields) {
            if (field.getType() == FilialVO.class) {
                objFilialField = field;
                objFilialField.setAccessible(true);
                objFilialVO = (FilialVO) objFilialField.get(bean);
                break;
            }
        }
        if (objFilialVO == null)
            throw new Exception("Classe " + bean.getClass() + " não possui campo filial definido!");
        if (!bean.getClass().isAnnotationPresent(DataBaseTable.class))
            throw new ThreadDaoException("Tabela não definida para a classe: " + bean.getClass());
        int sequence = 1;
        if (operacao == AbstractThreadService.INSERT) {
        	sequence = this.getSequenceAutoCopia(bean.getClass().getAnnotation(DataBaseTable.class).value(), filial_array, bean);
        }
        for (String filial : filial_array) {
            objFilialVO.setCodigo(Integer.parseInt(filial));
            objFilialVO.setDescricao("");
            if (objFilialField == null)
                throw new Exception("Campo filial nulo.");
            objFilialField.set(bean, objFilialVO);
            // A failure on a non-default branch is wrapped with the operation and branch in the
            // message, while a failure on the default branch is rethrown unchanged. Either way the
            // remaining branches are skipped, and unlike gravaAutoCopia no arquivaSQL follows.
            try {
				if (operacao == AbstractThreadService.INSERT) {
					this.insert(bean, sequence, filial, filiais);
				} else if (operacao == AbstractThreadService.UPDATE) {
					this.update(bean, sequence, filial, filiais);
				} else if (operacao == AbstractThreadService.DELETE) {
					this.delete(bean, sequence, filial, filiais);
				}
			} catch (Exception e) {
				if (!filial.equalsIgnoreCase(filialPadrao)) {
					throw new Exception("Não foi possivel " + (operacao == AbstractThreadService.INSERT ? "inserir" : (operacao == AbstractThreadService.UPDATE ? "atualizar" : "remover")) + " (auto-cópia) na filial \"" + filial + "\".\n" + e.getMessage(), e);
				} else {
					throw e;
				}
			}
        }
    }    

    /**
     * Case-insensitive search that returns the first matching index, or -1 when nothing matches or
     * the array is null.
     */
    protected static int localizaFilialCopia(String[] filiais, String filial) {
        if (filiais != null) {
            for (int i = 0; i < filiais.length; i++) {
                if (filiais[i].equalsIgnoreCase(filial)) {
                    return i;
                }
            }
        }
        return -1;
    }
}
