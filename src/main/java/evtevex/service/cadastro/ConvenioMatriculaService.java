/*
 * Maintains the registration-mask rows attached to a convenio and checks a given registration
 * against them. Reads and writes go through a ConvenioMatriculaConvenioDao held in the inherited
 * dao field, so the casts in the branch-aware getters rely on the constructor having set it.
 * insert replaces a convenio's rows by calling delete before inserting the bean's collection.
 * verificaMatricula loads the permitted ("E") or prohibited ("P") rows of the default branch and
 * compares only the first four characters of each mask and of the input.
 */
package evtevex.service.cadastro;

import evtevex.comum.Variaveis;
import evtevex.model.AbstractThreadBean;
import evtevex.model.bean.cadastro.ConvenioMatriculaBean;
import evtevex.model.bean.cadastro.convenio.ConvenioBean;
import evtevex.model.dao.cadastro.auxiliares.ConvenioMatriculaConvenioDao;
import evtevex.model.utils.ThreadDaoException;
import evtevex.model.vo.AbstractThreadVO;
import evtevex.model.vo.cadastro.ConvenioMatriculaVO;
import evtevex.model.vo.cadastro.ConvenioVO;
import evtevex.service.AbstractThreadService;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class ConvenioMatriculaService extends AbstractThreadService {

    public ConvenioMatriculaService() {
        dao = new ConvenioMatriculaConvenioDao();
    }

    /**
     * Always returns null; no search dialog is built for these rows.
     */
    public AbstractThreadVO pesquisaVO(Object owner, AbstractThreadVO bean, String titulo, boolean mostrarCadastro) {
        return null;
    }

    /**
     * Deletes every row of the given convenio in the branch held by Variaveis.filialPadrao, in
     * cma_contador order, passing the filialPadrao argument to each dao.delete call; beans of any
     * other type are ignored.
     */
    public void delete(AbstractThreadBean bean, Object codigo, String filialPadrao, String filiais) throws Exception {
        if (bean instanceof ConvenioBean || bean instanceof ConvenioVO) {
            ConvenioBean convenioBean = (ConvenioBean) bean;
            Set<ConvenioMatriculaBean> convenioMatriculaBean = load(" where con_codigo =" + convenioBean.getCodigo() + " and fil_codigo = " + Variaveis.filialPadrao + " order by cma_contador");
            for (ConvenioMatriculaBean b : convenioMatriculaBean) {
                dao.delete(b, filialPadrao);
            }
        }
    }

    public AbstractThreadBean get(String codigo) throws Exception {
        return dao.getBean(codigo);
    }

    public AbstractThreadBean get(String filial, String codigo) throws Exception {
        return ((ConvenioMatriculaConvenioDao) dao).getBean(filial, codigo);
    }

    public AbstractThreadVO getVO(String codigo) throws Exception {
        return dao.getVO(codigo);
    }

    public AbstractThreadVO getVO(String filial, String codigo) throws Exception {
        return ((ConvenioMatriculaConvenioDao) dao).getVO(filial, codigo);
    }

    /**
     * Replaces the convenio's rows: deleting first means rows removed from
     * getConvenioMatriculaBeans do not survive the save. Beans that are not ConvenioBean are
     * ignored.
     */
    public void insert(AbstractThreadBean bean, Object codigo, String filialPadrao, String filiais) throws Exception {
        if (bean instanceof ConvenioBean) {
            ConvenioBean convenioBean = (ConvenioBean) bean;
            delete(convenioBean, codigo, filialPadrao, filiais);
            for (ConvenioMatriculaBean matriculaBean : convenioBean.getConvenioMatriculaBeans()) {
                dao.insert(matriculaBean, filialPadrao);
            }
        }
    }

    public Set load() throws Exception {
        return dao.load(ConvenioMatriculaBean.class);
    }

    public Set load(String where) throws Exception {
        return dao.load(ConvenioMatriculaBean.class, where);
    }

    public Set loadVO() throws Exception {
        return dao.loadVO(ConvenioMatriculaVO.class);
    }

    public Set loadVO(String where) throws Exception {
        return dao.loadVO(ConvenioMatriculaVO.class, where);
    }

    /**
     * Same clause that delete uses: all rows of one convenio in the default branch, ordered by
     * cma_contador.
     */
    public Set loadVO(Integer codigoConvenio) throws Exception {
        String whereSql = " where con_codigo =" + codigoConvenio + " and fil_codigo = " + Variaveis.filialPadrao + " order by cma_contador";
        return dao.loadVO(ConvenioMatriculaVO.class, whereSql);
    }

    /**
     * @return Todas as matriculas que são proibidas
     */
    public Set loadVOProibidas(Integer codigoConvenio) throws Exception {
        String whereSql = " where con_codigo =" + codigoConvenio + " and fil_codigo = " + Variaveis.filialPadrao + " and cma_operacao = '" + "P" + "' order by cma_contador";
        return dao.loadVO(ConvenioMatriculaVO.class, whereSql);
    }

    /**
     * @return Todas as matriculas que são permitidas
     */
    public Set loadVOPermitidas(Integer codigoConvenio) throws Exception {
        String whereSql = " where con_codigo =" + codigoConvenio + " and fil_codigo = " + Variaveis.filialPadrao + " and cma_operacao = '" + "E" + "' order by cma_contador";
        return dao.loadVO(ConvenioMatriculaVO.class, whereSql);
    }


    /**
     * Verifica se a matricula é permitida ou proibida em um determinado convenio
     */
    public Boolean verificaMatricula(String matricula, String codConvenio, String tipo) throws Exception {
        // Stays empty when tipo is neither "E" nor "P", so the loop does nothing and the method
        // returns false. For "E" or "P", Integer.valueOf throws NumberFormatException on a
        // non-numeric codConvenio.
        Set<ConvenioMatriculaVO> matriculas = new HashSet<ConvenioMatriculaVO>();
        if (tipo.equals("E")) {
            matriculas = loadVOPermitidas(Integer.valueOf(codConvenio));
        } else if (tipo.equals("P")) {
            matriculas = loadVOProibidas(Integer.valueOf(codConvenio));
        }
        // Example: matricula " 12345678" reduces to "1234"; a mask "1234-XX" also reduces to
        // "1234" and matches, while a mask "123" stays "123" and does not.
        for (ConvenioMatriculaVO convenioMatriculaVO : matriculas) {
            String matriculaConfigurada = formataMatriculaConfigurada(convenioMatriculaVO);
            String matriculaInformada = formataMatriculaInformada(matricula);

            if (matriculaInformada.equals(matriculaConfigurada) && (tipo.equals("E") || tipo.equals("P"))) {
                return true;
            }
        }
        // With no match the result is false, except for "E" when no permitted mask is configured.
        return tipo.equals("E") && matriculas.isEmpty();
    }

    /**
     * Trims the input and keeps at most its first four characters; an input of three characters or
     * fewer comes back trimmed but otherwise whole, including an empty string.
     */
    private String formataMatriculaInformada(String matricula) {
        if (matricula.trim().length() > 3) {
            return matricula.trim().substring(0, 4);
        } else {
            return matricula.trim().substring(0, matricula.trim().length());
        }
    }

    /**
     * Applies the same four-character rule to the row's mask, so a mask longer than four
     * characters matches any registration that shares its first four.
     */
    private String formataMatriculaConfigurada(ConvenioMatriculaVO convenioMatriculaVO) {
        if (convenioMatriculaVO.getMascara().trim().length() > 3) {
            return convenioMatriculaVO.getMascara().trim().substring(0, 4);
        } else {
            return convenioMatriculaVO.getMascara().trim().substring(0, convenioMatriculaVO.getMascara().trim().length());
        }
    }

    /**
     * Updates only ConvenioMatriculaBean instances; any other bean is ignored without error.
     */
    public void update(AbstractThreadBean bean, Object codigo, String filialPadrao, String filiais) throws Exception {
        if (bean instanceof ConvenioMatriculaBean) {
            dao.update(bean, filialPadrao);
        }
    }


    public AbstractThreadBean getBean(Map<String, Object> chaves) throws ThreadDaoException {
        return ((ConvenioMatriculaConvenioDao) dao).getBean(chaves);
    }


}
