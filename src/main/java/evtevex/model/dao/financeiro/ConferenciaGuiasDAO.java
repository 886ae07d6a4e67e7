/*
 * Builds SQL UPDATE and INSERT statements as text to save the guide ("guia") check data of a
 * requisition and of its exams, and runs them through Conexao with the branch code fil_codigo.
 * atualizaDadosExamesAgrupados updates a row of examerequisicao using extra columns from
 * getCamposUpdate. For a grouped exam it updates the parent exam's row instead, then updates the
 * child row in examerequisicaoguiaagrupada and inserts that row when the update touched nothing.
 * updateDadosRequisicao and insertRequisicaoUsuario write the requisition header and a row tying
 * the current login to the requisition. Optional dates go through verificaData, which adds a
 * column assignment only when the date is present.
 */
package evtevex.model.dao.financeiro;

import evtevex.comum.Conexao;
import evtevex.comum.Variaveis;
import evtevex.util.DBUtil;
import evtevex.util.Funcoes;
import evtevex.util.StringUtil;
import evtevex.util.tabela.Registro;

import java.sql.SQLException;
import java.sql.Statement;
import java.text.ParseException;
import java.util.Date;

public class ConferenciaGuiasDAO {

    private final String CAMPO_EXAMES = "examesrequisicao";
    private final String CAMPO_GRAVAR_REQUISICAO = "gravardados";
    private final String CAMPO_GRAVAR_EXAME = "gravardadosexame";
    private final String CAMPO_REMOVER = "removerconferencia";
    private final String CAMPO_ALTERADA_MATRICULA = "matriculaalterada";
    private final String CAMPO_ALTERADA_VALIDADE = "validadealterada";

    /**
     * Every call sets the authorization code and the do-not-bill flag, and getCamposUpdate adds
     * the other columns. The WHERE clause always limits the update to the branch and requisition.
     * The "agrupado" flag then decides whether the exam row is matched by the exam's own code and
     * material or by its parent's ("codigoexamepai", "materialexamepai").
     */
    public void atualizaDadosExamesAgrupados(Registro req, Registro exame) throws ParseException, SQLException {
        StringBuilder buf = new StringBuilder();
        Statement st = Conexao.getStatement();

        buf.append(" update examerequisicao ");
        buf.append("     set exr_codautorizacao =  '").append(StringUtil.textoDB(exame.getString("exr_codautorizacao"))).append("'");
        buf.append("    , exr_naofaturar = ").append(exame.getBoolean("exr_naofaturar") ? "true" : "false");
        buf.append(getCamposUpdate(req, exame));
        buf.append("  where fil_codigo = ").append(req.getString("fil_codigo"));
        buf.append("    and req_codigo = ").append(req.getString("req_codigo"));

        // For an exam that is not grouped, only its own row is updated, and the new situation is
        // then logged through DBUtil.gravaLogSituacaoExameRequisicao with the exam and material
        // codes.
        if (!exame.getBoolean("agrupado")) {
            buf.append("    and exa_codigo = '").append(StringUtil.textoDB(exame.getString("exa_codigo"))).append("'");
            buf.append("    and mco_codigo = ").append(exame.getString("mco_codigo"));

            Conexao.executeUpdate(req.getString("fil_codigo"), st, buf.toString());
            DBUtil.gravaLogSituacaoExameRequisicao(st, req.getString("fil_codigo"), req.getString("req_codigo"), exame.getString("exa_codigo"), exame.getString("mco_codigo"), exame.getString("exr_situacao"), false);

        } else {
            // caso seja exame agrupado vou atualizar o pai e nas tabelas de guias dos exames agrupados.
            // caso nem um registro seja atualizado na examerequisicaoguiaagrupada dara um insert
            buf.append("    and exa_codigo = '").append(StringUtil.textoDB(exame.getString("codigoexamepai"))).append("'");
            buf.append("    and mco_codigo = ").append(exame.getString("materialexamepai"));

            Conexao.executeUpdate(req.getString("fil_codigo"), st, buf.toString());

            // atualizouRegistro returns true when the child-row update matched zero rows. So the
            // insert runs only then: an update count of 0 inserts the row, and a count of 1 leaves
            // it as it is.
            if (atualizouRegistro(req, exame)) {
                inseriExameRequisicaoAgrupada(req, exame);
            }
        }
    }

    /**
     * Returns a SET fragment that is appended right after exr_naofaturar, so each piece starts
     * with a comma. A grouped exam only gets the requisition's req_guia and the two authorization
     * dates on the parent row. A non-grouped exam gets its own guide, dates and owes-guide flag.
     */
    private String getCamposUpdate(Registro req, Registro exame) throws ParseException, SQLException {
        StringBuilder buf = new StringBuilder();

        if (!exame.getBoolean("agrupado")) {
            // The user who marked the exam as not billable is the current login when the flag is
            // set, and the column is cleared to SQL null when it is not.
            buf.append("	     ,usr_codnaofaturar = ").append(exame.getBoolean("exr_naofaturar") ? "'" + StringUtil.textoDB(Variaveis.login) + "'" : "null");
            // A null guide becomes SQL null; otherwise the text is escaped, trimmed and quoted.
            buf.append("       ,exr_guia = ").append((exame.getString("exr_guia") == null ? " null " : "'" + StringUtil.textoDB(exame.getString("exr_guia")).trim() + "' "));
            buf.append(verificaData(exame, "exr_dataguia"));
            buf.append(verificaData(exame, "exr_validadeguia"));
            buf.append("       ,exr_deveguia = ").append(exame.getBoolean("exr_deveguia"));
            buf.append(verificaData(exame, "exr_dataautorizacao"));
            buf.append(verificaData(exame, "exr_datavalidadeautorizacao"));

            // equals is called on the situation code itself, so a null situation throws
            // NullPointerException here. Only situation "A" stamps the entry time and writes the
            // situation.
            if (exame.getString("exr_situacao").equals("A")) {
                // The entry time is the current moment in month/day/year hour:minute form,
                // matching the month-first order that verificaData uses for dates.
                buf.append("     ,exr_datadigita = '").append(Funcoes.formataData("MM/dd/yyyy HH:mm", new Date())).append("' ");
                buf.append("     ,exr_situacao = '").append(StringUtil.textoDB(exame.getString("exr_situacao"))).append("' ");
            }
        } else {
            //update somente do pai pois os restantes estão gravados na tabela examerequisicaoguiaagrupada.
            buf.append(", exr_guia = ").append(StringUtil.textoDBEscape(req.getString("req_guia")));
            buf.append(verificaData(exame, "exr_dataautorizacao"));
            buf.append(verificaData(exame, "exr_datavalidadeautorizacao"));
        }

        return buf.toString();
    }

    /**
     * Returns the row count from executeUpdate, which atualizouRegistro relies on. The child row
     * is found by the parent exam and material plus exa_codfilho/mco_codfilho, taken from the
     * exam's own code and material. Dates are written using the value's own string form, not
     * through verificaData.
     */
    public int atualizaExameRequisicaoAgrupada(Registro req, Registro exame) throws ParseException, SQLException {
        StringBuilder buf = new StringBuilder();
        Statement st = Conexao.getStatement();

        buf.append(" update examerequisicaoguiaagrupada ");
        buf.append("    set exg_guia = ").append((exame.getString("exr_guia") == null ? " null " : "'" + StringUtil.textoDB(exame.getString("exr_guia")).trim() + "' "));
        buf.append("       ,exg_validadeguia = ").append((exame.getDate("exr_validadeguia") == null ? " null " : "'" + exame.getDate("exr_validadeguia") + "' "));
        buf.append("       ,exg_dataguia = ").append((exame.getDate("exr_dataguia") == null ? " null " : "'" + exame.getDate("exr_dataguia") + "' "));
        buf.append("       ,exg_deveguia = ").append(exame.getBoolean("exr_deveguia"));
        buf.append("  where fil_codigo = ").append(req.getString("fil_codigo"));
        buf.append("    and req_codigo = ").append(req.getString("req_codigo"));
        buf.append("    and exa_codigo = '").append(StringUtil.textoDB(exame.getString("codigoexamepai"))).append("' ");
        buf.append("    and mco_codigo = ").append(exame.getString("materialexamepai"));
        buf.append("    and exa_codfilho = '").append(StringUtil.textoDB(exame.getString("exa_codigo"))).append("' ");
        buf.append("    and mco_codfilho = ").append(exame.getString("mco_codigo"));

        return Conexao.executeUpdate(req.getString("fil_codigo"), st, buf.toString());
    }

    /**
     * The INSERT has no column list, so the values must follow the table's column order: branch,
     * parent exam, child exam, parent material, child material, requisition, guide, guide
     * validity, owes-guide flag, guide date. The material codes are read with getInt.
     */
    public void inseriExameRequisicaoAgrupada(Registro req, Registro exame) throws ParseException, SQLException {
        StringBuilder buf = new StringBuilder();
        Statement st = Conexao.getStatement();

        buf.append(" insert into examerequisicaoguiaagrupada ");
        buf.append("      values(").append(req.getString("fil_codigo"));
        buf.append("            ,'").append(StringUtil.textoDB(exame.getString("codigoexamepai"))).append("' ");
        buf.append("            ,'").append(StringUtil.textoDB(exame.getString("exa_codigo"))).append("' ");
        buf.append("            ,").append(exame.getInt("materialexamepai"));
        buf.append("            ,").append(exame.getInt("mco_codigo"));
        buf.append("            ,").append(req.getString("req_codigo"));

        // A null guide, validity or guide date is written as SQL null instead of a quoted value.
        if (exame.getString("exr_guia") != null) {
            buf.append("            ,'").append(StringUtil.textoDB(exame.getString("exr_guia")).trim()).append("' ");
        } else {
            buf.append("            ,null ");
        }

        if (exame.getDate("exr_validadeguia") != null) {
            buf.append("          ,'").append(exame.getDate("exr_validadeguia")).append("' ");
        } else {
            buf.append("          ,null ");
        }

        buf.append("            ,").append(exame.getBoolean("exr_deveguia"));

        if (exame.getDate("exr_dataguia") != null) {
            buf.append("          ,'").append(exame.getDate("exr_dataguia")).append("' ");
        } else {
            buf.append("          ,null ");
        }
        buf.append(") ");
        Conexao.executeUpdate(req.getString("fil_codigo"), st, buf.toString());
    }

    /**
     * True means no existing row matched, that is, the update count was zero.
     */
    private boolean atualizouRegistro(Registro req, Registro exame) throws ParseException, SQLException {
        return atualizaExameRequisicaoAgrupada(req, exame) == 0;
    }

    /**
     * Writes the requisition header with one UPDATE. Optional fragments either end with ", " or
     * begin with ",", so the next fixed column lines up in both cases.
     */
    public void updateDadosRequisicao(Registro req) throws ParseException, SQLException {
        StringBuilder buf = new StringBuilder();
        Statement st = Conexao.getStatement();

        buf.append("update requisicao set  ");
        buf.append("req_deveguia = ").append(((req.getBoolean("req_deveguia")) ? "true" : "false")).append(", ");

        // Receipt user and date are touched only when "deviaguia" or req_deveguia is set. With
        // deviaguia true, both get the current login and timestamp. With deviaguia false and
        // req_deveguia true, both are cleared to null.
        if (req.getBoolean("deviaguia") || req.getBoolean("req_deveguia")) {
            buf.append("usr_codrecebeuguia = ").append((req.getBoolean("deviaguia") ? "'" + StringUtil.textoDB(Variaveis.login) + "'" : "null")).append(", ");
            buf.append("req_datarecebeuguia = ").append((req.getBoolean("deviaguia") ? "'" + Funcoes.formataData("yyyy-MM-dd HH:mm:ss.SSS", new Date()) + "'" : "null")).append(", ");
        }

        buf.append("req_titular = '").append(StringUtil.textoDB(req.getString("req_titular"))).append("' ");

        // Marking as checked takes precedence: "removerconferencia" is looked at only when
        // "gravarConferido" is false. When neither is set, the checked date and user are left
        // unchanged.
        if (req.getBoolean("gravarConferido")) {
            buf.append(",req_dataguiaconferida = '").append(Funcoes.formataData("yyyy-MM-dd HH:mm:ss.SSS", new Date())).append("', ");
            buf.append("usr_codguiaconferida = '").append(StringUtil.textoDB(Variaveis.login)).append("' ");
        } else if (req.getBoolean("removerconferencia")) {
            buf.append(",req_dataguiaconferida = null, usr_codguiaconferida = null ");
        }

        // When the registration number changed, both it and the guide are written as quoted text.
        // The other branch turns a null guide into SQL null.
        if (req.getBoolean("matriculaalterada")) {
            buf.append(", req_matricula = '").append(StringUtil.textoDB(req.getString("req_matricula"))).append("' ");
            buf.append(", req_guia = '").append(StringUtil.textoDB(req.getString("req_guia"))).append("' ");
        } else {
            buf.append(", req_guia = ").append(req.getString("req_guia") == null ? " null " : "'" + StringUtil.textoDB(req.getString("req_guia")) + "' ");
        }

        buf.append(", req_guiaprincipal = ").append(req.getString("req_guiaprincipal") == null ? " null " : "'" + StringUtil.textoDB(req.getString("req_guiaprincipal")) + "' ");
        buf.append(verificaData(req, "req_validadeguia"));
        buf.append(", req_token = '").append(StringUtil.textoDB(req.getString("req_token"))).append("'");
        buf.append(" where fil_codigo = ").append(req.getString("fil_codigo"));
        buf.append(" and req_codigo = ").append(req.getString("req_codigo"));

        // Runs through Conexao.execute rather than executeUpdate, so no affected-row count is
        // returned.
        Conexao.execute(req.getString("fil_codigo"), st, buf.toString());
    }

    /**
     * Records that the current login handled the requisition, stamped with the current time to the
     * millisecond.
     */
    public void insertRequisicaoUsuario(Registro req) throws SQLException {
        StringBuilder buf = new StringBuilder();
        Statement st = Conexao.getStatement();

        buf.append("insert into requisicaousuario (fil_codigo, req_codigo, usr_codigo, reu_data) values (");
        buf.append(req.getString("fil_codigo"));
        buf.append(", ");
        buf.append(req.getString("req_codigo"));
        buf.append(", '");
        buf.append(StringUtil.textoDB(Variaveis.login));
        buf.append("', '").append(Funcoes.formataData("yyyy-MM-dd HH:mm:ss.SSS", new Date())).append("')");

        Conexao.execute(req.getString("fil_codigo"), st, buf.toString());
    }

    /**
     * Returns an empty string when the date is absent, so the column keeps its stored value.
     * Otherwise it returns ",campo= 'MM/dd/yyyy'". For campo exr_dataguia that is ",exr_dataguia=
     * '" followed by month/day/year and a closing quote.
     */
    private String verificaData(Registro exame, String campo) throws ParseException {
        StringBuilder texto = new StringBuilder();

        if (exame.getDate(campo) != null) {
            texto.append("    ,").append(campo).append("= '").append(Funcoes.formataData("MM/dd/yyyy", exame.getDate(campo))).append("'");
        }
        return texto.toString();
    }
}
