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

/**
 * Integração com o sistema hospitalar SIGH.
 */
public class IntegracaoHospitalSigh extends AbstractIntegracaoHospital {

    protected String xml; 

    private String filialPadrao = Variaveis.filialPadrao;
    /**
     * This field is static, so it is shared by all instances. Every constructor call resets it,
     * and the last instance built decides the permitted branches for everyone.
     */
    private static String filiaisPermitidas = Variaveis.filialPadrao;

    public static final String VERSAO = "versao";
    public static final String TIPO_OPERACAO_SIGH_INSERIR_CONTA = "I";
    public static final String TIPO_OPERACAO_SIGH_REMOVER_CONTA = "R";
    public static final String TIPO_OPERACAO_SIGH_CANCELAR_REQUISICAO = "C";
    public static final String TIPO_OPERACAO_SIGH_ENVIAR_RESULTADO_EXAME = "O";
    public static final String TIPO_OPERACAO_SIGH_TROCAR_CONVENIO = "T";
    public static final String TAG_EXPORTACAO_SIGH_CODIGO_CONVENIO_ANTERIOR = "codConv";
    public static final String TAG_EXPORTACAO_SIGH_CODIGO_CATEGORIA_ANTERIOR = "codCat";
    public static final String TAG_REQUISICAO_SIGH_NUMERO_PRESCRICAO_INTERNO = "codigo";
    public static final String TAG_REQUISICAO_SIGH_CATEGORIA_PACIENTE = "categoria";
    public static final String TAG_REQUISICAO_SIGH_CONVENIO_PACIENTE = "convenio";
    public static final String TAG_REQUISICAO_SIGH_TIPO_ATENDIMENTO = "tipo";
    public static final String TAG_REQUISICAO_SIGH_ID_ATENDIMENTO_PACIENTE = "idAten";
    public static final String TAG_REQUISICAO_SIGH_SETOR = "setor";
    public static final String TAG_EXAME_CODIGO_EXAME_DE_PARA = "codExa";
    public static final String TAG_EXAMEREQUISICAO_SIGH_CODIGO_EXAME = "codigoExame";
    public static final String TAG_EXAMEREQUISICAO_SIGH_CODIGO_PACIENTE_REQUISICAO_EXAME = "codigo";
    public static final String TAG_EXAMEREQUISICAO_SIGH_ID_REQUISICAO = "idRequisicao";
    public static final String TAG_EXAMEREQUISICAO_SIGH_ID_LANCAMENTO = "id";
    public static final String TAG_EXAMEREQUISICAO_SIGH_ID_LANCAMENTO_CANCELADO = "idX";

    // tags da configuração geral de filiais
    public static final String TAG_CONF_GERAL_FILIAIS = "filiais";
    public static final String TAG_CONF_GERAL_FILIAL_PADRAO = "padrao";

    private static final Integer SITUACAO_SIGH_SOLICITADO = 1;
    private static final Integer SITUACAO_SIGH_EM_ANDAMENTO = 2;
    private static final Integer SITUACAO_SIGH_COLETADO = 3;
    private static final Integer SITUACAO_SIGH_CANCELADO = 4;

    public static final String TIPO_ATENDIMENTO_EXTERNO = "EXT";
    public static final String TIPO_ATENDIMENTO_INTERNACAO = "INT";
    public static final String TIPO_ATENDIMENTO_AMBULATORIAL = "AMB";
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

    private RequisicaoService requisicaoService = new RequisicaoService();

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

        /**
         * Linear scan over the constants. An unknown code returns null, which callers must handle.
         */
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

    class TipoIdade {

        private String tipoIdade = null;
        private Integer quantidade = null;

        public TipoIdade(Date dataNascimento) {
            // A null or future birth date leaves both fields null. Otherwise the largest nonzero
            // unit wins: years, then months, then days. Someone born today gets 0 days.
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

    protected String substring(String str, int endIndex) {
        // Keeps at most endIndex characters; shorter strings are returned whole. Example:
        // ("abcdef", 4) gives "abcd". A null str throws.
        return str.substring(0, str.length() > endIndex ? endIndex : str.length());
    }

    private static String valorSql(String valor) {
        if (valor == null) {
            return "null";
        }
        // Builds a PostgreSQL escape-string literal. Inside E'...' a backslash is an escape, so
        // backslashes are doubled as well as single quotes. Example: O'Br\x becomes E'O''Br\\x'. A
        // null value becomes the bare keyword null, so a "= null" filter matches no row.
        return "E'" + valor.replace("\\", "\\\\").replace("'", "''") + "'";
    }

    public IntegracaoHospitalSigh(String xml, String parametroFiliaisIntegracaoHospital) {
        this.xml = xml;
        this.filialPadrao = Variaveis.filialPadrao;
        filiaisPermitidas = Variaveis.filialPadrao;
        // An empty parameter keeps the defaults. Each tag is read on its own, so an empty tag
        // keeps only its own default.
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

    public String getIdAtendimentoSigh(String registroPaciente, String codigoConvenio, String codigoCategoria, String tipoAtendimento) throws Exception {
        StringBuilder buf = new StringBuilder();
        buf.append(" select id_atendimento as idAtendimento ");
        // The view-name suffix is appended without quoting, so NomeIntegracao must be usable as
        // part of an SQL identifier.
        buf.append("  from sigh.v_cons_fias_abertas_").append(StringUtil.getValor(xml, "NomeIntegracao", true));
        buf.append(" where registro = ").append(valorSql(registroPaciente));
        buf.append("   and codigo_conv = ").append(valorSql(codigoConvenio));
        buf.append("   and codigo_categoria = ").append(valorSql(codigoCategoria));
        // When several open attendances match, the first row returned is used; the query has no
        // ordering.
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
            // Closing the statement also closes its result set, including on the exception path.
            ConexaoIntegracaoHospitalServidor.fecharStatement(st);
        }
    }

    /**
     * Acts only under the SIGH protocol, when the branch's station XML enables ExportarRequisicao,
     * the generating event is "M" and the call is not for billing. XML build failures are only
     * printed, so the caller is not told.
     */
    public static void inserirIntegracaoHospitalExame(String filial, String convenio, String requisicao, String exame, String material, String tipoOperacao, boolean cobranca) {
        if (ParametrosGerais.getProtocoloIntegracaoHospital() == ProtocoloIntegracaoHospital.SIGH) {
            String xml = carregarXmlHospitalEstacao(filial);
            // The contains check makes a missing tag read as false.
            boolean isExportarRequisicao = (!Funcoes.textoVazio(xml) && xml.contains("ExportarRequisicao")) ? StringUtil.getBoolean(xml, "ExportarRequisicao") : false;
            if (isExportarRequisicao &&
                ParametrosGerais.getEventoGeradorIntegracaoHospital().equalsIgnoreCase("M") &&
                !cobranca) {
                try {
                    insereIntegracaoHospital(ParametrosGerais.getProtocoloIntegracaoHospital(),
                            filial, TIPO_OPERACAO_SIGH_INSERIR_CONTA, "filial", filial,
                            "codReq", requisicao, TAG_EXAME_CODIGO_EXAME_DE_PARA, exame, "codMat", material);
                }
                catch (XMLStringBuilderException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Any failure yields "", which the caller treats as export disabled. The finally block still
     * closes the statement after the early return.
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
            DBUtil.fecharStatement(st);
        }
        return retorno;
    }

    /**
     * The protocol is checked again so that a direct call under another protocol also returns "".
     * Only the first matching station row of the branch is used.
     */
    private static String carregarXmlHospitalEstacao(Statement st, String filial) throws Exception {
        String xmlHospital = "";
        if (ParametrosGerais.getProtocoloIntegracaoHospital() == ProtocoloIntegracaoHospital.SIGH) {
            StringBuilder buf = new StringBuilder();
            buf.append("select est_xmlhospital from estacoes ");
            buf.append(" where fil_codigo = ").append(valorSql(filial));
            buf.append("   and (est_xmlhospital is not null or est_xmlhospital <> '') ");
            buf.append("   and est_integracaohospital ");
            try {
                ResultSet rs = st.executeQuery(buf.toString());
                if (rs.next()) {
                    xmlHospital = rs.getString("est_xmlhospital");
                }
                rs.close();
            }
            catch (Exception e) {
                // The original exception is kept as the cause.
                throw new Exception("Não foi possível obter o xml da configuração do hospital.\n"+e.getMessage(), e);
            }
        }
        return xmlHospital;
    }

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
            // getInt returns 0 for SQL NULL, so a null id_diaria comes back as 0, not null.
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
            // As with getInt above, a NULL id yields 0.
            return rs.getInt("idMedico");
        }
        finally {
            ConexaoIntegracaoHospitalServidor.fecharStatement(st);
        }
    }

    /**
     * Returns true or throws; it never returns false. The new convenio and category come from the
     * convenio's integration XML, not from the parameters. The previous convenio and category are
     * used only to find the open attendance when the requisition XML has no idAten.
     */
    public boolean trocaConvenioRequisicao(String codigoFilial, String codigoRequisicao, String codigoConvenioAnterior, String codigoCategoriaAnterior) throws Exception {
        StringBuilder buf = new StringBuilder();
        buf.append(" select COALESCE(con.con_integracaohospital, '') as xmlConvenio ");
        buf.append("       ,COALESCE(req.req_integracaohospital, '') as xmlRequisicao ");
        buf.append("       ,req.req_matricula as matricula ");
        buf.append("       ,req.req_validadecarteira as validade ");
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
        // rs stays open on this statement while the helper methods run their own statements.
        Statement st = ConexaoTemporaria.getStatement();
        Statement stSigh = ConexaoIntegracaoHospitalServidor.getStatement();
        // There are two statements on the hospital connection because rsConvenioSigh stays open
        // while stSigh runs the swap function. In JDBC, running a second query on the same
        // statement closes the first result set.
        Statement stConvenioSigh = ConexaoIntegracaoHospitalServidor.getStatement();
        try {
            ResultSet rs = ConexaoTemporaria.executeQuery(st, buf.toString());
            if(debug) {
                System.out.println("Iniciando troca de convenio para requisicao "+codigoRequisicao);
            }
            if(!rs.next()) {
                throw new Exception("Requisição não encontrada para fazer a troca de convênio. "
                    +"Requisição \""+codigoRequisicao+"\"");
            }
            String codCategoria = StringUtil.getValor(rs.getString("xmlConvenio"), "categoria", true);
            String codConvenio = StringUtil.getValor(rs.getString("xmlConvenio"), "codigo", true);
            // A requisition without integration XML is treated as an external attendance.
            String tipo = Funcoes.textoVazio(rs.getString("xmlRequisicao")) ? TIPO_ATENDIMENTO_EXTERNO :
                    StringUtil.getValor(rs.getString("xmlRequisicao"), "tipo", true);
            String matricula = rs.getString("matricula");
            // The date is sent as yyyy-MM-dd. A null or empty result is sent as SQL null below.
            String dataValidade = Funcoes.formataData("yyyy-MM-dd", rs.getDate("validade"));
            // When the requisition XML holds no idAten, the attendance is looked up by patient
            // registry under the previous convenio and category.
            String idAtendimento = StringUtil.getValor(rs.getString("xmlRequisicao"), "idAten", true);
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
            // A daily-rate id is looked up only for internment; a missing rate throws.
            if (tipo.equalsIgnoreCase(TIPO_ATENDIMENTO_INTERNACAO)) {
                idDiaria = getIdDiariaSigh(codConvenio, codCategoria);
            }
            Integer idMedico = null;
            ResultSet rsConvenioSigh = getInformacoesConvenioCategoria(codConvenio, codCategoria, stConvenioSigh);
            // A null result set is treated the same as no matching convenio and category.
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
            buf.setLength(0);
            // Arguments must stay in the function's order: attendance, convenio, category, daily
            // rate, doctor, enrollment, card validity.
            buf.append(" select sigh.f_troca_convenio_laboratorio(");
            buf.append(valorSql(idAtendimento)).append(", ");
            buf.append(valorSql(codConvenio)).append(", ");
            buf.append(valorSql(codCategoria)).append(", ");
            // StringBuilder.append(Object) writes "null" for a null Integer, which becomes the SQL
            // null argument. Outside internment idDiaria is null, and it is null for idMedico when
            // the convenio has no credentialed doctors.
            buf.append(idDiaria).append(", ");
            buf.append(idMedico).append(", ");
            // An empty enrollment is sent as SQL null, not as an empty string.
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
            ResultSet rsTroca = ConexaoIntegracaoHospitalServidor.executeQuery(stSigh, buf.toString());
            if(!rsTroca.next()) {
                throw new Exception("A função de troca de convênio (Sigh) não retornou corretamente. "
                    +"Requisição \""+codigoRequisicao+"\".");
            }
            int retorno = rsTroca.getInt("retorno");
            if(debug) {
                System.out.println("retorno troca convenio sigh: "+retorno);
            }
            // Return codes: 0 means success, 1 to 4 map to the messages below, and any other value
            // is reported as unknown.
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
            return true;
        }
        finally {
            ConexaoTemporaria.fecharStatement(st);
            ConexaoIntegracaoHospitalServidor.fecharStatement(stSigh);
            ConexaoIntegracaoHospitalServidor.fecharStatement(stConvenioSigh);
        }
    }
}
