/*
 * Reads and writes the laboratory tables behind the Sinconecta hospital integration: requisitions
 * and their exams found by guide number, physicians, patients, insurance agreements, exam
 * configuration and the export-log tables. Every method builds SQL text by concatenation, passing
 * text values through StringUtil escaping helpers, and runs it on a Statement from Conexao or
 * ConexaoTemporaria, which it closes itself; buscaConvenios and getSolicitacaoTiss instead use a
 * Statement owned by the caller. Writes through Conexao are followed by Conexao.arquivaSQL. New
 * patient and requisition keys come from per-branch PostgreSQL sequences through getSequencia. The
 * export-log methods list pending entries, upsert a status row per entry and finally mark an entry
 * as exported.
 */
package evtevex.integracaohospitais.util.sinconecta.dao;

import evtevex.comum.Conexao;
import evtevex.comum.ConexaoTemporaria;
import evtevex.comum.ParametrosGerais;
import evtevex.comum.Variaveis;
import evtevex.integracaohospitais.util.ProtocoloIntegracaoHospital;
import evtevex.integracaohospitais.util.sinconecta.ConfiguradorExamesSinconecta;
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
import evtevex.util.xml.XMLStringBuilder;

import java.math.BigDecimal;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * Holds no mutable state, so one instance can serve any number of calls; each method gets, uses
 * and releases its own statement unless the caller passes one in.
 */
public class SinconectaDao {

    /**
     * Upper bound on phone length in salvarPaciente: a phone of 20 characters is stored as given,
     * while one of 21 characters is replaced by an empty string.
     */
    private static final Integer TAMANHO_MAX_FONE = 20;

    /**
     * Pesquisa a requisicao através do número de prescrição (guia)
     */
    public RequisicaoVO pesquisarRequisicaoPorNumeroDePrescricao(Integer numeroPrescricao) throws SQLException {
        // Left joins keep a requisition that has no exams: it still yields one row, whose exam
        // columns are null.
        StringBuilder sql = new StringBuilder(" select ");

        sql.append(" r.fil_codigo, r.req_codigo, er.exa_codigo, er.mco_codigo, r.con_codigo, ");
        sql.append(" e.exa_descricao, r.usr_codigo, er.exr_solicitadotiss, ");
        sql.append(" er.exr_datasolicitadotiss, er.exr_codautorizacao, er.exr_situacao, r.req_obs, ");
        sql.append(" er.exr_datafatura ");
        sql.append(" from requisicao r ");
        sql.append(" left join examerequisicao er on r.fil_codigo = er.fil_codigo and r.req_codigo = er.req_codigo ");
        sql.append(" left join exames e on r.fil_codigo = e.fil_codigo and er.exa_codigo = e.exa_codigo ");

        // Only requisitions of the default branch in Variaveis.filialPadrao are searched, whatever
        // branch the caller works with.
        sql.append(" where r.fil_codigo = ").append(Variaveis.filialPadrao);
        // The prescription number is compared as quoted text against req_guia, so 123 matches a
        // guide stored as '123' but not as '0123'; a null argument fails on toString before any
        // query runs.
        sql.append(" and r.req_guia = ").append(StringUtil.textoDBEscape(numeroPrescricao.toString()));

        Statement st = Conexao.getStatement();

        ResultSet rs = null;

        // Created before the query, so when no row matches the caller gets an empty RequisicaoVO
        // with an empty exam list rather than null.
        RequisicaoVO requisicao = new RequisicaoVO();

        try {
            rs = Conexao.executeQuery(st, sql.toString());

            ArrayList<ExameRequisicaoVO> exames = new ArrayList<ExameRequisicaoVO>();
            // Each row repeats the requisition columns, so the header fields are overwritten on
            // every pass and end up holding the last row's values, while one ExameRequisicaoVO per
            // row is accumulated.
            while (rs.next()) {
                //Convenio
                ConvenioVO convenio = new ConvenioVO();
                // getInt yields 0 when the column is SQL NULL, so a requisition with no agreement
                // gets agreement code 0.
                convenio.setCodigo(rs.getInt("con_codigo"));
                //Usuario
                UsuarioVO usuario = new UsuarioVO();
                usuario.setCodigo(rs.getString("usr_codigo"));
                //Filial
                FilialVO fil = new FilialVO();
                fil.setCodigo(rs.getInt("fil_codigo"));

                requisicao.setUsuario(usuario);
                requisicao.setConvenio(convenio);
                requisicao.setCodigo(rs.getInt("req_codigo"));
                requisicao.setFilial(fil);
                requisicao.setObservacao(rs.getString("req_obs"));

                ExameRequisicaoVO exameRequisicao = new ExameRequisicaoVO();
                ExameVO exame = new ExameVO();
                exame.setFilial(fil);
                exame.setCodigo(rs.getString("exa_codigo"));
                exame.setDescricao(rs.getString("exa_descricao"));

                MaterialColetaVO material = new MaterialColetaVO();
                material.setCodigo(rs.getInt("mco_codigo"));
                exameRequisicao.setFilial(fil);
                exameRequisicao.setRequisicao(rs.getInt("req_codigo"));
                exameRequisicao.setSituacao(rs.getString("exr_situacao"));
                exameRequisicao.setExame(exame);
                exameRequisicao.setMaterial(material);
                exameRequisicao.setCodAutorizacao(rs.getString("exr_codautorizacao"));
                exameRequisicao.setDataFatura(rs.getDate("exr_datafatura"));
                // The TISS flag and its date are copied only when the flag is true; otherwise both
                // keep the defaults of a fresh ExameRequisicaoVO.
                if (rs.getBoolean("exr_solicitadotiss")) {
                    exameRequisicao.setSolicitadoTISS(rs.getBoolean("exr_solicitadotiss"));
                    exameRequisicao.setDataSolicitadoTISS(rs.getDate("exr_datasolicitadotiss"));
                }
                // A requisition with no exams produces a row with null exa_codigo; skipping it
                // here leaves the list empty instead of holding one blank exam.
                if (exame.getCodigo() != null) {
                    exames.add(exameRequisicao);
                }
            }
            requisicao.setExames(exames);
        } finally {
            rs.close();
            Conexao.fecharStatement(st);
        }
        return requisicao;
    }

    /**
     * Verifica no bando se o médico já está cadastrado
     *
     * @param medicoVO
     * @return
     * @throws SQLException
     */
    public boolean medicoCadastrado(MedicoVO medicoVO) throws SQLException {
        ResultSet rs = null;
        Statement st = Conexao.getStatement();
        boolean medicoCadastrado = false;
        try {
            StringBuilder buf = new StringBuilder();
            buf.append(" select med_crm ");
            buf.append(" from medico ");
            // The lookup key is branch, CRM and state together, so the same CRM registered in
            // another state counts as a different physician.
            buf.append(" where fil_codigo = ").append(medicoVO.getFilial().getCodigo());
            // getCrm and getUf are converted with toString, so a physician without CRM or state
            // fails before the query is sent.
            buf.append(" and med_crm = ").append(StringUtil.textoDBEscape(medicoVO.getCrm().toString()));
            buf.append(" and med_uf = ").append(StringUtil.textoDBEscape(medicoVO.getUf().toString()));

            rs = Conexao.executeQuery(st, buf.toString());
            // Only the first row is read; a row whose med_crm is empty per Funcoes.textoVazio
            // still counts as not registered.
            if (rs.next()) {
                medicoCadastrado = !Funcoes.textoVazio(rs.getString("med_crm"));
            }

        } finally {
            rs.close();
            Conexao.fecharStatement(st);
        }
        return medicoCadastrado;
    }

    /**
     * Salva objeto médico no banco de dados
     *
     * @param medicoVO
     * @throws SQLException
     */
    public void salvarMedico(MedicoVO medicoVO) throws SQLException {
        Statement st = Conexao.getStatement();
        StringBuilder sql = new StringBuilder();
        // med_abrev is always the fixed title "Dr." and cid_codigo is the city from
        // ParametrosGerais, not from the physician object.
        sql.append("insert into medico (fil_codigo, med_crm, med_nome, med_uf, med_conselho, med_abrev, cid_codigo) ");
        sql.append(" values ( ");
        sql.append(medicoVO.getFilial().getCodigo());
        // getTextoSql turns empty values into an unquoted SQL null, so a physician without council
        // or name is stored with NULL in that column.
        sql.append(", ").append(getTextoSql(medicoVO.getCrm()));
        sql.append(", ").append(getTextoSql(medicoVO.getNome()));
        sql.append(", ").append(getTextoSql(medicoVO.getUf()));
        sql.append(", ").append(getTextoSql(medicoVO.getConselho()));
        sql.append(", ").append(getTextoSql("Dr."));
        sql.append(", ").append(getTextoSql(String.valueOf(ParametrosGerais.getCidCodigo())));
        sql.append(")");
        int qtd = Conexao.executeUpdate(medicoVO.getFilial().getCodigo().toString(), st, sql.toString(), true);
        // Archiving the SQL and closing the statement happen only when the insert reports at least
        // one affected row.
        if (qtd > 0) {
            Conexao.arquivaSQL();
            Conexao.fecharStatement(st);
        }
    }

    /**
     * Busca o convênio cadastrado no laboratório caso este convênio já possua
     * integração com o Sinconecta
     *
     * @return
     * @throws SQLException
     */
    public ConvenioVO pesquisarConvenioConfiguradoSinconecta() throws SQLException {
        StringBuilder sql = new StringBuilder();
        StringBuilder protocolo = new StringBuilder();
        // Builds the XML fragment <protocolo>name</protocolo> from the configured hospital
        // protocol, which must appear literally inside con_integracaohospital.
        protocolo.append("<").append("protocolo").append(">");
        protocolo.append(ParametrosGerais.getProtocoloIntegracaoHospital().getNome());
        protocolo.append("</").append("protocolo").append(">");

        // Second fragment, <estacaoIntegradora>code</estacaoIntegradora>, ties the agreement to
        // the workstation running this code.
        StringBuilder estacao = new StringBuilder();
        estacao.append("<").append("estacaoIntegradora").append(">");
        estacao.append(Variaveis.codigoEstacao);
        estacao.append("</").append("estacaoIntegradora").append(">");

        sql.append(" select con_codigo, con_integracaohospital, col_codigo, des_codigo from convenios ");

        sql.append(" where fil_codigo = ").append(Variaveis.filialPadrao);

        // Both fragments must occur as case-insensitive substrings (ilike with % on each side); an
        // agreement configured for the right protocol but another station, e.g.
        // <estacaoIntegradora>7</estacaoIntegradora> while this station is 5, is not returned.
        sql.append(" and con_integracaohospital ilike '%").append(protocolo.toString()).append("%'");
        sql.append(" and con_integracaohospital ilike '%").append(estacao.toString()).append("%'");

        // Returned even when nothing matches, so a missing agreement shows up as a ConvenioVO with
        // no code, never as null.
        ConvenioVO convenioVO = new ConvenioVO();
        Statement st = Conexao.getStatement();
        ResultSet rs = null;

        try {
            rs = st.executeQuery(sql.toString());

            // If several agreements match, only the first row returned by the database is used;
            // the query has no ORDER BY.
            if (rs.next()) {
                convenioVO.setCodigo(rs.getInt("con_codigo"));
                convenioVO.setIntegracaoHospital(rs.getString("con_integracaohospital"));
                ColetaVO coleta = new ColetaVO();
                coleta.setCodigo(rs.getString("col_codigo"));
                convenioVO.setColeta(coleta);

                DestinoVO destino = new DestinoVO();
                destino.setCodigo(rs.getString("des_codigo"));
                convenioVO.setDestino(destino);
            }

        } finally {
            Conexao.fecharStatement(st);
        }

        return convenioVO;
    }

    /**
     * Retorna um CPF com máscara
     *
     * @param cpf
     * @return
     */
    private String getCpfComMascara(String cpf) {
        // Expects at least 11 characters and takes them by position: "12345678901" becomes
        // "123.456.789-01"; a shorter string makes substring throw
        // StringIndexOutOfBoundsException.
        StringBuilder result = new StringBuilder();
        result.append(cpf.substring(0, 3)).append(".");
        result.append(cpf.substring(3, 6)).append(".");
        result.append(cpf.substring(6, 9)).append("-");
        result.append(cpf.substring(9, 11));
        return result.toString();
    }

    /**
     * Busca o paciente considerando algumas variações do CPF
     *
     * @param cpf
     * @return
     */
    public PacienteVO pesquisarPacientePorCpf(String cpf) throws SQLException {
        ResultSet rs = null;
        Statement st = Conexao.getStatement();
        // Stays an empty PacienteVO when no patient matches, so callers must check the code rather
        // than test for null.
        PacienteVO pacienteVO = new PacienteVO();
        try {
            StringBuilder sql = new StringBuilder();
            sql.append(" select pac_codigo, pac_datanasc ");
            sql.append(" from paciente ");
            sql.append(" where fil_codigo = ").append(Variaveis.filialPadrao);
            // Matches the CPF both as given and in masked form, since pac_cpf may be stored either
            // way; with an already masked input the mask step still runs on its first 11
            // characters.
            sql.append(" and (pac_cpf = ").append(StringUtil.textoDBEscape(cpf));
            sql.append(" or pac_cpf = ").append(StringUtil.textoDBEscape(getCpfComMascara(cpf))).append(")");

            rs = st.executeQuery(sql.toString());

            if (rs.next()) {
                // Replaced on a hit so only the code and birth date are filled; no other patient
                // fields are loaded.
                pacienteVO = new PacienteVO();
                pacienteVO.setCodigo(rs.getInt("pac_codigo"));
                pacienteVO.setDataNascimento(rs.getDate("pac_datanasc"));
            }
        } finally {
            rs.close();
            Conexao.fecharStatement(st);
        }
        return pacienteVO;
    }

    /**
     * Salva o objeto paciente na tabela Paciente
     *
     * @param paciente
     * @throws SQLException
     */
    public Integer salvarPaciente(PacienteVO paciente) throws SQLException {

        // Stays 0 when paciente is null, in which case nothing is inserted and 0 is returned.
        Integer sequencia = 0;

        if (paciente != null) {
            // The key comes from the sequence paciente_<branch>_sequence before the insert;
            // PostgreSQL does not give back a nextval value, so a failed insert still consumes it.
            sequencia = getSequencia("paciente", paciente.getFilial().getCodigo().toString());

            // The column list and the values appended below must stay in the same order and count;
            // adding a column means adding its value at the matching position.
            StringBuilder buf = new StringBuilder();
            buf.append(" insert into paciente(");
            buf.append("fil_codigo, ");
            buf.append("pac_codigo, ");
            buf.append("pac_nome,  ");
            buf.append("pac_sexo, ");
            buf.append("pac_datanasc, ");
            buf.append("pac_nomesocial, ");
            buf.append("pac_cpf, ");
            buf.append("pac_fone, ");
            buf.append("pac_endereco, ");
            buf.append("pac_numeroendereco, ");
            buf.append("bai_codigo, ");
            buf.append("pac_complemento, ");
            buf.append("cid_codigo, ");
            buf.append("pac_codigoapoiado, ");
            buf.append("pac_email, ");
            buf.append("usr_codigo, ");
            buf.append("pac_datahora, ");
            buf.append("pac_idade, ");
            buf.append("pac_anomes ");
            buf.append(")");
            buf.append(" values(");
            buf.append(paciente.getFilial().getCodigo()).append(", ");
            buf.append(sequencia).append(", ");
            buf.append(StringUtil.textoDBEscape(paciente.getNome())).append(", ");
            // Name and sex go through textoDBEscape, which handles quoting of these text values.
            buf.append(StringUtil.textoDBEscape(paciente.getSexo())).append(", ");
            //Data de nascimento
            String dataNascimento = paciente.getDataNascimento() != null ? StringUtil.textoDBEscape(Funcoes.formataData("yyyy-MM-dd", paciente.getDataNascimento())) : "null";
            // A null birth date is written as an unquoted SQL null instead of a formatted
            // yyyy-MM-dd string.
            buf.append(dataNascimento).append(", ");
            // The values that follow are social name, CPF, and the phone, which is kept only when
            // its length is at most TAMANHO_MAX_FONE and otherwise stored as an empty string;
            // getFone must not be null because its length is read.
            buf.append(StringUtil.textoDBEscape(paciente.getNomeSocial())).append(",");
            //CPF
            buf.append(StringUtil.textoDBEscape(paciente.getCpf())).append(",");
            //Fone
            buf.append(StringUtil.textoDBEscape(paciente.getFone().length() <= TAMANHO_MAX_FONE ? paciente.getFone() : "")).append(",");
            //Endereço
            buf.append(StringUtil.textoDBEscape(paciente.getEndereco())).append(",");
            //Numero endereço
            buf.append(StringUtil.textoDBEscape(paciente.getNumeroEndereco())).append(",");
            //Codigo bairro
            String codigoBairro = paciente.getBairro() != null ? StringUtil.textoDBEscape(paciente.getBairro().getCodigo()) : "null";
            // A patient without a neighbourhood object gets NULL for bai_codigo; complement then
            // goes through getTextoSql and the city code is appended unquoted.
            buf.append(codigoBairro).append(",");
            //Complemento
            buf.append(getTextoSql(paciente.getComplemento())).append(",");
            //Codigo cidade
            buf.append(paciente.getCidade().getCodigo()).append(",");
            //Codigo apoiado
            String codigoApoiado = !Funcoes.textoVazio(paciente.getCodigoApoiado()) ? StringUtil.textoDBEscape(paciente.getCodigoApoiado()) : "null";
            // Empty referral code and empty e-mail, as judged by Funcoes.textoVazio, are both
            // stored as NULL rather than as empty strings.
            buf.append(codigoApoiado).append(",");
            //Email
            String email = !Funcoes.textoVazio(paciente.getEmail()) ? StringUtil.textoDBEscape(paciente.getEmail()) : "null";
            buf.append(email).append(",");
            buf.append(StringUtil.textoDBEscape(paciente.getUsuario().getCodigo())).append(",");
            // pac_datahora is the client clock at insert time, formatted with milliseconds and
            // zone offset.
            buf.append(StringUtil.textoDBEscape(Funcoes.formataData("yyyy-MM-dd HH:mm:ss.SSSZ", new Date()))).append(",");
            // The age is appended raw; StringBuilder writes a null Integer as the text null, which
            // SQL reads as NULL.
            buf.append(paciente.getIdade()).append(",");
            // The age type goes into pac_anomes, the last column of the list.
            buf.append(StringUtil.textoDBEscape(paciente.getTipoIdade()));
            buf.append(" ) ");

            Statement st = Conexao.getStatement();
            // Unlike salvarMedico and the requisition inserts, this call uses the overload without
            // the boolean argument.
            int execute = Conexao.executeUpdate(paciente.getFilial().getCodigo().toString(), st, buf.toString());
            if (execute > 0) {
                Conexao.arquivaSQL();
                Conexao.fecharStatement(st);
            }
        }
        // The sequence value is returned even when the insert reports zero rows.
        return sequencia;
    }

    /**
     * Pesquisa todos os exames que possuem o tag de ConfiguraXML nos dados da
     * tabela examematcoletahospital
     *
     * @param filial
     * @return
     * @throws Exception
     */
    public ArrayList<Registro> pesquisarExames(String filial, String xmlConfiguracaoExame) throws Exception {
        ResultSet rs = null;
        Statement st = Conexao.getStatement();
        ArrayList<Registro> exames = new ArrayList<>();
        // When the configuration XML has an idMaterial value the search is material-specific;
        // otherwise it falls back to matching by exam only.
        String material = StringUtil.getValor(xmlConfiguracaoExame, "idMaterial");
        if (Funcoes.textoVazio(material)) {
            String idExame = StringUtil.getValor(xmlConfiguracaoExame, "idExame");
            // The configuration is rebuilt as a compact XML holding only the export tag and
            // idExame, so any stored configuration for that exam matches as a substring.
            xmlConfiguracaoExame = getXmlIdExame(idExame);
        }
        try {
            // The list is recreated here, so the result is always a fresh list, empty when nothing
            // matches.
            exames = new ArrayList<>();

            StringBuilder buf = new StringBuilder();
            buf.append(" SELECT a.exa_codigo as codigoExame, a.exa_descricao, c.mco_codigo as codigoMaterial ");
            buf.append(" FROM exames a  ");
            buf.append(" LEFT JOIN examematcoleta c ON a.fil_codigo = c.fil_codigo AND c.exa_codigo = a.exa_codigo ").
                    append(Funcoes.textoVazio(material) ? " AND c.emc_default " : "");
            buf.append(" LEFT JOIN examematcoletahospital h ON a.fil_codigo = h.fil_codigo AND a.exa_codigo = h.exa_codigo AND c.mco_codigo = h.mco_codigo ");

            // The branch is appended raw, so the caller must pass a numeric branch code as text.
            buf.append(" WHERE a.fil_codigo = ").append(filial);
            // The WHERE conditions on h drop exams with no examematcoletahospital row, so that
            // join effectively behaves as an inner join; only rows of system 'C' are kept.
            buf.append(" and h.emh_sistema = 'C'");
            // textoDB escapes the XML but adds no quotes because it sits inside the quoted ilike
            // pattern; the match is a case-insensitive substring of emh_xmlconfiguracao.
            buf.append(" and h.emh_xmlconfiguracao ilike '%").append(StringUtil.textoDB(xmlConfiguracaoExame)).append("%'");
            // Ordered by exam code, so the same exam with several materials yields consecutive
            // rows.
            buf.append(" order by codigoExame ");
            rs = Conexao.executeQuery(st, buf.toString());

            if (rs.next()) {
                do {
                    // For each row the full ExameVO is loaded through ExameService and the first
                    // element is taken, which assumes the exam exists; an empty result throws
                    // ArrayIndexOutOfBoundsException.
                    ExameVO exameVO = (ExameVO) new ExameService().load(" where fil_codigo = " + filial + " and exa_codigo = " + StringUtil.textoDBEscape(rs.getString("codigoExame")) + " ;").toArray()[0];
                    // Registro copies the current row's columns (codigoExame, exa_descricao,
                    // codigoMaterial) and the loaded exam is added under the key objetoExame.
                    Registro registro = new Registro(rs);
                    registro.setValor("objetoExame", exameVO);
                    exames.add(registro);
                } while (rs.next());
            }

        } finally {
            Conexao.fecharStatement(st);
        }
        return exames;
    }

    /**
     * Retorna um xml generico contendo apenas a tag exportar sinconecta e idExame
     */
    private String getXmlIdExame(String idExame) {
        // Produces the same tag structure that stored exam configurations use, so it can serve as
        // a substring pattern in pesquisarExames.
        XMLStringBuilder xml = new XMLStringBuilder();
        xml.abrir(ConfiguradorExamesSinconecta.TAG_EXPORTAR_SINCONECTA);
        xml.escrever("idExame", idExame);
        // Removes all line breaks and spaces so the fragment matches configurations stored without
        // formatting; spaces inside idExame are removed as well.
        return xml.getXML().replaceAll("\n", "").replaceAll(" ", "");
    }

    /**
     * Retorna o valor de um campo com o sql pronto para aplicação.
     */
    private String getTextoSql(String texto) {
        // Empty text per Funcoes.textoVazio becomes an unquoted null, so the column gets SQL NULL
        // rather than an empty string.
        if (Funcoes.textoVazio(texto)) {
            return "null";
        } else {
            // Otherwise the text is escaped with textoDB and wrapped in single quotes here.
            return "'" + StringUtil.textoDB(texto) + "'";
        }
    }

    /**
     * Retorna o código da requisicao
     *
     * @return
     * @throws SQLException
     */
    public Integer getCodigoRequisicao(String filialPadrao) throws SQLException {
        // Draws from the sequence requisicao_<branch>_sequence; every call consumes a value
        // whether or not a requisition is later inserted.
        return getSequencia("requisicao", filialPadrao);
    }

    /**
     * Retorna o código da sequencia de acordo com a filial e tabela
     *
     * @param tabela
     * @param filial
     * @return
     * @throws SQLException
     */
    private int getSequencia(String tabela, String filial) throws SQLException {
        HashMap<String, Object> chaves = new HashMap<String, Object>();
        chaves.put("Sequencia", tabela + "_" + filial + "_sequence");
        // The sequence name is derived from table and branch: tabela "paciente" with filial "1"
        // reads nextval of paciente_1_sequence; a branch without such a sequence makes the query
        // fail with SQLException.
        String comando = " select nextval('" + tabela + "_" + filial + "_sequence') as sequencia ";
        ResultSet rs = null;
        Statement st = Conexao.getStatement();
        try {
            rs = Conexao.executeQuery(st, comando);
            if (rs.next()) {
                return rs.getInt("sequencia");
            } else {
                // -1 is returned only if nextval yields no row.
                return -1;
            }
        } finally {
            // Closing happens in finally, so the result set and statement are released even after
            // an early return.
            DBUtil.fecharResultSet(rs);
            Conexao.fecharStatement(st);
        }
    }

    /**
     * Retorna o código do prazo do exame e material de coleta
     *
     * @param exame
     * @param material
     * @return
     * @throws SQLException
     */
    public String pesquisarCodigoPrazoPorExame(ExameVO exame, MaterialColetaVO material) throws SQLException {
        StringBuilder sql = new StringBuilder("");
        // The deadline code lives on the exam/material pair, so the same exam can have a different
        // deadline per collection material.
        sql.append(" select prz_codigo from examematcoleta ");
        sql.append(" where fil_codigo = ").append(exame.getFilial().getCodigo());
        sql.append(" and exa_codigo = ").append(StringUtil.textoDBEscape(exame.getCodigo()));
        sql.append(" and mco_codigo = ").append(material.getCodigo());

        Statement st = Conexao.getStatement();
        ResultSet rs = Conexao.executeQuery(st, sql.toString());
        // An empty string, not null, is returned when the pair has no row; a row with null
        // prz_codigo returns null.
        String codPrazo = rs.next() ? rs.getString("prz_codigo") : "";
        rs.close();
        Conexao.fecharStatement(st);
        return codPrazo;
    }

    /**
     * Insere uma Requisicao na tabela requisicao
     *
     * @param requisicaoVO
     * @throws SQLException
     */
    public int inserirNovaRequisicao(RequisicaoVO requisicaoVO) throws SQLException {
        // Stays -1 when anything fails, because every exception is caught below; callers learn of
        // failure only through this value.
        int execute = -1;
        Statement st = null;
        try {
            StringBuilder sql = new StringBuilder("");
            // Column list and values below must keep the same order; every value position is fixed
            // to its column.
            sql.append(" insert into requisicao(");
            sql.append("   fil_codigo ");
            sql.append("   ,req_codigo ");
            sql.append("   ,con_codigo ");
            sql.append("   ,med_crm ");
            sql.append("   ,med_conselho ");
            sql.append("   ,med_uf ");
            sql.append("   ,pac_codigo ");
            sql.append("   ,req_urgente ");
            sql.append("   ,req_avisarpaciente ");
            sql.append("   ,req_imprimirseparado ");
            sql.append("   ,req_obs ");
            sql.append("   ,req_totpago ");
            sql.append("   ,req_total ");
            sql.append("   ,req_vlrexames ");
            sql.append("   ,req_vlrmateriais ");
            sql.append("   ,req_data ");
            sql.append("   ,req_hora ");
            sql.append("   ,req_gestante ");
            sql.append("   ,req_neonato ");
            sql.append("   ,req_idade ");
            sql.append("   ,req_anomes ");
            sql.append("   ,req_desconto ");
            sql.append("   ,req_vlrdesconto ");
            sql.append("   ,req_acrescimo ");
            sql.append("   ,req_vlracrescimo ");
            sql.append("   ,req_telacoleta ");
            sql.append("   ,est_codigo ");
            sql.append("   ,usr_codigo ");
            sql.append("   ,req_datarequisicao ");
            sql.append("   ,usr_codabertura ");
            sql.append("   ,req_deveguia ");
            sql.append("   ,req_guia ");
            sql.append("   ,req_excluida ");
            sql.append("   ,req_dtfatura ");
            sql.append("   ,req_horafatura ");
            sql.append("   ,col_codigo ");
            sql.append("   ,des_codigo ");
            sql.append("   ,req_integracaohospital ");
            sql.append("   ,req_senhaweb ");
            sql.append("   ,req_dataguia ");
            sql.append("   ,req_nomeplano ");
            sql.append("   ,req_dclinicos ");
            sql.append("   ,req_prescricao ");
            sql.append("   ,req_dataentregaprev ");
            sql.append("   ,req_horaentregaprev ");
            sql.append("   ) ");
            // Filial, code, agreement, physician, patient, station, user, collection and
            // destination must all be set, otherwise a NullPointerException occurs while building
            // the SQL and the method returns -1.
            sql.append("   values (").append(requisicaoVO.getFilial().getCodigo().toString());
            sql.append("   ,").append(requisicaoVO.getCodigo().toString());
            sql.append("   ,").append(requisicaoVO.getConvenio().getCodigo());
            sql.append("   ,").append(StringUtil.textoDBEscape(requisicaoVO.getMedico().getCrm()));
            sql.append("   ,").append(StringUtil.textoDBEscape(requisicaoVO.getMedico().getConselho()));
            sql.append("   ,").append(StringUtil.textoDBEscape(requisicaoVO.getMedico().getUf()));
            sql.append("   ,").append(requisicaoVO.getPaciente().getCodigo());
            // Booleans are appended as the literals true or false; a null Boolean would be written
            // as null.
            sql.append("   ,").append(requisicaoVO.getUrgente());
            sql.append("   ,false ");
            sql.append("   ,false ");
            sql.append("   ,").append(StringUtil.textoDBEscape(requisicaoVO.getObservacao()));
            // The amount paid starts at 0 for every new requisition, whatever the totals are.
            sql.append("   ,0 ");//Valor pago
            sql.append("   ,").append(requisicaoVO.getTotal());
            sql.append("   ,").append(requisicaoVO.getValorExames());
            sql.append("   ,").append(requisicaoVO.getValorMateriais());
            // req_data and req_hora come from the client clock, formatted as separate date and
            // time strings.
            sql.append("   ,").append(StringUtil.textoDBEscape(Funcoes.formataData("yyyy-MM-dd", new java.util.Date())));
            sql.append("   ,").append(StringUtil.textoDBEscape(Funcoes.formataData("HH:mm:ss", new java.util.Date())));
            sql.append("   ,").append(requisicaoVO.getGestante());
            sql.append("   ,false ");//Neonato
            // A patient without age gets 0 instead of NULL in req_idade.
            sql.append("   ,").append(requisicaoVO.getPaciente().getIdade() == null ? "0" : requisicaoVO.getPaciente().getIdade());//Idade
            sql.append("   ,").append(StringUtil.textoDBEscape(requisicaoVO.getPaciente().getTipoIdade()));
            sql.append("   ,0 "); //Desconto
            sql.append("   ,0 "); //Valor desconto
            sql.append("   ,0 "); //Acrescimo
            sql.append("   ,0 "); //Valor acrescimo
            sql.append("   ,false ");
            sql.append("   ,").append(requisicaoVO.getEstacao().getCodigo().toString());
            sql.append("   ,").append(StringUtil.textoDBEscape(requisicaoVO.getUsuario().getCodigo()));
            // req_datarequisicao uses the database server's LOCALTIMESTAMP, unlike the date fields
            // that use the client clock.
            sql.append("   ,LOCALTIMESTAMP ");
            // The same user is stored as the creator (usr_codigo) and as the opener
            // (usr_codabertura).
            sql.append("   ,").append(StringUtil.textoDBEscape(requisicaoVO.getUsuario().getCodigo()));
            sql.append("   ,false ");
            sql.append("   ,").append(StringUtil.textoDBEscape(requisicaoVO.getGuia()));
            sql.append("   ,false "); //excluida
            // The invoicing date and time are also set to the moment of insertion.
            sql.append("   ,").append(StringUtil.textoDBEscape(Funcoes.formataData("yyyy-MM-dd", new java.util.Date())));
            sql.append("   ,").append(StringUtil.textoDBEscape(Funcoes.formataData("HH:mm:ss", new java.util.Date())));
            sql.append("   ,").append(StringUtil.textoDBEscape(requisicaoVO.getColeta().getCodigo()));
            sql.append("   ,").append(StringUtil.textoDBEscape(requisicaoVO.getDestino().getCodigo()));
            sql.append("   ,").append(StringUtil.textoDBEscape(requisicaoVO.getIntegracaoHospital()));
            // A new web password is generated for each insert and stored in req_senhaweb.
            sql.append("   ,").append(StringUtil.textoDBEscape(Funcoes.gerarSenhaWeb()));
            sql.append("   ,").append(StringUtil.textoDBEscape(Funcoes.formataData("yyyy-MM-dd HH:mm:ss.SSSZ", requisicaoVO.getDataGuia())));
            sql.append("   ,").append(StringUtil.textoDBEscape(requisicaoVO.getNomePlano()));
            sql.append("   ,").append(StringUtil.textoDBEscape(requisicaoVO.getDadosClinicos()));
            sql.append("   ,").append(StringUtil.textoDBEscape(requisicaoVO.getPrescricao()));
            // The expected delivery is split into a date column and a time column; without it both
            // columns are NULL.
            if (requisicaoVO.getDataEntregaPrevista() != null) {
                sql.append("   ,").append(StringUtil.textoDBEscape(Funcoes.formataData("yyyy-MM-dd", requisicaoVO.getDataEntregaPrevista())));
                sql.append("   ,").append(StringUtil.textoDBEscape(Funcoes.formataData("HH:mm:ss", requisicaoVO.getDataEntregaPrevista())));
            } else {
                sql.append("   , null, null");
            }
            sql.append("   ) ");

            st = Conexao.getStatement();
            // Same executeUpdate overload with the branch code and true as in salvarMedico.
            execute = Conexao.executeUpdate(requisicaoVO.getFilial().getCodigo().toString(), st, sql.toString(), true);
            // Archiving is reached only when the update did not throw; on failure control jumps to
            // anularSQL instead.
            Conexao.arquivaSQL();
        } catch (Exception e) {
            // Any exception, including NullPointerException from a missing nested object, ends
            // here and is not rethrown.
            anularSQL();
        } finally {
            // The statement is closed in every case, including when getStatement was never reached
            // and st is still null.
            Conexao.fecharStatement(st);
        }
        return execute;
    }

    /**
     * Insere a lista de exames pertencentes à uma requisição
     *
     * @param requisicaoVO
     * @param exameRequisicao
     * @throws SQLException
     */
    public int inserirExamesRequisicao(RequisicaoVO requisicaoVO, ExameRequisicaoVO exameRequisicao, Integer ordem) throws SQLException {
        StringBuilder sql = new StringBuilder();
        sql.append(" insert into examerequisicao ");
        sql.append("   (fil_codigo ");
        sql.append("   ,req_codigo ");
        sql.append("   ,exa_codigo ");
        sql.append("   ,mco_codigo ");
        sql.append("   ,exr_dataetqcoleta ");
        sql.append("   ,exr_situacao ");
        sql.append("   ,exr_excluido ");
        sql.append("   ,exr_obs ");
        sql.append("   ,usr_codigo ");
        sql.append("   ,exr_data ");
        sql.append("   ,exr_vlrch ");
        sql.append("   ,exr_vlrbalcaoconvenio ");
        sql.append("   ,exr_vlrchexame ");
        sql.append("   ,exr_vlrexame ");
        sql.append("   ,exr_vlrmaterial ");
        sql.append("   ,exr_dataentregaprev ");
        sql.append("   ,exr_descricaomaterial ");
        sql.append("   ,exr_datacoletar ");
        sql.append("   ,usr_codcoletar ");
        sql.append("   ,met_codigo ");
        sql.append("   ,exr_volumediurese ");
        sql.append("   ,exr_codigoapoiado ");
        sql.append("   ,exr_datamaterial ");
        sql.append("   ,usr_codmaterial ");
        sql.append("   ,exr_autorizar ");
        sql.append("   ,exr_naofaturar ");
        sql.append("   ,usr_codnaofaturar ");
        sql.append("   ,exr_ordem ");
        sql.append("   ,usr_codguia ");
        sql.append("   ,exr_deveguia ");
        sql.append("   ,exr_dataguia ");
        sql.append("   ,exr_avisarentrega ");
        sql.append("   ,exr_custosimples ");
        sql.append("   ,exr_coletaincorreta ");
        sql.append("   ,exr_interfaciado ");
        sql.append("   ,exr_matexterno ");
        sql.append("   ,exr_urgente ");
        sql.append("   ,exr_codautorizacao ");
        sql.append("   ,exr_dataautorizacao ");
        sql.append("   ,exr_guia ");
        sql.append("   ,exr_solicitadotiss ");
        sql.append("   ,exr_datasolicitadotiss ");
        sql.append("   ) ");
        // The exam's own branch code is used for fil_codigo, while the requisition branch decides
        // which connection executes the insert.
        sql.append("   values (").append(exameRequisicao.getFilial().getCodigo());
        sql.append("   ,").append(requisicaoVO.getCodigo());
        sql.append("   ,").append(StringUtil.textoDBEscape(exameRequisicao.getExame().getCodigo()));
        sql.append("   ,").append(exameRequisicao.getMaterial().getCodigo());
        // The collection-label date starts empty and is filled later in the workflow.
        sql.append("   ,null "); // Data etiqueta
        // Every inserted exam starts in situation "T", the same value recorded in the situation
        // log below.
        sql.append("   ,").append(StringUtil.textoDBEscape("T"));
        sql.append("   ,false ");
        sql.append("   ,").append(StringUtil.textoDBEscape(exameRequisicao.getObservacao()));
        sql.append("   ,").append(StringUtil.textoDBEscape(requisicaoVO.getUsuario().getCodigo()));
        // exr_data comes from the exam's date, formatted with milliseconds and zone offset, not
        // from the clock.
        sql.append("   ,").append(StringUtil.textoDBEscape(Funcoes.formataData("yyyy-MM-dd HH:mm:ss.SSSZ", exameRequisicao.getData())));
        sql.append("   ,").append(exameRequisicao.getValorCh()); //Valor CH
        sql.append("   ,").append(exameRequisicao.getPercentualBalcao());
        sql.append("   ,").append(exameRequisicao.getValorChExame());
        sql.append("   ,").append(exameRequisicao.getValorExame());
        sql.append("   ,").append(exameRequisicao.getValorMaterial());
        if (exameRequisicao.getDataEntregaPrevista() != null) {
            sql.append("   ,").append(StringUtil.textoDBEscape(Funcoes.formataData("yyyy-MM-dd HH:mm:ss.SSSZ", exameRequisicao.getDataEntregaPrevista())));
        } else {
            sql.append("   , null");
        }
        sql.append("   ,").append(StringUtil.textoDBEscape(exameRequisicao.getMaterial().getDescricao()));//Descrição
        sql.append("   ,").append(StringUtil.textoDBEscape(Funcoes.formataData("yyyy-MM-dd HH:mm:ss.SSSZ", exameRequisicao.getDataColetar())));
        // The requisition's user is written into every user column of the exam row: creator,
        // collection, material, not-to-invoice and guide user.
        sql.append("   ,").append(StringUtil.textoDBEscape(requisicaoVO.getUsuario().getCodigo()));
        sql.append("   ,").append(exameRequisicao.getMetodologia().getCodigo());
        sql.append("   ,").append(exameRequisicao.getVolumeDiurese());
        sql.append("   ,'").append(StringUtil.textoDB(String.valueOf(exameRequisicao.getCodigoApoiado()))).append("'");
        sql.append("   ,").append(StringUtil.textoDBEscape(Funcoes.formataData("yyyy-MM-dd HH:mm:ss", exameRequisicao.getDataMaterial())));
        sql.append("   ,").append(StringUtil.textoDBEscape(requisicaoVO.getUsuario().getCodigo()));
        sql.append("   ,").append(exameRequisicao.getAutorizar());
        sql.append("   ,").append(exameRequisicao.getNaoFaturar());
        sql.append("   ,").append(StringUtil.textoDBEscape(requisicaoVO.getUsuario().getCodigo()));
        // exr_ordem takes the position supplied by the caller, so callers must number the exams of
        // one requisition themselves.
        sql.append("   ,").append(ordem);
        sql.append("   ,").append(StringUtil.textoDBEscape(requisicaoVO.getUsuario().getCodigo()));
        sql.append("   ,").append(exameRequisicao.getDeveGuia());
        // exr_dataguia and exr_dataautorizacao both receive the authorization date, formatted as
        // yyyy-MM-dd.
        sql.append("   ,").append(StringUtil.textoDBEscape(Funcoes.formataData("yyyy-MM-dd", exameRequisicao.getDataAutorizacao())));
        sql.append("   ,").append(exameRequisicao.getAvisarEntrega());
        // Simple cost, wrong-collection, interfaced, external-material and urgent flags are fixed
        // to zero and false for every inserted exam.
        sql.append("   ,").append(BigDecimal.ZERO);
        sql.append("   ,").append(Boolean.FALSE);
        sql.append("   ,").append(Boolean.FALSE);
        sql.append("   ,").append(Boolean.FALSE);//matexterno
        sql.append("   ,").append(Boolean.FALSE); //Urg
        sql.append("   ,").append(StringUtil.textoDBEscape(exameRequisicao.getCodAutorizacao()));
        sql.append("   ,").append(StringUtil.textoDBEscape(Funcoes.formataData("yyyy-MM-dd", exameRequisicao.getDataAutorizacao())));
        sql.append("   ,").append(StringUtil.textoDBEscape(exameRequisicao.getGuia()));
        // exr_solicitadotiss is always true for exams inserted here, and its date comes from
        // getDataSolicitadoTISS.
        sql.append("   ,").append(true);
        sql.append("   ,").append(StringUtil.textoDBEscape(Funcoes.formataData("yyyy-MM-dd HH:mm:ss", exameRequisicao.getDataSolicitadoTISS())));
        sql.append("   ) ");

        int execute = -1;

        Statement st = Conexao.getStatement();
        // Unlike inserirNovaRequisicao, failures here propagate as SQLException to the caller.
        execute = Conexao.executeUpdate(requisicaoVO.getFilial().getCodigo().toString(), st, sql.toString(), true);

        // The situation history is written on the same statement right after the insert, recording
        // situation "T" for this requisition, exam and material.
        DBUtil.gravaLogSituacaoExameRequisicao(
                st, requisicaoVO.getFilial().getCodigo().toString(),
                "" + requisicaoVO.getCodigo(),
                exameRequisicao.getExame().getCodigo(),
                "" + exameRequisicao.getMaterial().getCodigo(),
                "T", true);

        // Archiving runs once after both the insert and the situation log.
        Conexao.arquivaSQL();
        Conexao.fecharStatement(st);
        return execute;
    }

    /**
     * Procedimento para excluir o exame da requisição
     *
     * @param exameRequisicao
     * @throws SQLException
     */
    public void excluirExameRequisicao(ExameRequisicaoVO exameRequisicao) throws SQLException {
        String codFilial = exameRequisicao.getFilial().getCodigo().toString();

        // The row is not deleted: it is flagged as excluded with the database time from NOW(), so
        // it stays available for history.
        StringBuilder sql = new StringBuilder(" update examerequisicao set ");
        sql.append(" exr_excluido = true, ");
        sql.append(" exr_dataexcluido = NOW() ");
        sql.append("where fil_codigo = ").append(codFilial);
        // The row is identified by branch, requisition, exam and material together; all four must
        // be set on the object.
        sql.append(" and req_codigo = ").append(exameRequisicao.getRequisicao());
        sql.append(" and exa_codigo = ").append(StringUtil.textoDBEscape(exameRequisicao.getExame().getCodigo()));
        sql.append(" and mco_codigo = ").append(exameRequisicao.getMaterial().getCodigo());

        Statement st = Conexao.getStatement();
        // Passes the StringBuilder itself to the overload of executeUpdate that accepts it.
        Conexao.executeUpdate(codFilial, st, sql);
        Conexao.arquivaSQL();
        Conexao.fecharStatement(st);
    }

    /**
     * Procedimento que verifica qual usuario está relacionado com o setor que
     * possui o exame
     *
     * @param exameRequisicao
     * @return
     * @throws SQLException
     */
    public String pesquisarUsuarioDoSetorPorExame(ExameRequisicaoVO exameRequisicao) throws SQLException {
        StringBuilder sql = new StringBuilder(" select s.usr_codigo ");
        sql.append(" from exames e ");
        // Only the exam's default sector (ese_default = true) is considered when finding the
        // responsible user.
        sql.append(" join examesetor es on e.fil_codigo = es.fil_codigo and e.exa_codigo = es.exa_codigo and es.ese_default = true ");
        sql.append(" join setores s on es.fil_codigo = s.fil_codigo and es.set_codigo = s.set_codigo ");
        sql.append(" where e.fil_codigo = ").append(exameRequisicao.getFilial().getCodigo());
        sql.append(" and e.exa_codigo = ").append(StringUtil.textoDBEscape(exameRequisicao.getExame().getCodigo()));

        Statement st = Conexao.getStatement();
        ResultSet rs = Conexao.executeQuery(st, sql.toString());
        // Empty string when the exam has no default sector; if several rows match, only the first
        // is used.
        String codUsuario = rs.next() ? rs.getString("usr_codigo") : "";
        rs.close();
        Conexao.fecharStatement(st);

        return codUsuario;
    }

    /**
     * Atualiza a Observação da requisição.
     *
     * @param requisicaoVO
     * @throws SQLException
     */
    public void atualizarObservacaoRequisicao(RequisicaoVO requisicaoVO) throws SQLException {
        StringBuilder sql = new StringBuilder(" update requisicao ");
        // The whole observation text is replaced; an empty observation overwrites what was stored.
        sql.append(" set req_obs = ").append(StringUtil.textoDBEscape(requisicaoVO.getObservacao()));
        sql.append(" where fil_codigo = ").append(requisicaoVO.getFilial().getCodigo());
        sql.append(" and req_codigo = ").append(requisicaoVO.getCodigo());

        Statement st = Conexao.getStatement();
        Conexao.executeUpdate(requisicaoVO.getFilial().getCodigo().toString(), st, sql.toString());
        Conexao.arquivaSQL();
        Conexao.fecharStatement(st);
    }

    /**
     * Retorna uma lista de registros que ainda não foram enviados ao Sinconecta
     *
     * @return
     * @throws SQLException
     */
    public List<Registro> recuperarLogExportaIntegracaoHospital() throws SQLException {
        List<Registro> logs = new ArrayList<>();

        StringBuilder sql = new StringBuilder();
        // Reads through ConexaoTemporaria, the connection all export-log methods use except
        // atualizarLogEnviadoComSucesso.
        sql.append(" select * from exportaintegracaohospital ");
        sql.append(" where fil_codigo = ").append(Variaveis.filialPadrao);
        sql.append(" and eih_exportado = false ");
        // Ascending eih_codigo returns pending entries in the order their codes were assigned.
        sql.append(" order by eih_codigo ");

        Statement st = ConexaoTemporaria.getStatement();
        ResultSet rs = ConexaoTemporaria.executeQuery(st, sql.toString());

        while (rs.next()) {
            String operacao = rs.getString("eih_operacao");

            // The table holds entries of every hospital protocol, so rows whose operation XML is
            // not tagged as Sinconecta are skipped here rather than in SQL.
            if (!logContemProtocoloSinconecta(operacao)) {
                continue;
            }

            // Registro copies every column of the current row, since the query selects all
            // columns.
            logs.add(new Registro(rs));
        }

        rs.close();
        ConexaoTemporaria.fecharStatement(st);

        return logs;
    }

    /**
     * Indica se o log foi feito através do Sinconecta.
     *
     * @param operacao
     * @return
     */
    private boolean logContemProtocoloSinconecta(String operacao) {
        if (!Funcoes.textoVazio(operacao)) {
            // Reads the NomeIntegracaoHospital tag from the operation XML and trims it before
            // comparing.
            String protocolo = StringUtil.getValor(operacao, "NomeIntegracaoHospital", true).trim();
            // Comparison is case-insensitive, so "sinconecta" and "SINCONECTA" both match the
            // protocol name; a missing tag or null operation yields false.
            if (!Funcoes.textoVazio(protocolo) && protocolo.equalsIgnoreCase(ProtocoloIntegracaoHospital.SINCONECTA.getNome())) {
                return true;
            }
        }

        return false;
    }

    /**
     * Discards the SQL queued for archiving after a failed insert; any error from that step is
     * ignored so inserirNovaRequisicao can still return -1.
     */
    private void anularSQL() {
        try {
            Conexao.anulaSQL();
        } catch (Exception ex) {
        }
    }

    /**
     * Recupera as datas do ExameRequisicao
     *
     * @param codFilial
     * @param codRequisicao
     * @param codExame
     * @param codMaterial
     * @return
     * @throws SQLException
     */
    public Registro recuperarDatasExameRequisicao(String codFilial, String codRequisicao, String codExame, String codMaterial) throws SQLException {
        StringBuilder sql = new StringBuilder(" select ");
        // Aliases rename the typing and signing dates to datadigitacao and dataliberacao, the keys
        // callers read from the Registro.
        sql.append("exr_datadigita as datadigitacao, ");
        sql.append("exr_dataassina as dataliberacao ");
        sql.append("from examerequisicao ");
        sql.append(" where ");
        sql.append(" fil_codigo = ").append(codFilial);
        sql.append(" and req_codigo = ").append(codRequisicao);
        sql.append(" and exa_codigo = ").append(StringUtil.textoDBEscape(codExame));
        sql.append(" and mco_codigo = ").append(codMaterial);

        ResultSet rs = null;
        Statement st = ConexaoTemporaria.getStatement();
        rs = ConexaoTemporaria.executeQuery(st, sql.toString());
        // An empty Registro is returned when no row matches, never null.
        Registro registro = new Registro();
        if (rs.next()) {//A consulta deve retornar apenas um registro
            registro.carregar(rs);
        }
        rs.close();
        ConexaoTemporaria.fecharStatement(st);
        return registro;
    }

    /**
     * First checks that the export entry exists; when it does not, nothing is written and the
     * method returns silently.
     */
    public void atualizarLogHospitalEnviarLaudo(String codFilial, String codLog, String situacao) {
        StringBuilder bufs = new StringBuilder();
        bufs.append("select fil_codigo, eih_codigo, eih_datahora, eih_operacao ");
        bufs.append("from exportaintegracaohospital where fil_codigo = ").append(codFilial);
        bufs.append(" and eih_codigo = ").append(codLog);

        ResultSet rs = null;
        Statement st = ConexaoTemporaria.getStatement();
        try {
            // A failed query is only printed; rs then stays null and the following check skips all
            // writes.
            rs = ConexaoTemporaria.executeQuery(st, bufs.toString());
        } catch (SQLException e) {
            e.printStackTrace();
        }
        try {
            if ((rs != null) && rs.next()) {
                // The lookup statement is closed before existeLogIntegracaoHospital and the write
                // each obtain their own statement.
                ConexaoTemporaria.fecharStatement(st);
                // One status row per export entry: when existeLogIntegracaoHospital returns 0 or
                // less a row is inserted, otherwise the existing one gets the new situation and
                // time.
                if (this.existeLogIntegracaoHospital(codLog, codFilial).intValue() <= 0) {
                    StringBuilder buf = new StringBuilder();
                    buf.append(" insert into  logexportaintegracaohospital(fil_codigo, eih_codigo,");
                    buf.append("lei_datahora, lei_situacao) values ('");
                    buf.append(codFilial).append("','");
                    buf.append(codLog).append("',");
                    // current_timestamp lets the database stamp the log row rather than the client
                    // clock.
                    buf.append("current_timestamp").append(",'");
                    buf.append(situacao).append("')");
                    st = ConexaoTemporaria.getStatement();
                    ConexaoTemporaria.executeUpdate(codFilial, st, buf);
                    ConexaoTemporaria.arquivaSQL();
                } else {
                    StringBuilder buf = new StringBuilder();
                    buf.append(" update logexportaintegracaohospital set ");
                    buf.append(" lei_situacao = '").append(situacao).append("', ");
                    buf.append(" lei_datahora = current_timestamp");
                    buf.append(" where ");
                    buf.append(" fil_codigo = ").append(codFilial);
                    buf.append(" and eih_codigo = ").append(codLog);
                    st = ConexaoTemporaria.getStatement();
                    ConexaoTemporaria.executeUpdate(codFilial, st, buf);
                    ConexaoTemporaria.arquivaSQL();
                }
            }
        } catch (SQLException e1) {
            e1.printStackTrace();
        } finally {
            // Closes whichever statement st refers to at this point: the write statement after a
            // write, otherwise the lookup statement again.
            ConexaoTemporaria.fecharStatement(st);
        }
    }

    /**
     * Same upsert as atualizarLogHospitalEnviarLaudo, but also stores the returned text in
     * lei_retorno; errors are printed and not thrown.
     */
    public void atualizarLogHospital(String codFilial, String codLog, String retorno, String situacao) {

        StringBuilder bufs = new StringBuilder();
        bufs.append("select fil_codigo, eih_codigo, eih_datahora, eih_operacao ");
        bufs.append("from exportaintegracaohospital where fil_codigo = ").append(codFilial);
        bufs.append(" and eih_codigo = ").append(codLog);

        ResultSet rs = null;
        Statement st = ConexaoTemporaria.getStatement();
        try {
            rs = ConexaoTemporaria.executeQuery(st, bufs.toString());
        } catch (SQLException e) {
            e.printStackTrace();
        }
        try {
            if ((rs != null) && rs.next()) {
                ConexaoTemporaria.fecharStatement(st);
                if (this.existeLogIntegracaoHospital(codLog, codFilial).intValue() <= 0) {
                    StringBuilder buf = new StringBuilder();
                    buf.append(" insert into  logexportaintegracaohospital(fil_codigo, eih_codigo,");
                    buf.append("lei_datahora, lei_situacao, lei_retorno)values('");
                    buf.append(codFilial).append("','");
                    buf.append(codLog).append("',");
                    buf.append("current_timestamp").append(",'");
                    buf.append(situacao).append("',");
                    // The returned text goes through textoDBEscape, while codFilial, codLog and
                    // situacao are quoted by hand.
                    buf.append(StringUtil.textoDBEscape(retorno)).append(")");
                    st = ConexaoTemporaria.getStatement();
                    ConexaoTemporaria.executeUpdate(codFilial, st, buf);
                    ConexaoTemporaria.arquivaSQL();
                } else {
                    StringBuilder buf = new StringBuilder();
                    buf.append(" update logexportaintegracaohospital set ");
                    buf.append(" lei_situacao = '").append(situacao).append("', ");
                    // The update also overwrites lei_retorno, so only the last return text is kept
                    // for the entry.
                    buf.append(" lei_retorno = ").append(StringUtil.textoDBEscape(retorno)).append(", ");
                    buf.append(" lei_datahora = current_timestamp");
                    buf.append(" where ");
                    buf.append(" fil_codigo = ").append(codFilial);
                    buf.append(" and eih_codigo = ").append(codLog);
                    st = ConexaoTemporaria.getStatement();
                    ConexaoTemporaria.executeUpdate(codFilial, st, buf);
                    ConexaoTemporaria.arquivaSQL();
                }
            }
        } catch (SQLException e1) {
            e1.printStackTrace();
        } finally {
            ConexaoTemporaria.fecharStatement(st);
        }
    }

    /**
     * Returns the lei_codigo of the first status row for the entry, 0 when there is none, and also
     * 0 after an SQLException, which callers treat as no row.
     */
    public Integer existeLogIntegracaoHospital(String codLog, String codFilial) {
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
            // getInt gives 0 for a NULL lei_codigo, which the callers' <= 0 test also treats as
            // absent.
            return rs.next() ? rs.getInt("lei_codigo") : 0;
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            DBUtil.fecharResultSet(rs);
            ConexaoTemporaria.fecharStatement(st);
        }
        return 0;
    }

    /**
     * Atualiza o log do Sinconecta com exportado=true.
     *
     * @param codFilial
     * @param codLog
     * @throws SQLException
     */
    public void atualizarLogEnviadoComSucesso(String codFilial, String codLog) throws SQLException {

        StringBuilder sql = new StringBuilder();
        // The export entry is marked as exported, so recuperarLogExportaIntegracaoHospital no
        // longer returns it.
        sql.append(" update exportaintegracaohospital set eih_exportado = true ");
        sql.append(" where ");
        sql.append(" fil_codigo = ").append(codFilial);
        sql.append(" and eih_codigo = ").append(codLog);

        Statement st = Conexao.getStatement();
        Conexao.executeUpdate(codFilial, st, sql.toString());

        // The buffer is cleared and reused for the second update.
        sql.delete(0, sql.length());

        // The status row of the same entry is set to situation 'I'; if no status row exists this
        // update changes nothing.
        sql.append(" update logexportaintegracaohospital set lei_situacao = 'I' ");
        sql.append(" where ");
        sql.append(" fil_codigo = ").append(codFilial);
        sql.append(" and eih_codigo = ").append(codLog);

        Statement statement = Conexao.getStatement();
        Conexao.executeUpdate(codFilial, st, sql.toString());

        // Archiving runs once after both updates; an SQLException from either update propagates
        // before it.
        Conexao.arquivaSQL();

        Conexao.fecharStatement(st);
        Conexao.fecharStatement(statement);
    }

    /**
     * Uses the caller's statement and leaves it open; only the result set is closed here. Returns
     * null when nothing matches or an error occurs, unlike pesquisarConvenioConfiguradoSinconecta,
     * which returns an empty object.
     */
    public ConvenioVO buscaConvenios(Statement st, String filialPadrao, String idPlanoSaude, String codigoConvenio) throws SQLException {
        ResultSet rs = null;
        ConvenioVO convenioVO = null;
        try {
            StringBuilder buf = new StringBuilder();
            buf.append(" select con_codigo, con_integracaohospital, col_codigo, des_codigo  ");
            buf.append(" from convenios ");

            buf.append(" where fil_codigo = ").append(filialPadrao);

            // Both filters are optional; with both empty the query returns the branch's agreements
            // and the first row is used.
            if (!Funcoes.textoVazio(idPlanoSaude)) {
                // The health-plan id is trimmed and matched as a case-insensitive substring of the
                // integration XML, so id 12 also matches a configuration that contains 123.
                buf.append(" and con_integracaohospital ilike '%").append(StringUtil.textoDB(idPlanoSaude.trim())).append("%'");
            }

            if (!Funcoes.textoVazio(codigoConvenio)) {
                // The agreement code is compared as quoted text after trimming.
                buf.append(" and con_codigo =").append(StringUtil.textoDBEscape(codigoConvenio.trim()));
            }

            rs = st.executeQuery(buf.toString());

            if (rs.next()) {
                convenioVO = new ConvenioVO();
                convenioVO.setCodigo(rs.getInt("con_codigo"));
                convenioVO.setIntegracaoHospital(rs.getString("con_integracaohospital"));

                ColetaVO coleta = new ColetaVO();
                coleta.setCodigo(rs.getString("col_codigo"));
                convenioVO.setColeta(coleta);

                DestinoVO destino = new DestinoVO();
                destino.setCodigo(rs.getString("des_codigo"));
                convenioVO.setDestino(destino);
            }

        } catch (Exception e) {
            // Errors are shown through ErrorLogger and swallowed, so the caller receives null.
            ErrorLogger.mostraMensagem(null, "Erro ao buscar convênio: " + e.getMessage(), e.getStackTrace());
        } finally {
            DBUtil.fecharResultSet(rs);
        }

        return convenioVO;
    }

    /**
     * Verifica se o ModoTISS está ativo em determinado Exame
     *
     * @param requisicao
     * @param exame
     * @param material
     * @return
     */
    public Boolean getSolicitacaoTiss(Statement st, String filial, String requisicao, String exame, int material) {
        StringBuilder buf = new StringBuilder();
        buf.append(" select exr_solicitadotiss from examerequisicao ");
        buf.append("where req_codigo = ");
        buf.append(requisicao);
        buf.append(" and fil_codigo = ").append(filial);
        buf.append(" and exa_codigo = ").append(StringUtil.textoDBEscape(exame));
        buf.append(" and mco_codigo = ").append(material);
        ResultSet rs = null;
        try {
            rs = st.executeQuery(buf.toString());
            return rs.next() ? rs.getBoolean("exr_solicitadotiss") : false;
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            DBUtil.fecharResultSet(rs);
        }
        return false;
    }

    /**
     * Returns the authorization code of the exam row, an empty string when the row is missing or
     * the query fails, and null when the column itself is NULL.
     */
    public String getAutorizaocaoExame(String filial, String requisicao, String exame, int material) {
        StringBuilder buf = new StringBuilder();
        buf.append(" select exr_codautorizacao from examerequisicao ");
        buf.append("where req_codigo = ");
        buf.append(requisicao);
        buf.append(" and fil_codigo = ").append(filial);
        buf.append(" and exa_codigo = ").append(StringUtil.textoDBEscape(exame));
        buf.append(" and mco_codigo = ").append(material);
        ResultSet rs = null;
        Statement st = ConexaoTemporaria.getStatement();
        try {
            rs = ConexaoTemporaria.executeQuery(st, buf.toString());
            return rs.next() ? rs.getString("exr_codautorizacao") : "";
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            DBUtil.fecharResultSet(rs);
            ConexaoTemporaria.fecharStatement(st);
        }
        return "";
    }

    /**
     * Returns the guide number of the requisition, an empty string when it is missing or the query
     * fails, and null when req_guia is NULL.
     */
    public String getRequisicaoGuia(String filial, String requisicao) {
        StringBuilder buf = new StringBuilder();
        buf.append(" select req_guia from requisicao ");
        buf.append("where req_codigo = ");
        buf.append(requisicao);
        buf.append(" and fil_codigo = ").append(filial);

        ResultSet rs = null;
        Statement st = ConexaoTemporaria.getStatement();
        try {
            rs = ConexaoTemporaria.executeQuery(st, buf.toString());
            return rs.next() ? rs.getString("req_guia") : "";
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            DBUtil.fecharResultSet(rs);
            ConexaoTemporaria.fecharStatement(st);
        }
        return "";
    }
}
