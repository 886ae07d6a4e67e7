/*
 * Holds one Syslab exam (code, material, form and its result fields) and converts it to and from
 * an XML string stored in the database. parseXml fills the scalar fields and, from each <campo>
 * element, both the CampoSyslab list and the name-to-description map. getXml serialises the map,
 * not the list. atualizaXml writes that XML to examessyslab, and the static loaders rebuild
 * instances from query rows. Equality and hashing use the exam code alone, so sets hold one
 * instance per code.
 */
package evtevex.laboratorio.util.parsers.syslab;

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
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ExameSyslab {

    public static final String TAG_PROTOCOLO = "syslab";
    public static final String TAG_CODIGO_EXAME = "codigoExame";
    public static final String TAG_DESCRICAO_EXAME = "descricaoExame";
    public static final String TAG_MATERIAL = "material";
    public static final String TAG_DESCRICAO_MATERIAL = "descricaoMaterial";
    public static final String TAG_CAMPOS = "camposExame";
    public static final String TAG_COD_FORMULARIO = "codFormulario";
    public static final String TAG_DESCRICAO_FORMULARIO = "descricaoFormulario";
    public static final String TAG_MNEMONICO_CAMPO = "mnemonicoCampo";
    public static final String TAG_DESCRICAO_CAMPO = "descricaoCampo";
    /**
     * Field name to description; getXml serialises this map, so fields added only through addCampo
     * are not written out.
     */
    private Map<String, String> camposRelacionamento;
    private String descricaoExame;
    private String codigoExame;
    private String material;
    private String descricaoMaterial;
    private String codFormulario;
    private String descricaoFormulario;
    private String mnemonicoCampo;
    private String descricaoCampo;
    private List<CampoSyslab> campos;
    /**
     * These three link the exam to local exam, material and external-lab codes; only the ResultSet
     * constructor fills them from query columns.
     */
    private String exameEvtevex;
    private String materialEvtevex;
    private String laboratorioExternoEvtevex;

    public ExameSyslab() {
        campos = new ArrayList<>();
        camposRelacionamento = new HashMap<>();
    }

    public ExameSyslab(String codigoExame, String descricaoExame, String material, String descricaoMaterial, String codFormulario, String descricaoFormulario) {
        campos = new ArrayList<>();
        camposRelacionamento = new HashMap<>();
        this.codigoExame = codigoExame;
        this.descricaoExame = descricaoExame;
        this.material = material;
        this.descricaoMaterial = descricaoMaterial;
        this.codFormulario = codFormulario;
        this.descricaoFormulario = descricaoFormulario;
    }

    /**
     * Unlike the other constructors, this one leaves campos to parseXml, which creates the list
     * only when xml is not null.
     */
    public ExameSyslab(String xml) {
        camposRelacionamento = new HashMap<>();
        parseXml(xml);
    }

    public String getDescricaoExame() {
        return descricaoExame;
    }

    public void setDescricaoExame(String descricaoExame) {
        this.descricaoExame = descricaoExame;
    }

    public String getCodigoExame() {
        return codigoExame;
    }

    public void setCodigoExame(String codigoExame) {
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
     * Read-only view of the current list; changes go through addCampo and limparCampos, and
     * setCampos swaps in a new list.
     */
    public List<CampoSyslab> getCampos() {
        return Collections.unmodifiableList(campos);
    }

    public void limparCampos() {
        campos.clear();
    }

    public void addCampo(CampoSyslab campo) {
        campos.add(campo);
    }

    public String getLaboratorioExternoEvtevex() {
        return laboratorioExternoEvtevex;
    }

    public void setLaboratorioExternoEvtevex(String laboratorioExternoEvtevex) {
        this.laboratorioExternoEvtevex = laboratorioExternoEvtevex;
    }

    public String getCodFormulario() {
        return codFormulario;
    }

    public void setCodFormulario(String codFormulario) {
        this.codFormulario = codFormulario;
    }

    public String getDescricaoFormulario() {
        return descricaoFormulario;
    }

    public void setDescricaoFormulario(String descricaoFormulario) {
        this.descricaoFormulario = descricaoFormulario;
    }

    public String getMnemonicoCampo() {
        return mnemonicoCampo;
    }

    public void setMnemonicoCampo(String mnemonicoCampo) {
        this.mnemonicoCampo = mnemonicoCampo;
    }

    public String getDescricaoCampo() {
        return descricaoCampo;
    }

    public void setDescricaoCampo(String descricaoCampo) {
        this.descricaoCampo = descricaoCampo;
    }

    public void setCampos(List<CampoSyslab> campos) {
        this.campos = campos;
    }

    public String getDescricaoMaterial() {
        return descricaoMaterial;
    }

    public void setDescricaoMaterial(String descricaoMaterial) {
        this.descricaoMaterial = descricaoMaterial;
    }

    public Map<String, String> getCamposRelacionamento() {
        return camposRelacionamento;
    }

    public void addCampoRelacionamento(String campo, String descricao) {
        camposRelacionamento.put(campo, descricao);
    }

    public void setCamposRelacionamento(Map<String, String> camposRelacionamento) {
        this.camposRelacionamento = camposRelacionamento;
    }

    /**
     * Writes a <syslab> element with the scalar tags followed by <camposExame>, holding one
     * <campo> with <nome> and <descricao> per map entry. parseXml never reads mnemonicoCampo or
     * descricaoCampo back. Any exception is logged, and whatever had been built up to that point
     * is returned.
     */
    public String getXml() {
        XMLStringBuilder xml = new XMLStringBuilder();
        try {
            xml.abrir(TAG_PROTOCOLO);
            xml.escrever(TAG_CODIGO_EXAME, this.getCodigoExame().toString());
            xml.escrever(TAG_DESCRICAO_EXAME, getDescricaoExame());
            xml.escrever(TAG_MATERIAL, getMaterial());
            xml.escrever(TAG_DESCRICAO_MATERIAL, getDescricaoMaterial());
            xml.escrever(TAG_COD_FORMULARIO, getCodFormulario());
            xml.escrever(TAG_DESCRICAO_FORMULARIO, getDescricaoFormulario());
            xml.escrever(TAG_MNEMONICO_CAMPO, getMnemonicoCampo());
            xml.escrever(TAG_DESCRICAO_CAMPO, getDescricaoCampo());
            xml.abrir(TAG_CAMPOS);
            // The map can be replaced with null through setCamposRelacionamento, so its absence
            // just yields an empty <camposExame>.
            if (null != this.camposRelacionamento) {
                for (String campos : this.camposRelacionamento.keySet()) {
                    xml.abrir("campo");
                    xml.escrever(StringUtil.getTag("nome", campos));
                    xml.escrever(StringUtil.getTag("descricao", this.camposRelacionamento.get(campos)));
                    xml.fechar("campo");
                }
            }
            xml.fechar(TAG_CAMPOS);
            xml.fechar(TAG_PROTOCOLO);
        } catch (Exception e) {
            ErrorLogger.mostraMensagem(Laboratorio.getInstancia(), e.getMessage(), e.getStackTrace(), "ExameSyslab");
        }
        return xml.getXML();
    }

    /**
     * True only when the syslab element has non-blank content and holds a non-blank codigoExame;
     * "<syslab><codigoExame> </codigoExame></syslab>" gives false.
     */
    public static boolean isXmlValido(String xml) {
        String valorSyslab = StringUtil.getValor(xml, TAG_PROTOCOLO);
        if ((valorSyslab != null) && (valorSyslab.trim().length() > 0)) {
            String valorExame = StringUtil.getValor(valorSyslab, TAG_CODIGO_EXAME);
            if ((valorExame != null) && (valorExame.trim().length() > 0)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Stores getXml() in sys_xml for the row keyed by the default branch, the given lab code and
     * this exam's code, with text values passed through textoDB. Without a statement nothing
     * happens. SQL is assigned inside the call so the logged error shows the statement that
     * failed.
     */
    public void atualizaXml(String codigoLabExterno) {
        Statement st = Conexao.getStatement();
        String SQL = "";
        if (st != null) {
            try {
                StringBuilder bui = new StringBuilder();
                bui.append("update examessyslab \n");
                bui.append(" set sys_xml = '").append(StringUtil.textoDB(getXml())).append("' ");
                bui.append("where fil_codigo = ").append(Variaveis.filialPadrao).append(" \n");
                bui.append(" and  lae_codigo = '").append(StringUtil.textoDB(codigoLabExterno)).append("' \n");
                bui.append(" and  sys_codexame = '").append(StringUtil.textoDB(getCodigoExame())).append("' ");
                Conexao.executeUpdate(Variaveis.filialPadrao, st, SQL = bui.toString());
            } catch (SQLException e) {
                ErrorLogger.mostraMensagem(null, e.getMessage() + "\nSQL: " + SQL, e.getStackTrace());
            }
        }
    }

    /**
     * Calls first() before next() so the first row is read, which needs a scrollable ResultSet; an
     * empty result gives an empty set. Rows sharing an exam code collapse into one entry because
     * of equals and hashCode.
     */
    public static Set<ExameSyslab> getExames(ResultSet res) throws SQLException {
        Funcoes.validarNaoNull(res, "res");
        HashSet<ExameSyslab> list = new HashSet<ExameSyslab>();
        if (res.first()) {
            do {
                list.add(new ExameSyslab(res));
            } while (res.next());
        }
        return list;
    }

    /**
     * Returns the branch's rows for one external lab, ordered by exam code. Each instance is
     * parsed from sys_xml, then its code is overwritten by the sys_codexame column. A missing
     * statement or a logged SQL error gives an empty or partial list.
     */
    public static List<ExameSyslab> getExamesImportados(String codigoLabExterno) {
        ArrayList<ExameSyslab> exames = new ArrayList<ExameSyslab>();
        Statement st = Conexao.getStatement();
        String SQL = "";
        if (st != null) {
            try {
                StringBuilder bui = new StringBuilder();
                bui.append(" select * \n");
                bui.append("   from examessyslab \n");
                bui.append("  where fil_codigo = ").append(Variaveis.filialPadrao).append(" and \n");
                bui.append("        lae_codigo = '").append(StringUtil.textoDB(codigoLabExterno)).append("' \n");
                bui.append("  order by sys_codexame ");
                ResultSet res = Conexao.executeQuery(st, SQL = bui.toString());
                while (res.next()) {
                    ExameSyslab exa = new ExameSyslab(res.getString("sys_xml"));
                    exa.setCodigoExame(res.getString("sys_codexame"));
                    exames.add(exa);
                }
            } catch (SQLException e) {
                ErrorLogger.mostraMensagem(null, e.getMessage() + "\nSQL: " + SQL, e.getStackTrace());
            }
        }
        return exames;
    }

    /**
     * Reads the three link columns and parses ele_xmllabexterno, a different XML column from the
     * sys_xml that atualizaXml writes.
     */
    public ExameSyslab(ResultSet res) throws SQLException {
        campos = new ArrayList<CampoSyslab>();
        camposRelacionamento = new HashMap<String, String>();
        Funcoes.validarNaoNull(res, "res");
        exameEvtevex = res.getString("exa_codigo");
        materialEvtevex = res.getString("mco_codigo");
        laboratorioExternoEvtevex = res.getString("lae_codigo");
        parseXml(res.getString("ele_xmllabexterno"));
    }

    /**
     * With null xml nothing changes. Otherwise six scalar fields are overwritten and campos is
     * replaced, but map entries are added to the existing map without clearing it, so parsing
     * twice merges names. For a repeated name, the list keeps both entries and the map keeps the
     * last description.
     */
    public void parseXml(String xml) {
        if (null != xml) {
            codigoExame = StringUtil.getValor(xml, TAG_CODIGO_EXAME);
            descricaoExame = StringUtil.getValor(xml, TAG_DESCRICAO_EXAME);
            material = StringUtil.getValor(xml, TAG_MATERIAL);
            descricaoMaterial = StringUtil.getValor(xml, TAG_DESCRICAO_MATERIAL);
            codFormulario = StringUtil.getValor(xml, TAG_COD_FORMULARIO);
            descricaoFormulario = StringUtil.getValor(xml, TAG_DESCRICAO_FORMULARIO);
            campos = new ArrayList<CampoSyslab>();
            for (String tag : StringUtil.getValores(xml, "campo")) {
                CampoSyslab campo = new CampoSyslab();
                String nome = StringUtil.getValor(tag, "nome");
                String descricao = StringUtil.getValor(tag, "descricao");
                // The field name serves as both code and result, and the description becomes the
                // comment.
                campo.setCodigo(nome);
                campo.setComentario(descricao);
                campo.setResultado(nome);
                addCampoRelacionamento(nome, descricao);
                addCampo(campo);
            }
        }
    }

    /**
     * Checks xml with validarNaoNull, then parses it into an instance made by the no-argument
     * constructor, so campos and the map start empty.
     */
    public static ExameSyslab novaInstancia(String xml) {
        Funcoes.validarNaoNull(xml, "xml");
        ExameSyslab exa = new ExameSyslab();
        exa.parseXml(xml);
        return exa;
    }

    /**
     * Compares only codigoExame, called on the other instance's code.
     */
    @Override
    public boolean equals(Object o) {
        if (!(o instanceof ExameSyslab)) {
            return false;
        }
        ExameSyslab e = (ExameSyslab) o;
        return e.codigoExame.equals(this.codigoExame);
    }

    @Override
    public int hashCode() {
        // Falls back to the identity hash when there is no exam code.
        return codigoExame != null ? codigoExame.hashCode() : super.hashCode();
    }
}
