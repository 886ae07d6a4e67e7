/*
 * Reads and writes the laboratory database for the Salux hospital integration, building every
 * statement as SQL text with values quoted through StringUtil helpers. Lookups map hospital-side
 * identifiers to local exams, patients, doctors, agreements and requisitions, and the insert
 * methods create patients, doctors, a requisition and then its exam rows, the last two on a
 * Statement supplied by the caller so they run together. Outbound messages are tracked in two
 * tables: insereIntegracaoHospital adds a row with eih_exportado false,
 * recuperarLogExportaIntegracaoHospital returns the Salux rows still pending, atualizarLogHospital
 * records a situation and response per row, and atualizarLogEnviadoComSucesso marks the row
 * exported.
 */
package evtevex.integracaohospitais.util.salux.dao;

import evtevex.comum.Conexao;
import evtevex.comum.ConexaoTemporaria;
import evtevex.comum.Variaveis;
import evtevex.integracaohospitais.util.IntegracaoHospitalException;
import evtevex.integracaohospitais.util.ProtocoloIntegracaoHospital;
import evtevex.integracaooperadoras.sistemas.util.IntegracaoOperadoraException;
import evtevex.laboratorio.Laboratorio;
import evtevex.model.vo.cadastro.ColetaVO;
import evtevex.model.vo.cadastro.ConvenioVO;
import evtevex.model.vo.cadastro.DestinoVO;
import evtevex.model.vo.cadastro.MedicoVO;
import evtevex.model.vo.cadastro.PacienteVO;
import evtevex.model.vo.cadastro.auxiliares.FilialVO;
import evtevex.model.vo.cadastro.auxiliares.UsuarioVO;
import evtevex.model.vo.cadastro.exame.ExameVO;
import evtevex.model.vo.cadastro.exame.MaterialColetaVO;
import evtevex.model.vo.recepcao.ExameRequisicaoVO;
import evtevex.model.vo.recepcao.RequisicaoVO;
import evtevex.service.cadastro.exame.ExameService;
import evtevex.util.DBUtil;
import evtevex.util.Funcoes;
import evtevex.util.StringUtil;
import evtevex.util.logger.ErrorLogger;
import evtevex.util.tabela.Registro;
import evtevex.util.xml.XMLStringBuilderException;

import java.math.BigDecimal;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * Holds no state besides the DEBUG flag. Each method opens or receives its own Statement, so one
 * instance can serve any number of calls.
 */
public class SaluxDao {

    /**
     * Worked out once per instance: true when a file named debug.evtevex exists in the running
     * user's home directory. It only decides whether debug prints anything.
     */
    private final boolean DEBUG = Funcoes.arquivoExiste(System.getProperty("user.home") + System.getProperty("file.separator") + "debug.evtevex");

    private static final String PROCESSO_GERAR_SEQUENCIA = "gerando sequencia";

    public static final String STATUS_INTEGRACAO_PENDENTE = "P";

    /**
     * The same letter 'I' is written literally into lei_situacao by atualizarLogEnviadoComSucesso.
     */
    public static final String STATUS_INTEGRACAO_ENVIADO = "I";

    public static final String STATUS_INTEGRACAO_ERRO = "E";

    /**
     * Returns an empty list when nothing matches, never null. Each entry is the query row plus the
     * fully loaded ExameVO stored under the key "objetoExame".
     */
    public ArrayList<Registro> pesquisarExames(String filial, String exameHospital) throws Exception {
        ResultSet rs = null;
        Statement st = ConexaoTemporaria.getStatement();
        ArrayList<Registro> exames = null;
        try {
            exames = new ArrayList<Registro>();
            StringBuilder buf = new StringBuilder();
            buf.append(" SELECT a.exa_codigo as codigoExame, ");
            buf.append("  a.exa_descricao, c.mco_codigo as codigoMaterial ");
            buf.append(" FROM exames a  ");
            buf.append(" LEFT JOIN examematcoleta c  ");
            buf.append(" ON a.fil_codigo = c.fil_codigo  ");
            buf.append(" AND c.exa_codigo = a.exa_codigo ");
            // Only the exam's default collection material is joined. The WHERE clause below
            // filters on a column of c, so exams that have no default material row drop out even
            // though the join is LEFT.
            buf.append(" AND c.emc_default ");
            buf.append(" WHERE a.fil_codigo = ").append(filial);
            // A case-insensitive substring test against the stored integration XML. For example,
            // exameHospital "12" also matches a value that holds "123", so several exams can come
            // back for one hospital code.
            buf.append(" and c.emc_xmlintegrahospital ilike '%").append(StringUtil.textoDB(exameHospital)).append("%'");
            buf.append(" order by codigoExame ");
            rs = Conexao.executeQuery(st, buf.toString());
            // The if plus do-while visits each row once. An empty result skips the loop and leaves
            // the list empty.
            if (rs.next()) {
                do {
                    // Loads the complete exam through ExameService using the code from the current
                    // row and takes element 0 of the result. If load returns nothing, that access
                    // throws, and the finally block still closes the statement.
                    final ExameVO exameVO = (ExameVO) new ExameService().load(" where fil_codigo = " + filial + " and exa_codigo = '" + StringUtil.textoDB(rs.getString("codigoExame")) + "' ;").toArray()[0];
                    Registro registro = new Registro(rs);
                    registro.setValor("objetoExame", exameVO);
                    exames.add(registro);
                } while (rs.next());
            }
        } finally {
            // Runs on success and on any exception, including one thrown by ExameService.
            ConexaoTemporaria.fecharStatement(st);
        }
        return exames;
    }

    /**
     * Turns a possibly empty value into an SQL literal. Text that Funcoes.textoVazio treats as
     * empty becomes the keyword null; any other value is wrapped in single quotes after textoDB.
     * For example "SP" gives 'SP' and "" gives null.
     */
    private static String getTextoSql(String texto) {
        if (Funcoes.textoVazio(texto)) {
            return "null";
        } else {
            return "'" + StringUtil.textoDB(texto) + "'";
        }
    }

    /**
     * Looks up a patient of this filial by its external code in pac_codigoapoiado. Returns null
     * when there is no such row, and otherwise a PacienteVO carrying only pac_codigo. id must not
     * be null, because toString is called on it.
     */
    public PacienteVO pacienteCadastrado(String filialPadrao, Long id) throws SQLException {
        ResultSet rs = null;
        Statement st = ConexaoTemporaria.getStatement();
        PacienteVO pacienteVO = null;
        try {
            rs = null;
            StringBuilder buf = new StringBuilder();
            buf.append(" select pac_codigoapoiado, pac_codigo ");
            buf.append(" from paciente ");
            buf.append(" where fil_codigo = ").append(filialPadrao);
            buf.append(" and pac_codigoapoiado = ").append(StringUtil.textoDBEscape(id.toString()));
            rs = st.executeQuery(buf.toString());
            if (rs.next()) {
                pacienteVO = new PacienteVO();
                // Only the local code is copied, which is all a caller needs to link a requisition
                // to the patient.
                pacienteVO.setCodigo(rs.getInt("pac_codigo"));
            }
        } finally {
            ConexaoTemporaria.fecharStatement(st);
        }
        return pacienteVO;
    }

    /**
     * Gives a new patient the next value of paciente_<filial>_sequence and returns that code so
     * the caller can use it as pac_codigo. When pacienteEvtevex is null, nothing is inserted and 0
     * is returned.
     */
    public Integer inserirPacienteEvtevex(String filialPadrao, PacienteVO pacienteEvtevex) throws IntegracaoHospitalException, SQLException {
        Integer sequencia = 0;
        if (pacienteEvtevex != null) {
            // The number is drawn before the insert, so it is consumed even if the insert then
            // fails.
            sequencia = getSequencia("paciente", filialPadrao);
            StringBuilder buf = new StringBuilder();
            buf.append(" insert into paciente(");
            buf.append("fil_codigo, ");
            buf.append("pac_codigo, ");
            buf.append("pac_nome,  ");
            buf.append("pac_sexo, ");
            buf.append("pac_altura, ");
            buf.append("pac_peso, ");
            buf.append("pac_datanasc, ");
            buf.append("pac_codigoapoiado, ");
            buf.append("pac_nomesocial, ");
            buf.append("pac_mae, ");
            buf.append("pac_fatorrh, ");
            buf.append("pac_grpsangue, ");
            buf.append("pac_cpf, ");
            buf.append("pac_rg, ");
            buf.append("pac_dadoclinico, ");
            buf.append("pac_fone, ");
            buf.append("pac_celular, ");
            buf.append("pac_fax, ");
            buf.append("pac_endereco ");
            buf.append(")");
            buf.append(" values(");
            buf.append(filialPadrao).append(", ");
            buf.append(sequencia).append(", ");
            buf.append(StringUtil.textoDBEscape(pacienteEvtevex.getNome())).append(", ");
            buf.append(StringUtil.textoDBEscape(pacienteEvtevex.getSexo())).append(", ");
            // Height and weight are appended unquoted. A null boxed value prints as the word null,
            // which SQL stores as NULL.
            buf.append(pacienteEvtevex.getAltura()).append(", ");
            buf.append(pacienteEvtevex.getPeso()).append(", ");
            // Birth date is sent as year-month-day text, the form the date column accepts.
            buf.append(StringUtil.textoDBEscape(Funcoes.formataData("yyyy-MM-dd", pacienteEvtevex.getDataNascimento()))).append(", ");
            buf.append(StringUtil.textoDBEscape(pacienteEvtevex.getCodigoApoiado())).append(", ");
            buf.append(StringUtil.textoDBEscape(pacienteEvtevex.getNomeSocial())).append(",");
            buf.append(StringUtil.textoDBEscape(pacienteEvtevex.getNomeMae())).append(",");
            buf.append(StringUtil.textoDBEscape(pacienteEvtevex.getFatorRH())).append(",");
            buf.append(StringUtil.textoDBEscape(pacienteEvtevex.getGrupoSanguineo())).append(",");
            buf.append(StringUtil.textoDBEscape(pacienteEvtevex.getCpf())).append(",");
            buf.append(StringUtil.textoDBEscape(pacienteEvtevex.getRg())).append(",");
            buf.append(StringUtil.textoDBEscape(pacienteEvtevex.getDadosClinicos())).append(",");
            buf.append(StringUtil.textoDBEscape(pacienteEvtevex.getFone())).append(",");
            buf.append(StringUtil.textoDBEscape(pacienteEvtevex.getCelular())).append(",");
            buf.append(StringUtil.textoDBEscape(pacienteEvtevex.getFax())).append(",");
            buf.append(StringUtil.textoDBEscape(pacienteEvtevex.getEndereco()));
            buf.append(" ) ");
            // na conexão da integração, onde a busca do paciente e a requisição também estão
            ConexaoTemporaria.executeUpdate(filialPadrao, ConexaoTemporaria.getStatement(), buf);
        }
        return sequencia;
    }

    /**
     * Builds the sequence name from the table and the filial. For example ("requisicao", "3") runs
     * nextval('requisicao_3_sequence'). Returns -1 if the query yields no row.
     */
    private int getSequencia(String tabela, String filial) throws IntegracaoHospitalException, SQLException {
        HashMap<String, Object> chaves = new HashMap<String, Object>();
        chaves.put("Sequencia", tabela + "_" + filial + "_sequence");
        String comando = " select nextval('" + tabela + "_" + filial + "_sequence') as sequencia ";
        ResultSet rs = null;
        // The value is drawn through Conexao, not through the ConexaoTemporaria statement that the
        // inserts use. PostgreSQL nextval is not rolled back, so a failed insert leaves a gap.
        rs = Conexao.executeQuery(Conexao.getStatement(), comando);
        if (rs.next()) {
            return rs.getInt("sequencia");
        } else {
            return -1;
        }
    }

    /**
     * A doctor counts as registered only when a row in this filial matches CRM, UF and council
     * together and its med_crm is not empty. getCrm, getUf and getConselho must be non-null
     * because toString is called on each.
     */
    public boolean medicoCadastrado(String filialPadrao, MedicoVO medico) throws SQLException {
        ResultSet rs = null;
        Statement st = ConexaoTemporaria.getStatement();
        boolean medicoCadastrado = false;
        try {
            rs = null;
            StringBuilder buf = new StringBuilder();
            buf.append(" select med_crm ");
            buf.append(" from medico ");
            buf.append(" where fil_codigo = ").append(filialPadrao);
            buf.append(" and med_crm = ").append(StringUtil.textoDBEscape(medico.getCrm().toString()));
            buf.append(" and med_uf = ").append(StringUtil.textoDBEscape(medico.getUf().toString()));
            buf.append(" and med_conselho = ").append(StringUtil.textoDBEscape(medico.getConselho().toString()));
            // The query runs on a fresh Conexao statement; the ConexaoTemporaria statement opened
            // above is the one closed in finally.
            rs = Conexao.executeQuery(Conexao.getStatement(), buf.toString());
            if (rs.next()) {
                medicoCadastrado = !Funcoes.textoVazio(rs.getString("med_crm"));
            }
        } finally {
            ConexaoTemporaria.fecharStatement(st);
        }
        return medicoCadastrado;
    }

    /**
     * Inserts the doctor's key fields through getTextoSql, so empty CRM, name, UF or council
     * values are stored as NULL instead of empty text.
     */
    public boolean inserirMedicoEvtevex(String filialPadrao, MedicoVO medico) throws IntegracaoHospitalException, SQLException {
        Statement st = ConexaoTemporaria.getStatement();
        StringBuilder buf = new StringBuilder();
        buf.append("insert into medico (fil_codigo, med_crm, med_nome, med_uf, med_conselho) ");
        buf.append(" values ( ");
        buf.append(filialPadrao);
        buf.append(", ").append(SaluxDao.getTextoSql(medico.getCrm()));
        buf.append(", ").append(SaluxDao.getTextoSql(medico.getNome()));
        buf.append(", ").append(SaluxDao.getTextoSql(medico.getUf()));
        buf.append(", ").append(SaluxDao.getTextoSql(medico.getConselho()));
        buf.append(")");
        int qtd = ConexaoTemporaria.executeUpdate(filialPadrao, st, buf.toString(), true);
        // A positive affected-row count is followed by arquivaSQL, the same call
        // insereIntegracaoHospital makes after a successful write, with anulaSQL used on failure.
        // A count of 0 returns false.
        if (qtd > 0) {
            ConexaoTemporaria.arquivaSQL();
            ConexaoTemporaria.fecharStatement(st);
            return true;
        }
        return false;
    }

    /**
     * The requisition code has to be set on the RequisicaoVO before insereRequisicao, which writes
     * requisicaoVO.getCodigo() as req_codigo. A -1 result means the sequence query returned no
     * row.
     */
    public Integer getCodigoRequisicao(String filialPadrao) throws IntegracaoHospitalException, SQLException {
        return getSequencia("requisicao", filialPadrao);
    }

    /**
     * Builds a single insert whose value list must stay in the same order as the 41 columns
     * listed. The row's key is the code already set on requisicaoVO, and the int returned is the
     * -1 assigned at the start. filial, codigo, convenio, medico, paciente, estacao, usuario,
     * coleta and destino must all be non-null.
     */
    public int insereRequisicao(Statement st, RequisicaoVO requisicaoVO) throws IntegracaoHospitalException, SQLException {
        int sequencia = -1;
        // o statement é de quem chama: os exames da requisição são gravados nele em seguida
        {
            StringBuilder buf = new StringBuilder("");
            buf.append(" insert into requisicao(");
            buf.append("   fil_codigo ");
            buf.append("   ,req_codigo ");
            buf.append("   ,con_codigo ");
            buf.append("   ,med_crm ");
            buf.append("   ,med_conselho ");
            buf.append("   ,med_uf ");
            buf.append("   ,pac_codigo ");
            buf.append("   ,req_urgente ");
            buf.append("   ,req_avisarpaciente ");
            buf.append("   ,req_imprimirseparado ");
            buf.append("   ,req_obs ");
            buf.append("   ,req_totpago ");
            buf.append("   ,req_total ");
            buf.append("   ,req_vlrexames ");
            buf.append("   ,req_vlrmateriais ");
            buf.append("   ,req_data ");
            buf.append("   ,req_hora ");
            buf.append("   ,req_gestante ");
            buf.append("   ,req_neonato ");
            buf.append("   ,req_idade ");
            buf.append("   ,req_anomes ");
            buf.append("   ,req_desconto ");
            buf.append("   ,req_vlrdesconto ");
            buf.append("   ,req_acrescimo ");
            buf.append("   ,req_vlracrescimo ");
            buf.append("   ,req_telacoleta ");
            buf.append("   ,est_codigo ");
            buf.append("   ,usr_codigo ");
            buf.append("   ,req_datarequisicao ");
            buf.append("   ,usr_codabertura ");
            buf.append("   ,req_deveguia ");
            buf.append("   ,req_guia ");
            buf.append("   ,req_excluida ");
            buf.append("   ,req_dtfatura ");
            buf.append("   ,req_horafatura ");
            buf.append("   ,col_codigo ");
            buf.append("   ,des_codigo ");
            buf.append("   ,req_integracaohospital ");
            buf.append("   ,req_senhaweb ");
            buf.append("   ,req_codigoapoiado ");
            buf.append("   ,req_idsolicitacaosalux ");
            buf.append("   ) ");
            // Values from here follow the column list one for one. Adding or moving a column means
            // changing both lists at the same spot.
            buf.append("   values (").append(requisicaoVO.getFilial().getCodigo().toString());
            buf.append("   ,").append(requisicaoVO.getCodigo().toString());
            buf.append("   ,").append(requisicaoVO.getConvenio().getCodigo());
            buf.append("   ,").append(StringUtil.textoDBEscape(requisicaoVO.getMedico().getCrm()));
            buf.append("   ,").append(StringUtil.textoDBEscape(requisicaoVO.getMedico().getConselho()));
            buf.append("   ,").append(StringUtil.textoDBEscape(requisicaoVO.getMedico().getUf()));
            buf.append("   ,").append(requisicaoVO.getPaciente().getCodigo());
            buf.append("   ,").append(requisicaoVO.getUrgente());
            buf.append("   ,false ");
            buf.append("   ,false ");
            buf.append("   ,").append(StringUtil.textoDBEscape(requisicaoVO.getObservacao()));
            buf.append("   ,0 ");//vlrtotalpago è zero.
            buf.append("   ,").append(requisicaoVO.getTotal());
            buf.append("   ,").append(requisicaoVO.getValorExames());
            buf.append("   ,").append(requisicaoVO.getValorMateriais());
            // Entry date and time are taken from the JVM clock and written as separate text
            // values, while req_datarequisicao further down uses the database's LOCALTIMESTAMP.
            buf.append("   ,").append(StringUtil.textoDBEscape(Funcoes.formataData("yyyy-MM-dd", new Date())));
            buf.append("   ,").append(StringUtil.textoDBEscape(Funcoes.formataData("HH:mm:ss", new Date())));
            buf.append("   ,").append(requisicaoVO.getGestante());
            buf.append("   ,false ");
            // A patient with no age stores 0 rather than NULL.
            buf.append("   ,").append(requisicaoVO.getPaciente().getIdade() == null ? "0" : requisicaoVO.getPaciente().getIdade());
            // req_anomes is always 'A', and the four discount and surcharge columns that follow
            // start at 0.
            buf.append("   ,").append(StringUtil.textoDBEscape("A"));
            buf.append("   ,0 ");
            buf.append("   ,0 ");
            buf.append("   ,0 ");
            buf.append("   ,0 ");
            buf.append("   ,false ");
            buf.append("   ,").append(requisicaoVO.getEstacao().getCodigo().toString());
            buf.append("   ,").append(StringUtil.textoDBEscape(requisicaoVO.getUsuario().getCodigo()));
            buf.append("   ,LOCALTIMESTAMP ");
            buf.append("   ,").append(StringUtil.textoDBEscape(requisicaoVO.getUsuario().getCodigo()));
            buf.append("   ,false ");
            buf.append("   ,null ");
            buf.append("   ,false ");
            // req_dtfatura and req_horafatura get the same current JVM date and time as req_data
            // and req_hora.
            buf.append("   ,").append(StringUtil.textoDBEscape(Funcoes.formataData("yyyy-MM-dd", new Date())));
            buf.append("   ,").append(StringUtil.textoDBEscape(Funcoes.formataData("HH:mm:ss", new Date())));
            buf.append("   ,").append(StringUtil.textoDBEscape(requisicaoVO.getColeta().getCodigo()));
            buf.append("   ,").append(StringUtil.textoDBEscape(requisicaoVO.getDestino().getCodigo()));
            buf.append("   ,").append(StringUtil.textoDBEscape(requisicaoVO.getIntegracaoHospital()));
            // A new web password is generated on every insert. It is not taken from the VO.
            buf.append("   ,").append(StringUtil.textoDBEscape(Funcoes.gerarSenhaWeb()));
            buf.append("   ,").append(StringUtil.textoDBEscape(requisicaoVO.getCodigoApoiado()));
            // The Salux request id stored here is what pesquisarRequisicao, getIdSolicitacao and
            // atualizarDataInicioColeta later match on.
            buf.append("   ,").append(StringUtil.textoDBEscape(requisicaoVO.getIdSolicitacaoSalux()));
            buf.append("   ) ");
            // Runs on the caller's statement, so the exam rows written next with the same
            // statement follow this header row.
            DBUtil.executePerformance(requisicaoVO.getFilial().getCodigo().toString(), st, buf.toString(), false);
        }
        return sequencia;
    }

    /**
     * Inserts one exam of an existing requisition with situation 'T', then logs that situation on
     * the same statement. ordem becomes exr_ordem. Any failure, including a null nested object,
     * surfaces as a plain Exception carrying only the message below.
     */
    public void inserirExameRequisicaoEvtevex(Statement st, String filialPadrao, RequisicaoVO requisicaoVO, ExameRequisicaoVO exameRequisicao, Integer ordem) throws Exception {
        try {
            StringBuilder buf = new StringBuilder();
            buf.append(" insert into examerequisicao ");
            buf.append("   (fil_codigo ");
            buf.append("   ,req_codigo ");
            buf.append("   ,exa_codigo ");
            buf.append("   ,mco_codigo ");
            buf.append("   ,exr_dataetqcoleta ");
            buf.append("   ,exr_situacao ");
            buf.append("   ,exr_excluido ");
            buf.append("   ,exr_obs ");
            buf.append("   ,usr_codigo ");
            buf.append("   ,exr_data ");
            buf.append("   ,exr_vlrch ");
            buf.append("   ,exr_vlrbalcaoconvenio ");
            buf.append("   ,exr_vlrchexame ");
            buf.append("   ,exr_vlrexame ");
            buf.append("   ,exr_vlrmaterial ");
            buf.append("   ,exr_dataentregaprev ");
            buf.append("   ,exr_descricaomaterial ");
            buf.append("   ,exr_datacoletar ");
            buf.append("   ,usr_codcoletar ");
            buf.append("   ,met_codigo ");
            buf.append("   ,exr_volumediurese ");
            buf.append("   ,exr_codigoapoiado ");
            buf.append("   ,exr_datamaterial ");
            buf.append("   ,usr_codmaterial ");
            buf.append("   ,exr_autorizar ");
            buf.append("   ,exr_naofaturar ");
            buf.append("   ,usr_codnaofaturar ");
            buf.append("   ,exr_ordem ");
            buf.append("   ,usr_codguia ");//Quem gera a guia é o evtevex.model.vo.cadastro.auxiliares.UsuarioVO
            buf.append("   ,exr_deveguia ");
            buf.append("   ,exr_dataguia ");
            buf.append("   ,exr_avisarentrega ");
            buf.append("   ,exr_custosimples ");
            buf.append("   ,exr_solicitadotiss ");
            buf.append("   ,exr_coletaincorreta ");
            buf.append("   ,exr_interfaciado ");
            buf.append("   ,exr_matexterno ");
            buf.append("   ,exr_urgente ");
            buf.append("   ,exr_sequencialsalux ");
            buf.append("   ) ");
            // Values follow the 39 listed columns in order. The filial comes from the exam VO and
            // the requisition code from requisicaoVO.
            buf.append("   values (").append(exameRequisicao.getFilial().getCodigo());
            buf.append("   ,").append(requisicaoVO.getCodigo());
            buf.append("   ,").append(StringUtil.textoDBEscape(exameRequisicao.getExame().getCodigo()));
            buf.append("   ,").append(exameRequisicao.getMaterial().getCodigo());
            buf.append("   ,null ");
            // New exam rows always start in situation 'T', the same letter logged after the
            // insert.
            buf.append("   ,").append(StringUtil.textoDBEscape("T"));
            buf.append("   ,false ");
            buf.append("   ,").append(StringUtil.textoDBEscape(exameRequisicao.getObservacao()));
            buf.append("   ,").append(StringUtil.textoDBEscape(requisicaoVO.getUsuario().getCodigo()));
            // This pattern includes milliseconds and a numeric zone offset such as -0300, so the
            // stored timestamp keeps the JVM's time zone.
            buf.append("   ,").append(StringUtil.textoDBEscape(Funcoes.formataData("yyyy-MM-dd HH:mm:ss.SSSZ", exameRequisicao.getData())));
            buf.append("   ,").append(exameRequisicao.getValorCh());
            buf.append("   ,").append(exameRequisicao.getPercentualBalcao());
            buf.append("   ,").append(exameRequisicao.getValorChExame());
            buf.append("   ,").append(exameRequisicao.getValorExame());
            buf.append("   ,").append(exameRequisicao.getValorMaterial());
            buf.append("   ,").append(StringUtil.textoDBEscape(Funcoes.formataData("yyyy-MM-dd HH:mm:ss.SSSZ", exameRequisicao.getDataEntregaPrevista())));
            buf.append("   ,").append(StringUtil.textoDBEscape(exameRequisicao.getMaterial().getDescricao()));
            buf.append("   ,").append(StringUtil.textoDBEscape(Funcoes.formataData("yyyy-MM-dd HH:mm:ss.SSSZ", exameRequisicao.getDataColetar())));
            buf.append("   ,").append(StringUtil.textoDBEscape(requisicaoVO.getUsuario().getCodigo()));
            buf.append("   ,").append(exameRequisicao.getMetodologia().getCodigo());
            buf.append("   ,").append(exameRequisicao.getVolumeDiurese());
            // exr_codigoapoiado is wrapped in quotes by hand around textoDB, unlike the
            // neighbouring fields that go through textoDBEscape.
            buf.append("   ,'").append(StringUtil.textoDB(exameRequisicao.getCodigoApoiado())).append("'");
            // exr_datamaterial uses a shorter pattern with no milliseconds or zone.
            buf.append("   ,").append(StringUtil.textoDBEscape(Funcoes.formataData("yyyy-MM-dd HH:mm:ss", exameRequisicao.getDataMaterial())));
            buf.append("   ,").append(StringUtil.textoDBEscape(requisicaoVO.getUsuario().getCodigo()));
            buf.append("   ,").append(exameRequisicao.getAutorizar());
            buf.append("   ,").append(exameRequisicao.getNaoFaturar());
            buf.append("   ,").append(StringUtil.textoDBEscape(requisicaoVO.getUsuario().getCodigo()));
            buf.append("   ,").append(ordem);
            buf.append("   ,").append(StringUtil.textoDBEscape(requisicaoVO.getUsuario().getCodigo()));
            buf.append("   ,").append(exameRequisicao.getDeveGuia());
            // exr_dataguia is stamped with the current JVM time, not with a value from the VO.
            buf.append("   ,").append(StringUtil.textoDBEscape(Funcoes.formataData("yyyy-MM-dd HH:mm:ss.SSSZ", new Date())));
            buf.append("   ,").append(exameRequisicao.getAvisarEntrega());
            // Simple cost is 0, and the five flags from exr_solicitadotiss through exr_urgente are
            // all false, whatever the VO holds.
            buf.append("   ,").append(BigDecimal.ZERO);
            buf.append("   ,").append(Boolean.FALSE);
            buf.append("   ,").append(Boolean.FALSE);
            buf.append("   ,").append(Boolean.FALSE);
            buf.append("   ,").append(Boolean.FALSE);
            buf.append("   ,").append(Boolean.FALSE);
            // The Salux sequence number stored here is the value getSequencialExame reads back for
            // the same exam and material.
            buf.append("   ,").append(exameRequisicao.getSequencialSalux());
            buf.append("   ) ");

            DBUtil.executePerformance(requisicaoVO.getFilial().getCodigo().toString(), st, buf.toString(), false);
            // The situation log goes through the caller's statement right after the insert, so the
            // exam row and its 'T' history entry are written together.
            DBUtil.gravaLogSituacaoExameRequisicao(st, filialPadrao, requisicaoVO.getCodigo() + "", exameRequisicao.getExame().getCodigo(), exameRequisicao.getMaterial().getCodigo() + "", "T", true);
        } catch (Exception e) {
            throw new Exception("Falha ao inserir os exames da requisição");
        }
    }

    /**
     * Finds an agreement of the filial, optionally narrowed by a substring of
     * con_integracaohospital and by an exact code. With both filters empty, the first row the
     * database returns for the filial is used. Returns null when nothing matches.
     */
    public ConvenioVO buscaConvenios(Statement st, String filialPadrao, String idPlanoSaude, String codigoConvenio) throws SQLException {
        ResultSet rs = null;
        ConvenioVO convenioVO = null;
        try {
            StringBuilder buf = new StringBuilder();
            buf.append(" select con_codigo, con_integracaohospital, col_codigo, des_codigo  ");
            buf.append(" from convenios ");
            buf.append(" where fil_codigo = ").append(filialPadrao);
            if (!Funcoes.textoVazio(idPlanoSaude)) {
                // A case-insensitive substring match on the trimmed plan id. The caller's plan id
                // "7" would also match a stored "17".
                buf.append(" and con_integracaohospital ilike '%").append(StringUtil.textoDB(idPlanoSaude.trim())).append("%'");
            }
            if (!Funcoes.textoVazio(codigoConvenio)) {
                buf.append(" and con_codigo =").append(codigoConvenio.trim());
            }
            // Only the result set is closed in finally. The statement belongs to the caller.
            rs = st.executeQuery(buf.toString());
            if (rs.next()) {
                convenioVO = new ConvenioVO();
                convenioVO.setCodigo(rs.getInt("con_codigo"));
                convenioVO.setIntegracaoHospital(rs.getString("con_integracaohospital"));
                ColetaVO coleta = new ColetaVO();
                coleta.setCodigo(rs.getString("col_codigo"));// pode ser null
                convenioVO.setColeta(coleta);
                DestinoVO destino = new DestinoVO();
                destino.setCodigo(rs.getString("des_codigo"));
                convenioVO.setDestino(destino);
            }
        } finally {
            DBUtil.fecharResultSet(rs);
        }
        return convenioVO;
    }

    /**
     * Loads a requisition and its exams by Salux request id. The LEFT JOINs produce one row per
     * exam, and the header fields are rewritten from every row with the same values. The result is
     * never null: with no match it has no code and an empty exam list.
     */
    public RequisicaoVO pesquisarRequisicao(Statement st, String filial, String idSolicitacaoSalux) throws SQLException {
        ResultSet rs = null;
        RequisicaoVO requisicao = new RequisicaoVO();

        try {
            StringBuilder sql = new StringBuilder(" select ");
            sql.append(" r.fil_codigo, r.req_codigo, er.exa_codigo, er.mco_codigo, r.con_codigo, e.exa_descricao, r.usr_codigo ");
            sql.append(" from requisicao r ");
            sql.append(" left join examerequisicao er on r.fil_codigo = er.fil_codigo and r.req_codigo = er.req_codigo ");
            sql.append(" left join exames e on r.fil_codigo = e.fil_codigo and er.exa_codigo = e.exa_codigo ");
            sql.append(" where r.fil_codigo = ").append(filial);
            sql.append(" and r.req_idsolicitacaosalux = '").append(StringUtil.textoDB(idSolicitacaoSalux.trim())).append("'");
            rs = st.executeQuery(sql.toString());

            ArrayList<ExameRequisicaoVO> exames = new ArrayList<ExameRequisicaoVO>();

            while (rs.next()) {
                ConvenioVO convenio = new ConvenioVO();
                convenio.setCodigo(rs.getInt("con_codigo"));

                UsuarioVO usuario = new UsuarioVO();
                usuario.setCodigo(rs.getString("usr_codigo"));

                FilialVO fil = new FilialVO();
                fil.setCodigo(rs.getInt("fil_codigo"));

                requisicao.setUsuario(usuario);
                requisicao.setConvenio(convenio);
                requisicao.setCodigo(rs.getInt("req_codigo"));
                requisicao.setFilial(fil);

                ExameRequisicaoVO exameRequisicao = new ExameRequisicaoVO();

                ExameVO exame = new ExameVO();
                exame.setFilial(fil);
                exame.setCodigo(rs.getString("exa_codigo"));
                exame.setDescricao(rs.getString("exa_descricao"));

                MaterialColetaVO material = new MaterialColetaVO();
                // JDBC getInt returns 0 for SQL NULL, so a row with no material yields material
                // code 0.
                material.setCodigo(rs.getInt("mco_codigo"));

                exameRequisicao.setFilial(fil);
                exameRequisicao.setRequisicao(rs.getInt("req_codigo"));
                exameRequisicao.setExame(exame);
                exameRequisicao.setMaterial(material);

                // A requisition with no exams still yields one joined row with a null exa_codigo.
                // That row fills the header but adds no exam.
                if (exame.getCodigo() != null) {
                    exames.add(exameRequisicao);
                }
            }

            requisicao.setExames(exames);
        } finally {
            DBUtil.fecharResultSet(rs);
        }

        return requisicao;
    }

    /**
     * <p>
     * Insere registro de integração com hospital e retorna o código da inserção
     * feita.
     * </p>
     *
     * @param filial - código da filial onde o usuário está logado
     * @param tipoOperacao - informação sobre de onde originou a operação
     * @param operacao - uma Sring no formato de XML contendo a operação
     * realizada.
     * @param reqCodigo - código da requisição
     * @param exaCodigo - código do exame
     * @param mcoCodigo - código do materia coletado
     * @return Integer contendo o código do registro inserido.
     * @throws XMLStringBuilderException
     * @throws SQLException
     * @throws IntegracaoOperadoraException
     */
    public Integer insereIntegracaoHospital(String filial, String tipoOperacao, String operacao, String reqCodigo, String exaCodigo, String mcoCodigo, String retorno) throws XMLStringBuilderException, SQLException, IntegracaoOperadoraException {
        // Runs insereIntegracaoHospitalSemCommit on its own ConexaoTemporaria statement, then
        // calls arquivaSQL on success or anulaSQL on any exception. After a failure, null is
        // returned instead of an exception being thrown.
        Integer codigo = null;
        Statement st = ConexaoTemporaria.getStatement();
        try {
            codigo = insereIntegracaoHospitalSemCommit(st, filial, tipoOperacao, operacao, reqCodigo, exaCodigo, mcoCodigo, retorno);
            ConexaoTemporaria.arquivaSQL();
        } catch (Exception e) {
            ConexaoTemporaria.anulaSQL();
            return codigo;
        } finally {
            DBUtil.fecharStatement(st);
        }
        return codigo;
    }

    /**
     * Draws the next code from exportaintegracaohospital_<filial>_sequence and inserts a pending
     * row with that code. It runs on the caller's statement and closes or commits nothing itself.
     * It returns the code; when st is null, no value is drawn and the code stays 0.
     */
    public Integer insereIntegracaoHospitalSemCommit(Statement st, String filial, String tipoOperacao, String operacao, String reqCodigo, String exaCodigo, String mcoCodigo, String retorno) throws XMLStringBuilderException, SQLException, IntegracaoOperadoraException {
        StringBuilder bufs = new StringBuilder();
        // Integer.parseInt normalises the filial in the sequence name, so "03" uses
        // exportaintegracaohospital_3_sequence. A non-numeric filial throws NumberFormatException.
        bufs.append("select nextval('exportaintegracaohospital_").append(Integer.parseInt(filial)).append("_sequence') ");
        ResultSet rs = null;
        Integer codigo = 0;
        try {
            if (st != null) {
                rs = st.executeQuery(bufs.toString());
                rs.next();
                codigo = rs.getInt("nextval");
            }
        } finally {
            DBUtil.fecharResultSet(rs);
        }
        StringBuilder buf = new StringBuilder();
        buf.append(" insert into exportaintegracaohospital ");
        buf.append("            (fil_codigo, eih_codigo, eih_datahora, eih_operacao, eih_tipooperacao, req_codigo, exa_codigo, mco_codigo, eih_exportado) ");
        buf.append("     values (").append(filial);
        buf.append(" , ").append(codigo);
        buf.append(" , current_timestamp ");
        buf.append(" , '").append(StringUtil.textoDB(operacao)).append("' ");
        buf.append(" , '").append(tipoOperacao).append("' ");
        // Empty requisition or material codes are written as SQL null. Non-empty ones go in
        // unquoted as numbers.
        buf.append(" , ").append(Funcoes.textoVazio(reqCodigo) ? "null" : reqCodigo).append(" ");
        buf.append(" , '").append(StringUtil.textoDB(exaCodigo)).append("' ");
        buf.append(" , ").append(Funcoes.textoVazio(mcoCodigo) ? "null" : mcoCodigo).append(" ");
        // eih_exportado starts false, which is what makes recuperarLogExportaIntegracaoHospital
        // return the row until atualizarLogEnviadoComSucesso sets it.
        buf.append(" , false) ");
        try {
            DBUtil.executePerformance(filial, st, buf.toString(), false);
        } catch (SQLException e) {
            // Insert failures are rethrown as IntegracaoOperadoraException with the database
            // message appended.
            throw new IntegracaoOperadoraException(e, "Não foi possível inserir entrada de integração com o hospital.\n" + e.getMessage(), "SaluxDao", null);
        }
        return codigo;
    }

    /**
     * <p>
     * Método criado para retornar o próximo número do sequence usado na tabela
     * ExportaIntegracaoHospital.
     * </p>
     *
     * @param filial - String contendo o código da filial.
     * @return o código do sequence retornado
     */
    private static Integer getSequenceIntegracaoHospital(String filial) {
        // Draws the same sequence as insereIntegracaoHospitalSemCommit, but on its own statement.
        // If the query fails, the error is shown through ErrorLogger and 0 is returned.
        StringBuilder bufs = new StringBuilder();
        bufs.append("select nextval('exportaintegracaohospital_").append(Integer.parseInt(filial)).append("_sequence') ");
        Statement st = ConexaoTemporaria.getStatement();
        ResultSet rs = null;
        Integer codigo = 0;
        try {
            rs = st.executeQuery(bufs.toString());
            rs.next();
            codigo = rs.getInt("nextval");
        } catch (SQLException e1) {
            ErrorLogger.mostraMensagem(Laboratorio.getInstancia(), "Erro ao inserir entrada de integração com o hospital.\n" + e1.getMessage(), e1.getStackTrace());
            return codigo;
        } finally {
            // Closes the result set before the statement in every path. An error while closing is
            // only printed.
            if (rs != null) {
                try {
                    rs.close();
                } catch (SQLException e) {
                    e.printStackTrace();
                }
            }
            ConexaoTemporaria.fecharStatement(st);
        }
        return codigo;
    }

    /**
     * Acts only when the exportaintegracaohospital row for this filial and code exists. It then
     * inserts its log row or, if one already exists, updates situation, response and timestamp.
     * This keeps a single log row per eih_codigo, and any SQL failure becomes
     * IntegracaoOperadoraException.
     */
    public void atualizarLogHospital(Statement st, String codFilial, String codLog, String retorno, String situacao) throws IntegracaoOperadoraException {
        StringBuilder bufs = new StringBuilder();
        bufs.append("select fil_codigo, eih_codigo, eih_datahora, eih_operacao ");
        bufs.append("from exportaintegracaohospital where fil_codigo = ").append(codFilial);
        bufs.append(" and eih_codigo = ").append(codLog);
        ResultSet rs = null;
        try {
            rs = st.executeQuery(bufs.toString());
            if (rs.next()) {
                StringBuilder buf = new StringBuilder();
                // existeLogIntegracaoHospital returns 0 both when no log row exists and when its
                // query fails, so a failed check takes the insert branch.
                if (this.existeLogIntegracaoHospital(codLog, codFilial) <= 0) {
                    buf.append(" insert into  logexportaintegracaohospital(fil_codigo, eih_codigo,");
                    buf.append("lei_datahora, lei_situacao, lei_retorno)values('");
                    // Filial and code are quoted here but unquoted in the update branch.
                    // PostgreSQL converts the quoted literals to the column types.
                    buf.append(codFilial).append("','");
                    buf.append(codLog).append("',");
                    buf.append("current_timestamp").append(",'");
                    buf.append(situacao).append("','");
                    buf.append(StringUtil.textoDB(retorno)).append("')");
                } else {
                    buf.append(" update logexportaintegracaohospital set ");
                    buf.append(" lei_situacao = '").append(situacao).append("', ");
                    buf.append(" lei_retorno = '").append(StringUtil.textoDB(retorno)).append("', ");
                    buf.append(" lei_datahora = current_timestamp");
                    buf.append(" where ");
                    buf.append(" fil_codigo = ").append(codFilial);
                    buf.append(" and eih_codigo = ").append(codLog);
                }
                DBUtil.executePerformance(codFilial, st, buf.toString(), false);
            }
        } catch (SQLException e1) {
            throw new IntegracaoOperadoraException(e1, "Falha ao inserir integração com o hospital", "SaluxDao", null);
        } finally {
            DBUtil.fecharResultSet(rs);
        }
    }

    /**
     * Returns the lei_codigo of the first log row for this export code and filial, or 0 when there
     * is none or the query throws. It uses its own ConexaoTemporaria statement, separate from the
     * caller's.
     */
    private Integer existeLogIntegracaoHospital(String codLog, String codFilial) {
        Funcoes.getDataHora();
        StringBuilder buf = new StringBuilder();
        buf.append(" select lei_codigo from logexportaintegracaohospital ");
        buf.append("where eih_codigo = ");
        buf.append(codLog);
        buf.append(" and fil_codigo = ").append(codFilial);
        ResultSet rs = null;
        Statement st = ConexaoTemporaria.getStatement();
        try {
            rs = ConexaoTemporaria.executeQuery(st, buf.toString());
            return rs.next() ? rs.getInt("lei_codigo") : 0;
        } catch (SQLException e) {
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * Returns the stored response text for an export code. It gives "" when no row matches or the
     * query fails, and null when lei_retorno is SQL NULL, because JDBC getString returns null for
     * it.
     */
    public String consultarLogInteggracao(Statement st, Long log, Integer filial) {
        String codigoSolicitacao = "";
        StringBuilder buf = new StringBuilder();
        buf.append(" select lei_retorno from logexportaintegracaohospital ");
        buf.append("where eih_codigo = ");
        buf.append(log);
        buf.append(" and fil_codigo = ").append(filial);
        ResultSet rs = null;
        try {
            rs = st.executeQuery(buf.toString());
            if (rs.next()) {
                codigoSolicitacao = rs.getString("lei_retorno");
            }
        } catch (SQLException e) {
            e.printStackTrace();
            return codigoSolicitacao;
        } finally {
            DBUtil.fecharResultSet(rs);
        }
        return codigoSolicitacao;
    }

    /**
     * Looks up the hash stored for one exam and material of a requisition. It returns "" when no
     * row matches or any exception occurs, and null if exh_hash itself is NULL.
     */
    public String getHashFromExameRequisicaoHash(Statement st, String codigoFilial, String codigoRequisicao, String codigoExame, String codigomaterialColetado) {
        String hash = "";
        StringBuilder sql = new StringBuilder();
        sql.append("select exh_hash from examerequisicaohash ");
        sql.append(" where ");
        sql.append(" fil_codigo = ").append(codigoFilial);
        sql.append(" and req_codigo = ").append(codigoRequisicao);
        sql.append(" and exa_codigo = '").append(StringUtil.textoDB(codigoExame)).append("'");
        sql.append(" and mco_codigo = ").append(codigomaterialColetado);
        ResultSet rs = null;
        try {
            rs = st.executeQuery(sql.toString());
            if (rs.next()) {
                hash = rs.getString("exh_hash");
            }
        } catch (Exception e) {
            e.printStackTrace();
            return hash;
        } finally {
            DBUtil.fecharResultSet(rs);
        }
        return hash;
    }

    /**
     * Reads the hospital's exam id from the "idExame" entry of emc_xmlintegrahospital, the same
     * column pesquisarExames searches. The result is trimmed; it is "" when no row matches or an
     * exception is printed.
     */
    public String getIdProcedimento(String codFilial, String codExame, String codMaterial) {
        String idProcedimento = "";
        StringBuilder sql = new StringBuilder();
        sql.append("select emc_xmlintegrahospital from examematcoleta ");
        sql.append(" where ");
        sql.append(" fil_codigo = ").append(codFilial);
        sql.append(" and exa_codigo = '").append(StringUtil.textoDB(codExame)).append("'");
        sql.append(" and mco_codigo = ").append(codMaterial);
        ResultSet rs = null;
        Statement st = ConexaoTemporaria.getStatement();
        try {
            rs = ConexaoTemporaria.executeQuery(st, sql.toString());
            if (rs.next()) {
                idProcedimento = StringUtil.getValor(rs.getString("emc_xmlintegrahospital"), "idExame");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return idProcedimento.trim();
    }

    /**
     * Returns the trimmed Salux request id saved by insereRequisicao. A missing row, a NULL column
     * or a query failure all give "".
     */
    public String getIdSolicitacao(String codFilial, String codRequisicao) {
        String idSolicitacao = "";
        StringBuilder sql = new StringBuilder();
        sql.append("select req_idsolicitacaosalux from requisicao ");
        sql.append(" where ");
        sql.append(" fil_codigo = ").append(codFilial);
        sql.append(" and req_codigo = ").append(codRequisicao);
        ResultSet rs = null;
        Statement st = ConexaoTemporaria.getStatement();
        try {
            rs = ConexaoTemporaria.executeQuery(st, sql.toString());
            if (rs.next()) {
                idSolicitacao = rs.getString("req_idsolicitacaosalux");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return idSolicitacao == null ? "" : idSolicitacao.trim();
    }

    /**
     * Reads the Salux sequence number of a non-deleted exam row. A missing row, a NULL value (JDBC
     * getInt gives 0) and a query failure all return 0.
     */
    public Integer getSequencialExame(String codFilial, String codRequisicao, String codExame, String codMaterial) {
        Integer sequencialExame = 0;
        StringBuilder sql = new StringBuilder();
        sql.append("select exr_sequencialSalux from examerequisicao  ");
        sql.append(" where ");
        sql.append(" exr_excluido = false  ");
        sql.append(" and fil_codigo = ").append(codFilial);
        sql.append(" and req_codigo = ").append(codRequisicao);
        sql.append(" and exa_codigo = '").append(StringUtil.textoDB(codExame)).append("'");
        sql.append(" and mco_codigo = ").append(codMaterial);
        ResultSet rs = null;
        Statement st = ConexaoTemporaria.getStatement();
        try {
            rs = ConexaoTemporaria.executeQuery(st, sql.toString());
            if (rs.next()) {
                sequencialExame = rs.getInt("exr_sequencialSalux");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return sequencialExame;
    }

    /**
     * Returns the unsent export rows of Variaveis.filialPadrao that belong to the Salux protocol,
     * as Registro objects. Rows for other protocols share the table and are skipped, not removed.
     */
    public List<Registro> recuperarLogExportaIntegracaoHospital() throws SQLException {
        List<Registro> logs = new ArrayList<Registro>();
        StringBuilder sql = new StringBuilder();
        sql.append(" select * from exportaintegracaohospital ");
        sql.append(" where fil_codigo = ").append(Variaveis.filialPadrao);
        //somente os logs não enviados
        sql.append(" and eih_exportado = false ");
        // Ascending eih_codigo hands the rows over in the order their sequence values were drawn.
        sql.append(" order by eih_codigo ");
        Statement st = ConexaoTemporaria.getStatement();
        ResultSet rs = ConexaoTemporaria.executeQuery(st, sql.toString());
        while (rs.next()) {
            // The protocol name sits inside the XML in eih_operacao, so the filter runs in Java
            // row by row rather than in SQL.
            if (this.logContemProtocoloSalux(rs.getString("eih_operacao"))) {
                logs.add(new Registro(rs));
            }
        }
        rs.close();
        ConexaoTemporaria.fecharStatement(st);
        return logs;
    }

    /**
     * True only when the XML text has a non-empty NomeIntegracaoHospital value equal to the Salux
     * protocol name, ignoring case and surrounding spaces. Null or empty operacao gives false.
     */
    private boolean logContemProtocoloSalux(String operacao) {
        if (!Funcoes.textoVazio(operacao)) {
            String protocolo = StringUtil.getValor(operacao, "NomeIntegracaoHospital", true).trim();
            if (!Funcoes.textoVazio(protocolo) && protocolo.equalsIgnoreCase(ProtocoloIntegracaoHospital.SALUX.getNome())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the entry and release dates under the aliases datadigitacao and dataliberacao. When
     * no row matches, it returns an empty Registro instead of null. Unlike getSequencialExame, it
     * does not skip deleted rows.
     */
    public Registro recuperarDatasExameRequisicao(String codFilial, String codRequisicao, String codExame, String codMaterial) throws SQLException {
        StringBuilder sql = new StringBuilder(" select ");
        sql.append("exr_datadigita as datadigitacao, ");
        sql.append("exr_dataassina as dataliberacao ");
        sql.append("from examerequisicao ");
        sql.append(" where ");
        sql.append(" fil_codigo = ").append(codFilial);
        sql.append(" and req_codigo = ").append(codRequisicao);
        sql.append(" and exa_codigo = '").append(StringUtil.textoDB(codExame)).append("'");
        sql.append(" and mco_codigo = ").append(codMaterial);
        ResultSet rs = null;
        Statement st = ConexaoTemporaria.getStatement();
        rs = ConexaoTemporaria.executeQuery(st, sql.toString());
        Registro registro = new Registro();
        if (rs.next()) {
            registro.carregar(rs);
        }
        rs.close();
        ConexaoTemporaria.fecharStatement(st);
        return registro;
    }

    /**
     * Two updates on the caller's statement: the export row is flagged so it no longer appears as
     * pending, and its log row gets situation 'I'. If no log row exists yet, the second update
     * matches nothing, so atualizarLogHospital has to have run first for the 'I' to be recorded.
     */
    public void atualizarLogEnviadoComSucesso(Statement st, String codFilial, String codLog) throws SQLException {
        StringBuilder sql = new StringBuilder();
        sql.append(" update exportaintegracaohospital set eih_exportado = true ");
        sql.append(" where ");
        sql.append(" fil_codigo = ").append(codFilial);
        sql.append(" and eih_codigo = ").append(codLog);
        DBUtil.executePerformance(codFilial, st, sql.toString(), false);
        // Empties the builder so the same instance can hold the second statement.
        sql.delete(0, sql.length());
        sql.append(" update logexportaintegracaohospital set lei_situacao = 'I' ");
        sql.append(" where ");
        sql.append(" fil_codigo = ").append(codFilial);
        sql.append(" and eih_codigo = ").append(codLog);
        DBUtil.executePerformance(codFilial, st, sql.toString(), false);
    }

    /**
     * Stamps the collection start with database time only when both the requisition code and the
     * Salux id match. An update that matches no row changes nothing. It runs on Conexao and calls
     * arquivaSQL before closing the statement.
     */
    public void atualizarDataInicioColeta(String codFilial, String codRequisicao, String idSolicitacao) throws SQLException {
        StringBuilder sql = new StringBuilder(" update requisicao set req_datainiciocoletasalux = current_timestamp ");
        sql.append(" where ");
        sql.append(" fil_codigo = ").append(codFilial);
        sql.append(" and req_codigo = ").append(codRequisicao);
        sql.append(" and req_idsolicitacaosalux = '").append(StringUtil.textoDB(idSolicitacao)).append("'");
        Statement st = Conexao.getStatement();
        Conexao.executeUpdate(codFilial, st, sql.toString());
        Conexao.arquivaSQL();
        Conexao.fecharStatement(st);
    }

    /**
     * True as soon as the situation history has any 'R' entry for this exam and material. limit 1
     * is used because only existence matters, not how many times the exam was recollected.
     */
    public boolean exameTemRecoleta(String codFilial, String codRequisicao, String codExame, String codMaterial) throws SQLException {
        StringBuilder sql = new StringBuilder(" select ");
        sql.append("req_codigo ");
        sql.append("from examerequisicaosituacoes ");
        sql.append(" where ");
        sql.append(" fil_codigo = ").append(codFilial);
        sql.append(" and req_codigo = ").append(codRequisicao);
        sql.append(" and exa_codigo = '").append(StringUtil.textoDB(codExame)).append("'");
        sql.append(" and mco_codigo = ").append(codMaterial);
        sql.append(" and ers_situacao = 'R'");
        sql.append(" limit 1 ");
        ResultSet rs = null;
        Statement st = ConexaoTemporaria.getStatement();
        rs = ConexaoTemporaria.executeQuery(st, sql.toString());
        if (rs.next()) {
            return true;
        }
        rs.close();
        ConexaoTemporaria.fecharStatement(st);
        return false;
    }

    /**
     * Writes the message to standard output with a "Debug: " prefix, and only when the
     * debug.evtevex file was found at construction.
     */
    private void debug(String mensagem) {
        if (DEBUG) {
            System.out.println("Debug: " + mensagem);
        }
    }
}
