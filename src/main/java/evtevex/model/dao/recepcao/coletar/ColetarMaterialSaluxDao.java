/*
 * Loads laboratory requisitions and their exams for a collection screen, limited to the default
 * branch (Variaveis.filialPadrao) and to requisitions that carry a Salux request id. buscaDados
 * builds the requisition list from a filter Registro, adding the clause from
 * getSqlFiltroColetaSalux and calling getRequisicaoPossuiEtiquetaColetaImpressa once for every row
 * it reads. carregarDadosExamesRequisicao then refills one requisition with its exam rows, turning
 * each row into objects through getDadosMaterial, getDadosExames and getDadosExameRequisicao. It
 * first stores its alterarColetado argument in a field, and possuiAcessoAlterarColetado reads that
 * field while the rows are built, so the field holds whatever the latest call passed. The two
 * pesquisar methods return raw Registro rows for lookups by requisition code.
 */
package evtevex.model.dao.recepcao.coletar;

import evtevex.comum.Conexao;
import evtevex.comum.ParametrosGerais;
import evtevex.comum.Tipos;
import evtevex.comum.Variaveis;
import evtevex.comum.dados.DadosConvenios;
import evtevex.comum.dados.DadosExameRequisicao;
import evtevex.comum.dados.DadosExames;
import evtevex.comum.dados.DadosMaterial;
import evtevex.laboratorio.Laboratorio;
import evtevex.laboratorio.recepcao.coletar.salux.FiltroColetaSalux;
import evtevex.laboratorio.recepcao.util.DadosRequisicao;
import evtevex.util.ConvenioUtil;
import evtevex.util.DBUtil;
import evtevex.util.Funcoes;
import evtevex.util.logger.ErrorLogger;
import evtevex.util.tabela.Registro;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

public class ColetarMaterialSaluxDao {

    /**
     * Keys that buscaDados reads from the filter Registro. CONVENIOS holds a comma-separated list
     * of insurer codes. ORDENARALTERACAO switches the sort to the latest-change column.
     * ACESSOLABAPOIO restricts the insurers. FILTRO_COLETA_SALUX holds the FiltroColetaSalux
     * value.
     */
    public static final String CONVENIOS = "convenios";
    public static final String ORDENARALTERACAO = "ordenarPorAlteracao";
    public static final String SITUACOESCONSIDERARURGENTE = "ordenarPorAlteracao";
    public static final String ACESSOLABAPOIO = "acesso";
    public static final String FILTRO_COLETA_SALUX = "filtroColetaSalux";
    /**
     * Written at the start of carregarDadosExamesRequisicao and read by
     * possuiAcessoAlterarColetado. When true, every collected exam gets the change permission.
     */
    private boolean alterarColetado = false;

    /**
     * Returns one DadosRequisicao per matching requisition, in the chosen sort order. Any
     * exception is caught and logged and the list is returned as it stands: empty if the query
     * failed, or holding the rows read before a failure. The Registro must carry a
     * FiltroColetaSalux under FILTRO_COLETA_SALUX. If it is missing, the switch in
     * getSqlFiltroColetaSalux throws, and that exception ends up in the same catch.
     */
    public List<DadosRequisicao> buscaDados(Registro registro) {

        Statement st = Conexao.getStatement();
        List<DadosRequisicao> listaDadosRequisicao = new ArrayList<>();
        DadosRequisicao dadosRequisicao = null;
        List<String> codigosConvenios = new ArrayList<>();
        PreparedStatement ps = null;
        ResultSet rs = null;

        try {
            StringBuilder buf = new StringBuilder("");
            buf.append(" select a.req_codigo ");
            buf.append("       ,a.req_urgente ");
            buf.append("       ,c.pac_nome ");
            buf.append("       ,c.pac_nomesocial ");
            buf.append("       ,a.req_idade ");
            buf.append("       ,a.req_anomes ");
            buf.append("       ,c.pac_obscoleta");
            buf.append("       ,c.pac_sexo ");
            buf.append("       ,c.pac_foto ");
            buf.append("       ,d.med_nome ");
            buf.append("       ,e.con_fantasia ");
            buf.append("       ,a.con_codigo ");
            buf.append("       ,a.usr_codabertura ");
            buf.append("       ,a.req_obs ");
            buf.append("       ,a.req_integracaohospital ");
            buf.append("       ,c.pac_digital ");
            buf.append("       ,a.req_boxcoleta ");
            buf.append("       ,a.sit_codigo as situacaoRequisicao ");
            buf.append("       ,f.sit_descricao ");
            buf.append("			 ,a.des_codigo ");
            buf.append("			 ,c.pac_datanasc ");
            buf.append("			 ,a.req_data ");
            buf.append("			 ,a.req_dclinicos ");
            buf.append("			 ,ala.ala_codigo ");
            buf.append("			 ,ala.ala_descricao ");
            buf.append("			 ,a.req_leito ");
            buf.append("			 ,a.req_quarto ");
            buf.append("			 ,a.req_idsolicitacaosalux ");
            buf.append("			 ,a.req_datainiciocoletasalux ");
            // Latest collect-or-material timestamp among the requisition's exams in situation 'T'.
            // It is null when no exam is in that situation. It feeds both the alteration sort and
            // the value passed into DadosRequisicao.
            buf.append("     ,(select max(coalesce(exr_datacoletar, exr_datamaterial)) from examerequisicao where fil_codigo = a.fil_codigo and req_codigo = a.req_codigo and exr_situacao = '" + "T" + "') as ultimaalteracao ");
            buf.append("   from requisicao a ");
            buf.append("   left join paciente c on a.fil_codigo = c.fil_codigo and a.pac_codigo = c.pac_codigo ");
            buf.append("   left join medico d on a.fil_codigo = d.fil_codigo and a.med_conselho = d.med_conselho and upper(a.med_crm) = upper(d.med_crm) and a.med_uf = d.med_uf ");
            buf.append("   left join convenios e on a.fil_codigo = e.fil_codigo and a.con_codigo = e.con_codigo ");
            buf.append("   left join situacao f on a.fil_codigo = f.fil_codigo and a.sit_codigo = f.sit_codigo ");
            buf.append("   left join alahospital ala on a.fil_codigo = ala.fil_codigo and a.ala_codigo = ala.ala_codigo");
            buf.append("  where a.fil_codigo = ").append(Variaveis.filialPadrao);
            // Keeps only recent requisitions. With a retrocesso of 3, the filter is req_data >=
            // current_date - 3, so anything from three days before today onward is kept.
            buf.append("    and a.req_data >= current_date  - ").append(String.valueOf(ParametrosGerais.getRetrocessoColeta()));
            buf.append("    and not a.req_telacoleta ");
            buf.append("    and not a.req_excluida ");
            // Only requisitions linked to Salux are listed: the id must be neither null nor an
            // empty string.
            buf.append("    and a.req_idsolicitacaosalux is not null and a.req_idsolicitacaosalux <> ''");
            buf.append(getSqlFiltroColetaSalux(registro));

            //--- Busca os ids dos convenios do filtro, caso algum tenha sido selecionado ---
            if (registro.getString(CONVENIOS) != null && !Funcoes.textoVazio(registro.getString(CONVENIOS).toString())) {
                StringBuilder marcadores = new StringBuilder();
                for (String codigoConvenio : registro.getString(CONVENIOS).toString().split(",")) {
                    if (marcadores.length() > 0) {
                        marcadores.append(", ");
                    }
                    marcadores.append("cast(? as bigint)");
                    codigosConvenios.add(codigoConvenio.trim());
                }
                buf.append("  and a.con_codigo in (").append(marcadores).append(") ");
            }
            // With support-lab access set, insurers flagged as apoiado are excluded. When
            // DBUtil.campoExiste reports the con_permitirpesquisaapoio column, an apoiado insurer
            // that allows the search is kept as well. The coalesce calls treat null flags as
            // false, so insurers without the flags are always kept.
            if (registro.getBoolean(ACESSOLABAPOIO)) {
                if (DBUtil.campoExiste(st, "convenios", "con_permitirpesquisaapoio")) {
                    buf.append(" and (COALESCE(e.con_permitirpesquisaapoio, false) OR NOT COALESCE(e.con_apoiado, false))  ");
                } else {
                    buf.append(" and COALESCE(e.con_apoiado, false) = false ");
                }
            }

            // By default rows are sorted by date, then hour, then code. Otherwise they are sorted
            // by the computed ultimaalteracao, with the code as tie-breaker.
            buf.append("  order by ");
            if (!registro.getBoolean(ORDENARALTERACAO)) {
                buf.append("           a.req_data ");
                buf.append("          ,a.req_hora ");
                buf.append("          ,a.req_codigo ");
            } else {
                buf.append(" ultimaalteracao, a.req_codigo ");
            }

            // A separate PreparedStatement is made on st's connection. The convenio codes are the
            // only bound parameters, so parameter indexes start at 1 and follow the placeholder
            // order.
            ps = st.getConnection().prepareStatement(buf.toString());
            for (int i = 0; i < codigosConvenios.size(); i++) {
                ps.setString(i + 1, codigosConvenios.get(i));
            }
            rs = ps.executeQuery();

            if (rs.next()) {
                do {

                    // Each row triggers its own insurer lookup, plus another query in
                    // getRequisicaoPossuiEtiquetaColetaImpressa. So N rows cost one list query
                    // plus N label queries and N insurer lookups.
                    DadosConvenios conv = ConvenioUtil.getDadosConvenios(Variaveis.filialPadrao, rs.getInt("con_codigo"));

                    // The age text joins req_idade with the unit that Tipos.tipoIdade derives from
                    // req_anomes, separated by a space.
                    dadosRequisicao = new DadosRequisicao(rs.getInt("req_codigo"), rs.getString("pac_nome"), rs.getString("pac_nomesocial"),
                            rs.getString("req_idade") + " " + Tipos.tipoIdade(rs.getString("req_anomes")),
                            Tipos.tipoSexo(rs.getString("pac_sexo")), rs.getString("usr_codabertura"), conv, rs.getString("med_nome"), rs.getString("req_obs"), rs.getString("req_integracaohospital"),
                            rs.getString("pac_foto"), rs.getString("pac_digital"), rs.getString("pac_obscoleta"),
                            getRequisicaoPossuiEtiquetaColetaImpressa(rs.getInt("req_codigo")), rs.getTimestamp("ultimaalteracao"), rs.getString("sit_descricao"), rs.getString("des_codigo"),
                            rs.getDate("pac_datanasc"), rs.getDate("req_data"), rs.getString("req_dclinicos"));

                    // A requisition counts as being collected in Salux exactly when its collection
                    // start timestamp is set. This is the same test the EM_COLETA filter applies
                    // in SQL.
                    dadosRequisicao.setEmColetaSalux(rs.getTimestamp("req_datainiciocoletasalux") != null);

                    dadosRequisicao.setUrgente(rs.getBoolean("req_urgente"));
                    dadosRequisicao.setIdRequisicaoSalux(rs.getString("req_idsolicitacaosalux"));
                    dadosRequisicao.setCodigoSituacao(rs.getString("situacaoRequisicao"));
                    if (!DBUtil.campoNull(rs.getString("req_boxcoleta"))) {
                        dadosRequisicao.setBoxColeta(rs.getString("req_boxcoleta"));
                    }
                    listaDadosRequisicao.add(dadosRequisicao);
                } while (rs.next());
            }
        } catch (Exception e) {
            // Errors are only logged here, so callers cannot tell a failed query from an empty
            // result.
            ErrorLogger.mostraMensagem(Laboratorio.getInstancia(), "Erro ao buscar requisições para coleta.", e.getStackTrace());
        } finally {
            // Resources are closed from innermost to outermost. fechar ignores null, so a failure
            // before the statement was prepared still closes st.
            fechar(rs);
            fechar(ps);
            fechar(st);
        }
        return listaDadosRequisicao;
    }

    /**
     * Returns true only when every non-filtered exam row of the requisition has both a label date
     * and a label user. The first row without them returns false at once. A requisition with no
     * exam rows also yields true because the loop never runs. On an exception the error is logged
     * and true is returned. The ResultSet is released when stEtiqueta is closed, since closing a
     * JDBC Statement closes its result set.
     */
    private boolean getRequisicaoPossuiEtiquetaColetaImpressa(int codigoRequisicao) {
        Statement stEtiqueta = Conexao.getStatement();
        try {
            StringBuilder sql = new StringBuilder();
            sql.append(" select (case when (a.exr_dataetqcoleta is not null and a.usr_codetqcoleta is not null) then true else false end) as etiquetaImpressa ");
            sql.append(" from examerequisicao a where a.req_codigo = ");
            sql.append(codigoRequisicao);
            sql.append(" and a.fil_codigo = ").append(Variaveis.filialPadrao);
            ResultSet resultSet = Conexao.executeQuery(stEtiqueta, sql.toString());
            
            // só considera impressa se todos os exames tiverem a etiqueta de coleta impressa
            while(resultSet.next()){                
                if(!resultSet.getBoolean("etiquetaImpressa")){
                    return false;
                }
            }            
        } catch (Exception e) {
            ErrorLogger.mostraMensagem(Laboratorio.getInstancia(), "Erro ao buscar informação se a etiqueta de coleta já foi impressa.", e.getStackTrace());
            return true;
        } finally {
            fechar(stEtiqueta);
        }
        return true;

    }

    /**
     * Closes any resource, skipping null. It swallows close errors so that a failing close in a
     * finally block does not stop the resources closed after it.
     */
    private void fechar(AutoCloseable recurso) {
        if (recurso != null) {
            try {
                recurso.close();
            } catch (Exception e) {
            }
        }
    }

    /**
     * Turns the selected FiltroColetaSalux into an extra WHERE clause. SEM_MARCACAO_COLETA keeps
     * requisitions without a Salux collection start, and EM_COLETA keeps those with one. Any other
     * constant adds nothing, so all Salux requisitions are listed.
     */
    private String getSqlFiltroColetaSalux(Registro registro) {

        StringBuilder sql = new StringBuilder();
        FiltroColetaSalux filtroEmUso = (FiltroColetaSalux) registro.getValor(FILTRO_COLETA_SALUX);

        switch (filtroEmUso) {
            case SEM_MARCACAO_COLETA:
                sql.append("  and  a.req_datainiciocoletasalux is null ");
                break;
            case EM_COLETA:
                sql.append("  and  a.req_datainiciocoletasalux is not null ");
                break;
            default:
                sql.append("");
        }
        return sql.toString();
    }

    /**
     * Clears the given requisition's exams, refills them from the database and returns the same
     * object. When ordenarSetor is true, a join to the exam's default sector is added and
     * set_codigo becomes the second sort key after the material. SQLException propagates to the
     * caller, and only the result set is closed here.
     */
    public DadosRequisicao carregarDadosExamesRequisicao(DadosRequisicao requisicao, boolean alterarColetado, boolean ordenarSetor) throws SQLException {

        ResultSet rsExames = null;
        Statement stExames = Conexao.getStatement();
        DadosExameRequisicao dadosExameRequisicao = null;
        this.alterarColetado = alterarColetado;
        
        try {
            StringBuilder buf2 = new StringBuilder();
            buf2.append(" select a.exa_codigo ");
            buf2.append("       ,a.mco_codigo ");
            buf2.append("       ,a.exr_datamaterial ");
            buf2.append("       ,a.usr_codmaterial ");
            buf2.append("       ,b.mco_descricao ");
            buf2.append("       ,b.mco_solicitarmat ");
            buf2.append("       ,b.mco_solicitararea ");
            buf2.append("       ,b.mco_abreviatura ");
            buf2.append("       ,a.exr_matexterno ");
            buf2.append("       ,a.exr_resposta ");
            buf2.append("       ,a.exr_situacao ");
            buf2.append("       ,c.emc_instrcoleta ");
            buf2.append("       ,c.emc_pergunta ");
            buf2.append("       ,coalesce(a.exr_urgente, false) as exr_urgente ");
            buf2.append("       ,c.emc_obrigabiometriapaciente as biometria ");
            buf2.append("       ,(case when (a.exr_dataetqcoleta is not null and a.usr_codetqcoleta is not null) then true else false end) as etiquetaImpressa");
            buf2.append("       ,a.exr_descricaomaterial as descricaoMaterial ");
            buf2.append("       ,exa.exa_descricao ");
            buf2.append("       ,a.exr_dataentregaprev ");
            buf2.append("       ,a.exr_sequencialsalux ");
            buf2.append("       ,c.prz_codigo ");
            buf2.append("       ,case when a.exr_notificacao is null or a.exr_notificacao = '' then exa.exa_corponotificacao else a.exr_notificacao end as notificacao ");
            buf2.append("   from requisicao r ");
            buf2.append("   join examerequisicao a on r.fil_codigo = a.fil_codigo and r.req_codigo = a.req_codigo");
            buf2.append("   join exames exa on a.fil_codigo = exa.fil_codigo and a.exa_codigo = exa.exa_codigo ");
            buf2.append("   left join materialcoleta b on a.fil_codigo = b.fil_codigo and a.mco_codigo = b.mco_codigo ");
            buf2.append("   left join examematcoleta c on a.fil_codigo = c.fil_codigo and a.exa_codigo = c.exa_codigo and a.mco_codigo = c.mco_codigo ");            
            if(ordenarSetor){
                buf2.append(" left join examesetor exmsetor on a.fil_codigo = exmsetor.fil_codigo and upper(a.exa_codigo) = upper(exmsetor.exa_codigo) and exmsetor.ese_default = true ");
            }
            buf2.append("  where a.fil_codigo = ").append(Variaveis.filialPadrao);
            buf2.append("    and a.req_codigo = ").append(requisicao.getCodigo());
            buf2.append("    and not a.exr_excluido ");
            buf2.append("    and not a.exr_excluido ");
            buf2.append("    and r.req_idsolicitacaosalux is not null");
            buf2.append("  order by a.mco_codigo ");
            if(ordenarSetor){
                buf2.append("        ,exmsetor.set_codigo ");
            }
            buf2.append("          ,c.emc_pagina ");
            buf2.append("          ,c.emc_ordem ");
            buf2.append("         ,a.exa_codigo ");
            buf2.append("         ,a.mco_codigo ");

            //clone da requisição original para reaproveitar os dados dos exames já carregados
            DadosRequisicao requisicaoOriginal = requisicao.clone();

            rsExames = stExames.executeQuery(buf2.toString());
            requisicao.limpaExames();

            while (rsExames.next()) {

                DadosMaterial mat = getDadosMaterial(rsExames);
                if (mat != null) {
                    DadosExames dadosExames = getDadosExames(rsExames);                    
                    //Se o exame estiver presente na requisicaoOriginal, reaproveita os dados já carregados
                    if (null != requisicaoOriginal.getExames() && !requisicaoOriginal.getExames().isEmpty()) {
                        for (int i = 0; i < requisicaoOriginal.getExames().size(); i++) {
                            DadosExameRequisicao exaReq = requisicaoOriginal.getExame(i);
                            DadosExames dadoExame = exaReq.getExame();
                            if (dadoExame.equals(dadosExames)) {
                                dadosExames = dadoExame;
                                break;
                            }
                        }
                    }

                    //preenche os dados da requisicao
                    dadosExameRequisicao = getDadosExameRequisicao(dadosExames, mat, rsExames, requisicao.getCodigo());
                    requisicao.adicionaExame(dadosExameRequisicao);
                }
            }
            return requisicao;
        } finally {
            if (rsExames != null) {
                rsExames.close();
            }
        }

    }

    /**
     * Chooses between two shapes of exam entry. When the situation does not start with "T" and a
     * material date exists, the exam is treated as collected: the collecting user, the date, the
     * permission from possuiAcessoAlterarColetado and a null-safe situation are kept. Otherwise
     * the user is empty, the date is null, the permission is true and the raw situation is passed.
     * Example: "T" with a date takes the second branch; "C" with a date takes the first; "C"
     * without a date takes the second.
     */
    private DadosExameRequisicao getDadosExameRequisicao(DadosExames dadosExames, DadosMaterial mat, ResultSet rsExames, Integer codigoRequisicao) throws SQLException {
        DadosExameRequisicao dadosExameRequisicao = null;

        if ((!(isSituacaoColetar(rsExames.getString("exr_situacao")))) && !DBUtil.campoNull(rsExames.getString("exr_datamaterial"))) {
            dadosExameRequisicao = new DadosExameRequisicao(dadosExames, mat, rsExames.getString("usr_codmaterial"),
                    rsExames.getTimestamp("exr_datamaterial"), rsExames.getBoolean("exr_matexterno"), trataRetorno(rsExames.getString("exr_resposta")),
                    trataRetorno(rsExames.getString("exr_situacao")), possuiAcessoAlterarColetado(rsExames.getString("exr_situacao")), rsExames.getBoolean("exr_urgente"),
                    rsExames.getBoolean("etiquetaImpressa"), rsExames.getString("descricaoMaterial"), codigoRequisicao, rsExames.getString("notificacao"));
            dadosExameRequisicao.setSequenciaSalux(rsExames.getString("exr_sequencialsalux"));
            dadosExameRequisicao.setDataHoraEntregraPrevista(rsExames.getTimestamp("exr_dataentregaprev"));
        } else {
            dadosExameRequisicao = new DadosExameRequisicao(dadosExames, mat, "", null,
                    rsExames.getBoolean("exr_matexterno"), trataRetorno(rsExames.getString("exr_resposta")), rsExames.getString("exr_situacao"), true, rsExames.getBoolean("exr_urgente"),
                    rsExames.getBoolean("etiquetaImpressa"), rsExames.getString("descricaoMaterial"), codigoRequisicao, rsExames.getString("notificacao"));
            dadosExameRequisicao.setSequenciaSalux(rsExames.getString("exr_sequencialsalux"));
            dadosExameRequisicao.setDataHoraEntregraPrevista(rsExames.getTimestamp("exr_dataentregaprev"));
        }
        return dadosExameRequisicao;
    }

    /**
     * When the field is true, every collected exam may be changed. Otherwise permission is given
     * only for a situation that Funcoes.textoVazio does not treat as empty. For example, with the
     * field false and situation "C", the result is true.
     */
    private boolean possuiAcessoAlterarColetado(String situacao) {
        return alterarColetado ? true : !Funcoes.textoVazio(situacao);
    }

    /**
     * Values that DBUtil.campoNull flags are replaced by an empty string, so the exam data never
     * receives them.
     */
    private String trataRetorno(String resposta) {
        return DBUtil.campoNull(resposta) ? "" : resposta;
    }

    /**
     * Retorna true se a situação do exame for "T" (coletar).
     *
     * @param situacao
     * @return
     */
    private boolean isSituacaoColetar(String situacao) {
        // Uses a prefix test, so any situation code beginning with "T" counts as to-collect, and
        // null does not.
        return situacao != null && situacao.startsWith("T");
    }

    /**
     * Material columns come from a left join and may be null. Under JDBC, getInt then yields 0,
     * getString yields null and getBoolean yields false.
     */
    private DadosMaterial getDadosMaterial(ResultSet rsExames) throws SQLException {

        DadosMaterial dadosMaterial = new DadosMaterial(rsExames.getInt("mco_codigo"), rsExames.getString("mco_descricao"),
                rsExames.getBoolean("mco_solicitarmat"), rsExames.getBoolean("mco_solicitararea"));
        dadosMaterial.setAbreviatura(rsExames.getString("mco_abreviatura"));
        return dadosMaterial;
    }

    /**
     * The answer is stored on the exam as well as on the exam-requisition entry. The material code
     * is read here as a string, while getDadosMaterial reads it as an int.
     */
    private DadosExames getDadosExames(ResultSet rsExames) throws SQLException {

        DadosExames dadosExames = new DadosExames(rsExames.getString("exa_codigo"), rsExames.getString("exa_descricao"));

        dadosExames.setColeta(rsExames.getString("emc_instrcoleta"));

        dadosExames.setPerguntas(rsExames.getString("emc_pergunta"));

        dadosExames.setRespostaPergunta(rsExames.getString("exr_resposta"));
        dadosExames.setMaterialColetadoExame(rsExames.getString("mco_codigo"));
        dadosExames.setCodPrazo(rsExames.getString("prz_codigo"));
        return dadosExames;
    }

    /**
     * Looks up one requisition by code, binding the code as a string cast to bigint. Only the
     * first row is loaded into the Registro, and an empty Registro comes back when nothing
     * matches. Unlike buscaDados, there is no date window and no filter on the collection screen.
     * The Salux id is only required to be non-null.
     */
    public Registro pesquisarRequisicaoPorCodigo(String codigo) throws SQLException {
        Statement st = Conexao.getStatement();

        StringBuilder select = new StringBuilder("select a.req_codigo ");
        select.append("       ,a.req_urgente ");
        select.append("       ,c.pac_nome ");
        select.append("       ,c.pac_nomesocial ");
        select.append("       ,c.pac_obscoleta");
        select.append("       ,a.req_idade ");
        select.append("       ,a.req_anomes ");
        select.append("       ,c.pac_sexo ");
        select.append("       ,c.pac_foto ");
        select.append("       ,d.med_nome ");
        select.append("       ,e.con_fantasia ");
        select.append("       ,a.con_codigo ");
        select.append("       ,a.usr_codabertura ");
        select.append("       ,a.req_obs ");
        select.append("       ,a.req_integracaohospital ");
        select.append("       ,c.pac_digital ");
        select.append("       ,a.req_boxcoleta ");
        select.append("       ,a.des_codigo ");
        select.append("       ,f.sit_descricao ");
        select.append("       ,a.est_codigo ");
        select.append("       ,c.pac_datanasc ");
        select.append("       ,a.req_data ");
        select.append("       ,a.req_dclinicos ");
        select.append("       ,a.req_idsolicitacaosalux ");
        select.append(" from requisicao a ");
        select.append("   left join paciente c on a.fil_codigo = c.fil_codigo and a.pac_codigo = c.pac_codigo ");
        select.append("   left join medico d on a.fil_codigo = d.fil_codigo and a.med_conselho = d.med_conselho and upper(a.med_crm)=upper(d.med_crm) and a.med_uf = d.med_uf ");
        select.append("   left join convenios e on a.fil_codigo = e.fil_codigo and a.con_codigo = e.con_codigo ");
        select.append("   left join situacao f on a.fil_codigo = f.fil_codigo and a.sit_codigo = f.sit_codigo ");
        select.append(" where a.fil_codigo = ").append(Variaveis.filialPadrao);
        select.append("    and a.req_codigo = cast(? as bigint)");
        select.append("    and not a.req_excluida ");
        select.append("    and a.req_idsolicitacaosalux is not null ");

        PreparedStatement ps = st.getConnection().prepareStatement(select.toString());
        ps.setString(1, codigo);
        ResultSet rs = ps.executeQuery();

        Registro registro = new Registro();

        if (rs.next()) {
            registro.carregar(rs);
        }

        rs.close();

        ps.close();

        st.close();

        return registro;
    }

    /**
     * Returns one Registro per non-excluded exam of the requisition, in the same order
     * carregarDadosExamesRequisicao uses. Here the sector ordering comes from
     * ParametrosGerais.getOrdenarSetor() instead of an argument. There is no Salux condition on
     * the requisition.
     */
    public List<Registro> pesquisarExamesPorRequisicao(String codigoRequisicao) throws SQLException {
        StringBuilder select = new StringBuilder(" select a.exa_codigo ");
        select.append("       ,a.mco_codigo ");
        select.append("       ,a.exr_datamaterial ");
        select.append("       ,a.usr_codmaterial ");
        select.append("       ,b.mco_descricao ");
        select.append("       ,b.mco_solicitarmat ");
        select.append("       ,a.exr_matexterno ");
        select.append("       ,a.exr_resposta ");
        select.append("       ,a.exr_situacao ");
        select.append("       ,a.exr_urgente ");
        select.append("       ,c.emc_obrigabiometriapaciente as biometria ");
        select.append("       ,(case when (a.exr_dataetqcoleta is not null and a.usr_codetqcoleta is not null) then true else false end) as etiquetaImpressa");
        select.append("       ,a.exr_descricaomaterial as descricaoMaterial, case when a.exr_notificacao is null or a.exr_notificacao = '' then ex.exa_corponotificacao else a.exr_notificacao end as notificacao ");
        select.append("   from examerequisicao a ");
        select.append("   left join materialcoleta b on a.fil_codigo = b.fil_codigo and a.mco_codigo = b.mco_codigo ");
        select.append("   left join examematcoleta c on a.fil_codigo = c.fil_codigo and a.exa_codigo = c.exa_codigo and a.mco_codigo = c.mco_codigo ");
        select.append("   left join exames ex on a.fil_codigo = ex.fil_codigo and a.exa_codigo = ex.exa_codigo ");
        // The sector join and the set_codigo sort key both depend on the same parameter, because
        // the sort key refers to the exmsetor alias created by this join.
        select.append( ParametrosGerais.getOrdenarSetor() ? " left join examesetor exmsetor on a.fil_codigo = exmsetor.fil_codigo and upper(a.exa_codigo) = upper(exmsetor.exa_codigo) and exmsetor.ese_default = true " : "");
        select.append(" where a.fil_codigo = ").append(Variaveis.filialPadrao);
        select.append("   and a.req_codigo = cast(? as bigint)");
        select.append("   and not a.exr_excluido ");
        select.append(" order by a.mco_codigo ");
        // This is the second read of the parameter that decided whether the exmsetor join was
        // added.
        select.append(ParametrosGerais.getOrdenarSetor() ? " ,exmsetor.set_codigo " : "");
        select.append(" ,c.emc_pagina ");
        select.append(" ,c.emc_ordem ");
        select.append(" ,a.exa_codigo ");
        select.append(" ,a.mco_codigo ");

        Statement st = Conexao.getStatement();

        PreparedStatement ps = st.getConnection().prepareStatement(select.toString());
        ps.setString(1, codigoRequisicao);
        ResultSet rs = ps.executeQuery();

        List<Registro> registros = new ArrayList<>();

        // Each row becomes its own Registro built directly from the ResultSet at the current row.
        // No requisition or material objects are assembled here.
        while (rs.next()) {
            registros.add(new Registro(rs));
        }

        rs.close();

        ps.close();

        st.close();

        return registros;
    }

}
