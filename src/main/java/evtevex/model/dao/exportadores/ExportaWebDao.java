/*
 * Loads ExportaWebBean and ExportaWebVO records by column-value maps, and lists a requisition's
 * exams with their six exa_proibidoweb flags. The map lookups build a filter from every key and
 * return a result only when exactly one record matches. localizaExamesProntos queries through
 * Conexao directly and lets SQLException reach the caller.
 */
package evtevex.model.dao.exportadores;

import evtevex.comum.Conexao;
import evtevex.laboratorio.exportacao.thread.ExameWeb;
import evtevex.model.AbstractThreadBean;
import evtevex.model.AbstractThreadDao;
import evtevex.model.ThreadBeanDaoMultiplasChaves;
import evtevex.model.bean.exportadores.ExportaWebBean;
import evtevex.model.utils.ThreadDaoException;
import evtevex.model.vo.AbstractThreadVO;
import evtevex.model.vo.exportadores.ExportaWebVO;
import evtevex.util.StringUtil;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ExportaWebDao extends AbstractThreadDao implements ThreadBeanDaoMultiplasChaves {

    /**
     * Builds " where k1=v1 and k2=v2" from the map via getValorParaBanco; zero or several matches
     * return null.
     */
    @Override
    public AbstractThreadBean getBean(Map<String, Object> chaves) throws ThreadDaoException {

        List<String> wheres = new ArrayList<>();
        for (String chave : chaves.keySet()) {
            wheres.add(chave + "=" + getValorParaBanco(chaves.get(chave)));
        }

        Set aux = load(ExportaWebBean.class, " where " + StringUtil.implode(wheres, " and "));

        if (aux == null || aux.size() == 0 || aux.size() > 1) {
            return null;
        }

        return (ExportaWebBean) aux.toArray()[0];

    }

    /**
     * Same filter and single-match rule as getBean, for ExportaWebVO.
     */
    @Override
    public AbstractThreadVO getVO(Map<String, Object> chaves) throws ThreadDaoException {

        List<String> wheres = new ArrayList<>();
        for (String chave : chaves.keySet()) {
            wheres.add(chave + "=" + getValorParaBanco(chaves.get(chave)));
        }

        Set aux = loadVO(ExportaWebVO.class, " where " + StringUtil.implode(wheres, " and "));

        if (aux == null || aux.size() == 0 || aux.size() > 1) {
            return null;
        }

        return (ExportaWebVO) aux.toArray()[0];

    }

    @Override
    public AbstractThreadBean getBean(String codigo) throws ThreadDaoException {
        return null;
    }

    @Override
    public AbstractThreadVO getVO(String codigo) throws ThreadDaoException {
        return null;
    }

    /**
     * Only delegates to the inherited sequence lookup.
     */
    @Override
    public int ultimoValorSequence(String sequence) throws ThreadDaoException {
        return super.ultimoValorSequence(sequence);
    }

    @Override
    public AbstractThreadVO getVO(String filial, String codigo) throws ThreadDaoException {
        return null;
    }

    /**
     * Lists the exams of one requisition whose exr_situacao is I, E or C, joined to exames on
     * filial and exam code to get the six exa_proibidoweb flags. Statement and ResultSet are
     * closed by try-with-resources, and an empty list means no such exam.
     */
    public List<ExameWeb> localizaExamesProntos(String filial, final String requisicao) throws SQLException {
        List<ExameWeb> list = new ArrayList<>();
        try (Statement st = Conexao.getStatement()) {
        StringBuilder sql = new StringBuilder();
        sql.append(" Select  a.exa_codigo, a.mco_codigo, ");
        sql.append(" exa_proibidowebpaciente, exa_proibidowebconvenio, exa_proibidowebmedico, exa_proibidowebdestino, exa_proibidowebfiscal, exa_proibidowebresponsavel");
        sql.append(" from examerequisicao a ");
        sql.append(" join exames b on a.fil_codigo = b.fil_codigo and a.exa_codigo = b.exa_codigo");
        sql.append(" where a.fil_codigo =  ").append(StringUtil.textoDBEscape(filial));
        sql.append(" and a.req_codigo = ").append(StringUtil.textoDBEscape(requisicao));
        // The tabs inside these literals are only whitespace in the SQL text and do not change the
        // filter.
        sql.append(" and exr_situacao in ('").append("I").append("', ");
        sql.append("  \t\t\t\t\t\t\t\t\t '").append("E").append("', ");
        sql.append("  \t\t\t\t\t\t\t\t\t '").append("C").append("' ").append(")");
        try (ResultSet rs = st.executeQuery(sql.toString())) {

        while (rs.next()) {
            // Columns are read by name, so the constructor order (paciente, medico, convenio,
            // destino, fiscal, responsavel) need not match the select list, where convenio comes
            // before medico.
            ExameWeb exaWeb = new ExameWeb(rs.getString("exa_codigo"), rs.getInt("mco_codigo"),
                    rs.getBoolean("exa_proibidowebpaciente"),
                    rs.getBoolean("exa_proibidowebmedico"), rs.getBoolean("exa_proibidowebconvenio"),
                    rs.getBoolean("exa_proibidowebdestino"),
                    rs.getBoolean("exa_proibidowebfiscal"), rs.getBoolean("exa_proibidowebresponsavel"));
            list.add(exaWeb);
        }
        }
        }
        return list;
    }
}
