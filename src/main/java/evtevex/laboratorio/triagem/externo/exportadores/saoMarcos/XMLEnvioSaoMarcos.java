/*
 * Builds the XML request for a batch of requisitions sent to an external lab. The root
 * solicitacoes element holds a version, the service order number and an entidade block with code,
 * access key, patients, doctors and requisitions. Callers fill the three Registro lists through
 * the setters or the live getters, then call getXML with a Statement used to load the lab
 * configuration for the key. Each section is rendered in its own XMLStringBuilder and its text is
 * embedded in the parent element. getOrdemServico may overwrite numeroLote before entidade is
 * written, so both codes come out equal.
 */
package evtevex.laboratorio.triagem.externo.exportadores.saoMarcos;

import evtevex.comum.Variaveis;
import evtevex.laboratorio.triagem.externo.LaboratorioExterno;
import evtevex.util.Funcoes;
import evtevex.util.StringUtil;
import evtevex.util.tabela.Registro;
import evtevex.util.xml.XMLStringBuilder;
import evtevex.util.xml.XMLStringBuilderException;

import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

public class XMLEnvioSaoMarcos {

    /**
     * These names are the XML tags and also the keys read from each Registro, so a renamed
     * constant changes both the output and the lookup.
     */
    private final String TIPO_IMPRESSAO = "tipoImpressao";
    private final String CHAVE = "chave";
    private final String CODIGO = "codigo";
    private final String PACIENTE = "paciente";
    private final String PACIENTES = "pacientes";
    private final String NOME = "nome";
    private final String DATANASC = "datanasc";
    private final String SEXO = "sexo";
    private final String CRM = "crm";
    private final String CODIGO_LIS = "codigo_lis";
    private final String CODIGO_PACIENTE = "codigo_paciente";
    private final String UNIDADE_SOLICITANTE = "unidade_solicitante";
    private final String DATA = "data";
    private final String DADOS_ADICIONAIS = "dados_adicionais";
    private final String DADO = "dado";
    private final String CONVENIO = "convenio";
    private final String SOLICITACAO = "solicitacao";
    private final String SOLICITACOES = "solicitacoes";
    private final String MEDICOS = "medicos";
    private final String MEDICO = "medico";
    private final String EXAME = "exame";
    private final String DATA_COLETA = "data_coleta";
    private final String DATA_RESULTADO = "data_resultado";
    private final String STATUS = "status";
    private final String IND_URGENCIA = "ind_urgencia";
    private final String IND_RESULT_PARCIAL = "ind_result_parcial";
    private final String NUM_ITEM = "num_item";
    private final String AMOSTRA = "amostra";
    private final String MATERIAL = "material";

    private final String VERSAO = "versao";
    private final String ORDEM_DE_SERVICO = "ordem_de_servico";
    private final String ENTIDADE = "entidade";
    private final String IDENTIFICACAO_APOIO = "identificacao_apoio";

    /**
     * The lists start empty, so a list that is never set yields an empty section instead of a
     * NullPointerException.
     */
    private List<Registro> listaPacientes = new ArrayList<>();
    private List<Registro> listaMedicos = new ArrayList<>();
    private List<Registro> listaSolicitacoes = new ArrayList<>();
    private XMLStringBuilder xmlEnvio = null;
    /**
     * Holds the batch number given to the constructor until getOrdemServico replaces it with a
     * non-empty service order.
     */
    private String numeroLote;
    private List<Registro> novaListaReq;
    private String codigoLabExterno;

    public XMLEnvioSaoMarcos(String numeroLote, List<Registro> novaListaReq, String codigoLabExterno) {
        this.xmlEnvio = new XMLStringBuilder();
        this.numeroLote = numeroLote;
        this.novaListaReq = novaListaReq;
        this.codigoLabExterno = codigoLabExterno;
    }

    public String getXML(Statement st) throws XMLStringBuilderException {
        xmlEnvio.escreveHeader("1.0", "UTF-8");
        xmlEnvio.abrir(SOLICITACOES);
        xmlEnvio.escrever(VERSAO, "1");
        // Must run before escreveDados, because the codigo written inside entidade reads
        // numeroLote after this call may have changed it.
        xmlEnvio.escrever(ORDEM_DE_SERVICO, getOrdemServico());
        xmlEnvio.escrever(ENTIDADE, this.escreveDados(st));
        xmlEnvio.fechar(SOLICITACOES);
        return xmlEnvio.getXML();
    }

    /**
     * Walks every record and keeps the last non-empty ordem_de_servico. For records with "", "123"
     * and "456" the result is "456". With none it keeps the constructor's batch number.
     * novaListaReq must not be null.
     */
    private String getOrdemServico(){
        for (Registro reg : novaListaReq) {
            if (!Funcoes.textoVazio(reg.getString("ordem_de_servico"))) {
                this.numeroLote = reg.getString("ordem_de_servico");
            }
        }
        return this.numeroLote;
    }

    private String escreveDados(Statement st) throws XMLStringBuilderException {
        XMLStringBuilder xml = new XMLStringBuilder();

        xml.escrever(CODIGO, this.numeroLote);
        xml.escrever(CHAVE, this.getChave(this.codigoLabExterno,st));
        xml.escrever(PACIENTES, this.escreveDadosPaciente());
        xml.escrever(MEDICOS, this.escreveDadosMedicos());
        // Solicitacao elements go straight into entidade with no wrapper element, unlike pacientes
        // and medicos.
        xml.escrever(this.escreveDadosSolicitacao());

        return xml.getXML();
    }

    /**
     * Each record needs the tag-named keys, a Registro under convenio and a list of Registro under
     * amostra.
     */
    private String escreveDadosSolicitacao() throws XMLStringBuilderException {
        XMLStringBuilder xml = new XMLStringBuilder();
        for (Registro reg : listaSolicitacoes) {
            xml.abrir(SOLICITACAO);
            xml.escrever(CODIGO_LIS, reg.getString(CODIGO_LIS));
            xml.escrever(CODIGO_PACIENTE, reg.getString(CODIGO_PACIENTE));
            xml.escrever(CRM, reg.getString(CRM));
            xml.escrever(UNIDADE_SOLICITANTE, reg.getString(UNIDADE_SOLICITANTE));
            xml.escrever(DATA, reg.getString(DATA));
            xml.escrever(DADOS_ADICIONAIS, reg.getString(DADOS_ADICIONAIS));
            xml.escrever(CONVENIO, this.escreveDadosConvenio(reg));
            xml.escrever(this.escreveDadosAmostra(reg));
            xml.fechar(SOLICITACAO);
        }
        return xml.getXML();
    }

    private String escreveDadosAmostra(Registro reg) throws XMLStringBuilderException {
        // The raw cast requires an ArrayList. Another List type throws ClassCastException, and a
        // missing value fails with NullPointerException in the loop below.
        ArrayList<Registro> listaAmostras = (ArrayList) reg.getValor(AMOSTRA);

        XMLStringBuilder amostra = new XMLStringBuilder();
        // Each sample record gives one amostra element with exactly one exame nested inside it, so
        // the exam fields are read from the sample record itself.
        for (Registro am : listaAmostras) {
            amostra.abrir(AMOSTRA);
            amostra.escrever(MATERIAL, am.getString(MATERIAL));

            amostra.abrir(EXAME);
            amostra.escrever(CODIGO, am.getString(CODIGO));
            amostra.escrever(DADOS_ADICIONAIS, am.getString(DADOS_ADICIONAIS));
            amostra.escrever(CRM, am.getString(CRM));
            amostra.escrever(DATA_COLETA, am.getString(DATA_COLETA));
            amostra.escrever(DATA_RESULTADO, am.getString(DATA_RESULTADO));
            amostra.escrever(STATUS, am.getString(STATUS));
            amostra.escrever(IND_URGENCIA, am.getString(IND_URGENCIA));
            amostra.escrever(IND_RESULT_PARCIAL, am.getString(IND_RESULT_PARCIAL));
            amostra.escrever(NUM_ITEM, am.getString(NUM_ITEM));
            amostra.fechar(EXAME);
            amostra.fechar(AMOSTRA);
        }

        return amostra.getXML();
    }

    private String escreveDadosConvenio(Registro reg) {
        // The convenio value must be a non-null Registro. Its codigo and nome become the children
        // of the convenio element.
        Registro convenio = (Registro) reg.getValor(CONVENIO);
        XMLStringBuilder con = new XMLStringBuilder();

        con.escrever("codigo", convenio.getString("codigo"));
        con.escrever("nome", convenio.getString("nome"));
        return con.getXML();
    }

    private String escreveDadosMedicos() throws XMLStringBuilderException {
        XMLStringBuilder xmlMed = new XMLStringBuilder();
        // Doctors are listed once at entity level, while requisitions and exams carry only a crm.
        for (Registro med : listaMedicos) {
            xmlMed.abrir(MEDICO);
            xmlMed.escrever(CRM, med.getString(CRM));
            xmlMed.escrever(NOME, med.getString(NOME));
            xmlMed.fechar(MEDICO);
        }
        return xmlMed.getXML();
    }

    private String escreveDadosPaciente() throws XMLStringBuilderException {
        XMLStringBuilder xmlPac = new XMLStringBuilder();
        for (Registro pac : listaPacientes) {
            xmlPac.abrir(PACIENTE);
            xmlPac.escrever(CODIGO_LIS, pac.getString(CODIGO_LIS));
            xmlPac.escrever(DATANASC, pac.getString(DATANASC));
            xmlPac.escrever(NOME, pac.getString(NOME));
            xmlPac.escrever(SEXO, pac.getString(SEXO));
            xmlPac.fechar(PACIENTE);
        }
        return xmlPac.getXML();
    }

    /**
     * Loads the external lab for the default branch and reads "chave" from its configuration,
     * removing every double quote, so a stored "\"abc\"" becomes abc.
     */
    private String getChave(String codLabExterno, Statement st) {
        LaboratorioExterno lab = LaboratorioExterno.getLabExterno(codLabExterno, st,false,Variaveis.filialPadrao);
        return StringUtil.getValor(lab.configuracao, "chave").replaceAll("\"", "");
    }

    //GETTES E SETTERS
    public List<Registro> getListaPacientes() {
        // Returns the live list, so adding to it has the same effect as calling the setter.
        return listaPacientes;
    }

    /**
     * Replaces the list that escreveDadosPaciente reads; it takes effect only if called before
     * getXML.
     */
    public void setListaPacientes(List<Registro> listaPacientes) {
        this.listaPacientes = listaPacientes;
    }

    public List<Registro> getListaMedicos() {
        return listaMedicos;
    }

    public void setListaMedicos(List<Registro> listaMedicos) {
        this.listaMedicos = listaMedicos;
    }

    public List<Registro> getListaSolicitacoes() {
        return listaSolicitacoes;
    }

    public void setListaSolicitacoes(List<Registro> listaSolicitacoes) {
        this.listaSolicitacoes = listaSolicitacoes;
    }

}
