/*
 * Writes ExameSetorBean records once per branch: insert, update and delete build a branch list
 * from filialPadrao plus the auto-copy branches named in a filiais text, then call the
 * ExameSetorDao once for each. The same bean object is reused, with its filial code overwritten
 * before each DAO call, so after the loop it holds the last branch. removeSetorPadraoExame applies
 * the same branch expansion to a removal by exam code. Reads go through load(where), loadVO(where)
 * and getSetoresExameVO; get, getVO, pesquisaVO and the no-argument loads return null.
 */
package evtevex.service.cadastro.exame;

import evtevex.model.AbstractThreadBean;
import evtevex.model.AbstractThreadDao;
import evtevex.model.bean.cadastro.exame.ExameSetorBean;
import evtevex.model.dao.cadastro.exame.ExameSetorDao;
import evtevex.model.utils.ThreadDaoException;
import evtevex.model.vo.AbstractThreadVO;
import evtevex.model.vo.cadastro.exame.ExameSetorVO;
import evtevex.service.AbstractThreadService;
import evtevex.util.Funcoes;
import evtevex.util.StringUtil;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Map;
import java.util.Set;

public class ExameSetorService extends AbstractThreadService {

    public ExameSetorService() {
        this.dao = new ExameSetorDao();
    }

    @Override
    public AbstractThreadVO pesquisaVO(Object owner, AbstractThreadVO bean, String titulo, boolean mostrarCadastro) {
        //TODO -P4 Implementar a pesquisa
        return null;
    }

    @Override
    public void insert(AbstractThreadBean bean, Object codigo, String filialPadrao, String filiais) throws Exception {
        // A wrong type throws here, before any branch list is built.
        if (!(bean instanceof ExameSetorBean)) throw new Exception("Objeto inválido.");

        ArrayList<String> listaFiliais = new ArrayList<>();
        listaFiliais.add(filialPadrao);

        // The value under the filiais key is split on commas; null filiais yields no extra
        // branches. For filialPadrao "1" and a value "1,3,x,5" the list becomes 1, 3, 5: the
        // repeat of the default and the non-numeric entry are dropped, but repeats among other
        // codes are kept.
        String[] codigos = (filiais != null) ? StringUtil.getValor(filiais, "filiais").split(",") : new String[0];

        for (int i = 0; i < codigos.length; i++) {
            if (!codigos[i].equalsIgnoreCase(filialPadrao) && Funcoes.isNumeric(codigos[i]))
                listaFiliais.add(codigos[i]);
        }

        // filialPadrao is parsed with Integer.parseInt without a numeric check, so a non-numeric
        // default throws NumberFormatException on the first pass; the DAO always receives
        // filialPadrao while the bean carries the current branch.
        for (String filial : listaFiliais) {
            ((ExameSetorBean) bean).getFilial().setCodigo(Integer.parseInt(filial));
            dao.insert(bean, filialPadrao);
        }
    }

    @Override
    public void update(AbstractThreadBean bean, Object codigo, String filialPadrao, String filiais) throws Exception {
        if (!(bean instanceof ExameSetorBean)) throw new Exception("Objeto inválido.");

        ArrayList<String> listaFiliais = new ArrayList<>();
        listaFiliais.add(filialPadrao);

        String[] codigos = (filiais != null) ? StringUtil.getValor(filiais, "filiais").split(",") : new String[0];

        for (int i = 0; i < codigos.length; i++) {
            if (!codigos[i].equalsIgnoreCase(filialPadrao) && Funcoes.isNumeric(codigos[i]))
                listaFiliais.add(codigos[i]);
        }

        // Same expansion as insert; each branch gets its own update call, and an exception stops
        // the loop with earlier branches already updated.
        for (String filial : listaFiliais) {
            ((ExameSetorBean) bean).getFilial().setCodigo(Integer.parseInt(filial));
            dao.update(bean, filialPadrao);
        }
    }

    @Override
    public void delete(AbstractThreadBean bean, Object codigo, String filialPadrao, String filiais) throws Exception {
        if (!(bean instanceof ExameSetorBean)) throw new Exception("Objeto inválido.");

        ArrayList<String> listaFiliais = new ArrayList<>();
        listaFiliais.add(filialPadrao);

        String[] codigos = (filiais != null) ? StringUtil.getValor(filiais, "filiais").split(",") : new String[0];

        for (int i = 0; i < codigos.length; i++) {
            if (!codigos[i].equalsIgnoreCase(filialPadrao) && Funcoes.isNumeric(codigos[i]))
                listaFiliais.add(codigos[i]);
        }

        // Deletes run in list order, default branch first.
        for (String filial : listaFiliais) {
            ((ExameSetorBean) bean).getFilial().setCodigo(Integer.parseInt(filial));
            dao.delete(bean, filialPadrao);
        }
    }

    @Override
    public AbstractThreadBean get(String codigo) throws Exception {
        return null;
    }

    @Override
    public Set load(String where) throws Exception {
        return AbstractThreadDao.load(ExameSetorBean.class, where);
    }

    @Override
    public Set load() throws Exception {
        return null;
    }

    @Override
    public Set loadVO() throws Exception {
        return null;
    }

    @Override
    public Set loadVO(String where) throws Exception {
        return dao.loadVO(ExameSetorVO.class, where);
    }

    @Override
    public AbstractThreadBean getVO(String codigo) throws Exception {
        return null;
    }

    public ArrayList<ExameSetorVO> getSetoresExameVO(Map<String, Object> chaves) throws ThreadDaoException {
        // The cast relies on dao being the ExameSetorDao set in the constructor.
        return ((ExameSetorDao) dao).getSetoresExameVO(chaves);
    }

    /**
     * Here each branch code is passed to the DAO as text, so no integer parsing takes place.
     */
    public void removeSetorPadraoExame(String filialPadrao, String codigoExame, String filiaisAutoCopia) throws SQLException {
        ArrayList<String> listaFiliais = new ArrayList<>();
        listaFiliais.add(filialPadrao);

        String[] codigos = (filiaisAutoCopia != null) ? StringUtil.getValor(filiaisAutoCopia, "filiais").split(",") : new String[0];

        for (int i = 0; i < codigos.length; i++) {
            if (!codigos[i].equalsIgnoreCase(filialPadrao) && Funcoes.isNumeric(codigos[i]))
                listaFiliais.add(codigos[i]);
        }

        for (String filial : listaFiliais) {
            ((ExameSetorDao) dao).removeSetorPadraoExame(filial, codigoExame);
        }
    }
}
