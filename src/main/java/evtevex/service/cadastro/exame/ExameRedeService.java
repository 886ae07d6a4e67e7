/*
 * Forwards writes for ExameRedeBean objects to an ExameRedeDao, and also reads a stored XML text
 * for one branch, external lab and support-lab exam code. Writes reach the DAO only when the bean
 * has the expected type; other types return with nothing written. get, getVO, pesquisaVO and the
 * no-argument loads return null. getXml assembles its SQL text directly, so it first checks the
 * numeric codes through codigoNumerico and doubles single quotes in the exam code.
 */
package evtevex.service.cadastro.exame;

import evtevex.comum.Conexao;
import evtevex.model.AbstractThreadBean;
import evtevex.model.AbstractThreadDao;
import evtevex.model.bean.cadastro.exame.ExameRedeBean;
import evtevex.model.dao.cadastro.exame.ExameRedeDao;
import evtevex.model.vo.AbstractThreadVO;
import evtevex.model.vo.cadastro.exame.ExameRedeVO;
import evtevex.service.AbstractThreadService;
import evtevex.util.Funcoes;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Set;

public class ExameRedeService extends AbstractThreadService {

    public ExameRedeService() {
        this.dao = new ExameRedeDao();
    }

    @Override
    public AbstractThreadVO pesquisaVO(Object owner, AbstractThreadVO bean, String titulo, boolean mostrarCadastro) {
        //TODO -P4 Implementar a pesquisa
        return null;
    }

    @Override
    public void insert(AbstractThreadBean bean, Object codigo, String filialPadrao, String filiais) throws Exception {

        if (bean instanceof ExameRedeBean) {
            // Only filialPadrao is handed to the DAO; codigo and filiais are not used.
            dao.insert(bean, filialPadrao);
        }
    }

    @Override
    public void update(AbstractThreadBean bean, Object codigo, String filialPadrao, String filiais) throws Exception {

        if (bean instanceof ExameRedeBean) {
            dao.update(bean, filialPadrao);
        }
    }

    @Override
    public void delete(AbstractThreadBean bean, Object codigo, String filialPadrao, String filiais) throws Exception {

        if (bean instanceof ExameRedeBean) {
            dao.delete(bean, filialPadrao);
        }
    }

    @Override
    public AbstractThreadBean get(String codigo) throws Exception {
        return null;
    }

    @Override
    public Set load(String where) throws Exception {
        return AbstractThreadDao.load(ExameRedeBean.class, where);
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
        return dao.loadVO(ExameRedeVO.class, where);
    }

    @Override
    public AbstractThreadBean getVO(String codigo) throws Exception {
        return null;
    }

    /**
     * Returns sma_xml from the first matching row, or null when there is no row or when the exam
     * code is empty, in which case no query runs. Branch and lab codes are checked while the SQL
     * text is built, so a non-numeric one throws SQLException even when the exam code is empty.
     */
    public String getXml(String codigoLabExterno,String codigoExameLabApoio,String codigoFilial) throws SQLException {
        StringBuilder sql = new StringBuilder();
        Statement st = Conexao.getStatement();
        sql.append("select sma_xml \n");
        sql.append("from examessaomarcos \n");
        sql.append("where \n  fil_codigo = ").append(codigoNumerico(codigoFilial)).append(" and \n");
        sql.append("  lae_codigo = ").append(codigoNumerico(codigoLabExterno)).append(" and \n");
        // aspas simples duplicadas para não quebrar o literal SQL
        sql.append("  sma_codexame = '").append(String.valueOf(codigoExameLabApoio).replace("'", "''")).append("'");

        String tmp = null;
        // The statement is obtained and the SQL built before this check, but execution happens
        // only inside it.
        if (!Funcoes.textoVazio(codigoExameLabApoio)) {
            ResultSet res = Conexao.executeQuery(st, sql);
            if (res.next()) {

                tmp = res.getString("sma_xml");

            }
        }
        return tmp;
    }

    /**
     * Accepts null and any value that is numeric after trimming, and returns the value untrimmed;
     * for example " 12" passes and is appended as " 12", while "12a" throws SQLException.
     */
    private static String codigoNumerico(String valor) throws SQLException {
        if (valor != null && !Funcoes.isNumeric(valor.trim())) {
            throw new SQLException("Código inválido: " + valor);
        }
        return valor;
    }


}
