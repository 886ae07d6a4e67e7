package evtevex.util;

import evtevex.comum.Conexao;
import evtevex.comum.ParametrosGerais;
import evtevex.comum.Tipos;
import evtevex.comum.Variaveis;
import evtevex.laboratorio.util.impressao.Impressao;
import evtevex.util.logger.ErrorLogger;
import evtevex.util.tabela.Registro;
import java.security.NoSuchAlgorithmException;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.postgresql.util.PGInterval;

public class ExameUtil {
  /**
   * Builds one flat map for a requisition header, keyed by the SQL column aliases. It combines
   * filial, patient and requisition data with the change and rectification details.
   */
  public static Map<String, Object> getDadosCabecalhoRequisicao(Statement st, Statement stTemp, String filial, String codigoRequisicao,
      boolean fecharStatement, boolean bloqueiNomePaciente, HashMap<Object, Object> mapPerformance, boolean enviarErrosConsole,
      String filialPadrao, String variaveisLogin) {
    // Never returns null. Missing input or any failure yields an empty or partial map.
    Map<String, Object> tabela = new HashMap<String, Object>();
    // Returns an empty map before the try, so the finally block is skipped and the statements stay
    // open even when fecharStatement is true.
    if ((st == null) || codigoRequisicao == null || (Funcoes.textoVazio(codigoRequisicao))) {
      return tabela;
    }
    StringBuilder buf = new StringBuilder();
    try {
      List<Object> parametrosCabecalho = new ArrayList<Object>();
      buf.append("select a.req_codigo as codigoRequisicao, a.req_data as dataRequisicao, a.req_dtfatura as dataFaturaRequisicao, a.req_urgente as urgenteRequisicao, a.req_dataentregaprev as dataEntregaRequisicao,");
      buf.append("a.req_dclinicos as dadosClinicosRequisicao, a.req_obs as obsRequisicao, a.req_totpago as totalPagoRequisicao, a.req_horaentregaprev as horaEntregaRequisicao, a.req_total as totalRequisicao,");
      buf.append("a.req_horafatura as horaFaturaRequisicao, a.req_hora as horaRequisicao, a.req_gestante as gestanteRequisicao, a.req_dum as dumRequisicao, a.req_idade as idadeRequisicao, a.req_anomes as anoMesRequisicao,");
      buf.append("a.req_matricula as matriculaRequisicao, a.req_avisarpaciente as avisarPacienteRequisicao, a.req_senhaweb as senhaWebRequisicao, a.req_titular as titularRequisicao, a.req_peso as pesoRequisicao,");
      buf.append("a.req_altura as alturaRequisicao, a.req_desconto as descontoRequisicao, a.req_vlrdesconto as valorDescontoRequisicao,");
      buf.append("a.req_vlrexames as valorExamesRequisicao, a.req_vlrmateriais as valorMateriaisRequisicao, ");
      buf.append("a.req_acrescimo as acrescimoRequisicao, a.req_vlracrescimo as valorAcrescimoRequisicao, ");
      buf.append("a.req_guia as guiaRequisicao, a.req_complementodestino as complementoDestinoRequisicao, ");
      buf.append("a.req_descricaoproduto as descricaoProdutoRequisicao, a.req_datafabricacao as dataFabricacaoProdutoRequisicao,");
      buf.append("a.req_numeroregistroproduto as numeroRegistroProdutoRequisicao, a.req_temperaturacoletaproduto as temperaturaColetaProdutoRequisicao,");
      buf.append("a.req_numeroloteproduto as numeroLoteProdutoRequisicao, a.req_datavalidade as dataValidadeProdutoRequisicao,");
      buf.append("a.req_marcaproduto as marcaProdutoRequisicao, a.req_lacreproduto as lacreProdutoRequisicao,");
      buf.append("a.req_lacreprodutocontra as lacreContraProvaProdutoRequisicao, a.req_lacreprodutocontraempresa as lacreContraProvaEmpresaProdutoRequisicao,");
      buf.append("a.req_doctoreferenciaproduto as documentoReferenciaProdutoRequisicao, a.req_temperaturarecebimento as temperaturaRecebimentoProdutoRequisicao,");
      buf.append("a.req_sanitariasproduto as caracteristicasSanitariasProdutoRequisicao, a.req_condicoesambproduto as condicoesAmbientaisProdutoRequisicao,");
      buf.append("a.req_procedimentocoletaproduto as procedimentoColetaProdutoRequisicao, a.req_tiporecebimentoproduto as tipoRecebimentoProdutoRequisicao,");
      buf.append("a.req_programa as programaRequisicao, ");
      buf.append("a.req_partidaproduto as partidaProdutoRequisicao,  ");
      buf.append("a.req_qtdeamostraproduto as qtdeAmostrasProdutoRequisicao, a.req_qtdeunidadeproduto as qtdeUnidadeProdutoRequisicao, ");
      buf.append("a.unm_codigo as codigoUnidadeProdutoRequisicao, unm.unm_descricao as descricaoUnidadeProdutoRequisicao, ");

      buf.append("a.req_datacoletaproduto as dataColetaProdutoRequisicao, ");
      buf.append("a.req_horacoletaproduto as horaColetaProdutoRequisicao, ");
      buf.append("a.req_datarecebimentoproduto as dataRecebimentoProdutoRequisicao, ");
      buf.append("a.req_horarecebimentoproduto as horaRecebimentoProdutoRequisicao, ");
      buf.append("a.req_localcoletaproduto as localColetaProdutoRequisicao, ");
      buf.append("a.req_fornecedorproduto as fornecedorProdutoRequisicao, ");
      buf.append("a.req_nrsolicitacaoproduto as numeroSolicitacaoProdutoRequisicao, ");
      buf.append("a.req_cartaosus as cartaoSUSRequisicao, ");

      // filialPadrao must not be null; equals is called on it. The value "A" adds the food-product
      // columns, joins and hash subquery.
      if (filialPadrao.equals("A")) {
        buf.append("pal.pal_codigo as codigoProdutoAlimento, ");
        buf.append("pal.pal_descricao as descricaoProdutoAlimento, ");
        buf.append("cpl.cpl_codigo as codigoCategoriaProdutoAlimento, ");
        buf.append("cpl.cpl_descricao as descricaoCategoriaProdutoAlimento, ");
        buf.append("a.emb_codigo as codigoEmbalagemProdutoRequisicao, ");
        buf.append("emb.emb_descricao as descricaoEmbalagemProdutoRequisicao, ");
        buf.append("ent.ent_fantasia as nomeResponsavelRequisicao, ent.ent_fone as foneResponsavelRequisicao,");
        buf.append("ent.ent_cargo as cargoResponsavelRequisicao, ent.ent_email as emailResponsavelRequisicao, ");
        buf.append("a.pai_codigo as codigoPaisProdutoRequisicao, pais.pai_nome as descricaoPaisProdutoRequisicao, ");
        buf.append("a.req_datacertificadoalimentos as dataCertificadoProdutoRequisicao, ");
        buf.append("a.req_numerocertificadoalimentos as numeroCertificadoProdutoRequisicao, ");
        buf.append("a.req_tcaalimentos as termoColetaAmostraProdutoRequisicao, ");
        buf.append("CASE WHEN a.req_nrsuplemento = 0 THEN '' ELSE 's' || a.req_nrsuplemento END  as suplementoRequisicao, ");
        buf.append("(select rhs_hash from requisicaohash where req_codigo = ? and fil_codigo = ");
        buf.append("? order by rhs_dataimpressao desc limit 1)as hashRequisicao, ");
        // These two values fill the subquery placeholders in the select list. Those placeholders
        // come before the login, filial and code placeholders further down, so the list must be
        // appended in the same order the "?" marks appear in the text.
        parametrosCabecalho.add(codigoRequisicao);
        parametrosCabecalho.add(filial);
      }
      else {
        // Gives these four aliases empty text outside the "A" branch, so the keys always exist in
        // the result.
        buf.append("'' as codigoProdutoAlimento, ");
        buf.append("'' as descricaoProdutoAlimento, ");
        buf.append("'' as codigoCategoriaProdutoAlimento, ");
        buf.append("'' as descricaoCategoriaProdutoAlimento, ");
      }
      buf.append("a.req_anoprpproduto as anoPRPProdutoRequisicao, a.req_cicloprpproduto as cicloPRPProdutoRequisicao, ");
      buf.append("a.req_amostraprpproduto as amostraPRPProdutoRequisicao, a.req_amostrasupprpproduto as amostraSupervisaoPRPProdutoRequisicao, ");
      buf.append("a.req_horainicioturnoprpproduto as horaInicioTurnoPRPProdutoRequisicao, a.req_linhaprpproduto as linhaPRPProdutoRequisicao, ");
      buf.append("a.req_volumeabateprpproduto as volumeAbatePRPProdutoRequisicao, a.req_turnoprpproduto as turnoPRPProdutoRequisicao, ");
      buf.append("a.req_areaproduto as areaProdutoRequisicao, ");

      buf.append("a.sit_codigo as codigoSituacao, g.sit_descricao as descricaoSituacao, ");
      buf.append("a.usr_codigo as codigoUsuario, h.usr_nome as nomeUsuario, h.usr_assinatura as assinaturaUsuario, ");
      buf.append("a.req_quarto as quartoRequisicao, a.req_leito as leitoRequisicao, a.req_prontuario as prontuarioRequisicao,  ");
      buf.append("a.ala_codigo as codigoAla, ala.ala_descricao as descricaoAla, ");
      buf.append("a.req_dataentregaprev as dataEntregaPrevistaRequisicao, a.req_horaentregaprev as horaEntregaPrevistaRequisicao, ");
      buf.append("a.req_datarequisicao as dataRequisicao, ");
      buf.append("k.cid_codigo as codigoCidadeConvenio, k.cid_nome as descricaoCidadeConvenio, k.cid_uf as estadoCidadeConvenio, ");
      buf.append("l.cid_codigo as codigoCidadeMedico, l.cid_nome as descricaoCidadeMedico, l.cid_uf as estadoCidadeMedico, ");
      buf.append("m.cid_codigo as codigoCidadeDestino, m.cid_nome as descricaoCidadeDestino, m.cid_uf as estadoCidadeDestino, ");
      buf.append("n.cid_codigo as codigoCidadeColeta, n.cid_nome as descricaoCidadeColeta, n.cid_uf as estadoCidadeColeta, ");
      buf.append("p.bai_codigo as codigoBairroConvenio, p.bai_descricao as descricaoBairroConvenio, ");
      buf.append("q.bai_codigo as codigoBairroMedico, q.bai_descricao as descricaoBairroMedico, ");
      buf.append("r.bai_codigo as codigoBairroDestino, r.bai_descricao as descricaoBairroDestino, ");
      buf.append("s.bai_codigo as codigoBairroColeta, s.bai_descricao as descricaoBairroColeta, ");
      buf.append("a.des_codigo as codigoDestino, e.des_descricao as descricaoDestino, e.des_endereco as enderecoDestino, e.des_complemento as complementoDestino,e.des_cep as cepDestino, e.des_fone as foneDestino, ");
      buf.append("a.col_codigo as codigoColeta, f.col_descricao as descricaoColeta, f.col_endereco as enderecoColeta, f.col_complemento as complementoColeta, f.col_cep as cepColeta, f.col_fone as foneColeta, ");
      buf.append("uns.uns_codigo as codigoUnidadeSaude, uns.uns_descricao as descricaoUnidadeSaude, uns.uns_endereco as enderecoUnidadeSaude, uns.uns_complemento as complementoUnidadeSaude, uns.uns_cep as cepUnidadeSaude, uns.uns_fone as foneUnidadeSaude, ");
      buf.append("d.med_conselho as conselhoMedico, d.med_crm as crmMedico, d.med_uf as estadoCrmMedico, d.med_nome as nomeMedico, d.med_abrev as tratamentoMedico, d.med_endereco as enderecoMedico,d.med_numeroendereco as numeroEnderecoMedico, d.med_tipologradouroendereco as tipoLogradouroMedico, d.med_numeroendereco as numeroEnderecoMedico, d.med_complemento as complementoMedico, d.med_cep as cepMedico, d.med_fone as foneMedico, d.med_celular as celularMedico, d.med_fax as faxMedico, d.med_email as emailMedico, d.med_site as siteMedico, ");
      buf.append("c.con_codigo as codigoConvenio, c.con_fantasia as fantasiaConvenio, c.con_razao as razaoSocialConvenio, c.con_endereco as enderecoConvenio, c.con_numeroendereco as numeroEnderecoConvenio, c.con_tipologradouroendereco as tipoLogradouroConvenio, c.con_complemento as complementoConvenio, c.con_cep as cepConvenio, c.con_fone as foneConvenio, c.con_email1 as email1Convenio, c.con_email2 as email2Convenio, c.con_site as siteConvenio, ");
      buf.append("g.sit_descricao as descricaoSituacaoExame, ");
      // Constant placeholder columns. The result loop below recognises their aliases and writes
      // the precomputed counts and last-change details in their place.
      buf.append("0 as quantidadeAlteracoesRequisicao, 0 as quantidadeAlteracoesComConferenciaRequisicao, ");
      buf.append("null as codigoUltimoMotivoAlteracao, '' as descricaoUltimoMotivoAlteracao, null as dataUltimoMotivoAlteracao, '' as motivoUltimoMotivoAlteracao, ");
      buf.append("null as codigoUltimoMotivoAlteracaoComConferenciaRequisicao, '' as descricaoUltimoMotivoAlteracaoComConferenciaRequisicao, null as dataUltimoMotivoAlteracaoComConferenciaRequisicao, '' as motivoUltimoMotivoAlteracaoComConferenciaRequisicao, ");
      buf.append("false as examesIncompletosRequisicao, ");
      buf.append("usulog.usr_codigo as codigoUsuarioLogado, usulog.usr_nome as nomeUsuarioLogado, usulog.usr_assinatura as assinaturaUsuarioLogado, ");
      buf.append("j.pac_codigo as codigoPaciente, j.pac_nome as nomePaciente, j.pac_nomesocial as nomeSocialPaciente, j.pac_sexo as sexoPaciente, j.pac_datanasc as dataNascimentoPaciente, j.pac_senhaweb as senhaWebPaciente, ");
      buf.append("le.lae_descricao as descricaoLaboratorioExternoExame, ");
      buf.append("agd.agd_datahoraagenda as dataHoraAgenda ");
      buf.append("from requisicao a ");
      buf.append("left join medico d on a.fil_codigo = d.fil_codigo and a.med_conselho = d.med_conselho and a.med_crm = d.med_crm and a.med_uf = d.med_uf ");
      buf.append("left join convenios c on a.fil_codigo = c.fil_codigo and a.con_codigo = c.con_codigo ");
      buf.append("left join loteexternoexamerequisicao as lr on a.fil_codigo = lr.fil_codigo and a.req_codigo = lr.req_codigo ");
      buf.append("left join labexterno le on le.lae_codigo = lr.lae_codigo and le.fil_codigo = lr.fil_codigo ");
      buf.append("left join destino e on a.fil_codigo = e.fil_codigo and a.des_codigo = e.des_codigo ");
      buf.append("left join coletas f on a.fil_codigo = f.fil_codigo and a.col_codigo = f.col_codigo ");
      buf.append("left join situacao g on a.fil_codigo = g.fil_codigo and a.sit_codigo = g.sit_codigo ");
      // The requisition's user code is upper-cased before matching, so only users stored with an
      // upper-case code are found.
      buf.append("left join usuario h on upper(a.usr_codigo) = h.usr_codigo ");
      // O login é informado como parâmetro da consulta
      buf.append("left join usuario usulog on usulog.usr_codigo = ? ");
      // String.valueOf turns a null login into the text "null", not SQL NULL, so the join then
      // looks for a user with that code.
      parametrosCabecalho.add(String.valueOf(variaveisLogin));
      buf.append("left join cidades k on c.fil_codigo = k.fil_codigo and c.cid_codigo = k.cid_codigo ");
      buf.append("left join cidades l on d.fil_codigo = l.fil_codigo and d.cid_codigo = l.cid_codigo ");
      buf.append("left join cidades m on e.fil_codigo = m.fil_codigo and e.cid_codigo = m.cid_codigo ");
      buf.append("left join cidades n on f.fil_codigo = n.fil_codigo and f.cid_codigo = n.cid_codigo ");
      buf.append("left join bairro p on c.fil_codigo = p.fil_codigo and c.bai_codigo = p.bai_codigo ");
      buf.append("left join bairro q on d.fil_codigo = q.fil_codigo and d.bai_codigo = q.bai_codigo ");
      buf.append("left join bairro r on e.fil_codigo = r.fil_codigo and e.bai_codigo = r.bai_codigo ");
      buf.append("left join bairro s on f.fil_codigo = s.fil_codigo and f.bai_codigo = s.bai_codigo ");
      buf.append("left join alahospital ala on a.fil_codigo = ala.fil_codigo and a.ala_codigo = ala.ala_codigo ");
      buf.append("left join unidademedida unm on a.fil_codigo = unm.fil_codigo and a.unm_codigo = unm.unm_codigo ");
      buf.append("left join unidadesaude uns on a.fil_codigo = uns.fil_codigo and a.uns_codigo = uns.uns_codigo ");
      // This is an inner join. A requisition without a matching patient row returns nothing,
      // leaving all header keys absent.
      buf.append("join paciente j on a.fil_codigo = j.fil_codigo and a.pac_codigo = j.pac_codigo ");
      if (filialPadrao.equals("A")) {
        buf.append("left join categoriaprodutoalimentos cpl on a.fil_codigo = cpl.fil_codigo and a.cpl_codigo = cpl.cpl_codigo ");
        buf.append("left join produtoalimentos pal on a.fil_codigo = pal.fil_codigo and pal.pal_codigo = a.pal_codigo and cpl.cpl_codigo = pal.cpl_codigo ");
        buf.append("left join entidade ent on a.fil_codigo = ent.fil_codigo and a.ent_codigo = ent.ent_codigo ");
        buf.append("left join embalagemproduto emb on a.fil_codigo = emb.fil_codigo and a.emb_codigo = emb.emb_codigo ");
        buf.append("left join pais pais on a.fil_codigo = pais.fil_codigo and a.pai_codigo = pais.pai_codigo ");
      }
      // Only schedules in situation A are joined. Several matching schedules, or several
      // external-lab lots, produce several rows, and the loop below keeps the values of the last
      // one.
      buf.append("left join agendamento agd on a.fil_codigo = agd.fil_codigo and a.req_codigo = agd.req_codigo and agd.agd_situacao = '" + "A" + "' ");
      buf.append("where a.fil_codigo = ?");
      buf.append(" and a.req_codigo = ?");
      parametrosCabecalho.add(filial);
      parametrosCabecalho.add(codigoRequisicao);
      // These hold the change data merged into the header row, either supplied by the caller or
      // queried here.
      Registro alteracoes = null;
      Registro alteracoesComConferencia = null;
      int quantidadeAlteracoesRequisicao = 0;
      int quantidadeAlteracoesComConferenciaRequisicao = 0;
      int maiorQuantidadeRetificacaoLaudo = 0;
      // Usa os valores já calculados pelo chamador quando informados
      if (mapPerformance != null && !mapPerformance.isEmpty()) {
        alteracoes = mapPerformance.get("alteracoes") != null ? (Registro)mapPerformance.get("alteracoes") : null;
        alteracoesComConferencia = mapPerformance.get("alteracoesComConferencia") != null ? (Registro)mapPerformance.get("alteracoesComConferencia") : null;
        quantidadeAlteracoesRequisicao = mapPerformance.get("quantidadeAlteracoesRequisicao") != null ? (Integer)mapPerformance.get("quantidadeAlteracoesRequisicao") : 0;
        quantidadeAlteracoesComConferenciaRequisicao = mapPerformance.get("quantidadeAlteracoesComConferenciaRequisicao") != null ? (Integer)mapPerformance.get("quantidadeAlteracoesComConferenciaRequisicao") : 0;
        maiorQuantidadeRetificacaoLaudo = mapPerformance.get("maiorQuantidadeRetificacaoLaudo") != null ? (Integer)mapPerformance.get("maiorQuantidadeRetificacaoLaudo") : 0;
      }
      else {
        // Without cached values, five extra queries run. Some use stTemp and some use st, so both
        // statements must be open here.
        alteracoes = Impressao.getDadosAlteracoesRequisicao(stTemp, filial, codigoRequisicao);
        alteracoesComConferencia = Impressao.getDadosAlteracoesRequisicaoComConferencia(stTemp, filial, codigoRequisicao);
        quantidadeAlteracoesRequisicao = Impressao.getQuantidadeAlteracoesRequisicao(st, filial, codigoRequisicao);
        quantidadeAlteracoesComConferenciaRequisicao = Impressao.getQuantidadeAlteracoesRequisicaoComConferencia(st, filial, codigoRequisicao);
        maiorQuantidadeRetificacaoLaudo = Impressao.getMaiorQuantidadeRetificacoesLaudo(stTemp, filial, codigoRequisicao);
      }

      // The three queries run in this order: filial, then patient, then requisition header. Each
      // one writes into the same map, so when an alias repeats (codigoPaciente, nomePaciente,
      // dataRequisicao and others), the later query's value replaces the earlier one.
      StringBuilder bui = new StringBuilder();
      bui.append("select filial.fil_codigo as codigoFilial, filial.fil_descricao as descricaoFilial, filial.fil_cnpj as cnpjFilial, filial.fil_endereco as enderecoFilial, ");
      bui.append("filial.fil_complemento as complementoFilial, filial.fil_cep as cepFilial, filial.fil_fone as foneFilial, filial.fil_fax as faxFilial, filial.fil_razaosocial as razaoSocialFilial, ");
      bui.append("cidfilial.cid_codigo as codigoCidadeFilial, cidfilial.cid_nome as descricaoCidadeFilial, cidfilial.cid_uf as estadoCidadeFilial, ");
      bui.append("baifilial.bai_codigo as codigoBairroFilial, baifilial.bai_descricao as descricaoBairroFilial ");
      bui.append("from filiais_postocoleta filial ");
      bui.append("left join cidades cidfilial on filial.fil_codigo = cidfilial.fil_codigo and filial.cid_codigo = cidfilial.cid_codigo ");
      bui.append("left join bairro baifilial on filial.fil_codigo = baifilial.fil_codigo and filial.bai_codigo = baifilial.bai_codigo ");
      bui.append("where filial.fil_codigo = ?");
      // Each query closes its own result set and statement in finally, even when reading fails
      // midway.
      ResultSet rs = null;
      PreparedStatement psFilial = null;
      try {
        psFilial = prepararConsulta(st, bui.toString(), filial);
        rs = psFilial.executeQuery();
        // Expects a single filial row. With no row, the filial keys are simply missing from the
        // map.
        while (rs.next()) {
          ResultSetMetaData meta = rs.getMetaData();
          for (int i = 1; i <= meta.getColumnCount(); i++) {
            String campo = meta.getColumnName(i);
            tabela.put(campo, rs.getObject(campo));
          }
        }
      }
      finally {
        if (rs != null) {
          rs.close();
        }
        if (psFilial != null) {
          psFilial.close();
        }
      }
      // The builder is reused for the patient query. The filial SQL is no longer needed once it
      // has run.
      bui.setLength(0);
      bui.append("select j.pac_codigo as codigoPaciente, j.pac_nome as nomePaciente, j.pac_nomesocial as nomeSocialPaciente, j.pac_sexo as sexoPaciente, j.pac_datanasc as dataNascimentoPaciente, j.pac_grpsangue as grupoSanguineoPaciente, ");
      bui.append("j.pac_fatorrh as fatorRHPaciente, j.pac_fatordu as fatorDUPaciente, j.pac_cor as corPaciente, ");
      bui.append("j.pac_idade as idadePaciente, j.pac_anomes as anoMesPaciente, j.pac_diabetico as diabeticoPaciente, j.pac_fumante as fumantePaciente, ");
      bui.append("j.pac_profissao as profissaoPaciente, j.pac_rg as rgPaciente, j.pac_cpf as cpfPaciente,  j.pac_passaporte as passaportePaciente, j.pac_estcivil as estadoCivilPaciente, j.pac_dum as dumPaciente, j.pac_fone as fonePaciente, ");
      bui.append("j.pac_celular as celularPaciente, j.pac_fax as faxPaciente, j.pac_fonecomercial as foneComercialPaciente, j.pac_numeroendereco as numeroEnderecoPaciente, j.pac_tipologradouroendereco as tipoEnderecoPaciente, j.pac_cartaosus as cartaoSUSPaciente, ");
      bui.append("j.pac_endereco as enderecoPaciente,j.pac_numeroendereco as numeroEnderecoPaciente, j.pac_tipologradouroendereco as tipoLogradouroPaciente, j.pac_complemento as complementoPaciente, j.pac_cep as cepPaciente, j.pac_email as emailPaciente, j.pac_fonecontato as foneContatoPaciente, j.pac_nomecontato as contatoPaciente, ");
      bui.append("j.pac_mae as maePaciente, j.pac_pai as paiPaciente, ");
      bui.append("j.bai_codigocobranca as codigoBairroCobrancaPaciente, t2.bai_descricao as descricaoBairroCobrancaPaciente,");
      bui.append("j.cid_codigocobranca as codigoCidadeCobrancaPaciente, o2.cid_nome as descricaoCidadeCobrancaPaciente, o2.cid_uf as estadoCidadeCobrancaPaciente,");
      bui.append("j.pac_razaosocial as razaoSocialPaciente, j.pac_cnpj as cnpjPaciente, j.pac_ie as inscricaoEstadualPaciente,");
      bui.append("j.pac_proprietario as proprietarioPaciente, j.pac_sif as sifPaciente, j.pac_enderecocobranca as enderecoCobrancaPaciente, j.pac_tipologradouroendcobranca as tipoLogradouroCobrancaPaciente, j.pac_numeroenderecocobranca as numeroEnderecoCobrancaPaciente, ");
      bui.append("j.pac_complementocobranca as complementoCobrancaPaciente, j.pac_cepcobranca as cepCobrancaPaciente, j.pac_fonecobranca as foneCobrancaPaciente,");
      bui.append("j.pac_responsavelcobranca as responsavelCobrancaPaciente, j.pac_codigoapoiado as codigoApoiadoPaciente, ");
      bui.append("o.cid_codigo as codigoCidadePaciente, o.cid_nome as descricaoCidadePaciente, o.cid_uf as estadoCidadePaciente, ");
      bui.append("t.bai_codigo as codigoBairroPaciente, t.bai_descricao as descricaoBairroPaciente, ");
      // Only "A" and "V" add type-specific columns. Any other value selects neither set.
      if (filialPadrao.equals("A")) {
        // The trailing underscore keeps these keys separate from the nomeResponsavelRequisicao
        // family filled from the entidade join in the header query. That lets both values coexist
        // in the map.
        bui.append("pco.pco_nome as nomeResponsavelRequisicao_, pco.pco_fone as foneResponsavelRequisicao_,");
        bui.append("pco.pco_cargo as cargoResponsavelRequisicao_, pco.pco_email as emailResponsavelRequisicao_, ");
      }
      if (filialPadrao.equals("V")) {
        bui.append("especie.epc_codigo as codigoEspecie, especie.epc_descricao as descricaoEspecie, especie.epc_cientifico as cientificoEspecie, ");
        bui.append("raca.rac_codigo as codigoRaca, raca.rac_descricao as descricaoRaca, raca.rac_cientifico as cientificoRaca, ");
      }
      bui.append("j.pac_pelagem as pelagemPaciente, ");
      bui.append("entempresapaciente.ent_codigo as codigoEmpresaPaciente, entempresapaciente.ent_fantasia as fantasiaEmpresaPaciente, ");
      bui.append("entempresapaciente.ent_razaosocial as razaoSocialEmpresaPaciente, entempresapaciente.ent_fone as foneEmpresaPaciente, a.req_procedencia as procedenciaRequisicao ");
      // age() yields a PostgreSQL interval, which is turned into text below, not stored as an
      // interval object.
      bui.append(", age(a.req_data, j.pac_datanasc) as idadeRequisicaoPaciente ");
      bui.append(", '' as idadeExtensoRequisicao, a.req_periodogestacional as periodoGestacionalRequisicao, a.req_data as dataRequisicao ");
      bui.append("from requisicao a ");
      bui.append("join paciente j on a.fil_codigo = j.fil_codigo and a.pac_codigo = j.pac_codigo ");
      if (filialPadrao.equals("A")) {
        bui.append("left join pacientescontatos pco on a.fil_codigo = pco.fil_codigo and a.pac_codigo = pco.pac_codigo and a.pco_codigo = pco.pco_codigo ");
      }
      if (filialPadrao.equals("V")) {
        bui.append("left join especie on j.fil_codigo = especie.fil_codigo and j.epc_codigo = especie.epc_codigo ");
        bui.append("left join raca on especie.fil_codigo = raca.fil_codigo and especie.epc_codigo = raca.epc_codigo and j.rac_codigo = raca.rac_codigo ");
      }
      bui.append("left join entidade entempresapaciente on j.fil_codigo = entempresapaciente.fil_codigo and j.ent_codempresa = entempresapaciente.ent_codigo ");
      bui.append("left join cidades o on j.fil_codigo = o.fil_codigo and j.cid_codigo = o.cid_codigo ");
      bui.append("left join cidades o2 on j.fil_codigo = o2.fil_codigo and j.cid_codigocobranca = o2.cid_codigo ");
      bui.append("left join bairro t on j.fil_codigo = t.fil_codigo and j.bai_codigo = t.bai_codigo ");
      bui.append("left join bairro t2 on j.fil_codigo = t2.fil_codigo and j.bai_codigocobranca = t2.bai_codigo ");
      bui.append("where a.fil_codigo = ?");
      bui.append(" and a.req_codigo = ?");
      ResultSet rs2 = null;
      PreparedStatement psPaciente = null;
      try {
        psPaciente = prepararConsulta(st, bui.toString(), filial, codigoRequisicao);
        rs2 = psPaciente.executeQuery();
        while (rs2.next()) {
          ResultSetMetaData meta = rs2.getMetaData();
          for (int i = 1; i <= meta.getColumnCount(); i++) {
            String campo = meta.getColumnName(i);
            Object valor = rs2.getObject(campo);
            // Only this alias is converted to a description. tipoLogradouroPaciente, read from the
            // same column, keeps the raw code.
            if (campo.equalsIgnoreCase("tipoEnderecoPaciente")) {
              valor = valor == null ? null : Tipos.tipoLogradouroDescricao(valor.toString());
            }
            else if (campo.equalsIgnoreCase("idadeRequisicaoPaciente")) {
              // Cast to PGInterval because age() returns an interval. A null birth date passes
              // null to the formatter.
              valor = Funcoes.getIntervaloParaString((PGInterval)rs2.getObject("idadeRequisicaoPaciente"), null);
            }
            else if (campo.equalsIgnoreCase("idadeExtensoRequisicao")) {
              // Without a birth date, the empty text from the query stays in the map.
              if (!Funcoes.textoVazio(Funcoes.formataData(rs2.getDate("dataNascimentoPaciente")))) {
                valor = Funcoes.getIdadePorExtenso(Funcoes.formataData(rs2.getDate("dataNascimentoPaciente")), Funcoes.formataData(rs2.getDate("dataRequisicao")));
              }
            }
            tabela.put(campo, valor);
          }
        }
      }
      finally {
        if (rs2 != null) {
          rs2.close();
        }
        if (psPaciente != null) {
          psPaciente.close();
        }
      }
      ResultSet res = null;
      PreparedStatement psCabecalho = null;
      try {
        psCabecalho = prepararConsulta(st, buf.toString(), parametrosCabecalho.toArray());
        res = psCabecalho.executeQuery();
        while (res.next()) {
          ResultSetMetaData meta = res.getMetaData();
          // Every column is copied under its alias. The branches below only replace the value for
          // specific aliases.
          for (int i = 1; i <= meta.getColumnCount(); i++) {
            String campo = meta.getColumnName(i);
            res.getObject(campo);
            // Age and year-month are recomputed from the birth date instead of being copied from
            // the stored column.
            if (campo.equalsIgnoreCase("idadePaciente") && res.getDate("dataNascimentoPaciente") != null) {
              tabela.put(campo, Funcoes.calculaIdade(Funcoes.formataData(res.getDate("dataNascimentoPaciente")), false));
            }
            else if (campo.equalsIgnoreCase("anoMesPaciente") && res.getDate("dataNascimentoPaciente") != null) {
              tabela.put(campo, Funcoes.calculaAnoMes(Funcoes.formataData(res.getDate("dataNascimentoPaciente"))));
            }
            else if (campo.equalsIgnoreCase("fumantePaciente")) {
              tabela.put(campo, Tipos.tipoFumanteDiabetico(res.getString("fumantePaciente")));
            }
            else if (campo.equalsIgnoreCase("diabeticoPaciente")) {
              tabela.put(campo, Tipos.tipoFumanteDiabetico(res.getString("diabeticoPaciente")));
            }
            else if (campo.equalsIgnoreCase("quantidadeAlteracoesRequisicao")) {
              tabela.put(campo, quantidadeAlteracoesRequisicao);
            }
            else if (campo.equalsIgnoreCase("quantidadeAlteracoesComConferenciaRequisicao")) {
              tabela.put(campo, quantidadeAlteracoesComConferenciaRequisicao);
            }
            else if (campo.equalsIgnoreCase("maiorQuantidadeRetificacoesLaudo")) {
              tabela.put(campo, maiorQuantidadeRetificacaoLaudo);
            }
            else if (campo.equalsIgnoreCase("codigoUltimoMotivoAlteracao")) {
              // With no change record, the key is set to null, replacing the empty text the query
              // selected.
              tabela.put(campo, alteracoes != null ? alteracoes.getValor("mva_codigo") : null);
            }
            else if (campo.equalsIgnoreCase("descricaoUltimoMotivoAlteracao")) {
              tabela.put(campo, alteracoes != null ? alteracoes.getValor("mva_descricao") : null);
            }
            else if (campo.equalsIgnoreCase("dataUltimoMotivoAlteracao")) {
              tabela.put(campo, alteracoes != null ? alteracoes.getValor("rlo_datahora") : null);
            }
            else if (campo.equalsIgnoreCase("motivoUltimoMotivoAlteracao")) {
              tabela.put(campo, alteracoes != null ? alteracoes.getValor("rlo_descricaomotivo") : null);
            }
            else if (campo.equalsIgnoreCase("codigoUltimoMotivoAlteracaoComConferenciaRequisicao")) {
              tabela.put(campo, alteracoesComConferencia != null ? alteracoesComConferencia.getValor("mva_codigo") : null);
            }
            else if (campo.equalsIgnoreCase("descricaoUltimoMotivoAlteracaoComConferenciaRequisicao")) {
              tabela.put(campo, alteracoesComConferencia != null ? alteracoesComConferencia.getValor("mva_descricao") : null);
            }
            else if (campo.equalsIgnoreCase("dataUltimoMotivoAlteracaoComConferenciaRequisicao")) {
              tabela.put(campo, alteracoesComConferencia != null ? alteracoesComConferencia.getValor("rlo_datahora") : null);
            }
            else if (campo.equalsIgnoreCase("motivoUltimoMotivoAlteracaoComConferenciaRequisicao")) {
              tabela.put(campo, alteracoesComConferencia != null ? alteracoesComConferencia.getValor("rlo_descricaomotivo") : null);
            }
            else if (campo.equalsIgnoreCase("nomePaciente")) {
              tabela.put(campo, res.getObject(campo));
              tabela.put("primeiroNomePaciente", getPrimeiroNome(res.getString(campo)));
              if (!tabela.containsKey("primeiroNomeSocialPaciente") || tabela.get("primeiroNomeSocialPaciente") == null || Funcoes.textoVazio(tabela.get("primeiroNomeSocialPaciente").toString())) {
                tabela.put("primeiroNomeSocialPaciente", getPrimeiroNome(res.getString(campo)));
              }
            }
            else if (campo.equalsIgnoreCase("nomeSocialPaciente")) {
              tabela.put(campo, res.getObject(campo));
              tabela.put("primeiroNomeSocialPaciente", getPrimeiroNome(res.getString(campo)));
            }
            else if (campo.equalsIgnoreCase("dataRequisicao")) {
              // Replaces the raw Date stored by the patient query with dd/MM/yyyy text. Callers
              // therefore receive a String under this key, not a date.
              tabela.put(campo, Funcoes.formataData("dd/MM/yyyy", res.getDate(campo)));
            }
            else if (campo.equalsIgnoreCase("dataEntregaPrevistaRequisicao")) {
              tabela.put(campo, Funcoes.formataData("dd/MM/yyyy", res.getDate(campo)));
            }
            else if (campo.equalsIgnoreCase("horaEntregaPrevistaRequisicao")) {
              // Time is formatted as text. The true flag is passed straight to formataHora.
              tabela.put(campo, Funcoes.formataHora(res.getTime(campo), true));
            }
            else if (campo.equalsIgnoreCase("dataHoraAgenda")) {
              // The agenda timestamp is read as a string and handed to formataDataEHora for
              // formatting.
              tabela.put(campo, Funcoes.formataDataEHora(res.getString(campo)));
            }
            else {
              tabela.put(campo, res.getObject(campo));
            }
          }
        }
      }
      finally {
        if (res != null) {
          res.close();
        }
        if (psCabecalho != null) {
          psCabecalho.close();
        }
      }
    }
    catch (Exception ex) {
      // The exception is not rethrown. The caller gets whatever keys were filled before the
      // failure and cannot tell a partial map from a complete one. The logged message carries the
      // header SQL text.
      if (!enviarErrosConsole) {
        ErrorLogger.mostraMensagem(null, ex.getMessage(), ex.getStackTrace(), "ExameUtil: 1864 \n" + buf.toString());
      }
      else {
        ex.printStackTrace();
      }
    }
    finally {
      // Runs on success and failure alike. When requested, it closes both st and stTemp, so
      // neither can be reused by the caller afterwards.
      if (fecharStatement) {
        Conexao.fecharStatement(st, stTemp);
      }
    }
    return tabela;
  }
  
  /**
   * Método que calcula o hash de uma requisição a partir dos textos de hash dos seus exames
   * @param st - Statement a ser utilizado
   * @param filial - Filial a ser pesquisada
   * @param requisicao - Número da requisição
   * @return hash 
   * @throws SQLException 
   * @throws NoSuchAlgorithmException 
   */
  public static String getHashRequisicao(Statement st, String filial, String requisicao) throws SQLException, NoSuchAlgorithmException {
    // The text to be hashed starts with the current time to the millisecond, so two calls for the
    // same exams give different hashes.
    String hashCamposExames = Funcoes.formataData("ddMMyyyyHHmmssSSS", new Date());
    
    StringBuilder sql = new StringBuilder();
    sql.append("select h.exh_textohash as texto ");
    sql.append("\tfrom examerequisicaohash h ");
    sql.append("\tinner join examerequisicao e on e.fil_codigo = h.fil_codigo and e.req_codigo = h.req_codigo and e.exa_codigo = h.exa_codigo and e.mco_codigo = h.mco_codigo ");
    sql.append("\twhere h.fil_codigo = ?").append(" and h.req_codigo = ?");
    // Rows are concatenated in exam order, so reordering the exams changes the hash. The inner
    // join drops hash rows whose exam is no longer on the requisition.
    sql.append("\torder by e.exr_ordem");
    
    // The statement is closed in finally. Closing it also closes its result set under JDBC rules.
    PreparedStatement ps = prepararConsulta(st, sql.toString(), filial, requisicao);
    try {
      ResultSet rs = ps.executeQuery();
      while (rs.next()) {
        // Texts are joined with ";" after the timestamp. Example: time "01022024101500123" and
        // texts "a", "b" give "01022024101500123;a;b".
        hashCamposExames = hashCamposExames.isEmpty() ? rs.getString("texto") : hashCamposExames.concat(";").concat(rs.getString("texto"));
      }
    }
    finally {
      ps.close();
    }
    
    // Only the resulting digest leaves this method, not the concatenated text.
    return StringUtil.calcularCodigoHash(hashCamposExames);
  }
  
  /**
   * Prepares on the connection behind st, so the statement only borrows it. The caller must close
   * the returned statement. The number of arguments must match the "?" marks. Every value is bound
   * as Types.OTHER, so PostgreSQL infers the type from the context of each placeholder.
   */
  private static PreparedStatement prepararConsulta(Statement st, String sql, Object... parametros) throws SQLException {
    PreparedStatement ps = st.getConnection().prepareStatement(sql);
    for (int i = 0; i < parametros.length; i++) {
      ps.setObject(i + 1, parametros[i], Types.OTHER);
    }
    return ps;
  }
  
  /**
   * Same as the overload below, with no precomputed header data.
   */
  public static Map<String, Object> getDadosExameRequisicao2(Statement st, Statement stTemp, String codigoRequisicao, String codigoExame,
      String codigoMaterial, String filial, boolean fecharStatement, boolean bloquearNome, boolean impressao) {
    return getDadosExameRequisicao2(st, stTemp, codigoRequisicao, codigoExame, codigoMaterial, filial, fecharStatement, bloquearNome, null, impressao);
  }
  
  /**
   * Conference, methodology pricing, default filial type and login are read from global settings
   * at call time.
   */
  public static Map<String, Object> getDadosExameRequisicao2(Statement st, Statement stTemp, String codigoRequisicao, String codigoExame, String codigoMaterial,
      String filial, boolean fecharStatement, boolean bloquearNome, Map<String, Object> dadosCabecalho, boolean impressao) {
    return getDadosExameRequisicao2(st, stTemp, codigoRequisicao, codigoExame, codigoMaterial, filial, fecharStatement, bloquearNome, dadosCabecalho,
        impressao, ParametrosGerais.getConferencia(), false, ParametrosGerais.getPrecoMetodologia(), Variaveis.tipoFilialPadrao, Variaveis.login);
  }
}
