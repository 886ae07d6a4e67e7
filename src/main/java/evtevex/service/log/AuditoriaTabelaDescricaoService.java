/*
 * Supplies log table descriptions for a sorted selection list and turns the tables linked to a
 * description into bean classes and column-to-attribute maps by reflection. getListaClasses builds
 * a map from table name to class, and montaListaAtributosClasse takes that map plus one table name
 * to list the table's annotated fields, so the second depends on the first. The inherited insert,
 * update and delete overrides do nothing and the other loaders return null.
 */
package evtevex.service.log;

import evtevex.model.AbstractThreadBean;
import evtevex.model.FabricaDao;
import evtevex.model.bean.log.AuditoriaTabelaDescricaoLogBean;
import evtevex.model.bean.log.AuditoriaTabelaDescricaoLogTabelaBean;
import evtevex.model.dao.log.AuditoriaTabelaDescricaoLogDao;
import evtevex.model.utils.DataBaseField;
import evtevex.model.utils.DataBaseForeignKey;
import evtevex.model.utils.DataBaseTable;
import evtevex.model.vo.AbstractThreadVO;
import evtevex.service.AbstractThreadService;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

public class AuditoriaTabelaDescricaoService extends AbstractThreadService {

    public AuditoriaTabelaDescricaoService() {
        this.dao = new AuditoriaTabelaDescricaoLogDao();
    }

    @Override
    public void insert(AbstractThreadBean bean, Object owner, String filial, String filialJanela) throws Exception {
    }

    @Override
    public void update(AbstractThreadBean bean, Object owner, String usuario, String usuarioJanela) throws Exception {
    }

    @Override
    public void delete(AbstractThreadBean bean, Object owner, String usuario, String usuarioJanela) throws Exception {
    }

    @Override
    public AbstractThreadBean get(String chave) throws Exception {
        return null;
    }

    @Override
    public AbstractThreadBean getVO(String chave) throws Exception {
        return null;
    }

    @Override
    public Set load() throws Exception {
        return null;
    }

    /**
     * Copies every description bean from the DAO into a list and sorts it by description with
     * String.compareTo, so ordering is case-sensitive and by character code.
     */
    public List<AuditoriaTabelaDescricaoLogBean> loadListaCombo() throws Exception {
        Set list = dao.load(AuditoriaTabelaDescricaoLogBean.class);
        List<AuditoriaTabelaDescricaoLogBean> listaOrdenada = new ArrayList<AuditoriaTabelaDescricaoLogBean>();
        listaOrdenada.addAll(list);
        // Ordena por descrição.
        Collections.sort(listaOrdenada, new Comparator<AuditoriaTabelaDescricaoLogBean>() {
            @Override
            public int compare(AuditoriaTabelaDescricaoLogBean o1, AuditoriaTabelaDescricaoLogBean o2) {
                return o1.getDescricao().compareTo(o2.getDescricao());
            }
        });
        return listaOrdenada;
    }

    @Override
    public Set load(String order) throws Exception {
        return null;
    }

    @Override
    public Set loadVO() throws Exception {
        return null;
    }

    @Override
    public Set loadVO(String where) throws Exception {
        return null;
    }

    @Override
    public AbstractThreadVO pesquisaVO(Object o, AbstractThreadVO vo, String txt, boolean txt2) {
        return null;
    }

    /**
     * Retorna as descrições de tabelas de log, ordenadas por descrição.
     *
     * @return Array de beans de descrição de tabelas
     * @throws Exception
     */
    public Object[] getListaTabelaDescricaoUser() throws Exception {
        // Yields an empty array when the sorted list is null or empty, so callers never get null.
        List<AuditoriaTabelaDescricaoLogBean> lista = loadListaCombo();
        if (lista != null && !lista.isEmpty())
            return loadListaCombo().toArray();
        else return Collections.EMPTY_LIST.toArray();
    }

    /**
     * Recebe um Set com as tabelas associadas a uma descrição e tenta reconstruir a lista de
     * Classes originais.
     *
     * @param tabelasConsultadas SET<AuditoriaTabelaDescricaoLogTabelaBean>
     * @return HashMap<String, Class<?>>
     * @throws Exception
     */
    public HashMap<String, Class<?>> getListaClasses(Set<AuditoriaTabelaDescricaoLogTabelaBean> tabelasConsultadas) throws Exception {
        // A class is kept only when it extends AbstractThreadBean directly and carries
        // DataBaseTable; its key is the trimmed annotation value, not the stored table name.
        HashMap<String, Class<?>> classes = new HashMap<String, Class<?>>();
        for (AuditoriaTabelaDescricaoLogTabelaBean tabelaSelecionada : tabelasConsultadas) {
            try {
                AbstractThreadBean bean = FabricaDao.getBean(tabelaSelecionada.getTabela());
                Class<?> classGenerica = Class.forName(bean.getClass().getCanonicalName());
                if (classGenerica.getSuperclass().getName().equalsIgnoreCase(("evtevex.model.AbstractThreadBean")) &&
                      classGenerica.isAnnotationPresent(DataBaseTable.class))
                    classes.put(classGenerica.getAnnotation(DataBaseTable.class).value().trim(), classGenerica);
            } catch (Exception e) {
                // Any failure in lookup or class loading stores the stored table name with a null
                // class, so the caller can still see the table but montaListaAtributosClasse
                // returns an empty map for it.
                classes.put(tabelaSelecionada.getTabela(), null);
            }
        }
        return classes;
    }

    /***
     *
     * @param tabelaBanco - TABELA CORRENTE SELECIONADA.
     * @param classes - MAPA DAS TABELAS PARA AS CLASSES CORRESPONDENTES
     * @return mapa da coluna do banco para o nome do atributo e a tabela
     */
    public HashMap<String, String> montaListaAtributosClasse(String tabelaBanco, HashMap<String, Class<?>> classes) {
        // Keys are DataBaseField values; each value is the field name plus a space plus the table
        // name, or plus nothing for foreign-key fields, e.g. field codigo annotated "abc_codigo"
        // on table T gives "abc_codigo" to "codigo T".
        HashMap<String, String> atributos = new HashMap<String, String>();
        Class<?> classe = classes.get(tabelaBanco);
        if (classe != null) {
            // Only fields declared on the class itself are read, so annotated fields of
            // superclasses are left out.
            for (Field atributo : classe.getDeclaredFields()) {
                atributo.setAccessible(true);
                if (atributo.isAnnotationPresent(DataBaseField.class))
                    atributos.put(atributo.getAnnotation(DataBaseField.class).value(),
                          atributo.getName() + " " + (atributo.isAnnotationPresent(DataBaseForeignKey.class) ? "" : tabelaBanco));
            }
        }
        return atributos;
    }
}
