/*
 * Moves laboratory work between a local laboratory database and a hospital database that is
 * reached through a separate server connection. integrarHospital drives one cycle. It first
 * imports pending hospital exam requests as local patients, requisitions and exams. It then
 * replays the local exportaintegracaohospital queue, and by operation letter it charges or removes
 * exams, cancels requisitions, posts HTML results or changes the insurance of a hospital
 * attendance. The two sides stay linked through small XML fragments in req_integracaohospital and
 * exr_integracaohospital and through the patient's pac_codigoapoiado. The xml field holds the
 * integration configuration: it names the hospital views and functions and supplies default user
 * and doctor values, and the nested dialog edits it.
 */
package evtevex.integracaohospitais.sistemas.sigh;
import evtevex.comum.Conexao;
import evtevex.comum.ConexaoTemporaria;
import evtevex.comum.ParametrosGerais;
import evtevex.comum.Variaveis;
import evtevex.integracaohospitais.conexao.ConexaoIntegracaoHospitalServidor;
import evtevex.integracaohospitais.sistemas.AbstractIntegracaoHospital;
import evtevex.integracaohospitais.util.ProtocoloIntegracaoHospital;
import evtevex.service.recepcao.RequisicaoService;
import evtevex.util.DBUtil;
import evtevex.util.Funcoes;
import evtevex.util.StringUtil;
import evtevex.util.xml.XMLStringBuilderException;
import java.sql.Date;
import java.sql.ResultSet;
import java.sql.Statement;
import evtevex.integracaohospitais.util.DadosErrosIntegracaoHospital;
import evtevex.integracaohospitais.util.IntegracaoHospitalException;
import evtevex.util.xml.XMLStringBuilder;
import evtevex.laboratorio.resultados.ResultadosUtil;
import java.awt.Window;
import java.util.Map;
import evtevex.apoio.util.Util;
import evtevex.comum.dados.DadosConvenios;
import evtevex.comum.dados.DadosExames;
import evtevex.comum.dados.DadosMaterial;
import evtevex.laboratorio.Laboratorio;
import evtevex.util.ConvenioUtil;
import evtevex.util.ExameUtil;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashSet;
import java.util.Iterator;
import evtevex.comum.Tipos;
import evtevex.util.DialogoFiltro;
import evtevex.util.ImagemUtils;
import evtevex.util.TTextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.HashMap;
import javax.swing.JDialog;
import javax.swing.JLabel;
import evtevex.comum.Pesquisas;
import evtevex.model.vo.cadastro.auxiliares.UsuarioVO;
import evtevex.service.configuracao.UsuarioService;
import evtevex.util.ScreenUtil;
import evtevex.util.componentes.ComponenteFactory;
import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.Hashtable;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import evtevex.comum.ParametrosLocais;
import evtevex.comum.pesquisa.FrmPesquisaIntegracaoHospital;
import evtevex.integracaohospitais.conexao.ConexaoIntegracaoHospitalCliente;
import evtevex.laboratorio.recepcao.Paciente;
import java.awt.Dialog;
import java.awt.Frame;
import evtevex.model.bean.recepcao.PacienteBean;
import evtevex.model.vo.cadastro.auxiliares.BairroVO;
import evtevex.model.vo.cadastro.auxiliares.CidadeVO;
import evtevex.model.vo.cadastro.auxiliares.FilialVO;
import evtevex.service.cadastro.auxiliares.BairroService;
import evtevex.service.cadastro.auxiliares.CidadeService;
import evtevex.util.logger.ErrorLogger;
import java.util.concurrent.Callable;

/**
 * Integração com o sistema hospitalar SIGH.
 */
public class IntegracaoHospitalSigh extends AbstractIntegracaoHospital {

    /**
     * Integration configuration in tag form. NomeIntegracao is appended unescaped to hospital view
     * and function names such as v_cons_fias_abertas_, f_insere_exame_ and f_cadastra_pacientes_,
     * so it must be a plain identifier. UsuarioEvtevex, NumeroMedico, ConselhoMedico, UFMedico and
     * IgnorarErros are also read from here during import and queue processing. It is replaced by
     * the constructor, by setXML and by configurar.
     */
    protected String xml; 

    /**
     * Branch used for every row created from hospital requests and for any queue entry whose
     * operation XML has no filial tag. It starts as the global default branch, and the constructor
     * replaces it with the padrao tag when that tag is present. Several queries append it
     * unquoted, so it must be numeric text.
     */
    private String filialPadrao = Variaveis.filialPadrao;
    /**
     * Comma-separated list of branches, shared by all instances because it is static. Every
     * constructor call first resets it to the global default branch and then may replace it with
     * the filiais tag, so the most recently built instance decides what the static
     * insereIntegracaoHospital accepts and what integrarHospital selects. It is spliced into an IN
     * clause as is.
     */
    private static String filiaisPermitidas = Variaveis.filialPadrao;

    /**
     * Same text as the version tag that getXML writes and setXML reads back into the version combo
     * box.
     */
    public static final String VERSAO = "versao";
    public static final String TIPO_OPERACAO_SIGH_INSERIR_CONTA = "I";
    public static final String TIPO_OPERACAO_SIGH_REMOVER_CONTA = "R";
    public static final String TIPO_OPERACAO_SIGH_CANCELAR_REQUISICAO = "C";
    public static final String TIPO_OPERACAO_SIGH_ENVIAR_RESULTADO_EXAME = "O";
    public static final String TIPO_OPERACAO_SIGH_TROCAR_CONVENIO = "T";
    /**
     * Tags carried by a T queue entry with the insurance and category the requisition had before
     * the change. trocaConvenioRequisicao needs them because the open hospital attendance is still
     * registered under the old pair.
     */
    public static final String TAG_EXPORTACAO_SIGH_CODIGO_CONVENIO_ANTERIOR = "codConv";
    public static final String TAG_EXPORTACAO_SIGH_CODIGO_CATEGORIA_ANTERIOR = "codCat";
    /**
     * Tag names inside req_integracaohospital. For requisitions created by
     * insereExamesRequisicoes, codigo holds the internal prescription number, idAten the hospital
     * attendance id and setor the sector id. Requisitions linked later by exportaRequisicao get
     * only protocolo, categoria, convenio and tipo.
     */
    public static final String TAG_REQUISICAO_SIGH_NUMERO_PRESCRICAO_INTERNO = "codigo";
    public static final String TAG_REQUISICAO_SIGH_CATEGORIA_PACIENTE = "categoria";
    public static final String TAG_REQUISICAO_SIGH_CONVENIO_PACIENTE = "convenio";
    public static final String TAG_REQUISICAO_SIGH_TIPO_ATENDIMENTO = "tipo";
    public static final String TAG_REQUISICAO_SIGH_ID_ATENDIMENTO_PACIENTE = "idAten";
    public static final String TAG_REQUISICAO_SIGH_SETOR = "setor";
    /**
     * Tag holding the exam code inside a queue entry. integrarHospital reads codExa, together with
     * codMat, for I, R and O entries.
     */
    public static final String TAG_EXAME_CODIGO_EXAME_DE_PARA = "codExa";
    /**
     * Tags inside exr_integracaohospital. At this level codigo is the hospital per-exam request
     * key, which is not the prescription number that the same tag name holds at requisition level.
     * id holds the charge id returned by the insert function, and excluiExame renames it to idX
     * after a removal so the exam no longer carries an id tag.
     */
    public static final String TAG_EXAMEREQUISICAO_SIGH_CODIGO_EXAME = "codigoExame";
    public static final String TAG_EXAMEREQUISICAO_SIGH_CODIGO_PACIENTE_REQUISICAO_EXAME = "codigo";
    public static final String TAG_EXAMEREQUISICAO_SIGH_ID_REQUISICAO = "idRequisicao";
    public static final String TAG_EXAMEREQUISICAO_SIGH_ID_LANCAMENTO = "id";
    public static final String TAG_EXAMEREQUISICAO_SIGH_ID_LANCAMENTO_CANCELADO = "idX";

    // tags da configuração geral de filiais
    public static final String TAG_CONF_GERAL_FILIAIS = "filiais";
    /**
     * Tag in the branch configuration that names the default branch. Its sibling tag filiais lists
     * the branches whose queue entries are processed.
     */
    public static final String TAG_CONF_GERAL_FILIAL_PADRAO = "padrao";

    /**
     * Status codes of the hospital request table. getExamesRequisicoesLaboratorio imports only
     * rows in status 1, and insereExamesRequisicoes moves each imported row to 2.
     * setDataColetaSigh moves a row to 3 when the sample date is sent. getSituacaoExameEvtevex
     * maps all four codes to local exam situations.
     */
    private static final Integer SITUACAO_SIGH_SOLICITADO = 1;
    private static final Integer SITUACAO_SIGH_EM_ANDAMENTO = 2;
    private static final Integer SITUACAO_SIGH_COLETADO = 3;
    private static final Integer SITUACAO_SIGH_CANCELADO = 4;

    /**
     * Attendance type codes kept in the tipo tag. INT marks an imported requisition as urgent,
     * requires a daily-rate id when the insurance changes and lets requisitions through when
     * errors are not ignored. AMB is sent as EXT when the insurance has the ambulatorial flag, and
     * EXT is the default for requisitions without hospital XML.
     */
    public static final String TIPO_ATENDIMENTO_EXTERNO = "EXT";
    public static final String TIPO_ATENDIMENTO_INTERNACAO = "INT";
    public static final String TIPO_ATENDIMENTO_AMBULATORIAL = "AMB";
    /**
     * Extra type that getIdMedicoSigh accepts next to the requested type, so a doctor registered
     * for every type also matches.
     */
    private static final String TIPO_ATENDIMENTO_TODOS = "TODOS";

    private static final int TAM_CAMPO_100 = 100;
    private static final int TAM_CAMPO_500 = 500;
    private static final int TAM_CAMPO_80 = 80;
    private static final int TAM_CAMPO_50 = 50;
    private static final int TAM_CAMPO_15 = 15;
    private static final int TAM_CAMPO_2 = 2;

    /**
     * Evaluated once at class load from the presence of debug.evtevex in the user's home. Creating
     * or removing the file takes effect only after a restart.
     */
    protected static final boolean debug = Funcoes.arquivoExiste(System.getProperty("user.home")+"/debug.evtevex");

    /**
     * Service used during import to price the simple-cost column of each inserted exam.
     */
    private RequisicaoService requisicaoService = new RequisicaoService();

    /**
     * Integration versions offered in the configuration dialog. codigo is stored in the version
     * tag, and getVersao turns a stored number back into a constant by linear search. getVersao
     * returns null for an unknown number, and setXML then selects null in the combo box. toString
     * supplies the text that the combo box shows.
     */
    public enum Versao {
        VERSAO_1(1, "Versão 1"),
        VERSAO_2(2, "Versão 2"),
        VERSAO_3(3, "Versão 3");


        int codigo = -1;
        String descricao = "";

        Versao(int codigo, String descricao) {
            this.codigo = codigo;
            this.descricao = descricao;
        }

        @Override
        public String toString() {
            return descricao;
        }

        public static Versao getVersao(int codigo) {
            Versao[] valores = Versao.values();
            for (int i = 0; i < valores.length; i++) {
                if(valores[i].codigo == codigo) {
                    return valores[i];
                }
            }
            return null;
        }

        public Integer getCodigo() {
            return codigo;
        }
    }

    /**
     * Age as a number plus a unit letter, in the form written to the pac_idade and pac_anomes
     * columns. Both fields stay null for a null or future birth date, and callers then write 0 and
     * null. Otherwise the largest non-zero unit wins. If yearsBetween gives 0 and monthBetween
     * gives 3, the result is 3 and M. If both give 0 and daysBetween gives 12, it is 12 and D.
     */
    class TipoIdade {

        private String tipoIdade = null;
        private Integer quantidade = null;

        public TipoIdade(Date dataNascimento) {
            // A birth date stored without a time sorts before the current instant, so a patient
            // born today passes this check and falls through to the day branch.
            if (dataNascimento != null && dataNascimento.compareTo(new java.util.Date()) <= 0) {
                int difAno = Funcoes.yearsBetween(dataNascimento);
                int difMes = Funcoes.monthBetween(dataNascimento);
                int difDia = Funcoes.daysBetween(dataNascimento);
                // idade em anos
                if (difAno > 0) {
                    quantidade = difAno;
                    tipoIdade = "A";
                }
                // idade em meses
                else if (difMes > 0) {
                    quantidade = difMes;
                    tipoIdade = "M";
                }
                // idade em dias
                else {
                    quantidade = difDia;
                    tipoIdade = "D";
                }
            }
        }
    }

    /**
     * Cuts a string to at most endIndex characters and returns shorter strings whole. For example,
     * "ABCDEFG" with 5 gives "ABCDE". A null argument throws NullPointerException, which is why
     * callers test for null before calling it.
     */
    protected String substring(String str, int endIndex) {
        return str.substring(0, str.length() > endIndex ? endIndex : str.length());
    }

    /**
     * Builds a PostgreSQL escape-string literal for hospital queries. Backslashes are doubled
     * first because E'' strings treat them as escapes, and then single quotes are doubled. For
     * O'Neil\x the result is E'O''Neil\\x'. Only a null value becomes the bare word null; unlike
     * getTextoSql, it does not consult textoVazio.
     */
    private static String valorSql(String valor) {
        if (valor == null) {
            return "null";
        }
        // The order matters: doubling quotes first and backslashes second would also leave each
        // quote as two quotes but would handle the escapes differently, so keep backslashes first.
        return "E'" + valor.replace("\\", "\\\\").replace("'", "''") + "'";
    }

    /**
     * Reads the branch settings of this integration. The padrao tag overrides the default branch
     * of this instance. The filiais tag, a comma-separated list, replaces the static
     * allowed-branch list. When a tag is missing, both fall back to the global default branch, so
     * an empty parameter restricts the queue to that one branch.
     */
    public IntegracaoHospitalSigh(String xml, String parametroFiliaisIntegracaoHospital) {
        this.xml = xml;
        this.filialPadrao = Variaveis.filialPadrao;
        // Writing the static field here changes the list for every other instance and for the
        // static queue helpers as well.
        filiaisPermitidas = Variaveis.filialPadrao;
        if (!Funcoes.textoVazio(parametroFiliaisIntegracaoHospital)) {
            String tagFilialPadrao = StringUtil.getValor(parametroFiliaisIntegracaoHospital, TAG_CONF_GERAL_FILIAL_PADRAO);
            if (!Funcoes.textoVazio(tagFilialPadrao)) {
                this.filialPadrao = tagFilialPadrao;
            }
            String tagFiliaisPermitidas = StringUtil.getValor(parametroFiliaisIntegracaoHospital, TAG_CONF_GERAL_FILIAIS);
            if (!Funcoes.textoVazio(tagFiliaisPermitidas)) {
                filiaisPermitidas = tagFiliaisPermitidas;
            }
        }
    }

    /**
     * Returns the open attendance id for a patient registration, insurance, category and
     * attendance type, read from the open-attendance view named after NomeIntegracao. Only the
     * first matching row is used. When nothing matches, it throws with all four keys in the
     * message. The value is read before the finally block closes the statement, which also closes
     * its result set.
     */
    public String getIdAtendimentoSigh(String registroPaciente, String codigoConvenio, String codigoCategoria, String tipoAtendimento) throws Exception {
        StringBuilder buf = new StringBuilder();
        buf.append(" select id_atendimento as idAtendimento ");
        buf.append("  from sigh.v_cons_fias_abertas_").append(StringUtil.getValor(xml, "NomeIntegracao", true));
        buf.append(" where registro = ").append(valorSql(registroPaciente));
        buf.append("   and codigo_conv = ").append(valorSql(codigoConvenio));
        buf.append("   and codigo_categoria = ").append(valorSql(codigoCategoria));
        // The type goes through getTextoSql, so an empty type becomes the SQL word null, the
        // comparison is never true and the method throws.
        buf.append("   and tipo_atend = ").append(getTextoSql(tipoAtendimento));
        Statement st = ConexaoIntegracaoHospitalServidor.getStatement();
        try {
            ResultSet rs = ConexaoIntegracaoHospitalServidor.executeQuery(st, buf.toString());
            if (!rs.next()) {
                throw new Exception("Não foi possível encontrar a id do atendimento (Sigh). "
                    +"Paciente \""+registroPaciente+"\", Convênio \""+codigoConvenio+"\", "
                    +"Categoria \""+codigoCategoria+"\", Tipo \""+tipoAtendimento+"\".");
            }
            return rs.getString("idAtendimento");
        }
        finally {
            ConexaoIntegracaoHospitalServidor.fecharStatement(st);
        }
    }

    public static void inserirIntegracaoHospitalExame(String filial, String convenio, String requisicao, String exame, String material, String tipoOperacao, boolean cobranca) {
        if (ParametrosGerais.getProtocoloIntegracaoHospital() == ProtocoloIntegracaoHospital.SIGH) {
            String xml = carregarXmlHospitalEstacao(filial);
            // The contains test avoids reading a tag that is absent, and a blank or missing
            // configuration gives false.
            boolean isExportarRequisicao = (!Funcoes.textoVazio(xml) && xml.contains("ExportarRequisicao")) ? StringUtil.getBoolean(xml, "ExportarRequisicao") : false;
            if (isExportarRequisicao &&
                ParametrosGerais.getEventoGeradorIntegracaoHospital().equalsIgnoreCase("M") &&
                !cobranca) {
                try {
                    // Goes through the static overload, which checks the branch against the
                    // allowed list and commits or rolls back the temporary connection.
                    insereIntegracaoHospital(ParametrosGerais.getProtocoloIntegracaoHospital(),
                            filial, TIPO_OPERACAO_SIGH_INSERIR_CONTA, "filial", filial,
                            "codReq", requisicao, TAG_EXAME_CODIGO_EXAME_DE_PARA, exame, "codMat", material);
                }
                catch (XMLStringBuilderException e) {
                    // Errors while building the queue entry are printed and not passed on to the
                    // caller.
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Opens its own statement on the main connection, delegates and closes it. Any exception,
     * including a failing query, returns the empty string, so callers treat an unreadable
     * configuration the same way as a missing one.
     */
    private static String carregarXmlHospitalEstacao(String filial) {
        String retorno = "";
        Statement st = null;
        try {
            st = Conexao.getStatement();
            retorno = carregarXmlHospitalEstacao(st, filial);
        }
        catch (Exception e) {
            //Ocorrendo uma Exception será retornado o valor default...
            return retorno;
        }
        finally {
            // The finally block closes the statement even on the early return in the catch block.
            DBUtil.fecharStatement(st);
        }
        return retorno;
    }

    /**
     * Returns est_xmlhospital from the first station of the branch that has integration enabled.
     * It returns the empty string when the active protocol is not this hospital protocol or when
     * no station matches. A query error is rethrown with the original as cause, which
     * validaExportacaoRequisicaoSituacaoI passes on to its caller.
     */
    private static String carregarXmlHospitalEstacao(Statement st, String filial) throws Exception {
        String xmlHospital = "";
        if (ParametrosGerais.getProtocoloIntegracaoHospital() == ProtocoloIntegracaoHospital.SIGH) {
            StringBuilder buf = new StringBuilder();
            buf.append("select est_xmlhospital from estacoes ");
            buf.append(" where fil_codigo = ").append(valorSql(filial));
            buf.append("   and (est_xmlhospital is not null or est_xmlhospital <> '') ");
            // The column is used as a boolean condition, so only stations with the flag true are
            // considered.
            buf.append("   and est_integracaohospital ");
            try {
                ResultSet rs = st.executeQuery(buf.toString());
                if (rs.next()) {
                    xmlHospital = rs.getString("est_xmlhospital");
                }
                rs.close();
            }
            catch (Exception e) {
                throw new Exception("Não foi possível obter o xml da configuração do hospital.\n"+e.getMessage(), e);
            }
        }
        return xmlHospital;
    }

    /**
     * Looks up the daily-rate id for an insurance and category; trocaConvenioRequisicao calls it
     * only for INT attendances. A missing row throws instead of returning null. A SQL null becomes
     * 0 through getInt, so callers never receive null from this method.
     */
    public Integer getIdDiariaSigh(String codigoConvenio, String codigoCategoria) throws Exception {
        StringBuilder buf = new StringBuilder();
        buf.append(" select id_diaria ");
        buf.append("   from sigh.v_cons_diarias_convenios_laboratorios ");
        buf.append("  where codigo_conv = ").append(valorSql(codigoConvenio));
        buf.append("    and codigo_categoria = ").append(valorSql(codigoCategoria));
        Statement st = ConexaoIntegracaoHospitalServidor.getStatement();
        try {
            ResultSet rs = ConexaoIntegracaoHospitalServidor.executeQuery(st, buf.toString());
            if (!rs.next()) {
                throw new Exception("A id da diária não foi encontrada no Sigh. "
                    +"Convenio \""+codigoConvenio+"\", "
                    +"Categoria \""+codigoCategoria+"\".");
            }
            return rs.getInt("id_diaria");
        }
        finally {
            ConexaoIntegracaoHospitalServidor.fecharStatement(st);
        }
    }

    public Integer getIdMedicoSigh(String codigoConvenio, String crmMedico, String tipoAtendimento) throws Exception {
        StringBuilder buf = new StringBuilder();
        buf.append(" select id_medico as idMedico ");
        buf.append("   from sigh.v_cons_prestadores_convenios_laboratorios ");
        buf.append("  where codigo_conv = ").append(valorSql(codigoConvenio));
        buf.append("    and crm_prestador = ").append(valorSql(crmMedico));
        buf.append("    and tipo_atendimento IN (").append(getTextoSql(tipoAtendimento)).append(", ").append(getTextoSql(TIPO_ATENDIMENTO_TODOS)).append(") ");
        Statement st = ConexaoIntegracaoHospitalServidor.getStatement();
        try {
            ResultSet rs = ConexaoIntegracaoHospitalServidor.executeQuery(st, buf.toString());
            if (!rs.next()) {
                throw new Exception("A id do médico não pôde ser encontrada (Sigh) para efetuar a troca de convênio. "
                    +"Convênio \""+codigoConvenio+"\", "
                    +"CRM \""+crmMedico+"\", "
                    +"Tipo \""+tipoAtendimento+"\".");
            }
            return rs.getInt("idMedico");
        }
        finally {
            ConexaoIntegracaoHospitalServidor.fecharStatement(st);
        }
    }

    /**
     * Changes the insurance of the hospital attendance to match a requisition whose insurance was
     * already changed locally. The new insurance and category come from the current insurance XML.
     * The attendance id comes from the requisition XML or, failing that, from a lookup with the
     * previous pair passed in. It then adds the daily-rate id for INT and the doctor id when the
     * insurance demands credentialed doctors, and calls f_troca_convenio_laboratorio. The method
     * returns true only when that function returns 0; otherwise it throws.
     */
    public boolean trocaConvenioRequisicao(String codigoFilial, String codigoRequisicao, String codigoConvenioAnterior, String codigoCategoriaAnterior) throws Exception {
        StringBuilder buf = new StringBuilder();
        buf.append(" select COALESCE(con.con_integracaohospital, '') as xmlConvenio ");
        buf.append("       ,COALESCE(req.req_integracaohospital, '') as xmlRequisicao ");
        buf.append("       ,req.req_matricula as matricula ");
        buf.append("       ,req.req_validadecarteira as validade ");
        buf.append("       ,req.med_crm as crmMedico ");
        buf.append("       ,pac.pac_cpf as cpfPaciente ");
        buf.append("       ,pac.pac_rg as rgPaciente ");
        buf.append("       ,pac.pac_codigo as codigoPaciente ");
        buf.append("       ,pac.pac_nome as nomePaciente ");
        buf.append("       ,pac.pac_sexo as sexoPaciente ");
        buf.append("       ,pac.pac_datanasc as dataNascimentoPaciente ");
        buf.append("       ,pac.pac_mae as nomeMaePaciente ");
        buf.append("       ,pac.pac_codigoapoiado as registroPaciente ");
        buf.append("   from requisicao req ");
        buf.append("   join convenios  con on req.fil_codigo = con.fil_codigo and req.con_codigo = con.con_codigo ");
        buf.append("   join paciente   pac on req.fil_codigo = pac.fil_codigo and req.pac_codigo = pac.pac_codigo ");
        buf.append("  where req.fil_codigo = ").append(valorSql(codigoFilial));
        buf.append("    and req.req_codigo = ").append(valorSql(codigoRequisicao));
        // Three statements are used because their result sets overlap: the local requisition row,
        // the insurance row from the hospital (kept open while other hospital lookups run on their
        // own statements) and the final function call. All three are closed in finally.
        Statement st = ConexaoTemporaria.getStatement();
        Statement stSigh = ConexaoIntegracaoHospitalServidor.getStatement();
        Statement stConvenioSigh = ConexaoIntegracaoHospitalServidor.getStatement();
        try {
            ResultSet rs = ConexaoTemporaria.executeQuery(st, buf.toString());
            if(debug) {
                System.out.println("Iniciando troca de convenio para requisicao "+codigoRequisicao);
            }
            // One row is expected per branch and requisition because of the joins on branch and
            // code; a missing row ends the change with an exception.
            if(!rs.next()) {
                throw new Exception("Requisição não encontrada para fazer a troca de convênio. "
                    +"Requisição \""+codigoRequisicao+"\"");
            }
            // Both codes come from the XML of the insurance the requisition now points to, that
            // is, the target of the change.
            String codCategoria = StringUtil.getValor(rs.getString("xmlConvenio"), "categoria", true);
            String codConvenio = StringUtil.getValor(rs.getString("xmlConvenio"), "codigo", true);
            // A requisition without hospital XML is treated as an external attendance, EXT.
            String tipo = Funcoes.textoVazio(rs.getString("xmlRequisicao")) ? TIPO_ATENDIMENTO_EXTERNO :
                    StringUtil.getValor(rs.getString("xmlRequisicao"), "tipo", true);
            String matricula = rs.getString("matricula");
            String dataValidade = Funcoes.formataData("yyyy-MM-dd", rs.getDate("validade"));
            String idAtendimento = StringUtil.getValor(rs.getString("xmlRequisicao"), "idAten", true);
            // Without a stored idAten, the attendance is looked up with the patient's hospital
            // registration and the previous insurance and category passed in. The new pair is not
            // used for this lookup, because it is the pair being applied.
            if (Funcoes.textoVazio(idAtendimento)) {
                String codigoPaciente = rs.getString("registroPaciente");
                if (codigoPaciente != null) {
                    idAtendimento = getIdAtendimentoSigh(codigoPaciente, codigoConvenioAnterior, codigoCategoriaAnterior, tipo);
                }
                else if (debug) {
                    throw new Exception("Não foi possível localizar o paciente (Sigh) da troca de convênio. "
                        +"Requisição \""+codigoRequisicao+"\", "
                        +"Paciente \""+rs.getString("nomePaciente")+"\".");
                }
            }
            Integer idDiaria = null;
            // Only INT attendances send a daily-rate id; every other type sends null for it.
            if (tipo.equalsIgnoreCase(TIPO_ATENDIMENTO_INTERNACAO)) {
                idDiaria = getIdDiariaSigh(codConvenio, codCategoria);
            }
            Integer idMedico = null;
            // Reads the target insurance from the hospital view. Its medicosCredenciados column
            // decides whether a doctor id must be found and sent.
            ResultSet rsConvenioSigh = getInformacoesConvenioCategoria(codConvenio, codCategoria, stConvenioSigh);
            if (rsConvenioSigh == null || !rsConvenioSigh.next()) {
                throw new Exception("Não foi possível buscar as informações do novo convênio (Sigh) para efetuar a troca. "
                    +"Requisição \""+codigoRequisicao+"\", "
                    +"Convênio \""+codConvenio+"\", "
                    +"Categoria \""+codCategoria+"\".");
            }
            if (rsConvenioSigh.getBoolean("medicosCredenciados")) {
                idMedico = getIdMedicoSigh(codConvenio, rs.getString("crmMedico"), tipo);
                if (idMedico == null) {
                    throw new Exception("O médico não é credenciado para o convênio \""+codConvenio+"\" (Sigh). "
                        +"Não é possível trocar o convênio da requisição \""+codigoRequisicao+"\".");
                }
            }
            // buf is reused for the function call. A null Integer appended to a StringBuilder
            // becomes the text null, which SQL reads as NULL, so idDiaria and idMedico need no
            // special case.
            buf.setLength(0);
            buf.append(" select sigh.f_troca_convenio_laboratorio(");
            buf.append(valorSql(idAtendimento)).append(", ");
            buf.append(valorSql(codConvenio)).append(", ");
            buf.append(valorSql(codCategoria)).append(", ");
            buf.append(idDiaria).append(", ");
            buf.append(idMedico).append(", ");
            // Empty matricula and empty validity date are both sent as SQL null. The validity is
            // formatted as yyyy-MM-dd before quoting.
            if (matricula != null && !Funcoes.textoVazio(matricula)) {
                buf.append(getTextoSql(matricula)).append(", ");
            }
            else {
                buf.append("null, ");
            }
            if (dataValidade != null && !Funcoes.textoVazio(dataValidade)) {
                buf.append(getTextoSql(dataValidade)).append(") as retorno ");
            }
            else {
                buf.append("null) as retorno ");
            }
            if(debug) {
                System.out.println("Comando para o sigh:"+buf);
            }
            // The function returns a single integer status in a column aliased retorno.
            ResultSet rsTroca = ConexaoIntegracaoHospitalServidor.executeQuery(stSigh, buf.toString());
            if(!rsTroca.next()) {
                throw new Exception("A função de troca de convênio (Sigh) não retornou corretamente. "
                    +"Requisição \""+codigoRequisicao+"\".");
            }
            int retorno = rsTroca.getInt("retorno");
            if(debug) {
                System.out.println("retorno troca convenio sigh: "+retorno);
            }
            // 0 is success. Codes 1 to 4 each get a message naming what the hospital function
            // could not match: attendance, insurance or category, daily rate, or doctor. Any other
            // value is reported as unknown. Every nonzero code throws, so the queue entry is not
            // marked exported.
            if(retorno != 0) {
                if(retorno == 1) {
                    throw new Exception("O atendimento não foi localizado (Sigh) para a troca de convênio. "
                        +"Requisição \""+codigoRequisicao+"\"");
                }
                else if(retorno == 2) {
                    throw new Exception("Convênio ou categoria não localizados (Sigh) para a troca de convênio. "
                        +"Requisição \""+codigoRequisicao+"\"");
                }
                else if(retorno == 3) {
                    throw new Exception("Diária informada não compatível com o convênio (Sigh) "
                        +"na troca de convênio. Requisição \""+codigoRequisicao+"\"");
                }
                else if(retorno == 4) {
                    throw new Exception("Médico não compatível com o convênio (Sigh) "
                        +"na troca de convênio. Requisição \""+codigoRequisicao+"\"");
                }
                else {
                    throw new Exception("Erro desconhecido (Sigh) na troca de convênio. "
                        +"Requisição \""+codigoRequisicao+"\"");
                }
            }
            // Reached only after a zero return from the hospital function.
            return true;
        }
        finally {
            ConexaoTemporaria.fecharStatement(st);
            ConexaoIntegracaoHospitalServidor.fecharStatement(stSigh);
            ConexaoIntegracaoHospitalServidor.fecharStatement(stConvenioSigh);
        }
    }


  /**
   * Cancela todos os exames de uma determinada requisição.
   */
  public boolean cancelaRequisicao(String codigoFilial,
      String codigoRequisicao) throws Exception
  {
    // Removes the hospital charge of every charged exam in the requisition through
    // excluiExame(Integer). An exam counts as charged when its XML id tag is a positive number;
    // other exams are skipped without a hospital call. It returns false only when the requisition
    // has no exam rows. A removal failure throws with the hospital id, branch, requisition, exam
    // and material appended, and the remaining exams are not processed. Otherwise it returns true.
    StringBuilder buf = new StringBuilder();
    buf.append(" select exr.exr_integracaohospital as xmlExame ");
    buf.append("       ,exr.exa_codigo as codigoExame ");
    buf.append("       ,exr.mco_codigo as codigoMaterial ");
    buf.append("   from requisicao req ");
    buf
        .append("   join examerequisicao exr on req.fil_codigo = exr.fil_codigo and req.req_codigo = exr.req_codigo ");
    buf.append("  where req.fil_codigo = ").append(getTextoSql(codigoFilial));
    buf.append("    and req.req_codigo = ").append(getTextoSql(codigoRequisicao));

    Statement st = ConexaoTemporaria.getStatement();
    try
    {
      // The local requisition and its exams are read in one pass, with one row per exam.
      ResultSet rs = ConexaoTemporaria.executeQuery(st, buf.toString());
      if (!rs.next())
        return false;
      int qtde = 0;
      int cont = 0;
      do
      {
        cont++;
        // A null exam XML gives an empty id, so that exam is skipped.
        String id = (rs.getString("xmlExame") != null ? StringUtil.getValor(rs
            .getString("xmlExame"), "id", true) : "");
        // isNumeric is tested before parseLong so that text values do not throw. The later
        // Integer.parseInt still needs the id to fit in an int.
        if (!Funcoes.textoVazio(id) && Funcoes.isNumeric(id)
            && Long.parseLong(id) > 0)
        {
          // existe exame
          try
          {
            // qtde counts successful removals and cont counts every exam row, including skipped
            // ones.
            qtde += (excluiExame(Integer.parseInt(id)) ? 1 : 0);
          }
          catch (Exception e)
          {
            throw new Exception(e.getMessage() + " (Id Sigh = " + id
                + ", Filial = " + codigoFilial + ", Cód. Req. = "
                + codigoRequisicao + ", Exame = "
                + rs.getString("codigoExame") + ", Material = "
                + rs.getString("codigoMaterial") + ".");
          }
        }
      }
      while (rs.next());
      // Every path after the loop returns true; the counts only select which debug text would be
      // printed.
      if (qtde > 0 && qtde == cont)
        return true;
      else if (qtde > 0)
      {
        if (debug)
          System.out.println("Nem todos os exames da requisição \""
              + codigoRequisicao + "\" puderam ser cancelados no Sigh.");
        else if (debug)
          System.out.println("A requisição \"" + codigoRequisicao
              + "\" não pôde ser cancelada no Sigh. Ela deve ter sido removida do SIGH.");
      }
      return true;
    }
    finally
    {
      ConexaoIntegracaoHospitalServidor.fecharStatement(st);
    }
  }


  /**
   * Exclui um determinado exame da requisição.
   */
  public boolean excluiExame(String codigoFilial, String codigoRequisicao,
      String codigoExame, String codigoMaterial,
      DadosErrosIntegracaoHospital errosEncontrados) throws Exception
  {
    // Removes the charge of one exam for an R queue entry. The local row is found by branch,
    // requisition, exam and material, and a missing row returns false, which integrarHospital
    // turns into an error. When the exam XML has an id, the hospital removal runs, and on success
    // the id tags are renamed to idX, so the old id stays as history while the id tag that marks a
    // charge disappears. An exam without an id was never charged and returns true without calling
    // the hospital.
    StringBuilder buf = new StringBuilder();
    buf.append(" select exr.exr_integracaohospital as xmlExame ");
    buf.append("       ,pac.pac_codigoapoiado as registroPaciente ");
    buf.append("       ,pac.pac_nome as nomePaciente ");
    buf.append("   from examerequisicao exr ");
    buf
        .append("   join requisicao req on exr.fil_codigo = req.fil_codigo and exr.req_codigo = req.req_codigo ");
    buf
        .append("   join paciente pac on req.fil_codigo = pac.fil_codigo and req.pac_codigo = pac.pac_codigo ");
    buf.append("  where exr.fil_codigo = ").append(getTextoSql(codigoFilial));
    buf.append("    and exr.req_codigo = ").append(getTextoSql(codigoRequisicao));
    buf.append("    and exr.exa_codigo = ").append(getTextoSql(codigoExame));
    buf.append("    and exr.mco_codigo = ").append(getTextoSql(codigoMaterial));

    Statement st = ConexaoTemporaria.getStatement();
    try
    {
      ResultSet rs = ConexaoTemporaria.executeQuery(st, buf.toString());
      // False here means the exam row does not exist locally, which is not the same as an exam
      // that exists but has no charge.
      if (!rs.next())
        return false;
      String id = (rs.getString("xmlExame") != null ? StringUtil.getValor(rs
          .getString("xmlExame"), "id", true) : "");
      String registro = rs.getString("registroPaciente");
      String nome = rs.getString("nomePaciente");
      // Unlike cancelaRequisicao, the id is not checked for being numeric. A non-numeric id makes
      // parseInt throw, and the catch rethrows it with the patient, ids and keys attached.
      if (!Funcoes.textoVazio(id))
      {
        boolean okExclusao = false;
        try
        {
          okExclusao = excluiExame(Integer.parseInt(id));
        }
        catch (Exception e)
        {
          throw new Exception(e.getMessage() + " (Registro Pac. = " + registro
              + ", Nome Pac. = " + nome + ", Id Sigh = " + id + ", Filial = "
              + codigoFilial + ", Cód. Req. = " + codigoRequisicao
              + ", Exame = " + codigoExame + ", Material = " + codigoMaterial
              + ".");
        }
        // excluiExame(Integer) returns true whenever the hospital call does not throw, so the
        // rename follows every call that completed.
        if (okExclusao)
        {
          if (debug)
            System.out.println("Armazenando históricos de ID");

          String tagInicio = "<xmlexareqhosp>";
          tagInicio += "<" + "protocolo" + ">";
          tagInicio += getNomeIntegracaoHospital();
          tagInicio += "</" + "protocolo" + ">";

          String tagFim = "</xmlexareqhosp>";
          buf.setLength(0);

          buf.setLength(0);
          buf.append(" update examerequisicao ");
          // replace works on text, so both the opening and the closing tag are renamed, and every
          // occurrence in the column is changed. For example, <id>812</id> becomes <idX>812</idX>.
          buf
              .append("  SET exr_integracaohospital =  replace(replace(exr_integracaohospital, '<id>', '<idX>'), '</id>', '</idX>') ");
          buf.append("  where fil_codigo = ").append(getTextoSql(codigoFilial));
          buf.append("    and req_codigo = ").append(getTextoSql(codigoRequisicao));
          buf.append("    and exa_codigo = ").append(getTextoSql(codigoExame));
          buf.append("    and mco_codigo = ").append(getTextoSql(codigoMaterial));
          int qtde = ConexaoTemporaria.executeUpdate(st, buf);
          // A zero-row rename is recorded as a process error, but the method still returns true,
          // so integrarHospital marks the R entry as done.
          if (qtde == 0)
          {
            errosEncontrados.errosProcesso.add(new IntegracaoHospitalException(
                null, null, null, null,
                "Não foi possível armazenar o ID antigo. Exame não localizado.",
                null, null));
          }
        }
      }
      else
      // o exam foi cadastrado no evtevex e ainda não foi integrado
      {
        if (debug)
          System.out
              .println("O exame foi cadastrado no evtevex e ainda não foi integrado. Não é necessário cancelar no SIGH. Filial = "
                  + codigoFilial
                  + ", Cód. Req. = "
                  + codigoRequisicao
                  + ", Exame = "
                  + codigoExame
                  + ", Material = " + codigoMaterial + ".");
      }
    }
    finally
    {
      ConexaoIntegracaoHospitalServidor.fecharStatement(st);
    }
    // Reached for a removed exam and for an exam that was never charged.
    return true;
  }


  /**
   * Exporta uma determinada requisição para o hospital.
   */
  public boolean exportaRequisicao(String codigoFilial,
      String codigoRequisicao, DadosErrosIntegracaoHospital errosEncontrados)
      throws Exception
  {
    // Sends every exam of a requisition to the hospital account in one pass. The joins give one
    // row per exam, with the requisition, patient and insurance fields repeated on each row. Using
    // the first row, it resolves or creates the hospital patient, stores the registration locally,
    // checks the insurance mapping and overwrites the requisition XML. Then each row is charged
    // and its exam XML is replaced with codigoExame and id. It returns true only when every exam
    // row was charged and linked.
    StringBuilder buf = new StringBuilder();
    buf.append(" select pac.pac_codigoapoiado as codigoPacienteSigh ");
    buf.append("       ,COALESCE(con.con_integracaohospital, '') as xmlConvenio ");
    buf.append("       ,emc.emc_xmlintegrahospital as xmlExame ");
    buf.append("\t\t\t ,req.req_integracaohospital as xmlRequisicao ");
    buf.append("       ,con.con_codigo as codigoConvenio ");
    buf.append("       ,exr.exa_codigo as codigoExame ");
    buf.append("       ,exr.mco_codigo as codigoMaterialExame ");
    buf.append("       ,exr.exr_data as dataEmissao ");
    buf.append("       ,req.req_guia as guia ");
    buf.append("       ,pac.pac_cpf as cpfPaciente ");
    buf.append("       ,pac.pac_rg as rgPaciente ");
    buf.append("       ,pac.pac_codigo as codigoPaciente ");
    buf.append("       ,pac.pac_nome as nomePaciente ");
    buf.append("       ,pac.pac_sexo as sexoPaciente ");
    buf.append("       ,pac.pac_datanasc as dataNascimentoPaciente ");
    buf.append("       ,pac.pac_mae as nomeMaePaciente ");
    buf.append("       ,COALESCE(pac.pac_estcivil, ").append(getTextoSql("I"));
    buf.append(") as estadoCivilPaciente ");
    buf.append("       ,COALESCE(req.req_neonato, false) as recemNascido ");
    buf.append("       ,req.req_validadecarteira  as validadeCarteira ");
    buf.append("       ,req.req_matricula  as matricula ");
    buf.append("       ,req.med_crm as crm ");
    buf.append("       ,req.med_conselho as conselho ");
    buf.append("       ,req.med_uf as uf");
    buf.append("   from requisicao req ");
    buf
        .append("   join examerequisicao exr on req.fil_codigo = exr.fil_codigo and req.req_codigo = exr.req_codigo ");
    buf
        .append("   join paciente pac on req.fil_codigo = pac.fil_codigo and req.pac_codigo = pac.pac_codigo ");
    buf
        .append("   join convenios con on req.fil_codigo = con.fil_codigo and req.con_codigo = con.con_codigo ");
    buf
        .append("   join examematcoleta emc on exr.fil_codigo = emc.fil_codigo and exr.exa_codigo = emc.exa_codigo and exr.mco_codigo = emc.mco_codigo ");
    buf.append("  where req.fil_codigo = ").append(getTextoSql(codigoFilial));
    buf.append("    and req.req_codigo = ").append(getTextoSql(codigoRequisicao));

    Statement st = ConexaoTemporaria.getStatement();
    try
    {
      ResultSet rs = ConexaoTemporaria.executeQuery(st, buf.toString());
      if (!rs.next())
        return false;
      // An empty registration on the local patient starts the search and registration block below;
      // once it is stored, later requisitions skip that block.
      String codPaciente = rs.getString("codigoPacienteSigh");
      String codCategoria = StringUtil.getValor(rs.getString("xmlConvenio"),
          "categoria", true);
      String codConvenio = StringUtil.getValor(rs.getString("xmlConvenio"),
          "codigo", true);
      String auxExterno = StringUtil.getValor(rs.getString("xmlConvenio"),
          "ambulatorial", true);
      String situacaoAtendimento = StringUtil.getValor(rs.getString("xmlConvenio"),
          "situacaoAtendimento", true);
      String salaAtendimento = StringUtil.getValor(rs.getString("xmlConvenio"),
          "salaDeAtendimento", true);
      // Only the text true, in any case, enables the ambulatorial flag; empty or missing gives
      // false. The flag later lets insereExamePaciente send AMB as EXT, but this method always
      // sends EXT.
      boolean gerarExterno = (auxExterno == null
          || Funcoes.textoVazio(auxExterno) ? false : (auxExterno
              .equalsIgnoreCase("true") ? true : false));
      // Every exam charged by this method is sent as external, whatever the requisition XML said
      // before.
      String tipo = "EXT"; // padrão é EXTERNO
      Integer codigoPacienteEvtevex = rs.getInt("codigoPaciente");
      String guiaRequisicao = rs.getString("guia");

      String idSetor = null;
      
      // The sector is read before the requisition XML is overwritten below, which drops the setor
      // tag.
      if (!Funcoes.textoVazio(rs.getString("xmlRequisicao")))
      {
        idSetor = StringUtil.getValor(rs.getString("xmlRequisicao"), "setor",
            true);
      }
      // The hospital patient is searched by name, mother, birth date, CPF and RG. When none is
      // found, a new patient is registered in the hospital.
      if (Funcoes.textoVazio(codPaciente))
      {
        // pesquisa o paciente no sistema atendidos
        codPaciente = getCodigoPacienteSigh(rs.getString("cpfPaciente"), rs
            .getString("rgPaciente"), rs.getString("nomePaciente"), rs
                .getString("nomeMaePaciente"), rs
                    .getDate("dataNascimentoPaciente"), (rs
                        .getBoolean("recemNascido")));
        // Debug output lists the search keys so a failed match can be traced.
        if (debug)
          System.out.println("Código pac - pesquisa = " + codPaciente
              + ". CPF = " + rs.getString("cpfPaciente") + " RG = "
              + rs.getString("rgPaciente") + " Nome = "
              + rs.getString("nomePaciente") + " Mãe = "
              + rs.getString("nomeMaePaciente") + " Dt. Nasc. = "
              + rs.getDate("dataNascimentoPaciente") + " Neonato? "
              + (rs.getBoolean("recemNascido") ? " Sim" : "Não"));

        // No match: the patient is registered in the hospital with the local data and the codes
        // from the insurance XML. A registration failure is recorded by inserePacienteSigh and
        // leaves codPaciente null.
        if (codPaciente == null || Funcoes.textoVazio(codPaciente))
        {
          // cadastra no hospital
          PacienteSighDTO pacienteSigh = new PacienteSighDTO();
          pacienteSigh.setNome(rs.getString("nomePaciente"));
          pacienteSigh.setSexo(rs.getString("sexoPaciente"));
          pacienteSigh.setDataNascimento(rs.getDate("dataNascimentoPaciente"));
          pacienteSigh.setEstadoCivil(rs.getString("estadoCivilPaciente"));
          pacienteSigh.setCodConvenio(codConvenio);
          pacienteSigh.setCodCategoria(codCategoria);
          pacienteSigh.setValidadeMatricula(rs.getDate("validadeCarteira"));
          pacienteSigh.setMatricula(rs.getString("matricula"));
          pacienteSigh.setCpf(rs.getString("cpfPaciente"));
          pacienteSigh.setRg(rs.getString("rgPaciente"));
          pacienteSigh.setNomeMae(rs.getString("nomeMaePaciente"));

          // inserePacienteSigh also returns the existing registration when the hospital reports
          // the patient as already registered.
          codPaciente = inserePacienteSigh(pacienteSigh, errosEncontrados);
          if (debug)
            System.out.println("Código pac - insert = " + codPaciente);
        }
        if (debug)
          if (codPaciente != null)
            System.out.println("Associando código do paciente -> evtevex = "
                + codigoPacienteEvtevex + ", sigh = " + codPaciente + ".");
          else
            System.out.println("O paciente não será associado.");

        // atualiza o paciente, para ficar associado para para as próximas
        // requisições
        if (codPaciente != null)
        {
          // Stores the hospital registration on the local patient so later requisitions skip the
          // search. A zero-row update is recorded as a process error and the export goes on.
          buf.setLength(0);
          buf.append(" update paciente ");
          buf.append("    set pac_codigoapoiado = ").append(
              getTextoSql(codPaciente));
          buf.append("  where fil_codigo = ").append(getTextoSql(codigoFilial));
          buf.append("    and pac_codigo = ").append(codigoPacienteEvtevex);
          Statement stAux = ConexaoTemporaria.getStatement();
          int qtde = 0;
          try
          {
            qtde = ConexaoTemporaria.executeUpdate(stAux, buf);
          }
          finally
          {
            ConexaoTemporaria.fecharStatement(stAux);
          }
          if (qtde == 0)
          {
            errosEncontrados.errosProcesso.add(new IntegracaoHospitalException(
                null, null, null, null,
                "Não foi possível atualizar o paciente com o código retornado pelo Sigh.\n"
                    + buf.toString(), null, null));
          }
        }
      }
      // The insurance mapping is validated only after the patient step, so a hospital patient may
      // already have been registered when these exceptions are thrown.
      if (Funcoes.textoVazio(codConvenio))
        throw new Exception("Convênio \"" + rs.getString("codigoConvenio")
            + "\" (Evtevex) não foi associado ao Sigh.");
      if (Funcoes.textoVazio(codCategoria))
        throw new Exception("Categoria do convênio \""
            + rs.getString("codigoConvenio") + "\" (Evtevex) não foi associada ao Sigh.");

      // atualiza a requisição com as informações do Sigh
      XMLStringBuilder xml = new XMLStringBuilder();
      // The whole column is replaced by these four tags. Any codigo, idAten or setor stored at
      // import is not kept.
      xml.abrir("xmlreqhosp");
      xml.escrever("protocolo", ProtocoloIntegracaoHospital.SIGH.getNome());
      xml.escrever("categoria", codCategoria);
      xml.escrever("convenio", codConvenio);
      xml.escrever("tipo", tipo);

      xml.fechar("xmlreqhosp");

      buf.setLength(0);
      buf.append(" update requisicao ");
      buf.append("    set req_integracaohospital = ")
          .append(getTextoSql(xml.getXML()));
      buf.append("  where fil_codigo = ").append(getTextoSql(codigoFilial));
      buf.append("    and req_codigo = ").append(getTextoSql(codigoRequisicao));
      Statement stAux = ConexaoTemporaria.getStatement();
      int qtde = 0;
      try
      {
        qtde = ConexaoTemporaria.executeUpdate(stAux, buf);
        // A requisition that could not be relinked stops the export before any exam is charged.
        if (qtde == 0)
          throw new Exception(
              "Não foi possível atualizar a requisição \""
                  + codigoRequisicao
                  + "\" com as informações do Sigh.");
      }
      finally
      {
        ConexaoTemporaria.fecharStatement(stAux);
      }
      int contador = 0;
      qtde = 0;
      // The first row is still current, so the do-while processes it before it advances.
      do
      {
        contador++;
        // Exam code resolution: a null configuration is an error. A configuration without an
        // xmlexamehospital tag is used whole as the hospital code. Otherwise the code comes from
        // codExame, or from Codigo when codExame is empty.
        String xmlExame = rs.getString("xmlExame");
		String auxXml = null;
        String codExame = null;
        
		if (xmlExame == null){
          errosEncontrados.errosProcesso.add(new IntegracaoHospitalException(
              null, null, null, null, "Exame \"" + rs.getString("codigoExame")
                  + "\" não configurado para o Sigh.", null, null));
		}
		else if ( Funcoes.textoVazio(StringUtil.getValor(xmlExame, "xmlexamehospital", true)) ) {
			codExame = xmlExame;
		}
		else {
			auxXml   = StringUtil.getValor(xmlExame, "xmlexamehospital", true);
			codExame = StringUtil.getValor(auxXml, "codExame", true);
			if (codExame.isEmpty()) {
				codExame = StringUtil.getValor(auxXml, "Codigo", true);
			}
		}
        
        if (Funcoes.textoVazio(codExame))
          errosEncontrados.errosProcesso.add(new IntegracaoHospitalException(
              null, null, null, null, "Exame \"" + codExame
                  + "\" não configurado para o Sigh.", null, null));
                  
        // Codes are parsed as int here, so the patient, exam, category and insurance codes must be
        // numeric text. The quantity is always 1.
        ExamePacienteSighDTO examePacienteSigh = new ExamePacienteSighDTO();
        examePacienteSigh.setCodigoPaciente(Integer.parseInt(codPaciente)); 
        examePacienteSigh.setCodigoProcedimento(Integer.parseInt(codExame));
        examePacienteSigh.setQuantidadeExames(1.0);
        examePacienteSigh.setCodigoCategoria(Integer.parseInt(codCategoria));
        examePacienteSigh.setCodigoConvenio(Integer.parseInt(codConvenio));
        examePacienteSigh.setCodigoSetor(idSetor);
        examePacienteSigh.setTipoAtendimento(tipo);
        examePacienteSigh.setCodigoConvenioEvtevex(rs
            .getString("codigoConvenio"));
        examePacienteSigh.setRecemNascido(rs.getBoolean("recemNascido"));
        examePacienteSigh.setGerarExterno(gerarExterno);
        examePacienteSigh.setGuia(guiaRequisicao);
        examePacienteSigh.setDataEmissao(rs.getDate("dataEmissao"));
        // The requesting doctor is resolved by CRM, council and UF. A missing doctor or any lookup
        // error gives null, and the charge goes ahead without one.
        examePacienteSigh.setCodigoSolicitante(getCodigoPrestador(rs
            .getString("crm"), rs.getString("conselho"), rs.getString("uf")));
       // Room and situation come from the insurance XML as text; this DTO path does not add them
       // to the function call built by insereExamePaciente.
       examePacienteSigh.setCodigoSalaAtendimento(salaAtendimento); 
       examePacienteSigh.setCodigoSituacaoAtendimento(situacaoAtendimento); 
       
        Integer codigoExameSigh = insereExamePaciente(examePacienteSigh,
            errosEncontrados);
        // Zero and null both mean the charge was not created. The exam XML is left as it was and
        // the row is not counted, so the method ends with false.
        if ((null != codigoExameSigh) && (codigoExameSigh != 0))
        {
          // grava o id do Sigh no exame da requisição
          xml = new XMLStringBuilder();
          xml.abrir("xmlexareqhosp");
          xml.escrever("protocolo", ProtocoloIntegracaoHospital.SIGH
              .getNome());
          // This stores the Sigh procedure code, not the Evtevex exam code. The Evtevex code is in the
          // where clause below.
          xml.escrever("codigoExame", codExame);
          // The hospital charge id is stored so R and C operations can remove it later.
          xml.escrever("id", codigoExameSigh.toString());
          xml.fechar("xmlexareqhosp");
          buf.setLength(0);
          buf.append(" update examerequisicao ");
          buf
              .append("    set exr_integracaohospital = ")
              .append(getTextoSql(xml.getXML()));
          buf.append("  where fil_codigo = ").append(getTextoSql(codigoFilial));
          buf.append("    and req_codigo = ").append(getTextoSql(codigoRequisicao));
          // The local exam code and material of the current row identify which exam row gets the
          // XML.
          buf.append("    and exa_codigo = ").append(
              getTextoSql(rs.getString("codigoExame")));
          buf.append("    and mco_codigo = ").append(
              rs.getInt("codigoMaterialExame"));
          Statement stAux2 = ConexaoTemporaria.getStatement();
          try
          {
            qtde += ConexaoTemporaria.executeUpdate(stAux2, buf);
          }
          finally
          {
            ConexaoTemporaria.fecharStatement(stAux2);
          }
        }
      }
      while (rs.next());
      // qtde counts exam rows whose XML was updated and contador counts every exam row. One exam
      // left without a charge or a link makes the result false, even though the charges of the
      // others remain.
      if (qtde != contador)
        return false;
      return true;
    }
    finally
    {
      ConexaoTemporaria.fecharStatement(st);
    }
  }


    public boolean insereExamePaciente(String codigoFilial, String codigoRequisicao, String codigoExame, String codigoMaterial, DadosErrosIntegracaoHospital errosEncontrados) throws Exception {
        StringBuilder buf = new StringBuilder();
        buf.append(" select pac.pac_codigoapoiado as codigoPacienteSigh ");
        buf.append("       ,req.req_integracaohospital as xmlRequisicao ");
        buf.append("       ,con.con_integracaohospital as xmlConvenio ");
        buf.append("       ,emc.emc_xmlintegrahospital as xmlExame ");
        buf.append("       ,req.con_codigo as codigoConvenio ");
        buf.append("       ,pac.pac_cpf as cpfPaciente ");
        buf.append("       ,pac.pac_rg as rgPaciente ");
        buf.append("       ,pac.pac_codigo as codigoPaciente ");
        buf.append("       ,pac.pac_nome as nomePaciente ");
        buf.append("       ,pac.pac_sexo as sexoPaciente ");
        buf.append("       ,pac.pac_datanasc as dataNascimentoPaciente ");
        buf.append("       ,pac.pac_mae as nomeMaePaciente ");
        buf.append("       ,pac.pac_estcivil as estadoCivilPaciente ");
        buf.append("       ,COALESCE(req.req_neonato, false) as recemNascido ");
        buf.append("       ,exr.exr_integracaohospital as xmlIntegracao ");
        buf.append("       ,req.req_guia as guia ");
        buf.append("       ,con.con_codigo as codigoConvenio ");
        buf.append("       ,con.con_fantasia as fantasiaConvenio ");
        buf.append("       ,req.req_validadecarteira  as validadeCarteira ");
        buf.append("       ,req.req_matricula  as matricula ");
        buf.append("       ,exr.exr_data as dataEmissao ");
        buf.append("       ,req.med_crm as crm ");
        buf.append("       ,req.med_conselho as conselho ");
        buf.append("       ,req.med_uf as uf");
        buf.append("   from requisicao req ");
        buf.append("   join examerequisicao exr on req.fil_codigo = exr.fil_codigo and req.req_codigo = exr.req_codigo ");
        buf.append("   join paciente pac on req.fil_codigo = pac.fil_codigo and req.pac_codigo = pac.pac_codigo ");
        buf.append("   join convenios con on req.fil_codigo = con.fil_codigo and req.con_codigo = con.con_codigo ");
        buf.append("   join examematcoleta emc on exr.fil_codigo = emc.fil_codigo and exr.exa_codigo = emc.exa_codigo and exr.mco_codigo = emc.mco_codigo ");
        buf.append("  where req.fil_codigo = ").append(getTextoSql(codigoFilial));
        buf.append("    and req.req_codigo = ").append(getTextoSql(codigoRequisicao));
        buf.append("    and exr.exa_codigo = ").append(getTextoSql(codigoExame));
        buf.append("    and exr.mco_codigo = ").append(getTextoSql(codigoMaterial));
        if (debug) {
            System.out.println("SQL insereexamepaciente:\n" + buf.toString());
        }
        String codCategoria;
        String tipo;
        String codConvenio;
        String codPrescricao;
        String idSetor;
        Statement st = ConexaoTemporaria.getStatement();
        try {
            // One row is expected because the filter includes branch, requisition, exam and
            // material.
            ResultSet rs = ConexaoTemporaria.executeQuery(st, buf.toString());
            if (!rs.next()) {
                return false;
            }
            String xmlExame = rs.getString("xmlExame");
            Integer codigoPacienteEvtevex = rs.getInt("codigoPaciente");
            String xmlIntegracao = rs.getString("xmlIntegracao");
            String guiaRequisicao = rs.getString("guia");
            // Only a numeric id value counts as an earlier charge. XML without an id tag, or with
            // a non-numeric id, goes on to charge.
            if ((xmlIntegracao != null) && (!Funcoes.textoVazio(xmlIntegracao))) {
                String valor = StringUtil.getValor(xmlIntegracao, "id", true);
                if ((valor != null) && (!Funcoes.textoVazio(valor)) && (Funcoes.isNumeric(valor))) {
                    if (debug) {
                        System.out.println("O exame já foi lançado. O processo de inserção não prosseguirá.");
                    }
                    return true;
                }
            }
            if (debug) {
                System.out.println("O exame não foi lançado. Continuando o processo de inserção.");
            }
            String auxXml = null;
            String codExame = null;
            // Without an xmlexamehospital tag the whole column value is taken as the Sigh exam
            // code. With it, codExame is used, falling back to Codigo.
            if (xmlExame == null) {
                // A missing exam configuration is recorded here. It leaves codExame null, and the
                // parse below then fails into the outer catch.
                errosEncontrados.errosProcesso.add(new IntegracaoHospitalException(null, null, null, null, "Exame \"" + codigoExame + "\" não configurado para o Sigh.", null, null));
            } else if (Funcoes.textoVazio(StringUtil.getValor(xmlExame, "xmlexamehospital", true))) {
                codExame = xmlExame;
            } else {
                auxXml = StringUtil.getValor(xmlExame, "xmlexamehospital", true);
                codExame = StringUtil.getValor(auxXml, "codExame", true);
                if (Funcoes.textoVazio(codExame)) {
                    codExame = StringUtil.getValor(auxXml, "Codigo", true);
                }
            }
            codCategoria = null;
            tipo = null;
            codConvenio = null;
            codPrescricao = null;
            idSetor = null;
            // The insurance must be configured even when the requisition XML has its own codes,
            // because ambulatorial, salaDeAtendimento and situacaoAtendimento are read from it.
            if (Funcoes.textoVazio(rs.getString("xmlConvenio"))) {
                throw new Exception("O convênio " + rs.getString("codigoConvenio") + " \"" + rs.getString("fantasiaConvenio") + "\" não está configurado.");
            }
            String aux = StringUtil.getValor(rs.getString("xmlConvenio"), "ambulatorial", true);
            // Only the text true, in any case, sets the ambulatorial flag that turns AMB into EXT.
            boolean gerarExterno = (aux != null) && (!Funcoes.textoVazio(aux)) ? aux.equalsIgnoreCase("true") : false;
            String salaAtendimento = StringUtil.getValor(rs.getString("xmlConvenio"), "salaDeAtendimento", true);
            String situacaoAtendimento = StringUtil.getValor(rs.getString("xmlConvenio"), "situacaoAtendimento", true);
            // With requisition XML from the import, convenio, categoria and tipo must all be
            // present; codigo becomes the prescription number and setor the sector. Without that
            // XML the requisition was created locally, so it is charged as EXT with the insurance
            // XML codes and without a prescription or sector.
            if ((rs.getString("xmlRequisicao") != null) && (!Funcoes.textoVazio(rs.getString("xmlRequisicao")))) {
                tipo = StringUtil.getValor(rs.getString("xmlRequisicao"), "tipo", true);
                codConvenio = StringUtil.getValor(rs.getString("xmlRequisicao"), "convenio", true);
                codCategoria = StringUtil.getValor(rs.getString("xmlRequisicao"), "categoria", true);
                codPrescricao = StringUtil.getValor(rs.getString("xmlRequisicao"), "codigo", true);
                idSetor = StringUtil.getValor(rs.getString("xmlRequisicao"), "setor", true);
                if (Funcoes.textoVazio(codConvenio)) {
                    throw new Exception("Convênio (Sigh) não foi armazenado corretamente na importação da requisição.");
                }
                if (Funcoes.textoVazio(codCategoria)) {
                    throw new Exception("Categoria (Sigh) não foi armazenado corretamente na importação da requisição.");
                }
                if (Funcoes.textoVazio(tipo)) {
                    throw new Exception("Tipo de Atendimento (Sigh) não foi armazenado corretamente na importação da requisição.");
                }
            } else {
                // Locally created requisitions default to external attendance.
                tipo = "EXT";
                codConvenio = StringUtil.getValor(rs.getString("xmlConvenio"), "codigo", true);
                codCategoria = StringUtil.getValor(rs.getString("xmlConvenio"), "categoria", true);
                if (Funcoes.textoVazio(codConvenio)) {
                    throw new Exception("O código do convênio (sigh) não foi configurado para o convênio. Cód. Conv. = " + rs.getString("codigoConvenio") + ".");
                }
                if (Funcoes.textoVazio(codCategoria)) {
                    throw new Exception("O código da categoria (sigh) não foi configurado para o convênio. Cód. Conv. = " + rs.getString("codigoConvenio") + ".");
                }
            }
            if (Funcoes.textoVazio(codExame)) {
                errosEncontrados.errosProcesso.add(new IntegracaoHospitalException(null, null, null, null, "Exame \"" + codExame + "\" não configurado para o Sigh.", null, null));
            }
            // This is the same patient resolution as in exportaRequisicao, except that a failed
            // link update here is only recorded and the charge continues.
            String codPaciente = rs.getString("codigoPacienteSigh");
            if ((codPaciente == null) || (Funcoes.textoVazio(codPaciente))) {
                codPaciente = getCodigoPacienteSigh(rs.getString("cpfPaciente"), rs.getString("rgPaciente"), rs.getString("nomePaciente"), rs.getString("nomeMaePaciente"), rs.getDate("dataNascimentoPaciente"), rs.getBoolean("recemNascido"));
                if (debug) {
                    System.out.println("Código pac - pesquisa = " + codPaciente + ". CPF = " + rs.getString("cpfPaciente") + " RG = " + rs.getString("rgPaciente") + " Nome = " + rs.getString("nomePaciente") + " Mãe = " + rs.getString("nomeMaePaciente") + " Dt. Nasc. = " + rs.getDate("dataNascimentoPaciente") + " Neonato? " + (rs.getBoolean("recemNascido") ? "Sim" : "Não"));
                }
                if ((codPaciente == null) || (Funcoes.textoVazio(codPaciente))) {
                    PacienteSighDTO pacienteSigh = new PacienteSighDTO();
                    pacienteSigh.setNome(rs.getString("nomePaciente"));
                    pacienteSigh.setSexo(rs.getString("sexoPaciente"));
                    pacienteSigh.setDataNascimento(rs.getDate("dataNascimentoPaciente"));
                    pacienteSigh.setEstadoCivil(rs.getString("estadoCivilPaciente"));
                    pacienteSigh.setCodConvenio(codConvenio);
                    pacienteSigh.setCodCategoria(codCategoria);
                    pacienteSigh.setValidadeMatricula(rs.getDate("validadeCarteira"));
                    pacienteSigh.setMatricula(rs.getString("matricula"));
                    pacienteSigh.setCpf(rs.getString("cpfPaciente"));
                    pacienteSigh.setRg(rs.getString("rgPaciente"));
                    pacienteSigh.setNomeMae(rs.getString("nomeMaePaciente"));
                    codPaciente = inserePacienteSigh(pacienteSigh, errosEncontrados);
                    if (debug) {
                        System.out.println("Código pac - insert = " + codPaciente);
                    }
                }
                if (debug) {
                    if (codPaciente != null) {
                        System.out.println("Associando código do paciente -> evtevex = " + codigoPacienteEvtevex + ", sigh = " + codPaciente + ".");
                    } else {
                        System.out.println("O paciente não será associado.");
                    }
                }
                // The registration is stored so that later exams of this patient skip the search.
                if (codPaciente != null) {
                    buf.setLength(0);
                    buf.append(" update paciente ");
                    buf.append("    set pac_codigoapoiado = ").append(getTextoSql(codPaciente));
                    buf.append("  where fil_codigo = ").append(getTextoSql(codigoFilial));
                    buf.append("    and pac_codigo = ").append(codigoPacienteEvtevex);
                    Statement stAux = ConexaoTemporaria.getStatement();
                    try {
                        int qtde = ConexaoTemporaria.executeUpdate(stAux, buf);
                        // This throw is caught right below, so a zero-row link becomes a recorded
                        // error and does not stop the charge.
                        if (qtde == 0) {
                            throw new Exception("Não foi possível atualizar o paciente com o código do Sigh.\n" + buf.toString());
                        }
                    } catch (Exception e) {
                        if (debug) {
                            System.out.println("MENSAGEM DE ERRO = " + e.getMessage());
                            e.printStackTrace();
                        }
                        errosEncontrados.errosProcesso.add(new IntegracaoHospitalException(e, null, null, null, e.getMessage(), null, null));
                    } finally {
                        ConexaoTemporaria.fecharStatement(stAux);
                    }
                }
            }
            // The DTO gathers the positional arguments of the hospital charge function. The
            // parseInt calls need numeric text, and a null code throws into the outer catch.
            ExamePacienteSighDTO examePacienteSigh = new ExamePacienteSighDTO();
            examePacienteSigh.setCodigoPaciente(Integer.parseInt(codPaciente));
            examePacienteSigh.setCodigoProcedimento(Integer.parseInt(codExame));
            // The quantity is always one exam per queue entry.
            examePacienteSigh.setQuantidadeExames(1.0D);
            examePacienteSigh.setCodigoCategoria(Integer.parseInt(codCategoria));
            examePacienteSigh.setCodigoConvenio(Integer.parseInt(codConvenio));
            examePacienteSigh.setCodigoSetor(idSetor);
            examePacienteSigh.setTipoAtendimento(tipo);
            examePacienteSigh.setCodigoConvenioEvtevex(rs.getString("codigoConvenio"));
            examePacienteSigh.setRecemNascido(rs.getBoolean("recemNascido"));
            examePacienteSigh.setGerarExterno(gerarExterno);
            // Present only for requisitions imported from a prescription. When it is empty,
            // insereExamePaciente leaves that argument out.
            examePacienteSigh.setCodPrescricao(codPrescricao);
            examePacienteSigh.setGuia(guiaRequisicao);
            examePacienteSigh.setDataEmissao(rs.getDate("dataEmissao"));
            examePacienteSigh.setCodigoSolicitante(getCodigoPrestador(rs.getString("crm"), rs.getString("conselho"), rs.getString("uf")));
            examePacienteSigh.setCodigoSalaAtendimento(salaAtendimento);
            examePacienteSigh.setCodigoSituacaoAtendimento(situacaoAtendimento);
            Integer id = insereExamePaciente(examePacienteSigh, errosEncontrados);
            if (debug) {
                System.out.println("O exame foi lançado na conta. ID = " + id);
            }
            // Zero means the charge failed, and insereExamePaciente(DTO) has already recorded the
            // reason.
            if ((null == id) || (id == 0)) {
                return false;
            }
            // Two updates rebuild the exam XML. The first removes any existing wrapper start and
            // end text. The second wraps the remaining content again and appends the new id.
            // Import content X becomes the wrapper start, the protocol name, X, <id>N</id> and the
            // wrapper end, so codigoExame, codigo and idRequisicao from the import survive.
            String tagInicio = "<xmlexareqhosp>";
            tagInicio = tagInicio + "<protocolo>" + getNomeIntegracaoHospital() + "</" + "protocolo" + ">";
            String tagFim = "</xmlexareqhosp>";
            buf.setLength(0);
            buf.append(" update examerequisicao ");
            buf.append("    set exr_integracaohospital = replace(replace(exr_integracaohospital, '" + tagInicio + "', ''), '" + tagFim + "', '') ");
            buf.append("  where fil_codigo = ").append(getTextoSql(codigoFilial));
            buf.append("    and req_codigo = ").append(getTextoSql(codigoRequisicao));
            buf.append("    and exa_codigo = ").append(getTextoSql(codigoExame));
            buf.append("    and mco_codigo = ").append(getTextoSql(codigoMaterial));
            // Runs on st because the query result is no longer read. A new execute on a JDBC
            // statement closes its previous result set.
            int qtde = ConexaoTemporaria.executeUpdate(st, buf);
            // A zero-row strip is only recorded; the append step below decides the result.
            if (qtde == 0) {
                errosEncontrados.errosProcesso.add(new IntegracaoHospitalException(null, null, null, null, "Não foi possível limpar o xml anterior ao inserir ID. Exame não localizado.", null, null));
            }
            buf.setLength(0);
            buf.append(" update examerequisicao ");
            // COALESCE keeps the concatenation from turning the whole value into null when the
            // column is empty.
            buf.append("    set exr_integracaohospital = '" + tagInicio + "' || COALESCE(exr_integracaohospital, '') || ").append("'<id>" + id + "</" + "id" + ">" + tagFim + "' ");
            buf.append("  where fil_codigo = ").append(getTextoSql(codigoFilial));
            buf.append("    and req_codigo = ").append(getTextoSql(codigoRequisicao));
            buf.append("    and exa_codigo = ").append(getTextoSql(codigoExame));
            buf.append("    and mco_codigo = ").append(getTextoSql(codigoMaterial));
            qtde = ConexaoTemporaria.executeUpdate(st, buf);
            if (qtde == 0) {
                if (debug) {
                    System.out.println("NÃO FOI POSSÍVEL INSERIR o Id do exame");
                }
                // A failed append leaves the exam without an id even though the hospital charge
                // exists.
                return false;
            }
            if (debug) {
                System.out.println("Id do exame atualizado");
            }
            return true;
        } catch (Exception e) {
            if (debug) {
                System.out.println("MENSAGEM DE ERRO = " + e.getMessage());
                e.printStackTrace();
            }
            // The catch records a message naming exam and requisition and lets the method fall
            // through to false.
            errosEncontrados.errosProcesso.add(new IntegracaoHospitalException(e, null, null, null, "Não foi possível inserir o exame " + codigoExame + " ,da requisição " + codigoRequisicao, null, null));
        } finally {
            ConexaoTemporaria.fecharStatement(st);
        }
        return false;
    }


    /**
     * Calls f_insere_exame_ plus NomeIntegracao and returns the charge id, or 0 when the call
     * fails or returns nothing. Arguments are positional: patient, procedure, quantity, category,
     * insurance, sector or null, type and newborn flag, followed by the prescription and the guide
     * only when they are present. A call may therefore have 8, 9 or 10 arguments, and when only
     * the guide is present it takes the ninth position. Query failures are recorded in
     * errosEncontrados instead of thrown.
     */
    public Integer insereExamePaciente(ExamePacienteSighDTO examePacienteSigh, DadosErrosIntegracaoHospital errosEncontrados) throws Exception {
        // AMB with the ambulatorial flag is sent as EXT. The DTO itself is changed, so callers see
        // EXT after the call.
        if ((examePacienteSigh.getTipoAtendimento().equalsIgnoreCase("AMB")) && (examePacienteSigh.isGerarExterno())) {
            examePacienteSigh.setTipoAtendimento("EXT");
        }
        StringBuilder buf = new StringBuilder();
        buf.append(" select sigh.f_insere_exame_").append(StringUtil.getValor(xml, "NomeIntegracao", true)).append("(");
        buf.append(examePacienteSigh.getCodigoPaciente());
        buf.append(" ,").append(examePacienteSigh.getCodigoProcedimento());
        buf.append(" ,").append(Funcoes.limpaDecimal(examePacienteSigh.getQuantidadeExames()));
        buf.append(" ,").append(examePacienteSigh.getCodigoCategoria());
        buf.append(" ,").append(examePacienteSigh.getCodigoConvenio());
        // The sector is trimmed and parsed as a long before the query runs, so a non-numeric
        // sector throws before the try below.
        buf.append(" ,").append(Funcoes.textoVazio(examePacienteSigh.getCodigoSetor()) ? "null" : String.valueOf(Long.parseLong(examePacienteSigh.getCodigoSetor().trim())));
        buf.append(" ,").append(getTextoSql(examePacienteSigh.getTipoAtendimento()));
        // The boolean is appended as the SQL literal true or false.
        buf.append(" ,").append(examePacienteSigh.isRecemNascido());
        if (!Funcoes.textoVazio(examePacienteSigh.getCodPrescricao())) {
            buf.append(" ,").append(Long.parseLong(examePacienteSigh.getCodPrescricao().trim()));
        }
        if (!Funcoes.textoVazio(examePacienteSigh.getGuia())) {
            buf.append(" ,").append(getTextoSql(examePacienteSigh.getGuia())).append(" ");
        }
        // The returned value is read through the idLancamentoExame alias.
        buf.append(") as idLancamentoExame ");
        if (debug) {
            System.out.println(buf.toString());
        }
        Statement st = ConexaoIntegracaoHospitalServidor.getStatement();
        try {
            ResultSet rs = null;
            try {
                rs = ConexaoIntegracaoHospitalServidor.executeQuery(st, buf.toString());
            } catch (Exception e) {
                // A failing call is recorded here. rs stays null, so the branch below also records
                // that no id was returned.
                if (debug) {
                    System.out.println("MENSAGEM DE ERRO = " + e.getMessage());
                    errosEncontrados.errosProcesso.add(new IntegracaoHospitalException(e, null, null, null, e.getMessage(), null, null));
                }
                // The match is on the exact database error text for a null category, and that text
                // is replaced with a message naming the local insurance code.
                if (e.getMessage().equalsIgnoreCase("ERROR: null value in column \"cod_categoria\" violates not-null constraint")) {
                    errosEncontrados.errosProcesso.add(new IntegracaoHospitalException(e, null, null, null, "A categoria do convênio \"" + examePacienteSigh.getCodigoConvenioEvtevex() + "\" está incorreta. Não é possível inserir o exame no Sigh.", null, null));
                } else {
                    errosEncontrados.errosProcesso.add(new IntegracaoHospitalException(e, null, null, null, e.getMessage(), null, null));
                }
            }
            if ((rs != null) && (rs.next())) {
                int idLancamentoExame = rs.getInt("idLancamentoExame");
                if (debug) {
                    System.out.println("Id retornado = " + idLancamentoExame);
                }
                // A zero id from the function is reported as a missing inpatient attendance, with
                // every argument included for tracing.
                if (idLancamentoExame != 0) {
                    return rs.getInt("idLancamentoExame");
                }
                errosEncontrados.errosProcesso.add(new IntegracaoHospitalException(null, null, null, null, "O atendimento de INTERNAÇÃO não existe no Sigh. Reg. Pac. = " + examePacienteSigh.getCodigoPaciente() + " Cód. Proc. = " + examePacienteSigh.getCodigoProcedimento() + " Cód. Cat. = " + examePacienteSigh.getCodigoCategoria() + " Cód. Conv. = " + examePacienteSigh.getCodigoConvenio() + " Cód. Setor = " + examePacienteSigh.getCodigoSetor() + " Tipo Atend. = " + examePacienteSigh.getTipoAtendimento() + " Recém Nasc. = " + examePacienteSigh.isRecemNascido(), null, null));
            } else {
                errosEncontrados.errosProcesso.add(new IntegracaoHospitalException(null, null, null, null, "Nenhum id retornado.", null, null));
            }
        } catch (Exception e) {
            if (debug) {
                errosEncontrados.errosProcesso.add(new IntegracaoHospitalException(e, null, null, null, e.getMessage(), null, null));
            }
            // Errors from reading the result are recorded, and the method falls through to return
            // 0.
            errosEncontrados.errosProcesso.add(new IntegracaoHospitalException(e, null, null, null, e.getMessage(), null, null));
        }
        return Integer.valueOf(0);
    }


  /**
   * Calls f_exclui_exame for one charge id. The function's own return value is not read, so
   * success means only that the query ran without an exception.
   */
  public boolean excluiExame(Integer idLancamentoExame) throws Exception {
    StringBuilder buf = new StringBuilder();
    buf.append(" select sigh.f_exclui_exame(").append(idLancamentoExame).append(") ");
    if (debug) {
      System.out.println("Removendo da conta. " + buf.toString());
    }
    Statement st = ConexaoIntegracaoHospitalServidor.getStatement();
    try {
      ConexaoIntegracaoHospitalServidor.executeQuery(st, buf.toString());
    } finally {
      ConexaoIntegracaoHospitalServidor.fecharStatement(st);
    }
    return true;
  }


  /**
   * Returns the patient's open attendance, joined with the patient table for id_paciente and with
   * the laboratory patient view for the SUS card. The result set is already on its first row and
   * belongs to the caller's statement, so that statement must stay open while the row is read.
   * When no row matches, it throws with a message suggesting the attendance was closed.
   */
  public ResultSet getInformacoesPacienteSigh(Integer registroPaciente, String tipoAtendimento, String numeroAtendimento, Statement st, DadosErrosIntegracaoHospital errosEncontrados) throws Exception {
    StringBuilder buf = new StringBuilder();
    buf.append(" select fia.registro            as registroPaciente ");
    buf.append("       ,fia.nm_paciente         as nomePaciente ");
    buf.append("       ,fia.data_nasc           as dataNascimentoPaciente ");
    buf.append("       ,fia.sexo                as sexoPaciente ");
    buf.append("       ,fia.mae                 as maePaciente ");
    buf.append("       ,fia.tipo_end            as tipoEnderecoPaciente ");
    buf.append("       ,fia.cep                 as cepPaciente ");
    buf.append("       ,fia.tp_logradouro       as tipoLogradouroPaciente ");
    buf.append("       ,fia.logradouro          as logradouroPaciente ");
    buf.append("       ,fia.bairro_inicial      as bairroInicialPaciente ");
    buf.append("       ,fia.bairro_final        as bairroFinalPaciente ");
    buf.append("       ,fia.municipio           as municipioPaciente ");
    buf.append("       ,fia.uf                  as ufPaciente ");
    buf.append("       ,fia.numero              as numeroEnderecoPaciente ");
    buf.append("       ,fia.complemento         as complementoEnderecoPaciente ");
    buf.append("       ,fia.referencia          as referenciaEnderecoPaciente ");
    buf.append("       ,fia.email               as emailPaciente ");
    buf.append("       ,fia.rg                  as rgPaciente ");
    buf.append("       ,fia.cpf                 as cpfPaciente ");
    buf.append("       ,fia.numero_atendimento 	as numeroAtendimentoPaciente ");
    buf.append("       ,fia.nm_unidade          as unidadePaciente ");
    buf.append("       ,fia.nm_quarto           as quartoPaciente ");
    buf.append("       ,fia.nm_leito            as leitoPaciente ");
    buf.append("       ,fia.codigo_conv         as codigoConvenioPaciente ");
    buf.append("       ,fia.codigo_categoria		as codigoCategoriaPaciente ");
    buf.append("       ,fia.tipo_atend          as tipoAtendimentoPaciente ");
    buf.append("       ,fia.id_atendimento      as idAtendimentoPaciente ");
    buf.append("       ,pac.id_paciente 				as codigoPaciente ");
    buf.append("       ,pal.cartao_sus          as cartaoSus ");
    // Both view names carry the NomeIntegracao suffix, so they follow the configured integration.
    buf.append("  from sigh.v_cons_fias_abertas_").append(StringUtil.getValor(xml, "NomeIntegracao", true)).append(" fia ");
    buf.append("  join sigh.pacientes pac on fia.registro = pac.registro ");
    buf.append("  join sigh.v_cons_pacientes_laboratorio_").append(StringUtil.getValor(xml, "NomeIntegracao", true)).append(" pal on fia.registro = pal.registro ");
    // The registration is appended as a number; a null Integer appends the text null and matches
    // no row.
    buf.append(" where fia.registro = ").append(registroPaciente);
    // single quotes are doubled so the value cannot close the SQL literal
    buf.append("   and fia.tipo_atend = '").append(tipoAtendimento == null ? null : tipoAtendimento.replace("'", "''")).append("' ");
    // A null attendance number makes the condition compare with null, so no row matches and the
    // method throws.
    buf.append("   and fia.numero_atendimento = ").append(numeroAtendimento == null ? null : getTextoSql(numeroAtendimento));
    ResultSet rs = ConexaoIntegracaoHospitalServidor.executeQuery(st, buf.toString());
    if (rs.next()) {
      return rs;
    }
    throw new Exception("Não foi possível encontrar os dados do paciente no sigh (registro paciente =" + registroPaciente + "). A fia pode ter sido fechada.");
  }


  /**
   * Queries the insurance and category view with a filter that depends on which codes are given.
   * Both codes filter on both, one code filters on that one, and no code returns every row. The T
   * flag of medicos_credenciados becomes a boolean. The result is not advanced, so callers call
   * next and keep the statement open while reading.
   */
  public ResultSet getInformacoesConvenioCategoria(String codigoConvenio, String codigoCategoria, Statement st) throws Exception {
    StringBuilder buf = new StringBuilder();
    buf.append(" select codigo_conv 		  as codigoConvenio ");
    buf.append("       ,nm_fantasia 		  as descricaoConvenio ");
    buf.append("       ,codigo_categoria 	as codigoCategoria ");
    buf.append("       ,nm_categoria		    as descricaoCategoria ");
    buf.append("       ,CASE WHEN medicos_credenciados = 'T' THEN true ELSE false END as medicosCredenciados ");
    buf.append("  from sigh.v_cons_convenios_categorias_laboratorios ");
    // Empty and null codes are treated alike by textoVazio, so an empty category with a set
    // insurance filters on the insurance alone.
    if (codigoCategoria != null && codigoConvenio != null && !Funcoes.textoVazio(codigoCategoria) && !Funcoes.textoVazio(codigoConvenio)) {
      buf.append(" where codigo_conv = ").append(getTextoSql(codigoConvenio)).append(" and codigo_categoria = ").append(getTextoSql(codigoCategoria));
    } else {
      if (codigoCategoria != null && !Funcoes.textoVazio(codigoCategoria)) {
        buf.append(" where codigo_categoria = ").append(getTextoSql(codigoCategoria));
      } else if (codigoConvenio != null && !Funcoes.textoVazio(codigoConvenio)) {
        buf.append(" where codigo_conv = ").append(getTextoSql(codigoConvenio));
      }
    }
    return ConexaoIntegracaoHospitalServidor.executeQuery(st, buf.toString());
  }


  /**
   * Returns the first sector row, already positioned, or null when none matches. A null sector
   * lists every sector and returns the first one.
   */
  public ResultSet getInformacoesSetoresUnidades(Integer codigoSetor, Statement st) throws Exception {
    StringBuilder buf = new StringBuilder();
    buf.append(" select id_setor_posto as idSetor ");
    buf.append("       ,nm_setor_posto as nomeSetor ");
    buf.append("       ,nm_unidade     as nomeUnidade ");
    buf.append("  from sigh.v_cons_setores_unidades ");
    if (codigoSetor != null) {
      buf.append(" where id_setor_posto = ").append(codigoSetor);
    }
    ResultSet rs = ConexaoIntegracaoHospitalServidor.executeQuery(st, buf.toString());
    if (rs.next()) {
      return rs;
    }
    return null;
  }


  /**
   * Searches the laboratory patient view for an existing hospital registration and returns the
   * first match, or null. The name is always required, upper-cased and stripped of accents. Birth
   * date with mother's name, CPF and RG narrow the match only when present, so a patient whose
   * stored data differs in any supplied field is not found and is registered again by the callers.
   */
  public String getCodigoPacienteSigh(String cpf, String rg, String nome, String nomeMae, Date dataNascimento, boolean isRecemNascido) throws Exception {
    StringBuilder buf = new StringBuilder();
    buf.append(" select registro ");
    buf.append("  from sigh.v_cons_pacientes_laboratorio_").append(StringUtil.getValor(xml, "NomeIntegracao", true));
    buf.append(" where nm_paciente = ").append(getTextoSql(StringUtil.removerAcentos(nome).toUpperCase().trim()));
    StringBuilder where = new StringBuilder();
    // Birth date and mother are added as a pair; either one alone is ignored.
    if (nomeMae != null && dataNascimento != null && !Funcoes.textoVazio(nomeMae)) {
      where.append(" and data_nasc = ").append(getTextoSql(Funcoes.formataData("yyyy-MM-dd", dataNascimento)));
      where.append(" and mae = ").append(getTextoSql(StringUtil.removerAcentos(nomeMae.trim()).toUpperCase()));
    }
    String tmp = null;
    // CPF and RG are cleaned with limpaCampos of dot and dash before comparison, and an empty
    // result adds no condition.
    if (cpf != null) {
      tmp = Funcoes.limpaCampos(cpf, ".", "-");
    }
    if (tmp != null && !Funcoes.textoVazio(tmp)) {
      where.append(" and cpf = ").append(getTextoSql(Funcoes.limpaCampos(tmp, ".", "-")));
    }
    tmp = null;
    if (rg != null) {
      tmp = Funcoes.limpaCampos(rg, ".", "-");
    }
    if (tmp != null && !Funcoes.textoVazio(tmp)) {
      where.append(" and rg = ").append(getTextoSql(tmp));
    }
    if (where.length() > 0) {
      buf.append(where.toString());
    }
    if (debug) {
      System.out.println(buf.toString());
    }
    Statement st = ConexaoIntegracaoHospitalServidor.getStatement();
    try {
      ResultSet rs = ConexaoIntegracaoHospitalServidor.executeQuery(st, buf.toString());
      // null tells callers to register the patient in the hospital.
      if (!rs.next()) {
        return null;
      }
      return rs.getString("registro");
    } finally {
      ConexaoIntegracaoHospitalServidor.fecharStatement(st);
    }
  }


  /**
   * Lists hospital lab requests still in status 1, one row per requested exam, ordered by internal
   * prescription number so the exams of one prescription arrive together. Unit and sector come
   * from left joins, so a request without them still appears with a null sector. The caller owns
   * the statement, and insereExamesRequisicoes rewinds the result, so the statement must produce a
   * scrollable result set.
   */
  public ResultSet getExamesRequisicoesLaboratorio(Statement st) throws Exception {
    StringBuilder buf = new StringBuilder();
    buf.append(" select req.id_requisicao_laboratorio as idRequisicao ");
    buf.append("       ,req.cod_paciente_requisicao_exame as codigoPacienteRequisicaoExame ");
    buf.append("       ,req.registro_paciente as registroPaciente ");
    buf.append("       ,req.tipo_atendimento as tipoAtendimento ");
    buf.append("       ,req.numero_prescricao_atend as numeroPrescricaoAtendimento ");
    buf.append("       ,req.numero_prescricao_interno as numeroPrescricaoInterno ");
    buf.append("       ,req.codigo_exame as codigoExame ");
    buf.append("       ,req.data_coletado as dataColetado ");
    buf.append("       ,req.hora_coletado as horaColetado ");
    buf.append("       ,req.dt_validade_inicio_prescr as dataValidadeInicioPrescricao ");
    buf.append("       ,req.hr_validade_inicio_prescr as horaValidadeInicioPrescricao ");
    buf.append("       ,req.urgencia as urgencia ");
    buf.append("       ,COALESCE(req.observacao_exame, '') as observacaoExame ");
    buf.append("       ,COALESCE(req.observacao_status, '') as observacaoStatus ");
    buf.append("       ,req.status ");
    buf.append("       ,req.cod_usuario_criacao as codigoUsuarioCriacao ");
    buf.append("       ,req.data_hora_criacao as dataHoraCriacao ");
    buf.append("       ,req.cod_usuario_atualizacao as codigoUsuarioAtualizacao ");
    buf.append("       ,req.data_hora_atualizacao as dataHoraAtualizacao ");
    buf.append("       ,req.cod_usuario_exclusao as codigoUsuarioExclusao ");
    buf.append("       ,req.data_hora_exclusao as dataHoraExclusao ");
    buf.append("       ,req.ativo ");
    buf.append("       ,req.conselho_med_solicitante as conselhoMedicoSolicitante ");
    buf.append("       ,req.nro_conselho_med_solicitante as numeroConselhoMedicoSolicitante ");
    buf.append("       ,req.uf_med_solicitante as ufMedicoSolicitante ");
    buf.append("       ,req.data_solicitacao as dataSolicitacao ");
    buf.append("       ,req.hora_solicitacao as horaSolicitacao ");
    buf.append("       ,req.nm_unidade_atendimento as unidadeAtendimento ");
    buf.append("       ,set.id_setor_posto as idSetorPosto ");
    // A null newborn flag is read as false, and a null newborn name as empty.
    buf.append("       ,COALESCE(req.requisicao_rn, false) as recemNascido ");
    buf.append("       ,COALESCE(req.nome_rn, '') as nomeRecemNascido ");
    // Transcriber text is login, a dash and the user's name, taken from a subquery on the creating
    // user id.
    buf.append("       ,(select a.login || ' - ' || a.funcionario_prestador from sigh.v_usuarios_prestadores a where a.id_usuario = req.cod_usuario_criacao) as transcritor ");
    buf.append("       ,req.numero_guia as numeroGuia ");
    buf.append("       ,req.matricula ");
    buf.append("       ,req.data_validade_matricula as dataValidadeMatricula ");
    buf.append("       ,req.numero_atendimento as numeroAtendimento ");
    buf.append("   from sigh.requisicoes_laboratorios req ");
    buf.append("   left join sigh.unidades uni on req.nm_unidade_atendimento = uni.nm_unidade ");
    buf.append("   left join sigh.setores_postos set on uni.id_unidade = set.cod_unidade ");
    buf.append("  where req.status = ").append(SITUACAO_SIGH_SOLICITADO);
    buf.append("  order by req.numero_prescricao_interno ");
    return ConexaoIntegracaoHospitalServidor.executeQuery(st, buf.toString());
  }


	/**
	 * Posts one exam result to the hospital for an O queue entry. Exams without hospital keys in
	 * their XML, or without a stored result, are skipped with true. Otherwise it builds an HTML
	 * header, appends the HTML report from ResultadosUtil, marks the hospital request as collected
	 * with the sample date, inserts the HTML and commits the hospital connection. Any failure
	 * rolls back the hospital connection, is recorded and returns false.
	 */
	public boolean setResultadoExameRequisicao(String codigoFilial, String codigoRequisicao, String codigoExame, String codigoMaterial, DadosErrosIntegracaoHospital errosEncontrados) throws Exception {
		System.out.println("SetResultadoExameRequisicao / Cod req : " + codigoRequisicao);
		StringBuilder buf = new StringBuilder();
        buf.append(" select exr.exr_integracaohospital ");
        buf.append("       ,req.req_integracaohospital ");
        buf.append("       ,pegaResultadoExame(exr.fil_codigo, exr.req_codigo, exr.exa_codigo, exr.mco_codigo) as exr_resultado ");
        buf.append("       ,exr.exr_datamaterial ");
        buf.append("       ,fil.fil_descricao ");
        buf.append("       ,pac.pac_nome ");
        buf.append("       ,con.con_fantasia ");
        buf.append("       ,exa.exa_descricao ");
        buf.append("       ,exr.exr_datamaterial ");
        buf.append("       ,exr.exr_dataassina ");
        buf.append("       ,mco.mco_descricao ");
        buf.append("   from examerequisicao exr ");
        buf.append("   join requisicao req on exr.fil_codigo = req.fil_codigo and exr.req_codigo = req.req_codigo ");
        buf.append("   join paciente   pac on req.fil_codigo = pac.fil_codigo and req.pac_codigo = pac.pac_codigo ");
        buf.append("   join convenios  con on req.fil_codigo = con.fil_codigo and req.con_codigo = con.con_codigo ");
        buf.append("   join exames     exa on exr.fil_codigo = exa.fil_codigo and exr.exa_codigo = exa.exa_codigo ");
        buf.append("   join materialcoleta  mco on exr.fil_codigo = mco.fil_codigo and exr.mco_codigo = mco.mco_codigo ");
        buf.append("   join filiais_postocoleta fil on exr.fil_codigo = fil.fil_codigo ");
        // Branch, requisition and material are appended unquoted, so they must be numeric text;
        // only the exam code is quoted.
        buf.append("  where exr.fil_codigo = ").append(codigoFilial);
        buf.append("    and exr.req_codigo = ").append(codigoRequisicao);
        buf.append("    and exr.exa_codigo = ").append(getTextoSql(codigoExame));
        buf.append("    and exr.mco_codigo = ").append(codigoMaterial);
        // st2 to st4 are passed to geraResultadoParaWeb, and all of them are closed in finally.
        Statement st             = ConexaoTemporaria.getStatement();
        Statement st2            = ConexaoTemporaria.getStatement();
        Statement st3            = ConexaoTemporaria.getStatement();
        Statement st4            = ConexaoTemporaria.getStatement();
        Statement stConvenioSigh = ConexaoIntegracaoHospitalServidor.getStatement();
        try {
        	ResultSet rs = ConexaoTemporaria.executeQuery(st, buf.toString());
        	if (!rs.next())
        		return false;
        	// Both XML columns are needed: the exam XML for the hospital keys and the requisition
        	// XML for insurance and category.
        	String xml            = rs.getString("exr_integracaohospital");
        	String xmlReq         = rs.getString("req_integracaohospital");
        	if (xml == null || xmlReq == null) {
        		if (debug)
        			System.out.print("\nCriado no evtevex, não deve exportar.");
        		return true;
        	}
            // codigo here is the hospital exam code and codigoPacienteRequisicaoExame is the
            // per-exam request key that the results table uses.
            String codigo                      = StringUtil.getValor(xml, "codigoExame", true);
            String idRequisicao                = StringUtil.getValor(xml, "idRequisicao", true);
            String codigoPacienteRequisicaoExame = StringUtil.getValor(xml, "codigo", true);
            String convenio                    = StringUtil.getValor(xmlReq, "convenio", true);
            String categoria                   = StringUtil.getValor(xmlReq, "categoria", true);
            // The result text comes from pegaResultadoExame in the query.
            String xmlResultado                = rs.getString("exr_resultado");
            String paciente                    = rs.getString("pac_nome");
            String exame                       = rs.getString("exa_descricao");
            String material                    = rs.getString("mco_descricao");
            // Both dates are formatted for the header; the raw timestamp is read again below for
            // the hospital update.
            String dataColeta                  = Funcoes.formataDataEHora(rs.getString("exr_datamaterial"));
            String dataConferencia             = Funcoes.formataDataEHora(rs.getString("exr_dataassina"));
            
            if (debug)
            	System.out.print("Exportando resultado: código = " + (codigo == null ? " " : codigo));
            
            //Se o exame não possuir dados sobre o paciente e requisição, então não deve ser
            //exportado, pois não foi criado pelo SIGH, mas sim manualmente no Evtevex
            if (codigo == null || Funcoes.textoVazio(codigo) || 
            	codigoPacienteRequisicaoExame == null || Funcoes.textoVazio(codigoPacienteRequisicaoExame)) {
            	if (debug)
            		System.out.print("\nCriado no evtevex, não deve exportar.");
            	return true;
            }
            
            // Se o resultado foi apagado do evtevex, tambem devemos ignorar.
            if (Funcoes.textoVazio(xmlResultado)) {
            	if (debug)
            		System.out.println("\nO resultado foi removido do evtevex. O log de integração de resultado será ignorado.");
            	return true;
            }
            
            // Pegando convenio do Sigh
            ResultSet rsConvenio = getInformacoesConvenioCategoria(convenio, categoria, stConvenioSigh);
            
            // Montando o HTML de dados do paciente e requisicao
            buf.setLength(0);
            // The header is a table with patient, insurance, requisition, exam and material, and
            // the collection and sign-off dates.
            buf.append("<table style='float:left' width=100% cellspacing=2 align=left>");
            buf.append("<tr>");
            buf.append("<td><b>Paciente:</b></td><td colspan=3>").append(paciente).append("</td>");
            buf.append("</tr>");
            buf.append("<tr>");
            // When the insurance is not found, its row stays empty and the header is still sent.
            if (rsConvenio.next())
            	buf.append("<td><b>Convênio:</b></td><td colspan=3>").append(rsConvenio.getString("descricaoConvenio")).append("</td>");
            buf.append("</tr>");
            buf.append("<tr>");
            buf.append("<td style='width:110px'><b>Requisição:</b></td><td width=15%>").append(codigoRequisicao).append("</td>");
            buf.append("<td style='width:150px'><b>Exame/Mat.:</b></td><td>").append((exame + " - " + material)).append("</td>");
            buf.append("<tr>");
            buf.append("<td style='width:110px'><b>Data coleta:</b></td><td>").append(dataColeta).append("</td>");
            buf.append("<td style='width:150px'><b>Data conferência:</b></td><td>").append(dataConferencia).append("</td>");
            buf.append("</tr>");
            buf.append("</tr>");
            buf.append("</table>");
            buf.append("<div style='clear:both; margin-top:-5px; border-top:1px solid #000'></div>");
            // This div stays open until the report is appended and the closing tag is added below.
            buf.append("<div style='position: absolute; top:100px'>");

            // Gerando o resultado na forma em HTML
            Map mapa = ResultadosUtil.geraResultadoParaWeb(st2, st3, st4, codigoFilial, codigoRequisicao, codigoExame, codigoMaterial, xmlResultado, true);
            // A null map means the report could not be generated, so the whole operation fails and
            // is rolled back.
            if (mapa == null) {
            	if (debug) System.out.println("Filial = " + codigoFilial + " Requisição = " + codigoRequisicao + " Exame = \"" + codigoExame + "\" Material = " + codigoMaterial + " Resultado (length) = " + xmlResultado.length());
            	throw new Exception("Não foi possível gerar o resultado. Verifique as informações da requisição. Fil.= " + codigoFilial + " Req.= " + codigoRequisicao + " Exa.= " + codigoExame + " Mat.= " + codigoMaterial + ".");
            }
            
            // Juntando o cabecalho HTML ao resultado.
            String resultadoHTML = (String) mapa.get("laudo");
            // Removes XML processing-instruction markers so a leading declaration does not break
            // the HTML. For <?xml version='1.0'?> the remaining text is xml version='1.0'.
            resultadoHTML = resultadoHTML.replace("?>", "");
            resultadoHTML = resultadoHTML.replace("<?", "");
            resultadoHTML = buf.toString() + resultadoHTML;
            resultadoHTML = resultadoHTML + "</div>";
            
            // Configurar data de coleta no Sigh e mudar o status.
            if (debug)
            	System.out.println("Configurando a data de coleta e mudando status...");
            int qtde = 0;
			// The hospital status update runs only when the exam XML has idRequisicao. codigo is
			// parsed as the hospital exam code, which is what setDataColetaSigh filters on.
			if (idRequisicao != null && !Funcoes.textoVazio(idRequisicao))
				qtde = setDataColetaSigh(Integer.parseInt(idRequisicao), Integer.parseInt(codigo), rs.getTimestamp("exr_datamaterial"));

			if (debug)
				System.out.println(qtde + " alterado. Id requisição: " + idRequisicao + ", Cód. paciente: " + codigo);
				// Enviando o resultado para o SIGH.
				if (debug)
					System.out.println("Resultado gerado. Preparando para enviar...");
				if (debug)
	            	System.out.println("Enviando resultado... código:" + codigoPacienteRequisicaoExame + " - Filial:" + codigoFilial + " Req.:" + codigoRequisicao + " Exa.:" + codigoExame + " Mat.:" + codigoMaterial);
	            // The insert joins the status update in the hospital transaction that is committed
	            // right after.
	            setResultadoExameRequisicao(codigoPacienteRequisicaoExame, resultadoHTML, errosEncontrados);
            
            // Confirmando a transação no servidor de integração.
            ConexaoIntegracaoHospitalServidor.arquivaSQL();
            return true;
        } catch (Exception e) {
        	// Rolling back here undoes the status update when the insert fails, so status and
        	// result change together.
        	ConexaoIntegracaoHospitalServidor.anulaSQL();
        	errosEncontrados.errosProcesso.add(new IntegracaoHospitalException(e, null, null, null, e.getMessage(), null, null));
            return false;
        } finally {
        	ConexaoIntegracaoHospitalServidor.fecharStatement(stConvenioSigh);
        	ConexaoTemporaria.fecharStatement(st);
            ConexaoTemporaria.fecharStatement(st2);
            ConexaoTemporaria.fecharStatement(st3);
            ConexaoTemporaria.fecharStatement(st4);
        }
	}

	
	/**
	 * Inserts one HTML result row for the hospital per-exam request key. The key is trimmed and
	 * parsed as a long, so it must be numeric text. Zero inserted rows throw. Every failure is
	 * printed and rethrown so the caller can roll back the hospital transaction.
	 */
	public void setResultadoExameRequisicao(String codPacienteRequisicaoExame, String htmlResultado, DadosErrosIntegracaoHospital errosEncontrados) throws Exception {
		StringBuilder buf = new StringBuilder();
        buf.append(" insert into ");
        buf.append("        sigh.resultados_laboratorios ");
        buf.append("        (cod_paciente_requisicao_exame, resultado_exame) ");
        buf.append("        values (").append(Long.parseLong(codPacienteRequisicaoExame.trim()));
        buf.append("               ,").append(getTextoSql(htmlResultado)).append(") ");
        if (debug) {
        	System.out.println("Invocando comando de insercao do resultado:");
        	System.out.println(buf.toString());
        }
        Statement st = ConexaoIntegracaoHospitalServidor.getStatement();
        try {
        	int qtde = ConexaoIntegracaoHospitalServidor.executeUpdate(st, buf.toString());
        	if (debug) {
        		System.out.println(buf.toString());
        		System.out.println(qtde + " enviado.");
        	}
        	if (qtde == 0) {
        		System.out.println("Não foi possível marcar o exame como tendo resultado.");
        		throw new Exception("Não foi possível marcar o exame como tendo resultado.");
        	}
        } catch (Exception e) {
        	System.out.println("Erro ao enviar resultado: " + e.getMessage());
       		throw e;
        } finally {
            ConexaoIntegracaoHospitalServidor.fecharStatement(st);
        }
	}

	
	@Override
	public void setXML(String xml) {
		// Later hospital queries use the new NomeIntegracao and defaults right away.
		this.xml = xml;
	}


	@Override
	public String getXML() {
		return xml;
	}


	/**
	 * Protocol name used in XML wrappers and in the text searches over exam configuration and exam
	 * XML.
	 */
	public static String getNomeIntegracaoHospital() {
		return "Sigh";
	}


	/**
	 * Opens the configuration dialog, which is modal, so setVisible blocks until it closes. xml
	 * first takes the configuration that was passed in, and takes the dialog's output only when
	 * the user saved, so cancelling keeps xmlConfig.
	 */
	@Override
	public void configurar(Window parent, String xmlConfig, boolean configurarServidor) {
		ConfiguradorIntegracaoSigh conf = new ConfiguradorIntegracaoSigh(parent, configurarServidor);
		conf.setXML(xmlConfig);
		conf.setVisible(true);
		xml = xmlConfig;
		if (conf.ok())
			xml = conf.getXML();
	}

	
	/**
	 * Maps a hospital insurance and category to a local insurance code in the default branch by
	 * text search in con_integracaohospital. The protocolo, codigo and categoria tags must all
	 * appear. The first match wins, and no match throws. Because each pattern includes the closing
	 * tag, codigo 12 matches <codigo>12</codigo> but not <codigo>123</codigo>.
	 */
	private Integer getCodigoConvenioEvtevex(String codigoConvenio, String codigoCategoria) throws Exception {
		StringBuilder buf = new StringBuilder();
		buf.append(" select con_codigo ");
		buf.append("   from convenios ");
		buf.append("  where fil_codigo = ").append(filialPadrao);
		buf.append("    and con_integracaohospital ilike ").append(getTextoSql("%<protocolo>Sigh</protocolo>%"));
		buf.append("    and con_integracaohospital ilike ").append(getTextoSql("%<codigo>" + codigoConvenio + "</" + "codigo" + ">%"));
		buf.append("    and con_integracaohospital ilike ").append(getTextoSql("%<categoria>" + codigoCategoria + "</" + "categoria" + ">%"));
		Statement st = ConexaoTemporaria.getStatement();
		try {
			ResultSet rs = ConexaoTemporaria.executeQuery(st, buf.toString());
			if (!rs.next())
				throw new Exception("O convênio de código \"" + codigoConvenio + "\" e categoria \"" + codigoCategoria + "\" não foi associado ao Evtevex.");
			return rs.getInt("con_codigo");
		} finally {
			ConexaoTemporaria.fecharStatement(st);
		}
		
	}


	/**
	 * Imports pending hospital requests, each row in its own unit on both connections. For each
	 * row it loads the open attendance, maps the insurance, resolves or creates the local patient,
	 * finds or creates the requisition for the prescription, inserts the exam unless it is already
	 * there, and sets the hospital status to 2. An exception rolls back both connections for that
	 * row only, is collected, and the loop moves on. It returns the collected errors, or null when
	 * there are none.
	 */
	private ArrayList<IntegracaoHospitalException> insereExamesRequisicoes(ResultSet rsRequisicoes) {
		StringBuilder bufInsereRequisicao = null;
		StringBuilder bufInsereExame = null;
		HashSet<IntegracaoHospitalException> erros = new HashSet<IntegracaoHospitalException>();
		DadosErrosIntegracaoHospital errosEncontrados = new DadosErrosIntegracaoHospital();
		// Starts at 1 because the first next below already consumed a row, and the while counts
		// the rest. Three rows give 1 plus 2, that is 3.
		int qtdeRequisicoes = 1;
		Statement stPacienteSigh = ConexaoIntegracaoHospitalServidor.getStatement();
		Statement stRequisicao = ConexaoTemporaria.getStatement();
		Statement stExame = ConexaoTemporaria.getStatement();
		Statement stExportaWeb1 = ConexaoTemporaria.getStatement();
		Statement stExportaWeb2 = ConexaoTemporaria.getStatement();
		try {
			// A null or empty result skips everything and returns null.
			if (rsRequisicoes != null && rsRequisicoes.next()) {
				while (rsRequisicoes.next()) {
					qtdeRequisicoes++;
				}
				if (debug) {
					System.out.println("Qtde requisições = " + qtdeRequisicoes);
				}
				// Rewinds so the do-while starts on the first row again, which needs a scrollable
				// result set.
				rsRequisicoes.beforeFirst();
				rsRequisicoes.next();
				bufInsereRequisicao = new StringBuilder("");
				bufInsereRequisicao.append(" insert into requisicao(");
				bufInsereRequisicao.append("             fil_codigo ");
				bufInsereRequisicao.append("            ,req_codigo ");
				bufInsereRequisicao.append("            ,con_codigo ");
				bufInsereRequisicao.append("            ,med_crm ");
				bufInsereRequisicao.append("            ,med_conselho ");
				bufInsereRequisicao.append("            ,med_uf ");
				bufInsereRequisicao.append("            ,pac_codigo ");
				bufInsereRequisicao.append("            ,req_data ");
				bufInsereRequisicao.append("            ,req_urgente ");
				bufInsereRequisicao.append("            ,req_avisarpaciente ");
				bufInsereRequisicao.append("            ,req_imprimirseparado ");
				bufInsereRequisicao.append("            ,req_obs ");
				bufInsereRequisicao.append("            ,req_total ");
				bufInsereRequisicao.append("            ,req_vlrexames ");
				bufInsereRequisicao.append("            ,req_vlrmateriais ");
				bufInsereRequisicao.append("            ,req_hora ");
				bufInsereRequisicao.append("            ,req_gestante ");
				bufInsereRequisicao.append("            ,req_neonato ");
				bufInsereRequisicao.append("            ,req_idade ");
				bufInsereRequisicao.append("            ,req_anomes ");
				bufInsereRequisicao.append("            ,req_quarto ");
				bufInsereRequisicao.append("            ,req_leito ");
				bufInsereRequisicao.append("            ,req_desconto ");
				bufInsereRequisicao.append("            ,req_vlrdesconto ");
				bufInsereRequisicao.append("            ,req_acrescimo ");
				bufInsereRequisicao.append("            ,req_vlracrescimo ");
				bufInsereRequisicao.append("            ,req_telacoleta ");
				bufInsereRequisicao.append("            ,est_codigo ");
				bufInsereRequisicao.append("            ,usr_codigo ");
				bufInsereRequisicao.append("            ,req_datarequisicao ");
				bufInsereRequisicao.append("            ,usr_codabertura ");
				bufInsereRequisicao.append("            ,req_validadeguia ");
				bufInsereRequisicao.append("            ,req_deveguia ");
				bufInsereRequisicao.append("            ,req_excluida ");
				bufInsereRequisicao.append("            ,req_dtfatura ");
				bufInsereRequisicao.append("            ,req_horafatura ");
				bufInsereRequisicao.append("            ,col_codigo ");
				bufInsereRequisicao.append("            ,des_codigo ");
				bufInsereRequisicao.append("            ,req_integracaohospital ");
				bufInsereRequisicao.append("            ,req_guia ");
				bufInsereRequisicao.append("            ,req_matricula ");
				bufInsereRequisicao.append("            ,req_validadecarteira ");
				bufInsereRequisicao.append("            ,req_senhaweb ");
				bufInsereRequisicao.append(") ");
				// 43 placeholders for the 43 columns above, in the same order. The setters below
				// use a running index, so their order must match this column list.
				bufInsereRequisicao.append("  values (?,?,?,?,?,?,?,?,?,?,");
				bufInsereRequisicao.append("          ?,?,?,?,?,?,?,?,?,?,");
				bufInsereRequisicao.append("          ?,?,?,?,?,?,?,?,?,?,");
				bufInsereRequisicao.append("          ?,?,?,?,?,?,?,?,?,?,");
				bufInsereRequisicao.append("          ?,?,?");
				bufInsereRequisicao.append("         ) ");

				bufInsereExame = new StringBuilder();
				bufInsereExame.append(" insert into examerequisicao( ");
				bufInsereExame.append("             fil_codigo ");
				bufInsereExame.append("            ,req_codigo ");
				bufInsereExame.append("            ,exa_codigo ");
				bufInsereExame.append("            ,mco_codigo ");
				bufInsereExame.append("            ,exr_dataetqcoleta ");
				bufInsereExame.append("            ,exr_situacao ");
				bufInsereExame.append("            ,exr_excluido ");
				bufInsereExame.append("            ,exr_obs ");
				bufInsereExame.append("            ,exr_integracaohospital ");
				bufInsereExame.append("            ,usr_codigo ");
				bufInsereExame.append("            ,exr_data ");
				bufInsereExame.append("            ,exr_vlrchexame ");
				bufInsereExame.append("            ,exr_vlrexame ");
				bufInsereExame.append("            ,exr_vlrmaterial ");
				bufInsereExame.append("            ,exr_valorporte ");
				bufInsereExame.append("            ,exr_valorcusto ");
				bufInsereExame.append("            ,exr_porte ");
				bufInsereExame.append("            ,exr_valoruco ");
				bufInsereExame.append("            ,exr_valorchexamerepasse ");
				bufInsereExame.append("            ,exr_valorchrepasse ");
				bufInsereExame.append("            ,exr_valorporterepasse ");
				bufInsereExame.append("            ,exr_valorcustorepasse ");
				bufInsereExame.append("            ,exr_porterepasse ");
				bufInsereExame.append("            ,exr_valorucorepasse ");
				bufInsereExame.append("            ,exr_custosimples ");
				bufInsereExame.append("            ,exr_datacoletar ");
				bufInsereExame.append("            ,usr_codcoletar) ");
				// 27 placeholders for the 27 exam columns, again filled with a running index.
				bufInsereExame.append("     values (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?) ");

				int reqAtual = 1;
				do {
					try {
						// Progress counts request rows, one exam each. After this step the
						// attendance row, the local insurance, the trimmed user code and the local
						// patient are resolved in that order; any of them can throw and abort only
						// this row.
						Laboratorio.setHintIntegracaoHospital("Integrando exame " + (reqAtual++) + " de " + qtdeRequisicoes + ".");

						// -- Pegando os dados do paciente no Sigh
						ResultSet rsDadosPacienteSigh = getInformacoesPacienteSigh(rsRequisicoes.getInt("registroPaciente"), rsRequisicoes.getString("tipoAtendimento"), rsRequisicoes.getString("numeroAtendimento"), stPacienteSigh, errosEncontrados);

						// -- Pega o convenio no Evtevex
						Integer codigoConvenioEvtevex = getCodigoConvenioEvtevex(rsDadosPacienteSigh.getString("codigoConvenioPaciente"), rsDadosPacienteSigh.getString("codigoCategoriaPaciente"));

						// -- Pegando o código do usuário
						String codigoUsuarioEvtevex = getCodigoUsuarioEvtevex();
						// Cut to 20 characters before it is used in the user columns.
						if (codigoUsuarioEvtevex != null) {
							codigoUsuarioEvtevex = substring(codigoUsuarioEvtevex, 20);
						}

						// ----- Pegando o código do paciente
						Integer codigoPacienteEvtevex = getCodigoPacienteEvtevex(rsDadosPacienteSigh, codigoConvenioEvtevex, codigoUsuarioEvtevex, rsRequisicoes.getBoolean("recemNascido"), rsRequisicoes.getString("nomeRecemNascido"));

						Integer codigoRequisicao = null;

						// --- Procurando a requisição da prescrição -----------------------------
						StringBuilder bufReq = new StringBuilder();
						// Looks for a live local requisition in the default branch that either
						// carries this prescription number or has an empty codigo for the same
						// attendance id. Prescription 77 gives the pattern %<codigo>77</codigo>%,
						// so exams of one prescription gather in one requisition.
						bufReq.append(" select req_codigo ");
						bufReq.append("   from requisicao ");
						bufReq.append("  where fil_codigo = ").append(filialPadrao);
						bufReq.append("    and (req_integracaohospital ilike ").append(getTextoSql("%<codigo>" + rsRequisicoes.getString("numeroPrescricaoInterno") + "</" + "codigo" + ">%"));

						// ou uma requisição sem prescrição do mesmo atendimento
						bufReq.append("    or req_integracaohospital ilike ").append(getTextoSql("%<codigo></codigo>%<idAten>" + rsDadosPacienteSigh.getString("idAtendimentoPaciente") + "</" + "idAten" + ">%")).append(" )");

						// Requisitions marked deleted are not reused; a new one is created
						// instead.
						bufReq.append("    and req_excluida = false ");
						ResultSet rsReq = ConexaoTemporaria.executeQuery(stRequisicao, bufReq.toString());

						if (debug) {
							System.out.println("Validando requisicao da prescricao " + rsRequisicoes.getString("numeroPrescricaoInterno"));
						}

						// Se não tiver uma requisição com esta prescrição insiro uma no Evtevex
						if (!rsReq.next()) {

							// A new requisition number comes from the branch sequence through
							// DBUtil.getSequencia and must be numeric.
							codigoRequisicao = Integer.parseInt(DBUtil.getSequencia(stRequisicao, "requisicao", filialPadrao));

							if (debug) {
								System.out.println("Inserindo requisicao " + codigoRequisicao);
							}

							PreparedStatement prst = ConexaoTemporaria.getPreparedStatement(bufInsereRequisicao.toString());

							try {
								int i = 1;
								prst.setInt(i++, Integer.parseInt(filialPadrao));
								prst.setInt(i++, codigoRequisicao);
								prst.setInt(i++, codigoConvenioEvtevex);
								String numMed = rsRequisicoes.getString("numeroConselhoMedicoSolicitante");
								if (numMed != null) {
									numMed = substring(numMed, 10);
								}
								String conMed = rsRequisicoes.getString("conselhoMedicoSolicitante");
								if (conMed != null) {
									conMed = substring(conMed, 7);
								}
								String ufMed = rsRequisicoes.getString("ufMedicoSolicitante");
								if (ufMed != null) {
									ufMed = substring(ufMed, 2);
								}
								// The SIGH doctor is used only when number, council and state are
								// all present and the doctor is already registered in Evtevex.
								// Otherwise the three values come from the NumeroMedico,
								// ConselhoMedico and UFMedico tags of this.xml.
								if (Funcoes.textoVazio(numMed) || Funcoes.textoVazio(conMed) || Funcoes.textoVazio(ufMed) || !isMedicoCadastradoEvtevex(conMed, ufMed, numMed)) {
									// The configured default doctor fills the three doctor columns
									// whenever the request's doctor is incomplete or unknown
									// locally.
									prst.setString(i++, StringUtil.getValor(this.xml, "NumeroMedico", true));
									prst.setString(i++, StringUtil.getValor(this.xml, "ConselhoMedico", true));
									prst.setString(i++, StringUtil.getValor(this.xml, "UFMedico", true));
								} else {
									prst.setString(i++, numMed);
									prst.setString(i++, conMed);
									prst.setString(i++, ufMed);
								}
								prst.setInt(i++, codigoPacienteEvtevex);
								prst.setDate(i++, rsRequisicoes.getDate("dataSolicitacao"));
								// req_urgente is true only for INT attendances.
								prst.setBoolean(i++, !rsRequisicoes.getString("tipoAtendimento").equalsIgnoreCase("INT") ? false : true);
								prst.setBoolean(i++, false); // Aviso paciente
								prst.setBoolean(i++, false); // imprime separado

								// Status note, exam note and transcriber are joined, each note
								// followed by a newline, and the result is cut to 500 characters.
								String obs = rsRequisicoes.getString("observacaoStatus") == null ? "" : StringUtil.tratarUnicode(rsRequisicoes.getString("observacaoStatus")) + "\n";
								obs += rsRequisicoes.getString("observacaoExame") == null ? "" : StringUtil.tratarUnicode(rsRequisicoes.getString("observacaoExame")) + "\n";
								obs += rsRequisicoes.getString("transcritor") == null ? "" : "Transcritor: " + StringUtil.tratarUnicode(rsRequisicoes.getString("transcritor")) + ".";
								prst.setString(i++, substring(obs, 500));
								prst.setDouble(i++, 0.0D); // total
								prst.setDouble(i++, 0.0D); // vlr exames
								prst.setDouble(i++, 0.0D); // vlr materiais
								prst.setTime(i++, rsRequisicoes.getTime("horaSolicitacao"));
								prst.setBoolean(i++, false); // gestante
								prst.setBoolean(i++, rsRequisicoes.getBoolean("recemNascido"));
								// Age and year/month unit are derived from the attendance birth
								// date formatted dd/MM/yyyy. parseInt needs calculaIdade to return
								// digits.
								prst.setInt(i++, Integer.parseInt(Funcoes.calculaIdade(Funcoes.formataData("dd/MM/yyyy", rsDadosPacienteSigh.getDate("dataNascimentoPaciente")), false)));
								prst.setString(i++, "" + Funcoes.calculaAnoMes(Funcoes.formataData("dd/MM/yyyy", rsDadosPacienteSigh.getDate("dataNascimentoPaciente"))) + "");

								// Room and bed are cut to 5 characters, and null stays null.
								if (rsDadosPacienteSigh.getString("quartoPaciente") != null) {
									String quarto = rsDadosPacienteSigh.getString("quartoPaciente");

									quarto = substring(quarto, 5);

									prst.setString(i++, quarto); // quarto
								} else {
									prst.setString(i++, null); // quarto
								}
								if (rsDadosPacienteSigh.getString("leitoPaciente") != null) {
									String leito = rsDadosPacienteSigh.getString("leitoPaciente");

									leito = substring(leito, 5);
									prst.setString(i++, leito); // leito
								} else {
									prst.setString(i++, null); // leito
								}
								prst.setDouble(i++, 0.0D); // desconto
								prst.setDouble(i++, 0.0D); // vlr desconto
								prst.setDouble(i++, 0.0D); // acrescimo
								prst.setDouble(i++, 0.0D); // vlr acrescimo
								prst.setBoolean(i++, false); // tela coleta
								// The current station code goes into est_codigo and must be
								// numeric text.
								prst.setInt(i++, Integer.parseInt(Variaveis.codigoEstacao));
								prst.setString(i++, codigoUsuarioEvtevex);
								prst.setDate(i++, rsRequisicoes.getDate("dataHoraCriacao"));
								prst.setString(i++, codigoUsuarioEvtevex);
								prst.setDate(i++, null); // Validade Guia
								prst.setBoolean(i++, false); // dev guia
								prst.setBoolean(i++, false); // excluida
								prst.setDate(i++, rsRequisicoes.getDate("dataSolicitacao"));
								prst.setTime(i++, rsRequisicoes.getTime("horaSolicitacao"));
								// The collection place and the destination are both matched by
								// hospital unit name against local descriptions. When neither
								// matches, the insurance defaults are used.
								String coleta = getColetaEvtevex(rsRequisicoes.getString("unidadeAtendimento"));
								if (coleta == null || coleta.equals("")) {
									coleta = getColetaPadraoConvenio(codigoConvenioEvtevex, filialPadrao);
								}
								prst.setString(i++, coleta);

								String destino = getDestinoEvtevex(rsRequisicoes.getString("unidadeAtendimento"));
								if (destino == null || destino.equals("")) {
									destino = getDestinoPadraoConvenio(codigoConvenioEvtevex, filialPadrao);
								}
								prst.setString(i++, destino);

								// Requisition XML for imported requisitions. insereExamePaciente
								// later reads convenio, categoria, tipo, codigo and setor from it,
								// and the search above reads codigo and idAten.
								XMLStringBuilder xml = new XMLStringBuilder();
								xml.abrir("xmlreqhosp");
								xml.escrever("protocolo", ProtocoloIntegracaoHospital.SIGH.getNome());
								xml.escrever("codigo", rsRequisicoes.getString("numeroPrescricaoInterno"));
								xml.escrever("categoria", rsDadosPacienteSigh.getString("codigoCategoriaPaciente"));
								xml.escrever("convenio", rsDadosPacienteSigh.getString("codigoConvenioPaciente"));
								xml.escrever("tipo", rsRequisicoes.getString("tipoAtendimento"));
								xml.escrever("idAten", rsDadosPacienteSigh.getString("idAtendimentoPaciente"));
								xml.escrever("setor", rsRequisicoes.getString("idSetorPosto"));
								xml.fechar("xmlreqhosp");
								prst.setString(i++, xml.getXML());
								prst.setString(i++, rsRequisicoes.getString("numeroGuia")); // Num Guia
								prst.setString(i++, rsRequisicoes.getString("matricula")); // Matricula
								prst.setDate(i++, rsRequisicoes.getDate("dataValidadeMatricula")); // vali. Carteira
								prst.setString(i++, Funcoes.gerarSenhaWeb());

								if (debug) {
									System.out.println(prst);
								}
								// Zero inserted rows throws, which rolls back this request row.
								int qtde = prst.executeUpdate();
								if (qtde == 0) {
									throw new Exception("A requisição não foi criada.");
								}

								// The new requisition is handed to Util.exportaWebRequisicao with
								// the two statements reserved for it.
								Util.exportaWebRequisicao(filialPadrao, codigoRequisicao.toString(), stExportaWeb1, stExportaWeb2, true);

							} finally {
								prst.close();
							}
						} else {
							// An existing requisition is reused as it is; its header columns are
							// not updated.
							codigoRequisicao = rsReq.getInt("req_codigo");
							if (debug) {
								System.out.println("Atualizando requisicao " + codigoRequisicao);
							}
						}
						// Counts live exams of the requisition that already carry this hospital
						// exam code. More than one match is ambiguous and fails the row.
						StringBuilder bufExame = new StringBuilder();
						bufExame.append(" select exa_codigo ");
						bufExame.append("       ,mco_codigo ");
						bufExame.append("   from examerequisicao ");
						bufExame.append("  where fil_codigo = ").append(filialPadrao);
						bufExame.append("    and req_codigo = ").append(codigoRequisicao);
						bufExame.append("    and exr_integracaohospital ilike ").append(getTextoSql("%<codigoExame>" + rsRequisicoes.getString("codigoExame") + "</" + "codigoExame" + ">%"));
						bufExame.append("    and exr_excluido = false ");
						ResultSet rsExame = ConexaoTemporaria.executeQuery(stExame, bufExame.toString());
						int qtde = 0;
						while (rsExame.next()) {
							qtde++;
						}
						if (qtde > 1) {
							throw new Exception("O código " + rsRequisicoes.getString("codigoExame") + " (SIGH) foi associado a mais de um exame x material no Evtevex.");
						}

						// With exactly one match the insert is skipped and only the hospital
						// status update below runs, so a row that was imported but not confirmed
						// is completed.
						rsExame.beforeFirst();
						if (!rsExame.next()) { // EXAME AINDA NÃO ENVIADO
							// *** Tratando o exame
							// --- Pegando o código do exame e do material ---
							bufExame.setLength(0);
							// Finds the local exam and material configured for the hospital code,
							// accepting codExame with this protocol or a bare Codigo tag. Ordering
							// by emc_default descending puts the default material first, and only
							// that first row is used.
							bufExame.append(" select exa_codigo ");
							bufExame.append("       ,mco_codigo ");
							bufExame.append("   from examematcoleta ");
							bufExame.append("  where fil_codigo = ").append(filialPadrao);
							bufExame.append("    and ((emc_xmlintegrahospital ilike ").append(getTextoSql("%<codExame>" + rsRequisicoes.getString("codigoExame") + "</" + "codExame" + ">%"));
							bufExame.append("    and emc_xmlintegrahospital ilike ").append(getTextoSql("%<protocolo>" + getNomeIntegracaoHospital() + "</" + "protocolo" + ">%") + ") ");
							bufExame.append("        or emc_xmlintegrahospital ilike ").append(getTextoSql("%<Codigo>" + rsRequisicoes.getString("codigoExame") + "</" + "Codigo" + ">%") + ") ");
							bufExame.append("  order by emc_default desc ");
							rsExame = ConexaoTemporaria.executeQuery(stExame, bufExame.toString());
							if (!rsExame.next()) {
								throw new Exception("Exame \"" + rsRequisicoes.getString("codigoExame") + "\" não foi associado ao Evtevex.");
							}

							if (debug) {
								System.out.println("Inserindo exame do sigh " + rsRequisicoes.getString("codigoExame"));
							}

							String codigoExame = rsExame.getString("exa_codigo");
							if (codigoExame != null) {
								// The local exam code is cut to 5 characters.
								codigoExame = substring(codigoExame, 5);
							}
							Integer codigoMaterialColeta = rsExame.getInt("mco_codigo");

							// *** Inserindo o exame
							PreparedStatement prst = ConexaoTemporaria.getPreparedStatement(bufInsereExame.toString());
							try {
								// The hospital status is mapped to a local situation and cut to
								// one character.
								String situacaoEvtevex = getSituacaoExameEvtevex(rsRequisicoes.getInt("status"));
								if (situacaoEvtevex != null) {
									situacaoEvtevex = substring(situacaoEvtevex, 1);
								}

								String observacao = rsRequisicoes.getString("observacaoExame");
								if (observacao != null) {
									observacao = substring(observacao, 500);
								}
								Calendar auxDataColeta = null;
								// Date and time are combined only when both exist: the hours and
								// minutes of the time are added to the date. A date at midnight
								// with a time of 14:35 gives 14:35 on that day, and the seconds
								// are dropped.
								if (rsRequisicoes.getDate("dataColetado") != null && rsRequisicoes.getTime("horaColetado") != null) {
									auxDataColeta = GregorianCalendar.getInstance();
									auxDataColeta.setTime(rsRequisicoes.getDate("dataColetado"));

									Calendar auxHoraColeta = GregorianCalendar.getInstance();
									auxHoraColeta.setTime(rsRequisicoes.getTime("horaColetado"));

									auxDataColeta.add(Calendar.HOUR_OF_DAY, auxHoraColeta.get(Calendar.HOUR_OF_DAY));
									auxDataColeta.add(Calendar.MINUTE, auxHoraColeta.get(Calendar.MINUTE));
								}

								int i = 1;
								// Prices the exam from material, exam and insurance data; the
								// values read from dadosExame below are taken after this call.
								DadosMaterial dadosMaterial = ExameUtil.getDadosMaterial(filialPadrao, codigoMaterialColeta.intValue());
								DadosExames dadosExame = ExameUtil.getDadosExame(filialPadrao, codigoExame, dadosMaterial);
								DadosConvenios dadosConvenio = ConvenioUtil.getDadosConvenios(filialPadrao, codigoConvenioEvtevex.intValue());
								ExameUtil.calculaPrecoExame(filialPadrao, dadosExame, dadosMaterial, dadosConvenio, false, true, false, null, null, Integer.valueOf(Integer.parseInt(dadosExame.getCodMetodo())));

								// Import-time exam XML. codigoExame is the hospital exam code,
								// codigo the per-exam request key and idRequisicao the request id;
								// result posting and status updates read them later.
								XMLStringBuilder xml = new XMLStringBuilder();
								xml.abrir("xmlexareqhosp");
								xml.escrever("protocolo", ProtocoloIntegracaoHospital.SIGH.getNome());
								xml.escrever("codigoExame", rsRequisicoes.getString("codigoExame"));
								xml.escrever("codigo", rsRequisicoes.getString("codigoPacienteRequisicaoExame"));
								xml.escrever("idRequisicao", rsRequisicoes.getString("idRequisicao"));
								xml.fechar("xmlexareqhosp");

								prst.setInt(i++, Integer.parseInt(filialPadrao));
								prst.setInt(i++, codigoRequisicao);
								prst.setString(i++, codigoExame);
								prst.setInt(i++, codigoMaterialColeta);
								prst.setDate(i++, auxDataColeta == null ? null : new Date(auxDataColeta.getTimeInMillis()));

								if (situacaoEvtevex != null) {
									// X is stored as a null situation with the deleted flag true;
									// any other situation is stored as it is, with the flag false.
									prst.setString(i++, situacaoEvtevex.equalsIgnoreCase("X") ? null : situacaoEvtevex);
									prst.setBoolean(i++, situacaoEvtevex.equalsIgnoreCase("X") ? true : false);
								}
								prst.setString(i++, observacao);
								prst.setString(i++, xml.getXML());
								prst.setString(i++, codigoUsuarioEvtevex);
								prst.setDate(i++, new Date(new java.util.Date().getTime()));
								prst.setDouble(i++, dadosExame.getValorCH().doubleValue()); // valor ch exame
								prst.setDouble(i++, dadosExame.getValorExame().doubleValue()); // valor exame
								prst.setDouble(i++, dadosExame.getValorMaterial().doubleValue()); // total material
								prst.setDouble(i++, dadosExame.getValorPorte().doubleValue()); // valor total porte
								prst.setDouble(i++, dadosExame.getCusto().doubleValue()); // custo
								prst.setString(i++, dadosExame.getPorte()); // porte
								prst.setDouble(i++, 0.0D); // uco
								prst.setDouble(i++, 0.0D); // ch exame repasse
								prst.setDouble(i++, 0.0D); // ch repasse
								prst.setDouble(i++, 0.0D); // porte repasse
								prst.setDouble(i++, 0.0D); // custo repasse
								prst.setString(i++, null); // porte repasse
								prst.setDouble(i++, 0.0D); // uco repasse
								prst.setDouble(i++, requisicaoService.valorExameCustoSimples(codigoExame, codigoMaterialColeta.intValue(), filialPadrao).doubleValue());
								prst.setDate(i++, new Date(new java.util.Date().getTime()));
								prst.setString(i++, codigoUsuarioEvtevex);

								qtde = prst.executeUpdate();

								// The situation log is written before the row count is checked.
								DBUtil.gravaLogSituacaoExameRequisicaoConexaoTemporaria(
										filialPadrao,
										codigoRequisicao.toString(),
										codigoExame,
										codigoMaterialColeta.toString(),
										situacaoEvtevex);

								if (qtde == 0) {
									throw new Exception("O exame não foi inserido.");
								}
							} finally {
								prst.close();
							}
						}

						// Atualizando o status no sigh
						ConexaoIntegracaoHospitalServidor.abrirTransacao();
						// The hospital status moves to in progress for this request exam. An
						// exception is rethrown with the request id added.
						try {
							qtde = atualizaExameRequisicaoSigh(rsRequisicoes.getInt("idRequisicao"), rsRequisicoes.getInt("codigoPacienteRequisicaoExame"), SITUACAO_SIGH_EM_ANDAMENTO);
						} catch (Exception e) {
							throw new Exception(e.getMessage() + "\nNão foi possível atualizar o status da requisição \"" + rsRequisicoes.getInt("idRequisicao") + "\" no Sigh.");
						}
						// Zero rows updated in SIGH counts as a failure, so the Evtevex inserts for
						// this row are discarded too.
						if (qtde == 0) {
							throw new Exception("Não foi possível atualizar o status da requisição \"" + rsRequisicoes.getInt("idRequisicao") + "\" no Sigh.");
						}
						// The hospital connection is committed first and then the local one.
						ConexaoIntegracaoHospitalServidor.arquivaSQL();
						ConexaoTemporaria.arquivaSQL();
					} catch (Exception e) {
						if (debug) {
							System.out.println(e.getMessage());
							e.printStackTrace();
						}
						// Errors are collected per request row; the loop then moves on to the next
						// row.
						erros.add(new IntegracaoHospitalException(e, null, null, null, e.getMessage(), null, null));
						try {
							ConexaoIntegracaoHospitalServidor.anulaSQL();
							ConexaoTemporaria.anulaSQL();
						} catch (SQLException e1) {
							// não faz nada
						}
					}
				} while (rsRequisicoes.next());
			}
		} catch (SQLException sqle) {
			// A SQL error outside the per-row try, such as during counting or rewinding, ends the
			// whole import.
			erros.add(new IntegracaoHospitalException(sqle, null, null, null, sqle.getMessage(), null, null));
		} finally {
			ConexaoIntegracaoHospitalServidor.fecharStatement(stPacienteSigh);
			ConexaoTemporaria.fecharStatement(stExame);
			ConexaoTemporaria.fecharStatement(stRequisicao);
			ConexaoTemporaria.fecharStatement(stExportaWeb1);
			ConexaoTemporaria.fecharStatement(stExportaWeb2);
		}

		ArrayList<IntegracaoHospitalException> aux = new ArrayList<IntegracaoHospitalException>();
		if (erros != null) {
			Iterator<IntegracaoHospitalException> it = erros.iterator();
			while (it.hasNext()) {
				aux.add(it.next());
			}
		}
		// null instead of an empty list tells the caller there were no errors.
		return !aux.isEmpty() ? aux : null;
	}


	/**
	 * Default destination of a local insurance in the branch, or null when the insurance is not
	 * found. Integer.valueOf throws for a non-numeric branch.
	 */
	private static String getDestinoPadraoConvenio(Integer codigoConvenio, String filial) throws SQLException {
		StringBuilder buf = new StringBuilder();
		buf.append("select des_codigo ");
		buf.append("from convenios ");
		buf.append("where fil_codigo = ").append(Integer.valueOf(filial)).append(" ");
		buf.append("and con_codigo = ").append(codigoConvenio).append(" ");

		Statement st = ConexaoTemporaria.getStatement();
		try {
			ResultSet rs = ConexaoTemporaria.executeQuery(st, buf);
			if (!rs.next()) return null;
			return rs.getString("des_codigo");
		} finally {
			ConexaoTemporaria.fecharStatement(st);
		}
	}


	/**
	 * Default collection place of a local insurance in the branch, or null when it is not found.
	 * The query follows the same shape as getDestinoPadraoConvenio.
	 */
	private static String getColetaPadraoConvenio(Integer codigoConvenio, String filial) throws SQLException {
		StringBuilder buf = new StringBuilder();
		buf.append("select col_codigo ");
		buf.append("from convenios ");
		buf.append("where fil_codigo = ").append(Integer.valueOf(filial)).append(" ");
		buf.append("and con_codigo = ").append(codigoConvenio).append(" ");

		Statement st = ConexaoTemporaria.getStatement();
		try {
			ResultSet rs = ConexaoTemporaria.executeQuery(st, buf);
			if (!rs.next()) return null;
			return rs.getString("col_codigo");
		} finally {
			ConexaoTemporaria.fecharStatement(st);
		}
	}


	/**
	 * Matches a collection place by description with ilike and no wildcards, which is a
	 * case-insensitive whole match. A description that textoVazio treats as empty becomes SQL null
	 * and matches nothing, so the caller falls back to the insurance default.
	 */
	private String getColetaEvtevex(String descricaoColeta) throws SQLException {
		StringBuilder buf = new StringBuilder();
		buf.append(" select col_codigo as codigo ");
		buf.append("   from coletas ");
		buf.append("  where col_descricao ilike ").append(getTextoSql(descricaoColeta));
		buf.append("    and fil_codigo = ").append(filialPadrao);

		Statement st = ConexaoTemporaria.getStatement();
		try {
			ResultSet rs = ConexaoTemporaria.executeQuery(st, buf);
			if (!rs.next()) return null;
			return rs.getString("codigo");
		} finally {
			ConexaoTemporaria.fecharStatement(st);
		}
	}


	/**
	 * Same matching as getColetaEvtevex, applied to destinations in the default branch.
	 */
	private String getDestinoEvtevex(String descricaoDestino) throws SQLException {
		StringBuilder buf = new StringBuilder();
		buf.append(" select des_codigo as codigo ");
		buf.append("   from destino ");
		buf.append("  where des_descricao ilike ").append(getTextoSql(descricaoDestino));
		buf.append("    and fil_codigo = ").append(filialPadrao);

		Statement st = ConexaoTemporaria.getStatement();
		try {
			ResultSet rs = ConexaoTemporaria.executeQuery(st, buf);
			if (!rs.next()) return null;
			return rs.getString("codigo");
		} finally {
			ConexaoTemporaria.fecharStatement(st);
		}
	}


	/**
	 * Counts doctors in the default branch with this CRM, council and UF; any count above zero
	 * gives true. The values are quoted through getTextoSql, so empty parts become null and match
	 * nothing.
	 */
	private boolean isMedicoCadastradoEvtevex(String conselhoMedico, String ufMedico, String numeroMedico) throws SQLException {
		StringBuilder buf = new StringBuilder();
		buf.append(" select count(1) as qtde ");
		buf.append("   from medico ");
		buf.append("  where fil_codigo = ").append(filialPadrao);
		buf.append("    and med_crm = ").append(getTextoSql(numeroMedico));
		buf.append("    and med_conselho = ").append(getTextoSql(conselhoMedico));
		buf.append("    and med_uf = ").append(getTextoSql(ufMedico));

		Statement st = ConexaoTemporaria.getStatement();
		try {
			ResultSet rs = ConexaoTemporaria.executeQuery(st, buf);
			if (rs.next()) {
				if (rs.getInt("qtde") > 0) return true;
				if (debug) System.out.println("O médico de Conselho = \"" + conselhoMedico + "\", UF = \"" + ufMedico + "\" e número = \"" + numeroMedico + " não está cadastrado no Evtevex.");
				return false;
			}
		} finally {
			ConexaoTemporaria.fecharStatement(st);
		}
		if (debug) System.out.println("O médico de Conselho = \"" + conselhoMedico + "\", UF = \"" + ufMedico + "\" e número = \"" + numeroMedico + " não está cadastrado no Evtevex.");
		return false;
	}


	/**
	 * Sets the status of one exam of a hospital request and returns the number of rows updated. It
	 * filters on the per-exam request key and runs inside whatever hospital transaction the caller
	 * opened.
	 */
	private int atualizaExameRequisicaoSigh(Integer idRequisicao, Integer codPacienteReqExame, Integer situacao) throws SQLException {
		StringBuilder buf = new StringBuilder();
		buf.append(" update sigh.requisicoes_laboratorios ");
		buf.append("    set status = ").append(situacao);
		buf.append("  where id_requisicao_laboratorio = ").append(idRequisicao);
		buf.append("    and cod_paciente_requisicao_exame = ").append(codPacienteReqExame);

		Statement st = ConexaoIntegracaoHospitalServidor.getStatement();
		try {
			return ConexaoIntegracaoHospitalServidor.executeUpdate(st, buf);
		} finally {
			ConexaoIntegracaoHospitalServidor.fecharStatement(st);
		}
	}


	/**
	 * Returns false only when the exam row is not found in Evtevex. A null XML or a missing
	 * codigoExame or idRequisicao returns true, and so does an update in SIGH that matched zero
	 * rows.
	 */
	private boolean setDataColeta(String codigoFilial, String codigoRequisicao, String codigoExame, String codigoMaterial) throws Exception {
		// Marks the hospital request exam as collected with the local sample timestamp and commits
		// the hospital connection right away, without a rollback path of its own.
		StringBuilder buf = new StringBuilder();
		buf.append(" select exr.exr_integracaohospital ");
		buf.append("       ,exr.exr_datamaterial ");
		buf.append(" \t\t\t ,req.req_integracaohospital ");
		buf.append("   from examerequisicao exr ");
		buf.append("   join requisicao req on exr.fil_codigo = req.fil_codigo and exr.req_codigo = req.req_codigo ");
		buf.append("  where exr.fil_codigo = ").append(codigoFilial);
		buf.append("    and exr.req_codigo = ").append(codigoRequisicao);
		buf.append("    and exr.exa_codigo = ").append(getTextoSql(codigoExame));
		buf.append("    and exr.mco_codigo = ").append(codigoMaterial);
		
		Statement st = ConexaoTemporaria.getStatement();
		try {
			ResultSet rs = ConexaoTemporaria.executeQuery(st, buf.toString());
			if (!rs.next()) return false;
			String xml = rs.getString("exr_integracaohospital");
			if (xml == null) return true;
			String codigo = StringUtil.getValor(xml, "codigoExame", true);
			String idRequisicao = StringUtil.getValor(xml, "idRequisicao", true);
			if (Funcoes.textoVazio(codigo) || Funcoes.textoVazio(idRequisicao)) return true;
			int qtde = setDataColetaSigh(Integer.parseInt(idRequisicao), Integer.parseInt(codigo), rs.getTimestamp("exr_datamaterial"));
			if (qtde == 0 && debug) System.out.println("Não foi possível atualizar a situação (sigh) para coletado. Id.: " + idRequisicao + ", Exame: " + codigo + ". O exame pode ter sido excluído do SIGH.");
			ConexaoIntegracaoHospitalServidor.arquivaSQL();
			return true;
		} finally {
			ConexaoTemporaria.fecharStatement(st);
		}
	}


	/**
	 * Writes the collection date and time, split from one timestamp as yyyy-MM-dd and HH:mm:ss,
	 * and sets status 3. A null timestamp sets both columns to null but still sets status 3. It
	 * filters on codigo_exame, whereas atualizaExameRequisicaoSigh filters on the per-exam request
	 * key.
	 */
	private int setDataColetaSigh(Integer idRequisicao, Integer codPacienteReqExame, java.util.Date dataColeta) throws SQLException {
		StringBuilder buf = new StringBuilder();
		buf.append(" update sigh.requisicoes_laboratorios ");
		buf.append("    set data_coletado = ").append(dataColeta == null ? "null" : getTextoSql(Funcoes.formataData("yyyy-MM-dd", dataColeta)));
		buf.append("       ,hora_coletado = ").append(dataColeta == null ? "null" : getTextoSql(Funcoes.formataData("HH:mm:ss", dataColeta)));
		buf.append("       ,status = ").append(SITUACAO_SIGH_COLETADO);
		buf.append("  where id_requisicao_laboratorio = ").append(idRequisicao);
		buf.append("    and codigo_exame = ").append(codPacienteReqExame);

		Statement st = ConexaoIntegracaoHospitalServidor.getStatement();
		try {
			return ConexaoIntegracaoHospitalServidor.executeUpdate(st, buf);
		} finally {
			ConexaoIntegracaoHospitalServidor.fecharStatement(st);
		}
	}


	/**
	 * Maps a SIGH status to a Evtevex one: 1 and 2 give "T", 3 gives "", 4 gives "X", and any other
	 * value gives null. Callers must tell "" apart from null.
	 */
	private String getSituacaoExameEvtevex(int situacaoSigh) {
		// intValue is compared because the constants are Integer objects.
		if (situacaoSigh == SITUACAO_SIGH_SOLICITADO.intValue()) return "T";
		else if (situacaoSigh == SITUACAO_SIGH_EM_ANDAMENTO.intValue()) return "T";
		else if (situacaoSigh == SITUACAO_SIGH_COLETADO.intValue()) return "";
		else if (situacaoSigh == SITUACAO_SIGH_CANCELADO.intValue()) return "X";
		return null;
	}


	/**
	 * Local user code from the UsuarioEvtevex tag, used as creator of imported patients,
	 * requisitions and exams.
	 */
	private String getCodigoUsuarioEvtevex() {
		return StringUtil.getValor(xml, "UsuarioEvtevex", true);
	}


	/**
	 * Reads the newborn's birth date and sex from the hospital newborn control table, by the
	 * mother's patient id and the newborn name. A null id returns null. The result set is not
	 * advanced and belongs to st.
	 */
	private ResultSet getDadosRecemNascidoSigh(Integer codigoPaciente, String nomeRecemNascido, Statement st) throws SQLException {
		if (codigoPaciente == null) return null;
		StringBuilder buf = new StringBuilder();
		buf.append(" select data_nasc_rn as dataNascimento ");
		buf.append("       ,cod_sexo_rn as sexo ");
		buf.append("   from sigh.controles_recens_natos ");
		buf.append("  where cod_paciente = ").append(codigoPaciente);
		buf.append("    and nm_rn = ").append(getTextoSql(nomeRecemNascido));
		return ConexaoIntegracaoHospitalServidor.executeQuery(st, buf.toString());
	}


	/**
	 * Verifica se o paciente existe. Se não existir, realiza a inclusão do mesmo
	 * apartir dos dados do Sigh e retorna o codigo do paciente. 
	 */
	private Integer getCodigoPacienteEvtevex(ResultSet rsDadosPacienteSigh, Integer codigoConvenio, 
										   String codigoUsuario, boolean isRecemNascido, String nomeRecemNascido) throws Exception {
		// Resolution order for a newborn: a local patient with matching mother and newborn names,
		// otherwise a new patient built from hospital newborn data. For any other patient: a local
		// patient linked to this registration with no newborn requisition, then a local patient
		// with the same CPF, which is then linked, then a new patient built from attendance data.
		// Both insert paths take the code from the branch sequence and export the patient to the
		// web module.
		StringBuilder buf = new StringBuilder();
		
		Statement st = ConexaoTemporaria.getStatement();
		Statement stRecemNascido = ConexaoIntegracaoHospitalServidor.getStatement();;
		Statement stExportaWeb = ConexaoTemporaria.getStatement();
		try {
			if ( isRecemNascido ) {
				buf.append(" select pac_codigo 									");
				buf.append("   from paciente 									");
				buf.append("  where fil_codigo = ").append(filialPadrao);
				// Mother and newborn names are compared with ilike and no wildcards, so the match
				// is case-insensitive but whole.
				buf.append("	and pac_mae ilike "   + getTextoSql(rsDadosPacienteSigh.getString("nomePaciente")));
				buf.append("	and pac_nome ilike "  + getTextoSql(nomeRecemNascido));
				ResultSet rs = ConexaoTemporaria.executeQuery(st, buf.toString());
				if ( rs.next() ) {
					return rs.getInt("pac_codigo"); 
				} else {
					ResultSet rsRn = getDadosRecemNascidoSigh(rsDadosPacienteSigh.getInt("codigoPaciente"), nomeRecemNascido, stRecemNascido);
					if ( !rsRn.next() ) {
						throw new Exception("Dados do recém nascido não encontrados - \"" + nomeRecemNascido + "\".");
					}
					
					StringBuilder bufCod = new StringBuilder();
					// The sequence name is built from the branch, so branch 3 uses
					// paciente_3_sequence.
					bufCod.append("select nextval(").append(getTextoSql("paciente_" + filialPadrao + "_sequence")).append(") ");
					ResultSet rsCod = st.executeQuery(bufCod.toString());
					Integer codigoPaciente = null;
					if ( rsCod.next() ) {
						codigoPaciente = rsCod.getInt("nextval");
						String bairro = getCodigoBairroEvtevex(rsDadosPacienteSigh.getString("bairroInicialPaciente"));
						if (bairro != null) {
							bairro = substring(bairro, 5);
						}						
						TipoIdade idade = new TipoIdade(rsRn.getDate("dataNascimento"));
						String cartaoSus = rsDadosPacienteSigh.getString("cartaosus") == null ? null : rsDadosPacienteSigh.getString("cartaosus");
						// Only digits of the SUS card are kept, and an empty result becomes null.
						cartaoSus = StringUtil.removeCaracteresNaoNumericos(cartaoSus);
						if (Funcoes.textoVazio(cartaoSus)) {
							cartaoSus = null;
						}
						
						buf.setLength(0);
						buf.append(" insert into paciente 															");
						buf.append("            (fil_codigo 														");
						buf.append("            ,pac_codigo 														");
						buf.append("            ,pac_nome 														");
						buf.append("            ,pac_codigoapoiado     											");
						buf.append("            ,pac_sexo 														");
						buf.append("            ,pac_idade 														");
						buf.append("            ,pac_anomes 														");
						buf.append("            ,pac_datanasc 													");
						buf.append("            ,pac_mae	                                                     	");
						buf.append("            ,pac_complemento                                               	");
						buf.append("            ,pac_tipologradouroendereco                                    	");
						buf.append("            ,pac_endereco											       	");						
						buf.append("            ,pac_numeroendereco                                            	");
						buf.append("            ,pac_cep                                                       	");
						buf.append("            ,bai_codigo                                                    	");
						buf.append("            ,cid_codigo                                                    	");						
						buf.append("            ,con_codigo 														");
						buf.append("            ,usr_codigo 														");
						buf.append("            ,pac_datahora 													");
						buf.append("            ,pac_tipopessoa 													");
						buf.append("            ,pac_cartaosus                                                 	");					
						buf.append("            ,pac_senhaweb                                                  	");
						buf.append("            )																	");
						buf.append("     values (  "); buf.append( filialPadrao );
						buf.append("            ,  "); buf.append( codigoPaciente );
						buf.append("            ,  "); buf.append( getTextoSql(substring(nomeRecemNascido, 80)) );
						// The newborn row receives the attendance registration, which the query
						// below uses to keep such rows apart.
						buf.append("            ,  "); buf.append (rsDadosPacienteSigh.getString("registroPaciente") == null ? 
																													" null " : getTextoSql(rsDadosPacienteSigh.getString("registroPaciente")));											
						buf.append("            ,  "); buf.append( getTextoSql(substring(rsRn.getString("sexo"), 1)) ); // Está sendo recuperado o sexo da tabela local de recem nascido
						// When TipoIdade gives no value, age 0 and a null unit are written.
						if ( idade.quantidade != null && idade.tipoIdade != null ) {
							buf.append("            ,  "); buf.append( idade.quantidade );
							buf.append("            ,  "); buf.append( getTextoSql(idade.tipoIdade) );
						} else {
							buf.append("            ,  "); buf.append( 0 );
							buf.append("            ,null "); 
						}
						buf.append("            ,  "); buf.append( getTextoSql(Funcoes.formataData("yyyy-MM-dd", rsRn.getDate("dataNascimento"))) ); // Está sendo recuperado o nascimento da tabela local de recem nascido						
						// pac_mae receives the attendance patient's name, the same name the lookup
						// above compared against.
						buf.append("            ,  "); buf.append( rsDadosPacienteSigh.getString("nomePaciente") == null ? 
																								null : getTextoSql(substring(rsDadosPacienteSigh.getString("nomePaciente"), 80)) );
						buf.append("            ,  "); buf.append( rsDadosPacienteSigh.getString("complementoEnderecoPaciente") == null ? 
																								null : getTextoSql(substring(rsDadosPacienteSigh.getString("complementoEnderecoPaciente"), 50)) );
						buf.append("            ,  "); buf.append( rsDadosPacienteSigh.getString("tipoLogradouroPaciente") == null ? 
																			null : getTextoSql(substring(rsDadosPacienteSigh.getString("tipoLogradouroPaciente"), 2)) );
						buf.append("            ,  "); buf.append( rsDadosPacienteSigh.getString("logradouroPaciente") == null ? 
																								null : getTextoSql(substring(rsDadosPacienteSigh.getString("logradouroPaciente"), 80)) );
						buf.append("            ,  "); buf.append( rsDadosPacienteSigh.getString("numeroEnderecoPaciente") == null ? 
																								null : getTextoSql(substring(rsDadosPacienteSigh.getString("numeroEnderecoPaciente"), 15)) );
						buf.append("            ,  "); buf.append( rsDadosPacienteSigh.getString("cepPaciente") == null ? 
																								null : getTextoSql(substring(rsDadosPacienteSigh.getString("cepPaciente"), 9)) );
						if (bairro != null && !Funcoes.textoVazio(bairro)) {
							buf.append("            ,  "); buf.append( getTextoSql(bairro) );
						} else {
							buf.append("            ,null"); 
						}
						// A city is only resolved when both the municipality and the UF are
						// non-empty. getCodigoCidadeEvtevex may insert a new city as a side effect.
						if ( rsDadosPacienteSigh.getString("municipioPaciente") != null && rsDadosPacienteSigh.getString("ufPaciente") 
								!= null && !Funcoes.textoVazio(rsDadosPacienteSigh.getString("municipioPaciente")) && !Funcoes.textoVazio(rsDadosPacienteSigh.getString("ufPaciente"))) {						
							buf.append("            ,  "); buf.append( getCodigoCidadeEvtevex((rsDadosPacienteSigh.getString("municipioPaciente")), (rsDadosPacienteSigh.getString("ufPaciente"))) );
						} else {
							buf.append("            ,null"); 
						}
						buf.append("            ,  "); buf.append( codigoConvenio );
						buf.append("            ,  "); buf.append( getTextoSql(codigoUsuario) );
						buf.append("            ,LOCALTIMESTAMP ");
						buf.append("            ,  "); buf.append( getTextoSql("F") ); 
						buf.append("            ,  "); buf.append( cartaoSus == null ? null : getTextoSql(cartaoSus) );
						buf.append("            ,  "); buf.append( getTextoSql(Funcoes.gerarSenhaWeb()) );
						buf.append(") ");
						
						int qtde = ConexaoTemporaria.executeUpdate(st, buf);
						
						if ( qtde > 0 ) {
							// The new patient is exported to the web module only after the insert
							// succeeded.
							Util.exportaWebPaciente(filialPadrao, codigoPaciente.toString(), true, stExportaWeb);
							return codigoPaciente;
						}
						throw new Exception("Não foi possível inserir o recém nascido - \"" + nomeRecemNascido + "\".");						
					}
					throw new Exception("Não foi possível inserir o recém nascido - a sequência não pôde ser gerada.");
				}
			}
			
			// A patient linked to the registration is skipped when any of its requisitions is a
			// newborn one, so a newborn row that shares the registration is not returned for the
			// attendance patient.
			buf.append(" select pac.pac_codigo 									 ");
			buf.append("   from paciente pac 									 ");
			buf.append("  where pac.fil_codigo = "); buf.append(filialPadrao);
			buf.append("    and pac.pac_codigoapoiado = "); buf.append(getTextoSql(rsDadosPacienteSigh.getString("registroPaciente")));
			buf.append("    and (select count(1)                                 ");
			buf.append("				   from requisicao req                   ");
			buf.append("          where req.fil_codigo = ");buf.append(filialPadrao);
			buf.append("            and req.pac_codigo = pac.pac_codigo         ");
			buf.append("            and req.req_neonato) = 0                    ");
			ResultSet rs = ConexaoTemporaria.executeQuery(st, buf.toString());
			if ( rs.next() ) {
				return  rs.getInt("pac_codigo");
			}
			
			// A CPF match links an existing local patient by writing the registration; a zero-row
			// update throws.
			if ( rsDadosPacienteSigh.getString("cpfPaciente") != null ) {
				buf.setLength(0);
				buf.append(" select pac_codigo ");
				buf.append("   from paciente ");
				buf.append("  where fil_codigo = ");buf.append(filialPadrao);
				buf.append("    and pac_cpf = "); buf.append(getTextoSql(rsDadosPacienteSigh.getString("cpfPaciente")));
				rs = ConexaoTemporaria.executeQuery(st, buf.toString());
				if ( rs.next() ) {
					int codigoAux = rs.getInt("pac_codigo");
					
					buf.setLength(0);
					buf.append(" update paciente "); 
					buf.append("    set pac_codigoapoiado = "); buf.append(getTextoSql(rsDadosPacienteSigh.getString("registroPaciente")));
					buf.append("  where fil_codigo = "); buf.append(filialPadrao);
					buf.append("    and pac_codigo = "); buf.append(codigoAux);
					
					int qtde = ConexaoTemporaria.executeUpdate(st, buf);
					if ( qtde > 0 ) {
						return codigoAux;
					}
					
					throw new Exception("Erro ao atualizar código apoiado do paciente.");
				}
			}
			
			StringBuilder bufCod = new StringBuilder();
			bufCod.append("select nextval(").append(getTextoSql("paciente_" + filialPadrao + "_sequence")).append(") ");
			ResultSet rsCod = st.executeQuery(bufCod.toString());
			Integer codigoPaciente = null;
			
			if ( rsCod.next() ) {
				codigoPaciente = rsCod.getInt("nextval");
				// The neighbourhood is matched by the initial neighbourhood name and cut to 5
				// characters.
				String bairro = getCodigoBairroEvtevex(rsDadosPacienteSigh.getString("bairroInicialPaciente"));
				if (bairro != null) {
					bairro = substring(bairro, 5);
				}
				TipoIdade idade = new TipoIdade(rsDadosPacienteSigh.getDate("dataNascimentoPaciente"));
				
				buf.setLength(0);
				buf.append(" insert into paciente 															");
				buf.append("            (fil_codigo 	              					 							");
				buf.append("            ,pac_codigo 													");
				buf.append("            ,pac_nome 														");
				buf.append("            ,pac_sexo 														");
				buf.append("            ,pac_idade														");
				buf.append("            ,pac_anomes														");
				buf.append("            ,pac_datanasc													");
				buf.append("            ,pac_cpf	     													");
				buf.append("            ,pac_rg		 													");
				buf.append("            ,pac_mae	                                                    ");
				buf.append("            ,pac_complemento                                                ");
				buf.append("            ,pac_tipologradouroendereco                                     ");
				buf.append("            ,pac_endereco											        ");						
				buf.append("            ,pac_numeroendereco                                             ");
				buf.append("            ,pac_email                                                      ");
				buf.append("            ,pac_cep                                                        ");
				buf.append("            ,bai_codigo                                                     ");
				buf.append("            ,cid_codigo                                                     ");						
				buf.append("            ,con_codigo													    ");
				buf.append("            ,usr_codigo 													");
				buf.append("            ,pac_datahora 													");
				buf.append("            ,pac_codigoapoiado 												"); 
				buf.append("            ,pac_tipopessoa 												"); 
				buf.append("            ,pac_cartaosus                                                  ");
				buf.append("            ,pac_senhaweb                                                   ");
				buf.append("            )																");
				buf.append("     values (  "); buf.append( filialPadrao );
				buf.append("            ,  "); buf.append( codigoPaciente );
				buf.append("            ,  "); buf.append( getTextoSql(substring(rsDadosPacienteSigh.getString("nomePaciente"), 80)) );
				buf.append("            ,  "); buf.append( getTextoSql(substring(rsDadosPacienteSigh.getString("sexoPaciente"), 1)) );
				if ( idade.quantidade != null && idade.tipoIdade != null ) {
					buf.append("            ,  "); buf.append( idade.quantidade );
					buf.append("            ,  "); buf.append( getTextoSql(idade.tipoIdade) );
				} else {
					buf.append("            ,  "); buf.append( 0 );
					buf.append("            ,null "); 
				}
				buf.append("            ,  "); buf.append( getTextoSql(Funcoes.formataData("yyyy-MM-dd", rsDadosPacienteSigh.getDate("dataNascimentoPaciente"))) );
				// CPF is cut to 14 characters, RG to 18 and e-mail to 100.
				buf.append("            ,  "); buf.append( rsDadosPacienteSigh.getString("cpfPaciente") == null ? 
																						null : getTextoSql(substring(rsDadosPacienteSigh.getString("cpfPaciente"), 14)) ); 
				buf.append("            ,  "); buf.append( rsDadosPacienteSigh.getString("rgPaciente") == null ? 
																						   null : getTextoSql(substring(rsDadosPacienteSigh.getString("rgPaciente"), 18)) );
				buf.append("            ,  "); buf.append( rsDadosPacienteSigh.getString("maePaciente") == null ?
																							null : getTextoSql(substring(rsDadosPacienteSigh.getString("maePaciente"), 80)) );
				buf.append("            ,  "); buf.append( rsDadosPacienteSigh.getString("complementoEnderecoPaciente") == null ?
																							  null : getTextoSql(substring(rsDadosPacienteSigh.getString("complementoEnderecoPaciente"), 50)) );
				buf.append("            ,  "); buf.append( rsDadosPacienteSigh.getString("tipoLogradouroPaciente") == null ? 
																null :  getTextoSql(substring(rsDadosPacienteSigh.getString("tipoLogradouroPaciente"), 2)) );
				buf.append("            ,  "); buf.append( rsDadosPacienteSigh.getString("logradouroPaciente") == null ?
																							null : getTextoSql(substring(rsDadosPacienteSigh.getString("logradouroPaciente"), 80)) );
				buf.append("            ,  "); buf.append( rsDadosPacienteSigh.getString("numeroEnderecoPaciente") == null ? 
																						null : getTextoSql(substring(rsDadosPacienteSigh.getString("numeroEnderecoPaciente"), 15)) );
				buf.append("            ,  "); buf.append( rsDadosPacienteSigh.getString("emailPaciente") == null ? 
																						null : getTextoSql(substring(rsDadosPacienteSigh.getString("emailPaciente"), 100)) );
				buf.append("            ,  "); buf.append( rsDadosPacienteSigh.getString("cepPaciente") == null ? 
																				null : getTextoSql(substring(rsDadosPacienteSigh.getString("cepPaciente"), 9)) );
				if (bairro != null && !Funcoes.textoVazio(bairro)) {
					buf.append("            ,  "); buf.append( getTextoSql(bairro) );
				} else {
					buf.append("            ,null"); 
				}
				// A city is resolved only when both municipality and UF are non-empty, and
				// resolving it may insert a city.
				if ( rsDadosPacienteSigh.getString("municipioPaciente") != null && rsDadosPacienteSigh.getString("ufPaciente") 
						!= null && !Funcoes.textoVazio(rsDadosPacienteSigh.getString("municipioPaciente")) && !Funcoes.textoVazio(rsDadosPacienteSigh.getString("ufPaciente"))) {						
					buf.append("            ,  "); buf.append( getCodigoCidadeEvtevex((rsDadosPacienteSigh.getString("municipioPaciente")), (rsDadosPacienteSigh.getString("ufPaciente"))) );
				} else {
					buf.append("            ,null"); 
				}
				buf.append("            ,  "); buf.append( codigoConvenio );
				buf.append("            ,  "); buf.append( getTextoSql(codigoUsuario) );
				buf.append("            ,LOCALTIMESTAMP ");
				buf.append("            ,  "); buf.append( getTextoSql(rsDadosPacienteSigh.getString("registroPaciente")) );
				buf.append("            ,  "); buf.append( getTextoSql("F") );
				// The SUS card is stored as read, without removing non-digits, unlike the newborn
				// path.
				buf.append("            ,  "); buf.append( rsDadosPacienteSigh.getString("cartaosus") == null ?
																						null : getTextoSql(rsDadosPacienteSigh.getString("cartaosus")) ); 
				buf.append("            ,  "); buf.append( getTextoSql(Funcoes.gerarSenhaWeb()) );
				buf.append(") ");

				int qtde = ConexaoTemporaria.executeUpdate(st, buf);

				if ( qtde > 0 ) {
					Util.exportaWebPaciente(filialPadrao, codigoPaciente.toString(), true, stExportaWeb);
					return codigoPaciente;
				}
				throw new Exception("Não foi possível inserir o paciente - \"" + rsDadosPacienteSigh.getString("nomePaciente") + "\".");
			}
			throw new Exception("Não foi possível inserir o paciente - a sequência não pôde ser gerada.");
		} finally {
			ConexaoIntegracaoHospitalServidor.fecharStatement(stRecemNascido);
			ConexaoTemporaria.fecharStatement(st);
			ConexaoTemporaria.fecharStatement(stExportaWeb);
		}
	}


	/**
	 * Retorna o código da cidade do Evtevex baseado no nome e UF da cidade recebida.
	 * Caso a cidade não exista no Evtevex ela será incluída. 
	 */
	private Integer getCodigoCidadeEvtevex(String nomeCidade, String uf) throws Exception {
		// Finds a city by case-insensitive name and exact UF. When it is missing, inserts one with
		// the next value of the branch's city sequence. The insert lists no columns, so it depends
		// on the table's column order: code, name, UF, branch and a fifth column set to null. Name
		// and UF are cut to 80 and 2 characters.
		StringBuilder buf = new StringBuilder(); 
		buf.append(" select cid_codigo    ");
		buf.append("   from cidades       ");
		buf.append("  where cid_nome ilike ");buf.append( getTextoSql( nomeCidade ));
		buf.append("    and cid_uf = ");buf.append( getTextoSql( uf ));

		Statement st = ConexaoTemporaria.getStatement();
		try {
			ResultSet rs = ConexaoTemporaria.executeQuery(st, buf.toString());
			if ( rs != null && rs.next() ) {
				return rs.getInt("cid_codigo");
			} 

			buf.setLength(0);
			buf.append("select nextval(").append(getTextoSql("cidades_" + filialPadrao + "_sequence")).append(") ");
			rs = st.executeQuery(buf.toString());
			Integer cod = null;
			if ( rs != null && rs.next() ) {
				cod = rs.getInt("nextval");
				if (nomeCidade != null) {
					nomeCidade = substring(nomeCidade, 80);
				}
				if (uf != null) {
					uf = substring(uf, 2);
				}
				buf.setLength(0);
				buf.append(" insert into ");
				buf.append("        cidades ");
				buf.append("        values ( ");buf.append( cod );
				buf.append("               ,");buf.append( getTextoSql( nomeCidade ));
				buf.append("               ,");buf.append( getTextoSql( uf ));
				buf.append("               ,");buf.append( filialPadrao );
				buf.append("               ,null) ");
				
				int qtde = ConexaoTemporaria.executeUpdate(st, buf);
				if ( qtde > 0 ) {
					return cod;
				}
			} else {
				throw new Exception("Erro ao cadastrar cidade no Evtevex. Sequência não encontrada.");
			}
			throw new Exception("Erro ao cadastrar cidade no Evtevex.");
		} finally {
			ConexaoTemporaria.fecharStatement(st);
		}
	}

	
	/**
	 * Recupera o código tipo estado civil no sistema do sigh.
	 */
	protected Integer getEstadoCivilSigh(String estadoCivil) throws Exception {
		// Matches the hospital marital-status description by prefix. Tipos.tipoEstadoCivil turns
		// the local code into a description and % is appended. No match throws, and
		// inserePacienteSigh calls this before its try, so the registration is not attempted at
		// all.
		StringBuilder buf = new StringBuilder();
		buf.append(" select id_est_civil as idEstadoCivil         ");
		buf.append("   from sigh.v_cons_estados_civis             ");
		buf.append("  where upper(descr_est_civil) ilike upper("+ getTextoSql(Tipos.tipoEstadoCivil(estadoCivil) + "%" ) +") ");

		Statement st = ConexaoIntegracaoHospitalServidor.getStatement();
		try {
			ResultSet rs = ConexaoIntegracaoHospitalServidor.executeQuery(st, buf.toString());
			if ( rs.next() ) {
				return rs.getInt("idEstadoCivil");
			}
			throw new Exception("Não foi possível localizar o estado civil \"" + Tipos.tipoEstadoCivil(estadoCivil) + "\" no Sigh.");
		} finally {
			ConexaoIntegracaoHospitalServidor.fecharStatement(st);
		}		
	}


	/**
	 * Registers the patient in the hospital through f_cadastra_pacientes_ plus NomeIntegracao and
	 * returns the new registration. The name is upper-cased and cut to 200 characters, the sex to
	 * one, and the birth date is sent with a time part. When the call fails with an
	 * existing-patient message, the registration is taken from the error text and returned. Other
	 * failures are recorded and return null.
	 */
	public String inserePacienteSigh(PacienteSighDTO pacienteSigh, DadosErrosIntegracaoHospital errosEncontrados) throws Exception
	{
		Integer estadoCivilSigh = getEstadoCivilSigh(pacienteSigh.getEstadoCivil());

		StringBuilder buf = new StringBuilder();

		buf.append(" select sigh.f_cadastra_pacientes_").append(StringUtil.getValor(xml, ConfiguradorIntegracaoSigh.NOME_INTEGRACAO, true));
		buf.append(" (").append(getTextoSql(substring(pacienteSigh.getNome().toUpperCase(), 200)));
		buf.append(" ,").append(pacienteSigh.getSexo() == null ? "null" : getTextoSql(substring(pacienteSigh.getSexo(), 1)));
		buf.append(" ,").append(pacienteSigh.getDataNascimento() == null ? "null" : getTextoSql(Funcoes.formataData("yyyy-MM-dd HH:mm:ss", pacienteSigh.getDataNascimento()))); // DataNascimento
		buf.append(" ,").append(estadoCivilSigh == null ? "null" : getTextoSql(estadoCivilSigh.toString())).append(") as registro ");

		String erro;

		Statement st = ConexaoIntegracaoHospitalServidor.getStatement();
		try
		{
			ResultSet rs = ConexaoIntegracaoHospitalServidor.executeQuery(st, buf.toString());
			if (!rs.next())
			{
				throw new Exception("Não foi possível cadastrar o paciente \"" + pacienteSigh.getNome() + "\" no Sigh.");
			}
			else
			{
				return rs.getString("registro");
			}
		}
		catch (Exception e)
		{
			if (debug)
			{
				System.out.println("MENSAGEM DE ERRO = " + e.getMessage());
				e.printStackTrace();
			}

			erro = e.getMessage();
			// Lets an existing hospital patient be linked instead of registered twice.
			String registro = getRegistroErro(erro);
			if (!Funcoes.textoVazio(registro))
			{
				return registro;
			}

			errosEncontrados.errosProcesso.add(new IntegracaoHospitalException(e, null, null, null, e.getMessage(), null, null));
		}
		return null;
	}


	/**
	 * Takes the last space-separated word before the first occurrence of the existing-patient
	 * phrase and returns it only when it is numeric. The text "ERROR: paciente 4521 já possui
	 * cadastro" splits to "ERROR: paciente 4521 ", whose last word is 4521, and 4521 is returned.
	 * Text without the phrase returns null.
	 */
	protected String getRegistroErro(String erro)
	{
		String registro = null;
		if (erro.indexOf("já possui cadastro") > 0 || erro.contains("já possui cadastro"))
		{
			String[] msg = erro.split("já possui cadastro");
			erro = msg[0];

			msg = erro.split(" ");
			erro = msg[msg.length - 1];

			if (Funcoes.isNumeric(erro.trim()))
			{
				registro = erro;
			}
		}
		return registro;
	}


	/**
	 * Neighbourhood code by case-insensitive whole description in the default branch, or null when
	 * there is none.
	 */
	private String getCodigoBairroEvtevex(String nomeBairro) throws SQLException
	{
		StringBuilder buf = new StringBuilder();

		buf.append(" select bai_codigo ");
		buf.append("   from bairro ");
		buf.append("  where bai_descricao ilike ").append(getTextoSql(nomeBairro));
		buf.append("    and fil_codigo = ").append(filialPadrao);

		Statement st = ConexaoTemporaria.getStatement();
		try
		{
			ResultSet rs = ConexaoTemporaria.executeQuery(st, buf.toString());
			if (rs != null && rs.next())
			{
				return rs.getString("bai_codigo");
			}
		}
		finally
		{
			ConexaoTemporaria.fecharStatement(st);
		}
		return null;
	}


	/**
	 * Verifica se é possível obter um statement da conexão com o hospital.
	 *
	 * @return true se o statement foi obtido, false se ele é nulo.
	 */
	@Override
	public boolean isConexaoOK()
	{
		if (ConexaoIntegracaoHospitalServidor.getStatement() != null)
		{
			return true;
		}
		return false;
	}


	/**
	 * One full integration cycle: import hospital requests, then replay local queue entries not
	 * yet exported, skipping type E and entries of other protocols, in eih_codigo order. Each
	 * entry's handler result decides whether the entry is marked exported and whether both
	 * connections commit or roll back. It returns the collected errors, or null when there are
	 * none, and updates the status icon and hint along the way.
	 */
	@Override
	public DadosErrosIntegracaoHospital integrarHospital()
	{
		String valorIgnorarErros = StringUtil.getValor(xml, ConfiguradorIntegracaoSigh.IGNORAR_ERROS, true);
		// IgnorarErros defaults to true when the tag is missing, the same default the dialog
		// shows.
		boolean ignorarErros = Funcoes.textoVazio(valorIgnorarErros) ? true : StringUtil.getBoolean(xml, ConfiguradorIntegracaoSigh.IGNORAR_ERROS);
		Laboratorio.setIconeIntegracaoHospital(ImagemUtils.carregaImagemEvtevex("enviando_internet_on.gif"));
		DadosErrosIntegracaoHospital errosEncontrados = new DadosErrosIntegracaoHospital();

		// Sincronizando, verificando se existem exames para importar
		{
			Statement stSigh = ConexaoIntegracaoHospitalServidor.getStatement();
			try
			{
				// Import errors go to errosHospital; an exception from the request query itself
				// goes to errosProcesso.
				errosEncontrados.errosHospital = insereExamesRequisicoes(getExamesRequisicoesLaboratorio(stSigh));
			}
			catch (Exception e)
			{
				e.printStackTrace();
				errosEncontrados.errosProcesso.add(new IntegracaoHospitalException(e, null, null, null, e.getMessage(), null, null));
			}
			finally
			{
				ConexaoIntegracaoHospitalServidor.fecharStatement(stSigh);
			}
		}

		StringBuilder buf = new StringBuilder();

		buf.append(" select eih_operacao as operacao ");
		buf.append("       ,eih_tipooperacao as tipo ");
		buf.append("       ,eih_codigo as codigo ");
		buf.append("   from exportaintegracaohospital eih");
		// The list is the static one set by the most recent constructor call.
		buf.append("  where fil_codigo IN (").append(filiaisPermitidas).append(") ");
		buf.append("    and eih_exportado = false ");
		// not like with the bare letter E and no wildcards excludes exactly the E type.
		buf.append(" and eih_tipooperacao not like '").append("E").append("'");
		buf.append("  order by eih_codigo ");

		Statement st = ConexaoTemporaria.getStatement();
		ResultSet rs = null;
		String tipo = null;
		String operacao = null;
		Long codigo = null;

		boolean erroEncontrado = false;
		boolean ok;
		try
		{
			rs = ConexaoTemporaria.executeQuery(st, buf.toString());
			if (rs != null && rs.next())
			{
				do
				{
					ok = true;
					tipo = rs.getString("tipo");
					operacao = rs.getString("operacao");
					codigo = rs.getLong("codigo");

					// A missing filial tag falls back to the default branch in every handler call
					// below.
					String codFil = StringUtil.getValor(operacao, "filial", true);
					String codReq = StringUtil.getValor(operacao, "codReq", true);
					String protocolo;
					// Entries that name another protocol are skipped without being marked, so they
					// stay pending. Entries without the tag are processed.
					if (!Funcoes.textoVazio(operacao) && !Funcoes.textoVazio(protocolo = StringUtil.getValor(operacao, "NomeIntegracaoHospital", true)))
					{
						if (!protocolo.equals(ProtocoloIntegracaoHospital.SIGH.getNome()))
						{
							// Importando somente os dados da config SIGH;
							continue;
						}
					}

					// When errors are not ignored and one was found, only requisitions of INT
					// origin keep being integrated; a check failure skips the entry.
					if (!ignorarErros && erroEncontrado)
					{
						try
						{
							if (!isOrigemInternacao(Funcoes.textoVazio(codFil) ? filialPadrao : codFil, codReq))
							{
								Laboratorio.setIconeIntegracaoHospital(ImagemUtils.carregaImagemEvtevex("enviando_hospital_erro.jpg"));
								Laboratorio.setHintIntegracaoHospital(errosEncontrados.getQuantidadeErros() + " mensagens ao integrar.");
								continue;
							}
						}
						catch (Exception e)
						{
							e.printStackTrace();
							if (!errosEncontrados.errosEvtevex.contains(e.getMessage()))
							{
								errosEncontrados.errosEvtevex.add(new IntegracaoHospitalException(e, Integer.parseInt(Funcoes.textoVazio(codFil) ? filialPadrao : codFil), codReq, codigo, tipo, "Erro ao verificar se a origem da requisição é internação." + e.getMessage(), operacao, null));
							}
							continue;
						}
					}
					else if (ignorarErros && erroEncontrado)
					{
						Laboratorio.setIconeIntegracaoHospital(ImagemUtils.carregaImagemEvtevex("enviando_hospital_ignorandolog.jpg"));
						Laboratorio.setHintIntegracaoHospital("A integração apresentou algumas mensagens que foram ignoradas, verifique as mensagens apresentadas");
					}
					// The hospital transaction covers this one entry; the commit or rollback at
					// the end applies to both connections.
					ConexaoIntegracaoHospitalServidor.abrirTransacao();

					if (!erroEncontrado)
					{
						Laboratorio.setIconeIntegracaoHospital(ImagemUtils.carregaImagemEvtevex("enviando_hospital_on.jpg"));
						Laboratorio.setHintIntegracaoHospital("");
					}
					// Type dispatch. Each handler's exception becomes an errosEvtevex entry with
					// branch, requisition, queue code and raw operation, and sets ok to false. A
					// type that matches no branch leaves ok true, so the entry is marked exported.
					if (tipo.equalsIgnoreCase("I"))
					{
						String codExa = StringUtil.getValor(operacao, "codExa", true);
						String codMat = StringUtil.getValor(operacao, "codMat", true);
						try
						{
							ok = insereExamePaciente(Funcoes.textoVazio(codFil) ? filialPadrao : codFil, codReq, codExa, codMat, errosEncontrados);
						}
						catch (Exception e)
						{
							e.printStackTrace();
							if (!errosEncontrados.errosEvtevex.contains(e.getMessage()))
							{
								errosEncontrados.errosEvtevex.add(new IntegracaoHospitalException(e, Integer.parseInt(Funcoes.textoVazio(codFil) ? filialPadrao : codFil), codReq, codigo, tipo, e.getMessage(), operacao, null));
							}
							ok = false;
						}
					}
					else if (tipo.equalsIgnoreCase("R"))
					{
						String codExa = StringUtil.getValor(operacao, "codExa", true);
						String codMat = StringUtil.getValor(operacao, "codMat", true);
						try
						{
							ok = excluiExame(Funcoes.textoVazio(codFil) ? filialPadrao : codFil, codReq, codExa, codMat, errosEncontrados);
							// False from excluiExame means the exam row was not found locally; it
							// is raised here so it gets recorded.
							if (!ok)
							{
								throw new Exception("Não foi possível excluir o exame da conta. Filial = " + (Funcoes.textoVazio(codFil) ? filialPadrao : codFil) + ", Req. = " + codReq + ", Exame = " + codExa + ", Material = " + codMat);
							}
						}
						catch (Exception e)
						{
							e.printStackTrace();
							if (!errosEncontrados.errosEvtevex.contains(e.getMessage()))
							{
								errosEncontrados.errosEvtevex.add(new IntegracaoHospitalException(e, Integer.parseInt(Funcoes.textoVazio(codFil) ? filialPadrao : codFil), codReq, codigo, tipo, e.getMessage(), operacao, null));
							}
							ok = false;
						}
					}
					else if (tipo.equalsIgnoreCase("C"))
					{
						try
						{
							ok = cancelaRequisicao(Funcoes.textoVazio(codFil) ? filialPadrao : codFil, codReq);
						}
						catch (Exception e)
						{
							e.printStackTrace();
							if (!errosEncontrados.errosEvtevex.contains(e.getMessage()))
							{
								errosEncontrados.errosEvtevex.add(new IntegracaoHospitalException(e, Integer.parseInt(Funcoes.textoVazio(codFil) ? filialPadrao : codFil), codReq, codigo, tipo, e.getMessage(), operacao, null));
							}
							ok = false;
						}
					}
					else if (tipo.equalsIgnoreCase("O"))
					{
						String codExa = StringUtil.getValor(operacao, "codExa", true);
						String codMat = StringUtil.getValor(operacao, "codMat", true);
						try
						{
							// Result posting records its own errors and rolls back the hospital
							// side on failure before returning false.
							ok = setResultadoExameRequisicao(Funcoes.textoVazio(codFil) ? filialPadrao : codFil, codReq, codExa, codMat, errosEncontrados);
						}
						catch (Exception e)
						{
							e.printStackTrace();
							if (!errosEncontrados.errosEvtevex.contains(e.getMessage()))
							{
								errosEncontrados.errosEvtevex.add(new IntegracaoHospitalException(e, Integer.parseInt(Funcoes.textoVazio(codFil) ? filialPadrao : codFil), codReq, codigo, tipo, e.getMessage(), operacao, null));
							}
							ok = false;
						}
					}
					else if (tipo.equalsIgnoreCase("T"))
					{
						String codConv = StringUtil.getValor(operacao, "codConv", true);
						String codCat = StringUtil.getValor(operacao, "codCat", true);
						try
						{
							// The previous insurance and category from the entry are needed to
							// find the attendance.
							ok = trocaConvenioRequisicao(Funcoes.textoVazio(codFil) ? filialPadrao : codFil, codReq, codConv, codCat);
						}
						catch (Exception e)
						{
							e.printStackTrace();
							if (!errosEncontrados.errosEvtevex.contains(e.getMessage()))
							{
								errosEncontrados.errosEvtevex.add(new IntegracaoHospitalException(e, Integer.parseInt(Funcoes.textoVazio(codFil) ? filialPadrao : codFil), codReq, codigo, tipo, e.getMessage(), operacao, null));
							}
							ok = false;
						}
					}

					Statement stAtualiza = ConexaoTemporaria.getStatement();
					try
					{
						if (ok)
						{
							// Marks the entry exported only when the handler succeeded. The update
							// passes the default branch, not the entry's branch.
							int qtde = atualizaExportaIntegracaoHospital(stAtualiza, filialPadrao, codigo);
							if (qtde == 0)
							{
								errosEncontrados.errosEvtevex.add(new IntegracaoHospitalException(null, Integer.parseInt(filialPadrao), codigo, tipo, "Não foi possível atualizar a entrada de integração com o hospital.", null, null));
								ok = false;
							}
						}
					}
					finally
					{
						ConexaoTemporaria.fecharStatement(stAtualiza);
					}
					// Both connections commit or roll back together per entry, so a failed entry
					// stays unexported and is selected again on the next run.
					if (ok)
					{
						ConexaoIntegracaoHospitalServidor.arquivaSQL();
						ConexaoTemporaria.arquivaSQL();
					}
					else
					{
						ConexaoIntegracaoHospitalServidor.anulaSQL();
						ConexaoTemporaria.anulaSQL();
					}
				}
				while (rs.next());
			}
		}
		catch (SQLException e)
		{
			// A SQL error while reading the queue ends the loop; entries already processed keep
			// their commits.
			e.printStackTrace();
			errosEncontrados.errosProcesso.add(new IntegracaoHospitalException(e, null, null, null, "Não foi possível identificar os dados para integração", null, null));
		}
		finally
		{
			ConexaoTemporaria.fecharStatement(st);
			Laboratorio.setIconeIntegracaoHospital(ImagemUtils.carregaImagemEvtevex("enviando_internet_off.gif"));
			// The final icon and hint reflect whether any error was collected during the cycle.
			if (errosEncontrados.haErros())
			{
				Laboratorio.setIconeIntegracaoHospital(ImagemUtils.carregaImagemEvtevex("enviando_hospital_ignorandolog.jpg"));
				Laboratorio.setHintIntegracaoHospital(errosEncontrados.getQuantidadeErros() + " A integração apresentou algumas mensagens que foram ignoradas, verifique as mensagens apresentadas");
			}
			else
			{
				Laboratorio.setHintIntegracaoHospital(null);
			}
		}

		if (errosEncontrados.haErros())
		{
			return errosEncontrados;
		}
		return null;
	}


	/**
	 * Tells whether a requisition came from an INT attendance, using the tipo tag of its XML;
	 * empty XML counts as EXT. A missing requisition returns false. Codes are trimmed and parsed
	 * as longs, so non-numeric text throws NumberFormatException, which the SQLException catch
	 * does not handle.
	 */
	private boolean isOrigemInternacao(String codigoFilial, String codigoRequisicao) throws Exception
	{
		StringBuilder buf = new StringBuilder();
		buf.append(" select COALESCE(req.req_integracaohospital, '') as xmlRequisicao ");
		buf.append("   from requisicao req ");
		buf.append("  where req.fil_codigo = ").append(Long.parseLong(codigoFilial.trim()));
		buf.append("    and req.req_codigo = ").append(Long.parseLong(codigoRequisicao.trim()));

		ResultSet rs = null;
		Statement st = ConexaoTemporaria.getStatement();
		try
		{
			rs = ConexaoTemporaria.executeQuery(st, buf.toString());
			if (debug)
			{
				System.out.println("Um situação inesperada ocorreu ao verificar se a requisição: \"" + codigoRequisicao + "\" é de origem INTERNAÇÂO.");
			}
			if (rs.next())
			{
				String tipo = Funcoes.textoVazio(rs.getString("xmlRequisicao")) ? "EXT" : StringUtil.getValor(rs.getString("xmlRequisicao"), "tipo", true);
				if (tipo.equalsIgnoreCase("INT"))
				{
					if (debug)
					{
						System.out.println("A origem é INTERNAÇÃO. A requisição será integrada.");
					}
					return true;
				}
				else
				{
					if (debug)
					{
						System.out.println("A origem NÃO é INTERNAÇÃO. A requisição NÃO será integrada.");
					}
					return false;
				}
			}
			System.out.println("Requisição não localizada.");
			return false;
		}
		catch (SQLException e)
		{
			throw new Exception("Não foi possível verificar origem da requisição. " + e.getMessage());
		}
		finally
		{
			ConexaoTemporaria.fecharStatement(st);
		}
	}


	/**
	 * Dialog type whose action handler does nothing.
	 */
	public class ConfiguradorIntegracaoSighUsuarioErro extends JDialog implements ActionListener
	{
		@Override
		public void actionPerformed(ActionEvent e)
		{
		}
	}


	/**
	 * Modal dialog for the integration configuration. setXML loads a configuration into the
	 * fields, the buttons and F2 keys run lookups, validaCampos checks the input, and getXML
	 * serialises the fields again. ok reports whether Salvar closed it. Server mode shows every
	 * field, while client mode shows connection data only, and validation and getXML skip the
	 * server-only fields there.
	 */
	public class ConfiguradorIntegracaoSigh extends JDialog implements ActionListener
	{
		/**
		 * Tag names of the configuration; setXML and getXML use the same names as literals.
		 */
		public static final String IP_BD = "IpBD";
		public static final String PORTA_BD = "PortaBD";
		public static final String NOME_BD = "NomeBD";
		public static final String USUARIO_CONEXAO = "UsuarioConexao";
		public static final String SENHA_CONEXAO = "SenhaConexao";
		public static final String NOME_INTEGRACAO = "NomeIntegracao";
		public static final String TEMPO_INTEGRACAO = "TempoIntegracao";
		public static final String USUARIO_INTEGRACAO = "UsuarioIntegracao";
		public static final String USUARIO_EVTEVEX = "UsuarioEvtevex";
		public static final String CONSELHO_MEDICO = "ConselhoMedico";
		public static final String UF_MEDICO = "UFMedico";
		public static final String NUMERO_MEDICO = "NumeroMedico";
		public static final String USUARIO_ERRO = "UsuarioErro";
		public static final String EMAIL_ERRO = "EmailErro";
		public static final String IGNORAR_ERROS = "IgnorarErros";
		public static final String EXPORTAR_REQUISICAO = "ExportarRequisicao";
		/**
		 * User search that allows several users; its selection is kept under key 0 and shown as
		 * codes joined by a semicolon.
		 */
		DialogoFiltro dfUsuarioErro = DialogoFiltro.novaInstancia(this, "Pesquisando usuários");
		private Map<Integer, String[]> selecionadosdfUsuarioErro = new HashMap<Integer, String[]>();

		TTextField textIP = new TTextField(15);
		TTextField textPorta = new TTextField(5, TTextField.INTEIRO);
		TTextField textNomeBanco = new TTextField(30);
		TTextField textUsuario = new TTextField(20);
		TTextField textSenha = new TTextField(15);
		TTextField textNomeIntegracao = new TTextField(30);
		TTextField textTempo = new TTextField(4, TTextField.INTEIRO);
		TTextField textUsuarioEvtevex = new TTextField(50, TTextField.TEXTO);
		TTextField textMedico = new TTextField(50, TTextField.TEXTO);
		TTextField textUsuarioErro = new TTextField();
		TTextField textEmailErro = new TTextField();

		JLabel labelIP = new JLabel("IP BD Sigh");
		JLabel labelPorta = new JLabel("Porta BD Sigh");
		JLabel labelNomeBanco = new JLabel("Nome BD Sigh");
		JLabel labelUsuario = new JLabel("Usuário BD Sigh");
		JLabel labelSenha = new JLabel("Senha BD Sigh");

	
    JLabel labelNomeIntegracao = new JLabel("Nome Integração");

    JLabel labelTempo          = new JLabel("Tempo (minutos)");

    JLabel labelUsuarioEvtevex   = new JLabel("Usuário Evtevex");

    JLabel labelMedico         = new JLabel("Médico Evtevex");

    JLabel labelUsuarioErro    = new JLabel("Usuário Msg. Erro");

    JLabel labelEmailErro      = new JLabel("E-mail Msg. Erro");


    JLabel labelDescricaoUsuarioEvtevex = new JLabel();

    JLabel labelDescricaoMedico       = new JLabel();

    JLabel labelVersao                = new JLabel("Versão");


    JCheckBox checkIgnorarErros               = new JCheckBox("Não interromper integração ao encontrar 'falhas'");

    JCheckBox checkExportarDadosRequisição        = new JCheckBox("Exportar dados do SIGH ao cadastrar requisição");

    JButton   buttonMedico           = new JButton();

    JButton   buttonUsuarioEvtevex     = new JButton();

    JButton   buttonUsuarioErro      = new JButton();

    JButton   buttonSalvar           = ComponenteFactory.novoJButton("Salvar"  ,'S',this,null,null);

    JButton   buttonCancelar         = ComponenteFactory.novoJButton("Cancelar",'C',this,null,null);


    /**
     * Offers the three versions; getXML stores the selected one's codigo.
     */
    private @SuppressWarnings("rawtypes") JComboBox comboVersao = new JComboBox(new Object[]{Versao.VERSAO_1, Versao.VERSAO_2, Versao.VERSAO_3});


    /**
     * Set to true by Salvar after validation and to false by Cancelar.
     */
    private boolean ok = false;

    /**
     * Doctor keys from the lookup or from the loaded XML; getXML writes them back unchanged.
     */
    private String  conselhoMedico = null;

    private String  numeroMedico   = null;

    private String  ufMedico       = null;


    /**
     * Chosen at construction; it also drives validaCampos, setXML and getXML.
     */
    private boolean configurarServidor = false;


    public ConfiguradorIntegracaoSigh(Window owner, boolean configurarServidor) {
      super(owner, "Configurando Sigh");

      this.configurarServidor = configurarServidor;

      if (configurarServidor) {
        montaTelaServidor(owner);
      }
      else {
        montaTelaCliente(owner);
      }
    }


    /**
     * Two-column GridBag layout. The left column holds IP, database, user, minutes, error users,
     * local user and version; the right column holds port, integration name, password, e-mail,
     * doctor and the two checkboxes. The constraints object c is reused, so each add relies on the
     * grid position, width, weight, fill and insets left by the previous steps.
     */
    public void montaTelaServidor(Window owner) {
      setSize(new Dimension(625, 410));
      setResizable(false);
      setLocationRelativeTo(owner);
      setModal(true);

      JPanel panelCentro = new JPanel(new GridBagLayout());
      this.setLayout(new BorderLayout());
      this.add(panelCentro, BorderLayout.NORTH);

      Funcoes.imagemPesquisa(buttonUsuarioEvtevex);
      buttonUsuarioEvtevex.setPreferredSize(new Dimension(20,20));
      buttonUsuarioEvtevex.setMinimumSize(new Dimension(20,20));
      buttonUsuarioEvtevex.setMaximumSize(new Dimension(20,20));
      buttonUsuarioEvtevex.addActionListener(this);
      buttonUsuarioEvtevex.setFocusable(false);

      Funcoes.imagemPesquisa(buttonUsuarioErro);
      buttonUsuarioErro.setPreferredSize(new Dimension(20,20));
      buttonUsuarioErro.setMinimumSize(new Dimension(20,20));
      buttonUsuarioErro.setMaximumSize(new Dimension(20,20));
      buttonUsuarioErro.addActionListener(this);
      buttonUsuarioErro.setFocusable(false);

      Funcoes.imagemPesquisa(buttonMedico);
      buttonMedico.setPreferredSize(new Dimension(20,20));
      buttonMedico.setMinimumSize(new Dimension(20,20));
      buttonMedico.setMaximumSize(new Dimension(20,20));
      buttonMedico.addActionListener(this);

      labelDescricaoUsuarioEvtevex.setBorder(BorderFactory.createTitledBorder(""));
      labelDescricaoUsuarioEvtevex.setMinimumSize(new Dimension(20,20));
      labelDescricaoUsuarioEvtevex.setPreferredSize(new Dimension(20,20));

      labelDescricaoMedico.setBorder(BorderFactory.createTitledBorder(""));
      labelDescricaoMedico.setMinimumSize(new Dimension(20,20));
      labelDescricaoMedico.setPreferredSize(new Dimension(20,20));

      // F2 opens the user search and fills code and name, then returns focus to the field.
      textUsuarioEvtevex.addKeyListener(new KeyAdapter() {

        @Override
        public void keyPressed(KeyEvent e) {
          if (e.getKeyCode() == KeyEvent.VK_F2) {
            UsuarioVO usuario = (UsuarioVO)(new UsuarioService()).pesquisaVO(Laboratorio.getInstancia(),new UsuarioVO(),"Buscando Usuário",false);
            if (usuario != null) {
              textUsuarioEvtevex.setText(usuario.getCodigo());
              labelDescricaoUsuarioEvtevex.setText(usuario.getNome());
            }
            ScreenUtil.requisitarFoco(textUsuarioEvtevex);
          }
        }

      });

      // Leaving the field checks the code. A known user shows its name. An unknown code shows the
      // text that validaCampos rejects, and the field is selected and refocused.
      textUsuarioEvtevex.addFocusListener(new FocusAdapter() {
        public void focusLost(FocusEvent e) {
          if (!Funcoes.textoVazio(textUsuarioEvtevex)) {
            UsuarioVO usuario = null;
            try {
              usuario = (UsuarioVO) (new UsuarioService()).getVO(textUsuarioEvtevex.getText());
            }
            catch (Exception e1) {
              Funcoes.mensagem(Laboratorio.getInstancia(), "Usuário não localizado.", Funcoes.MENSAGEM_AVISO);
            }
            if (usuario != null) {
              textUsuarioEvtevex.setText(usuario.getCodigo());
              labelDescricaoUsuarioEvtevex.setText(usuario.getNome());
            }
            else {
              labelDescricaoUsuarioEvtevex.setText("Não cadastrado");
              textUsuarioEvtevex.selectAll();
              ScreenUtil.requisitarFoco(textUsuarioEvtevex);
            }
          }
          else {
            labelDescricaoUsuarioEvtevex.setText("");
          }
        }
      });

      // F2 opens the multi-user search and fills the field with the selected codes.
      textUsuarioErro.addKeyListener(new KeyAdapter() {
        @SuppressWarnings("unchecked")
        public void keyPressed(KeyEvent e) {
          if (e.getKeyCode() == KeyEvent.VK_F2) {
            dfUsuarioErro.setDados(selecionadosdfUsuarioErro, "usuario",new String[] {"usr_codigo","usr_nome"},
                                                            new String[] { "Código","Nome" },
                                                            new int[]    { 150, 0 }," fil_codigo = "+Variaveis.filialPadrao);
            dfUsuarioErro.setVisible(true);

            if (dfUsuarioErro != null && dfUsuarioErro.getSelecionados(0) != null && dfUsuarioErro.ok()) {
              selecionadosdfUsuarioErro.put(0, dfUsuarioErro.getSelecionados(0));
              textUsuarioErro.setText(StringUtil.implode(dfUsuarioErro.getSelecionados(0),";"));
            }
          }
        }
      });

      // The doctor field cannot be typed into, so its value comes from the lookup.
      textMedico.setEditable(false);
      textMedico.setFocusable(false);
      textMedico.addKeyListener(new KeyAdapter() {
        @SuppressWarnings("unchecked")
        public void keyPressed(KeyEvent e) {
          if (e.getKeyCode() == KeyEvent.VK_F2) {
            Hashtable med = Pesquisas.medico(IntegracaoHospitalSigh.ConfiguradorIntegracaoSigh.this, true);
            if (med != null && med.size() > 0) {
              conselhoMedico = (String)med.get("med_conselho");
              ufMedico       = (String)med.get("med_uf");
              numeroMedico   = (String)med.get("med_crm");
              textMedico.setText(conselhoMedico + " " + ufMedico + " " + numeroMedico);
              labelDescricaoMedico.setText((String)med.get("med_nome"));
            }
          }
        }
      });

      textUsuarioErro.setDocument(TTextField.TEXTO);
      textEmailErro.setDocument(TTextField.LISTA_EMAIL);

      // Initial setup of the search dialog; the button and F2 handlers repeat it before each
      // opening.
      dfUsuarioErro.setDados(selecionadosdfUsuarioErro, "usuario",new String[] {"usr_codigo","usr_nome"},
                                                      new String[] { "Código","Nome" },
                                                      new int[]    { 150, 0 }," fil_codigo = "+Variaveis.filialPadrao);
      dfUsuarioErro.setResizable(false);
      dfUsuarioErro.setModal(true);

      GridBagConstraints c = new GridBagConstraints();
      c.anchor = GridBagConstraints.WEST;
      c.insets = new Insets(1,1,1,1);

      c.gridx = 0;
      c.gridy = 0;
      c.gridwidth = 2;

      panelCentro.add(labelIP,c);

      c.gridy++;
      textIP.setPreferredSize(new Dimension(250,20));
      textIP.setMinimumSize(new Dimension(250,20));
      c.weightx = 1;
      c.fill = GridBagConstraints.HORIZONTAL;
      panelCentro.add(textIP,c);

      c.gridy++;
      panelCentro.add(labelNomeBanco,c);

      c.gridy++;
      textNomeBanco.setPreferredSize(new Dimension(250,20));
      textNomeBanco.setMinimumSize(new Dimension(250,20));
      panelCentro.add(textNomeBanco,c);

      c.gridy++;
      panelCentro.add(labelUsuario,c);

      c.gridy++;
      textUsuario.setPreferredSize(new Dimension(250,20));
      textUsuario.setMinimumSize(new Dimension(250,20));
      panelCentro.add(textUsuario,c);

      c.gridy++;
      panelCentro.add(labelTempo,c);

      c.gridy++;
      textTempo.setPreferredSize(new Dimension(250,20));
      textTempo.setMinimumSize(new Dimension(250,20));
      panelCentro.add(textTempo,c);

      c.gridy++;
      panelCentro.add(labelUsuarioErro,c);

      textUsuarioErro.setEditable(false);
      c.gridy++;
      textUsuarioErro.setPreferredSize(new Dimension(228,20));
      textUsuarioErro.setMinimumSize(new Dimension(228,20));
      c.gridwidth = 1;

      panelCentro.add(textUsuarioErro,c);

      c.gridx++;
      c.weightx = 0;
      c.fill = GridBagConstraints.NONE;
      buttonUsuarioErro.setPreferredSize(new Dimension(20,20));
      buttonUsuarioErro.setMinimumSize(new Dimension(20,20));
      c.insets = new Insets(1,0,1,1);
      panelCentro.add(buttonUsuarioErro,c);

      c.gridx = 0;
      c.gridy++;

      c.weightx = 1;
      c.fill = GridBagConstraints.HORIZONTAL;

      panelCentro.add(labelUsuarioEvtevex,c);

      c.gridy++;
      textUsuarioEvtevex.setPreferredSize(new Dimension(230,20));
      textUsuarioEvtevex.setMinimumSize(new Dimension(230,20));
      c.gridwidth = 1;
      c.insets = new Insets(1,1,1,1);
      panelCentro.add(textUsuarioEvtevex,c);

      c.gridx++;
      c.weightx = 0;
      c.fill = GridBagConstraints.NONE;

      buttonUsuarioEvtevex.setPreferredSize(new Dimension(20,20));
      buttonUsuarioEvtevex.setMinimumSize(new Dimension(20,20));
      c.insets = new Insets(1,0,1,1);
      panelCentro.add(buttonUsuarioEvtevex,c);

      c.gridx = 0;
      c.gridy++;
      c.weightx = 1;
      c.fill = GridBagConstraints.HORIZONTAL;

      labelDescricaoUsuarioEvtevex.setPreferredSize(new Dimension(249,20));
      labelDescricaoUsuarioEvtevex.setMinimumSize(new Dimension(249,20));
      c.gridwidth = 2;
      c.insets = new Insets(1,1,1,1);
      panelCentro.add(labelDescricaoUsuarioEvtevex,c);

      c.gridx = 0;
      // Stepping by two leaves an empty row above the version label.
      c.gridy+=2;
      c.weightx = 0;
      c.fill = GridBagConstraints.HORIZONTAL;

      labelVersao.setPreferredSize(new Dimension(249,20));
      labelVersao.setMinimumSize(new Dimension(249,20));
      c.gridwidth = 2;
      c.insets = new Insets(1,1,1,1);
      panelCentro.add(labelVersao,c);

      c.gridy++;
      panelCentro.add(comboVersao,c);


      // The right column starts again at row 0 with a 20-pixel left inset.
      c.gridx = 2;
      c.gridy = 0;
      c.insets = new Insets(1,20,1,1);
      panelCentro.add(labelPorta,c);

      c.gridy++;
      textPorta.setPreferredSize(new Dimension(250,20));
      textPorta.setMinimumSize(new Dimension(250,20));
      panelCentro.add(textPorta,c);

      c.gridy++;
      panelCentro.add(labelNomeIntegracao,c);

      c.gridy++;
      textNomeIntegracao.setPreferredSize(new Dimension(250,20));
      textNomeIntegracao.setMinimumSize(new Dimension(250,20));
      panelCentro.add(textNomeIntegracao,c);

      c.gridy++;
      panelCentro.add(labelSenha,c);

      c.gridy++;
      textSenha.setPreferredSize(new Dimension(250,20));
      textSenha.setMinimumSize(new Dimension(250,20));
      panelCentro.add(textSenha,c);

      c.gridy++;
      panelCentro.add(labelEmailErro,c);

      c.gridy++;
      textEmailErro.setPreferredSize(new Dimension(250,20));
      textEmailErro.setMinimumSize(new Dimension(250,20));
      panelCentro.add(textEmailErro,c);

      c.gridy++;
      panelCentro.add(labelMedico,c);

      c.gridy++;
      c.gridwidth = 1;
      textMedico.setPreferredSize(new Dimension(229,20));
      textMedico.setMinimumSize(new Dimension(229,20));
      panelCentro.add(textMedico,c);

      c.gridx++;
      c.weightx = 0;
      c.fill = GridBagConstraints.NONE;

      buttonMedico.setPreferredSize(new Dimension(20,20));
      buttonMedico.setMinimumSize(new Dimension(20,20));
      c.insets = new Insets(1,0,1,1);
      panelCentro.add(buttonMedico,c);

      c.gridx = 2;
      c.gridy++;
      c.gridwidth = 2;
      c.insets = new Insets(1,20,1,1);

      c.weightx = 1;
      c.fill = GridBagConstraints.HORIZONTAL;
      labelDescricaoMedico.setPreferredSize(new Dimension(250,20));
      labelDescricaoMedico.setMinimumSize(new Dimension(250,20));
      panelCentro.add(labelDescricaoMedico,c);

      c.gridy++;
      c.gridwidth = 1;
      panelCentro.add(checkIgnorarErros,c);

      c.gridy++;
      c.gridwidth = 1;
      panelCentro.add(checkExportarDadosRequisição,c);

      // Botoes
      JPanel panelBotoes = new JPanel(new FlowLayout(FlowLayout.RIGHT));
      panelBotoes.add(buttonSalvar);
      panelBotoes.add(buttonCancelar);
      c.gridx = 0;
      // Fixed row 16 places the buttons below both columns.
      c.gridy = 16;
      c.gridwidth = 4;
      c.anchor = GridBagConstraints.EAST;

      panelCentro.add(panelBotoes,c);

      Funcoes.montaEnter(panelCentro);
      Funcoes.montaEnter(panelBotoes);

    }


    /**
     * Client layout with connection fields only, in two columns. The empty label with weight 1
     * takes up the extra width.
     */
    public void montaTelaCliente(Window owner) {
      setSize(new Dimension(287, 185));
      setResizable(false);
      setLocationRelativeTo(owner);
      setModal(true);

      JPanel panelCentro = new JPanel(new GridBagLayout());
      this.setLayout(new BorderLayout());
      this.add(panelCentro, BorderLayout.CENTER);

      GridBagConstraints c = new GridBagConstraints();
      c.anchor = GridBagConstraints.WEST;
      c.insets = new Insets(1,1,1,1);

      c.gridx = 0;
      c.gridy = 0;
      c.gridwidth = 2;

      panelCentro.add(labelIP,c);

      c.gridy++;
      textIP.setPreferredSize(new Dimension(130,20));
      textIP.setMinimumSize(new Dimension(130,20));
      panelCentro.add(textIP,c);

      c.gridy++;
      panelCentro.add(labelNomeBanco,c);

      c.gridy++;
      textNomeBanco.setPreferredSize(new Dimension(130,20));
      textNomeBanco.setMinimumSize(new Dimension(130,20));
      panelCentro.add(textNomeBanco,c);

      c.gridy++;
      panelCentro.add(labelSenha,c);

      c.gridy++;
      textSenha.setPreferredSize(new Dimension(130,20));
      textSenha.setMinimumSize(new Dimension(130,20));
      panelCentro.add(textSenha,c);

      c.gridx = 2;
      c.gridy = 0;
      c.insets = new Insets(1,20,1,1);
      panelCentro.add(labelPorta,c);

      c.gridy++;
      textPorta.setPreferredSize(new Dimension(130,20));
      textPorta.setMinimumSize(new Dimension(130,20));
      panelCentro.add(textPorta,c);

      c.gridy++;
      panelCentro.add(labelUsuario,c);

      c.gridy++;
      textUsuario.setPreferredSize(new Dimension(130,20));
      textUsuario.setMinimumSize(new Dimension(130,20));
      panelCentro.add(textUsuario,c);

      c.gridy++;
      panelCentro.add(labelNomeIntegracao,c);

      c.gridy++;
      textNomeIntegracao.setPreferredSize(new Dimension(130,20));
      textNomeIntegracao.setMinimumSize(new Dimension(130,20));
      panelCentro.add(textNomeIntegracao,c);

      c.gridx++;
      c.weightx = 1;
      c.fill = GridBagConstraints.HORIZONTAL;

      panelCentro.add(new JLabel(),c);

      // Botoes
      JPanel panelBotoes = new JPanel(new FlowLayout(FlowLayout.RIGHT));
      panelBotoes.add(buttonSalvar);
      panelBotoes.add(buttonCancelar);
      c.gridx = 0;
      c.gridy = 14;
      c.gridwidth = 4;
      c.anchor = GridBagConstraints.EAST;

      panelCentro.add(panelBotoes,c);

      Funcoes.montaEnter(panelCentro);
      Funcoes.montaEnter(panelBotoes);
    }


		/**
		 * Button handlers. The three lookups repeat what the F2 listeners do, and Salvar closes
		 * the dialog only after validaCampos passes.
		 */
		@Override
		public void actionPerformed(ActionEvent e) {
			if (e.getSource() == buttonUsuarioEvtevex) {
				UsuarioVO usuario = (UsuarioVO) new UsuarioService().pesquisaVO(Laboratorio.getInstancia(), new UsuarioVO(), "Buscando Usuário", false);
				if (usuario != null) {
					textUsuarioEvtevex.setText(usuario.getCodigo());
					labelDescricaoUsuarioEvtevex.setText(usuario.getNome());
				}
				ScreenUtil.requisitarFoco(textUsuarioEvtevex);
			} else if (e.getSource() == buttonMedico) {
				Hashtable med = Pesquisas.medico(this, true);
				if (med != null && med.size() > 0) {
					conselhoMedico = (String) med.get("med_conselho");
					ufMedico = (String) med.get("med_uf");
					numeroMedico = (String) med.get("med_crm");
					textMedico.setText(conselhoMedico + " " + ufMedico + " " + numeroMedico);
					labelDescricaoMedico.setText((String) med.get("med_nome"));
				}
			} else if (e.getSource() == buttonUsuarioErro) {
				dfUsuarioErro.setDados(selecionadosdfUsuarioErro, "usuario", new String[] { "usr_codigo", "usr_nome" }, new String[] { "Código", "Nome" }, new int[] { 150, 0 },
				 " fil_codigo = " + Variaveis.filialPadrao);

				dfUsuarioErro.setVisible(true);

				if (dfUsuarioErro != null && dfUsuarioErro.getSelecionados(0) != null && dfUsuarioErro.ok()) {
					selecionadosdfUsuarioErro.put(0, dfUsuarioErro.getSelecionados(0));
					textUsuarioErro.setText(StringUtil.implode(dfUsuarioErro.getSelecionados(0), ";"));
				}
			} else if (e.getSource() == buttonSalvar) {
				if (validaCampos()) {
					ok = true;
					// The user is told that the station must be restarted for the new settings to
					// take effect.
					Funcoes.mensagem(this, "A estação deve ser reiniciada para que novas configurações sejam aplicadas.", Funcoes.MENSAGEM_AVISO);
					setVisible(false);
				}
			} else if (e.getSource() == buttonCancelar) {
				ok = false;
				setVisible(false);
			}
		}


		private boolean validaCampos() {
			if (Funcoes.textoVazio(textIP)) {
				Funcoes.mensagem(this, "O endereço IP do Sigh deve ser informado.", Funcoes.MENSAGEM_AVISO);
				ScreenUtil.requisitarFoco(textIP);
				return false;
			} else if (!textIP.getText().matches("\\d{1,3}(\\.\\d{1,3}){3}")) {
				Funcoes.mensagem(this, "O endereço IP do Sigh é inválido.", Funcoes.MENSAGEM_AVISO);
				ScreenUtil.requisitarFoco(textIP);
				return false;
			} else if (Funcoes.textoVazio(textPorta)) {
				Funcoes.mensagem(this, "A porta do Sigh deve ser informada.", Funcoes.MENSAGEM_AVISO);
				ScreenUtil.requisitarFoco(textPorta);
				return false;
			} else if (Integer.parseInt(textPorta.getText()) > 65535) {
				Funcoes.mensagem(this, "A porta do Sigh deve ser menor ou igual a 65535.", Funcoes.MENSAGEM_AVISO);
				ScreenUtil.requisitarFoco(textPorta);
				return false;
			} else if (Funcoes.textoVazio(textNomeBanco)) {
				Funcoes.mensagem(this, "O nome do banco de dados do Sigh deve ser informado.", Funcoes.MENSAGEM_AVISO);
				ScreenUtil.requisitarFoco(textNomeBanco);
				return false;
			} else if (Funcoes.textoVazio(textNomeIntegracao)) {
				Funcoes.mensagem(this, "O nome da integração do Sigh deve ser informado.", Funcoes.MENSAGEM_AVISO);
				ScreenUtil.requisitarFoco(textNomeIntegracao);
				return false;
			} else if (Funcoes.textoVazio(textUsuario)) {
				Funcoes.mensagem(this, "O usuário do banco de dados do Sigh deve ser informado.", Funcoes.MENSAGEM_AVISO);
				ScreenUtil.requisitarFoco(textUsuario);
				return false;
			} else if (Funcoes.textoVazio(textSenha)) {
				Funcoes.mensagem(this, "A senha do banco de dados do Sigh deve ser informada.", Funcoes.MENSAGEM_AVISO);
				ScreenUtil.requisitarFoco(textSenha);
				return false;
			} else if (configurarServidor) {
				if (Funcoes.textoVazio(textTempo)) {
					Funcoes.mensagem(this, "O tempo de espera deve ser informado.", Funcoes.MENSAGEM_AVISO);
					ScreenUtil.requisitarFoco(textTempo);
					return false;
				} else if (Funcoes.textoVazio(textMedico) || labelDescricaoMedico.getText().equals("Não cadastrado")) {
					Funcoes.mensagem(this, "O médico do Evtevex deve ser informado.", Funcoes.MENSAGEM_AVISO);
					return false;
				} else if (Funcoes.textoVazio(textUsuarioErro)) {
					Funcoes.mensagem(this, "Informe o usuário de erro.", Funcoes.MENSAGEM_AVISO);
					return false;
				} else if (Funcoes.textoVazio(textEmailErro)) {
					Funcoes.mensagem(this, "O e-mail de erro.", Funcoes.MENSAGEM_AVISO);
					return false;
				} else if (!textEmailErro.isConteudoValido()) {
					Funcoes.mensagem(this, "Algum e-mail informado incorretamente verifique.", Funcoes.MENSAGEM_AVISO);
					return false;
				} else if (Funcoes.textoVazio(textUsuarioEvtevex) || labelDescricaoUsuarioEvtevex.getText().equals("Não cadastrado")) {
					Funcoes.mensagem(this, "O usuário do Evtevex deve ser informado.", Funcoes.MENSAGEM_AVISO);
					ScreenUtil.requisitarFoco(textUsuarioEvtevex);
					return false;
				}
			}
			return true;
		}


		public boolean ok() {
			return ok;
		}


		/**
		 * Fills the fields from a configuration. Server mode loads everything, resolves the local
		 * user name and the doctor name for the labels, and primes the error-user selection by
		 * splitting UsuarioErro on semicolons. Client mode loads connection fields only. A null
		 * xml leaves the fields as they are.
		 */
		public void setXML(String xml) {
			// Se xml não é nulo e a configuração é do servidor
			if (xml != null && configurarServidor) {
				textIP.setText(StringUtil.getValor(xml, "IpBD", true));
				textPorta.setText(StringUtil.getValor(xml, "PortaBD", true));
				textNomeBanco.setText(StringUtil.getValor(xml, "NomeBD", true));
				textUsuario.setText(StringUtil.getValor(xml, "UsuarioConexao", true));
				textSenha.setText(StringUtil.getValor(xml, "SenhaConexao", true));
				textNomeIntegracao.setText(StringUtil.getValor(xml, "NomeIntegracao", true));
				textTempo.setText(StringUtil.getValor(xml, "TempoIntegracao", true));
				textUsuarioEvtevex.setText(StringUtil.getValor(xml, "UsuarioEvtevex", true));
				String valorIgnorarErros = StringUtil.getValor(xml, "IgnorarErros");
				// A missing IgnorarErros tag leaves the box checked, the same default
				// integrarHospital uses.
				checkIgnorarErros.setSelected(Funcoes.textoVazio(valorIgnorarErros) ? true : StringUtil.getBoolean(xml, "IgnorarErros"));
				String usuariosErro = StringUtil.getValor(xml, "UsuarioErro", true);
				textUsuarioErro.setText(StringUtil.getValor(xml, "UsuarioErro", true));
				String versao = StringUtil.getValor(xml, "versao", true);
				checkExportarDadosRequisição.setSelected(StringUtil.getBoolean(xml, "ExportarRequisicao"));

				// A stored version number that matches no constant selects null.
				if (!Funcoes.textoVazio(versao))
					comboVersao.setSelectedItem(Versao.getVersao(Integer.parseInt(versao)));

				if (!Funcoes.textoVazio(usuariosErro)) {
					selecionadosdfUsuarioErro.put(0, usuariosErro.split(";"));
				}

				if (!Funcoes.textoVazio(StringUtil.getValor(xml, "EmailErro", true)))
					textEmailErro.setText(StringUtil.getValor(xml, "EmailErro", true));

				conselhoMedico = StringUtil.getValor(xml, "ConselhoMedico", true);
				ufMedico = StringUtil.getValor(xml, "UFMedico", true);
				numeroMedico = StringUtil.getValor(xml, "NumeroMedico", true);

				// The field shows council, UF and number separated by spaces.
				textMedico.setText(conselhoMedico + " " + ufMedico + " " + numeroMedico);

				UsuarioVO usuario = null;

				try {
					usuario = (UsuarioVO) new UsuarioService().getVO(StringUtil.getValor(xml, "UsuarioEvtevex", true));
					labelDescricaoUsuarioEvtevex.setText(usuario.getNome());
				} catch (Exception e) {
					labelDescricaoUsuarioEvtevex.setText("Não cadastrado");
				}

				try {
					if (!Funcoes.textoVazio(StringUtil.getValor(xml, "UsuarioErro", true)))
						usuario = (UsuarioVO) new UsuarioService().getVO(StringUtil.getValor(xml, "UsuarioErro", true));
				} catch (Exception e) {
				}

				try {
					// The doctor name is looked up locally in the default branch. A failing query
					// shows the not-registered text, and no row leaves the label as it was.
					StringBuilder buf = new StringBuilder();
					buf.append(" select med_nome ");
					buf.append("   from medico ");
					buf.append("  where med_uf = ").append(getTextoSql(StringUtil.getValor(xml, "UFMedico", true)));
					buf.append("    and med_conselho = ").append(getTextoSql(StringUtil.getValor(xml, "ConselhoMedico", true)));
					buf.append("    and med_crm = ").append(getTextoSql(StringUtil.getValor(xml, "NumeroMedico", true)));
					buf.append("    and fil_codigo = ").append(filialPadrao);
					Statement stAux = ConexaoTemporaria.getStatement();
					try {
						ResultSet rs = ConexaoTemporaria.executeQuery(stAux, buf.toString());

						if (rs.next()) {
							labelDescricaoMedico.setText(rs.getString("med_nome"));
						}
					} finally {
						ConexaoTemporaria.fecharStatement(stAux);
					}
				} catch (Exception e) {
					labelDescricaoMedico.setText("Não cadastrado");
				}
			} else if (xml != null && !configurarServidor) {
				textIP.setText(StringUtil.getValor(xml, "IpBD", true));
				textPorta.setText(StringUtil.getValor(xml, "PortaBD", true));
				textNomeBanco.setText(StringUtil.getValor(xml, "NomeBD", true));
				textUsuario.setText(StringUtil.getValor(xml, "UsuarioConexao", true));
				textSenha.setText(StringUtil.getValor(xml, "SenhaConexao", true));
				textNomeIntegracao.setText(StringUtil.getValor(xml, "NomeIntegracao", true));
			}
		}


		/**
		 * Serialises the fields in the tag format read by setXML and by the integration code.
		 * IgnorarErros and ExportarRequisicao are written as true or false in both modes, and
		 * server-only tags are added only in server mode. The version combo needs a selection in
		 * server mode, because its codigo is read.
		 */
		public String getXML() {
			StringBuilder buf = new StringBuilder();
			buf.append("<").append("IntegracaoHospital").append(">");
			buf.append("<").append("NomeIntegracaoHospital").append(">").append(getNomeIntegracaoHospital()).append("</").append("NomeIntegracaoHospital").append(">");
			buf.append(StringUtil.getTag("IpBD", textIP.getText()));
			buf.append(StringUtil.getTag("PortaBD", textPorta.getText()));
			buf.append(StringUtil.getTag("NomeBD", textNomeBanco.getText()));
			buf.append(StringUtil.getTag("UsuarioConexao", textUsuario.getText()));
			buf.append(StringUtil.getTag("SenhaConexao", textSenha.getText()));
			buf.append(StringUtil.getTag("NomeIntegracao", textNomeIntegracao.getText()));
			buf.append(StringUtil.getTag("IgnorarErros", checkIgnorarErros.isSelected() ? "true" : "false"));
			buf.append(StringUtil.getTag("ExportarRequisicao", checkExportarDadosRequisição.isSelected() ? "true" : "false"));

			if (configurarServidor) {
				buf.append(StringUtil.getTag("TempoIntegracao", textTempo.getText()));
				buf.append(StringUtil.getTag("UsuarioEvtevex", textUsuarioEvtevex.getText()));
				buf.append(StringUtil.getTag("NumeroMedico", numeroMedico));
				buf.append(StringUtil.getTag("ConselhoMedico", conselhoMedico));
				buf.append(StringUtil.getTag("UFMedico", ufMedico));
				buf.append(StringUtil.getTag("UsuarioErro", textUsuarioErro.getText()));
				buf.append(StringUtil.getTag("EmailErro", textEmailErro.getText()));
				buf.append(StringUtil.getTag("versao", String.valueOf(((Versao) comboVersao.getSelectedItem()).codigo)));
			}

			buf.append("</").append("IntegracaoHospital").append(">");

			return buf.toString();
		}
}


	/**
	 * Opens a patient search that covers both the local and the hospital database and returns the
	 * chosen row, or null. It runs only when the local parameter buscarDadosBaseHospital is 1 and
	 * the client hospital connection is up. A parent that is neither a Frame nor a Dialog also
	 * gives null.
	 */
	public Hashtable buscaPacienteIntegracaoHospital(Window pai, String filial, boolean mostrarCadastro) {
		//Se o parâmetro 'buscarDadosBaseHospital' não estiver configurado com o valor 1
		if (ParametrosLocais.getParametro("buscarDadosBaseHospital") == null || (Integer.parseInt(ParametrosLocais.getParametro("buscarDadosBaseHospital")) != 1)) {
			return null;
		}

		if (!ConexaoIntegracaoHospitalCliente.getConnected()) {
			return null;
		}

		FrmPesquisaIntegracaoHospital p = null;
		if (pai instanceof Frame) {
			p = FrmPesquisaIntegracaoHospital.novaInstancia((Frame) pai, "Pesquisando pacientes (Evtevex e base hospitalar)");
		} else if (pai instanceof Dialog) {
			p = FrmPesquisaIntegracaoHospital.novaInstancia((Dialog) pai, "Pesquisando pacientes (Evtevex e base hospitalar)");
		}
		if (p != null) {
			if (mostrarCadastro) {
				p.setTelaCadastro(Paciente.getModuloAcesso(), "Cadastro de pacientes", filial);
			}
			p.removerCampos();
			// Each field pairs a Evtevex column with a hospital-side expression. Both selects below
			// alias their columns to these same names, so the two result sets can share one grid.
			p.adicionaCampo("pac_codigo", "a.registro", "Cód./Reg.", 1, "", 3, true);
			p.adicionaCampo("pac_nome", "a.nm_paciente", "Nome", 0, "", 2, true);
			p.adicionaCampo("pac_cpf", "doccpf.numero_documento", "CPF", 0, "###.###.###-##", 3, true);
			p.adicionaCampo("pac_rg", "docrg.numero_documento", "RG", 6, "", 3, true);
			p.adicionaCampo("pac_datanasc", "a.data_nasc", "Nascimento", 2, "", 3, true);
			p.adicionaCampo("con_fantasia", "''", "Convênio", 0, "", 2, true);
			p.adicionaCampo("pac_mae", "a.mae", "Mãe", 0, "", 2, true);
			p.adicionaCampo("pac_cartaosus", "pal.cartao_sus", "Cartão SUS", 0, "", 2, true);

			p.adicionaCampo("codigohospital", "codigohospital", "Código Hospital", 0, "", 2, false);
			p.adicionaCampo("ishospital", "ishospital", "Base Hospitalar", 5, "", 2, false);

			StringBuilder buf = new StringBuilder();
			buf.append(" select a.pac_codigo ");
			buf.append("       ,a.pac_nome ");
			buf.append("       ,a.pac_cpf ");
			buf.append("       ,a.pac_rg ");
			buf.append("       ,a.pac_datanasc ");
			buf.append("       ,b.con_fantasia ");
			buf.append("       ,a.pac_mae ");
			buf.append("       ,a.pac_cartaosus ");
			// Evtevex rows expose pac_codigoapoiado as codigohospital, and hospital rows expose
			// registro. The keys set in setChaves link the two sources through these columns.
			buf.append("       ,a.pac_codigoapoiado as ").append("codigohospital");
			// ishospital tells rows apart in the merged list: false for Evtevex rows, true for
			// hospital rows.
			buf.append("       ,false as ").append("ishospital");
			buf.append("   from paciente a ");
			buf.append("   left join convenios b on a.fil_codigo = b.fil_codigo and a.con_codigo = b.con_codigo ");

			p.setSqlEvtevex(buf.toString());

			buf.setLength(0);
			// The hospital query aliases its columns to the local names so both results fit the
			// same grid.
			buf.append(" select a.registro as pac_codigo ");
			buf.append("       ,a.nm_paciente as pac_nome ");
			buf.append("       ,doccpf.numero_documento as pac_cpf ");
			buf.append("       ,docrg.numero_documento as pac_rg ");
			buf.append("       ,a.data_nasc as pac_datanasc ");
			buf.append("       ,'' as con_fantasia ");
			buf.append("       ,a.mae as pac_mae ");
			buf.append("       ,docsus.numero_documento as pac_cartaosus ");
			buf.append("       ,a.registro as ").append("codigohospital");
			buf.append("       ,true as ").append("ishospital");
			buf.append("  from sigh.pacientes a ");
			// Document types are found by name patterns. When several types match one pattern, a
			// patient can appear once for each matching combination.
			buf.append("  left join sigh.tipos_documentos tprg on tprg.nm_tp_documento ilike '%civil%' ");
			buf.append("  left join sigh.tipos_documentos tpcpf on tpcpf.nm_tp_documento ilike '%cpf%' ");
			buf.append("  left join sigh.tipos_documentos tpsus on tpsus.nm_tp_documento ilike '%CNS%' ");
			buf.append("  left join sigh.documentos_pacientes docrg on a.id_paciente = docrg.cod_paciente and tprg.id_tp_documento = docrg.cod_tp_documento ");
			buf.append("  left join sigh.documentos_pacientes doccpf on a.id_paciente = doccpf.cod_paciente and tpcpf.id_tp_documento = doccpf.cod_tp_documento ");
			buf.append("  left join sigh.documentos_pacientes docsus on a.id_paciente = docsus.cod_paciente and tpsus.id_tp_documento = docsus.cod_tp_documento ");

			p.setSqlHospital(buf.toString());

			// The initial filter is on the name column, and the search does not run until the user
			// asks for it.
			p.setFiltroInicial("Nome", 2);
			// The branch filter applies only to the Evtevex query; hospital rows are not filtered by
			// branch.
			p.setFiltroEvtevex(" a.fil_codigo = " + filial);
			p.setOrdem("Nome");
			p.setChaves("pac_codigoapoiado", "a.registro");
			p.setExecutarAoAbrir(false);
			p.setVisible(true);

			if (p.selecionouRegistro()) {
				return p.getRegistroSelecionado();
			}
		}

		return null;
	}


	

	/**
	 * Builds a PacienteBean from a hospital registration for the local patient form. It returns
	 * null when the parameter is off, the client connection is down, registro is null, no row is
	 * found or an error occurs; errors are also shown to the user. Sex, marital status and
	 * diabetes are mapped to local letters in SQL, and CPF, CEP and phones are reformatted there
	 * as well.
	 */
	public PacienteBean getDadosPacienteSigh(Integer registro) {

		if (ParametrosLocais.getParametro("buscarDadosBaseHospital") == null || !(Integer.parseInt(ParametrosLocais.getParametro("buscarDadosBaseHospital")) == 1))
			return null;
		
		if (ConexaoIntegracaoHospitalCliente.getConnected() && registro != null) {
			StringBuilder buf = new StringBuilder();
			buf.append(" select registro ");
			buf.append("       ,pac.nm_paciente as nome ");
			// Sex is F when the hospital name starts with fem and M otherwise, including when it
			// is missing.
			buf.append("       ,CASE WHEN sex.nm_sexo ilike 'fem%' THEN "+getTextoSql("F"));
			buf.append("             ELSE "+getTextoSql("M") + " END as sexo ");
			buf.append("       ,pac.data_nasc as datanascimento ");
			buf.append("       ,pac.observacao as observacao ");
			buf.append("       ,CASE WHEN est.descr_est_civil ilike 's%' THEN "+getTextoSql("S"));
			buf.append("             WHEN est.descr_est_civil ilike 'c%' THEN "+getTextoSql("C"));
			buf.append("             WHEN est.descr_est_civil ilike 'd%' THEN "+getTextoSql("D"));
			buf.append("             WHEN est.descr_est_civil ilike 'v%' THEN "+getTextoSql("V"));
			buf.append("             WHEN est.descr_est_civil IS NULL THEN "+getTextoSql("I"));
			buf.append("             ELSE "+getTextoSql("O") + " END as estadocivil ");
			buf.append("       ,CASE WHEN pac.diabete IS NULL THEN "+getTextoSql("I"));
			buf.append("             WHEN pac.diabete THEN "+getTextoSql("S"));
			buf.append("             ELSE "+getTextoSql("N") + " END as diabetico ");
			buf.append("       ,pac.email as email ");
			// Dashes and dots are removed and the digits regrouped as 3.3.3-2, so 11122233344
			// gives 111.222.333-44.
			buf.append(
					"       ,CASE WHEN doccpf.numero_documento IS NOT NULL and length(doccpf.numero_documento) > 0 THEN SUBSTRING(TRANSLATE(TRANSLATE(doccpf.numero_documento, '-', ''), '.', ''), 1, 3) || '.' || SUBSTRING(TRANSLATE(TRANSLATE(doccpf.numero_documento, '-', ''), '.', ''), 4, 3) || '.' || SUBSTRING(TRANSLATE(TRANSLATE(doccpf.numero_documento, '-', ''), '.', ''), 7, 3) || '-' || SUBSTRING(TRANSLATE(TRANSLATE(doccpf.numero_documento, '-', ''), '.', ''), 10, 2) END as cpf ");
			buf.append("       ,docrg.numero_documento as rg ");
			buf.append("       ,docsus.numero_documento as cns ");
			buf.append("       ,pac.pai as pai ");
			buf.append("       ,pac.mae as mae ");
			buf.append("       ,log.logradouro as endereco ");
			buf.append("       ,ende.numero as numeroEndereco ");
			buf.append("       ,ende.complemento as complemento ");
			buf.append("       ,log.bairro_inicial as bairro ");
			buf.append("       ,log.municipio as cidade ");
			buf.append("       ,log.tp_logradouro as tipoLogradouro ");
			buf.append("       ,mun.num_ibge as codigoibge ");
			buf.append("       ,UPPER(uf.sigla) as uf ");
			// Needs at least 8 characters; the dash is removed and the value regrouped as 5-3, so
			// 12345678 gives 12345-678.
			buf.append(
					"       ,CASE WHEN log.cep IS NOT NULL and length(log.cep) >= 8 THEN SUBSTRING(TRANSLATE(log.cep, '-', ''), 1, 5) || '-' || SUBSTRING(TRANSLATE(log.cep, '-', ''), 6, 3) ELSE null END as cep ");
			// Regroups the first ten characters, so 1133334444 gives (11) 3333-4444; anything
			// after the tenth character is dropped.
			buf.append(
					"       ,CASE WHEN pac.fone_res_1 IS NOT NULL THEN '(' || SUBSTRING(pac.fone_res_1, 1, 2) || ') ' || SUBSTRING(pac.fone_res_1, 3, 4) || '-' || SUBSTRING(pac.fone_res_1, 7, 4) ELSE null END as foneresidencial ");
			buf.append(
					"       ,CASE WHEN pac.fone_cel_1 IS NOT NULL THEN '(' || SUBSTRING(pac.fone_cel_1, 1, 2) || ') ' || SUBSTRING(pac.fone_cel_1, 3, 4) || '-' || SUBSTRING(pac.fone_cel_1, 7, 4) ELSE null END as fonecelular ");
			buf.append(
					"       ,CASE WHEN pac.fone_com_1 IS NOT NULL THEN '(' || SUBSTRING(pac.fone_com_1, 1, 2) || ') ' || SUBSTRING(pac.fone_com_1, 3, 4) || '-' || SUBSTRING(pac.fone_com_1, 7, 4) ELSE null END as fonecomercial ");
			buf.append("   from sigh.pacientes pac ");
			buf.append("   left join sigh.estados_civis est on pac.cod_est_civil = est.id_est_civil ");
			buf.append("   left join sigh.sexos sex on pac.cod_sexo = sex.id_sexo ");
			buf.append("   left join sigh.enderecos ende on pac.id_paciente = ende.cod_paciente ");
			buf.append("   left join endereco_sigh.logradouros log on ende.cod_logradouro = log.id_logradouro ");
			buf.append(
					"   left join endereco_sigh.municipios mun on mun.nm_municipio ilike coalesce(log.municipio, '') ");
			buf.append("   left join endereco_sigh.ufs uf on uf.sigla ilike coalesce(log.uf, '') ");
			buf.append("   left join sigh.tipos_documentos tprg on tprg.nm_tp_documento ilike '%civil%' ");
			buf.append("   left join sigh.tipos_documentos tpcpf on tpcpf.nm_tp_documento ilike '%cpf%' ");
			buf.append("   left join sigh.tipos_documentos tpsus on tpsus.nm_tp_documento ilike '%CNS%' ");
			buf.append(
					"   left join sigh.documentos_pacientes docrg on pac.id_paciente = docrg.cod_paciente and tprg.id_tp_documento = docrg.cod_tp_documento ");
			buf.append(
					"   left join sigh.documentos_pacientes doccpf on pac.id_paciente = doccpf.cod_paciente and tpcpf.id_tp_documento = doccpf.cod_tp_documento ");
			buf.append(
					"   left join sigh.documentos_pacientes docsus on pac.id_paciente = docsus.cod_paciente and tpsus.id_tp_documento = docsus.cod_tp_documento ");
			// registro is an Integer and is appended as a number.
			buf.append("  where pac.registro = " + registro);

			Statement st = ConexaoIntegracaoHospitalCliente.getStatement();

			try {

				ResultSet rs = ConexaoIntegracaoHospitalCliente.executeQuery(st, buf.toString());
				if (rs.next()) {
					FilialVO filialVO = new FilialVO();

					filialVO.setCodigo(Integer.parseInt(filialPadrao));
					TipoIdade idade = new TipoIdade(rs.getDate("datanascimento"));
					PacienteBean pacienteBean = new PacienteBean();

					pacienteBean.setFilial(filialVO);
					pacienteBean.setCodigoApoiado(rs.getString("registro"));
					if (rs.getString("nome") != null) {
						// Text is cut to the local limits: name, father, mother and street 80,
						// observation 500, e-mail 100, number 15, street type 2 and complement 50.
						pacienteBean.setNome(rs.getString("nome").substring(0, rs.getString("nome").length() <= 80 ? rs.getString("nome").length() : 80));
					}
					pacienteBean.setSexo(rs.getString("sexo")); // M F
					pacienteBean.setDataNascimento(rs.getDate("datanascimento"));
					if (rs.getString("observacao") != null) {
						pacienteBean.setObservacao(rs.getString("observacao").substring(0, rs.getString("observacao").length() <= 500 ? rs.getString("observacao").length() : 500));
					}
					pacienteBean.setEstadoCivil(rs.getString("estadocivil"));
					pacienteBean.setDiabetico(rs.getString("diabetico"));
					if (rs.getString("email") != null) {
						pacienteBean.setEmail(rs.getString("email").substring(0, rs.getString("email").length() <= 100 ? rs.getString("email").length() : 100));
					}
					pacienteBean.setCpf(rs.getString("cpf"));
					pacienteBean.setRg(rs.getString("rg"));
					if (rs.getString("pai") != null) {
						pacienteBean.setPai(rs.getString("pai").substring(0, rs.getString("pai").length() <= 80 ? rs.getString("pai").length() : 80));
					}
					if (rs.getString("mae") != null) {
						pacienteBean.setMae(rs.getString("mae").substring(0, rs.getString("mae").length() <= 80 ? rs.getString("mae").length() : 80));
					}
					if (rs.getString("endereco") != null) {
						pacienteBean.setEndereco(rs.getString("endereco").substring(0, rs.getString("endereco").length() <= 80 ? rs.getString("endereco").length() : 80));
					}
					if (rs.getString("numeroEndereco") != null) {
						pacienteBean.setNumeroEndereco(rs.getString("numeroEndereco").substring(0, rs.getString("numeroEndereco").length() <= 15 ? rs.getString("numeroEndereco").length() : 15));
					}
					if (rs.getString("tipoLogradouro") != null) {
						pacienteBean.setTipoLogradouro(rs.getString("tipoLogradouro").substring(0, rs.getString("tipoLogradouro").length() <= 2 ? rs.getString("tipoLogradouro").length() : 2));
					}
					if (rs.getString("cns") != null) {
						pacienteBean.setCartaoSus(rs.getString("cns"));
					}
					if (rs.getString("complemento") != null) {
						pacienteBean.setComplemento(rs.getString("complemento").substring(0, rs.getString("complemento").length() <= 50 ? rs.getString("complemento").length() : 50));
					}
					pacienteBean.setFone(rs.getString("foneresidencial"));
					pacienteBean.setFoneComercial(rs.getString("fonecomercial"));
					pacienteBean.setCelular(rs.getString("fonecelular"));
					pacienteBean.setCep(rs.getString("cep"));
					// A new web password is generated for each bean built here.
					pacienteBean.setSenhaWeb(Funcoes.gerarSenhaWeb());
					UsuarioVO usuario = new UsuarioVO();
					usuario.setCodigo(Variaveis.login);
					usuario.setFilial(filialVO);
					pacienteBean.setUsuario(usuario);
					pacienteBean.setDataHora(new java.util.Date());
					if (idade != null) {
						pacienteBean.setIdade(idade.quantidade);
						pacienteBean.setTipoIdade(idade.tipoIdade);
					}

					// The neighbourhood is looked up by name in the default branch, and the bean
					// receives whatever the service returns.
					BairroVO bairroVO = new BairroService().getBairroNome(filialPadrao, rs.getString("bairro"));
					pacienteBean.setBairro(bairroVO);

					/** Cidade **/
					if (rs.getString("cidade") != null) {

						CidadeVO cidadeVO = new CidadeService().getCidadeNome(filialPadrao, rs.getString("cidade"));

						// An unknown city becomes a new CidadeVO with name, UF and IBGE code; it
						// is not saved here.
						if (cidadeVO == null) {
							cidadeVO = new CidadeVO();
							cidadeVO.setFilial(filialVO);
							cidadeVO.setNome(rs.getString("cidade"));
							cidadeVO.setUf(rs.getString("uf"));
							cidadeVO.setCodigoIbge(rs.getString("codigoibge") == null ? null : Integer.parseInt(rs.getString("codigoibge")));
						}
						pacienteBean.setCidade(cidadeVO);
					}
					return pacienteBean;
				}
			} catch (Exception e) {
				ErrorLogger.mostraMensagem(Laboratorio.getInstancia(),
						"Não foi possível buscar dados do paciente na base de dados hospitalar.\n" + e.getMessage(),
						e.getStackTrace());
			} finally {
				ConexaoIntegracaoHospitalCliente.fecharStatement(st);

			}
		}
		return null;
	}


	@Override
	public boolean getConectarBanco() {
		return true;
	}


	/**
	 * Quotes text for SQL through StringUtil.textoDB. Text that Funcoes.textoVazio reports as
	 * empty becomes the unquoted word null, so an empty filter value matches no row.
	 */
	public static String getTextoSql(String texto) {

		if (Funcoes.textoVazio(texto)) {
			return "null";
		}

		return "'" + StringUtil.textoDB(texto) + "'";
	}


	/**
	 * Reads the cobranca flag from the insurance XML; only the text true, in any case, gives true.
	 * A missing insurance gives false. The caller's statement is used and left open, and only the
	 * result set is closed.
	 */
	public boolean getCobrancaContaPaciente(Statement st, String filial, String convenio) throws Exception {
		boolean gerarCobranca = false;
		ResultSet rs = null;

		try {
			StringBuilder buf = new StringBuilder();
			buf.append(" select COALESCE(con_integracaohospital, '') as xmlConvenio ");
			buf.append(" from convenios where fil_codigo = " + filial);
			buf.append(" and con_codigo = " + convenio);

			rs = st.executeQuery(buf.toString());

			if (rs.next()) {
				String aux = StringUtil.getValor(rs.getString("xmlConvenio"), "cobranca", true);
				gerarCobranca = (aux != null && !Funcoes.textoVazio(aux) ? aux.equalsIgnoreCase("true") : false);
			}
		} catch (Exception e) {
			throw new Exception(e.getMessage());
		} finally {
			DBUtil.fecharResultSet(rs);
		}

		return gerarCobranca;
	}


	@Override
	public void fecharConexoes() {
		// Shuts down both the client and the server hospital connections.
		ConexaoIntegracaoHospitalCliente.shutdown();
		ConexaoIntegracaoHospitalServidor.shutdown();
	}


	/**
	 * Short form of the queueing helper. It uses a statement on the main connection, commits or
	 * rolls back the temporary connection and applies the static allowed-branch list.
	 */
	public static void insereIntegracaoHospital(
			ProtocoloIntegracaoHospital protocolo,
			String filial,
			String tipoOperacao, String... comando) throws XMLStringBuilderException {
		Statement stAux = Conexao.getStatement();
		IntegracaoHospitalSigh.insereIntegracaoHospital(false, stAux, () -> {
			try {
				// The commit callback passes failures on to the caller, while the rollback
				// callback reports false instead.
				ConexaoTemporaria.arquivaSQL();
				return true;
			} catch (Exception e) {
				throw e;
			}
		}, () -> {
			try {
				ConexaoTemporaria.anulaSQL();
				return true;
			} catch (Exception e) {
				return false;
			}
		}, filiaisPermitidas, protocolo, filial, tipoOperacao, comando);
		Conexao.fecharStatement(stAux);
	}


	public static void insereIntegracaoHospital(
			boolean isColetaWeb,
			Statement stAux,
			Callable<Boolean> arquivar,
			Callable<Boolean> anular,
			String filiaisPermitidasIntegracao,
			ProtocoloIntegracaoHospital protocolo,
			String filial,
			String tipoOperacao,
			String... comando) throws XMLStringBuilderException {
		// Queues only when the branch, normalised through Integer, is in the comma-separated list.
		// Branch 01 with list 1,3 becomes 1 and matches, while branch 2 queues nothing. A
		// non-numeric branch throws NumberFormatException.
		ArrayList<String> listaFiliaisPermitidas = StringUtil.explode(filiaisPermitidasIntegracao, ",");
		String codigoFilial = null;

		if (!Funcoes.textoVazio(filial)) {
			codigoFilial = new Integer(filial).toString();
		}
		if (!Funcoes.textoVazio(codigoFilial) && listaFiliaisPermitidas.contains(codigoFilial)) {
			// The callbacks are wrapped again with the same commit and rollback behaviour before
			// the work is delegated.
			AbstractIntegracaoHospital.insereIntegracaoHospital(isColetaWeb, stAux, () -> {
				try {
					arquivar.call();
					return true;
				} catch (Exception e) {
					throw e;
				}
			}, () -> {
				try {
					anular.call();
					return true;
				} catch (Exception e) {
					return false;
				}
			}, protocolo, filial, tipoOperacao, comando);
		}
	}


	/**
	 * Verifica se o exame já foi enviado para a base integrada.
	 * 
	 * @param st
	 * @param filial
	 * @param requisicao
	 * @param exame
	 * @param material
	 * @return true se exame enviado
	 * @throws Exception
	 */
	public static boolean isExameInseridoSigh(Statement st, String filial, String requisicao, String exame,
			String material) throws Exception {
		// Any non-null exam XML counts as inserted, including XML whose id was renamed to idX by a
		// removal. No matching row gives false.
		boolean retorno = false;
		try {
			StringBuilder buf = new StringBuilder();
			buf.append(" select exr_integracaohospital is not null as temIntegracao");
			buf.append("   from examerequisicao ");
			buf.append(" where fil_codigo = " + filial);
			buf.append("    and req_codigo = " + requisicao);
			buf.append("    and exa_codigo = '" + StringUtil.textoDB(exame) + "' ");
			buf.append("    and mco_codigo = " + material);

			// SELECIONA DADOS REQUISIÇÃO
			ResultSet rs = st.executeQuery(buf.toString());
			if (rs.next()) {
				retorno = rs.getBoolean("temIntegracao");
			}

			rs.close();

			return retorno;
		} catch (Exception e) {
			throw new Exception("Não foi possível verificar se o exame já foi inserido no SIGH: " + e.getMessage(), e);
		}
	}


	
	/**
	 * True when the branch's station configuration exports requisitions, otherwise when the exam
	 * already has hospital XML. Both queries run on st, and the configuration is read only under
	 * this protocol.
	 */
	public static boolean validaExportacaoRequisicaoSituacaoI(Statement st, String filial, String requisicao, String exame, String material)
			throws Exception {
		String xml = carregarXmlHospitalEstacao(st, filial);
		boolean isExportarRequisicao = (!Funcoes.textoVazio(xml) && xml.contains("ExportarRequisicao")
				? StringUtil.getBoolean(xml, "ExportarRequisicao")
				: false);

		return isExportarRequisicao || isExameInseridoSigh(st, filial, requisicao, exame, material);
	}


	/**
	 * Finds the requesting doctor's code in the provider view named after NomeIntegracao, by CRM,
	 * council and UF. It returns null when none is found and also on any error, so a failed lookup
	 * does not stop an exam charge.
	 */
	private String getCodigoPrestador(String crmPrestador, String conselho, String uf) {
		Statement st = ConexaoIntegracaoHospitalServidor.getStatement();
		StringBuilder buf = new StringBuilder();
		buf.append(
				" select codigo from sigh.v_cons_prestadores_cbos_" + StringUtil.getValor(xml, "NomeIntegracao", true));
		buf.append(" where crm_prestador = '" + StringUtil.textoDB(crmPrestador) + "'");
		buf.append(" and nm_conselho = '" + StringUtil.textoDB(conselho) + "'");
		buf.append(" and uf = '" + StringUtil.textoDB(uf) + "'");

		try {
			ResultSet rs = ConexaoIntegracaoHospitalServidor.executeQuery(st, buf.toString());
			if (rs.next()) {
				return rs.getString("codigo");
			}
			return null;
		} catch (Exception e) {
			if (debug) {
				e.printStackTrace();
			}
			return null;
		} finally {
			ConexaoIntegracaoHospitalServidor.fecharStatement(st);
		}
	}
}
