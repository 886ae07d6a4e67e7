/*
 * Turns database rows and field-list XML into SQL text, and writes integration queue entries. The
 * XML holds repeated campo elements, each with nome, tipo, valor and chave. The gera* methods read
 * these through StringUtil, check names with nomeCampo and turn values into literals with
 * checkTipo, then return the statement as a string without running it. The patient, requisition
 * and exam variants also rename or replace key fields, draw codes from sequences and add columns
 * taken from local parameters. The gravaAlteracao and gravaExclusao methods build a small XML
 * description of a changed record and insert exportaapoio rows through geraLog; the exportaWeb
 * methods read requisition, exam and patient data and pass name/value pairs to
 * DBUtil.insereExportaWeb.
 */
package evtevex.apoio.util;

import evtevex.comum.CBOS;
import evtevex.comum.Conexao;
import evtevex.comum.ParametrosGerais;
import evtevex.comum.ParametrosLocais;
import evtevex.comum.Tipos;
import evtevex.comum.Variaveis;
import evtevex.comum.dados.DadosConvenios;
import evtevex.comum.dados.DadosExames;
import evtevex.comum.dados.DadosMaterial;
import evtevex.laboratorio.exportacao.thread.ExportaWeb;
import evtevex.laboratorio.exportacao.thread.ExportaWeb2;
import evtevex.laboratorio.resultados.ImpressaoResultados;
import evtevex.laboratorio.resultados.RetornoImpressaoResultados;
import evtevex.laboratorio.util.faturamento.eletronico.Tiss;
import evtevex.model.vo.cadastro.auxiliares.FilialVOAux;
import evtevex.service.cadastro.FilialService;
import evtevex.service.recepcao.RequisicaoService;
import evtevex.util.ArraysUtil;
import evtevex.util.ConvenioUtil;
import evtevex.util.DBUtil;
import evtevex.util.ExameUtil;
import evtevex.util.Funcoes;
import evtevex.util.StringUtil;
import evtevex.util.logger.ErrorLogger;
import evtevex.util.sql.SalvaDados;
import evtevex.util.tabela.Registro;
import evtevex.util.xml.XMLUtil;

import java.sql.Date;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.commons.codec.binary.Base64;

public class Util {

    /**
     * Database kind flags passed as the banco argument. checkTipo compares only against
     * BANCO_PGSQL, for text escaping, and BANCO_HSQLDB, for timestamp handling. Any other value
     * takes the non-PGSQL text path and the plain timestamp path.
     */
    public static final int BANCO_PGSQL = 1;
    public static final int BANCO_HSQLDB = 2;
    public static final int BANCO_FIREBIRD = 2;
    /**
     * Choose which exportaapoio column geraLog fills with the target code: LOG_CONVENIO writes
     * con_codigo, and any other value writes pac_codigo.
     */
    public static final int LOG_CONVENIO = 1;
    public static final int LOG_PACIENTE = 2;

    /**
     * Date patterns handed to Funcoes. YYYY_MM_DD_HH_MM_SS is both the check pattern and the
     * output pattern for timestamps in checkTipo and testaTipo.
     */
    public static final String MM_DD_YYYY = "MM/dd/yyyy";
    public static final String DD_MM_YYYY = "dd/MM/yyyy";
    public static final String YYYY_MM_DD = "yyyy/MM/dd";
    public static final String YYYY_MM_DD_HH_MM_SS = "yyyy-MM-dd HH:mm:ss";

    /**
     * Serialises every remaining row of rs into one root element per row, with the rows
     * concatenated and no outer element. Each column gives a campo block (lowercased name, the
     * JDBC type code from the metadata, the raw getString value, chave fixed at 1) followed by a
     * separate element named after the column that holds the testaTipo conversion. The cursor is
     * consumed, and an empty result yields an empty string.
     */
    public static String criaXML(String root, ResultSet rs) throws SQLException {
        StringBuilder bui = new StringBuilder();

        while (rs.next()) {
            bui.append("<").append(root).append(">");
            for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++) {
                // Lowercased so the nome tags and element names are uniform whatever case the
                // driver reports. The same lowercase label is then used for lookups, which works
                // because JDBC matches column labels without regard to case.
                String coluna = rs.getMetaData().getColumnName(i).toLowerCase();
                bui.append("<campo><nome>");
                bui.append(coluna);
                bui.append("</nome><tipo>");
                // Written as the java.sql.Types integer the driver reports for the column.
                bui.append(rs.getMetaData().getColumnType(i));
                bui.append("</tipo><valor>");
                bui.append(rs.getString(coluna));
                bui.append("</valor><chave>");
                // chave is written as 1 for every column; nothing here separates key columns from
                // the others.
                bui.append("1");
                bui.append("</chave></campo>");
                // Second form of the same column: an element named after the column whose text is
                // the normalised value from testaTipo. For example, a DATE column comes out as
                // dd/MM/yyyy text and an SQL NULL as the literal null.
                bui.append(StringUtil.getTag(coluna, Util.testaTipo(rs.getObject(coluna), rs.getMetaData().getColumnType(i))));
            }

            bui.append("</").append(root).append(">");
        }
        return bui.toString();
    }

    /**
     * Converts a column value to the text placed in its per-column tag. The JDBC type picks the
     * normaliser, and the result is the string null whenever the value is missing or fails its
     * check.
     */
    private static String testaTipo(Object valor, int tipo) {
        String retorno;

        // Null, blank strings and the text null in any case all become the same null marker before
        // the type switch, so a text column holding NULL cannot be told apart from SQL NULL in the
        // output.
        if (valor == null || (valor instanceof String && (Funcoes.textoVazio(valor.toString()) || valor.toString().equalsIgnoreCase("null")))) {
            return "null";
        }

        switch (tipo) {
            case Types.BIT:
            case Types.BOOLEAN:
                // Boolean.valueOf is true only for the text true, ignoring case, so a BIT value
                // whose text is 1 or t yields false.
                if (Boolean.valueOf(valor.toString())) {
                    retorno = "true";
                } else {
                    retorno = "false";
                }
                break;
            case Types.TINYINT:
            case Types.SMALLINT:
            case Types.INTEGER:
            case Types.BIGINT:
            case Types.FLOAT:
            case Types.REAL:
            case Types.DOUBLE:
            case Types.NUMERIC:
            case Types.DECIMAL:
                // A numeric value is kept only if Funcoes.isNumeric accepts its text; it then
                // passes through Funcoes.limpaDecimal, and any rejected value becomes null.
                if (Funcoes.isNumeric(valor.toString())) {
                    retorno = Funcoes.limpaDecimal(valor.toString());
                } else {
                    retorno = "null";
                }
                break;
            case Types.DATE:
                // The cast assumes the driver returns java.sql.Date for DATE columns; any other
                // object type throws ClassCastException here. The formatted text must pass the
                // YYYY_MM_DD check before it is re-formatted to DD_MM_YYYY.
                String data = Funcoes.formataData((java.sql.Date) valor);
                if (Funcoes.verificaData(Util.YYYY_MM_DD, data)) {
                    retorno = Funcoes.formataData(Util.DD_MM_YYYY, data);
                } else {
                    retorno = "null";
                }
                break;
            case Types.TIME:
                // Formatted once with the flag false only so verificaHora can check it, then
                // formatted again with the flag true for the output.
                String hora = Funcoes.formataHora((java.sql.Time) valor, false);
                if (Funcoes.verificaHora(hora)) {
                    retorno = Funcoes.formataHora((java.sql.Time) valor, true);
                } else {
                    retorno = "null";
                }
                break;
            case Types.TIMESTAMP:
                // Only a real Timestamp instance is formatted, with YYYY_MM_DD_HH_MM_SS. Any other
                // object type gives null here instead of the cast exception the DATE and TIME
                // branches would throw.
                if (valor instanceof Timestamp) {
                    retorno = Funcoes.formataData(Util.YYYY_MM_DD_HH_MM_SS, (Timestamp) valor);
                } else {
                    retorno = "null";
                }
                break;
            default:
                // Every other JDBC type, character types included, is emitted unchanged as its
                // toString text.
                retorno = valor.toString();
        }
        return retorno;
    }

    /**
     * Builds one insert for tabela from every campo block in xml, in document order. The column
     * list and the value list grow in two builders that are joined at the end, and a blank table
     * name returns an empty string instead of SQL. Example: fields a (tipo 2, valor 5) and b (tipo
     * 0, valor x) give insert into t (a, b) values (5, 'x'), provided the text escaping leaves x
     * as it is.
     */
    public static String geraInsert(String tabela, String xml, int banco) {
        StringBuilder bufC = new StringBuilder("insert into ").append(tabela).append(" (");
        StringBuilder bufV = new StringBuilder(") values (");

        if (Funcoes.textoVazio(tabela)) {
            return "";
        }

        // Each element is the inner text of one campo block; the nested nome, tipo and valor are
        // read from it by tag name.
        String valores[] = StringUtil.getValores(xml, "campo");

        for (int i = 0; i < valores.length; i++) {
            String s = valores[i];
            String campo = StringUtil.getValor(s, "nome");
            // A missing or non-numeric tipo becomes 0, which checkTipo treats as quoted text.
            int tipo = (Funcoes.isNumeric(StringUtil.getValor(s, "tipo")) ? Integer.parseInt(StringUtil.getValor(s, "tipo")) : 0);
            String valor = StringUtil.getValor(s, "valor");
            bufC.append(nomeCampo(campo));
            bufV.append(checkTipo(valor, tipo, banco));

            // The separator goes after every element except the last, so the column list and the
            // value list get the same number of commas.
            if (i < valores.length - 1) {
                bufC.append(", ");
                bufV.append(", ");
            }
        }

        // bufV already starts with the closing parenthesis of the column list, so appending it
        // gives columns) values (... and the final parenthesis closes the values.
        return bufC.append(bufV.toString()).append(")").toString();
    }

    /**
     * Convenience overload that borrows a Statement from Conexao for the sequence lookup and
     * closes it once the SQL text is built.
     */
    public static String[] geraInsertPaciente(String xml, String filial, String codigoConvenio) throws Exception {
        Statement st = Conexao.getStatement();
        String insert[] = Util.geraInsertPaciente(xml, filial, codigoConvenio, st);
        Conexao.fecharStatement(st);

        return insert;
    }

    /**
     * Builds the insert for the paciente block of xml and returns {sql, code used for pac_codigo
     * when no apoiado code is present, unformatted code}. When the paciente block is missing it
     * returns a two-element array of empty strings, so callers need to check the length before
     * reading the third slot. The sequence is drawn before the block is checked.
     */
    public static String[] geraInsertPaciente(String xml, String filial, String codigoConvenio, Statement st) throws Exception {
        // The code is searched across every campo in the whole xml, not only the paciente block,
        // and the first ple_codigo found is used.
        String codigo = Util.getCodigoXML(xml, "ple_codigo");
        String codigoOriginal = codigo;
        String tabela = "paciente";
        String campos;

        // se o código do paciente no Apoiado for branco, gera um código pela sequência
        if ((Funcoes.textoVazio(codigo)) || DBUtil.campoNull(codigo)) {
            // codigoOriginal keeps the bare sequence value while codigo is replaced by the
            // formatted one. The flag passed is true for every integration type other than N, and
            // 7 is passed as the last argument.
            codigo = DBUtil.getSequencia(st, "paciente", filial);
            codigoOriginal = codigo;
            codigo = DBUtil.formatarValorParaIntegracao(filial, codigo, !ParametrosGerais.getTipoIntegracao().equals("N"), 7);
        }

        StringBuilder bufC = new StringBuilder("insert into ").append(tabela).append(" (");
        StringBuilder bufV = new StringBuilder(") values (");

        // The assignment inside the condition captures the paciente block text, and all later
        // parsing works on it alone.
        if (Funcoes.textoVazio(tabela) || Funcoes.textoVazio(campos = StringUtil.getValor(xml, tabela))) {
            return new String[]{"", ""};
        }

        String valores[] = StringUtil.getValores(campos, "campo");

        for (int i = 0; i < valores.length; i++) {
            String s = valores[i];
            String campo = StringUtil.getValor(s, "nome");
            int tipo = (Funcoes.isNumeric(StringUtil.getValor(s, "tipo")) ? Integer.parseInt(StringUtil.getValor(s, "tipo")) : 0);
            String valor = StringUtil.getValor(s, "valor");

            // pac_codigo takes the pac_codigoapoiado value when PAC_CODIGOAPOIADO appears anywhere
            // in the xml after its first character; otherwise it takes the code from ple_codigo or
            // the sequence.
            if (campo.equalsIgnoreCase("pac_codigo")) {
                if (xml.toUpperCase().indexOf("PAC_CODIGOAPOIADO") > 0) {
                    valor = Util.getCodigoXML(xml, "pac_codigoapoiado");
                } else {
                    valor = codigo;
                }
            } else if (campo.equalsIgnoreCase("ple_codigo")) {
                // The ple_codigo column is written under the name pac_codigoapoiado and filled
                // with the XML's pac_codigo, so the sender's own patient code is stored as the
                // apoiado code here.
                campo = "pac_codigoapoiado";
                valor = Util.getCodigoXML(xml, "pac_codigo");
            } else if (campo.equalsIgnoreCase("pac_codigoapoiado")) {
                // An incoming pac_codigoapoiado column is not written as a column, because its
                // value was already used for pac_codigo above.
                continue;
            } else if (campo.equalsIgnoreCase("pac_fumante") || campo.equalsIgnoreCase("pac_diabetico")) {
                // Smoker and diabetic flags are normalised to S or N text. T, S or true in any
                // case give S, and anything else, blank included, gives N. Forcing tipo 0 makes
                // checkTipo quote the result, so an input of f is written as 'N'.
                tipo = 0;
                valor = (!valor.equalsIgnoreCase("T") && !valor.equalsIgnoreCase("S") && !valor.equalsIgnoreCase("true") ? "N" : "S");
            }

            bufC.append(nomeCampo(campo));
            bufV.append(checkTipo(valor, tipo, BANCO_PGSQL));

            if (i < valores.length - 1) {
                bufC.append(", ");
                bufV.append(", ");
            }
        }

        // Branch, user and web password columns are added only when a filial is given. usr_codigo
        // takes the usuarioPadraoRMI parameter, and pac_senhaweb takes the value from
        // Funcoes.gerarSenhaWeb.
        if (!Funcoes.textoVazio(filial)) {
            bufC.append(", fil_codigo");
            bufV.append(", ").append(filial);
            bufC.append(", usr_codigo");
            bufV.append(", '").append(ParametrosLocais.getParametro("usuarioPadraoRMI")).append("'");
            bufC.append(", pac_senhaweb");
            bufV.append(", '").append(Funcoes.gerarSenhaWeb()).append("'");
        }

        // These three columns are always appended, even without a filial. codigoConvenio goes in
        // unquoted, so it must already be a numeric literal, and the alteration time comes from
        // the database's current_timestamp.
        bufC.append(", con_codigo, usr_codalteracao, pac_datahoraalteracao");
        bufV.append(", ").append(codigoConvenio);
        bufV.append(", '").append(ParametrosLocais.getParametro("usuarioPadraoRMI")).append("'");
        bufV.append(", current_timestamp");

        return new String[]{bufC.append(bufV.toString()).append(")").toString(), codigo, codigoOriginal};
    }

    /**
     * Returns the valor of the first campo whose nome matches chave, ignoring case, scanning every
     * campo in xml whatever block it sits in. Returns an empty string when nothing matches.
     */
    public static String getCodigoXML(String xml, String chave) {
        String[] campos = StringUtil.getValores(xml, "campo");

        for (String s : campos) {
            String campo = StringUtil.getValor(s, "nome");

            if (campo.equalsIgnoreCase(chave)) {
                return StringUtil.getValor(s, "valor");
            }
        }

        return "";
    }

    /**
     * Builds an update for tabela by splitting the campo blocks into key fields (chave 1), which
     * form the where clause, and the rest, which form the set list. When novosValores is non-null
     * it overrides the XML value by field name in both lists, and removerResposta drops
     * exr_resposta from the set list. Example: id (chave 1, tipo 2, valor 7) and nome (chave 0,
     * valor a) give update t set nome = 'a'  where id = 7.
     */
    public static String geraUpdate(String tabela, String xml, int banco, HashMap<String, String> novosValores, boolean removerResposta) {
        StringBuilder bufU = new StringBuilder("update ").append(tabela).append(" set ");
        StringBuilder bufW = new StringBuilder(" ");

        String s = "";
        String valores[] = null;

        if (Funcoes.textoVazio(tabela)) {
            return "";
        }

        valores = StringUtil.getValores(xml, "campo");

        // Both arrays start with one unset slot. The first field of each kind fills slot 0 and
        // later ones are appended through ArraysUtil.concatenar.
        String chaves[] = new String[1];
        String temp[] = valores;
        valores = new String[1];

        String campo = "";
        String valor = "";
        boolean pk = false;
        int tipo = 0;

        for (String q : temp) {
            s = q;
            pk = StringUtil.getValor(s, "chave").equalsIgnoreCase("1");

            if (pk) {
                if (Funcoes.textoVazio(chaves[0])) {
                    chaves[0] = s;
                } else {
                    chaves = ArraysUtil.concatenar(chaves, new String[]{s});
                }
            } else {
                if (Funcoes.textoVazio(valores[0])) {
                    valores[0] = s;
                } else {
                    valores = ArraysUtil.concatenar(valores, new String[]{s});
                }
            }
        }

        for (int i = 0; i < valores.length; i++) {
            s = valores[i];
            campo = StringUtil.getValor(s, "nome");
            tipo = (Funcoes.isNumeric(StringUtil.getValor(s, "tipo")) ? Integer.parseInt(StringUtil.getValor(s, "tipo")) : 0);
            valor = StringUtil.getValor(s, "valor");

            // Overrides are looked up by the exact nome text, case included, unlike the name
            // comparisons elsewhere in this class.
            if ((novosValores != null) && novosValores.containsKey(campo)) {
                valor = novosValores.get(campo);
            }

            // When exr_resposta is the last field, skipping it leaves the previous field's
            // separator behind; the trim below removes that trailing comma.
            if (!(removerResposta && campo.equalsIgnoreCase("exr_resposta"))) {
                bufU.append(nomeCampo(campo));
                bufU.append(" = ");
                bufU.append(checkTipo(valor, tipo, banco));

                if (i < valores.length - 1) {
                    bufU.append(", ");
                }
            }
        }

        // Removes one trailing comma and space from the set list before the where clause is
        // attached.
        s = bufU.toString();
        if (s.endsWith(", ")) {
            bufU.setLength(0);
            bufU.append(s.substring(0, s.length() - 2));
        }

        for (int i = 0; i < chaves.length; i++) {
            s = chaves[i];
            campo = StringUtil.getValor(s, "nome");
            tipo = (Funcoes.isNumeric(StringUtil.getValor(s, "tipo")) ? Integer.parseInt(StringUtil.getValor(s, "tipo")) : 0);
            valor = StringUtil.getValor(s, "valor");

            if ((novosValores != null) && novosValores.containsKey(campo)) {
                valor = novosValores.get(campo);
            }

            // The where builder starts as a single space, so indexOf(where) > 0 becomes true once
            // the first condition is in, and every later key is joined with and.
            if (bufW.indexOf("where") > 0) {
                bufW.append(" and ");
            } else {
                bufW.append(" where ");
            }

            bufW.append(nomeCampo(campo));
            bufW.append(" = ");
            bufW.append(checkTipo(valor, tipo, banco));
        }

        return bufU.append(bufW.toString()).toString();
    }

    /**
     * Update with no value overrides.
     */
    public static String geraUpdate(String tabela, String xml, int banco, boolean removerResposta) {
        return Util.geraUpdate(tabela, xml, banco, null, removerResposta);
    }

    /**
     * Update with no value overrides and with exr_resposta kept in the set list.
     */
    public static String geraUpdate(String tabela, String xml, int banco) {
        return Util.geraUpdate(tabela, xml, banco, false);
    }

    /**
     * Borrows a Statement from Conexao for the four-argument form and closes it after the text is
     * built.
     */
    public static String geraUpdatePaciente(String xml, String filial, String codigoConvenio) {
        Statement st = Conexao.getStatement();
        String update = Util.geraUpdatePaciente(xml, filial, codigoConvenio, st);
        Conexao.fecharStatement(st);

        return update;
    }

    /**
     * Builds the update for the paciente block. As in geraUpdate, non-key fields form the set list
     * and key fields the where clause, but ple_codigo and pac_codigoapoiado are left out of both
     * lists and pac_codigo is remapped. When given, filial and codigoConvenio add fil_codigo and
     * con_codigo conditions, and a missing paciente block yields an empty string.
     */
    public static String geraUpdatePaciente(String xml, String filial, String codigoConvenio, Statement st) {
        String s;
        String tabela = "paciente";
        StringBuilder bufU = new StringBuilder("update ").append(tabela).append(" set ");
        StringBuilder bufW = new StringBuilder(" ");
        String campos;

        if (Funcoes.textoVazio(tabela) || Funcoes.textoVazio(campos = StringUtil.getValor(xml, tabela))) {
            return "";
        }

        String temp[] = StringUtil.getValores(campos, "campo");
        String chaves[] = new String[1];
        String valores[] = new String[1];
        String campo;
        String valor;
        boolean pk;
        int tipo;

        for (String q : temp) {
            s = q;
            pk = StringUtil.getValor(s, "chave").equalsIgnoreCase("1");

            if (pk) {
                if (Funcoes.textoVazio(chaves[0])) {
                    chaves[0] = s;
                } else {
                    chaves = ArraysUtil.concatenar(chaves, new String[]{s});
                }
            } else {
                if (Funcoes.textoVazio(valores[0])) {
                    valores[0] = s;
                } else {
                    valores = ArraysUtil.concatenar(valores, new String[]{s});
                }
            }
        }

        for (int i = 0; i < valores.length; i++) {
            s = valores[i];
            campo = StringUtil.getValor(s, "nome");
            tipo = (Funcoes.isNumeric(StringUtil.getValor(s, "tipo")) ? Integer.parseInt(StringUtil.getValor(s, "tipo")) : 0);
            valor = StringUtil.getValor(s, "valor");

            // The two apoiado code fields never appear in the set list; they are read through
            // getCodigoXML only where pac_codigo needs them.
            if (campo.equalsIgnoreCase("ple_codigo") || campo.equalsIgnoreCase("pac_codigoapoiado")) {
                continue;
            } else if (campo.equalsIgnoreCase("pac_fumante") || campo.equalsIgnoreCase("pac_diabetico")) {
                tipo = 0;
                valor = (!valor.equalsIgnoreCase("T") && !valor.equalsIgnoreCase("S") && !valor.equalsIgnoreCase("true") ? "N" : "S");
            }

            bufU.append(nomeCampo(campo));
            bufU.append(" = ");

            // A non-key pac_codigo is set to the XML's ple_codigo and converted with BANCO_HSQLDB,
            // which changes only the text escaping and the timestamp handling.
            if (campo.equalsIgnoreCase("pac_codigo")) {
                bufU.append(checkTipo(Util.getCodigoXML(xml, "ple_codigo"), tipo, BANCO_HSQLDB));
            } else {
                bufU.append(checkTipo(valor, tipo, BANCO_PGSQL));
            }

            if (i < valores.length - 1) {
                bufU.append(", ");
            }
        }

        // Key fields build the where clause, again skipping the two apoiado code fields.
        for (int i = 0; i < chaves.length; i++) {
            s = chaves[i];
            campo = StringUtil.getValor(s, "nome");
            tipo = (Funcoes.isNumeric(StringUtil.getValor(s, "tipo")) ? Integer.parseInt(StringUtil.getValor(s, "tipo")) : 0);
            valor = StringUtil.getValor(s, "valor");

            if (campo.equalsIgnoreCase("ple_codigo") || campo.equalsIgnoreCase("pac_codigoapoiado")) {
                continue;
            }

            if (bufW.indexOf("where") > 0) {
                bufW.append(" and ");
            } else {
                bufW.append(" where ");
            }

            bufW.append(nomeCampo(campo));
            bufW.append(" = ");

            // The row is matched by pac_codigoapoiado when the xml mentions it after its first
            // character, otherwise by ple_codigo. This follows the same rule geraInsertPaciente
            // uses to fill pac_codigo.
            if (campo.equalsIgnoreCase("pac_codigo")) {
                if (xml.toUpperCase().indexOf("PAC_CODIGOAPOIADO") > 0) {
                    bufW.append(checkTipo(Util.getCodigoXML(xml, "pac_codigoapoiado"), tipo, BANCO_HSQLDB));
                } else {
                    bufW.append(checkTipo(Util.getCodigoXML(xml, "ple_codigo"), tipo, BANCO_PGSQL));
                }
            } else {
                bufW.append(checkTipo(valor, tipo, BANCO_PGSQL));
            }
        }

        // fil_codigo is appended unquoted, so filial must be a numeric literal. The where-or-and
        // choice is repeated because no key condition may precede it.
        if (!Funcoes.textoVazio(filial)) {
            if (bufW.indexOf("where") > 0) {
                bufW.append(" and ");
            } else {
                bufW.append(" where ");
            }

            bufW.append(" fil_codigo = ").append(filial);
        }

        // con_codigo is added only for a non-null, non-empty code, using the same where-or-and
        // rule in one expression.
        if ((codigoConvenio != null) && !codigoConvenio.isEmpty()) {
            bufW.append((bufW.indexOf("where") > 0) ? " and " : " where ");
            bufW.append(" con_codigo = ").append(codigoConvenio);
        }

        return bufU.append(bufW.toString()).toString();
    }

    /**
     * Builds a select over only the key fields (chave 1), returning those same columns filtered by
     * their XML values; non-key fields are ignored. Example: keys a (tipo 2, valor 1) and b (valor
     * x) give select a, b from t  where a = 1 and b = 'x'.
     */
    public static String geraSelect(String tabela, String xml) {
        String s;
        StringBuilder buf = new StringBuilder("select ");
        StringBuilder bufW = new StringBuilder(" ");
        String valores[] = null;

        if (Funcoes.textoVazio(tabela)) {
            return "";
        }

        valores = StringUtil.getValores(xml, "campo");

        String chaves[] = new String[1];
        String temp[] = valores;

        String campo;
        String valor;
        boolean pk;
        int tipo;

        for (String q : temp) {
            s = q;
            pk = StringUtil.getValor(s, "chave").equalsIgnoreCase("1");

            if (pk) {
                if (Funcoes.textoVazio(chaves[0])) {
                    chaves[0] = s;
                } else {
                    chaves = ArraysUtil.concatenar(chaves, new String[]{s});
                }
            }
        }

        for (int i = 0; i < chaves.length; i++) {
            s = chaves[i];
            campo = StringUtil.getValor(s, "nome");
            tipo = (Funcoes.isNumeric(StringUtil.getValor(s, "tipo")) ? Integer.parseInt(StringUtil.getValor(s, "tipo")) : 0);
            valor = StringUtil.getValor(s, "valor");

            buf.append(nomeCampo(campo));

            if (i < chaves.length - 1) {
                buf.append(", ");
            }

            if (bufW.indexOf("where") > 0) {
                bufW.append(" and ");
            } else {
                bufW.append(" where ");
            }

            bufW.append(nomeCampo(campo));
            bufW.append(" = ");
            bufW.append(checkTipo(valor, tipo, BANCO_PGSQL));
        }

        buf.append(" from ").append(tabela);
        return buf.append(bufW.toString()).toString();
    }

    /**
     * Builds delete from tabela with a where clause made of every key field, in document order.
     * Fields named exactly fil_codcopia or req_codcopia, compared with case, never enter the
     * clause even when flagged as keys.
     */
    public static String geraDelete(String tabela, String xml) {
        String s;
        StringBuilder bufD = new StringBuilder("delete from ").append(tabela);
        StringBuilder bufW = new StringBuilder(" ");
        String valores[] = null;

        if (Funcoes.textoVazio(tabela)) {
            return "";
        }

        valores = StringUtil.getValores(xml, "campo");

        String campo;
        String valor;
        boolean pk;
        int tipo;

        for (int i = 0; i < valores.length; i++) {
            s = valores[i];
            campo = StringUtil.getValor(s, "nome");
            pk = StringUtil.getValor(s, "chave").equalsIgnoreCase("1");
            tipo = (Funcoes.isNumeric(StringUtil.getValor(s, "tipo")) ? Integer.parseInt(StringUtil.getValor(s, "tipo")) : 0);
            valor = StringUtil.getValor(s, "valor");

            if (campo.equals("fil_codcopia") || campo.equals("req_codcopia")) {
                continue;
            }
            if (pk) {
                if (bufW.indexOf("where") > 0) {
                    bufW.append(" and ");
                } else {
                    bufW.append(" where ");
                }

                bufW.append(nomeCampo(campo));
                bufW.append(" = ");
                bufW.append(checkTipo(valor, tipo, BANCO_PGSQL));
            }
        }

        return bufD.append(bufW.toString()).toString();
    }

    /**
     * Accepts only a letter or underscore followed by letters, digits or underscores, and throws
     * IllegalArgumentException for anything else, null included. Every column name taken from XML
     * passes through here before it is placed in SQL text. For example, pac_nome passes, while pac
     * nome or 1campo throws.
     */
    private static String nomeCampo(String campo) {
        if ((campo == null) || !campo.matches("[A-Za-z_][A-Za-z0-9_]*")) {
            throw new IllegalArgumentException("Nome de campo inválido: " + campo);
        }

        return campo;
    }

    /**
     * Turns one XML value into an SQL literal by the type code from the case comments below; any
     * code outside 1 to 5, 0 included, is handled as text. Null, blank or the word null always
     * give the unquoted null. A value that fails its type check also gives null instead of raising
     * an error.
     */
    private static String checkTipo(String valor, int tipo, int banco) {
        if ((valor == null) || Funcoes.textoVazio(valor) || valor.equalsIgnoreCase("null")) {
            return "null";
        }

        String retorno = "";

        switch (tipo) {
            //DATE
            case 1:
                // A date must already match yyyy-MM-dd; it is quoted unchanged, not reformatted,
                // and a date in any other layout becomes null.
                if (Funcoes.verificaData("yyyy-MM-dd", valor)) {
                    retorno = "'" + valor + "'";
                } else {
                    retorno = "null";
                }

                break;

            //NUMBERS
            case 2:
                // Every comma becomes a dot, so a value written 12,5 that isNumeric accepts is
                // emitted unquoted as 12.5.
                if (Funcoes.isNumeric(valor)) {
                    retorno = valor.replaceAll(",", ".");
                } else {
                    retorno = "null";
                }

                break;

            // TIME
            case 3:
                // A time is quoted as it arrives once verificaHora accepts it.
                if (Funcoes.verificaHora(valor)) {
                    retorno = "'" + valor + "'";
                } else {
                    retorno = "null";
                }

                break;

            // BOOLEAN
            case 4:
                // Only t or true, in any case, map to true. S, 1 or anything else map to false, so
                // senders must use t or true for booleans.
                if (valor.equalsIgnoreCase("t") || valor.equalsIgnoreCase("true")) {
                    retorno = "true";
                } else {
                    retorno = "false";
                }

                break;

            // TIMESTAMP
            case 5:
                if (Funcoes.verificaTimestamp(YYYY_MM_DD_HH_MM_SS, valor)) {
                    // For BANCO_HSQLDB the value goes through stringToDate and back through
                    // formataData with the same pattern before quoting; other banks get the
                    // original text quoted.
                    if (banco == BANCO_HSQLDB) {
                        retorno = "'" + Funcoes.formataData(YYYY_MM_DD_HH_MM_SS,
                                Funcoes.stringToDate(YYYY_MM_DD_HH_MM_SS, valor)) + "'";
                    } else {
                        retorno = "'" + valor + "'";
                    }
                } else {
                    retorno = "null";
                }

                break;

            //TEXTO
            default:
                // Text is first decoded from its XML form by StringUtil.xmlToTexto, then escaped
                // with textoDB for BANCO_PGSQL or textoHSQLDB for any other bank, and wrapped in
                // single quotes.
                valor = StringUtil.xmlToTexto(valor);
                retorno = "'" + ((banco == BANCO_PGSQL) ? StringUtil.textoDB(valor) : StringUtil.textoHSQLDB(valor)) + "'";
                break;
        }

        return retorno;
    }

    /**
     * Passes an empty requisition code, so the code comes from the XML or a sequence.
     */
    public static String[] geraInsertRequisicao(String xml, String filial, String codigoConvenio) throws Exception {
        return geraInsertRequisicao(xml, filial, codigoConvenio, "");
    }

    /**
     * Builds the insert for the requisicao block and returns {sql, code}. The code is
     * codigoRequisicao when given; otherwise it is the XML's rle_codigo, and if a non-excluded
     * requisition with that code already exists for the filial and convenio, the method returns
     * {"", code} with no SQL. A blank code is drawn from the requisicao sequence, and a missing
     * requisicao block returns {"", ""}.
     */
    public static String[] geraInsertRequisicao(String xml, String filial, String codigoConvenio, String codigoRequisicao) throws Exception {
        Statement st = Conexao.getStatement();
        String codigo;

        // se for passado um código de requisição, usa este código;
        // senão, usa o código do XML, caso a requisição ainda não exista
        if (!Funcoes.textoVazio(codigoRequisicao)) {
            codigo = codigoRequisicao;
        } else {
            codigo = Util.getCodigoXML(xml, "rle_codigo");

            // The existence query runs only for a usable rle_codigo. Filial, code and convenio are
            // concatenated unquoted, so all three must be numeric literals.
            if (!Funcoes.textoVazio(codigo) && !codigo.equalsIgnoreCase("null")) {
                StringBuilder b = new StringBuilder();
                b.append("select req_codigo from requisicao where fil_codigo = ").append(filial);
                b.append(" and req_codigo = ").append(codigo);
                b.append(" and con_codigo = ").append(codigoConvenio);
                b.append(" and req_excluida = false ");
                ResultSet rs = Conexao.executeQuery(st, b);

                // An existing requisition returns before any sequence value is drawn. The empty
                // SQL tells the caller there is nothing to insert, while the code is still
                // returned.
                if (rs.next()) {
                    Conexao.fecharStatement(st);
                    return new String[]{"", codigo};
                }
            }
        }

        String tabela = "requisicao";
        String campos;

        // se o código da requisição for branco, gera um código pela sequência
        if (Funcoes.textoVazio(codigo) || DBUtil.campoNull(codigo)) {
            codigo = DBUtil.getSequencia(st, "requisicao", filial);
        }
        // The statement is released here because no further query runs on it.
        Conexao.fecharStatement(st);

        StringBuilder bufC = new StringBuilder("insert into ").append(tabela).append(" (");
        StringBuilder bufV = new StringBuilder(") values (");

        // As in geraInsertPaciente, a sequence value may already have been drawn by the time a
        // missing block produces the empty result.
        if (Funcoes.textoVazio(tabela) || Funcoes.textoVazio(campos = StringUtil.getValor(xml, tabela))) {
            return new String[]{"", ""};
        }

        String valores[] = StringUtil.getValores(campos, "campo");
        // semMedico is true when no campo has a non-blank med_crm. In that case the XML's med_crm,
        // med_conselho and med_uf fields are dropped, and when a filial is given the default
        // doctor parameters are appended instead.
        boolean semMedico = !procuraCampoMedico(valores);

        for (int i = 0; i < valores.length; i++) {
            String s = valores[i];
            String campo = StringUtil.getValor(s, "nome");
            int tipo = (Funcoes.isNumeric(StringUtil.getValor(s, "tipo")) ? Integer.parseInt(StringUtil.getValor(s, "tipo")) : 0);

            // req_dtfatura and req_horafatura from the XML are always dropped; when a filial is
            // given they are appended below as current_date and the current clock time.
            if (!((semMedico)
                    && (campo.equalsIgnoreCase("med_crm")
                    || campo.equalsIgnoreCase("med_conselho")
                    || campo.equalsIgnoreCase("med_uf")))
                    && !campo.equalsIgnoreCase("req_dtfatura")
                    && !campo.equalsIgnoreCase("req_horafatura")) {

                String valor = StringUtil.getValor(s, "valor");

                // req_codigo always receives the resolved code, whatever the XML held.
                if (campo.equalsIgnoreCase("req_codigo")) {
                    valor = codigo;
                } else if (campo.equalsIgnoreCase("rle_codigo")) {
                    // rle_codigo is stored under req_codigoapoiado with the XML's req_codigo
                    // value, the same swap geraInsertPaciente does for patient codes.
                    campo = "req_codigoapoiado";
                    valor = Util.getCodigoXML(xml, "req_codigo");
                }

                bufC.append(nomeCampo(campo));
                bufV.append(checkTipo(valor, tipo, BANCO_PGSQL));

                if (i < valores.length - 1) {
                    bufC.append(", ");
                    bufV.append(", ");
                }
            }
        }

        if (!Funcoes.textoVazio(filial)) {
            // Skipped fields can leave the lists ending either with or without a separator. One is
            // added only when it is missing, so fil_codigo can follow directly.
            if (!bufC.toString().endsWith(", ")) {
                bufC.append(", ");
                bufV.append(", ");
            }

            bufC.append("fil_codigo");
            bufV.append(filial);
            bufC.append(", usr_codigo");
            bufV.append(", '").append(ParametrosLocais.getParametro("usuarioPadraoRMI")).append("'");
            bufC.append(", usr_codabertura");
            bufV.append(", '").append(ParametrosLocais.getParametro("usuarioPadraoRMI")).append("'");
            bufC.append(", est_codigo");
            bufV.append(", ").append(ParametrosLocais.getParametro("estacaoPadraoRMI"));
            bufC.append(", req_senhaweb");
            bufV.append(", '").append(Funcoes.gerarSenhaWeb()).append("'");
            bufC.append(", req_deveguia");
            bufV.append(", false");
            bufC.append(", req_excluida");
            bufV.append(", false");
            bufC.append(", req_dtfatura");
            bufV.append(", current_date");
            bufC.append(", req_horafatura");
            // The time comes from the application clock as HH:mm:ss, while the date uses the
            // database's current_date.
            bufV.append(", '").append(Funcoes.formataData("HH:mm:ss", new java.util.Date())).append("'");
            String medicoConselhoPadrao = ParametrosLocais.getParametro("medicoConselhoPadraoRMI");
            String medicoCrmPadrao = ParametrosLocais.getParametro("medicoCrmPadraoRMI");
            String medicoUFPadrao = ParametrosLocais.getParametro("medicoUFPadraoRMI");

            // The defaults are escaped with textoDB and quoted. They are added only under a
            // filial, so with no filial and no doctor in the XML no doctor columns are written at
            // all.
            if (semMedico) {
                bufC.append(", med_conselho");
                bufV.append(", '").append(StringUtil.textoDB(medicoConselhoPadrao)).append("'");
                bufC.append(", med_crm");
                bufV.append(", '").append(StringUtil.textoDB(medicoCrmPadrao)).append("'");
                bufC.append(", med_uf");
                bufV.append(", '").append(StringUtil.textoDB(medicoUFPadrao)).append("'");
            }
        }

        if (!Funcoes.textoVazio(codigoConvenio)) {
            // Convenio data is looked up under branch 1 when no filial is given, and a non-numeric
            // codigoConvenio throws NumberFormatException in Integer.parseInt. The coleta and
            // destino codes come from that convenio and are quoted.
            DadosConvenios convenio = ConvenioUtil.getDadosConvenios((Funcoes.textoVazio(filial) ? "1" : filial), Integer.parseInt(codigoConvenio));
            bufC.append(", col_codigo, des_codigo, con_codigo");
            bufV.append(", '").append(convenio.getCodigoColeta()).append("'");
            bufV.append(", '").append(convenio.getCodigoDestino()).append("'");
            bufV.append(", ").append(codigoConvenio);
        }

        String sql = bufC.append(bufV.toString()).append(")").toString();

        return new String[]{sql, codigo};
    }

    private static boolean procuraCampoMedico(String campos[]) {
        for (String s : campos) {
            String campo = StringUtil.getValor(s, "nome");
            String valor = StringUtil.getValor(s, "valor");

            if (campo.equalsIgnoreCase("med_crm")) {
                if (!Funcoes.textoVazio(valor)) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Delegates to the generic geraUpdate over the whole xml with BANCO_PGSQL; filial and
     * codigoConvenio do not affect the result.
     */
    public static String geraUpdateRequisicao(String xml, String filial, String codigoConvenio) throws Exception {
        return Util.geraUpdate("requisicao", xml, BANCO_PGSQL);
    }

    /**
     * Fixed to BANCO_PGSQL.
     */
    public static String geraInsertExameRequisicao(String xml, String filial, String codigoConvenio, String codigoRequisicao) throws Exception {
        return Util.geraInsertExameRequisicao(xml, filial, codigoConvenio, codigoRequisicao, BANCO_PGSQL);
    }

    /**
     * Builds the insert for the examerequisicao block. Instead of SQL it returns the sentinel 1
     * when codigoRequisicao is blank or null-valued and 2 when the block is missing, so callers
     * need to compare the result with these before running it. When filial, exam and a numeric
     * material code are all present, prices are calculated and appended together with the origin
     * exam and method defaults.
     */
    public static String geraInsertExameRequisicao(String xml, String filial, String codigoConvenio, String codigoRequisicao, int tipoBanco) throws Exception {
        String tabela = "examerequisicao";
        String campos = "";

        if (Funcoes.textoVazio(codigoRequisicao) || DBUtil.campoNull(codigoRequisicao)) {
            return "1";
        }

        // Checked against the whole xml before the block is read; it decides later whether
        // met_codigo is added from the exam's method.
        boolean semMetodo = ((Util.getCodigoXML(xml, "met_codigo") == null) || Funcoes.textoVazio(Util.getCodigoXML(xml, "met_codigo")));
        StringBuilder bufC = new StringBuilder("insert into ").append(tabela).append(" (");
        StringBuilder bufV = new StringBuilder(") values (");

        if (Funcoes.textoVazio(tabela) || Funcoes.textoVazio(campos = StringUtil.getValor(xml, tabela))) {
            return "2";
        }

        String valores[] = StringUtil.getValores(campos, "campo");

        for (int i = 0; i < valores.length; i++) {
            String s = valores[i];
            String campo = StringUtil.getValor(s, "nome");
            int tipo = (Funcoes.isNumeric(StringUtil.getValor(s, "tipo")) ? Integer.parseInt(StringUtil.getValor(s, "tipo")) : 0);
            String valor = StringUtil.getValor(s, "valor");

            // req_codigo is replaced by the resolved requisition code, and exr_situacao becomes F
            // whenever a filial is given, whatever status the sender put there.
            if (campo.equalsIgnoreCase("req_codigo")) {
                valor = codigoRequisicao;
            } else if (campo.equalsIgnoreCase("exr_situacao")) {
                if (!Funcoes.textoVazio(filial)) {
                    valor = "F";
                }
            }

            bufC.append(nomeCampo(campo));
            bufV.append(checkTipo(valor, tipo, tipoBanco));

            if (i < valores.length - 1) {
                bufC.append(", ");
                bufV.append(", ");
            }
        }

        if (!Funcoes.textoVazio(filial)) {
            bufC.append(", fil_codigo");
            bufV.append(", ").append(filial);
        }

        // User, excluded and urgent columns are always appended; exr_urgente is fixed to false
        // whatever the sender sent.
        bufC.append(", usr_codigo");
        bufV.append(", '").append(ParametrosLocais.getParametro("usuarioPadraoRMI")).append("'");
        bufC.append(", exr_excluido");
        bufV.append(", false ");
        bufC.append(", exr_urgente");
        bufV.append(", false ");

        String codExame = pegaCodigoExame(xml);
        String codMaterial = pegaCodigoMaterial(xml);

        // Pricing runs only when filial, exam code and material code are all present and the
        // material code is numeric. codigoConvenio, codigoRequisicao and exame.getCodMetodo are
        // then parsed with Integer.parseInt and must be numeric.
        if (!Funcoes.textoVazio(filial)
                && !Funcoes.textoVazio(codExame)
                && !Funcoes.textoVazio(codMaterial)
                && Funcoes.isNumeric(codMaterial)) {
            DadosMaterial material = ExameUtil.getDadosMaterial(filial, Integer.parseInt(codMaterial));
            DadosExames exame = ExameUtil.getDadosExame(filial, codExame, material);
            DadosConvenios convenio = ConvenioUtil.getDadosConvenios(filial, Integer.parseInt(codigoConvenio));
            ExameUtil.calculaPrecoExame(filial, exame, material, convenio, false, false, false, Integer.valueOf(Integer.parseInt(codigoRequisicao)), null, Integer.valueOf(Integer.parseInt(exame.getCodMetodo())));

            // Five values are written unquoted after Funcoes.limpaDecimal, in column order:
            // getValorExame, getValorCH, the convenio's getCH, getValorMaterial and the convenio's
            // getPercentualBalcao. exr_matexterno follows as true.
            bufC.append(", exr_vlrexame, exr_vlrchexame, exr_vlrch, exr_vlrmaterial, exr_vlrbalcaoconvenio, exr_matexterno");
            bufV.append(", ").append(Funcoes.limpaDecimal(String.valueOf(exame.getValorExame())));
            bufV.append(", ").append(Funcoes.limpaDecimal(String.valueOf(exame.getValorCH())));
            bufV.append(", ").append(Funcoes.limpaDecimal(String.valueOf(convenio.getCH())));
            bufV.append(", ").append(Funcoes.limpaDecimal(String.valueOf(exame.getValorMaterial())));
            bufV.append(", ").append(Funcoes.limpaDecimal(String.valueOf(convenio.getPercentualBalcao())));
            bufV.append(", true");

            // The origin exam and material are set to this exam only when the XML carries no
            // exr_codexameorigem. The exam code is quoted and the material code is not.
            if (Funcoes.textoVazio(Util.getCodigoXML(xml, "exr_codexameorigem"))) {
                bufC.append(", exr_codexameorigem, exr_codmatorigem");
                bufV.append(",'").append(codExame).append("'");
                bufV.append(",").append(codMaterial);
            }

            // met_codigo is taken from the exam's method only when the XML lacks one, so the
            // column never appears twice in the insert.
            if (semMetodo) {
                bufC.append(", met_codigo");
                bufV.append(",").append(exame.getCodMetodo());
            }
        }

        // The simple-cost column is appended even when pricing was skipped, with codExame and
        // codMaterial possibly blank.
        bufC.append(", exr_custosimples");
        bufV.append(",").append(new RequisicaoService().valorExameCustoSimples(codExame, codMaterial, filial));

        return bufC.append(bufV.toString()).append(")").toString();
    }

    /**
     * Reads the exam code by field name from anywhere in the xml; pegaCodigoMaterial does the same
     * for mco_codigo.
     */
    private static String pegaCodigoExame(String xml) {
        return Util.getCodigoXML(xml, "exa_codigo");
    }

    private static String pegaCodigoMaterial(String xml) {
        return Util.getCodigoXML(xml, "mco_codigo");
    }

    /**
     * Builds the insert for the medicamento block into requisicaomedicamento, with the same 1 and
     * 2 sentinels as the exam insert. req_codigo is replaced by codigoRequisicao, and fil_codigo
     * is appended unquoted.
     */
    public static String geraInsertRequisicaoMedicamento(String xml, String filial, String codigoRequisicao) {
        String tabela = "requisicaomedicamento";
        String campos = "";

        if (Funcoes.textoVazio(codigoRequisicao) || DBUtil.campoNull(codigoRequisicao)) { // nao é possivel inserir se nao ha req_codigo
            return "1";
        }

        StringBuilder bufC = new StringBuilder("insert into ").append(tabela).append(" (");
        StringBuilder bufV = new StringBuilder(") values (");

        if (Funcoes.textoVazio(tabela) || Funcoes.textoVazio(campos = StringUtil.getValor(xml, "medicamento"))) {
            return "2";
        }

        String valores[] = StringUtil.getValores(campos, "campo");

        for (int i = 0; i < valores.length; i++) {
            String s = valores[i];
            String campo = StringUtil.getValor(s, "nome");
            int tipo = (Funcoes.isNumeric(StringUtil.getValor(s, "tipo")) ? Integer.parseInt(StringUtil.getValor(s, "tipo")) : 0);
            String valor = StringUtil.getValor(s, "valor");

            if (campo.equalsIgnoreCase("req_codigo")) {
                valor = codigoRequisicao;
            }

            bufC.append(nomeCampo(campo));
            bufV.append(checkTipo(valor, tipo, BANCO_PGSQL));

            if (i < valores.length - 1) {
                bufC.append(", ");
                bufV.append(", ");
            }
        }

        bufC.append(", fil_codigo");
        bufV.append(", ").append(filial);

        return bufC.append(bufV.toString()).append(")").toString();
    }

    /* ****************************************************************
	 * Métodos para gravação nas tabelas de logs apoiados
	 * ****************************************************************
     */
    public static void gravaAlteracaoCidade(Statement st, String cidade) throws Exception {
        // Logs a change to one city for every apoio convenio and every apoio patient of the
        // default branch. The city row is read under Variaveis.filialPadrao and serialised by
        // XMLUtil.criaXML with cid_codigo as key. If no row is found the xml stays empty and the
        // log rows are still inserted with empty content.
        String xml = "";
        StringBuilder buf = new StringBuilder();
        buf.append("select cid_codigo, cid_nome, cid_uf from cidades where fil_codigo = ");
        buf.append(Variaveis.filialPadrao);
        buf.append(" and cid_codigo = ").append(cidade);
        ResultSet rs = null;

        try {
            // The result set is closed in finally before the same statement is reused for the
            // inserts below.
            rs = st.executeQuery(buf.toString());

            if (rs.next()) {
                xml = XMLUtil.criaXML("cidade", new Registro(rs), new String[]{"cid_codigo"});
            }
        } finally {
            if (rs != null) {
                rs.close();
            }
        }

        // getConvenios and getPacientes each open and close their own statement, so st stays free
        // for the inserts.
        ArrayList<String> convenios = Util.getConvenios();
        for (String s : convenios) {
            Conexao.execute(Variaveis.filialPadrao, st, Util.geraLog(Variaveis.filialPadrao, xml, "cidades", s, LOG_CONVENIO), true);
        }

        ArrayList<String> pacientes = Util.getPacientes();
        for (String s : pacientes) {
            Conexao.execute(Variaveis.filialPadrao, st, Util.geraLog(Variaveis.filialPadrao, xml, "cidades", s, LOG_PACIENTE), true);
        }
    }

    /**
     * Same flow as the city log, for one bairro; the code is text, so it is escaped and quoted in
     * the lookup.
     */
    public static void gravaAlteracaoBairro(Statement st, String bairro) throws Exception {
        String xml = "";
        StringBuilder bui = new StringBuilder();
        bui.append("select bai_codigo, bai_descricao from bairro where fil_codigo = ");
        bui.append(Variaveis.filialPadrao);
        bui.append(" and bai_codigo = '").append(StringUtil.textoDB(bairro)).append("'");
        ResultSet rs = null;

        try {
            rs = st.executeQuery(bui.toString());

            if (rs.next()) {
                xml = XMLUtil.criaXML("bairro", new Registro(rs), new String[]{"bai_codigo"});
            }
        } finally {
            if (rs != null) {
                rs.close();
            }
        }

        ArrayList<String> convenios = Util.getConvenios();
        for (String s : convenios) {
            Conexao.execute(Variaveis.filialPadrao, st, Util.geraLog(Variaveis.filialPadrao, xml, "bairro", s, LOG_CONVENIO), true);
        }

        ArrayList<String> pacientes = Util.getPacientes();
        for (String s : pacientes) {
            Conexao.execute(Variaveis.filialPadrao, st, Util.geraLog(Variaveis.filialPadrao, xml, "bairro", s, LOG_PACIENTE), true);
        }
    }

    /**
     * Exams are logged by code only, with no database read: each flagged convenio and patient gets
     * an exame element that holds just the code.
     */
    public static void gravaAlteracaoExame(Statement st, String exame) throws Exception {
        StringBuilder bui = new StringBuilder();
        ArrayList<String> convenios = Util.getConvenios();
        ArrayList<String> pacientes = Util.getPacientes();
        String codigoFilial = Variaveis.filialPadrao;

        for (String s : convenios) {
            // The builder is emptied before each row because it is reused across iterations.
            bui.delete(0, bui.length());
            bui.append("<exame><codigo>").append(exame).append("</codigo></exame>");
            Conexao.execute(codigoFilial, st, Util.geraLog(codigoFilial, bui.toString(), "exames", s, LOG_CONVENIO), true);
        }

        for (String s : pacientes) {
            bui.delete(0, bui.length());
            bui.append("<exame><codigo>").append(exame).append("</codigo></exame>");
            Conexao.execute(codigoFilial, st, Util.geraLog(codigoFilial, bui.toString(), "exames", s, LOG_PACIENTE), true);
        }
    }

    /**
     * Logs the removal of an exam with operacao D, one row per flagged convenio and patient. The
     * material element is written only when codigoMaterial is not blank.
     */
    public static void gravaExclusaoExame(Statement st, String exame, String codigoMaterial) throws Exception {
        StringBuilder bui = new StringBuilder();
        ArrayList<String> convenios = Util.getConvenios();
        ArrayList<String> pacientes = Util.getPacientes();

        for (String s : convenios) {
            bui.delete(0, bui.length());
            bui.append("<exame><codigo>").append(exame).append("</codigo>");
            if (!Funcoes.textoVazio(codigoMaterial)) {
                bui.append("<material>").append(codigoMaterial).append("</material>");
            }
            bui.append("<operacao>D</operacao></exame>");
            Conexao.execute(Variaveis.filialPadrao, st, Util.geraLog(Variaveis.filialPadrao, bui.toString(), "exames", s, LOG_CONVENIO), true);
        }

        for (String s : pacientes) {
            bui.delete(0, bui.length());
            bui.append("<exame><codigo>").append(exame).append("</codigo>");
            if (!Funcoes.textoVazio(codigoMaterial)) {
                bui.append("<material>").append(codigoMaterial).append("</material>");
            }
            bui.append("<operacao>D</operacao></exame>");
            Conexao.execute(Variaveis.filialPadrao, st, Util.geraLog(Variaveis.filialPadrao, bui.toString(), "exames", s, LOG_PACIENTE), true);
        }
    }

    /**
     * Passes an empty material code, so the logged XML has no material element.
     */
    public static void gravaExclusaoExame(Statement st, String exame) throws Exception {
        Util.gravaExclusaoExame(st, exame, "");
    }

    /**
     * Same flow for one medicamento keyed by mto_codigo; the code is concatenated unquoted and
     * must be numeric.
     */
    public static void gravaAlteracaoMedicamento(Statement st, String medicamento) throws Exception {
        String xml = "";
        StringBuilder bui = new StringBuilder();
        bui.append("select mto_codigo, mto_descricao, mto_fabricante, mto_indicacao, mto_interacao ");
        bui.append("from medicamentos where fil_codigo = ").append(Variaveis.filialPadrao);
        bui.append(" and mto_codigo = ").append(medicamento);
        ResultSet rs = null;

        try {
            rs = st.executeQuery(bui.toString());

            if (rs.next()) {
                xml = XMLUtil.criaXML("medicamento", new Registro(rs), new String[]{"mto_codigo"});
            }
        } finally {
            if (rs != null) {
                rs.close();
            }
        }

        ArrayList<String> convenios = Util.getConvenios();
        for (String s : convenios) {
            Conexao.execute(Variaveis.filialPadrao, st, Util.geraLog(Variaveis.filialPadrao, xml, "medicamentos", s, LOG_CONVENIO), true);
        }

        ArrayList<String> pacientes = Util.getPacientes();
        for (String s : pacientes) {
            Conexao.execute(Variaveis.filialPadrao, st, Util.geraLog(Variaveis.filialPadrao, xml, "medicamentos", s, LOG_PACIENTE), true);
        }
    }

    /**
     * Same flow for a feriado. dia is reformatted to MM_DD_YYYY before it is quoted in the lookup,
     * so the database must accept that layout for fer_dia.
     */
    public static void gravaAlteracaoFeriado(Statement st, String dia) throws Exception {
        String xml = "";
        StringBuilder bui = new StringBuilder();
        bui.append("select fer_dia, fer_motivo, fer_fixo ");
        bui.append("from feriados where fil_codigo = ").append(Variaveis.filialPadrao);
        bui.append(" and fer_dia = '").append(Funcoes.formataData(MM_DD_YYYY, dia));
        bui.append("'");
        ResultSet rs = null;

        try {
            rs = st.executeQuery(bui.toString());

            if (rs.next()) {
                xml = XMLUtil.criaXML("feriado", new Registro(rs), new String[]{"fer_dia"});
            }
        } finally {
            if (rs != null) {
                rs.close();
            }
        }

        ArrayList<String> convenios = Util.getConvenios();
        for (String s : convenios) {
            Conexao.execute(Variaveis.filialPadrao, st, Util.geraLog(Variaveis.filialPadrao, xml, "feriados", s, LOG_CONVENIO), true);
        }

        ArrayList<String> pacientes = Util.getPacientes();
        for (String s : pacientes) {
            Conexao.execute(Variaveis.filialPadrao, st, Util.geraLog(Variaveis.filialPadrao, xml, "feriados", s, LOG_PACIENTE), true);
        }
    }

    /**
     * Same flow for a collection material keyed by mco_codigo, which must be numeric.
     */
    public static void gravaAlteracaoMaterialColeta(Statement st, String material) throws Exception {
        String xml = "";
        StringBuilder bui = new StringBuilder();
        bui.append("select mco_codigo, mco_descricao, mco_abreviatura, mco_solicitarmat ");
        bui.append("from materialcoleta where fil_codigo = ").append(Variaveis.filialPadrao);
        bui.append(" and mco_codigo = ").append(material);
        ResultSet rs = null;

        try {
            rs = st.executeQuery(bui.toString());

            if (rs.next()) {
                xml = XMLUtil.criaXML("materialcoleta", new Registro(rs), new String[]{"mco_codigo"});
            }
        } finally {
            if (rs != null) {
                rs.close();
            }
        }

        ArrayList<String> convenios = Util.getConvenios();
        for (String s : convenios) {
            Conexao.execute(Variaveis.filialPadrao, st, Util.geraLog(Variaveis.filialPadrao, xml, "materialcoleta", s, LOG_CONVENIO), true);
        }

        ArrayList<String> pacientes = Util.getPacientes();
        for (String s : pacientes) {
            Conexao.execute(Variaveis.filialPadrao, st, Util.geraLog(Variaveis.filialPadrao, xml, "materialcoleta", s, LOG_PACIENTE), true);
        }
    }

    /**
     * Same flow for a metodologia keyed by met_codigo, which must be numeric.
     */
    public static void gravaAlteracaoMetodologia(Statement st, String metodo) throws Exception {
        String xml = "";
        StringBuilder bui = new StringBuilder();
        bui.append("select met_codigo, met_descricao ");
        bui.append("from metodologia where fil_codigo = ").append(Variaveis.filialPadrao);
        bui.append(" and met_codigo = ").append(metodo);
        ResultSet rs = null;

        try {
            rs = st.executeQuery(bui.toString());

            if (rs.next()) {
                xml = XMLUtil.criaXML("metodologia", new Registro(rs), new String[]{"met_codigo"});
            }
        } finally {
            if (rs != null) {
                rs.close();
            }
        }

        ArrayList<String> convenios = Util.getConvenios();
        for (String s : convenios) {
            Conexao.execute(Variaveis.filialPadrao, st, Util.geraLog(Variaveis.filialPadrao, xml, "metodologia", s, LOG_CONVENIO), true);
        }

        ArrayList<String> pacientes = Util.getPacientes();
        for (String s : pacientes) {
            Conexao.execute(Variaveis.filialPadrao, st, Util.geraLog(Variaveis.filialPadrao, xml, "metodologia", s, LOG_PACIENTE), true);
        }
    }

    /**
     * Same flow for a prazoentrega keyed by prz_codigo, carrying its days and entry and exit
     * hours.
     */
    public static void gravaAlteracaoPrazoEntrega(Statement st, String prazo) throws Exception {
        String xml = "";
        StringBuilder bui = new StringBuilder();
        bui.append("select prz_codigo, prz_descricao, prz_prazo, prz_dias, prz_horaentrada, prz_horasaida ");
        bui.append("from prazoentrega where fil_codigo = ").append(Variaveis.filialPadrao);
        bui.append(" and prz_codigo = ").append(prazo);
        ResultSet rs = null;

        try {
            rs = st.executeQuery(bui.toString());

            if (rs.next()) {
                xml = XMLUtil.criaXML("prazoentrega", new Registro(rs), new String[]{"prz_codigo"});
            }
        } finally {
            if (rs != null) {
                rs.close();
            }
        }

        ArrayList<String> convenios = Util.getConvenios();
        for (String s : convenios) {
            Conexao.execute(Variaveis.filialPadrao, st, Util.geraLog(Variaveis.filialPadrao, xml, "prazoentrega", s, LOG_CONVENIO), true);
        }

        ArrayList<String> pacientes = Util.getPacientes();
        for (String s : pacientes) {
            Conexao.execute(Variaveis.filialPadrao, st, Util.geraLog(Variaveis.filialPadrao, xml, "prazoentrega", s, LOG_PACIENTE), true);
        }
    }

    /**
     * Same flow for a setor keyed by set_codigo, which must be numeric.
     */
    public static void gravaAlteracaoSetor(Statement st, String setor) throws Exception {
        String xml = "";
        StringBuilder bui = new StringBuilder();
        bui.append("select set_codigo, set_descricao, set_responsavel, set_cor, set_sigla ");
        bui.append("from setores where fil_codigo = ").append(Variaveis.filialPadrao);
        bui.append(" and set_codigo = ").append(setor);
        ResultSet rs = null;

        try {
            rs = st.executeQuery(bui.toString());

            if (rs.next()) {
                xml = XMLUtil.criaXML("setor", new Registro(rs), new String[]{"set_codigo"});
            }
        } finally {
            if (rs != null) {
                rs.close();
            }
        }

        ArrayList<String> convenios = Util.getConvenios();

        for (String s : convenios) {
            Conexao.execute(Variaveis.filialPadrao, st, Util.geraLog(Variaveis.filialPadrao, xml, "setores", s, LOG_CONVENIO), true);
        }

        ArrayList<String> pacientes = Util.getPacientes();

        for (String s : pacientes) {
            Conexao.execute(Variaveis.filialPadrao, st, Util.geraLog(Variaveis.filialPadrao, xml, "setores", s, LOG_PACIENTE), true);
        }
    }

    /**
     * Same flow for a recipiente keyed by rec_codigo, carrying its unit of measure code.
     */
    public static void gravaAlteracaoRecipiente(Statement st, String recipiente) throws Exception {
        String xml = "";
        StringBuilder bui = new StringBuilder();
        bui.append("select rec_codigo, rec_descricao, rec_tipo, rec_capacidade, unm_codigo ");
        bui.append("from recipientes where fil_codigo = ").append(Variaveis.filialPadrao);
        bui.append(" and rec_codigo = ").append(recipiente);
        ResultSet rs = null;

        try {
            rs = st.executeQuery(bui.toString());

            if (rs.next()) {
                xml = XMLUtil.criaXML("recipiente", new Registro(rs), new String[]{"rec_codigo"});
            }
        } finally {
            if (rs != null) {
                rs.close();
            }
        }

        ArrayList<String> convenios = Util.getConvenios();

        for (String s : convenios) {
            Conexao.execute(Variaveis.filialPadrao, st, Util.geraLog(Variaveis.filialPadrao, xml, "recipientes", s, LOG_CONVENIO), true);
        }

        ArrayList<String> pacientes = Util.getPacientes();

        for (String s : pacientes) {
            Conexao.execute(Variaveis.filialPadrao, st, Util.geraLog(Variaveis.filialPadrao, xml, "recipientes", s, LOG_PACIENTE), true);
        }
    }

    /**
     * Same flow for a doctor identified by conselho, crm and uf together. All three are escaped
     * and quoted in the lookup and passed together as the XML key.
     */
    public static void gravaAlteracaoMedico(Statement st, String conselho, String crm, String uf) throws Exception {
        String xml = "";
        StringBuilder bui = new StringBuilder();
        bui.append("select med_nome, med_conselho, med_crm, med_uf ");
        bui.append("from medico where fil_codigo = ").append(Variaveis.filialPadrao);
        bui.append(" and med_conselho = '").append(StringUtil.textoDB(conselho)).append("' ");
        bui.append(" and med_crm = '").append(StringUtil.textoDB(crm));
        bui.append("' and med_uf = '").append(StringUtil.textoDB(uf)).append("'");
        ResultSet rs = null;

        try {
            rs = st.executeQuery(bui.toString());

            if (rs.next()) {
                xml = XMLUtil.criaXML("medico", new Registro(rs), new String[]{"med_conselho", "med_crm", "med_uf"});
            }
        } finally {
            if (rs != null) {
                rs.close();
            }
        }

        ArrayList<String> convenios = Util.getConvenios();

        for (String s : convenios) {
            Conexao.execute(Variaveis.filialPadrao, st, Util.geraLog(Variaveis.filialPadrao, xml, "medico", s, LOG_CONVENIO), true);
        }

        ArrayList<String> pacientes = Util.getPacientes();

        for (String s : pacientes) {
            Conexao.execute(Variaveis.filialPadrao, st, Util.geraLog(Variaveis.filialPadrao, xml, "medico", s, LOG_PACIENTE), true);
        }
    }

    /**
     * Builds one insert into exportaapoio with the branch, the next value of the branch's own
     * sequence, the current timestamp, exportado false, the XML in epa_operacao, the target code
     * in con_codigo or pac_codigo, and the table name. The statement is only returned; callers run
     * it.
     */
    private static String geraLog(String filial, String xml, String tabela, String codigo, int tipoLog) {
        // A numeric filial goes through Integer.parseInt so the sequence name has no leading
        // zeros. For example, filial 001 gives exportaapoio_1_sequence, while fil_codigo is
        // written as the text 001, which SQL reads as the number 1.
        String codigoFilial = Funcoes.isNumeric(filial) ? "" + Integer.parseInt(filial) : filial;
        StringBuilder buf = new StringBuilder();
        buf.append("insert into exportaapoio(fil_codigo, epa_codigo, epa_datahora, ");
        buf.append(" epa_exportado, epa_operacao, ");
        buf.append((tipoLog == LOG_CONVENIO) ? "con_codigo" : "pac_codigo");
        buf.append(", epa_tabela) values (");
        buf.append(filial);
        buf.append(", nextval('exportaapoio_").append(codigoFilial).append("_sequence'), ");
        buf.append("current_timestamp, false, '");
        // The XML is escaped with textoDB and quoted. codigo and filial are concatenated unquoted
        // and must be numeric literals, and tabela is quoted as given.
        buf.append(StringUtil.textoDB(xml));
        buf.append("', ").append(codigo).append(",'");
        buf.append(tabela).append("')");

        return buf.toString();
    }

    /**
     * Returns, as strings in result order, the codes of the default branch's convenios flagged
     * con_labapoio. It uses a statement of its own, closed before returning.
     */
    private static ArrayList<String> getConvenios() throws Exception {
        StringBuilder buf = new StringBuilder();
        buf.delete(0, buf.length());
        buf.append("select con_codigo from convenios where fil_codigo = ");
        buf.append(Variaveis.filialPadrao).append(" and con_labapoio = true ");
        Statement st = Conexao.getStatement();
        ResultSet rs = null;
        ArrayList<String> convenios = new ArrayList<>();

        try {
            rs = st.executeQuery(buf.toString());
            while (rs.next()) {
                convenios.add(rs.getString(1));
            }
        } finally {
            if (rs != null) {
                rs.close();
            }
        }

        Conexao.fecharStatement(st);
        return convenios;
    }

    /**
     * Returns, as strings in result order, the codes of the default branch's patients flagged
     * pac_conectalabapoio. It uses a statement of its own, closed before returning.
     */
    private static ArrayList<String> getPacientes() throws Exception {
        StringBuilder buf = new StringBuilder();
        buf.delete(0, buf.length());
        buf.append("select pac_codigo from paciente where fil_codigo = ");
        buf.append(Variaveis.filialPadrao).append(" and pac_conectalabapoio = true ");
        Statement st = Conexao.getStatement();
        ResultSet rs = null;
        ArrayList<String> pacientes = new ArrayList<>();

        try {
            rs = st.executeQuery(buf.toString());
            while (rs.next()) {
                pacientes.add(rs.getString(1));
            }
        } finally {
            if (rs != null) {
                rs.close();
            }
        }

        Conexao.fecharStatement(st);

        return pacientes;
    }

    /**
     * Logs a requisition change at most once: for the patient when it is flagged
     * pac_conectalabapoio, otherwise for the convenio when it is flagged con_labapoio, otherwise
     * not at all. A requisition that is excluded or not found logs nothing.
     */
    public static void gravaAlteracaoRequisicao(Statement st, String requisicao) throws Exception {
        StringBuilder bui = new StringBuilder();
        bui.append("select a.con_codigo, a.pac_codigo, b.con_labapoio, p.pac_conectalabapoio ");
        bui.append("from requisicao a ");
        bui.append("left join convenios b on a.fil_codigo = b.fil_codigo and a.con_codigo = b.con_codigo ");
        bui.append("left join paciente p on a.fil_codigo = p.fil_codigo and a.pac_codigo = p.pac_codigo ");
        bui.append("where a.fil_codigo = ").append(Variaveis.filialPadrao);
        bui.append(" and a.req_codigo = ").append(requisicao);
        bui.append(" and a.req_excluida = false ");
        ResultSet rs = Conexao.executeQuery(st, bui.toString());

        if (rs.next()) {
            bui.delete(0, bui.length());
            bui.append("<requisicao><codigo>").append(requisicao).append("</codigo></requisicao>");
            // getBoolean returns false for SQL NULL, so a convenio or patient missing from the
            // left joins counts as not flagged.
            boolean convenioApoiado = rs.getBoolean("con_labapoio");
            boolean pacienteApoiado = rs.getBoolean("pac_conectalabapoio");

            if (pacienteApoiado) {
                Conexao.execute(Variaveis.filialPadrao, st, Util.geraLog(Variaveis.filialPadrao, bui.toString(), "requisicao", rs.getString("pac_codigo"), LOG_PACIENTE), true);
            } else if (convenioApoiado) {
                Conexao.execute(Variaveis.filialPadrao, st, Util.geraLog(Variaveis.filialPadrao, bui.toString(), "requisicao", rs.getString("con_codigo"), LOG_CONVENIO), true);
            }
        }
    }

    /**
     * Uses Variaveis.filialPadrao as the branch.
     */
    public static void gravaAlteracaoExameRequisicao(Statement st, String requisicao, String exame, String material) throws Exception {
        Util.gravaAlteracaoExameRequisicaoParaApoio(st, Variaveis.filialPadrao, requisicao, exame, material);
    }

    /**
     * Takes the integration type from ParametrosGerais.
     */
    public static void gravaAlteracaoExameRequisicaoParaApoio(Statement st, String filial, String requisicao, String exame, String material) throws Exception {
        Util.gravaAlteracaoExameRequisicaoParaApoio(st, filial, requisicao, exame, material, ParametrosGerais.getTipoIntegracao());
    }

    /**
     * Same patient-first rule as the requisition log, for one exam of a requisition. Here the
     * convenio flag is true when either the requisition's own convenio or the convenio reached
     * through its apoio batch is flagged. Inserts go through DBUtil.executePerformance for the
     * given filial; the patient branch always passes true, and the convenio branch passes true
     * only for integration type F.
     */
    public static void gravaAlteracaoExameRequisicaoParaApoio(Statement st, String filial, String requisicao, String exame, String material, String tipoIntegracao) throws Exception {
        StringBuilder bui = new StringBuilder();
        // In SQL, null or true is true and null or false is null, so the combined flag is set when
        // either join finds a flagged convenio and reads as false otherwise.
        bui.append("select a.con_codigo, a.pac_codigo, (b.con_labapoio or f.con_labapoio) as con_labapoio , p.pac_conectalabapoio ");
        bui.append("from requisicao a ");
        bui.append("left join convenios b on a.fil_codigo = b.fil_codigo and a.con_codigo = b.con_codigo ");
        bui.append("left join paciente p on a.fil_codigo = p.fil_codigo and a.pac_codigo = p.pac_codigo ");
        // apoio 2
        bui.append("left join loteapoiorequisicao c on a.fil_codigo = c.fil_codigo and a.req_codigo = c.req_codigo ");
        // The chain runs from the requisition to its loteapoio, then through convenioapoiado
        // matched on both the requisition's convenio and the batch's convenio, and finally to the
        // batch convenio's convenios row.
        bui.append("left join loteapoio d on c.fil_codigo = d.fil_codigo and c.lot_id = d.lot_id ");
        bui.append("left join convenioapoiado e on d.fil_codigo = e.fil_codigo and a.con_codigo = e.cap_convenioapoio and d.con_codigo = e.con_codigo ");
        bui.append("left join convenios f on e.fil_codigo = f.fil_codigo and e.con_codigo = f.con_codigo ");
        bui.append("where a.fil_codigo = ").append(filial);
        bui.append(" and a.req_codigo = ").append(requisicao);
        bui.append(" and a.req_excluida = false ");
        ResultSet rs = st.executeQuery(bui.toString());

        if (rs.next()) {
            bui.delete(0, bui.length());
            bui.append("<examerequisicao><codigo>").append(requisicao).append("</codigo>");
            bui.append("<exame>").append(exame).append("</exame>");
            bui.append("<material>").append(material).append("</material></examerequisicao>");
            boolean convenioApoiado = rs.getBoolean("con_labapoio");
            boolean pacienteApoiado = rs.getBoolean("pac_conectalabapoio");

            if (pacienteApoiado) {
                DBUtil.executePerformance(filial, st, Util.geraLog(filial, bui.toString(), "examerequisicao", rs.getString("pac_codigo"), LOG_PACIENTE), true);
            } else if (convenioApoiado) {
                DBUtil.executePerformance(filial, st, Util.geraLog(filial, bui.toString(), "examerequisicao", rs.getString("con_codigo"), LOG_CONVENIO), tipoIntegracao.equalsIgnoreCase("F"));
            }
        }
    }

    /**
     * Logs the removal of one exam from a requisition with operacao D, using the same
     * patient-first rule. The lookup uses the given filial while the inserts run under
     * Variaveis.filialPadrao. The log row is built for filialPadrao in the patient branch and for
     * filial in the convenio branch.
     */
    public static void gravaExclusaoExameRequisicao(Statement st, String filial, String requisicao, String exame, String material) throws Exception {
        StringBuilder bui = new StringBuilder();
        bui.append("select a.con_codigo, a.pac_codigo, b.con_labapoio, p.pac_conectalabapoio ");
        bui.append("from requisicao a ");
        bui.append("left join convenios b on a.fil_codigo = b.fil_codigo and a.con_codigo = b.con_codigo ");
        bui.append("left join paciente p on a.fil_codigo = p.fil_codigo and a.pac_codigo = p.pac_codigo ");
        bui.append("where a.fil_codigo = ").append(filial);
        bui.append(" and a.req_codigo = ").append(requisicao);
        bui.append(" and a.req_excluida = false ");
        ResultSet rs = Conexao.executeQuery(st, bui.toString());

        if (rs.next()) {
            bui.delete(0, bui.length());
            bui.append("<examerequisicao><codigo>").append(requisicao).append("</codigo>");
            bui.append("<exame>").append(exame).append("</exame>");
            bui.append("<material>").append(material).append("</material>");
            bui.append("<operacao>D</operacao></examerequisicao>");
            boolean convenioApoiado = rs.getBoolean("con_labapoio");
            boolean pacienteApoiado = rs.getBoolean("pac_conectalabapoio");

            if (pacienteApoiado) {
                Conexao.execute(Variaveis.filialPadrao, st, Util.geraLog(Variaveis.filialPadrao, bui.toString(), "examerequisicao", rs.getString("pac_codigo"), LOG_PACIENTE), true);
            } else if (convenioApoiado) {
                Conexao.execute(Variaveis.filialPadrao, st, Util.geraLog(filial, bui.toString(), "examerequisicao", rs.getString("con_codigo"), LOG_CONVENIO), true);
            }
        }
    }

    /**
     * Logs a patient change once: for the patient when it is flagged pac_conectalabapoio,
     * otherwise for its convenio when that is flagged. A patient not found in the default branch
     * logs nothing.
     */
    public static void gravaAlteracaoPaciente(Statement st, String paciente) throws Exception {
        StringBuilder bui = new StringBuilder();
        bui.append("select a.con_codigo, a.pac_codigo, a.pac_codigo, b.con_labapoio, a.pac_conectalabapoio  ");
        bui.append("from paciente a ");
        bui.append("left join convenios b on a.fil_codigo = b.fil_codigo and a.con_codigo = b.con_codigo ");
        bui.append("where a.fil_codigo = ").append(Variaveis.filialPadrao);
        bui.append(" and a.pac_codigo = ").append(paciente);
        ResultSet rs = Conexao.executeQuery(st, bui.toString());

        if (rs.next()) {
            bui.delete(0, bui.length());
            bui.append("<paciente><codigo>").append(paciente).append("</codigo></paciente>");
            boolean convenioApoiado = rs.getBoolean("con_labapoio");
            boolean pacienteApoiado = rs.getBoolean("pac_conectalabapoio");

            if (pacienteApoiado) {
                Conexao.execute(Variaveis.filialPadrao, st, Util.geraLog(Variaveis.filialPadrao, bui.toString(), "paciente", rs.getString("pac_codigo"), LOG_PACIENTE), true);
            } else if (convenioApoiado) {
                Conexao.execute(Variaveis.filialPadrao, st, Util.geraLog(Variaveis.filialPadrao, bui.toString(), "paciente", rs.getString("con_codigo"), LOG_CONVENIO), true);
            }
        }
    }

    /* ****************************************************************
     * Métodos para exportar a web
     * ****************************************************************
     */
    public static void exportaWebRequisicao(String filial, String requisicao, boolean zerarPaginaOrdemExames) throws Exception {
        // Two statements are needed because the inner method keeps a result set open on one while
        // it runs lookups and inserts on the other; running those on the first would close the
        // open result set.
        Statement st = Conexao.getStatement();
        Statement st2 = Conexao.getStatement();

        try {
            Util.exportaWebRequisicao(filial, requisicao, st, st2, zerarPaginaOrdemExames);
        } finally {
            Conexao.fecharStatement(st);
            Conexao.fecharStatement(st2);
        }
    }

    public static void exportaWebRequisicao(String filial, String requisicao, Statement st, Statement st2, boolean zerarPaginaOrdemExames) throws Exception {
        String codigoBase = null;
        String requisicaoFormatada = "";
        FilialService filialService = new FilialService();
        StringBuilder buf = new StringBuilder();
        // codigoBase stays null when the branch is not set up for web export, and that null is
        // still placed in the command pairs.
        if (Funcoes.isExportaWeb(st, filial)) {
            FilialVOAux filialVO = filialService.getDadosExportaBaseWeb(st, filial);
            codigoBase = filialVO.getTipoBase();
        }

        // The code sent to the web may carry a branch prefix, depending on
        // formataCodigoRequisicao.
        requisicaoFormatada = formataCodigoRequisicao(filial, requisicao, st2);
        // Starts true, so when the requisition is not found the exam query below still runs.
        boolean enviarWeb = true;

        buf.setLength(0);
        buf.append("select a.req_data, a.req_hora, b.des_descricao, c.col_descricao, a.des_codigo, ");
        buf.append("a.con_codigo, a.req_idade, a.req_anomes, d.pac_datanasc, a.req_senhaweb, a.ent_codigo, ");
        buf.append("a.pac_codigo, a.req_totpago,  a.req_total, a.med_conselho, a.med_crm, a.med_uf, b.des_enviarweb ");
        buf.append("from requisicao a ");
        buf.append("left join destino b on a.fil_codigo = b.fil_codigo and a.des_codigo = b.des_codigo ");
        buf.append("left join coletas c on a.fil_codigo = c.fil_codigo and a.col_codigo = c.col_codigo ");
        buf.append("left join paciente d on a.fil_codigo = d.fil_codigo and a.pac_codigo = d.pac_codigo ");
        buf.append("where a.fil_codigo = ").append(filial);
        buf.append(" and a.req_codigo = ").append(requisicao);
        buf.append(" and a.req_excluida = false ");

        ResultSet rs = null;
        try {
            rs = st.executeQuery(buf.toString());
            if (rs.next()) {
                // getBoolean gives false when the requisition has no destination row, which stops
                // both the header and the exam export.
                enviarWeb = rs.getBoolean("des_enviarweb");
                // Commands are flat arrays of alternating names and values, and the last pair's
                // value is a placeholder filled below. The age joins req_idade with the text from
                // Tipos.tipoIdade. A missing birth date is sent as an empty string and a missing
                // entity as the text null.
                String comandoRequisicao[] = new String[]{
                    "codigoBase", codigoBase,
                    "codigoRequisicao", requisicaoFormatada,
                    "dataRequisicao", Funcoes.formataData(rs.getDate("req_data")),
                    "horaRequisicao", rs.getString("req_hora"),
                    "destinoRequisicao", rs.getString("des_descricao"),
                    "coletaRequisicao", rs.getString("col_descricao"),
                    "codigoConvenioRequisicao", rs.getString("con_codigo"),
                    "idadeRequisicao", rs.getString("req_idade") + " " + Tipos.tipoIdade(rs.getString("req_anomes")),
                    "dataNascimentoRequisicao", (!DBUtil.campoNull(rs.getString("pac_datanasc")) ? Funcoes.formataData(rs.getDate("pac_datanasc")) : ""),
                    "senhaRequisicao", rs.getString("req_senhaweb"),
                    "conselhoMedicoRequisicao", rs.getString("med_conselho"),
                    "crmMedicoRequisicao", rs.getString("med_crm"),
                    "ufMedicoRequisicao", rs.getString("med_uf"),
                    "valorPagoRequisicao", Funcoes.limpaDecimal(rs.getString("req_totpago")),
                    "valorRequisicao", Funcoes.limpaDecimal(rs.getString("req_total")),
                    "codigoPacienteRequisicao", rs.getString("pac_codigo"),
                    "codigoDestinoRequisicao", rs.getString("des_codigo"),
                    "entidadeRequisicao", ((DBUtil.campoNull(rs.getString("ent_codigo")) ? "null" : rs.getString("ent_codigo"))),
                    "resultadoPdfRequisicao", ""};

                String tmp = "";
                // When the branch is set to generate result PDFs, the printed results are encoded
                // with Commons Codec Base64; a null PDF leaves the value empty.
                if (ExportaWeb.isGerarPdfResultado(st2, filial)) {
                    RetornoImpressaoResultados retorno = ImpressaoResultados.imprimirExamesPdfWeb(filial, requisicao, false);
                    tmp = (retorno.getResultadoPdfWeb() != null ? new Base64().encodeAsString(retorno.getResultadoPdfWeb()) : "");
                }

                // Overwrites the resultadoPdfRequisicao value, which is the last slot, before the
                // command is queued.
                comandoRequisicao[comandoRequisicao.length - 1] = tmp;
                if ((enviarWeb)) {
                    DBUtil.insereExportaWeb(filial, st2, "requisicao", "I", comandoRequisicao);
                }

            }
        } finally {
            if (rs != null) {
                rs.close();
            }
        }

        if ((enviarWeb)) {
            ExportaWeb.isGerarPdfResultado(st2, filial);

            buf.delete(0, buf.length());
            buf.append("select a.exa_codigo, a.mco_codigo, b.mco_descricao, a.exr_situacao, a.exr_dataassina, a.usr_codassina, ");
            buf.append("c.usr_nome, a.exr_datamaterial ");
            buf.append("from examerequisicao a ");
            buf.append("left join materialcoleta b on a.fil_codigo = b.fil_codigo and a.mco_codigo = b.mco_codigo ");
            buf.append("left join usuario c on a.usr_codassina = c.usr_codigo ");
            buf.append("where a.fil_codigo = ").append(filial);
            buf.append(" and a.req_codigo = ").append(requisicao);
            buf.append(" and a.exr_excluido = false ");

            try {
                rs = st.executeQuery(buf.toString());

                while (rs.next()) {
                    String exame = rs.getString("exa_codigo");
                    String material = rs.getString("mco_codigo");
                    // 22 slots hold 11 name/value pairs; with zerarPaginaOrdemExames two more
                    // pairs send pagina and ordem as null, making 26.
                    String comandoExameRequisicao[] = new String[(zerarPaginaOrdemExames ? 26 : 22)];
                    comandoExameRequisicao[0] = "codigoBase";
                    comandoExameRequisicao[1] = codigoBase;
                    comandoExameRequisicao[2] = "codigoRequisicao";
                    comandoExameRequisicao[3] = requisicaoFormatada;
                    comandoExameRequisicao[4] = "codigoExameRequisicao";
                    comandoExameRequisicao[5] = exame;
                    comandoExameRequisicao[6] = "materialExameRequisicao";
                    comandoExameRequisicao[7] = material;
                    comandoExameRequisicao[8] = "descricaoMaterialExameRequisicao";
                    comandoExameRequisicao[9] = rs.getString("mco_descricao");
                    comandoExameRequisicao[10] = "dataColetaExameRequisicao";
                    // Collection date and time both come from exr_datamaterial, as dd/MM/yyyy and
                    // as the formataHora text with its flag false; both are empty when it is null.
                    comandoExameRequisicao[11] = (!DBUtil.campoNull(rs.getString("exr_datamaterial")) ? Funcoes.formataData("dd/MM/yyyy", rs.getDate("exr_datamaterial")) : "");
                    comandoExameRequisicao[12] = "horaColetaExameRequisicao";
                    comandoExameRequisicao[13] = (!DBUtil.campoNull(rs.getString("exr_datamaterial")) ? Funcoes.formataHora(rs.getTimestamp("exr_datamaterial"), false) : "");
                    comandoExameRequisicao[14] = "situacaoExameRequisicao";
                    comandoExameRequisicao[15] = rs.getString("exr_situacao");
                    comandoExameRequisicao[16] = "assinaturaExameRequisicao";
                    // The signer code and name are sent only when exr_dataassina is set, so an
                    // exam with a usr_codassina but no signature date goes out as unsigned.
                    comandoExameRequisicao[17] = (!DBUtil.campoNull(rs.getString("exr_dataassina")) ? rs.getString("usr_codassina") : "");
                    comandoExameRequisicao[18] = "nomeAssinaturaExameRequisicao";
                    comandoExameRequisicao[19] = (!DBUtil.campoNull(rs.getString("exr_dataassina")) ? rs.getString("usr_nome") : "");
                    comandoExameRequisicao[20] = "dataEnvioExameRequisicao";
                    // The literal text current_timestamp is passed as the value; how it is written
                    // is left to DBUtil.insereExportaWeb.
                    comandoExameRequisicao[21] = "current_timestamp";
                    if (zerarPaginaOrdemExames) {
                        comandoExameRequisicao[22] = "paginaExameRequisicao";
                        comandoExameRequisicao[23] = "null";
                        comandoExameRequisicao[24] = "ordemExameRequisicao";
                        comandoExameRequisicao[25] = "null";
                    }
                    DBUtil.insereExportaWeb(filial, st2, "requisicaoexame", "I", true, comandoExameRequisicao);
                }
            } finally {
                if (rs != null) {
                    rs.close();
                }
            }
        }
    }

    private static boolean isWebStandAlone(FilialVOAux filial) {
        return (filial != null && filial.isWebStandAlone());
    }

    /**
     * Opens a Statement for the four-argument form and closes it in finally.
     */
    public static void exportaWebPaciente(String codigoFilial, String codigoPaciente, boolean inserindo) throws Exception {
        Statement st = Conexao.getStatement();
        try {
            Util.exportaWebPaciente(codigoFilial, codigoPaciente, inserindo, st);
        } finally {
            Conexao.fecharStatement(st);
        }
    }

    public static void exportaWebPaciente(String codigoFilial, String codigoPaciente, boolean inserindo, Statement st) throws Exception {
        // A one-branch list, so the loop runs once, for codigoFilial.
        String codigos[] = new String[]{codigoFilial};
        String codigoBase = Variaveis.codigoBaseWeb;

        for (String filial : codigos) {
            codigoBase = ExportaWeb2.getCodigoBaseWeb(st, filial);

            if (!Funcoes.textoVazio(codigoBase) && !Funcoes.textoVazio(codigoBase)) {
                StringBuilder bui = new StringBuilder("select pac_codigo, pac_nome, pac_senhaweb, pac_cpf, pac_sif from paciente where fil_codigo = ");
                bui.append(filial);
                bui.append(" and pac_codigo = ");
                bui.append(codigoPaciente);
                ResultSet rs = null;

                try {
                    rs = st.executeQuery(bui.toString());
                    if (rs.next()) {
                        String comando[] = new String[]{
                            "codigoBase", codigoBase,
                            "codigoPaciente", codigoPaciente,
                            "nomePaciente", StringUtil.textoDB(rs.getString("pac_nome")),
                            "senhaPaciente", StringUtil.textoDB(rs.getString("pac_senhaweb")),
                            "cpfPaciente", StringUtil.textoDB(rs.getString("pac_cpf")),
                            "sifPaciente", StringUtil.textoDB(rs.getString("pac_sif"))
                        };

                        DBUtil.insereExportaWeb(filial, st, "paciente", inserindo ? "I" : "A", comando);
                    }
                } finally {
                    if (rs != null) {
                        rs.close();
                    }
                }
            }
        }
    }

    /**
     * Passes a new Statement from Conexao, which the five-argument form closes when it finishes.
     */
    public static void gravaAutoCopiaPaciente(String filial, String paciente, String codigoOriginalSemFormatacao, boolean inserindo) throws Exception {
        Util.gravaAutoCopiaPaciente(filial, paciente, codigoOriginalSemFormatacao, inserindo, Conexao.getStatement());
    }

    /**
     * Reads the full paciente row and rebuilds it as a SalvaDados INSERT or UPDATE, then hands it
     * to DBUtil.gravaAutoCopia with the copy setting from ParametrosGerais. The method closes the
     * Statement it receives at the end, so callers must not reuse it afterwards. paciente must
     * parse as an int and codigoOriginalSemFormatacao as a long.
     */
    public static void gravaAutoCopiaPaciente(String filial, String paciente, String codigoOriginalSemFormatacao, boolean inserindo, Statement statement) throws Exception {
        StringBuilder buf = new StringBuilder("select * from paciente where fil_codigo = ");
        buf.append(filial);
        buf.append(" and pac_codigo = ");
        buf.append(paciente);
        ResultSet rs = null;

        try {
            rs = statement.executeQuery(buf.toString());
            if (rs.next()) {
                // tipos de campo: 0 texto, 1 data, 2 número, 4 booleano, 5 timestamp
                SalvaDados salvar = new SalvaDados("paciente", inserindo ? SalvaDados.INSERT : SalvaDados.UPDATE);
                // fil_codigo and pac_codigo are the only fields added with the third argument
                // false and the fourth true; every other field uses the opposite pair.
                salvar.adicionaCampo("fil_codigo", 2, false, true, filial);
                salvar.adicionaCampo("pac_codigo", 2, false, true, paciente);
                salvar.adicionaCampo("pac_nome", 0, true, false, StringUtil.textoDB(rs.getString("pac_nome")));
                salvar.adicionaCampo("pac_sexo", 0, true, false, rs.getString("pac_sexo"));
                salvar.adicionaCampo("pac_datanasc", 1, true, false, rs.getString("pac_datanasc"));
                salvar.adicionaCampo("pac_vip", 4, true, false, rs.getBoolean("pac_vip"));
                salvar.adicionaCampo("pac_grpsangue", 0, true, false, rs.getString("pac_grpsangue"));
                salvar.adicionaCampo("pac_fatorrh", 0, true, false, rs.getString("pac_fatorrh"));
                salvar.adicionaCampo("pac_fatordu", 0, true, false, rs.getString("pac_fatordu"));
                salvar.adicionaCampo("pac_cor", 0, true, false, rs.getString("pac_cor"));
                salvar.adicionaCampo("pac_observ", 0, true, false, StringUtil.textoDB(rs.getString("pac_observ")));
                salvar.adicionaCampo("pac_senhaweb", 0, true, false, StringUtil.textoDB(rs.getString("pac_senhaweb")));
                salvar.adicionaCampo("pac_dadoclinico", 0, true, false, StringUtil.textoDB(rs.getString("pac_dadoclinico")));
                salvar.adicionaCampo("pac_peso", 2, true, false, rs.getString("pac_peso"));
                salvar.adicionaCampo("pac_altura", 2, true, false, rs.getString("pac_altura"));
                salvar.adicionaCampo("pac_matricconv", 0, true, false, StringUtil.textoDB(rs.getString("pac_matricconv")));
                salvar.adicionaCampo("pac_titularconv", 0, true, false, StringUtil.textoDB(rs.getString("pac_titularconv")));
                salvar.adicionaCampo("pac_profissao", 0, true, false, StringUtil.textoDB(rs.getString("pac_profissao")));
                salvar.adicionaCampo("pac_fumante", 0, true, false, rs.getString("pac_fumante"));
                salvar.adicionaCampo("pac_diabetico", 0, true, false, rs.getString("pac_diabetico"));
                salvar.adicionaCampo("pac_maladireta", 4, true, false, rs.getBoolean("pac_maladireta"));
                salvar.adicionaCampo("pac_rg", 0, true, false, StringUtil.textoDB(rs.getString("pac_rg")));
                salvar.adicionaCampo("pac_cpf", 0, true, false, StringUtil.textoDB(rs.getString("pac_cpf")));
                salvar.adicionaCampo("pac_pai", 0, true, false, StringUtil.textoDB(rs.getString("pac_pai")));
                salvar.adicionaCampo("pac_mae", 0, true, false, StringUtil.textoDB(rs.getString("pac_mae")));
                salvar.adicionaCampo("pac_estcivil", 0, true, false, rs.getString("pac_estcivil"));
                salvar.adicionaCampo("pac_numfilho", 2, true, false, rs.getString("pac_numfilho"));
                // pac_datahora and usr_codigo are included only for an insert, so an update leaves
                // the target's creation stamp and user untouched. The alteration stamp and user
                // are sent either way.
                if (inserindo) {
                    salvar.adicionaCampo("pac_datahora", 5, true, false, Integer.valueOf(0));
                    salvar.adicionaCampo("usr_codigo", 0, true, false, rs.getString("usr_codigo"));
                }
                salvar.adicionaCampo("pac_datahoraalteracao", 5, true, false, Integer.valueOf(0));
                salvar.adicionaCampo("usr_codalteracao", 0, true, false, rs.getString("usr_codalteracao"));
                salvar.adicionaCampo("pac_dum", 1, true, false, rs.getString("pac_dum"));
                salvar.adicionaCampo("pac_fax", 0, true, false, StringUtil.textoDB(rs.getString("pac_fax")));
                salvar.adicionaCampo("pac_celular", 0, true, false, StringUtil.textoDB(rs.getString("pac_celular")));
                salvar.adicionaCampo("pac_fonecomercial", 0, true, false, StringUtil.textoDB(rs.getString("pac_fonecomercial")));
                salvar.adicionaCampo("pac_fone", 0, true, false, StringUtil.textoDB(rs.getString("pac_fone")));
                salvar.adicionaCampo("pac_complemento", 0, true, false, StringUtil.textoDB(rs.getString("pac_complemento")));
                salvar.adicionaCampo("pac_endereco", 0, true, false, StringUtil.textoDB(rs.getString("pac_endereco")));

                salvar.adicionaCampo("pac_numeroendereco", 0, true, false, StringUtil.textoDB(rs.getString("pac_numeroendereco")));
                salvar.adicionaCampo("pac_tipologradouroendereco", 0, true, false, StringUtil.textoDB(rs.getString("pac_tipologradouroendereco")));
                salvar.adicionaCampo("pac_email", 0, true, false, StringUtil.textoDB(rs.getString("pac_email")));
                salvar.adicionaCampo("pac_anomes", 0, true, false, rs.getString("pac_anomes"));
                salvar.adicionaCampo("pac_idade", 2, true, false, rs.getString("pac_idade"));
                salvar.adicionaCampo("pac_foto", 0, true, false, rs.getString("pac_foto"));
                salvar.adicionaCampo("pac_cep", 0, true, false, StringUtil.textoDB(rs.getString("pac_cep")));
                salvar.adicionaCampo("pac_nomecontato", 0, true, false, StringUtil.textoDB(rs.getString("pac_nomecontato")));
                salvar.adicionaCampo("pac_fonecontato", 0, true, false, StringUtil.textoDB(rs.getString("pac_fonecontato")));
                // Empty bairro and doctor codes are sent as null instead of empty text, while the
                // numeric cid_codigo and con_codigo are passed as read.
                salvar.adicionaCampo("bai_codigo", 0, true, false, Funcoes.textoVazio(rs.getString("bai_codigo"))?null:rs.getString("bai_codigo"));
                salvar.adicionaCampo("cid_codigo", 2, true, false, rs.getString("cid_codigo"));
                salvar.adicionaCampo("con_codigo", 2, true, false, rs.getString("con_codigo"));
                salvar.adicionaCampo("med_conselho", 0, true, false, Funcoes.textoVazio(rs.getString("med_conselho"))?null:rs.getString("med_conselho"));
                salvar.adicionaCampo("med_crm", 0, true, false, Funcoes.textoVazio(rs.getString("med_crm"))?null:rs.getString("med_crm"));
                salvar.adicionaCampo("med_uf", 0, true, false, Funcoes.textoVazio(rs.getString("med_uf"))?null:rs.getString("med_uf"));

                // Integer.parseInt(paciente) and Long.parseLong(codigoOriginalSemFormatacao) run
                // only here, after the row is found, and throw NumberFormatException for
                // non-numeric input.
                DBUtil.gravaAutoCopia(filial, statement, salvar, "fil_codigo", ParametrosGerais.getCopiaPaciente(), "paciente", Integer.parseInt(paciente), true, Long.parseLong(codigoOriginalSemFormatacao), null);
            }
        } finally {
            if (rs != null) {
                rs.close();
            }
        }

        Conexao.fecharStatement(statement);
    }

    // métodos para tabelas auxiliares
    public static void gravaAlteracaoUnidadeMedida(Statement st, String unidade) throws Exception {
        // Same flow as the other auxiliary-table logs, for one unidademedida; the code is text, so
        // it is escaped and quoted.
        String xml = "";
        StringBuilder buf = new StringBuilder();
        buf.append("select unm_codigo, unm_descricao from unidademedida where fil_codigo = ");
        buf.append(Variaveis.filialPadrao);
        buf.append(" and unm_codigo = '").append(StringUtil.textoDB(unidade)).append("'");
        ResultSet rs = null;

        try {
            rs = st.executeQuery(buf.toString());
            if (rs.next()) {
                xml = XMLUtil.criaXML("unidademedida", new Registro(rs), new String[]{"unm_codigo"});
            }
        } finally {
            if (rs != null) {
                rs.close();
            }
        }

        ArrayList<String> convenios = Util.getConvenios();
        for (String s : convenios) {
            Conexao.execute(Variaveis.filialPadrao, st, Util.geraLog(Variaveis.filialPadrao, xml, "unidademedida", s, LOG_CONVENIO), true);
        }

        ArrayList<String> pacientes = Util.getPacientes();
        for (String s : pacientes) {
            Conexao.execute(Variaveis.filialPadrao, st, Util.geraLog(Variaveis.filialPadrao, xml, "unidademedida", s, LOG_PACIENTE), true);
        }
    }

    /**
     * Same flow for one embalagemproduto keyed by emb_codigo, which is concatenated unquoted and
     * must be numeric.
     */
    public static void gravaAlteracaoEmbalagem(Statement st, String embalagem) throws Exception {
        String xml = "";
        StringBuilder buf = new StringBuilder();
        buf.append("select emb_codigo, emb_descricao from embalagemproduto where fil_codigo = ");
        buf.append(Variaveis.filialPadrao);
        buf.append(" and emb_codigo = ").append(embalagem);
        ResultSet rs = null;

        try {
            rs = st.executeQuery(buf.toString());
            if (rs.next()) {
                xml = XMLUtil.criaXML("embalagemproduto", new Registro(rs), new String[]{"emb_codigo"});
            }
        } finally {
            if (rs != null) {
                rs.close();
            }
        }

        ArrayList<String> convenios = Util.getConvenios();
        for (String s : convenios) {
            Conexao.execute(Variaveis.filialPadrao, st, Util.geraLog(Variaveis.filialPadrao, xml, "embalagemproduto", s, LOG_CONVENIO), true);
        }

        ArrayList<String> pacientes = Util.getPacientes();
        for (String s : pacientes) {
            Conexao.execute(Variaveis.filialPadrao, st, Util.geraLog(Variaveis.filialPadrao, xml, "embalagemproduto", s, LOG_PACIENTE), true);
        }
    }

    /**
     * Same flow for one coleta; col_codigo is escaped and compared as quoted text.
     */
    public static void gravaAlteracaoColeta(Statement st, String coleta) throws Exception {
        String xml = "";
        StringBuilder buf = new StringBuilder();
        buf.append("select col_descricao, cid_codigo, col_cep, col_endereco, col_cep, ");
        buf.append(" col_complemento, col_fone, bai_codigo from coletas where fil_codigo = ");
        buf.append(Variaveis.filialPadrao);
        buf.append(" and col_codigo = '").append(StringUtil.textoDB(coleta)).append("'");
        ResultSet rs = null;

        try {
            rs = st.executeQuery(buf.toString());
            if (rs.next()) {
                xml = XMLUtil.criaXML("coletas", new Registro(rs), new String[]{"col_codigo"});
            }
        } finally {
            if (rs != null) {
                rs.close();
            }
        }

        ArrayList<String> convenios = Util.getConvenios();
        for (String s : convenios) {
            Conexao.execute(Variaveis.filialPadrao, st, Util.geraLog(Variaveis.filialPadrao, xml, "coletas", s, LOG_CONVENIO), true);
        }

        ArrayList<String> pacientes = Util.getPacientes();
        for (String s : pacientes) {
            Conexao.execute(Variaveis.filialPadrao, st, Util.geraLog(Variaveis.filialPadrao, xml, "coletas", s, LOG_PACIENTE), true);
        }
    }

    /**
     * Same flow for one destino, carrying its web, printing and notification flags along with its
     * address fields; des_codigo is escaped and quoted.
     */
    public static void gravaAlteracaoDestino(Statement st, String destino) throws Exception {
        String xml = "";
        StringBuilder buf = new StringBuilder();
        buf.append("select des_descricao, cid_codigo, des_cep, des_endereco, des_cep, ");
        buf.append(" des_complemento, des_fone, bai_codigo, des_impressora, ");
        buf.append(" des_naoimprimir, des_enviarweb, des_protocolo, des_conectarweb, des_senhaweb, des_solicitarprp, ");
        buf.append(" des_bloquearsmsexamepronto, des_bloquearsmsrecoleta, des_bloquearemailexamepronto, des_bloquearemailrecoleta ");
        buf.append(" from destino where fil_codigo = ");
        buf.append(Variaveis.filialPadrao);
        buf.append(" and des_codigo = '").append(StringUtil.textoDB(destino)).append("'");
        ResultSet rs = null;

        try {
            rs = st.executeQuery(buf.toString());
            if (rs.next()) {
                xml = XMLUtil.criaXML("destino", new Registro(rs), new String[]{"des_codigo"});
            }
        } finally {
            if (rs != null) {
                rs.close();
            }
        }

        ArrayList<String> convenios = Util.getConvenios();
        for (String s : convenios) {
            Conexao.execute(Variaveis.filialPadrao, st, Util.geraLog(Variaveis.filialPadrao, xml, "destino", s, LOG_CONVENIO), true);
        }

        ArrayList<String> pacientes = Util.getPacientes();
        for (String s : pacientes) {
            Conexao.execute(Variaveis.filialPadrao, st, Util.geraLog(Variaveis.filialPadrao, xml, "destino", s, LOG_PACIENTE), true);
        }
    }

    /**
     * Returns the requisition code to use on the web. When the branch shares a grouped web base
     * and both values are numeric, each is passed through Funcoes.preencheZero with its digit
     * count from ParametrosGerais and the two results are joined, branch first; otherwise the code
     * comes back unchanged. An SQLException from the grouping check is reported through
     * ErrorLogger and the plain code is returned.
     */
    protected static String formataCodigoRequisicao(String filial, String codigo, Statement st) {
        String retorno = codigo;

        try {
            if (ExportaWeb.isBaseWebAgrupada(st, filial)) {
                if (Funcoes.isNumeric(filial) && Funcoes.isNumeric(codigo)) {
                    retorno = Funcoes.preencheZero(filial, ParametrosGerais.getDigitosTuboFilial())
                            + Funcoes.preencheZero(codigo, ParametrosGerais.getDigitosTuboRequisicao());
                }
            }
        } catch (SQLException ex) {
            ErrorLogger.mostraMensagem(null, ex.getMessage(), ex.getStackTrace(), "IntegracaoUtil (271)");
        }
        return retorno;
    }

    /**
     * Reads the convenio's con_faturaeletronica XML and, when its protocolo tag equals
     * Tiss.getNomeProtocolo(), copies the settings into a Registro under fixed keys. Returns null
     * when the convenio is missing, the column is null or blank, or the protocol differs.
     */
    public static Registro getConfiguracaoTiss(String filial, String convenio, Statement st) throws SQLException {
        StringBuilder buf = new StringBuilder();
        Registro configTiss = null;

        buf.setLength(0);
        buf.append("select con_faturaeletronica from convenios  ");
        buf.append(" where fil_codigo = ").append(filial);
        buf.append(" and con_codigo = ").append(convenio);
        ResultSet rsTiss = st.executeQuery(buf.toString());

        if (rsTiss.next()) {
            // Both the null check and the blank check must pass before the XML is parsed.
            if ((!DBUtil.campoNull(rsTiss.getString("con_faturaeletronica")))
                    && (!Funcoes.textoVazio(rsTiss.getString("con_faturaeletronica")))) {
                String xml = rsTiss.getString("con_faturaeletronica");

                if (StringUtil.getValor(xml, "protocolo").equals(Tiss.getNomeProtocolo())) {
                    configTiss = new Registro();

                    configTiss.setValor("codigoPrestadorNaOperadora", StringUtil.getValor(xml, "codigoPrestadorNaOperadora"));

                    configTiss.setValor("registroANS", StringUtil.getValor(xml, "registroANS"));
                    configTiss.setValor("convenioRegistroANS", StringUtil.getValor(xml, "convenioRegistroANS"));
                    configTiss.setValor("nomeExecutante", StringUtil.getValor(xml, "nomeExecutante"));
                    configTiss.setValor("conselhoExecutante", StringUtil.getValor(xml, "conselhoExecutante"));
                    configTiss.setValor("ufExecutante", StringUtil.getValor(xml, "ufExecutante"));
                    configTiss.setValor("codigoExecutante", StringUtil.getValor(xml, "codigoExecutante"));

                    // Three entries are renamed on the way: cartaoSUS becomes cartaoSUSPadraoTiss,
                    // versaoArquivo becomes versaoTiss, and indicadorAcidente is converted by
                    // Tiss.getCodigoIndicadorAcidente before it is stored.
                    configTiss.setValor("cartaoSUSPadraoTiss", StringUtil.getValor(xml, "cartaoSUS"));
                    configTiss.setValor("indicadorAcidenteTiss", Tiss.getCodigoIndicadorAcidente(StringUtil.getValor(xml, "indicadorAcidente")));
                    configTiss.setValor("versaoTiss", StringUtil.getValor(xml, "versaoArquivo"));

                    // When CBOS.getDescCBO does not find cbosPadrao, codigoCBOSPadraoTiss is set
                    // to an empty string, so the key is present in every Registro returned.
                    if (CBOS.getDescCBO(StringUtil.getValor(xml, "cbosPadrao")) != null) {
                        configTiss.setValor("codigoCBOSPadraoTiss", CBOS.getDescCBO(StringUtil.getValor(xml, "cbosPadrao")).codigo);
                    } else {
                        configTiss.setValor("codigoCBOSPadraoTiss", "");
                    }
                }
            }
        }

        return configTiss;
    }
}
