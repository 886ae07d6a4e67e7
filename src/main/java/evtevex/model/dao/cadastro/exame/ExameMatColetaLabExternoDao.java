/*
 * Reads and changes rows of the examematcoletalabexterno table, where each row links a branch, an
 * exam, a collection material and an external lab, with default (ele_padrao) and blocked
 * (ele_bloqueado) flags, a methodology code and an XML column. The map-based lookups turn the keys
 * into a where clause and pass it to the inherited load or loadVO. The other methods build SQL
 * text, run it through Conexao on a statement from Conexao.getStatement, and close that statement
 * in a finally block. verificaExameMaterialTemLabExternoPadrao uses
 * setLaboratorioExternoPadraoExameMaterial to move the default to another lab before the given one
 * loses it. Two methods read the split table examematcoletalabextdesm for a parent exam and
 * material.
 */
package evtevex.model.dao.cadastro.exame;

import evtevex.comum.Conexao;
import evtevex.comum.Variaveis;
import evtevex.comum.dados.DadosMaterial;
import evtevex.laboratorio.cadastro.InterfaceDesmembrar;
import evtevex.laboratorio.util.ExameMatColetaLabExtDesm;
import evtevex.model.AbstractThreadBean;
import evtevex.model.AbstractThreadDao;
import evtevex.model.ThreadBeanDaoMultiplasChaves;
import evtevex.model.bean.cadastro.exame.ExameMatColetaBean;
import evtevex.model.bean.cadastro.exame.ExameMatColetaLabExternoBean;
import evtevex.model.bean.cadastro.exame.ExameMatColetaLabExternoDesmBean;
import evtevex.model.utils.ThreadDaoException;
import evtevex.model.vo.AbstractThreadVO;
import evtevex.model.vo.cadastro.auxiliares.FilialVO;
import evtevex.model.vo.cadastro.exame.ExameMatColetaLabExternoVO;
import evtevex.model.vo.cadastro.exame.ExameMatColetaVO;
import evtevex.model.vo.cadastro.exame.ExameVO;
import evtevex.model.vo.cadastro.exame.LabExternoVO;
import evtevex.model.vo.cadastro.exame.MaterialColetaVO;
import evtevex.util.ExameUtil;
import evtevex.util.Funcoes;
import evtevex.util.StringUtil;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ExameMatColetaLabExternoDao extends AbstractThreadDao implements ThreadBeanDaoMultiplasChaves {

    /**
     * Each map entry becomes "column=value", with getValorParaBanco formatting the value, and the
     * entries are joined with " and ". For example, two entries give " where k1=v1 and k2=v2", in
     * the map's iteration order. The result is a bean only when exactly one row matches.
     */
    @Override
    public AbstractThreadBean getBean(Map<String, Object> chaves) throws ThreadDaoException {
        List<String> wheres = new ArrayList<String>();
        for (String chave : chaves.keySet()) {
            wheres.add(chave + "=" + this.getValorParaBanco(chaves.get(chave)));
        }

        String where = " where " + StringUtil.implode(wheres, " and ");

        Set aux = this.load(ExameMatColetaLabExternoBean.class, where);
        // More than one match returns null, the same as no match, so a key set that is not unique
        // reads as "not found".
        if (aux == null || aux.size() == 0 || aux.size() > 1) {
            return null;
        } else {
            // This line runs only when the set has exactly one element, so taking index 0 is
            // unambiguous.
            return (ExameMatColetaLabExternoBean) aux.toArray()[0];
        }
    }

    /**
     * Builds the same where clause as the bean lookup, but loads value objects through loadVO and
     * uses the same exactly-one-row rule.
     */
    @Override
    public AbstractThreadVO getVO(Map<String, Object> chaves) throws ThreadDaoException {
        List<String> wheres = new ArrayList<String>();
        for (String chave : chaves.keySet()) {
            wheres.add(chave + "=" + getValorParaBanco(chaves.get(chave)));
        }

        Set aux = this.loadVO(ExameMatColetaLabExternoVO.class, " where " + StringUtil.implode(wheres, " and "));
        if (aux == null || aux.size() == 0 || aux.size() > 1) {
            return null;
        } else {
            return (ExameMatColetaLabExternoVO) aux.toArray()[0];
        }
    }

    /**
     * Always returns null, so lookups on this multi-key table must use the map overloads.
     */
    @Override
    public AbstractThreadBean getBean(String codigo) throws ThreadDaoException {
        return null;
    }

    @Override
    public AbstractThreadVO getVO(String codigo) throws ThreadDaoException {
        return null;
    }

    /**
     * Updates every row for the branch, exam and material at once: the SQL boolean (lae_codigo =
     * X) becomes the new ele_padrao. For example, with labs 3, 5 and 7 and codigoLabExterno 5, the
     * flags become false, true, false. If no row has that lab code, all the flags become false.
     */
    public void setLaboratorioExternoPadraoExameMaterial(ExameMatColetaVO exameMaterial, Integer codigoLabExterno) throws SQLException {
        Statement st = Conexao.getStatement();

        StringBuilder buf = new StringBuilder();
        buf.append(" update examematcoletalabexterno ");
        buf.append("    set ele_padrao = (lae_codigo = " + codigoLabExterno + ") ");
        buf.append("  where fil_codigo = " + exameMaterial.getFilial().getCodigo());
        // The exam code is escaped as text, while the branch and material codes are added as raw
        // numbers.
        buf.append("    and exa_codigo = " + StringUtil.textoDBEscape(exameMaterial.getExame().getCodigo()) + " ");
        buf.append("    and mco_codigo = " + exameMaterial.getMaterial().getCodigo());

        try {
            Conexao.executeUpdate(exameMaterial.getFilial().getCodigo().toString(), st, buf.toString());
        } finally {
            Conexao.fecharStatement(st);
        }
    }

    /**
     * Despite its name, this method writes in both branches. If another lab for the same branch,
     * exam and material is unblocked, the lowest such lab becomes the default and the method
     * returns false, leaving the given lab's blocked flag as it was. Otherwise it blocks the given
     * lab, clears its default flag and returns true.
     */
    public boolean verificaExameMaterialTemLabExternoPadrao(ExameMatColetaVO exameMaterial, int codigoLabExterno) throws SQLException {
        Statement st = Conexao.getStatement();

        StringBuilder buf = new StringBuilder();

        /**
         * Verificando se tem outro labExterno da mesma combinação material
         * X Exame da ficha sem que seja bloqueado
         */
        buf.append(" select min(lae_codigo) as codigo ");
        buf.append("   from examematcoletalabexterno ");
        buf.append("  where fil_codigo = " + exameMaterial.getFilial().getCodigo());
        buf.append("    and exa_codigo = " + StringUtil.textoDBEscape(exameMaterial.getExame().getCodigo()) + " ");
        buf.append("    and mco_codigo = " + exameMaterial.getMaterial().getCodigo());
        buf.append("    and lae_codigo <> " + codigoLabExterno);
        // coalesce turns a null ele_bloqueado into true, so only rows explicitly marked false
        // count as alternatives.
        buf.append("    and not coalesce(ele_bloqueado, true) ");

        try {
            ResultSet rs = Conexao.executeQuery(st, buf.toString());
            // min() over no rows still returns one row holding NULL, and JDBC getInt returns 0 for
            // NULL, so the > 0 test is what detects "no other lab".
            if (rs.next() && rs.getInt("codigo") > 0) {
                // Example: lab 3 blocked, lab 5 given, labs 7 and 9 unblocked. The min is 7, so
                // lab 7 becomes the default, and the same update clears lab 5's default.
                this.setLaboratorioExternoPadraoExameMaterial(exameMaterial, rs.getInt("codigo"));
                return false;
            } else {
                // The buffer is cleared and the same statement is reused for the update.
                buf.setLength(0);
                buf.append(" update examematcoletalabexterno ");
                buf.append("    set ele_padrao = false ");
                buf.append("       ,ele_bloqueado = true ");
                buf.append("  where fil_codigo = " + exameMaterial.getFilial().getCodigo());
                buf.append("    and exa_codigo = " + StringUtil.textoDBEscape(exameMaterial.getExame().getCodigo()) + " ");
                buf.append("    and mco_codigo = " + exameMaterial.getMaterial().getCodigo());
                buf.append("    and lae_codigo = " + codigoLabExterno);

                Conexao.executeUpdate(exameMaterial.getFilial().getCodigo().toString(), st, buf.toString());
                return true;
            }
        } finally {
            Conexao.fecharStatement(st);
        }
    }

    /**
     * Returns the description of another lab that already uses the given methodology for this
     * branch, exam and material, or null if there is none. Only the first row is read, and with no
     * order by, the lab chosen among several depends on the database.
     */
    public String verificaHaAssociacaoExameMaterialLabExternoMetodologia(ExameMatColetaBean exameMaterial, int codigoMetodologia,
            int codigoLabExterno) throws SQLException {

        Statement st = Conexao.getStatement();
        StringBuilder buf = new StringBuilder();

        /**
         * Verificando se tem outro labExterno que compartilha a mesma
         * metodologia
         */
        buf.append(" select lae.lae_descricao as nome ");
        buf.append("   from examematcoletalabexterno ele ");
        // The inner join with labexterno supplies the lab name, so link rows without a matching
        // lab are ignored.
        buf.append("   join labexterno lae on ele.fil_codigo = lae.fil_codigo and ele.lae_codigo = lae.lae_codigo ");
        buf.append("  where ele.fil_codigo = " + exameMaterial.getFilial().getCodigo());
        buf.append("    and ele.exa_codigo = " + StringUtil.textoDBEscape(exameMaterial.getExame().getCodigo()) + " ");
        buf.append("    and ele.mco_codigo = " + exameMaterial.getMaterial().getCodigo());
        buf.append("    and ele.lae_codigo <> " + codigoLabExterno);
        buf.append("    and ele.met_codigo = " + codigoMetodologia);

        try {
            ResultSet rs = Conexao.executeQuery(st, buf.toString());
            if (rs.next()) {
                return rs.getString("nome");
            }
            return null;
        } finally {
            Conexao.fecharStatement(st);
        }
    }

    /**
     * Returns true when at least one row links this lab to the exam and material in the branch.
     * All four arguments are escaped as text here.
     */
    public boolean verificaHaAssociacaoExameMaterialLabExterno(String filial, String exame, String material, String codigoLabExterno)
            throws SQLException {

        Statement st = Conexao.getStatement();
        StringBuilder buf = new StringBuilder();

        /**
         * Verificando se o labExterno já está associado ao exame X material
         */
        buf.append(" select lae.lae_descricao as nome ");
        buf.append("   from examematcoletalabexterno ele ");
        buf.append("   join labexterno lae on ele.fil_codigo = lae.fil_codigo and ele.lae_codigo = lae.lae_codigo ");
        buf.append("  where ele.fil_codigo = " + StringUtil.textoDBEscape(filial));
        buf.append("    and ele.exa_codigo = " + StringUtil.textoDBEscape(exame) + " ");
        buf.append("    and ele.mco_codigo = " + StringUtil.textoDBEscape(material));
        buf.append("    and ele.lae_codigo = " + StringUtil.textoDBEscape(codigoLabExterno));

        try {
            ResultSet rs = Conexao.executeQuery(st, buf.toString());
            return (rs.next());
        } finally {
            Conexao.fecharStatement(st);
        }
    }

    /**
     * Reads the split children of the parent exam, material and lab given under the map keys
     * fil_codigo, exa_codigo, mco_codigo and lae_codigo. It returns one InterfaceDesmembrar per
     * row, or an empty list. The inner joins drop children whose exam or material is missing for
     * the branch. The left join keeps children that have no link row, and their XML column is then
     * null.
     */
    public ArrayList obterExameDesmembradoLabExterno(Map<String, String> params) throws SQLException {
        ArrayList retorno = new ArrayList();

        Statement st = Conexao.getStatement();
        StringBuilder buf = new StringBuilder();

        buf.append("select desm.fil_codigo as filial, desm.exa_codigo as examePai, desm.exa_kodigo as exameFilho, desm.eed_condicao, ");
        buf.append(" desm.lae_codigo, desm.mco_codigo as materialPai,desm.mco_kodigo as materialFilho, mat.mco_descricao, exa.exa_descricao, emc.ele_xmllabexterno ");
        buf.append(" from examematcoletalabextdesm desm ");
        buf.append(" inner join exames exa on exa.fil_codigo = desm.fil_codigo and exa.exa_codigo = desm.exa_kodigo ");
        buf.append(" inner join materialcoleta mat on mat.fil_codigo = desm.fil_codigo and mat.mco_codigo = desm.mco_kodigo ");
        buf.append(" LEFT JOIN examematcoletalabexterno emc on desm.fil_codigo = emc.fil_codigo and desm.exa_kodigo = emc.exa_codigo and desm.mco_kodigo = emc.mco_codigo and desm.lae_codigo = emc.lae_codigo ");
        buf.append(" where desm.fil_codigo = ").append(StringUtil.textoDBEscape(params.get("fil_codigo")));
        buf.append(" and desm.exa_codigo = ").append(StringUtil.textoDBEscape(params.get("exa_codigo")));
        buf.append(" and desm.mco_codigo = ").append(StringUtil.textoDBEscape(params.get("mco_codigo")));
        buf.append(" and desm.lae_codigo = ").append(StringUtil.textoDBEscape(params.get("lae_codigo")));

        ResultSet rs = null;

        try {
            rs = Conexao.executeQuery(st, buf.toString());

            // The if plus do-while visits each row once, just like a plain while(rs.next()) loop.
            if (rs.next()) {
                do {
                    // The bean is filled from the row and then read back for the child exam's code
                    // and description. Only the InterfaceDesmembrar object is added to the result.
                    ExameMatColetaLabExternoDesmBean bean = new ExameMatColetaLabExternoDesmBean();
                    ExameVO exame_codigo = new ExameVO();
                    exame_codigo.setCodigo(rs.getString("examePai"));
                    bean.setExame_codigo(exame_codigo);
                    ExameVO exame_kodigo = new ExameVO();
                    exame_kodigo.setCodigo(rs.getString("exameFilho"));
                    exame_kodigo.setDescricao(rs.getString("exa_descricao"));
                    bean.setExame_kodigo(exame_kodigo);
                    FilialVO filial = new FilialVO();
                    filial.setCodigo(rs.getInt("filial"));
                    bean.setFilial(filial);
                    LabExternoVO laboratorioExterno = new LabExternoVO();
                    laboratorioExterno.setCodigo(rs.getInt("lae_codigo"));
                    bean.setLaboratorioExterno(laboratorioExterno);
                    MaterialColetaVO mat_codigo = new MaterialColetaVO();
                    mat_codigo.setCodigo(rs.getInt("materialPai"));
                    bean.setMat_codigo(mat_codigo);
                    MaterialColetaVO mat_kodigo = new MaterialColetaVO();
                    mat_kodigo.setCodigo(rs.getInt("materialFilho"));
                    mat_kodigo.setDescricao(rs.getString("mco_descricao"));
                    bean.setMat_kodigo(mat_kodigo);

                    // The child material's data is looked up under Variaveis.filialPadrao, not
                    // under the branch read from the row.
                    DadosMaterial dadosMaterial = ExameUtil.getDadosMaterial(Variaveis.filialPadrao, rs.getInt("materialFilho"));

                    // The third argument is always an empty string, and the parent material code
                    // is passed last.
                    InterfaceDesmembrar desm = new InterfaceDesmembrar(bean.getExame_kodigo().getCodigo(), bean.getExame_kodigo().getDescricao(),
                            "", rs.getString("examePai"), rs.getString("eed_condicao"), dadosMaterial, rs.getInt("materialPai"));
                    retorno.add(desm);
                } while (rs.next());
            }
        } finally {
            Conexao.fecharStatement(st);
            if (rs != null) {
                rs.close();
            }
        }
        return retorno;
    }

    /**
     * Always returns null, like the other single-code lookups.
     */
    @Override
    public AbstractThreadVO getVO(String filial, String codigo) throws ThreadDaoException {
        return null;
    }

    /**
     * Returns ele_xmllabexterno for the matching link row. If no row matches it returns an empty
     * string, and if the row exists but the column is NULL it returns null. Only the first row is
     * read.
     */
    public String verificaIsExibirCondicaoAmostra(String filial, String exa, String mat, String codigoLabExterno) throws SQLException {
        Statement st = Conexao.getStatement();
        StringBuilder buff = new StringBuilder();
        String ehpXML = "";
        buff.append("SELECT ele_xmllabexterno FROM examematcoletalabexterno WHERE ");
        buff.append(" fil_codigo = ").append(StringUtil.textoDBEscape(filial));
        buff.append(" and exa_codigo = ").append(StringUtil.textoDBEscape(exa));
        buff.append(" and mco_codigo = ").append(StringUtil.textoDBEscape(mat)).append("");
        buff.append(" and lae_codigo = ").append(StringUtil.textoDBEscape(codigoLabExterno)).append("");

        try {
            ResultSet rs = Conexao.executeQuery(st, buff.toString());
            if (rs.next()) {
                ehpXML = rs.getString("ele_xmllabexterno");
            }
        } finally {
            Conexao.fecharStatement(st);
        }
        return ehpXML;
    }

    /**
     * Lists the split children of the parent exam, material and lab as ExameMatColetaLabExtDesm
     * objects. Because the joins are left joins, a child whose exam or material is missing is
     * still returned, with a null description.
     */
    public ArrayList<ExameMatColetaLabExtDesm> buscaExamesDesm(String filial, String examePai, String matExaPai, String codigoLabExterno)
            throws SQLException {
        ArrayList<ExameMatColetaLabExtDesm> retornoExamesDesm = new ArrayList<ExameMatColetaLabExtDesm>();

        Statement st = Conexao.getStatement();
        StringBuilder buff = new StringBuilder();

        buff.append("SELECT emcd.fil_codigo, emcd.exa_kodigo, emcd.mco_kodigo, mc.mco_descricao, e.exa_descricao, emcd.eed_condicao, emc.ele_xmllabexterno FROM examematcoletalabextdesm emcd ");
        buff.append(" LEFT JOIN exames e on emcd.fil_codigo = e.fil_codigo  and emcd.exa_kodigo = e.exa_codigo ");
        buff.append(" LEFT JOIN materialcoleta mc on emcd.fil_codigo = mc.fil_codigo  and emcd.mco_kodigo = mc.mco_codigo ");
        buff.append(" LEFT JOIN examematcoletalabexterno emc on emcd.fil_codigo = emc.fil_codigo and emcd.exa_kodigo = emc.exa_codigo and emcd.mco_kodigo = emc.mco_codigo and emcd.lae_codigo = emc.lae_codigo ");
        buff.append(" WHERE emcd.fil_codigo = ").append(StringUtil.textoDBEscape(filial));
        buff.append("   AND emcd.exa_codigo = ").append(StringUtil.textoDBEscape(examePai));
        buff.append("   AND emcd.mco_codigo = ").append(StringUtil.textoDBEscape(matExaPai));
        buff.append("   AND emcd.lae_codigo = ").append(StringUtil.textoDBEscape(codigoLabExterno));

        try {
            ResultSet rs = Conexao.executeQuery(st, buff.toString());
            while (rs.next()) {
                // Only children with a non-empty eed_condicao are returned.
                // obterExameDesmembradoLabExterno, by contrast, returns every child.
                if (!Funcoes.textoVazio(rs.getString("eed_condicao"))) {
                    ExameMatColetaLabExtDesm retorno = new ExameMatColetaLabExtDesm(examePai, matExaPai, rs.getString("exa_kodigo"),
                            rs.getString("exa_descricao"), rs.getString("mco_kodigo"), rs.getString("mco_descricao"), rs.getString("eed_condicao"));
                    retornoExamesDesm.add(retorno);
                }
            }
        } finally {
            Conexao.fecharStatement(st);
        }
        return retornoExamesDesm;
    }

    /**
     * Sets ele_bloqueado for one lab's row. The Java boolean is written into the SQL as true or
     * false. ele_padrao is left unchanged, so blocking the current default does not move it to
     * another lab.
     */
    public void setMudarSituacaoBloqueadoLaboratorioExterno(ExameMatColetaVO exameMaterial, Integer codigoLabExterno, boolean situacao)
            throws SQLException {
        Statement st = Conexao.getStatement();

        StringBuilder buf = new StringBuilder();
        buf.append(" update examematcoletalabexterno ");
        buf.append("    set ele_bloqueado = " + situacao);
        buf.append("  where fil_codigo = " + exameMaterial.getFilial().getCodigo());
        buf.append("    and exa_codigo = " + StringUtil.textoDBEscape(exameMaterial.getExame().getCodigo()) + " ");
        buf.append("    and mco_codigo = " + exameMaterial.getMaterial().getCodigo());
        buf.append("    and lae_codigo = " + codigoLabExterno);

        try {
            Conexao.executeUpdate(exameMaterial.getFilial().getCodigo().toString(), st, buf.toString());
        } finally {
            Conexao.fecharStatement(st);
        }
    }

    /**
     * Returns true if any lab row exists for the branch, exam and material, whatever its blocked
     * or default flags. Rows must have a matching labexterno entry to count.
     */
    public boolean verificaExamePossuiAlgumaConfiguracaoLabExterno(String filial, String exame, String material) throws SQLException {
        Statement st = Conexao.getStatement();
        StringBuilder buf = new StringBuilder();

        /*
         * Verificando se o exame possui alguma configuração de lab externo
         * específica matExaXLabExterno
         */
        buf.append(" select lae.lae_descricao as nome ");
        buf.append("   from examematcoletalabexterno ele ");
        buf.append("   join labexterno lae on ele.fil_codigo = lae.fil_codigo and ele.lae_codigo = lae.lae_codigo ");
        buf.append("  where ele.fil_codigo = " + StringUtil.textoDBEscape(filial));
        buf.append("    and ele.exa_codigo = " + StringUtil.textoDBEscape(exame) + " ");
        buf.append("    and ele.mco_codigo = " + StringUtil.textoDBEscape(material));

        ResultSet rs = null;
        try {
            rs = Conexao.executeQuery(st, buf.toString());
            return rs.next();
        } finally {
            // The result set is closed before the statement. Any error from this close is
            // swallowed, so it cannot replace the return value or an exception from the query.
            if (rs != null) {
                try {
                    rs.close();
                } catch (Exception e) {
                }

            }
            Conexao.fecharStatement(st);
        }
    }
}
