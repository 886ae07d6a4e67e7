package evtevex.laboratorio.relatorios.recepcao;

import evtevex.comum.Tipos;
import evtevex.comum.padroes.FrmRelPadrao;
import evtevex.comum.padroes.ImprimirRelatorioListener;
import evtevex.laboratorio.relatorios.util.Constantes;
import evtevex.service.relatorio.recepcao.RelatorioRequisicoesService;
import evtevex.util.Funcoes;
import java.math.RoundingMode;
import java.sql.Statement;
import java.util.HashMap;

public class RelatorioRequisicoes extends FrmRelPadrao implements ImprimirRelatorioListener {

    private static HashMap<String, String> MAPA_TODOS_CAMPOS_DISPONIVEIS = new HashMap<>();
    private static HashMap<String, String> camposUtilizados = new HashMap<>();
    private static int tipoRelatorio = 1;
    private static RelatorioRequisicoesService service;

    private static String getSelect(String[] filiais, String where, int relatorio, String[] estacoes, String[] usuarios,
            String[] destinos, String[] coletas, String[] cids, String[] convenios, String[] medicosConselho, String[] medicosCrm,
            String[] medicosUf, String[] exames, String[] setores, String[] situacaoes, String[] pacientes, String[] alas,
            String quarto, String leito, String prontuario, String dataInicial, String dataFinal,
            String horaInicial, String horaFinal, String ordemSelecionada, String situacaoAtual, Boolean flagDeveGuia,
            Boolean somenteNao_triadas, Boolean intervaloHora, int situacaoPagamento, Boolean pacientesVip,
            int campoDataImpresso, Boolean mostrarAvisarPaciente, Boolean urgente, boolean reqComTaxas, boolean resultado_Critico,
            String[] unidadeSaude, String campoData, String selecaoSexo, Boolean isReqInterfaceamento, boolean isLoteExterno, Statement statement,
            String filialPadrao, int casasDecimaisPreco, RoundingMode tipoArrendondamentoPreco, boolean usaPrecoPorMetodologia, String codigoEstacao,
            String loginUsuario, boolean acessoFiltrarUsuario, boolean acessoFiltrarEstacao, int quantidadeMaximaParaFiltrarAvancado,
            boolean ordenarSetor, String tipoOrdemComprovante) {

        StringBuilder sql = new StringBuilder();
        tipoRelatorio = relatorio;
        camposUtilizados = new HashMap<>();
        StringBuilder sqlAuxiliar = new StringBuilder();

        // SESSÃO INFORMAÇÕES DA REQUISICAO
        //CÓDIGOS
        camposUtilizados.put("codigoFilialCodigoRequisicao", "''");
        camposUtilizados.put("codigoRequisicao", "a.req_codigo");
        //DATAS
        camposUtilizados.put("dataRequisicao", "a.req_data");
        camposUtilizados.put("dataFaturaRequisicao", "a.req_dtfatura");
        //OUTROS

        camposUtilizados.put("quantidadeTotalRequisicao", "''");
        camposUtilizados.put("quantidadeTotalExame", "''");
        camposUtilizados.put("urgenteRequisicao", "a.req_urgente");
        camposUtilizados.put("dataEntregaRequisicao", "a.req_dataentregaprev");
        camposUtilizados.put("dadosClinicosRequisicao", "a.req_dclinicos");
        camposUtilizados.put("notaCaixaRequisicao", "a.req_notacaixa");
        camposUtilizados.put("observacaoRequisicao", "a.req_obs");
        camposUtilizados.put("totalPagoRequisicao", "a.req_totpago");
        camposUtilizados.put("totalRequisicao", "a.req_total");
        camposUtilizados.put("totalTaxaRequisicao", "a.req_totaltaxa");  
        camposUtilizados.put("horaEntregaRequisicao", "a.req_horaentregaprev");
        camposUtilizados.put("horaFaturaRequisicao", "a.req_horafatura");
        camposUtilizados.put("horaRequisicao", "a.req_hora");
        camposUtilizados.put("gestanteRequisicao", "a.req_gestante");
        camposUtilizados.put("dumRequisicao", "a.req_dum");
        camposUtilizados.put("matriculaRequisicao", "a.req_matricula");
        camposUtilizados.put("anomesIdadeRequisicao", "a.req_anomes");
        camposUtilizados.put("idadeRequisicao", "a.req_idade");
        camposUtilizados.put("avisarPacienteRequisicao", "a.req_avisarpaciente");
        camposUtilizados.put("senhaWebRequisicao", "a.req_senhaweb");
        camposUtilizados.put("titularRequisicao", "a.req_titular");
        camposUtilizados.put("alturaRequisicao", "a.req_altura");
        camposUtilizados.put("codigoIPMRequisicao", "a.req_codigoipm");
        camposUtilizados.put("pesoRequisicao", "a.req_peso");
        camposUtilizados.put("valorAcrescimoRequisicao", "a.req_vlracrescimo");
        camposUtilizados.put("percentualAcrescimoRequisicao", "a.req_acrescimo");
        camposUtilizados.put("valorDescontoRequisicao", "a.req_vlrdesconto");
        camposUtilizados.put("percentualDescontoRequisicao", "a.req_desconto");
        camposUtilizados.put("coletadoRequisicao", "a.req_telacoleta");
        camposUtilizados.put("dataAberturaRequisicao", "a.req_datarequisicao");
        camposUtilizados.put("neonatoRequisicao", "a.req_neonato");
        camposUtilizados.put("validadeGuiaRequisicao", "a.req_validadeguia");
        camposUtilizados.put("guiaRequisicao", "a.req_guia");
        camposUtilizados.put("tipoUltimoPagamentoRequisicao", "a.req_tipoultpagamento");
        camposUtilizados.put("complementoDestinoRequisicao", "a.req_complementodestino");
        camposUtilizados.put("motivoExclusao", "a.req_motivoExclusao");
        // SESSÃO INFORMAÇÕES EXAME_REQUISICAO
        //OUTROS
        camposUtilizados.put("guiaExameRequisicao", "b.exr_guia");
        camposUtilizados.put("situacaoExameRequisicao", "b.exr_situacao");
        camposUtilizados.put("entregueParaExameRequisicao", "b.exr_entrpara");
        //DATAS
        camposUtilizados.put("dataAssinaturaExameRequisicao", "b.exr_dataassina");
        camposUtilizados.put("dataDigitacaoExameRequisicao", "b.exr_datadigita");
        camposUtilizados.put("dataColetaExameRequisicao", "b.exr_datamaterial");
        camposUtilizados.put("dataEntregueExameRequisicao", "b.exr_dataentreguerst");
        camposUtilizados.put("dataRecoletaExameRequisicao", "b.exr_datarecoleta");
        camposUtilizados.put("motivoRecoletaExameRequisicao", "b.exr_motivorecoleta");
        camposUtilizados.put("justificativaMotivoRecoleta", "b.exr_motivorecoleta");
        camposUtilizados.put("descricaoMotivoRecoleta", "mr.mrc_descricao");
        camposUtilizados.put("codigoMotivoRecoleta", "mr.mrc_codigo");
        camposUtilizados.put("dataRepeticaoExameRequisicao", "b.exr_datarepeticao");
        camposUtilizados.put("dataEtiquetaTriagemExameRequisicao", "b.exr_dataetqtriagem");
        camposUtilizados.put("naoFaturarExameRequisicao", "b.exr_naofaturar");
        camposUtilizados.put("dataTriagemExameRequisicao", "b.exr_datatriagem");
        camposUtilizados.put("dataEtqColetaExameRequisicao", "b.exr_dataetqcoleta");
        camposUtilizados.put("tempoDiureseExameRequisicao", "b.exr_tempodiurese");
        camposUtilizados.put("dataLoteExternoExameRequisicao", "b.exr_dataloteexterno");
        camposUtilizados.put("dataMaterialSetorExameRequisicao", "b.exr_datamaterialsetor");
        camposUtilizados.put("dataExcluidoExameRequisicao", "b.exr_dataexcluido");
        camposUtilizados.put("dataGuiaExameRequisicao", "b.exr_dataguia");
        camposUtilizados.put("validadeGuiaExameRequisicao", "b.exr_validadeguia");
        camposUtilizados.put("dataFaturaRepasseExameRequisicao", "b.exr_datafaturarepasse");
        camposUtilizados.put("urgenteExameRequisicao", "coalesce(b.exr_urgente, false)");
        camposUtilizados.put("dataImpressaoExameRequisicao", "b.exr_dataimpresso");
        camposUtilizados.put("dataFaturaExameRequisicao", "b.exr_datafatura");
        //DADOS CALCULADOS
        camposUtilizados.put("comissaoMedicoConvenio", "pegavalorcomissaomedicoconvenio(a.fil_codigo, a.con_codigo, a.med_crm, a.med_conselho, a.med_uf)");
        //DADOS PACIENTE
        camposUtilizados.put("passaportePaciente", "paciente.pac_passaporte");
        camposUtilizados.put("generoPaciente", "idg.ige_descricao");
        //SESSAO PROCEDENCIA
        camposUtilizados.put("procedenciaRequisicao", "a.req_procedencia");
        String[] perguntas = getPerguntasFilial(filialPadrao, statement);
        if (perguntas.length > 0) {
            for (String pergunta : perguntas) {
                camposUtilizados.put(pergunta, "''");
            }
        }

        // SESSÃO INFORMAÇÕES DA TABELA EXAME
        //DADOS CALCULADOS
        sqlAuxiliar.setLength(0);
        sqlAuxiliar
                .append("calculaprecototalexamerequisicao(a.fil_codigo, a.con_codigo, a.req_codigo, b.exa_codigo, b.mco_codigo, true, false, true, b.exr_vlrchexame, b.exr_vlrch, b.exr_valorporte, b.exr_valorcusto, b.exr_valoruco, b.exr_vlrbalcaoconvenio, b.exr_datafatura IS NOT NULL OR b.usr_codfatura IS NOT NULL, b.exr_vlrmaterial, b.exr_vlrbalcaoconvenio, convenio.con_precosdiferenciados, convenio.con_reajuste, convenio.con_cobrmaterial, convenio.con_percpgtomaterial, convenio.con_percpgto, convenio.con_tpcalcfatu, convenio.con_tpcalcch, convenio.con_perguntarpercbalcao, convenio.con_acrescimo, convenio.con_bonus, convenio.tpe_codigo, convenio.con_acrescimoporte, convenio.con_acrescimouco, convenio.con_descontoporte, convenio.con_descontouco, convenio.con_valorch, ")
                .append(casasDecimaisPreco)
                .append(", ")
                .append(tipoArrendondamentoPreco.ordinal())
                .append(", ").append(usaPrecoPorMetodologia ? "true" : "false")
                .append(", b.met_codigo")
                .append(")");

        camposUtilizados.put("valorTotalExameRequisicao", sqlAuxiliar.toString());
        if (relatorio == 6) {
            sqlAuxiliar.setLength(0);
            sqlAuxiliar
                    .append("calculaprecototalexamerequisicao(a.fil_codigo, a.con_codigo, a.req_codigo, b.exa_codigo, b.mco_codigo, true, false, true, b.exr_vlrchexame, b.exr_vlrch, b.exr_valorporte, b.exr_valorcusto, b.exr_valoruco, b.exr_vlrbalcaoconvenio, b.exr_datafatura IS NOT NULL OR b.usr_codfatura IS NOT NULL, b.exr_vlrmaterial, b.exr_vlrbalcaoconvenio, convenio.con_precosdiferenciados, convenio.con_reajuste, convenio.con_cobrmaterial, convenio.con_percpgtomaterial, convenio.con_percpgto, convenio.con_tpcalcfatu, convenio.con_tpcalcch, convenio.con_perguntarpercbalcao, convenio.con_acrescimo, convenio.con_bonus, convenio.tpe_codigo, convenio.con_acrescimoporte, convenio.con_acrescimouco, convenio.con_descontoporte, convenio.con_descontouco, convenio.con_valorch, ")
                    .append(casasDecimaisPreco)
                    .append(", ")
                    .append(tipoArrendondamentoPreco.ordinal())
                    .append(", ")
                    .append(usaPrecoPorMetodologia ? "true" : "false")
                    .append(", b.met_codigo")
                    .append(")");
            sqlAuxiliar.append(" * ((100 - (a.req_desconto - a.req_acrescimo))/100)");
            camposUtilizados.put("valorLiquidoTotalExame", sqlAuxiliar.toString());
        }
        sqlAuxiliar.setLength(0);
        sqlAuxiliar
                .append("calculaprecototalexamerequisicao(a.fil_codigo, a.con_codigo, a.req_codigo, b.exa_codigo, b.mco_codigo, false, true, true, b.exr_vlrchexame, b.exr_vlrch, b.exr_valorporte, b.exr_valorcusto, b.exr_valoruco, b.exr_vlrbalcaoconvenio, b.exr_datafatura IS NOT NULL OR b.usr_codfatura IS NOT NULL, b.exr_vlrmaterial, b.exr_vlrbalcaoconvenio, convenio.con_precosdiferenciados, convenio.con_reajuste, convenio.con_cobrmaterial, convenio.con_percpgtomaterial, convenio.con_percpgto, convenio.con_tpcalcfatu, convenio.con_tpcalcch, convenio.con_perguntarpercbalcao, convenio.con_acrescimo, convenio.con_bonus, convenio.tpe_codigo, convenio.con_acrescimoporte, convenio.con_acrescimouco, convenio.con_descontoporte, convenio.con_descontouco, convenio.con_valorch, ")
                .append(casasDecimaisPreco)
                .append(", ")
                .append(tipoArrendondamentoPreco.ordinal())
                .append(", ")
                .append(usaPrecoPorMetodologia ? "true" : "false")
                .append(", b.met_codigo")
                .append(")");

        camposUtilizados.put("valorFaturarExameRequisicao", sqlAuxiliar.toString());
        //OUTROS
        camposUtilizados.put("valorExameExameRequisicao", "b.exr_vlrexame");
        camposUtilizados.put("valorCHExameExameRequisicaoOriginal", "b.exr_vlrchexame");
        //DADOS CALCULADOS
        sqlAuxiliar.setLength(0);
        sqlAuxiliar
                .append("calculachexamerequisicao(a.fil_codigo, a.con_codigo, a.req_codigo, b.exa_codigo, b.mco_codigo)");
        camposUtilizados.put("valorCHExameExameRequisicao", sqlAuxiliar.toString());

        sqlAuxiliar.setLength(0);
        sqlAuxiliar.append("(select array_to_string(array_agg(requisicao), ', ') from requisicoesMultiguia(a.fil_codigo, a.req_codigo))");
        camposUtilizados.put("codigosMultiGuias", sqlAuxiliar.toString());

        //TEMPOS DE ROTINA
        camposUtilizados.put("tempoTotalAteColetaExame", "age(case when b.exr_situacao ='T' then b.exr_data else b.exr_datamaterial end, b.exr_data) ");
        camposUtilizados.put("tempoTotalAteDigitacaoExame", "age(coalesce(b.exr_datadigita, b.exr_data), b.exr_data) ");
        camposUtilizados.put("tempoTotalAteConferenciaExame", "age(coalesce(b.exr_dataassina, b.exr_data), b.exr_data)");
        camposUtilizados.put("tempoTotalAteImpressaoExame", "age(coalesce(b.exr_dataimpresso, b.exr_data), b.exr_data)");
        camposUtilizados.put("tempoTotalAteEntregaExame", "age(coalesce(b.exr_dataentreguerst, b.exr_data), b.exr_data)");
        camposUtilizados.put("tempoTotalColetaAteDigitacaoExame", "age(coalesce(b.exr_datadigita, b.exr_datamaterial), b.exr_datamaterial)");
        camposUtilizados.put("tempoTotalColetaAteConferenciaExame", "age(coalesce(b.exr_dataassina, b.exr_datamaterial), b.exr_datamaterial)");
        camposUtilizados.put("tempoTotalColetaAteImpressaoExame", "age(coalesce(b.exr_dataimpresso, b.exr_datamaterial), b.exr_datamaterial)");
        camposUtilizados.put("tempoTotalColetaAteEntregaExame", "age(coalesce(b.exr_dataentreguerst, b.exr_datamaterial), b.exr_datamaterial)");

        camposUtilizados.put("tempoTotalAteColetaExameMinutos", "age(coalesce(b.exr_datamaterial, b.exr_data), b.exr_data) ");
        camposUtilizados.put("tempoTotalAteDigitacaoExameMinutos", "age(coalesce(b.exr_datadigita, b.exr_data), b.exr_data) ");
        camposUtilizados.put("tempoTotalAteConferenciaExameMinutos", "age(coalesce(b.exr_dataassina, b.exr_data), b.exr_data)");
        camposUtilizados.put("tempoTotalAteImpressaoExameMinutos", "age(coalesce(b.exr_dataimpresso, b.exr_data), b.exr_data)");
        camposUtilizados.put("tempoTotalAteEntregaExameMinutos", "age(coalesce(b.exr_dataentreguerst, b.exr_data), b.exr_data)");
        camposUtilizados.put("tempoTotalColetaAteDigitacaoExameMinutos", "age(coalesce(b.exr_datadigita, b.exr_data), b.exr_datamaterial)");
        camposUtilizados.put("tempoTotalColetaAteConferenciaExameMinutos", "age(coalesce(b.exr_dataassina, b.exr_data), b.exr_datamaterial)");
        camposUtilizados.put("tempoTotalColetaAteImpressaoExameMinutos", "age(coalesce(b.exr_dataimpresso, b.exr_data), b.exr_datamaterial)");
        camposUtilizados.put("tempoTotalColetaAteEntregaExameMinutos", "age(coalesce(b.exr_dataentreguerst, b.exr_data), b.exr_datamaterial)");
        camposUtilizados.put("tempoTotalColetaAteConferenciaExameMinutos", "age(coalesce(b.exr_dataassina, b.exr_data), b.exr_datamaterial)");

        if (usaPrecoPorMetodologia) {
            sqlAuxiliar.setLength(0);
            sqlAuxiliar.append(" COALESCE(NULLIF(TRIM(dtm.dtm_codamb), ''), dtp.dtp_codamb) ");
            camposUtilizados.put("codigoAMBExameTabelaPreco", sqlAuxiliar.toString());

            sqlAuxiliar.setLength(0);
            sqlAuxiliar.append(" case when convenio.con_precosdiferenciados = true then cpr.cpr_valor ");
            sqlAuxiliar.append("      else COALESCE(dtm.dtm_valor, dtp.dtp_valor) end ");
            camposUtilizados.put("valorCHExameTabelaPreco", sqlAuxiliar.toString());

            sqlAuxiliar.setLength(0);
            sqlAuxiliar.append(" case when convenio.con_precosdiferenciados = true then cpr.cpr_percentual ");
            sqlAuxiliar.append("      else COALESCE(dtm.dtm_percentual, dtp.dtp_percentual) end ");
            camposUtilizados.put("percentualCBHPMExameTabelaPreco", sqlAuxiliar.toString());

            sqlAuxiliar.setLength(0);
            sqlAuxiliar.append(" case when convenio.con_precosdiferenciados = true then ");
            sqlAuxiliar.append(" cpr.tpp_porte ");
            sqlAuxiliar.append(" else ");
            sqlAuxiliar.append(" COALESCE(dtm.tpp_porte, dtp.tpp_porte) ");
            sqlAuxiliar.append(" end ");
            camposUtilizados.put("porteCBHPMExameTabelaPreco", sqlAuxiliar.toString());

            sqlAuxiliar.setLength(0);
        } else {
            sqlAuxiliar.setLength(0);
            sqlAuxiliar.append(" dtp.dtp_codamb ");
            camposUtilizados.put("codigoAMBExameTabelaPreco", sqlAuxiliar.toString());

            sqlAuxiliar.setLength(0);
            sqlAuxiliar.append(" case when convenio.con_precosdiferenciados = true then cpr.cpr_valor ");
            sqlAuxiliar.append("      else dtp.dtp_valor end ");
            camposUtilizados.put("valorCHExameTabelaPreco", sqlAuxiliar.toString());
            
            sqlAuxiliar.setLength(0);
            sqlAuxiliar.append(" case when convenio.con_precosdiferenciados = true then cpr.cpr_percentual ");
            sqlAuxiliar.append("      else dtp.dtp_percentual end ");
            camposUtilizados.put("percentualCBHPMExameTabelaPreco", sqlAuxiliar.toString());

            sqlAuxiliar.setLength(0);
            sqlAuxiliar.append(" case when convenio.con_precosdiferenciados = true then ");
            sqlAuxiliar.append(" cpr.tpp_porte ");
            sqlAuxiliar.append(" else ");
            sqlAuxiliar.append(" dtp.tpp_porte ");
            sqlAuxiliar.append(" end ");
            camposUtilizados.put("porteCBHPMExameTabelaPreco", sqlAuxiliar.toString());

            sqlAuxiliar.setLength(0);
        }

        camposUtilizados.put("materialExternoExameRequisicao", "b.exr_matexterno");
        camposUtilizados.put("dataEntregaExameRequisicao", "b.exr_dataentregaprev");
        camposUtilizados.put("interfaceadoExameRequisicao", "b.exr_interfaciado");
        camposUtilizados.put("loteReagenteExameRequisicao", "b.exr_lotereag");
        camposUtilizados.put("quantidadeReagenteExameRequisicao", "b.exr_quantreag");
        camposUtilizados.put("valorCHExameRequisicaoOriginal", "b.exr_vlrch");
        //DADOS CALCULADOS
        camposUtilizados.put("valorCHExameRequisicao", "calculachconvenio(a.fil_codigo, a.con_codigo, a.req_codigo, b.exa_codigo, b.mco_codigo)");
        //OUTROS
        camposUtilizados.put("valorMaterialExameRequisicao", "b.exr_vlrmaterial");
        camposUtilizados.put("valorPagoBalcaoExameRequisicao", "b.exr_vlrbalcaoconvenio");
        camposUtilizados.put("dataImpressaoMapaExameRequisicao", "b.exr_datamapa");
        camposUtilizados.put("codigoAutorizacaoExameRequisicao", "b.exr_codautorizacao");
        camposUtilizados.put("dataInsercaoExameRequisicao", "b.exr_data");
        camposUtilizados.put("observacaoExameRequisicao", "b.exr_obs");
        camposUtilizados.put("dataCortesiaExameRequisicao", "b.exr_datacortesia");
        camposUtilizados.put("serialReagenteExameRequisicao", "b.exr_serialreag");
        camposUtilizados.put("autorizarExameRequisicao", "b.exr_autorizar");
        camposUtilizados.put("coletaIncorreta", "b.exr_coletaincorreta");
        camposUtilizados.put("motivoColetaIncorreta", "b.exr_motivocoletaincorreta");
        camposUtilizados.put("usuarioColetaIncorreta", "b.usr_codcoletaincorreta");
        camposUtilizados.put("tempoJejumExameRequisicao", "CASE WHEN b.exr_intervalojejum IS NULL THEN TO_CHAR(b.exr_tempojejum, 'HH24:MI') ELSE TO_CHAR(b.exr_intervalojejum, 'HH24:MI') END");
        camposUtilizados.put("descricaoMaterialInformadoExameRequisicao", "b.exr_descricaomaterial");
        camposUtilizados.put("observacaoPrazoCarenciaExameRequisicao", "b.exr_motivoprazo");

        camposUtilizados.put("avisarPacienteExameRequisicao", "b.exr_avisarentrega");
        
        sqlAuxiliar.setLength(0);
        sqlAuxiliar.append("(select array_to_string(array_agg(medicamentosrequisicao), ', ') from medicamentosRequisicao(a.fil_codigo, a.req_codigo))");
        camposUtilizados.put("medicamentosRequisicao", sqlAuxiliar.toString());

        // SESSÃO INFORMAÇÕES DA REQUISICAO
        camposUtilizados.put("quartoRequisicao", "a.req_quarto");
        camposUtilizados.put("leitoRequisicao", "a.req_leito");
        //CODIGOS
        camposUtilizados.put("codigoAla", "ala.ala_codigo");
        camposUtilizados.put("descricaoAla", "ala.ala_descricao");
        camposUtilizados.put("codigoPaciente", "paciente.pac_codigo");
        //DADOS PACIENTE        
        camposUtilizados.put("nomePaciente", "paciente.pac_nome");
        camposUtilizados.put("nomeSocialPaciente", "paciente.pac_nomesocial");
        camposUtilizados.put("dataNascimentoPaciente", "paciente.pac_datanasc");
        camposUtilizados.put("sexoPaciente", "paciente.pac_sexo");
        camposUtilizados.put("vipPaciente", "paciente.pac_vip");
        camposUtilizados.put("grupoSanguineoPaciente", "paciente.pac_grpsangue");
        camposUtilizados.put("fatorrhPaciente", "paciente.pac_fatorrh");
        camposUtilizados.put("fatorduPaciente", "paciente.pac_fatordu");
        camposUtilizados.put("corPaciente", "paciente.pac_cor");
        camposUtilizados.put("observacaoPaciente", "paciente.pac_observ");
        camposUtilizados.put("dadosClinicosPaciente", "paciente.pac_dadoclinico");
        camposUtilizados.put("pesoPaciente", "paciente.pac_peso");
        camposUtilizados.put("alturaPaciente", "paciente.pac_altura");
        camposUtilizados.put("matriculaConvenioPaciente", "paciente.pac_matricconv");
        camposUtilizados.put("titularConvenioPaciente", "paciente.pac_titularconv");
        camposUtilizados.put("profissaoPaciente", "paciente.pac_profissao");
        camposUtilizados.put("fumantePaciente", "paciente.pac_fumante");
        camposUtilizados.put("diabeticoPaciente", "paciente.pac_diabetico");
        camposUtilizados.put("rgPaciente", "paciente.pac_rg");
        camposUtilizados.put("cpfPaciente", "paciente.pac_cpf");
        camposUtilizados.put("estadoCivilPaciente", "paciente.pac_estcivil");
        camposUtilizados.put("numeroFilhosPaciente", "paciente.pac_numfilho");
        camposUtilizados.put("dataHoraCadastroPaciente", "paciente.pac_datahora");
        camposUtilizados.put("dumPaciente", "paciente.pac_dum");
        camposUtilizados.put("faxPaciente", "paciente.pac_fax");
        camposUtilizados.put("celularPaciente", "paciente.pac_celular");
        camposUtilizados.put("foneComercialPaciente", "paciente.pac_fonecomercial");
        camposUtilizados.put("fonePaciente", "paciente.pac_fone");
        camposUtilizados.put("cepPaciente", "paciente.pac_cep");
        camposUtilizados.put("complementoPaciente", "paciente.pac_complemento");
        camposUtilizados.put("enderecoPaciente", "paciente.pac_endereco");
        camposUtilizados.put("numeroEnderecoPaciente", "paciente.pac_numeroendereco");
        camposUtilizados.put("emailPaciente", "paciente.pac_email");
        camposUtilizados.put("tipoLogradouroPaciente", "paciente.pac_tipologradouroendereco");
        camposUtilizados.put("anomesIdadePaciente", "paciente.pac_anomes");
        camposUtilizados.put("idadePaciente", "paciente.pac_idade");
        camposUtilizados.put("foneContatoPaciente", "paciente.pac_fonecontato");
        camposUtilizados.put("contatoPaciente", "paciente.pac_nomecontato");
        camposUtilizados.put("maePaciente", "paciente.pac_mae");
        camposUtilizados.put("paiPaciente", "paciente.pac_pai");
        //CIDADES
        camposUtilizados.put("codigoCidadePaciente", "cidpaciente.cid_codigo");
        camposUtilizados.put("descricaoCidadePaciente", "cidpaciente.cid_nome");
        camposUtilizados.put("estadoCidadePaciente", "cidpaciente.cid_uf");
        //BAIRROS
        camposUtilizados.put("codigoBairroPaciente", "baipaciente.bai_codigo");
        camposUtilizados.put("descricaoBairroPaciente", "baipaciente.bai_descricao");

        // DADOS USUARIO REQUISICAO
        //CODIGOS
        camposUtilizados.put("codigoUsuarioRequisicao", "usrrequisicao.usr_codigo");
        camposUtilizados.put("nomeUsuarioRequisicao", "usrrequisicao.usr_nome");
        //DADOS USUARIO CRIA REQ
        camposUtilizados.put("codigoUsuarioAberturaRequisicao", "usrabertura.usr_codigo");
        camposUtilizados.put("nomeUsuarioAberturaRequisicao", "usrabertura.usr_nome");

        //DADOS DESTINO
        //CODIGOS
        camposUtilizados.put("codigoDestino", "destino.des_codigo");
        camposUtilizados.put("descricaoDestino", "destino.des_descricao");
        //OUTROS
        camposUtilizados.put("impressoraDestino", "destino.des_impressora");
        camposUtilizados.put("naoImprimirDestino", "destino.des_naoimprimir");
        camposUtilizados.put("cepDestino", "destino.des_cep");
        camposUtilizados.put("complementoDestino", "destino.des_complemento");
        camposUtilizados.put("enderecoDestino", "destino.des_endereco");
        camposUtilizados.put("foneDestino", "destino.des_fone");
        camposUtilizados.put("enviarWebDestino", "destino.des_enviarweb");
        //CIDADES
        camposUtilizados.put("codigoCidadeDestino", "ciddestino.cid_codigo");
        camposUtilizados.put("descricaoCidadeDestino", "ciddestino.cid_nome");
        camposUtilizados.put("estadoCidadeDestino", "ciddestino.cid_uf");
        //BAIRROS
        camposUtilizados.put("codigoBairroDestino", "baidestino.bai_codigo");
        camposUtilizados.put("descricaoBairroDestino", "baidestino.bai_descricao");

        //DADOS COLETAS
        //CODIGOS
        camposUtilizados.put("codigoColeta", "coleta.col_codigo");
        camposUtilizados.put("descricaoColeta", "coleta.col_descricao");
        //OUTROS
        camposUtilizados.put("cepColeta", "coleta.col_cep");
        camposUtilizados.put("complementoColeta", "coleta.col_complemento");
        camposUtilizados.put("enderecoColeta", "coleta.col_endereco");
        camposUtilizados.put("foneColeta", "coleta.col_fone");
        //CIDADES
        camposUtilizados.put("codigoCidadeColeta", "cidcoleta.cid_codigo");
        camposUtilizados.put("descricaoCidadeColeta", "cidcoleta.cid_nome");
        camposUtilizados.put("estadoCidadeColeta", "cidcoleta.cid_uf");
        //BAIRROS
        camposUtilizados.put("codigoBairroColeta", "baicoleta.bai_codigo");
        camposUtilizados.put("descricaoBairroColeta", "baicoleta.bai_descricao");

        //DADOS SETOR
        //CODIGOS
        camposUtilizados.put("codigoSetor", "setor.set_codigo");
        camposUtilizados.put("descricaoSetor", "setor.set_descricao");
        //OUTROS
        camposUtilizados.put("responsavelSetor", "setor.set_responsavel");
        camposUtilizados.put("siglaSetor", "setor.set_sigla");
        camposUtilizados.put("corSetor", "setor.set_cor");
        //DADOS USUARIO RESPONSAVEL SETOR
        camposUtilizados.put("codigoUsuarioSetor", "usrsetor.usr_codigo");
        camposUtilizados.put("nomeUsuarioSetor", "usrsetor.usr_nome");

        //DADOS CONVENIO
        //CODIGOS
        camposUtilizados.put("codigoConvenio", "convenio.con_codigo");
        //OUTROS
        camposUtilizados.put("razaoSocialConvenio", "convenio.con_razao");
        camposUtilizados.put("fantasiaConvenio", "convenio.con_fantasia");
        camposUtilizados.put("cnpjConvenio", "convenio.con_cnpjcpf");
        camposUtilizados.put("tipoPagamentoConvenio", "convenio.con_tppgto");
        camposUtilizados.put("faturarFaltaMaterialConvenio", "convenio.con_fatfmaterial");
        camposUtilizados.put("habilitarDescontoConvenio", "convenio.con_descexame");
        camposUtilizados.put("normaConvenio", "convenio.con_norma");
        camposUtilizados.put("multaConvenio", "convenio.con_multa");
        camposUtilizados.put("moraConvenio", "convenio.con_mora");
        camposUtilizados.put("faturarFiliaisConvenio", "convenio.con_fatfiliais");
        camposUtilizados.put("quantidade1ViaConvenio", "convenio.con_nr1via");
        camposUtilizados.put("numeroExamesConvenio", "convenio.con_nrexames");
        camposUtilizados.put("viasFaturaConvenio", "convenio.con_viasfatura");
        camposUtilizados.put("imprimirBloquetoConvenio", "convenio.con_impbloqueto");
        camposUtilizados.put("quantidade2ViaConvenio", "convenio.con_nr2via");
        camposUtilizados.put("tipoCalculoFaturaConvenio", "convenio.con_tpcalcfatu");
        camposUtilizados.put("percentualBalcaoConvenio", "coalesce(convenio.con_percpgto, 0)");
        camposUtilizados.put("cobrarExameBalcaoConvenio", "convenio.con_cobrexame");
        camposUtilizados.put("inscricaoEstadualConvenio", "convenio.con_inscrest");
        camposUtilizados.put("titularDependenteConvenio", "convenio.con_titdep");
        camposUtilizados.put("mascaraCarteiraConvenio", "convenio.con_maskcart");
        camposUtilizados.put("contatoConvenio", "convenio.con_contato");
        camposUtilizados.put("obrigaMatriculaConvenio", "convenio.con_informarmat");
        camposUtilizados.put("cepConvenio", "convenio.con_cep");
        camposUtilizados.put("complementoConvenio", "convenio.con_complemento");
        camposUtilizados.put("enderecoConvenio", "convenio.con_endereco");
        camposUtilizados.put("numeroEnderecoConvenio", "convenio.con_numeroendereco");
        camposUtilizados.put("tipoLogradouroConvenio", "convenio.con_tipologradouroendereco");
        camposUtilizados.put("cepCobrancaConvenio", "convenio.con_cepcobranca");
        camposUtilizados.put("complementoCobrancaConvenio", "convenio.con_complcobranca");
        camposUtilizados.put("enderecoCobrancaConvenio", "convenio.con_endcobranca");
        camposUtilizados.put("faxConvenio", "convenio.con_fax");
        camposUtilizados.put("numeroEnderecoCobrancaConvenio", "convenio.con_numeroendcobranca");
        camposUtilizados.put("tipoLogradouroCobrancaConvenio", "convenio.con_tipologradouroendcobranca");
        camposUtilizados.put("foneConvenio", "convenio.con_fone");
        camposUtilizados.put("valorFilmeConvenio", "convenio.con_valorfilme");
        camposUtilizados.put("valorCHConvenio", "convenio.con_valorch");
        camposUtilizados.put("siteConvenio", "convenio.con_site");
        camposUtilizados.put("email2Convenio", "convenio.con_email2");
        camposUtilizados.put("email1Convenio", "convenio.con_email1");
        camposUtilizados.put("tipoCalculoCHConvenio", "convenio.con_tpcalcch");
        camposUtilizados.put("inscricaoMunicipalConvenio", "convenio.con_inscmunic");
        camposUtilizados.put("percentualBonusConvenio", "convenio.con_bonus");
        camposUtilizados.put("senhaWebConvenio", "convenio.con_senhaweb");
        camposUtilizados.put("percentualAcrescimoConvenio", "convenio.con_acrescimo");
        camposUtilizados.put("proibidoWebConvenio", "convenio.con_proibidoweb");
        camposUtilizados.put("obrigaValidadeGuiaConvenio", "convenio.con_validadeguia");
        camposUtilizados.put("obrigaGuiaConvenio", "convenio.con_codigoguia");
        camposUtilizados.put("diasValidadeGuia", "convenio.con_diasvalidade");
        camposUtilizados.put("ordemFaturaConvenio", "convenio.con_ordemfatura");
        camposUtilizados.put("cobrarMateriaisConvenio", "convenio.con_cobrmaterial");
        //DADOS PRIORIDADE CONVENIO
        //CODIGOS
        camposUtilizados.put("codigoPrioridade", "prioridade.pri_codigo");
        //OUTROS
        camposUtilizados.put("descricaoPrioridade", "prioridade.pri_descricao");
        //DADOS TABELA CONVENIO
        //CODIGOS
        camposUtilizados.put("codigoTabela", "tabela.tpe_codigo");
        //OUTROS
        camposUtilizados.put("descricaoTabela", "tabela.tpe_descricao");
        camposUtilizados.put("valorCHTabela", "tabela.tpe_valorch");
        camposUtilizados.put("moedaTabela", "tabela.tpe_moeda");
        //CIDADES
        camposUtilizados.put("codigoCidadeConvenio", "cidconvenio.cid_codigo");
        camposUtilizados.put("descricaoCidadeConvenio", "cidconvenio.cid_nome");
        camposUtilizados.put("estadoCidadeConvenio", "cidconvenio.cid_uf");
        //BAIRROS
        camposUtilizados.put("codigoBairroConvenio", "baiconvenio.bai_codigo");
        camposUtilizados.put("descricaoBairroConvenio", "baiconvenio.bai_descricao");

        // DADOS MODELOS
        //CODIGOS
        camposUtilizados.put("codigoModelo", "layout.lay_codigo");
        //OUTROS
        camposUtilizados.put("descricaoModelo", "layout.lay_descricao");

        //DADOS MEDICO
        //CODIGOS
        camposUtilizados.put("conselhoMedico", "medico.med_conselho");
        camposUtilizados.put("crmMedico", "medico.med_crm");
        camposUtilizados.put("ufMedico", "medico.med_uf");
        //OUTROS
        camposUtilizados.put("nomeMedico", "medico.med_nome");
        camposUtilizados.put("abreviaturaMedico", "medico.med_abrev");
        camposUtilizados.put("tipoMedico", "medico.med_tipo");
        camposUtilizados.put("comissaoMedico", "medico.med_comissao");
        camposUtilizados.put("cepMedico", "medico.med_cep");
        camposUtilizados.put("complementoMedico", "medico.med_complemento");
        camposUtilizados.put("enderecoMedico", "medico.med_endereco");
        camposUtilizados.put("celularMedico", "medico.med_celular");
        camposUtilizados.put("faxMedico", "medico.med_fax");
        camposUtilizados.put("numeroEnderecoMedico", "medico.med_numeroendereco");
        camposUtilizados.put("tipoLogradouroMedico", "medico.med_tipologradouroendereco");
        camposUtilizados.put("foneMedico", "medico.med_fone");
        camposUtilizados.put("emailMedico", "medico.med_email");
        camposUtilizados.put("siteMedico", "medico.med_site");
        camposUtilizados.put("senhaWebMedico", "medico.med_senhaweb");
        //CIDADES
        camposUtilizados.put("codigoCidadeMedico", "cidmedico.cid_codigo");
        camposUtilizados.put("descricaoCidadeMedico", "cidmedico.cid_nome");
        camposUtilizados.put("estadoCidadeMedico", "cidmedico.cid_uf");
        //BAIRROS
        camposUtilizados.put("codigoBairroMedico", "baimedico.bai_codigo");
        camposUtilizados.put("descricaoBairroMedico", "baimedico.bai_descricao");

        //DADOS USUARIO ASSINA REQ
        //CODIGOS
        camposUtilizados.put("codigoUsuarioAssina", "usrassina.usr_codigo");
        camposUtilizados.put("nomeUsuarioAssina", "usrassina.usr_nome");
        //DADOS USUARIO DIGITADOR
        camposUtilizados.put("codigoUsuarioDigitador", "usrdigitador.usr_codigo");
        camposUtilizados.put("nomeUsuarioDigitador", "usrdigitador.usr_nome");
        //DADOS USUARIO QUE COLETOU O MATERIAL
        camposUtilizados.put("codigoUsuarioMaterial", "usrmaterial.usr_codigo");
        camposUtilizados.put("nomeUsuarioMaterial", "usrmaterial.usr_nome");
        //DADOS USUARIO RECOLETA
        camposUtilizados.put("codigoUsuarioRecoleta", "usrrecoleta.usr_codigo");
        camposUtilizados.put("nomeUsuarioRecoleta", "usrrecoleta.usr_nome");
        //DADOS USUARIO REPETICAO
        camposUtilizados.put("codigoUsuarioRepeticao", "usrrepeticao.usr_codigo");
        camposUtilizados.put("nomeUsuarioRepeticao", "usrrepeticao.usr_nome");
        //DADOS USUARIO FATURA REQUISICAO
        camposUtilizados.put("codigoUsuarioFatura", "usrfatura.usr_codigo");
        camposUtilizados.put("nomeUsuarioFatura", "usrFatura.usr_nome");
        //DADOS USUARIO ENTREGARESULTADO
        camposUtilizados.put("codigoUsuarioEntrega", "usrentrega.usr_codigo");
        camposUtilizados.put("nomeUsuarioEntrega", "usrentrega.usr_nome");
        //DADOS USUARIO IMPRESSAO
        camposUtilizados.put("codigoUsuarioImpressao", "usrimpressao.usr_codigo");
        camposUtilizados.put("nomeUsuarioImpressao", "usrimpressao.usr_nome");
        //DADOS USUARIO CRIA EXAME
        camposUtilizados.put("codigoUsuarioExame", "usrexame.usr_codigo");
        camposUtilizados.put("nomeUsuarioExame", "usrexame.usr_nome");
        //DADOS USUARIO MAPA
        camposUtilizados.put("codigoUsuarioMapa", "usrmapa.usr_codigo");
        camposUtilizados.put("nomeUsuarioMapa", "usrmapa.usr_nome");
        //DADOS USUARIO CORTESIA
        camposUtilizados.put("codigoUsuarioCortesia", "usrcortesia.usr_codigo");
        camposUtilizados.put("nomeUsuarioCortesia", "usrcortesia.usr_nome");
        //DADOS USUARIO A COLETAR
        camposUtilizados.put("codigoUsuarioAColetar", "COALESCE(usracoletar.usr_codigo, a.usr_codabertura)");
        camposUtilizados.put("nomeUsuarioAColetar", "COALESCE(usracoletar.usr_nome, usrabertura.usr_nome)");
        //DADOS USUARIO EXCLUIDA REQUISICAO OU EXAME
        if (relatorio == 15) {
            camposUtilizados.put("codigoUsuarioExclusao", "COALESCE(usrexclusao.usr_codigo, a.usr_codabertura)");
            camposUtilizados.put("nomeUsuarioExclusao", "COALESCE(usrexclusao.usr_nome, usrabertura.usr_nome)");
        } else {
            camposUtilizados.put("codigoUsuarioExclusao", "usrexclusao.usr_codigo");
            camposUtilizados.put("nomeUsuarioExclusao", "usrexclusao.usr_nome");
        }
        //DADOS USUARIO TRANSPORTE
        if (relatorio == 19) {
            camposUtilizados.put("codigoUsuarioTransporte", "COALESCE(usrtransporte.usr_codigo, a.usr_codabertura)");
            camposUtilizados.put("nomeUsuarioTransporte", "COALESCE(usrtransporte.usr_nome, usrabertura.usr_nome)");
        } else {
            camposUtilizados.put("codigoUsuarioTransporte", "usrtransporte.usr_codigo");
            camposUtilizados.put("nomeUsuarioTransporte", "usrtransporte.usr_nome");
        }

        // SESSÃO INFORMAÇÕES DA TABELA RESULTADO GERAL
        //CODIGOS
        if (relatorio != 3 && relatorio != 11 && relatorio != 12 && relatorio != 15 && relatorio != 2 && relatorio != 19) {
            camposUtilizados.put("resultadoCritico", "ert.ert_resultado");
        }

        // SESSÃO INFORMAÇÕES DA TABELA MATCOLETA
        //DADOS EXAME
        //CODIGOS
        camposUtilizados.put("codigoExame", "c.exa_codigo");
        //OUTROS
        camposUtilizados.put("descricaoExame", "c.exa_descricao");
        camposUtilizados.put("sexoExame", "c.exa_sexo");
        camposUtilizados.put("horaEntradaExame", "c.exa_horaentrada");
        camposUtilizados.put("horaSaidaExame", "c.exa_horasaida");
        camposUtilizados.put("textoFiltroExame", "c.exa_filtro");
        camposUtilizados.put("proibidoExame", "c.exa_proibido");
        camposUtilizados.put("idadeMaximaExame", "c.exa_idademax");
        camposUtilizados.put("idadeMinimaExame", "c.exa_idademin");
        camposUtilizados.put("tipoIdadeMaximaExame", "c.exa_idademaxtipo");
        camposUtilizados.put("tipoIdadeMinimaExame", "c.exa_idademintipo");
        camposUtilizados.put("proibidoWebExame", "c.exa_proibidoweb");
        camposUtilizados.put("quantidadeAmostrasExame", "c.exa_qtdeamostras");
        //DADOS EXAMEMACOLETA
        //OUTROS        
        camposUtilizados.put("padraoExame", "d.emc_default");
        camposUtilizados.put("ordemExame", "d.emc_ordem");
        camposUtilizados.put("paginaExame", "d.emc_pagina");
        camposUtilizados.put("codigoCBHPMExame", "d.emc_codigocbhpm");
        camposUtilizados.put("codigoAMBExame", "d.emc_codigoamb");
        camposUtilizados.put("solicitarJejumExame", "d.emc_solicitarjejum");
        camposUtilizados.put("solicitarMedicamentoExame", "d.emc_obrigamedicamento");
        camposUtilizados.put("solicitarDUMExame", "d.emc_obrigadum");
        camposUtilizados.put("solicitarPesoExame", "d.emc_obrigapeso");
        camposUtilizados.put("solicitarAlturaExame", "d.emc_obrigaaltura");
        camposUtilizados.put("solicitarVolumeExame", "d.emc_obrigavolume");
        camposUtilizados.put("solicitarTempoDiureseExame", "d.emc_obrigatempodiurese");
        camposUtilizados.put("marcarExternoExame", "d.emc_marcarexterno");
        //DADOS MATERIALCOLETA
        //CODIGOS
        camposUtilizados.put("codigoMaterialColetado", "coletado.mco_codigo");
        camposUtilizados.put("descricaoMaterialColetado", "coletado.mco_descricao");
        //OUTROS
        camposUtilizados.put("abreviaturaMaterialColetado", "coletado.mco_abreviatura");
        //DADOS PRAZO ENTREGA
        //CODIGOS
        camposUtilizados.put("codigoPrazoEntrega", "prazo.prz_codigo");
        //OUTROS
        camposUtilizados.put("descricaoPrazoEntrega", "prazo.prz_descricao");
        camposUtilizados.put("diasPrazoEntrega", "prazo.prz_dias");
        camposUtilizados.put("horaEntradaPrazoEntrega", "prazo.prz_horaentrada");
        camposUtilizados.put("horaSaidaPrazoEntrega", "prazo.prz_horasaida");
        camposUtilizados.put("rotinaPrazoEntrega", "prazo.prz_prazo");
        //DADOS METODOLOGIA
        //CODIGOS
        camposUtilizados.put("codigoMetodologia", "metodologia.met_codigo");
        //OUTROS
        camposUtilizados.put("descricaoMetodologia", "metodologia.met_descricao");

        // SESSÃO INFORMAÇÕES DA TABELA ESTACOES
        //CODIGOS
        camposUtilizados.put("codigoEstacao", "a.est_codigo");
        //OUTROS
        camposUtilizados.put("descricaoEstacao", "estacoes.est_descricao");
        camposUtilizados.put("prontuarioRequisicao", "a.req_prontuario");
        // SESSÃO INFORMAÇÕES DA TABELA SITUACAO
        //CODIGOS
        camposUtilizados.put("codigoSituacao", "sit.sit_codigo");
        //OUTROS
        camposUtilizados.put("descricaoSituacao", "sit.sit_descricao");
        //  TABELA DETALHAMENTO TAXAS
        camposUtilizados.put("detalhamentoTaxasRequisicao", "''");
        //DADOS PRODUTOALIMENTO
        camposUtilizados.put("descricaoProdutoRequisicao", "a.req_descricaoproduto");
        camposUtilizados.put("dataFabricacaoProdutoRequisicao", "a.req_datafabricacao");
        camposUtilizados.put("numeroRegistroProdutoRequisicao", "a.req_numeroregistroproduto");
        camposUtilizados.put("temperaturaColetaProdutoRequisicao", "a.req_temperaturacoletaproduto");
        camposUtilizados.put("numeroLoteProdutoRequisicao", "a.req_numeroloteproduto");
        camposUtilizados.put("dataValidadeProdutoRequisicao", "a.req_datavalidade");
        camposUtilizados.put("marcaProdutoRequisicao", "a.req_marcaproduto");
        camposUtilizados.put("lacreProdutoRequisicao", "a.req_lacreproduto");
        camposUtilizados.put("lacreContraProvaProdutoRequisicao", "a.req_lacreprodutocontra");
        camposUtilizados.put("localColetaProdutoRequisicao", "a.req_localcoletaproduto");
        camposUtilizados.put("lacreContraProvaEmpresaProdutoRequisicao", "a.req_lacreprodutocontraempresa");
        camposUtilizados.put("documentoReferenciaProdutoRequisicao", "a.req_doctoreferenciaproduto");
        camposUtilizados.put("temperaturaRecebimentoProdutoRequisicao", "a.req_temperaturarecebimento");
        camposUtilizados.put("caracteristicasSanitariasProdutoRequisicao", "a.req_sanitariasproduto");
        camposUtilizados.put("condicoesAmbientaisProdutoRequisicao", "a.req_condicoesambproduto");
        camposUtilizados.put("procedimentoColetaProdutoRequisicao", "a.req_procedimentocoletaproduto");
        camposUtilizados.put("tipoRecebimentoProdutoRequisicao", "a.req_tiporecebimentoproduto");
        camposUtilizados.put("partidaProdutoRequisicao", "a.req_partidaproduto");
        camposUtilizados.put("qtdeAmostrasProdutoRequisicao", "a.req_qtdeamostraproduto");
        camposUtilizados.put("qtdeUnidadeProdutoRequisicao", "a.req_qtdeunidadeproduto");
        camposUtilizados.put("codigoUnidadeProdutoRequisicao", "a.unm_codigo");
        camposUtilizados.put("dataRecebeuGuiaRequisicao", "a.req_datarecebeuguia");
        camposUtilizados.put("dataGuiaConferidaRequisicao", "a.req_dataguiaconferida");
        camposUtilizados.put("dataRecebimentoProdutoRequisicao", "a.req_datarecebimentoproduto");
        camposUtilizados.put("horaRecebimentoProdutoRequisicao", "a.req_horarecebimentoproduto");
        camposUtilizados.put("validadeCarteiraRequisicao", "a.req_validadecarteira");
        camposUtilizados.put("validadeGuiaRepasseRequisicao", "a.req_validadeguiarepasse");
        camposUtilizados.put("validadeCarteiraRepasseRequisicao", "a.req_validadecarteirarepasse");
        camposUtilizados.put("dataRecebeuGuiaRepasseRequisicao", "a.req_datarecebeuguiarepasse");
        camposUtilizados.put("dataColetaProdutoRequisicao", "a.req_datacoletaproduto");
        camposUtilizados.put("horaColetaProdutoRequisicao", "a.req_horacoletaproduto");
        camposUtilizados.put("fornecedorProdutoRequisicao", "a.req_fornecedorproduto");
        camposUtilizados.put("descricaoUnidadeProdutoRequisicao", "unidademedida.unm_descricao");
        camposUtilizados.put("codigoEmbalagemProdutoRequisicao", "a.emb_codigo");
        camposUtilizados.put("descricaoEmbalagemProdutoRequisicao", "emb.emb_descricao");
        // CONTATOS CLIENTE PACIENTE
        camposUtilizados.put("nomeResponsavelRequisicao_", "paccontatos.pco_nome");
        camposUtilizados.put("cargoResponsavelRequisicao_", "paccontatos.pco_cargo");
        camposUtilizados.put("emailResponsavelRequisicao_", "paccontatos.pco_email");
        camposUtilizados.put("foneResponsavelRequisicao_", "paccontatos.pco_fone");
        // CódigoAlimento,Descrição
        camposUtilizados.put("codigoProdutoAlimento", "pal.pal_codigo");
        camposUtilizados.put("descricaoProdutoAlimento", "pal.pal_descricao");
        // CategoriaCodigo, Informação
        camposUtilizados.put("codigoCategoriaProdutoAlimento", "cpl.cpl_codigo");
        camposUtilizados.put("descricaoCategoriaProdutoAlimento", "cpl.cpl_descricao");
        //Dados PERGUNTAS Da Requisicao
        camposUtilizados.put("perguntasRequisicao", "a.req_perguntas");
        //DADOS ESPECIE
        camposUtilizados.put("codigoEspecie", "paciente.epc_codigo");
        camposUtilizados.put("descricaoEspecie", "''");
        //DADOS RAÇA
        camposUtilizados.put("codigoRaca", "paciente.rac_codigo");
        camposUtilizados.put("descricaoRaca", "''");
        //DADOS PELAGEM
        camposUtilizados.put("pelagem", "paciente.pac_pelagem");
        //DADOS ENTIDADE
        camposUtilizados.put("nomeResponsavelRequisicao", "ent.ent_fantasia");
        camposUtilizados.put("cargoResponsavelRequisicao", "ent.ent_cargo");
        camposUtilizados.put("emailResponsavelRequisicao", "ent.ent_email");
        camposUtilizados.put("foneResponsavelRequisicao", "ent.ent_fone");
        camposUtilizados.put("razaoSocialResponsavelRequisicao", "ent.ent_razaosocial");
        camposUtilizados.put("enderecoResponsavelRequisicao", "ent.ent_endereco");
        camposUtilizados.put("numeroEnderecoResponsavelRequisicao", "ent.ent_numeroendereco");
        camposUtilizados.put("tipoLogradouroResponsavelRequisicao", "ent.ent_tipologradouroendereco");
        camposUtilizados.put("complementoResponsavelRequisicao", "ent.ent_complemento");
        camposUtilizados.put("cepResponsavelRequisicao", "ent.ent_cep");
        camposUtilizados.put("cpfCnpjResponsavelRequisicao", "ent.ent_cpfcnpj");
        camposUtilizados.put("descricaoCidadeResponsavelRequisicao", "cidentidade.cid_nome");
        camposUtilizados.put("estadoCidadeResponsavelRequisicao", "cidentidade.cid_uf");
        camposUtilizados.put("descricaoBairroResponsavelRequisicao", "baientidade.bai_descricao");
        // CartaoSUS requisicao
        camposUtilizados.put("cartaoSUSRequisicao", "a.req_cartaosus");
        // CartaoSUS Paciente
        camposUtilizados.put("cartaoSUSPaciente", "paciente.pac_cartaosus");
        camposUtilizados.put("codigoBairroCobrancaPaciente", "paciente.bai_codigocobranca");
        camposUtilizados.put("descricaoBairroCobrancaPaciente", "baicobranca.bai_descricao");
        camposUtilizados.put("codigoCidadeCobrancaPaciente", "paciente.cid_codigocobranca");
        camposUtilizados.put("descricaoCidadeCobrancaPaciente", "cidcobranca.cid_nome");
        camposUtilizados.put("estadoCidadeCobrancaPaciente", "cidcobranca.cid_uf");
        // Dados para empresariais
        camposUtilizados.put("razaoSocialPaciente", "paciente.pac_razaosocial");
        camposUtilizados.put("cnpjPaciente", "paciente.pac_cnpj");
        camposUtilizados.put("inscricaoEstadualPaciente", "paciente.pac_ie");
        camposUtilizados.put("proprietarioPaciente", "paciente.pac_proprietario");
        camposUtilizados.put("sifPaciente", "paciente.pac_sif");
        camposUtilizados.put("enderecoCobrancaPaciente", "paciente.pac_enderecocobranca");
        camposUtilizados.put("numeroEnderecoCobrancaPaciente", "paciente.pac_numeroenderecocobranca");
        camposUtilizados.put("tipoLogradouroCobrancaPaciente", "paciente.pac_tipologradouroendcobranca");
        camposUtilizados.put("complementoCobrancaPaciente", "paciente.pac_complementocobranca");
        camposUtilizados.put("cepCobrancaPaciente", "paciente.pac_cepcobranca");
        camposUtilizados.put("foneCobrancaPaciente", "paciente.pac_fonecobranca");
        camposUtilizados.put("responsavelCobrancaPaciente", "paciente.pac_responsavelcobranca");

        // Dados orcamento
        camposUtilizados.put("codigoOrcamento", "orc.orc_codigo");
        camposUtilizados.put("dataHoraOrcamento", "orc.orc_datahora");
        camposUtilizados.put("observacaoOrcamento", "orc.orc_observacao");
        camposUtilizados.put("validadeOrcamento", "orc.orc_validade");
        camposUtilizados.put("solicitanteOrcamento", "orc.orc_solicitante");
        camposUtilizados.put("contatoOrcamento", "orc.orc_contato");
        camposUtilizados.put("foneOrcamento", "orc.orc_fone");
        camposUtilizados.put("emailOrcamento", "orc.orc_email");
        camposUtilizados.put("fonecontatoOrcamento", "orc.orc_fonecontato");
        camposUtilizados.put("proprietarioOrcamento", "orc.orc_proprietario");

        // Dados usuário do orcamento
        camposUtilizados.put("codigoUsuarioOrcamento", "usrorcamento.usr_codigo");
        camposUtilizados.put("nomeUsuarioOrcamento", "usrorcamento.usr_nome");

        // Dados unidadesaude
        camposUtilizados.put("codigoUnidadeSaude", "uns.uns_codigo");
        camposUtilizados.put("descricaoUnidadeSaude", "uns.uns_descricao");

        if (relatorio == 16) {
           camposUtilizados.put("dataChegadaPaciente", "a.req_dataretiradasenha");
           camposUtilizados.put("dataChamadaPaciente", "a.req_datachamadasenha");
           camposUtilizados.put("horaChegadaPaciente", "a.req_dataretiradasenha");
           camposUtilizados.put("horaChamadaPaciente", "a.req_datachamadasenha");
           
           camposUtilizados.put("tempoTotalAteChamadaGuiche", "age(a.req_datachamadasenha, a.req_dataretiradasenha)");
           camposUtilizados.put("tempoTotalAteChamadaGuicheMinutos", "age(a.req_datachamadasenha, a.req_dataretiradasenha)");
           
           camposUtilizados.put("tempoTotalAteGravacaoRequisicao", "age((cast(a.req_data as text) || ' ' || cast(a.req_hora as text))::timestamp,a.req_dataretiradasenha)");
           camposUtilizados.put("tempoTotalAteGravacaoRequisicaoMinutos", "age((cast(a.req_data as text) || ' ' || cast(a.req_hora as text))::timestamp,a.req_dataretiradasenha)");
           
           camposUtilizados.put("tempoTotalChegadaAteColetaExame", "age(b.exr_datamaterial, a.req_dataretiradasenha)");
           camposUtilizados.put("tempoTotalChegadaAteColetaExameMinutos", "age(b.exr_datamaterial, a.req_dataretiradasenha)");
           camposUtilizados.put("tempoTotalChegadaAteDigitacaoExame", "age(b.exr_datadigita, a.req_dataretiradasenha)");
           camposUtilizados.put("tempoTotalChegadaAteDigitacaoExameMinutos", "age(b.exr_datadigita, a.req_dataretiradasenha)");
           camposUtilizados.put("tempoTotalChegadaAteConferenciaExame", "age(b.exr_dataassina, a.req_dataretiradasenha)");
           camposUtilizados.put("tempoTotalChegadaAteConferenciaExameMinutos", "age(b.exr_dataassina, a.req_dataretiradasenha)");
           camposUtilizados.put("tempoTotalChegadaAteEntregaExame", "age(b.exr_dataentreguerst, a.req_dataretiradasenha)");
           camposUtilizados.put("tempoTotalChegadaAteEntregaExameMinutos", "age(b.exr_dataentreguerst, a.req_dataretiradasenha)");
           camposUtilizados.put("tempoTotalChegadaAteImpressaoExame", "age(b.exr_dataimpresso, a.req_dataretiradasenha)");
           camposUtilizados.put("tempoTotalChegadaAteImpressaoExameMinutos", "age(b.exr_dataimpresso, a.req_dataretiradasenha)");
           
           camposUtilizados.put("somaTempoTotalAteChamadaGuiche", "''");
           camposUtilizados.put("somaTempoTotalAteChamadaGuicheMinutos", "''");
           camposUtilizados.put("somaTempoTotalAteGravacaoRequisicao", "''");
           camposUtilizados.put("somaTempoTotalAteGravacaoRequisicaoMinutos", "''");
           camposUtilizados.put("somaTempoTotalChegadaAteColetaExame", "''");
           camposUtilizados.put("somaTempoTotalChegadaAteColetaExameMinutos", "''");
           camposUtilizados.put("somaTempoTotalChegadaAteDigitacaoExame", "''");
           camposUtilizados.put("somaTempoTotalChegadaAteDigitacaoExameMinutos", "''");
           camposUtilizados.put("somaTempoTotalChegadaAteConferenciaExame", "''");
           camposUtilizados.put("somaTempoTotalChegadaAteConferenciaExameMinutos", "''");
           camposUtilizados.put("somaTempoTotalChegadaAteEntregaExame", "''");
           camposUtilizados.put("somaTempoTotalChegadaAteEntregaExameMinutos", "''");
           camposUtilizados.put("somaTempoTotalChegadaAteImpressaoExame", "''");
           camposUtilizados.put("somaTempoTotalChegadaAteImpressaoExameMinutos", "''");
            
           camposUtilizados.put("mediaTempoTotalAteChamadaGuiche", "''");
           camposUtilizados.put("mediaTempoTotalAteChamadaGuicheMinutos", "''");
           camposUtilizados.put("mediaTempoTotalAteGravacaoRequisicao", "''");
           camposUtilizados.put("mediaTempoTotalAteGravacaoRequisicaoMinutos", "''");
           camposUtilizados.put("mediaTempoTotalChegadaAteColetaExame", "''");
           camposUtilizados.put("mediaTempoTotalChegadaAteColetaExameMinutos", "''");
           camposUtilizados.put("mediaTempoTotalChegadaAteDigitacaoExame", "''");
           camposUtilizados.put("mediaTempoTotalChegadaAteDigitacaoExameMinutos", "''");
           camposUtilizados.put("mediaTempoTotalChegadaAteConferenciaExame", "''");
           camposUtilizados.put("mediaTempoTotalChegadaAteConferenciaExameMinutos", "''");
           camposUtilizados.put("mediaTempoTotalChegadaAteEntregaExame", "''");
           camposUtilizados.put("mediaTempoTotalChegadaAteEntregaExameMinutos", "''");
           camposUtilizados.put("mediaTempoTotalChegadaAteImpressaoExame", "''");
           camposUtilizados.put("mediaTempoTotalChegadaAteImpressaoExameMinutos", "''");
        }
       
        
        if (relatorio == 11) {
            sqlAuxiliar.setLength(0);
            sqlAuxiliar.append(" (select array_to_string(array_agg(distinct usr_codigo),',') ");
            sqlAuxiliar.append(" from examerequisicaosituacoes ers ");
            sqlAuxiliar.append(" where a.fil_codigo = ers.fil_codigo and a.req_codigo = ers.req_codigo and b.exa_codigo = ers.exa_codigo ");
            sqlAuxiliar.append(" and (ers_situacao = ''  or ers_situacao = ' '))");
            camposUtilizados.put("usuariosColetasAnterioresExame", sqlAuxiliar.toString());
        }

        sqlAuxiliar.setLength(0);
        sqlAuxiliar.append(" cast(COALESCE(NULLIF(b.exr_situacao, ''), '-') as TEXT) = (select array_to_string(array_agg(distinct cast(COALESCE(NULLIF(exr2.exr_situacao, ''), '-') as TEXT)), '') ");
        sqlAuxiliar.append("                                   from examerequisicao exr2 ");
        sqlAuxiliar.append("                                  where a.fil_codigo = exr2.fil_codigo ");
        sqlAuxiliar.append("                                    and a.req_codigo = exr2.req_codigo) ");
        camposUtilizados.put("todosIguais", sqlAuxiliar.toString());

        camposUtilizados.put("coalesce", "cast(COALESCE(NULLIF(b.exr_situacao, ''), '-') as TEXT)");

        sqlAuxiliar.setLength(0);
        sqlAuxiliar.append(" ,(select array_to_string(array_agg(distinct cast(COALESCE(NULLIF(exr2.exr_situacao, ''), '-') as TEXT)), '') ");
        sqlAuxiliar.append("                                     from examerequisicao exr2 ");
        sqlAuxiliar.append("                                    where a.fil_codigo = exr2.fil_codigo ");
        sqlAuxiliar.append("                                      and a.req_codigo = exr2.req_codigo) ");
        camposUtilizados.put("array_to_string", sqlAuxiliar.toString());

        sqlAuxiliar.setLength(0);

        //CUSTO SIMPLES
        camposUtilizados.put("valorCustoSimplesExame", "b.exr_custosimples");
        camposUtilizados.put("valorCustoSimplesExameAtual", "d.emc_custosimples ");

        // Dados das filiais
        camposUtilizados.putAll(Constantes.MAPA_SELECT_FILIAL);

        //DADOS GESTACIONAIS
        camposUtilizados.put("periodoGestacionalRequisicao", "a.req_periodogestacional");
        
        //DADOS MOTIVOS JUSTIFICATIVA
        camposUtilizados.put("motivoJustificativa", "rlo.rlo_descricaomotivo");
        
        // DADOS MOTIVOS ALTERACAO
        camposUtilizados.put("motivoAlteracao", "mva.mva_descricao ");

        //COLUNAS DO LAYOUT
        MAPA_TODOS_CAMPOS_DISPONIVEIS = camposUtilizados;

        sql.append(" from requisicao a ");
        sql.append(" left join examerequisicao b on a.fil_codigo = b.fil_codigo and a.req_codigo = b.req_codigo ");
        sql.append(" left join requisicaolog rlo ON a.fil_codigo = rlo.fil_codigo and a.req_codigo = rlo.req_codigo and rlo.rlo_codigo = (select max(rlo_codigo) from requisicaolog rlo where rlo.fil_codigo = a.fil_codigo and rlo.req_codigo = a.req_codigo)");
        sql.append(" left join motivoalteracao mva ON rlo.fil_codigo = mva.fil_codigo and rlo.mva_codigo = mva.mva_codigo ");
        sql.append(" left join paciente on a.fil_codigo = paciente.fil_codigo and a.pac_codigo = paciente.pac_codigo ");
        sql.append(" left join exames c on b.fil_codigo = c.fil_codigo and b.exa_codigo = c.exa_codigo ");
        sql.append(" left join examematcoleta d on b.fil_codigo = d.fil_codigo and b.exa_codigo = d.exa_codigo and b.mco_codigo = d.mco_codigo ");
        sql.append(" left join examerequisicaoresultado ert on b.fil_codigo = ert.fil_codigo"
                + "\tand b.exa_codigo = ert.exa_codigo and b.mco_codigo = ert.mco_codigo"
                + "\tand a.req_codigo = ert.req_codigo ");

        sql.append(" left join examesetor e on b.fil_codigo = e.fil_codigo and b.exa_codigo = e.exa_codigo and e.ese_default = true ");
        sql.append(" left join setores setor on e.fil_codigo = setor.fil_codigo and e.set_codigo = setor.set_codigo ");
        sql.append(" left join convenios convenio on a.fil_codigo = convenio.fil_codigo and a.con_codigo = convenio.con_codigo ");
        sql.append(" left join medico on a.fil_codigo = medico.fil_codigo and a.med_conselho = medico.med_conselho and a.med_crm = medico.med_crm and a.med_uf = medico.med_uf ");
        sql.append(" join usuario usrrequisicao on a.usr_codigo = usrrequisicao.usr_codigo ");
        sql.append(" left join usuario usrassina on b.usr_codassina = usrassina.usr_codigo ");
        sql.append(" left join usuario usrdigitador on b.usr_coddigitador = usrdigitador.usr_codigo ");
        sql.append(" left join usuario usrmaterial on b.usr_codmaterial = usrmaterial.usr_codigo ");
        sql.append(" left join usuario usrrecoleta on b.usr_codrecoleta = usrrecoleta.usr_codigo ");
        sql.append(" left join usuario usrrepeticao on b.usr_codrepeticao = usrrepeticao.usr_codigo ");
        sql.append(" left join usuario usrfatura on b.usr_codfatura = usrfatura.usr_codigo ");
        sql.append(" left join usuario usrentrega on b.usr_codentrega = usrentrega.usr_codigo ");
        sql.append(" left join usuario usrimpressao on b.usr_codimpressao = usrimpressao.usr_codigo ");
        sql.append(" left join usuario usrexame on b.usr_codigo = usrexame.usr_codigo ");
        sql.append(" left join usuario usrmapa on b.usr_codigo = usrmapa.usr_codigo ");
        sql.append(" left join usuario usrcortesia on b.usr_codcortesia = usrcortesia.usr_codigo ");
        sql.append(" left join usuario usrabertura on a.usr_codabertura = usrabertura.usr_codigo ");
        sql.append(" left join usuario usrsetor on setor.usr_codigo = usrsetor.usr_codigo ");
        sql.append(" left join usuario usracoletar on b.usr_codcoletar = usracoletar.usr_codigo ");
        sql.append(" left join usuario usrexclusao on a.usr_codexcluida = usrexclusao.usr_codigo ");
        sql.append(" left join usuario usrtransporte on b.usr_codtransportesaida = usrtransporte.usr_codigo ");
        sql.append(" left join embalagemproduto emb on a.fil_codigo = emb.fil_codigo and a.emb_codigo = emb.emb_codigo ");
        sql.append(" left join situacao sit on a.fil_codigo = sit.fil_codigo and a.sit_codigo = sit.sit_codigo ");
        sql.append(" left join destino on a.fil_codigo = destino.fil_codigo and a.des_codigo = destino.des_codigo ");
        sql.append(" left join coletas coleta on a.fil_codigo = coleta.fil_codigo and a.col_codigo = coleta.col_codigo ");
        sql.append(" left join alahospital ala on a.fil_codigo = ala.fil_codigo and a.ala_codigo = ala.ala_codigo ");
        sql.append(" left join estacoes on a.est_codigo = estacoes.est_codigo ");

        sql.append(" left join cidades cidconvenio on convenio.fil_codigo = cidconvenio.fil_codigo and convenio.cid_codigo = cidconvenio.cid_codigo ");
        sql.append(" left join cidades cidmedico on medico.fil_codigo = cidmedico.fil_codigo and medico.cid_codigo = cidmedico.cid_codigo ");
        sql.append(" left join cidades ciddestino on destino.fil_codigo = ciddestino.fil_codigo and destino.cid_codigo = ciddestino.cid_codigo ");
        sql.append(" left join cidades cidcoleta on coleta.fil_codigo = cidcoleta.fil_codigo and coleta.cid_codigo = cidcoleta.cid_codigo ");
        sql.append(" left join cidades cidpaciente on paciente.fil_codigo = cidpaciente.fil_codigo and paciente.cid_codigo = cidpaciente.cid_codigo ");

        sql.append(" left join bairro baiconvenio on convenio.fil_codigo = baiconvenio.fil_codigo and convenio.bai_codigo = baiconvenio.bai_codigo ");
        sql.append(" left join bairro baimedico on medico.fil_codigo = baimedico.fil_codigo and medico.bai_codigo = baimedico.bai_codigo ");
        sql.append(" left join bairro baidestino on destino.fil_codigo = baidestino.fil_codigo and destino.bai_codigo = baidestino.bai_codigo ");
        sql.append(" left join bairro baicoleta on coleta.fil_codigo = baicoleta.fil_codigo and coleta.bai_codigo = baicoleta.bai_codigo ");
        sql.append(" left join bairro baipaciente on paciente.fil_codigo = baipaciente.fil_codigo and paciente.bai_codigo = baipaciente.bai_codigo ");

        sql.append(" left join layout on convenio.fil_codigo = layout.fil_codigo and convenio.lay_codigo = layout.lay_codigo ");
        sql.append(" left join prioridade on convenio.fil_codigo = prioridade.fil_codigo and convenio.pri_codigo = prioridade.pri_codigo ");
        sql.append(" left join tabelaprecoexames tabela on convenio.fil_codigo = tabela.fil_codigo and convenio.tpe_codigo = tabela.tpe_codigo ");
        if (usaPrecoPorMetodologia) {
            sql.append(" left join detalhetabelaprecometodologia dtm on a.fil_codigo = dtm.fil_codigo and b.exa_codigo = dtm.exa_codigo and b.mco_codigo = dtm.mco_codigo and tabela.tpe_codigo = dtm.tpe_codigo and b.met_codigo = dtm.met_codigo ");
        }
        sql.append(" left join detalhetabelapreco dtp on a.fil_codigo = dtp.fil_codigo and b.exa_codigo = dtp.exa_codigo and b.mco_codigo = dtp.mco_codigo and tabela.tpe_codigo = dtp.tpe_codigo ");
        sql.append(" left join materialcoleta coletado on d.fil_codigo = coletado.fil_codigo and d.mco_codigo = coletado.mco_codigo ");
        sql.append(" left join prazoentrega prazo on d.fil_codigo = prazo.fil_codigo and d.prz_codigo = prazo.prz_codigo ");
        sql.append(" left join metodologia on d.fil_codigo = metodologia.fil_codigo and d.met_codigo = metodologia.met_codigo ");
        sql.append(" left join unidademedida on a.fil_codigo = unidademedida.fil_codigo and a.unm_codigo = unidademedida.unm_codigo ");
        sql.append(" left join pacientescontatos paccontatos on a.fil_codigo = paccontatos.fil_codigo and a.pac_codigo = paccontatos.pac_codigo "
                + " and a.pco_codigo = paccontatos.pco_codigo ");
        sql.append(" left join entidade ent on a.fil_codigo = ent.fil_codigo and a.ent_codigo = ent.ent_codigo ");
        sql.append(" left join cidades cidcobranca on paciente.fil_codigo = cidcobranca.fil_codigo and paciente.cid_codigocobranca = cidcobranca.cid_codigo ");
        sql.append(" left join bairro baicobranca on paciente.fil_codigo = baicobranca.fil_codigo and paciente.bai_codigocobranca = baicobranca.bai_codigo ");
        sql.append(" left join cidades cidentidade on ent.fil_codigo = cidentidade.fil_codigo and ent.cid_codigo = cidentidade.cid_codigo ");
        sql.append(" left join bairro baientidade on ent.fil_codigo = baientidade.fil_codigo and ent.bai_codigo = baientidade.bai_codigo ");
        sql.append(" left join conveniospreco cpr on d.fil_codigo = cpr.fil_codigo and convenio.con_codigo = cpr.con_codigo and d.exa_codigo = cpr.exa_codigo and d.mco_codigo = cpr.mco_codigo ");
        sql.append(" left join orcamento orc on a.fil_codigo = orc.fil_codigo and a.orc_codigo = orc.orc_codigo ");
        sql.append(" left join usuario usrorcamento on usrorcamento.usr_codigo = orc.usr_codigo ");
        sql.append(" left join unidadesaude uns on uns.fil_codigo = a.fil_codigo and uns.uns_codigo = a.uns_codigo ");
        sql.append(" left join produtoalimentos pal on a.fil_codigo = pal.fil_codigo and pal.pal_codigo = a.pal_codigo ");
        sql.append(" left join categoriaprodutoalimentos cpl on a.fil_codigo = cpl.fil_codigo and a.cpl_codigo = cpl.cpl_codigo ");
        sql.append(" left join motivorecoleta mr on b.fil_codigo = mr.fil_codigo and b.mrc_codigo = mr.mrc_codigo ");
        sql.append(" left join identidadegenero idg on coalesce(paciente.pac_genero, 0) = idg.ige_codigo ");

        if (relatorio == 14 && isReqInterfaceamento) {
            sql.append(" left join interfaceexamerequisicao  inreq on b.fil_codigo = inreq.fil_codigo and b.req_codigo = inreq.req_codigo and b.exa_codigo = inreq.exa_codigo and b.mco_codigo = inreq.mco_codigo ");
        }
        if (relatorio == 12 && isLoteExterno) {
            sql.append(" join loteexternoexamerequisicao lexreq on b.fil_codigo = lexreq.fil_kodigo and b.req_codigo = lexreq.req_codigo and b.exa_codigo = lexreq.exa_codigo and b.mco_codigo = lexreq.mco_codigo and lexreq.ler_datahoraestorno is null ");
        }
        sql.append("left join filiais_postocoleta filial on a.fil_codigo = filial.fil_codigo ");
        sql.append("left join cidades cidadefilial on filial.fil_codigo = cidadefilial.fil_codigo and filial.cid_codigo = cidadefilial.cid_codigo ");
        sql.append("left join bairro bairrofilial on filial.fil_codigo = bairrofilial.fil_codigo and filial.bai_codigo = bairrofilial.bai_codigo ");

        if (filiais == null) {
            filiais = new String[]{filialPadrao};
        }

        sql.append(" where a.fil_codigo in (");
        for (int i = 0; i < filiais.length; i++) {
            sql.append(filiais[i]);
            if (i < filiais.length - 1) {
                sql.append(", ");
            }
        }
        sql.append(") ");

        if (!Funcoes.textoVazio(where)) {
            sql.append(" and ").append(where);
        }

        if (isLoteExterno) {
            sql.append(" and (b.exr_situacao is null or b.exr_situacao = '' or b.exr_situacao in (");
            sql.append("'").append("T").append("'");
            sql.append(",'").append("F").append("'");
            sql.append(",'").append("N").append("'");
            sql.append(",'").append("O").append("'");
            sql.append(",'").append("R").append("'");
            sql.append(")) ");
        } else if (relatorio == 1 || relatorio == 7 || relatorio == 6 || relatorio == 13 || relatorio == 10 || relatorio == 9 || relatorio == 15 || relatorio == 16) {
            if (situacaoAtual == null || !situacaoAtual.equals(situacao[0]) && relatorio != 7 && relatorio != 6
                    && relatorio != 13 && relatorio != 10 && relatorio != 15) {
                String s = situacaoAtual == null ? "" : situacaoAtual;
                if (s.equals(situacao[1])) {
                    sql.append(" and (b.exr_situacao = '' or b.exr_situacao is null or b.exr_situacao = ' ')");
                } else {
                    sql.append(" and b.exr_situacao = '");
                    if (s.equals(situacao[2])) {
                        sql.append("T");
                    } else if (s.equals(situacao[3])) {
                        sql.append("F");
                    } else if (s.equals(situacao[4])) {
                        sql.append("R");
                    } else if (s.equals(situacao[5])) {
                        sql.append("L");
                    } else if (s.equals(situacao[6])) {
                        sql.append("C");
                    } else if (s.equals(situacao[7])) {
                        sql.append("O");
                    } else if (s.equals(situacao[8])) {
                        sql.append("I");
                    } else if (s.equals(situacao[9])) {
                        sql.append("E");
                    } else if (s.equals(situacao[10])) {
                        sql.append("A");
                    } else if (s.equals(situacao[11])) {
                        sql.append("P");
                    } else {
                        sql.append("N");
                    }
                    sql.append("'");
                }
            }
        } else {
            if (campoDataImpresso == 0) {
                if (relatorio == 4) {
                    sql.append(" and (b.exr_situacao NOT IN ('");
                } else {
                    sql.append(" and (b.exr_situacao = '");
                }
            }
            if (relatorio == 2) {
                sql.append("T").append("') ");
            } else if (relatorio == 4) {
                sql.append("F").append("', '").append("T").append("')) ");
            } else if (relatorio == 3) {
                sql.append("F").append("') ");
            } else if (relatorio == 5) {
                sql.append("E").append("') ");
            } else if (relatorio == 8) {
                if (campoDataImpresso == 0) {
                    sql.append("I").append("') ");
                }
            } else if (relatorio == 14 && !isReqInterfaceamento) {
                sql.append("O").append("') ");
            } else if (relatorio == 11) {
                sql.append("R").append("') ");
            } else if (relatorio != 15) {
                if (relatorio == 17) {
                    sql.append("L").append("')");
                } else if (relatorio == 18) {
                    sql.append("C").append("')");
                } else if (relatorio == 19) {
                    sql.append("N").append("')");
                } else if (relatorio != 4) {
                    sql.append("' or b.exr_situacao is null) ");
                }
            }
        }

        if (situacaoAtual != null && situacaoAtual.equals(situacao[0]) && relatorio == 9) {
            sql.append(" and b.exr_situacao <> '").append("E").append("' ");
        }

        if (situacaoPagamento != 0) {
            if (situacaoPagamento == 1) {
                sql.append(" and a.req_totpago = 0 ");
            } else if (situacaoPagamento == 2) {
                sql.append(" and (a.req_totpago > 0 and a.req_totpago < a.req_total) ");
            } else if (situacaoPagamento == 3) {
                sql.append(" and a.req_totpago >= a.req_total ");
            }
        }

        if (estacoes != null) {
            sql.append(" and a.est_codigo in (");
            for (int i = 0; i < estacoes.length; i++) {
                sql.append(estacoes[i]);
                if (i < estacoes.length - 1) {
                    sql.append(", ");
                }
            }
            sql.append(")");
        } else if (!acessoFiltrarEstacao && (relatorio == 1 || relatorio == 16)) {
            sql.append(" and a.est_codigo = ").append(codigoEstacao);
        }

        if (usuarios != null) {
            sql.append(" and ").append(RelatorioRequisicoesService.getCampoUsuario(relatorio)).append(" in (");
            for (int i = 0; i < usuarios.length; i++) {
                sql.append("'").append(escapaLiteral(usuarios[i])).append("'");
                if (i < usuarios.length - 1) {
                    sql.append(", ");
                }
            }
            sql.append(")");
        } else if (!acessoFiltrarUsuario && (relatorio == 1 || relatorio == 16)) {
            sql.append(" and a.usr_codabertura = '").append(escapaLiteral(loginUsuario)).append("'");
        }

        if (destinos != null) {
            sql.append(" and a.des_codigo in (");
            for (int i = 0; i < destinos.length; i++) {
                sql.append("'").append(escapaLiteral(destinos[i])).append("'");
                if (i < destinos.length - 1) {
                    sql.append(", ");
                }
            }
            sql.append(")");
        }

        if (coletas != null) {
            sql.append(" and a.col_codigo in (");
            for (int i = 0; i < coletas.length; i++) {
                sql.append("'").append(escapaLiteral(coletas[i])).append("'");
                if (i < coletas.length - 1) {
                    sql.append(", ");
                }
            }
            sql.append(")");
        }

        if (convenios != null) {
            sql.append(" and a.con_codigo in (");
            for (int i = 0; i < convenios.length; i++) {
                sql.append(convenios[i]);
                if (i < convenios.length - 1) {
                    sql.append(", ");
                }
            }
            sql.append(")");
        }

        if (situacaoes != null && situacaoes.length > 0) {
            sql.append(" and a.sit_codigo in (");
            for (int i = 0; i < situacaoes.length; i++) {
                sql.append(situacaoes[i]);
                if (i < situacaoes.length - 1) {
                    sql.append(", ");
                }
            }
            sql.append(")");
        }

        if (pacientes != null) {
            sql.append(" and a.pac_codigo in (");
            for (int i = 0; i < pacientes.length; i++) {
                sql.append(pacientes[i]);
                if (i < pacientes.length - 1) {
                    sql.append(", ");
                }
            }
            sql.append(")");
        }

        if (medicosCrm != null && medicosUf != null && medicosCrm.length <= quantidadeMaximaParaFiltrarAvancado) {
            sql.append(" and (");
            for (int i = 0; i < medicosCrm.length; i++) {
                sql.append("(").append("a.med_conselho").append(" = ").append("'").append(escapaLiteral(medicosConselho[i])).append("'");
                sql.append(" and ").append("a.med_crm").append(" = ").append("'").append(escapaLiteral(medicosCrm[i])).append("'");
                sql.append(" and ").append("a.med_uf").append(" = ").append("'").append(escapaLiteral(medicosUf[i])).append("'");

                sql.append(")");
                if (i < medicosCrm.length - 1) {
                    sql.append(" or ");
                }
            }
            sql.append(")");
        }

        if (exames != null) {
            sql.append(" and b.exa_codigo in (");
            for (int i = 0; i < exames.length; i++) {
                sql.append("'").append(escapaLiteral(exames[i])).append("'");
                if (i < exames.length - 1) {
                    sql.append(", ");
                }
            }
            sql.append(")");
        }

        if (setores != null) {
            sql.append(" and e.set_codigo in (");
            for (int i = 0; i < setores.length; i++) {
                sql.append("'").append(escapaLiteral(setores[i])).append("'");
                if (i < setores.length - 1) {
                    sql.append(", ");
                }
            }
            sql.append(")");
        }

        if (unidadeSaude != null) {
            sql.append(" and a.uns_codigo in (");
            for (int i = 0; i < unidadeSaude.length; i++) {
                sql.append("'").append(escapaLiteral(unidadeSaude[i])).append("'");
                if (i < unidadeSaude.length - 1) {
                    sql.append(", ");
                }
            }
            sql.append(")");
        }

        if (!intervaloHora) {
            if((campoData.equals("Coleta") && tipoRelatorio == 12) || (tipoRelatorio == 6 && campoData.equals("Coleta"))) {
                if (dataInicial != null && Funcoes.verificaData(dataInicial)) {
                    sql.append(" and ").append("cast(b.exr_datamaterial as date)").append(" >= '")
                            .append(Funcoes.formataData("yyyy-MM-dd", dataInicial)).append("'");
                }
                if (dataFinal != null && Funcoes.verificaData(dataFinal)) {
                    sql.append(" and ").append("cast(b.exr_datamaterial as date)").append(" <= '")
                            .append(Funcoes.formataData("yyyy-MM-dd", dataFinal)).append("'");
                }
                if (horaInicial != null && Funcoes.verificaHora(horaInicial)) {
                    sql.append(" and ").append("cast(b.exr_datamaterial as time)").append(" >= '")
                            .append(horaInicial).append("'");
                }
                if (horaFinal != null && Funcoes.verificaHora(horaFinal)) {
                    sql.append(" and ").append("cast(b.exr_datamaterial as time)").append(" <= '")
                            .append(horaFinal).append("'");
                }
            } else {
                if (dataInicial != null && Funcoes.verificaData(dataInicial)) {
                    sql.append(" and ").append(RelatorioRequisicoesService.getCampoFiltroData(relatorio, campoDataImpresso)).append(" >= '")
                            .append(Funcoes.formataData("MM/dd/yyyy", dataInicial)).append("'");
                }
                if (dataFinal != null && Funcoes.verificaData(dataFinal)) {
                    sql.append(" and ").append(RelatorioRequisicoesService.getCampoFiltroData(relatorio, campoDataImpresso)).append(" <= '")
                            .append(Funcoes.formataData("MM/dd/yyyy", dataFinal)).append("'");
                }
                if (horaInicial != null && Funcoes.verificaHora(horaInicial)) {
                    sql.append(" and ").append(RelatorioRequisicoesService.getCampoFiltroHora(relatorio, campoDataImpresso)).append(" >= '")
                            .append(horaInicial).append("'");
                }
                if (horaFinal != null && Funcoes.verificaHora(horaFinal)) {
                    sql.append(" and ").append(RelatorioRequisicoesService.getCampoFiltroHora(relatorio, campoDataImpresso)).append(" <= '")
                            .append(horaFinal).append("'");
                }
            }
        } else {
            if ((campoData.equals("Coleta") && tipoRelatorio == 12) || tipoRelatorio == 6) {
                sql.append(" and (").append("b.exr_datamaterial").append(" >= '")
                    .append(Funcoes.formataData("yyyy-MM-dd", dataInicial)).append(" ").append(horaInicial).append("') ")
                    .append("and (").append("b.exr_datamaterial").append(" <= '")
                    .append(Funcoes.formataData("yyyy-MM-dd", dataFinal)).append(" ").append(horaFinal).append("')");
            } else {
                sql.append(" and ((").append(RelatorioRequisicoesService.getCampoFiltroData(relatorio, campoDataImpresso)).append(" + ").append(RelatorioRequisicoesService.getCampoFiltroHora(relatorio, campoDataImpresso)).append(") >= '")
                    .append(Funcoes.formataData("yyyy-MM-dd", dataInicial)).append(" ").append(horaInicial).append("') ")
                    .append("and ((").append(RelatorioRequisicoesService.getCampoFiltroData(relatorio, campoDataImpresso)).append(" + ").append(RelatorioRequisicoesService.getCampoFiltroHora(relatorio, campoDataImpresso)).append(") <= '")
                    .append(Funcoes.formataData("yyyy-MM-dd", dataFinal)).append(" ").append(horaFinal).append("')");
            }
        }

        if (tipoRelatorio == 16) {
            if (alas != null) {
                sql.append(" and ala.ala_codigo in (");
                for (int i = 0; i < alas.length; i++) {
                    sql.append("'").append(escapaLiteral(alas[i])).append("'");
                    if (i < alas.length - 1) {
                        sql.append(", ");
                    }
                }
                sql.append(")");
            }

            // free-text filters: single quotes are doubled so the value stays inside the SQL literal
            if (!Funcoes.textoVazio(quarto)) {
                sql.append(" and a.req_quarto ilike '").append(quarto.replace("'", "''")).append("'");
            }

            if (!Funcoes.textoVazio(leito)) {
                sql.append(" and a.req_leito ilike '").append(leito.replace("'", "''")).append("'");
            }

            if (!Funcoes.textoVazio(prontuario)) {
                sql.append(" and a.req_prontuario ilike '").append(prontuario.replace("'", "''")).append("'");
            }
        }

        if (flagDeveGuia) {
            sql.append(" and a.req_deveguia = true ");
        }
        if (pacientesVip) {
            sql.append(" and paciente.pac_vip = true ");
        }
        if (urgente) {
            sql.append(" and (a.req_urgente = true or b.exr_urgente = true) ");
        }
        if (reqComTaxas) {
            sql.append(" AND (select count(taxa.rtx_valor) from requisicaotaxa taxa where taxa.fil_codigo = a.fil_codigo and taxa.req_codigo = a.req_codigo) > 0 ");
        }
        if (resultado_Critico) {
            sql.append(" AND b.exr_dataresultadocritico IS NOT NULL ");
        }
        if (isReqInterfaceamento) {
            sql.append(" and (inreq.ier_situacao in (");
            sql.append(3).append(",");
            sql.append(4).append(",").append(5);
            sql.append("))");
        }
        if (relatorio == 9) {
            sql.append(" and (a.req_avisarpaciente = true ");
            if (mostrarAvisarPaciente) {
                sql.append(" or b.exr_avisarentrega ");
            }
            sql.append(") ");
        }
        if (relatorio == 12 || somenteNao_triadas) {
            sql.append(" and b.exr_datatriagem is null ");
        }

        if (relatorio == 15) {
            sql.append(" and a.req_excluida ");
        } else {
            sql.append(" and a.req_excluida = false and b.exr_excluido = false ");
        }

        if (!selecaoSexo.isEmpty() && !selecaoSexo.equals("Ambos")) {
            sql.append(" and paciente.pac_sexo = '").append(Tipos.tipoSexoPorDescricao(selecaoSexo)).append("' ");
        }

        sql.append("order by (");

        if (relatorio == 16) {
            sql.append(" a.fil_codigo, a.est_codigo, ");
        } else if (RelatorioRequisicoesService.isTipoMaterialOrdemUsuario(relatorio, ordemSelecionada)) {
            sql.append("  upper(a.usr_codabertura), a.fil_codigo ");
        }

        if (relatorio == 13) {

            if (ordemSelecionada.equals(ordem[2])) {
                sql.append("upper(paciente.pac_nome), ");
            } else {
                sql.append("a.pac_codigo, ");
            }

        } else if (relatorio == 7) {
            sql.append("a.con_codigo, ");

        } else if (relatorio == 6) {
            if (ordemSelecionada.equals(ordem[4])) {
                sql.append("upper(medico.med_nome)");
                sql.append(", a.req_codigo, ");
            }
            sql.append("a.med_conselho, a.med_crm, a.med_uf, ");
        } else if (relatorio == 10) {
            sql.append("a.usr_codabertura, a.con_codigo, ");

        }

        if (ordemSelecionada == null || ordemSelecionada.equals(ordem[0])) {
            sql.append("a.fil_codigo, ");
            sql.append("a.req_codigo ");
        } else if (ordemSelecionada.equals(ordem[1])) {//data
            sql.append(RelatorioRequisicoesService.getCampoOrdemData(tipoRelatorio, campoDataImpresso)).append(", a.req_codigo");
        } else if (ordemSelecionada.equals(ordem[2])) {//paciente
            sql.append("upper(paciente.pac_nome)");
            sql.append(", a.req_codigo");
        } else if (ordemSelecionada.equals(ordem[3])) {//convenio
            sql.append("upper(convenio.con_fantasia), a.req_codigo");
        } else if (ordemSelecionada.equals(ordem[4])) {//medico
            sql.append("upper(medico.med_nome)");
            sql.append(", a.req_codigo");
        } else if (ordemSelecionada.equals(ordem[5])) {//estacao
            if (relatorio == 16) {
                sql.append("a.req_codigo");
            } else {
                sql.append("a.est_codigo, a.req_codigo");
            }
        } else if (ordemSelecionada.equals(ordem[6])) {
            sql.append("a.usr_codigo, a.req_codigo");
        } else if (ordemSelecionada.equals(ordem[7])) {//setor
            sql.append("e.set_codigo, a.req_codigo");
        } else if (ordemSelecionada.equals(ordem[8])) {//filial
            if (relatorio == 16) {
                sql.append("a.req_codigo");
            } else {
                sql.append("a.fil_codigo, a.req_codigo");
            }
        } else if (ordemSelecionada.equals(ordem[9])) { 
            if (relatorio == 16) {
                sql.append("a.usr_codigo, a.req_codigo");
            } else {
                sql.append("a.est_codigo, a.usr_codigo, a.req_codigo");
            }
        } else if (ordemSelecionada.equals(ordem[10])) { 
            sql.append("a.pac_codigo");
            if (relatorio == 1 || relatorio == 16) {
                sql.append(", a.req_codigo");
            }
        } else if (ordemSelecionada.equals(ordem[11])) {
            sql.append("a.req_codigo, b.exr_ordem");
        }

        if (tipoOrdemComprovante.equals("A")) {
            sql.append(" ,b.exr_ordem, b.exa_codigo, b.mco_codigo ");

        } else {

            if (ordenarSetor) {
                sql.append(" ,setor.set_codigo ");
            }

            if (tipoOrdemComprovante.equals("C")) {
                sql.append(" ,b.exa_codigo, b.mco_codigo ");

            } else if (tipoOrdemComprovante.equals("P")) {
                sql.append(" ,d.emc_pagina, d.emc_ordem, b.exa_codigo, b.mco_codigo ");

            }
        }

        sql.append(")");
        return sql.toString();
    }

    private static String escapaLiteral(String valor) {
        return valor == null ? null : valor.replace("'", "''");
    }

}
