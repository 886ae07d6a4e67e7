/*
 * Represents one exam of an external lab that uses the Matrix XML layout, converting between that
 * XML and plain fields and reading or writing it in the database. parseXml fills the fields from
 * an XML string, whether passed in directly or read from a result-set column, and getXml rebuilds
 * the XML from the fields and the CampoMatrix list. atualizaXml writes that XML back to its
 * ExamesMatrix row. getExames and getExamesImportados turn query results into objects. Equality
 * and hashing use only codigoExame, so sets and map keys collapse exams that share a numeric code.
 */
package evtevex.laboratorio.util.parsers.matrix;

import evtevex.comum.Conexao;
import evtevex.comum.Variaveis;
import evtevex.laboratorio.Laboratorio;
import evtevex.util.Funcoes;
import evtevex.util.StringUtil;
import evtevex.util.logger.ErrorLogger;
import evtevex.util.xml.XMLStringBuilder;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;

/**
 * Matrix exam as stored in the lab's XML, plus the Evtevex exam, material and lab it is linked to,
 * which never go into that XML.
 */
public class ExameMatrix {

    /**
     * Tag names shared by getXml and parseXml, so both read and write the same element names;
     * isXmlValido checks only the outer two.
     */
    private final static String TAG_PROTOCOLO = "matrix";
    private final static String TAG_EXAME = "exame";
    private final static String TAG_CODIGO_EXAME = "codigoExame";
    private final static String TAG_MNEMONICO_EXAME = "mnemonicoExame";
    private final static String TAG_DESCRICAO_EXAME = "descricaoExame";
    private final static String TAG_MATERIAL = "material";
    private final static String TAG_CAMPOS = "camposExame";

    private String descricaoExame;
    private String mnemonicoExame;
    private Integer codigoExame;
    private String material;
    /**
     * Null only after the String constructor receives a null XML, because parseXml then assigns
     * nothing.
     */
    private List<CampoMatrix> campos;

    //campos Evtevex
    private String exameEvtevex;
    private String materialEvtevex;
    private String laboratorioExternoEvtevex;

    /**
     * Construtor padrão
     */
    public ExameMatrix() {
        campos = new ArrayList<>();
    }

    /**
     * material starts as an empty string here, while the no-argument constructor leaves it null.
     */
    public ExameMatrix(String descricaoExame, String mnemonicoExame, Integer codigoExame) {
        this.mnemonicoExame = mnemonicoExame;
        this.descricaoExame = descricaoExame;
        this.codigoExame = codigoExame;
        this.material = "";
        campos = new ArrayList<>();
    }

    /**
     * Every field comes from parseXml, so a null xml leaves all fields, including campos, null.
     */
    public ExameMatrix(String xml) {
        parseXml(xml);
    }

    public String getDescricaoExame() {
        return descricaoExame;
    }

    public void setDescricaoExame(String descricaoExame) {
        this.descricaoExame = descricaoExame;
    }

    public String getMnemonicoExame() {
        return mnemonicoExame;
    }

    public void setMnemonicoExame(String mnemonicoExame) {
        this.mnemonicoExame = mnemonicoExame;
    }

    public Integer getCodigoExame() {
        return codigoExame;
    }

    public void setCodigoExame(Integer codigoExame) {
        this.codigoExame = codigoExame;
    }

    public String getExameEvtevex() {
        return exameEvtevex;
    }

    public void setExameEvtevex(String exameEvtevex) {
        this.exameEvtevex = exameEvtevex;
    }

    public String getMaterialEvtevex() {
        return materialEvtevex;
    }

    public void setMaterialEvtevex(String materialEvtevex) {
        this.materialEvtevex = materialEvtevex;
    }

    public String getMaterial() {
        return material;
    }

    public void setMaterial(String material) {
        this.material = material;
    }

    /**
     * Read-only view over the current list; changes go through addCampo and limparCampos. A later
     * parseXml swaps in a new list, so views taken before it keep showing the old one.
     */
    public List<CampoMatrix> getCampos() {
        return Collections.unmodifiableList(campos);
    }

    public void limparCampos() {
        campos.clear();
    }

    public void addCampo(CampoMatrix campo) {
        campos.add(campo);
    }

    public String getLaboratorioExternoEvtevex() {
        return laboratorioExternoEvtevex;
    }

    public void setLaboratorioExternoEvtevex(String laboratorioExternoEvtevex) {
        this.laboratorioExternoEvtevex = laboratorioExternoEvtevex;
    }

    /**
     * Nests the fields under matrix and then exame, and each CampoMatrix writes its own element
     * inside camposExame. A null codigoExame makes toString throw; the catch logs it and whatever
     * the builder holds is still returned.
     */
    public String getXml() {

        XMLStringBuilder xml = new XMLStringBuilder();
        try {
            xml.abrir(TAG_PROTOCOLO);

            xml.abrir(TAG_EXAME);
            xml.escrever(TAG_CODIGO_EXAME, getCodigoExame().toString());
            xml.escrever(TAG_MNEMONICO_EXAME, getMnemonicoExame());
            xml.escrever(TAG_DESCRICAO_EXAME, getDescricaoExame());
            xml.escrever(TAG_MATERIAL, getMaterial());
            xml.abrir(TAG_CAMPOS);
            for (CampoMatrix campo : campos) {
                campo.escreverXml(xml);
            }
            xml.fechar(TAG_CAMPOS);
            xml.fechar(TAG_EXAME);

            xml.fechar(TAG_PROTOCOLO);
        } catch (Exception e) {
            ErrorLogger.mostraMensagem(Laboratorio.getInstancia(), e.getMessage(), e.getStackTrace(), "ExameMatrix");
        }
        return xml.getXML();

    }

    /**
     * True only when the value read for the matrix tag, and the exame value read from inside it,
     * are both non-null and not blank; the inner fields are not checked.
     */
    public static boolean isXmlValido(String xml) {

        String valorMatrix = StringUtil.getValor(xml, TAG_PROTOCOLO);
        if (valorMatrix == null || valorMatrix.trim().length() <= 0) {
            return false;
        }
        String valorExame = StringUtil.getValor(valorMatrix, TAG_EXAME);
        if (valorExame == null || valorExame.trim().length() <= 0) {
            return false;
        }

        return true;
    }

    /**
     * Matches the row by branch, lab, mnemonic and numeric code. Text values pass through textoDB,
     * but codigoLabExterno is appended unquoted, so it must be a numeric literal. Without a
     * statement nothing happens. SQL is assigned inside the call so a failure logs the exact
     * statement.
     */
    public void atualizaXml(String codigoLabExterno) {
        Statement st = Conexao.getStatement();
        String SQL = "";
        if (st != null) {
            try {
                StringBuilder bui = new StringBuilder();
                bui.append("update ExamesMatrix \n");
                bui.append(" set mar_xml = '").append(StringUtil.textoDB(getXml())).append("' ");
                bui.append("where fil_codigo = ").append(Variaveis.filialPadrao).append(" \n");
                bui.append(" and  lae_codigo = ").append(codigoLabExterno).append(" \n");
                bui.append(" and  mar_codexame = '").append(StringUtil.textoDB(this.getMnemonicoExame())).append("' ");
                bui.append(" and  mar_codexamenumerico = ").append(this.getCodigoExame()).append(" ");
                Conexao.executeUpdate(Variaveis.filialPadrao, st, SQL = bui.toString());
            } catch (SQLException e) {
                ErrorLogger.mostraMensagem(null, e.getMessage() + "\nSQL: " + SQL, e.getStackTrace());
            }
        }
    }

    /**
     * Uses first() and then a do-while, so the ResultSet must be scrollable, and an empty one
     * yields an empty set. Rows with the same codigoExame collapse, and the first one read is kept
     * because HashSet.add does not replace an element that is already present.
     */
    public static Set<ExameMatrix> getExames(ResultSet res) throws SQLException {
        Funcoes.validarNaoNull(res, "res");
        Set<ExameMatrix> list = new HashSet<>();
        if (res.first()) {
            do {
                list.add(new ExameMatrix(res));
            } while (res.next());
        }
        return list;
    }

    /**
     * Built only from mar_xml, so the Evtevex exam, material and lab fields stay null. Returns an
     * empty list when there is no statement or the query fails.
     */
    public static List<ExameMatrix> getExamesImportados(String codigoLabExterno) {
        List<ExameMatrix> exames = new ArrayList<>();
        Statement st = Conexao.getStatement();
        String SQL = "";
        if (st != null) {
            try {
                StringBuilder bui = new StringBuilder();
                bui.append(" select * \n");
                bui.append("   from examesmatrix \n");
                bui.append("  where fil_codigo = ").append(Variaveis.filialPadrao).append(" and \n");
                bui.append("        lae_codigo = ").append(codigoLabExterno).append(" \n");
                bui.append("  order by mar_descricaoexame ");
                ResultSet res = Conexao.executeQuery(st, SQL = bui.toString());
                // Unlike getExames this only calls next(), and a list keeps rows with repeated
                // codes in description order.
                while (res.next()) {
                    exames.add(new ExameMatrix(res.getString("mar_xml")));
                }
            } catch (SQLException e) {
                ErrorLogger.mostraMensagem(null, e.getMessage() + "\nSQL: " + SQL, e.getStackTrace());
            }
        }
        return exames;
    }

    /**
     * Expects the columns of a link row: the Evtevex exam, material and lab codes plus the lab XML
     * in ele_xmllabexterno, which parseXml then reads.
     */
    public ExameMatrix(ResultSet res) throws SQLException {
        Funcoes.validarNaoNull(res, "res");
        exameEvtevex = res.getString("exa_codigo");
        materialEvtevex = res.getString("mco_codigo");
        laboratorioExternoEvtevex = res.getString("lae_codigo");
        parseXml(res.getString("ele_xmllabexterno"));
    }

    /**
     * A null xml leaves the current state untouched. Otherwise the field list is replaced, not
     * appended to. Each campo element's parametro becomes the field code, alongside its
     * comentario, validade and versao.
     */
    public void parseXml(String xml) {
        if (xml != null) {
            mnemonicoExame = StringUtil.getValor(xml, TAG_MNEMONICO_EXAME);
            descricaoExame = StringUtil.getValor(xml, TAG_DESCRICAO_EXAME);
            codigoExame = StringUtil.getInt(xml, TAG_CODIGO_EXAME);
            material = StringUtil.getValor(xml, TAG_MATERIAL);
            campos = new ArrayList<>();
            for (String campos : StringUtil.getValores(xml, "campo")) {
                CampoMatrix campo = new CampoMatrix();
                campo.setCodigo(StringUtil.getValor(campos, "parametro"));
                campo.setComentario(StringUtil.getValor(campos, "comentario"));
                campo.setValidade(StringUtil.getValor(campos, "validade"));
                campo.setVersao(StringUtil.getValor(campos, "versao"));
                addCampo(campo);
            }
        }
    }

    /**
     * Only codigoExame counts, so exams with different descriptions but equal codes, or with both
     * codes null, are equal.
     */
    @Override
    public boolean equals(Object o) {
        if (!(o instanceof ExameMatrix)) {
            return false;
        }
        ExameMatrix e = (ExameMatrix) o;
        return Objects.equals(e.codigoExame, this.codigoExame);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(codigoExame);
    }
}
