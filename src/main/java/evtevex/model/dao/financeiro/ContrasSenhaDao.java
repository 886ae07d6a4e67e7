/*
 * Reads and writes "contrassenha" records and the requisition, exam, material and patient data
 * shown alongside them. The two map-based lookups build a WHERE clause by joining key=value pairs
 * with "and", and return an object only when exactly one record matches. The single-key lookups
 * return null. Query methods build SQL text, run it through Conexao statements and copy selected
 * columns into VO objects. Numeric inputs pass through valorNumerico, which throws SQLException
 * for text that does not parse as a long. getDadosExameRequisicaoContrassenha runs
 * getDadosMaterial once per exam row. inserirContrassenha takes its key from a sequence and then
 * calls Conexao.arquivaSQL.
 */
package evtevex.model.dao.financeiro;

import evtevex.comum.Conexao;
import evtevex.comum.Variaveis;
import evtevex.laboratorio.financeiro.contrassenha.RequisicaoContrassenhaVO;
import evtevex.model.AbstractThreadBean;
import evtevex.model.AbstractThreadDao;
import evtevex.model.ThreadBeanDaoMultiplasChaves;
import evtevex.model.bean.financeiro.ContrasSenhaBean;
import evtevex.model.utils.ThreadDaoException;
import evtevex.model.vo.AbstractThreadVO;
import evtevex.model.vo.cadastro.ConvenioVO;
import evtevex.model.vo.cadastro.MedicoVO;
import evtevex.model.vo.cadastro.PacienteVO;
import evtevex.model.vo.cadastro.auxiliares.FilialVO;
import evtevex.model.vo.cadastro.exame.ExameVO;
import evtevex.model.vo.cadastro.exame.MaterialColetaVO;
import evtevex.model.vo.financeiro.ContrasSenhaVO;
import evtevex.model.vo.recepcao.ContrasSenhaRequisicaoVO;
import evtevex.model.vo.recepcao.ExameRequisicaoVO;
import evtevex.model.vo.recepcao.RequisicaoVO;
import evtevex.service.cadastro.ConvenioService;
import evtevex.util.DBUtil;
import evtevex.util.Funcoes;
import evtevex.util.StringUtil;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ContrasSenhaDao extends AbstractThreadDao implements ThreadBeanDaoMultiplasChaves {

    /**
     * Each map entry becomes "key=value", with the value formatted by getValorParaBanco, and the
     * entries are joined with " and ". For example, two keys give " where a=x and b=y". Zero
     * matches and more than one match both return null.
     */
    @Override
    public AbstractThreadBean getBean(Map<String, Object> chaves) throws ThreadDaoException {

        List<String> wheres = new ArrayList<>();
        for (String chave : chaves.keySet()) {
            wheres.add(chave + "=" + getValorParaBanco(chaves.get(chave)));
        }

        String where = " where " + StringUtil.implode(wheres, " and ");

        Set aux = load(ContrasSenhaBean.class, where);
        if (aux == null || aux.size() == 0 || aux.size() > 1) {
            return null;
        } else {
            return (ContrasSenhaBean) aux.toArray()[0];
        }
    }

    /**
     * Same WHERE construction as getBean, but loads ContrasSenhaVO through loadVO. Again, only a
     * single match is returned.
     */
    @Override
    public AbstractThreadVO getVO(Map<String, Object> chaves) throws ThreadDaoException {

        List<String> wheres = new ArrayList<>();
        for (String chave : chaves.keySet()) {
            wheres.add(chave + "=" + getValorParaBanco(chaves.get(chave)));
        }

        String where = " where " + StringUtil.implode(wheres, " and ");

        Set aux = loadVO(ContrasSenhaVO.class, where);
        if (aux == null || aux.size() == 0 || aux.size() > 1) {
            return null;
        } else {
            return (ContrasSenhaVO) aux.toArray()[0];
        }
    }

    /**
     * Lists the patient's requisitions that are not deleted, ordered by requisition code. Each row
     * yields a new requisition, convenio and patient VO. Because patient and convenio come from
     * left joins, a row with no match still appears, with null strings and 0 for numeric columns.
     */
    public List<RequisicaoContrassenhaVO> getDadosRequisicaoContrassenha(String codigoPaciente) throws SQLException {
        Statement st = Conexao.getStatement();
        ResultSet rs;
        StringBuffer buf = new StringBuffer("");

        buf.append("select a.req_codigo, a.req_data, a.con_codigo, b.con_fantasia, c.pac_codigo, c.pac_nome, ");
        buf.append("a.req_total, a.req_totpago, a.req_desconto, a.req_vlrdesconto, a.req_acrescimo, a.req_vlracrescimo, b.con_percvalorminimo ");
        buf.append("from requisicao a ");
        buf.append("left join paciente c on a.fil_codigo = c.fil_codigo and a.pac_codigo = c.pac_codigo ");
        buf.append("left join convenios b on a.fil_codigo = b.fil_codigo and a.con_codigo = b.con_codigo ");
        // The branch is Variaveis.filialPadrao, not a parameter, so the list always belongs to the
        // default branch.
        buf.append("where a.fil_codigo = "); buf.append(Variaveis.filialPadrao);
        buf.append(" and a.pac_codigo = "); buf.append(valorNumerico(codigoPaciente));
        buf.append(" and a.req_excluida = false ");
        buf.append(" order by a.req_codigo ");

        rs = Conexao.executeQuery(st, buf.toString());

        RequisicaoContrassenhaVO contrassenhaRequisicaoVO = null;
        RequisicaoVO requisicaoVO = null;
        ConvenioVO convenioVO = null;
        PacienteVO pacienteVO = null;
        List<RequisicaoContrassenhaVO> listaContrassenhaRequisicaoVO = new ArrayList<RequisicaoContrassenhaVO>();

        while (rs.next()) {
            contrassenhaRequisicaoVO = new RequisicaoContrassenhaVO();
            requisicaoVO =  new RequisicaoVO();
            requisicaoVO.setCodigo(rs.getInt("req_codigo"));
            requisicaoVO.setData(rs.getDate("req_data"));
            requisicaoVO.setTotalPago(rs.getDouble("req_totpago"));
            requisicaoVO.setTotal(rs.getDouble("req_total"));
            requisicaoVO.setDesconto(rs.getDouble("req_desconto"));
            requisicaoVO.setValorDesconto(rs.getDouble("req_vlrdesconto"));
            requisicaoVO.setAcrescimo(rs.getDouble("req_acrescimo"));
            requisicaoVO.setValorAcrescimo(rs.getDouble("req_vlracrescimo"));
            contrassenhaRequisicaoVO.setRequisicaoVO(requisicaoVO);

            convenioVO = new ConvenioVO();
            convenioVO.setCodigo(rs.getInt("con_codigo"));
            convenioVO.setFantasia(rs.getString("con_fantasia"));
            convenioVO.setPercValorMinimoRequisicao(rs.getDouble("con_percvalorminimo"));
            contrassenhaRequisicaoVO.setConvenioVO(convenioVO);

            pacienteVO = new PacienteVO();
            pacienteVO.setCodigo(rs.getInt("pac_codigo"));
            pacienteVO.setNome(rs.getString("pac_nome"));
            contrassenhaRequisicaoVO.setPacienteVO(pacienteVO);

            listaContrassenhaRequisicaoVO.add(contrassenhaRequisicaoVO);
        }
        return listaContrassenhaRequisicaoVO;
    }

    /**
     * The exam query filters by Variaveis.filialPadrao, while the filial parameter is used only
     * for the material lookup. Exam descriptions are joined with upper() on both codes, so codes
     * that differ only in letter case still match.
     */
    public List<ExameRequisicaoVO> getDadosExameRequisicaoContrassenha(String filial, String codigoRequisicao)
            throws SQLException {
        Statement st = Conexao.getStatement();
        ResultSet rsExm;
        StringBuffer buf = new StringBuffer("");

        buf.delete(0, buf.length());
        buf.append("select a.exa_codigo, b.exa_descricao, a.mco_codigo from examerequisicao a ");
        buf.append("left join exames b on a.fil_codigo = b.fil_codigo and upper(a.exa_codigo) = upper(b.exa_codigo) ");
        buf.append("where a.fil_codigo = "); buf.append(Variaveis.filialPadrao);
        buf.append(" and a.req_codigo = "); buf.append(valorNumerico(codigoRequisicao));
        buf.append(" and a.exr_excluido = false ");
        buf.append(" order by a.exa_codigo ");

        rsExm = st.executeQuery(buf.toString());

        MaterialColetaVO exameMaterialVO;
        ExameRequisicaoVO exameRequisicaoVO;
        ExameVO exameVO;
        List<ExameRequisicaoVO> listaContrassenhaExameRequisicao =
                new ArrayList<ExameRequisicaoVO>();

        while (rsExm.next()) {

            exameRequisicaoVO = new ExameRequisicaoVO();

            exameVO = new ExameVO();
            exameVO.setCodigo(rsExm.getString("exa_codigo"));
            exameVO.setDescricao(rsExm.getString("exa_descricao"));

            // Runs one extra query per exam row. A null material code becomes "mco_codigo = null",
            // which matches nothing in SQL, so the material is then null.
            exameMaterialVO = getDadosMaterial(filial, rsExm.getString("mco_codigo"));

            exameRequisicaoVO.setExame(exameVO);
            exameRequisicaoVO.setMaterial(exameMaterialVO);

            listaContrassenhaExameRequisicao.add(exameRequisicaoVO);
        }

        return listaContrassenhaExameRequisicao;
    }

    /**
     * Five columns are selected, but only code and description are copied. Returns null when no
     * material matches. The statement and result set are closed by try-with-resources on both
     * paths.
     */
    public MaterialColetaVO getDadosMaterial(String filial, String codigoMaterial)
            throws SQLException {
        StringBuilder buf = new StringBuilder("select mco_codigo, mco_descricao, mco_solicitarmat, mco_abreviatura, mco_solicitararea ");
        buf.append("from materialcoleta ");
        buf.append("where fil_codigo = "); buf.append(valorNumerico(filial));
        buf.append(" and mco_codigo = "); buf.append(valorNumerico(codigoMaterial));

        try (Statement st = Conexao.getStatement();
             ResultSet rs = st.executeQuery(buf.toString())) {

            MaterialColetaVO materialColetaVO;

            if (rs.next()) {
                materialColetaVO = new MaterialColetaVO();
                materialColetaVO.setCodigo(rs.getInt("mco_codigo"));
                materialColetaVO.setDescricao(rs.getString("mco_descricao"));

                return materialColetaVO;
            } else {
                return null;
            }
        }
    }

    /**
     * The new key comes from DBUtil.getSequencia on the same statement before the INSERT runs. The
     * creation time comes from the database's current_timestamp rather than the client clock.
     */
    public void inserirContrassenha(String filial, String valorDesconto, String motivo)
            throws SQLException {
        Statement st = Conexao.getStatement();
        StringBuilder buf = new StringBuilder("insert into contrasenha(fil_codigo, cse_codigo, cse_desconto, cse_datahora, ");
        buf.append("cse_motivo, usr_codigo) values (");
        buf.append(valorNumerico(filial)); buf.append(", ");
        buf.append(DBUtil.getSequencia(st, "contrasenha", true)); buf.append(", ");
        // Text that fails Funcoes.isNumeric, or null text, is stored as a discount of 0. Numeric
        // text goes through Funcoes.limpaDecimal first.
        if (Funcoes.isNumeric(valorDesconto)) {
            buf.append(Funcoes.limpaDecimal(valorDesconto));
        } else {
            buf.append("0");
        }
        buf.append(", current_timestamp, '");
        buf.append(StringUtil.textoDB(motivo)); buf.append("', '");
        buf.append(StringUtil.textoDB(Variaveis.login)); buf.append("')");

        Conexao.execute(filial, st, buf.toString());
        Conexao.arquivaSQL();
    }

    /**
     * The single-key variants from the interface return null for every input; lookups here go
     * through the map-based overloads.
     */
    @Override
    public AbstractThreadBean getBean(String codigo) throws ThreadDaoException {
        return null;
    }

    @Override
    public AbstractThreadVO getVO(String codigo) throws ThreadDaoException {
        return null;
    }

    @Override
    public AbstractThreadVO getVO(String filial, String codigo) throws ThreadDaoException {
        return null;
    }

    /**
     * Returns an empty string when no patient matches, and the stored value, possibly null, when
     * one does.
     */
    public String retornaPacienteNome(String filial, String codPaciente) throws SQLException {
        String paciente = "";
        StringBuilder buf = new StringBuilder();

        buf.append("select a.pac_nome ");
        buf.append("from paciente a ");
        buf.append("where a.fil_codigo = "); buf.append(valorNumerico(filial));
        buf.append(" and a.pac_codigo = "); buf.append(valorNumerico(codPaciente));

        ResultSet rs = Conexao.executeQuery(Conexao.getStatement(), buf.toString());

        if (rs.next()) {
            paciente = rs.getString("pac_nome");
        }
        return paciente;
    }

    /**
     * Every matching row builds a fresh VO and replaces the previous one, so the last row wins. If
     * no row matches, the result is null. Only branch, key, patient, convenio, doctor fields and
     * the two amounts are copied.
     */
    public ContrasSenhaRequisicaoVO retornaContrasSenhaRequisicao(String filial, String senha)
            throws SQLException {
        StringBuilder buf = new StringBuilder();
        buf.append("select fil_codigo, cse_codigo, pac_codigo, con_codigo, med_conselho, med_crm, ");
        buf.append("med_uf, usr_codigo, usr_codgerada, cse_datahora, cse_datahoragerada, ");
        buf.append("cse_valorbalcao, cse_tipo, cse_totalrequisicao, cse_valorpagorequisicao ");
        buf.append(" from contrassenharequisicao ");
        buf.append(" where fil_codigo = ").append(valorNumerico(filial));
        buf.append(" and cse_codigo = ").append(valorNumerico(senha));

        Statement st = Conexao.getStatement();
        ResultSet rs = st.executeQuery(buf.toString());

        FilialVO filialVO;
        ContrasSenhaVO contrasSenhaVO;
        PacienteVO pacienteVO;
        ConvenioVO convenioVO;
        MedicoVO medicoVO;
        ContrasSenhaRequisicaoVO contrassenhaRequisicaoVO = null;

        while (rs.next()) {
            contrassenhaRequisicaoVO = new ContrasSenhaRequisicaoVO();

            filialVO = new FilialVO();
            filialVO.setCodigo(rs.getInt("fil_codigo"));
            contrassenhaRequisicaoVO.setFilial(filialVO);

            contrasSenhaVO = new ContrasSenhaVO();
            contrasSenhaVO.setCodigo(rs.getInt("cse_codigo"));
            contrassenhaRequisicaoVO.setContrasSenha(contrasSenhaVO);

            pacienteVO = new PacienteVO();
            pacienteVO.setCodigo(rs.getInt("pac_codigo"));
            contrassenhaRequisicaoVO.setPaciente(pacienteVO);

            convenioVO = new ConvenioVO();
            convenioVO.setCodigo(rs.getInt("con_codigo"));
            // The convenio's minimum percentage comes from a separate ConvenioService call per
            // row, not from this query.
            convenioVO.setPercValorMinimoRequisicao
                    (new ConvenioService().retornaPercentualConvenio(rs.getInt("fil_codigo"), rs.getInt("con_codigo")));
            contrassenhaRequisicaoVO.setConvenio(convenioVO);

            medicoVO = new MedicoVO();
            medicoVO.setConselho(rs.getString("med_conselho"));
            medicoVO.setCrm(rs.getString("med_crm"));
            medicoVO.setUf(rs.getString("med_uf"));
            contrassenhaRequisicaoVO.setMedico(medicoVO);

            contrassenhaRequisicaoVO.setValorPago(rs.getDouble("cse_valorpagorequisicao"));
            contrassenhaRequisicaoVO.setValorTotalRequisicao(rs.getDouble("cse_totalrequisicao"));
        }

        return contrassenhaRequisicaoVO;
    }

    /**
     * A null input yields the literal SQL "null". Otherwise the trimmed text is parsed as a long
     * and printed back, so " 0042 " becomes "42". Text such as "12a", "12.5" or a number beyond
     * the long range throws SQLException, which includes the original value.
     */
    private String valorNumerico(String valor) throws SQLException {
        if (valor == null) {
            return "null";
        }
        try {
            return String.valueOf(Long.parseLong(valor.trim()));
        } catch (NumberFormatException e) {
            throw new SQLException("Valor numérico inválido: " + valor);
        }
    }
}
