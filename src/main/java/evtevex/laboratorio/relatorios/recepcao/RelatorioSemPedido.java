/*
 * Lists requisitions marked as needing a guide (req_deveguia true), with one output row for each
 * non-deleted exam row joined to each non-deleted requisition, and previews them as a printable
 * report. The constructor registers the filter widgets with the FrmRelPadrao base frame and
 * registers this object as its own print listener. imprimirPressionado reads those widgets and
 * builds a parameterised SQL query over the requisition, exam, patient, insurer, doctor and lookup
 * tables. It copies each result row into a ModeloGridTable in the order of campos, turning coded
 * columns into descriptions through Tipos. It then loads the layout XML stored under
 * getModuloAcesso and passes the layout, the grid and a map of filter texts to Gerador, which
 * shows the preview inside panelCentro. campos is shared by the configurator and the row copy, so
 * every name in it must exist as a column alias in the query.
 */
package evtevex.laboratorio.relatorios.recepcao;

import evtevex.comum.Conexao;
import evtevex.comum.ParametrosGerais;
import evtevex.comum.ParametrosLocais;
import evtevex.comum.Tipos;
import evtevex.comum.Variaveis;
import evtevex.comum.padroes.FrmRelPadrao;
import evtevex.comum.padroes.ImprimirRelatorioListener;
import evtevex.laboratorio.relatorios.util.Constantes;
import evtevex.relatorio.Gerador;
import evtevex.util.ArraysUtil;
import evtevex.util.Funcoes;
import evtevex.util.ModeloGridTable;
import evtevex.util.logger.ErrorLogger;

import java.awt.Cursor;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Report frame built on FrmRelPadrao that also implements ImprimirRelatorioListener. The
 * constructor passes this object to adicionaRelatorioListener, so the print action is handled by
 * imprimirPressionado below.
 */
public class RelatorioSemPedido extends FrmRelPadrao implements ImprimirRelatorioListener {

 /**
  * Labels for the order combo. imprimirPressionado compares the selected label to ordem[1] through
  * ordem[5] by position. Inserting or reordering entries changes which ORDER BY each label
  * produces, and "Código", like any unmatched label, falls back to ordering by requisition code.
  */
 private final String[] ordem = new String[]{"Código", "Data + Hora", "Paciente", "Convênio",
 "Médico", "Usuário"};

 /**
  * Keys that identify each filter widget in the base frame. Most of them are reused as keys in the
  * parameter map given to Gerador, so the layout XML sees the filters under these same strings.
  * The filial key is only a widget key and is not put in that map.
  */
 private final String FILTRO_FILIAL = "filtroFilial";
 private final String FILTRO_USUARIO = "filtroUsuario";
 private final String FILTRO_DESTINO = "filtroDestino";
 private final String FILTRO_COLETA = "filtroColeta";
 private final String FILTRO_DATA_INICIAL = "filtroDataInicial";
 private final String FILTRO_DATA_FINAL = "filtroDataFinal";
 private final String FILTRO_CONVENIO = "filtroConvenio";
 private final String FILTRO_MEDICO = "filtroMedico";
 private final String FILTRO_HORA_INICIAL = "filtroHoraInicial";
 private final String FILTRO_HORA_FINAL = "filtroHoraFinal";
 private final String FILTRO_ORDEM = "ordemRelatorio";
 /**
  * Widget key for the checkbox that switches the date and hour filters from independent bounds to
  * one combined start and end instant. Like the filial key, it is never added to the report
  * parameters.
  */
 private static final String FILTRO_INTERVALO_HORA = "intervaloHora";

 /**
  * Column names for both the grid model and the field configurator. The row copy reads
  * rs.getObject(campos[i]) for each name, so every entry, including those from
  * Constantes.CAMPOS_FILIAL, needs a matching column label in the SELECT. With a standard JDBC
  * driver, a missing label makes the read throw, and the whole print ends in the catch block.
  */
 protected static final String[] campos
         = ArraysUtil.concatenar(
                 Constantes.CAMPOS_FILIAL,
                 new String[]{
                     "codigoRequisicao", "dataRequisicao", "dataFaturaRequisicao",
                     "urgenteRequisicao", "dataEntregaRequisicao",
                     "dadosClinicosRequisicao", "notaCaixaRequisicao",
                     "observacaoRequisicao", "totalPagoRequisicao",
                     "totalRequisicao", "horaEntregaRequisicao",
                     "horaFaturaRequisicao", "horaRequisicao",
                     "gestanteRequisicao", "dumRequisicao",
                     "matriculaRequisicao", "anomesIdadeRequisicao",
                     "idadeRequisicao", "avisarPacienteRequisicao",
                     "senhaWebRequisicao", "titularRequisicao",
                     "alturaRequisicao", "pesoRequisicao",
                     "valorAcrescimoRequisicao",
                     "percentualAcrescimoRequisicao",
                     "valorDescontoRequisicao", "percentualDescontoRequisicao",
                     "coletadoRequisicao", "dataAberturaRequisicao",
                     "neonatoRequisicao", "validadeGuiaRequisicao",
                     "guiaRequisicao", "situacaoExameRequisicao",
                     "entregueParaExameRequisicao",
                     "dataAssinaturaExameRequisicao",
                     "dataDigitacaoExameRequisicao",
                     "dataColetaExameRequisicao",
                     "dataEntregueExameRequisicao",
                     "dataImpressaoExameRequisicao",
                     "dataFaturaExameRequisicao", "valorTotalExameRequisicao",
                     "avisarPacienteExameRequisicao",
                     "valorFaturarExameRequisicao",
                     "valorExameExameRequisicao", "valorCHExameExameRequisicao",
                     "materialExternoExameRequisicao",
                     "dataEntregaExameRequisicao",
                     "interfaceadoExameRequisicao",
                     "loteReagenteExameRequisicao",
                     "tipoUltimoPagamentoRequisicao",
                     "observacaoPrazoCarenciaExameRequisicao",
                     "quantidadeReagenteExameRequisicao", "valorCHExameRequisicao",
                     "valorMaterialExameRequisicao",
                     "valorPagoBalcaoExameRequisicao",
                     "dataImpressaoMapaExameRequisicao",
                     "codigoAutorizacaoExameRequisicao",
                     "dataInsercaoExameRequisicao",
                     "observacaoExameRequisicao",
                     "dataCortesiaExameRequisicao",
                     "serialReagenteExameRequisicao",
                     "autorizarExameRequisicao", "tempoJejumExameRequisicao",
                     "descricaoMaterialInformadoExameRequisicao",
                     "urgenteExameRequisicao", "quartoRequisicao",
                     "leitoRequisicao", "codigoAla", "descricaoAla", "codigoPaciente",
                     "nomePaciente", "dataNascimentoPaciente", "sexoPaciente", "vipPaciente",
                     "grupoSanguineoPaciente", "fatorrhPaciente", "fatorduPaciente",
                     "corPaciente", "observacaoPaciente", "dadosClinicosPaciente",
                     "pesoPaciente", "alturaPaciente", "matriculaConvenioPaciente",
                     "titularConvenioPaciente", "profissaoPaciente", "fumantePaciente",
                     "diabeticoPaciente", "rgPaciente", "cpfPaciente", "estadoCivilPaciente",
                     "numeroFilhosPaciente", "dataHoraCadastroPaciente", "dumPaciente",
                     "faxPaciente", "celularPaciente", "foneComercialPaciente",
                     "fonePaciente", "cepPaciente", "complementoPaciente",
                     "enderecoPaciente", "emailPaciente", "anomesIdadePaciente",
                     "idadePaciente", "foneContatoPaciente", "contatoPaciente",
                     "maePaciente", "paiPaciente", "codigoCidadePaciente",
                     "descricaoCidadePaciente", "estadoCidadePaciente",
                     "codigoBairroPaciente", "descricaoBairroPaciente",
                     "codigoUsuarioRequisicao", "nomeUsuarioRequisicao",
                     "codigoUsuarioAberturaRequisicao",
                     "nomeUsuarioAberturaRequisicao", "codigoDestino", "descricaoDestino",
                     "impressoraDestino", "naoImprimirDestino", "cepDestino",
                     "complementoDestino", "enderecoDestino", "foneDestino",
                     "enviarWebDestino", "codigoCidadeDestino",
                     "descricaoCidadeDestino", "estadoCidadeDestino",
                     "codigoBairrodestino", "descricaoBairrodestino", "codigoColeta",
                     "descricaoColeta", "cepColeta", "complementoColeta",
                     "enderecoColeta", "foneColeta", "codigoCidadeColeta",
                     "descricaoCidadeColeta", "estadoCidadeColeta",
                     "codigoBairroColeta", "descricaoBairroColeta", "codigoSetor",
                     "descricaoSetor", "responsavelSetor", "siglaSetor", "corSetor",
                     "codigoUsuarioSetor", "nomeUsuarioSetor", "codigoConvenio",
                     "razaoSocialConvenio", "fantasiaConvenio", "cnpjConvenio",
                     "tipoPagamentoConvenio", "faturarFaltaMaterialConvenio",
                     "habilitarDescontoConvenio", "multaConvenio", "moraConvenio",
                     "faturarFiliaisConvenio", "quantidade1ViaConvenio",
                     "numeroExamesConvenio", "viasFaturaConvenio",
                     "imprimirBloquetoConvenio", "quantidade2ViaConvenio",
                     "tipoCalculoFaturaConvenio", "percentualBalcaoConvenio",
                     "cobrarExameBalcaoConvenio", "inscricaoEstadualConvenio",
                     "titularDependenteConvenio", "mascaraCarteiraConvenio",
                     "contatoConvenio", "obrigaMatriculaConvenio",
                     "cepConvenio", "complementoConvenio", "enderecoConvenio",
                     "cepCobrancaConvenio", "complementoCobrancaConvenio",
                     "enderecoCobrancaConvenio", "faxConvenio", "foneConvenio",
                     "valorFilmeConvenio", "valorCHConvenio", "siteConvenio",
                     "email2Convenio", "email1Convenio", "tipoCalculoCHConvenio",
                     "inscricaoMunicipalConvenio", "percentualBonusConvenio",
                     "senhaWebConvenio", "proibidoWebConvenio",
                     "obrigaValidadeGuiaConvenio", "percentualAcrescimoConvenio",
                     "obrigaGuiaConvenio", "diasValidadeGuia",
                     "ordemFaturaConvenio", "cobrarMateriaisConvenio",
                     "codigoPrioridade", "descricaoPrioridade", "codigoTabela",
                     "descricaoTabela", "valorCHTabela", "moedaTabela",
                     "codigoCidadeConvenio", "descricaoCidadeConvenio",
                     "estadoCidadeConvenio", "codigoBairroConvenio",
                     "descricaoBairroConvenio", "codigoModelo", "descricaoModelo",
                     "crmMedico", "conselhoMedico", "ufMedico", "nomeMedico", "abreviaturaMedico",
                     "tipoMedico", "comissaoMedico", "cepMedico",
                     "complementoMedico", "enderecoMedico", "celularMedico",
                     "faxMedico", "foneMedico",
                     "emailMedico", "siteMedico",
                     "senhaWebMedico", "codigoCidadeMedico",
                     "descricaoCidadeMedico", "estadoCidadeMedico",
                     "codigoBairroMedico", "descricaoBairroMedico",
                     "codigoUsuarioAssina", "nomeUsuarioAssina",
                     "codigoUsuarioDigitador", "nomeUsuarioDigitador",
                     "codigoUsuarioMaterial", "nomeUsuarioMaterial",
                     "codigoUsuarioFatura", "nomeUsuarioFatura",
                     "codigoUsuarioEntrega", "nomeUsuarioEntrega",
                     "codigoUsuarioImpressao", "nomeUsuarioImpressao",
                     "codigoUsuarioExame", "nomeUsuarioExame", "codigoUsuarioMapa",
                     "nomeUsuarioMapa", "codigoUsuarioCortesia", "nomeUsuarioCortesia",
                     "codigoExame",
                     "descricaoExame", "sexoExame",
                     "horaEntradaExame", "horaSaidaExame",
                     "filtroExame", "proibidoExame", "idadeMaximaExame",
                     "idadeMinimaExame", "tipoIdadeMaximaExame", "tipoIdadeMinimaExame",
                     "proibidoWebExame", "quantidadeAmostrasExame",
                     "padraoExame", "ordemExame",
                     "paginaExame", "codigoCBHPMExame",
                     "codigoAMBExame", "solicitarJejumExame", "solicitarTempoDiureseExame",
                     "solicitarMedicamentoExame", "marcarExternoExame",
                     "codigoMaterialColetado", "descricaoMaterialColetado",
                     "abreviaturaMaterialColetado", "codigoPrazoEntrega",
                     "descricaoPrazoEntrega", "diasPrazoEntrega",
                     "horaEntradaPrazoEntrega", "horaSaidaPrazoEntrega",
                     "rotinaPrazoEntrega", "codigoMetodologia", "descricaoMetodologia",
                     "solicitarDUMExame", "codigoEstacao", "descricaoEstacao",
                     "valorCHExameExameRequisicaoOriginal", "valorCHExameRequisicaoOriginal",
                     "numeroEnderecoPaciente", "numeroEnderecoConvenio",
                     "numeroEnderecoCobrancaConvenio", "numeroEnderecoMedico",
                     "tipoLogradouroPaciente", "tipoLogradouroConvenio",
                     "tipoLogradouroCobrancaConvenio", "tipoLogradouroMedico",
                     "totalTaxaRequisicao", "nomeSocialPaciente", "generoPaciente", "procedenciaRequisicao"});

 /**
  * Construtor padrão.
  */
 public RelatorioSemPedido() {
  // Lets the base frame build its layout and filter panel before the filters below are added to
  // it.
  super();
  setName("RelatorioSemPedido");

  // Fills the header bar with the report title, a subtitle and the path of the image shown beside
  // them.
  montaBarraDescricao("Relatório de requisições sem pedido/guia",
          "Listagem das requisições sem pedido médico ou guia",
          "relatorios/rel_req_sem_guia.jpg");

  // Without this registration the print button would never reach imprimirPressionado.
  adicionaRelatorioListener(this);

  // Branch filter over filiais_postocoleta with no restriction. Column 0 (fil_codigo) is what
  // getSelecionadosFiltro(FILTRO_FILIAL, 0) returns when the query is built.
  adicionaItemFiltro(FILTRO_FILIAL, "Filial", "filiais_postocoleta", "", 1,
          new String[]{"fil_codigo", "fil_descricao"},
          new String[]{"Código", "Descrição"},
          new int[]{70, 0});

  // Offers only users whose usr_inativo is false. The codes chosen here are later matched against
  // the requisition's opening user, a.usr_codabertura.
  adicionaItemFiltro(FILTRO_USUARIO, "Usuário", "usuario",
          " usr_inativo = false ",
          1, new String[]{"usr_codigo", "usr_nome"},
          new String[]{"Código", "Nome"},
          new int[]{70, 0});

  // The restriction is built from Variaveis.filialPadrao when the frame is constructed. The
  // destination list therefore shows the default branch's entries even when other branches are
  // ticked in the Filial filter, and the same holds for the collection and insurer filters below.
  adicionaItemFiltro(FILTRO_DESTINO, "Destino", "destino",
          "fil_codigo = " + Variaveis.filialPadrao,
          1, new String[]{"des_codigo", "des_descricao"},
          new String[]{"Código", "Descrição"},
          new int[]{70, 0});

  adicionaItemFiltro(FILTRO_COLETA, "Coleta", "coletas",
          "fil_codigo = " + Variaveis.filialPadrao,
          1, new String[]{"col_codigo", "col_descricao"},
          new String[]{"Código", "Descrição"},
          new int[]{70, 0});

  adicionaItemFiltro(FILTRO_CONVENIO, "Convênio", "convenios",
          "fil_codigo = " + Variaveis.filialPadrao,
          1, new String[]{"con_codigo", "con_fantasia"},
          new String[]{"Código", "Fantasia"},
          new int[]{70, 0});

  // A doctor is identified by the three-part key conselho, crm and uf. The {0, 1, 2} array names
  // those first three columns, which imprimirPressionado reads back through
  // getSelecionadosFiltroAvancado with indexes 0, 1 and 2 as three parallel arrays.
  adicionaItemFiltroAvancado(FILTRO_MEDICO, "Médico", "medico",
          "fil_codigo = " + Variaveis.filialPadrao, 4,
          new String[]{"med_conselho", "med_crm", "med_uf", "med_nome"},
          new String[]{"Conselho", "Número", "UF", "Nome"},
          new int[]{70, 70, 40, 0},
          false,
          new int[]{0, 1, 2});

  // Dates and hours are read as text. Depending on the interval checkbox, imprimirPressionado
  // turns them either into four separate bounds or into one combined range.
  adicionaFiltroData(FILTRO_DATA_INICIAL, "Data inicial:");
  adicionaFiltroData(FILTRO_DATA_FINAL, "Data final:");
  adicionaFiltroHora(FILTRO_HORA_INICIAL, "Hora inicial:");
  adicionaFiltroHora(FILTRO_HORA_FINAL, "Hora final:");

  // Preselects index 0 ("Código"), which orders the report by requisition code.
  adicionaFiltroCombo(FILTRO_ORDEM, "Ordem:", ordem, 0);
  // Starts unchecked, so the four date and hour fields act as independent optional bounds until
  // the user ticks it.
  adicionaFiltroCheck(FILTRO_INTERVALO_HORA, "Intervalo de Hora", false);

  // Passes the two module codes to the base frame. The access code is also the key of the stored
  // layout XML loaded after the query.
  setModuloConfigurar(getModuloConfigurar());
  setModuloAcesso(getModuloAcesso());

  // Lets the configurator offer exactly the columns the grid model will hold.
  setCamposConfigurador(campos);
 }

 /**
  * Runs the whole print. It validates the interval filters, builds and binds the SQL, fills the
  * grid, loads the layout and starts the preview. In every path that does not open a preview it
  * re-enables the print button itself. When a preview opens, the Gerador close action re-enables
  * the button instead.
  */
 public void imprimirPressionado() {
  // The wait cursor stays during the query and report generation and is set back to the default
  // after the try block.
  setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
  try {
   // Interval mode binds all four values into one combined condition, so any blank field stops the
   // run here with a warning. For example, both dates filled but an empty final hour produces the
   // warning and runs no query.
   if (getFiltroCheck(FILTRO_INTERVALO_HORA)
           && (Funcoes.textoVazio(getFiltroData(FILTRO_DATA_INICIAL)) || Funcoes.textoVazio(getFiltroHora(FILTRO_HORA_INICIAL))
           || Funcoes.textoVazio(getFiltroData(FILTRO_DATA_FINAL)) || Funcoes.textoVazio(getFiltroHora(FILTRO_HORA_FINAL)))) {
    Funcoes.mensagem(this, "Os campos de Data e Hora devem ser preenchidos!", Funcoes.MENSAGEM_AVISO);
    return;
   }

   // One shared Statement supplies the connection for the prepared query and later runs the layout
   // lookup. It is released through Conexao.fecharStatement once printing is done.
   Statement st = Conexao.getStatement();
   StringBuilder buf = new StringBuilder();

   // Every alias in this SELECT is the name the row copy looks up. Renaming an alias without also
   // changing campos breaks the read of that column.
   buf.append("select a.req_codigo as codigoRequisicao, a.req_data as dataRequisicao, a.req_dtfatura as dataFaturaRequisicao, a.req_procedencia as procedenciaRequisicao, ");
   buf.append("a.req_urgente as urgenteRequisicao, a.req_dataentregaprev as dataEntregaRequisicao,  ");
   buf.append("a.req_dclinicos as dadosClinicosRequisicao, a.req_notacaixa as notaCaixaRequisicao, ");
   buf.append("a.req_obs as observacaoRequisicao, a.req_totpago as totalPagoRequisicao, a.req_total as totalRequisicao,  a.req_totaltaxa as totalTaxaRequisicao,");
   buf.append("a.req_horaentregaprev as horaEntregaRequisicao, a.req_horafatura as horaFaturaRequisicao, ");
   buf.append("a.req_hora as horaRequisicao, a.req_gestante as gestanteRequisicao, a.req_dum as dumRequisicao, ");
   buf.append("a.req_matricula as matriculaRequisicao, a.req_anomes as anomesIdadeRequisicao, a.req_idade as idadeRequisicao, ");
   buf.append("a.req_avisarpaciente as avisarPacienteRequisicao, a.req_senhaweb as senhaWebRequisicao,  ");
   buf.append("a.req_titular as titularRequisicao, a.req_altura as alturaRequisicao, a.req_peso as pesoRequisicao,  ");
   buf.append("a.req_vlracrescimo as valorAcrescimoRequisicao, a.req_acrescimo as percentualAcrescimoRequisicao, ");
   buf.append("a.req_vlrdesconto as valorDescontoRequisicao, a.req_desconto as percentualDescontoRequisicao, ");
   buf.append("a.req_telacoleta as coletadoRequisicao, a.req_datarequisicao as dataAberturaRequisicao, ");
   buf.append("a.req_neonato as neonatoRequisicao, a.req_validadeguia as validadeGuiaRequisicao,  ");
   buf.append("a.req_guia as guiaRequisicao, a.req_tipoultpagamento as tipoUltimoPagamentoRequisicao, ");
   buf.append("b.exr_situacao as situacaoExameRequisicao, b.exr_entrpara as entregueParaExameRequisicao,  ");
   buf.append("b.exr_dataassina as dataAssinaturaExameRequisicao, b.exr_datadigita as dataDigitacaoExameRequisicao, ");
   buf.append("b.exr_datamaterial as dataColetaExameRequisicao, b.exr_dataentreguerst as dataEntregueExameRequisicao, ");
   buf.append("b.exr_dataimpresso as dataImpressaoExameRequisicao, b.exr_datafatura as dataFaturaExameRequisicao, ");
   // The database function calculaprecototalexamerequisicao is called twice with the same
   // arguments except the first three flags: true, false, true here and false, true, true below.
   // Those calls give valorTotalExameRequisicao and valorFaturarExameRequisicao. The decimal
   // places, the ordinal of the rounding setting and the methodology flag are written into the SQL
   // text as literals, not bound. Because the ordinal depends on the enum's declaration order,
   // reordering that enum changes the number the function receives.
   buf.append("calculaprecototalexamerequisicao(a.fil_codigo, a.con_codigo, a.req_codigo, b.exa_codigo, b.mco_codigo, true, false, true, b.exr_vlrchexame, b.exr_vlrch, b.exr_valorporte, b.exr_valorcusto, b.exr_valoruco, b.exr_vlrbalcaoconvenio, b.exr_datafatura IS NOT NULL OR b.usr_codfatura IS NOT NULL, b.exr_vlrmaterial, b.exr_vlrbalcaoconvenio, convenio.con_precosdiferenciados, convenio.con_reajuste, convenio.con_cobrmaterial, convenio.con_percpgtomaterial, convenio.con_percpgto, convenio.con_tpcalcfatu, convenio.con_tpcalcch, convenio.con_perguntarpercbalcao, convenio.con_acrescimo, convenio.con_bonus, convenio.tpe_codigo, convenio.con_acrescimoporte, convenio.con_acrescimouco, convenio.con_descontoporte, convenio.con_descontouco, convenio.con_valorch, ").append(ParametrosGerais.getCasasPrecoExame()).append(", ").
           append(ParametrosGerais.getArredondamentoPrecoExame().ordinal()).append(", ").
           append(ParametrosGerais.getPrecoMetodologia() ? "true" : "false").append(", b.met_codigo").
           append(") as valorTotalExameRequisicao, ");
   // This is the second call, whose flags differ, producing the value to invoice. One argument is
   // the expression that is true when either the exam's invoice date or its invoice user is set.
   buf.append("calculaprecototalexamerequisicao(a.fil_codigo, a.con_codigo, a.req_codigo, b.exa_codigo, b.mco_codigo, false, true, true, b.exr_vlrchexame, b.exr_vlrch, b.exr_valorporte, b.exr_valorcusto, b.exr_valoruco, b.exr_vlrbalcaoconvenio, b.exr_datafatura IS NOT NULL OR b.usr_codfatura IS NOT NULL, b.exr_vlrmaterial, b.exr_vlrbalcaoconvenio, convenio.con_precosdiferenciados, convenio.con_reajuste, convenio.con_cobrmaterial, convenio.con_percpgtomaterial, convenio.con_percpgto, convenio.con_tpcalcfatu, convenio.con_tpcalcch, convenio.con_perguntarpercbalcao, convenio.con_acrescimo, convenio.con_bonus, convenio.tpe_codigo, convenio.con_acrescimoporte, convenio.con_acrescimouco, convenio.con_descontoporte, convenio.con_descontouco, convenio.con_valorch, ").append(ParametrosGerais.getCasasPrecoExame()).append(", ").
           append(ParametrosGerais.getArredondamentoPrecoExame().ordinal()).append(", ").
           append(ParametrosGerais.getPrecoMetodologia() ? "true" : "false").append(", b.met_codigo").
           append(") as valorFaturarExameRequisicao, ");
   buf.append("b.exr_vlrexame as valorExameExameRequisicao, ");
   // The CH value stored on the exam row is kept under an "Original" alias.
   // calculachexamerequisicao recomputes it for the plain alias, so the report can show both the
   // stored and the computed value.
   buf.append("b.exr_vlrchexame as valorCHExameExameRequisicaoOriginal, ");
   buf.append("calculachexamerequisicao(a.fil_codigo, a.con_codigo, a.req_codigo, b.exa_codigo, b.mco_codigo) as valorCHExameExameRequisicao, ");
   buf.append("b.exr_matexterno as materialExternoExameRequisicao, b.exr_dataentregaprev as dataEntregaExameRequisicao, ");
   buf.append("b.exr_interfaciado as interfaceadoExameRequisicao, b.exr_lotereag as loteReagenteExameRequisicao,  ");
   buf.append("b.exr_quantreag as quantidadeReagenteExameRequisicao, ");
   // Works the same way as the exam CH: the stored exr_vlrch is kept as the original, and
   // calculachconvenio supplies the computed value from the insurer.
   buf.append("b.exr_vlrch as valorCHExameRequisicaoOriginal, ");
   buf.append("calculachconvenio(a.fil_codigo, a.con_codigo, a.req_codigo, b.exa_codigo, b.mco_codigo) as valorCHExameRequisicao, ");
   buf.append("b.exr_vlrmaterial as valorMaterialExameRequisicao, b.exr_vlrbalcaoconvenio as valorPagoBalcaoExameRequisicao, ");
   buf.append("b.exr_datamapa as dataImpressaoMapaExameRequisicao, b.exr_codautorizacao as codigoAutorizacaoExameRequisicao, ");
   buf.append("b.exr_data as dataInsercaoExameRequisicao, b.exr_obs as observacaoExameRequisicao, ");
   buf.append("b.exr_datacortesia as dataCortesiaExameRequisicao, b.exr_serialreag as serialReagenteExameRequisicao, ");
   buf.append("b.exr_autorizar as autorizarExameRequisicao,");
   // Prefers exr_intervalojejum and falls back to exr_tempojejum only when the interval is NULL.
   // Either value is formatted as HH24:MI text, for example a 12-hour fast becomes "12:00".
   buf.append("CASE WHEN b.exr_intervalojejum IS NULL THEN TO_CHAR(b.exr_tempojejum, 'HH24:MI') ELSE TO_CHAR(b.exr_intervalojejum, 'HH24:MI') END AS tempoJejumExameRequisicao, ");
   buf.append("b.exr_descricaomaterial as descricaoMaterialInformadoExameRequisicao, ");
   buf.append("b.exr_motivoprazo as observacaoPrazoCarenciaExameRequisicao,");
   // The COALESCE calls give the grid false instead of NULL when the exam row never set these
   // flags.
   buf.append(" COALESCE(b.exr_avisarentrega, false) as avisarPacienteExameRequisicao, ");
   buf.append("coalesce(b.exr_urgente, false) as urgenteExameRequisicao, ");

   // The room and bed come from the requisition. The ward is left-joined, so its code and
   // description are NULL when the requisition has no ward.
   buf.append("a.req_quarto as quartoRequisicao, a.req_leito as leitoRequisicao, ");
   buf.append("ala.ala_codigo as codigoAla, ala.ala_descricao as descricaoAla, ");

   // Patient columns come from an inner join, so every row has a patient. Sex, colour, smoker,
   // diabetic, marital status, address type and age unit are stored as codes, which the row copy
   // replaces with descriptions.
   buf.append("paciente.pac_codigo as codigoPaciente, paciente.pac_nome as nomePaciente, ");
   buf.append("paciente.pac_datanasc as dataNascimentoPaciente, paciente.pac_sexo as sexoPaciente, ");
   buf.append("paciente.pac_vip as vipPaciente, paciente.pac_grpsangue as grupoSanguineoPaciente, ");
   buf.append("paciente.pac_fatorrh as fatorrhPaciente, paciente.pac_fatordu as fatorduPaciente, ");
   buf.append("paciente.pac_cor as corPaciente, paciente.pac_observ as observacaoPaciente, ");
   buf.append("paciente.pac_dadoclinico as dadosClinicosPaciente, paciente.pac_peso as pesoPaciente, ");
   buf.append("paciente.pac_altura as alturaPaciente, paciente.pac_matricconv as matriculaConvenioPaciente, ");
   buf.append("paciente.pac_titularconv as titularConvenioPaciente, paciente.pac_profissao as profissaoPaciente, ");
   buf.append("paciente.pac_fumante as fumantePaciente, paciente.pac_diabetico as diabeticoPaciente, ");
   buf.append("paciente.pac_rg as rgPaciente, paciente.pac_cpf as cpfPaciente, ");
   buf.append("paciente.pac_estcivil as estadoCivilPaciente, paciente.pac_numfilho as numeroFilhosPaciente, ");
   buf.append("paciente.pac_datahora as dataHoraCadastroPaciente, paciente.pac_dum as dumPaciente, ");
   buf.append("paciente.pac_fax as faxPaciente, paciente.pac_celular as celularPaciente, ");
   buf.append("paciente.pac_fonecomercial as foneComercialPaciente, paciente.pac_fone as fonePaciente, ");
   buf.append("paciente.pac_cep as cepPaciente, paciente.pac_complemento as complementoPaciente, ");
   buf.append("paciente.pac_endereco as enderecoPaciente, paciente.pac_numeroendereco as numeroEnderecoPaciente, paciente.pac_email as emailPaciente, ");
   buf.append("paciente.pac_tipologradouroendereco as tipoLogradouroPaciente, ");
   buf.append("paciente.pac_anomes as anomesIdadePaciente, paciente.pac_idade as idadePaciente, ");
   buf.append("paciente.pac_fonecontato as foneContatoPaciente, paciente.pac_nomecontato as contatoPaciente, ");
   buf.append("paciente.pac_mae as maePaciente, paciente.pac_pai as paiPaciente, paciente.pac_nomesocial as nomeSocialPaciente, ");

   // City and neighbourhood lookups are left-joined and keyed by branch and code, so a patient
   // without a city or neighbourhood still appears, with those columns NULL.
   buf.append("cidpaciente.cid_codigo as codigoCidadePaciente, cidpaciente.cid_nome as descricaoCidadePaciente, ");
   buf.append("cidpaciente.cid_uf as estadoCidadePaciente, ");

   buf.append("baipaciente.bai_codigo as codigoBairroPaciente, baipaciente.bai_descricao as descricaoBairroPaciente, ");

   // The user who created the requisition comes from an inner join. The user who opened it is
   // left-joined and may be NULL.
   buf.append("usrrequisicao.usr_codigo as codigoUsuarioRequisicao, usrrequisicao.usr_nome as nomeUsuarioRequisicao, ");
   buf.append("usrabertura.usr_codigo as codigoUsuarioAberturaRequisicao, usrabertura.usr_nome as nomeUsuarioAberturaRequisicao, ");

   // Destination and collection point columns come from inner joins further down. Each has its own
   // aliased city and neighbourhood join so that their addresses do not collide with the
   // patient's.
   buf.append("destino.des_codigo as codigoDestino, destino.des_descricao as descricaoDestino,  ");
   buf.append("destino.des_impressora as impressoraDestino, destino.des_naoimprimir as naoImprimirDestino,  ");
   buf.append("destino.des_cep as cepDestino, destino.des_complemento as complementoDestino, ");
   buf.append("destino.des_endereco as enderecoDestino, destino.des_fone as foneDestino, ");
   buf.append("destino.des_enviarweb as enviarWebDestino,  ");

   buf.append("ciddestino.cid_codigo as codigoCidadeDestino, ciddestino.cid_nome as descricaoCidadeDestino, ");
   buf.append("ciddestino.cid_uf as estadoCidadeDestino, ");

   buf.append("baidestino.bai_codigo as codigoBairroDestino, baidestino.bai_descricao as descricaoBairroDestino, ");

   buf.append("coleta.col_codigo as codigoColeta, coleta.col_descricao as descricaoColeta,  ");
   buf.append("coleta.col_cep as cepColeta, coleta.col_complemento as complementoColeta, ");
   buf.append("coleta.col_endereco as enderecoColeta, coleta.col_fone as foneColeta, ");

   buf.append("cidcoleta.cid_codigo as codigoCidadeColeta, cidcoleta.cid_nome as descricaoCidadeColeta, ");
   buf.append("cidcoleta.cid_uf as estadoCidadeColeta, ");

   buf.append("baicoleta.bai_codigo as codigoBairroColeta, baicoleta.bai_descricao as descricaoBairroColeta, ");

   // Sector data comes from the exam's default sector (ese_default true) and its responsible user.
   // All of it is left-joined and may be NULL.
   buf.append("setor.set_codigo as codigoSetor, setor.set_descricao as descricaoSetor, ");
   buf.append("setor.set_responsavel as responsavelSetor, setor.set_sigla as siglaSetor, ");
   buf.append("setor.set_cor as corSetor,  ");

   buf.append("usrsetor.usr_codigo as codigoUsuarioSetor, usrsetor.usr_nome as nomeUsuarioSetor, ");

   // Insurer columns, several of which are also passed into the price functions above. That is why
   // the insurer join is an inner join.
   buf.append("convenio.con_codigo as codigoConvenio, convenio.con_razao as razaoSocialConvenio,  ");
   buf.append("convenio.con_fantasia as fantasiaConvenio, convenio.con_cnpjcpf as cnpjConvenio,  ");
   buf.append("convenio.con_tppgto as tipoPagamentoConvenio, ");
   buf.append("convenio.con_fatfmaterial as faturarFaltaMaterialConvenio, convenio.con_descexame as habilitarDescontoConvenio,  ");
   buf.append("convenio.con_multa as multaConvenio,  ");
   buf.append("convenio.con_mora as moraConvenio, convenio.con_fatfiliais as faturarFiliaisConvenio, ");
   buf.append("convenio.con_nr1via as quantidade1ViaConvenio, convenio.con_nrexames as numeroExamesConvenio,  ");
   buf.append("convenio.con_viasfatura as viasFaturaConvenio, convenio.con_impbloqueto as imprimirBloquetoConvenio,  ");
   buf.append("convenio.con_nr2via as quantidade2ViaConvenio, convenio.con_tpcalcfatu as tipoCalculoFaturaConvenio,  ");
   buf.append("convenio.con_percpgto as percentualBalcaoConvenio, convenio.con_cobrexame as cobrarExameBalcaoConvenio, ");
   buf.append("convenio.con_inscrest as inscricaoEstadualConvenio, convenio.con_titdep as titularDependenteConvenio, ");
   buf.append("convenio.con_maskcart as mascaraCarteiraConvenio, convenio.con_contato as contatoConvenio, ");
   buf.append("convenio.con_informarmat as obrigaMatriculaConvenio, convenio.con_cep as cepConvenio,  ");
   buf.append("convenio.con_complemento as complementoConvenio, convenio.con_endereco as enderecoConvenio,  ");
   buf.append("convenio.con_cepcobranca as cepCobrancaConvenio, convenio.con_complcobranca as complementoCobrancaConvenio,  ");
   buf.append("convenio.con_endcobranca as enderecoCobrancaConvenio, convenio.con_fax as faxConvenio, ");
   buf.append("convenio.con_numeroendereco as numeroEnderecoConvenio, convenio.con_numeroendcobranca as numeroEnderecoCobrancaConvenio, ");
   buf.append("convenio.con_tipologradouroendereco as tipoLogradouroConvenio, convenio.con_tipologradouroendcobranca as tipoLogradouroCobrancaConvenio, ");
   buf.append("convenio.con_fone as foneConvenio, convenio.con_valorfilme as valorFilmeConvenio,  ");
   buf.append("convenio.con_valorch as valorCHConvenio, convenio.con_site as siteConvenio, ");
   buf.append("convenio.con_email2 as email2Convenio, convenio.con_email1 as email1Convenio,  ");
   buf.append("convenio.con_tpcalcch as tipoCalculoCHConvenio, convenio.con_inscmunic as inscricaoMunicipalConvenio,  ");
   buf.append("convenio.con_bonus as percentualBonusConvenio, convenio.con_senhaweb as senhaWebConvenio,  ");
   buf.append("convenio.con_acrescimo as percentualAcrescimoConvenio, ");
   buf.append("convenio.con_proibidoweb as proibidoWebConvenio, convenio.con_validadeguia as obrigaValidadeGuiaConvenio,  ");
   buf.append("convenio.con_codigoguia as obrigaGuiaConvenio, convenio.con_diasvalidade as diasValidadeGuia,  ");
   buf.append("convenio.con_ordemfatura as ordemFaturaConvenio, convenio.con_cobrmaterial as cobrarMateriaisConvenio, ");

   // Priority, price table and layout hang off the insurer row, not the requisition.
   buf.append("prioridade.pri_codigo as codigoPrioridade, prioridade.pri_descricao as descricaoPrioridade, ");

   buf.append("tabela.tpe_codigo as codigoTabela, tabela.tpe_descricao as descricaoTabela,  ");
   buf.append("tabela.tpe_valorch as valorCHTabela, tabela.tpe_moeda as moedaTabela, ");

   buf.append("cidconvenio.cid_codigo as codigoCidadeConvenio, cidconvenio.cid_nome as descricaoCidadeConvenio,  ");
   buf.append("cidconvenio.cid_uf as estadoCidadeConvenio, ");

   buf.append("baiconvenio.bai_codigo as codigoBairroConvenio, baiconvenio.bai_descricao as descricaoBairroConvenio, ");

   buf.append("layout.lay_codigo as codigoModelo, layout.lay_descricao as descricaoModelo, ");

   // The doctor is joined on the same four-part key that the doctor filter uses. tipoMedico is
   // stored as a code and is converted by Tipos.tipoMedico in the row copy.
   buf.append("medico.med_conselho as conselhoMedico, medico.med_crm as crmMedico, medico.med_uf as ufMedico, medico.med_nome as nomeMedico,  ");
   buf.append("medico.med_abrev as abreviaturaMedico, ");
   buf.append("medico.med_tipo as tipoMedico, ");
   buf.append("medico.med_comissao as comissaoMedico, medico.med_cep as cepMedico, medico.med_complemento as complementoMedico,  ");
   buf.append("medico.med_endereco as enderecoMedico, medico.med_celular as celularMedico, medico.med_fax as faxMedico,  ");
   buf.append("medico.med_numeroendereco as numeroEnderecoMedico, medico.med_tipologradouroendereco as tipoLogradouroMedico, ");
   buf.append("medico.med_fone as foneMedico, medico.med_email as emailMedico, medico.med_site as siteMedico, medico.med_senhaweb as senhaWebMedico, ");

   buf.append("cidmedico.cid_codigo as codigoCidadeMedico, cidmedico.cid_nome as descricaoCidadeMedico, cidmedico.cid_uf as estadoCidadeMedico,  ");

   buf.append("baimedico.bai_codigo as codigoBairroMedico, baimedico.bai_descricao as descricaoBairroMedico, ");

   // Users recorded on the exam row for signing, typing, material, invoicing, delivery, printing,
   // the exam itself, the map and courtesy. Each is left-joined under its own alias, so unset
   // steps give NULL code and name.
   buf.append("usrassina.usr_codigo as codigoUsuarioAssina, usrassina.usr_nome as nomeUsuarioAssina, ");

   buf.append("usrdigitador.usr_codigo as codigoUsuarioDigitador, usrdigitador.usr_nome as nomeUsuarioDigitador, ");

   buf.append("usrmaterial.usr_codigo as codigoUsuarioMaterial, usrmaterial.usr_nome as nomeUsuarioMaterial, ");

   buf.append("usrfatura.usr_codigo as codigoUsuarioFatura, usrFatura.usr_nome as nomeUsuarioFatura, ");

   buf.append("usrentrega.usr_codigo as codigoUsuarioEntrega, usrentrega.usr_nome as nomeUsuarioEntrega, ");

   buf.append("usrimpressao.usr_codigo as codigoUsuarioImpressao, usrimpressao.usr_nome as nomeUsuarioImpressao, ");

   buf.append("usrexame.usr_codigo as codigoUsuarioExame, usrexame.usr_nome as nomeUsuarioExame, ");

   buf.append("usrmapa.usr_codigo as codigoUsuarioMapa, usrmapa.usr_nome as nomeUsuarioMapa, ");

   buf.append("usrcortesia.usr_codigo as codigoUsuarioCortesia, usrcortesia.usr_nome as nomeUsuarioCortesia, ");

   // Exam master data (c) plus per-material settings (d) from examematcoleta, which is matched on
   // exam and material code together.
   buf.append("c.exa_codigo as codigoExame, c.exa_descricao as descricaoExame, c.exa_sexo as sexoExame,  ");
   buf.append("c.exa_horaentrada as horaEntradaExame, c.exa_horasaida as horaSaidaExame, ");
   buf.append("c.exa_filtro as filtroExame, c.exa_proibido as proibidoExame, ");
   buf.append("c.exa_idademax as idadeMaximaExame, c.exa_idademin as idadeMinimaExame, ");
   buf.append("c.exa_idademaxtipo as tipoIdadeMaximaExame, c.exa_idademintipo as tipoIdadeMinimaExame, ");
   buf.append("c.exa_proibidoweb as proibidoWebExame, c.exa_qtdeamostras as quantidadeAmostrasExame, ");
   buf.append("d.emc_default as padraoExame, d.emc_ordem as ordemExame,  ");
   buf.append("d.emc_pagina as paginaExame, d.emc_codigocbhpm as codigoCBHPMExame, ");
   buf.append("d.emc_codigoamb as codigoAMBExame, d.emc_solicitarjejum as solicitarJejumExame, ");
   buf.append("d.emc_obrigamedicamento as solicitarMedicamentoExame,  ");
   buf.append("d.emc_obrigadum as solicitarDUMExame,  ");
   buf.append("d.emc_obrigapeso as solicitarPesoExame, ");
   buf.append("d.emc_obrigaaltura as solicitarAlturaExame, ");
   buf.append("d.emc_obrigavolume as solicitarVolumeExame, ");
   buf.append("d.emc_obrigatempodiurese as solicitarTempoDiureseExame, ");
   buf.append("d.emc_marcarexterno as marcarExternoExame, ");

   // Material, delivery deadline and methodology are reached through d. When an exam and material
   // pair has no examematcoleta row, all these columns are NULL.
   buf.append("coletado.mco_codigo as codigoMaterialColetado, coletado.mco_descricao as descricaoMaterialColetado, ");
   buf.append("coletado.mco_abreviatura as abreviaturaMaterialColetado, ");
   buf.append("prazo.prz_codigo as codigoPrazoEntrega, prazo.prz_descricao as descricaoPrazoEntrega, ");
   buf.append("prazo.prz_dias as diasPrazoEntrega, prazo.prz_horaentrada as horaEntradaPrazoEntrega, ");
   buf.append("prazo.prz_horasaida as horaSaidaPrazoEntrega, prazo.prz_prazo as rotinaPrazoEntrega, ");
   buf.append("metodologia.met_codigo as codigoMetodologia, metodologia.met_descricao as descricaoMetodologia, ");

   // The station code is read straight from the requisition, so it is present even when the left
   // join to estacoes finds no description.
   buf.append("a.est_codigo as codigoEstacao, estacoes.est_descricao as descricaoEstacao, idg.ige_descricao as generoPaciente, ");

   // The branch block is last in the list and has no trailing comma, because FROM follows
   // directly. Its aliases are expected to cover the Constantes.CAMPOS_FILIAL names at the head of
   // campos.
   buf.append("filial.fil_codigo as codigoFilial, filial.fil_descricao as descricaoFilial, filial.fil_cnpj as cnpjFilial, filial.fil_endereco as enderecoFilial, filial.fil_complemento as complementoFilial, filial.fil_cep as cepFilial, filial.fil_fone as foneFilial, filial.fil_fax as faxFilial, filial.fil_razaosocial as razaoSocialFilial, filial.fil_cnes as CNESFilial, cidadefilial.cid_codigo as codigoCidadeFilial, cidadefilial.cid_nome as descricaoCidadeFilial, cidadefilial.cid_uf as estadoCidadeFilial,bairrofilial.bai_codigo as codigoBairroFilial, bairrofilial.bai_descricao as descricaoBairroFilial ");
   
   buf.append("from requisicao a ");

   // This inner join gives one output row for each exam row of a requisition. Requisitions with no
   // exam rows never appear.
   buf.append("join examerequisicao b on a.fil_codigo = b.fil_codigo and a.req_codigo = b.req_codigo ");
   buf.append("join paciente on a.fil_codigo = paciente.fil_codigo and a.pac_codigo = paciente.pac_codigo ");
   buf.append("left join exames c on b.fil_codigo = c.fil_codigo and b.exa_codigo = c.exa_codigo ");
   buf.append("left join examematcoleta d on b.fil_codigo = d.fil_codigo and b.exa_codigo = d.exa_codigo and b.mco_codigo = d.mco_codigo ");

   // Only the default sector link is taken.
   buf.append("left join examesetor e on b.fil_codigo = e.fil_codigo and b.exa_codigo = e.exa_codigo and e.ese_default = true ");
   buf.append("left join setores setor on e.fil_codigo = setor.fil_codigo and e.set_codigo = setor.set_codigo ");

   buf.append("join convenios convenio on a.fil_codigo = convenio.fil_codigo and a.con_codigo = convenio.con_codigo ");
   // Requires a matching doctor. A requisition whose conselho, crm and uf do not match a doctor in
   // the same branch is dropped.
   buf.append("join medico on a.fil_codigo = medico.fil_codigo and a.med_conselho = medico.med_conselho and a.med_crm = medico.med_crm and a.med_uf = medico.med_uf ");

   // Requires a valid creating user on every requisition.
   buf.append("join usuario usrrequisicao on a.usr_codigo = usrrequisicao.usr_codigo ");

   buf.append("left join usuario usrassina on b.usr_codassina = usrassina.usr_codigo ");
   buf.append("left join usuario usrdigitador on b.usr_coddigitador = usrdigitador.usr_codigo ");
   buf.append("left join usuario usrmaterial on b.usr_codmaterial = usrmaterial.usr_codigo ");
   buf.append("left join usuario usrfatura on b.usr_codfatura = usrfatura.usr_codigo ");
   buf.append("left join usuario usrentrega on b.usr_codentrega = usrentrega.usr_codigo ");
   buf.append("left join usuario usrimpressao on b.usr_codimpressao = usrimpressao.usr_codigo ");
   buf.append("left join usuario usrexame on b.usr_codigo = usrexame.usr_codigo ");
   buf.append("left join usuario usrmapa on b.usr_codigo = usrmapa.usr_codigo ");
   buf.append("left join usuario usrcortesia on b.usr_codcortesia = usrcortesia.usr_codigo ");
   buf.append("left join usuario usrabertura on a.usr_codabertura = usrabertura.usr_codigo ");
   buf.append("left join usuario usrsetor on setor.usr_codigo = usrsetor.usr_codigo ");

   // Inner joins, so requisitions whose destination or collection code has no row in their branch
   // drop out of the report.
   buf.append("join destino on a.fil_codigo = destino.fil_codigo and a.des_codigo = destino.des_codigo ");
   buf.append("join coletas coleta on a.fil_codigo = coleta.fil_codigo and a.col_codigo = coleta.col_codigo ");
   buf.append("left join alahospital ala on a.fil_codigo = ala.fil_codigo and a.ala_codigo = ala.ala_codigo ");
   buf.append("left join estacoes on a.est_codigo = estacoes.est_codigo ");

   // City joins carry fil_codigo as well as cid_codigo, so each entity's city is looked up within
   // that entity's own branch.
   buf.append("left join cidades cidconvenio on convenio.fil_codigo = cidconvenio.fil_codigo and convenio.cid_codigo = cidconvenio.cid_codigo ");
   buf.append("left join cidades cidmedico on medico.fil_codigo = cidmedico.fil_codigo and medico.cid_codigo = cidmedico.cid_codigo ");
   buf.append("left join cidades ciddestino on destino.fil_codigo = ciddestino.fil_codigo and destino.cid_codigo = ciddestino.cid_codigo ");
   buf.append("left join cidades cidcoleta on coleta.fil_codigo = cidcoleta.fil_codigo and coleta.cid_codigo = cidcoleta.cid_codigo ");
   buf.append("left join cidades cidpaciente on paciente.fil_codigo = cidpaciente.fil_codigo and paciente.cid_codigo = cidpaciente.cid_codigo ");

   buf.append("left join bairro baiconvenio on convenio.fil_codigo = baiconvenio.fil_codigo and convenio.bai_codigo = baiconvenio.bai_codigo ");
   buf.append("left join bairro baimedico on medico.fil_codigo = baimedico.fil_codigo and medico.bai_codigo = baimedico.bai_codigo ");
   buf.append("left join bairro baidestino on destino.fil_codigo = baidestino.fil_codigo and destino.bai_codigo = baidestino.bai_codigo ");
   buf.append("left join bairro baicoleta on coleta.fil_codigo = baicoleta.fil_codigo and coleta.bai_codigo = baicoleta.bai_codigo ");
   buf.append("left join bairro baipaciente on paciente.fil_codigo = baipaciente.fil_codigo and paciente.bai_codigo = baipaciente.bai_codigo ");

   // These three lookups follow the insurer's foreign keys. A missing layout, priority or price
   // table leaves NULLs and does not drop the row.
   buf.append("left join layout on convenio.fil_codigo = layout.fil_codigo and convenio.lay_codigo = layout.lay_codigo ");
   buf.append("left join prioridade on convenio.fil_codigo = prioridade.fil_codigo and convenio.pri_codigo = prioridade.pri_codigo ");
   buf.append("left join tabelaprecoexames tabela on convenio.fil_codigo = tabela.fil_codigo and convenio.tpe_codigo = tabela.tpe_codigo ");
   // These joins depend on d, so they only match when the exam and material pair exists in
   // examematcoleta.
   buf.append("left join materialcoleta coletado on d.fil_codigo = coletado.fil_codigo and d.mco_codigo = coletado.mco_codigo ");
   buf.append("left join prazoentrega prazo on d.fil_codigo = prazo.fil_codigo and d.prz_codigo = prazo.prz_codigo ");
   buf.append("left join metodologia on d.fil_codigo = metodologia.fil_codigo and d.met_codigo = metodologia.met_codigo ");
   // A NULL patient gender is mapped to code 0 before the join, so it matches an identidadegenero
   // row with code 0 when one exists.
   buf.append("left join identidadegenero idg on coalesce(paciente.pac_genero, 0) = idg.ige_codigo ");
   // Branch data is joined once more, with its own city and neighbourhood, to fill the
   // CAMPOS_FILIAL columns.
   buf.append("left join filiais_postocoleta filial on a.fil_codigo = filial.fil_codigo "
           + "left join cidades cidadefilial on filial.fil_codigo = cidadefilial.fil_codigo and filial.cid_codigo = cidadefilial.cid_codigo "
           + "left join bairro bairrofilial on filial.fil_codigo = bairrofilial.fil_codigo and filial.bai_codigo = bairrofilial.bai_codigo ");
   

   // Returns column 0 of the ticked rows, or null when none are ticked. In that case the default
   // branch is used, so the query is always limited to at least one branch.
   String[] filiais = getSelecionadosFiltro(FILTRO_FILIAL, 0);

   if (filiais == null) {
    filiais = new String[]{Variaveis.filialPadrao};
   }

   // Holds the bind values in placeholder order. Every "?" appended to buf must add exactly one
   // value here, in the same sequence, or the values shift onto the wrong parameters.
   List<Object> valores = new ArrayList<Object>();

   // Builds one placeholder per branch. For example, branches {"1", "3"} give "a.fil_codigo in (?,
   // ?)" with values 1 and 3 appended.
   buf.append(" where a.fil_codigo in (");

   for (int i = 0; i < filiais.length; i++) {
    buf.append("?");
    valores.add(filiais[i]);
    if (i < filiais.length - 1) {
     buf.append(", ");
    }
   }

   buf.append(") ");

   // Matches the chosen users against the requisition's opening user (usr_codabertura), not its
   // creating user. The condition is added only when at least one user is ticked.
   String[] usuario = getSelecionadosFiltro(FILTRO_USUARIO, 0);
   if (usuario != null) {
    buf.append(" and a.usr_codabertura in (");
    for (int i = 0; i < usuario.length; i++) {
     buf.append("?");
     valores.add(usuario[i]);
     if (i < usuario.length - 1) {
      buf.append(", ");
     }
    }
    buf.append(")");
   }

   // Uses the same IN-list pattern for destination. The local array is kept so the parameter text
   // can be built from it after the query.
   String[] destino = getSelecionadosFiltro(FILTRO_DESTINO, 0);
   if (destino != null) {
    buf.append(" and a.des_codigo in (");
    for (int i = 0; i < destino.length; i++) {
     buf.append("?");
     valores.add(destino[i]);
     if (i < destino.length - 1) {
      buf.append(", ");
     }
    }
    buf.append(")");
   }

   // Uses the same IN-list pattern for collection point, and the array is kept for the parameter
   // text.
   String[] coleta = getSelecionadosFiltro(FILTRO_COLETA, 0);
   if (coleta != null) {
    buf.append(" and a.col_codigo in (");
    for (int i = 0; i < coleta.length; i++) {
     buf.append("?");
     valores.add(coleta[i]);
     if (i < coleta.length - 1) {
      buf.append(", ");
     }
    }
    buf.append(")");
   }

   // Uses the same IN-list pattern for insurer, and the array is kept for the parameter text.
   String[] convenio = getSelecionadosFiltro(FILTRO_CONVENIO, 0);
   if (convenio != null) {
    buf.append(" and a.con_codigo in (");
    for (int i = 0; i < convenio.length; i++) {
     buf.append("?");
     valores.add(convenio[i]);
     if (i < convenio.length - 1) {
      buf.append(", ");
     }
    }
    buf.append(")");
   }

   // These three parallel arrays describe the same doctors: index i in each array belongs to the
   // same doctor.
   String[] conselho = getSelecionadosFiltroAvancado(FILTRO_MEDICO, 0);
   String[] crm = getSelecionadosFiltroAvancado(FILTRO_MEDICO, 1);
   String[] uf = getSelecionadosFiltroAvancado(FILTRO_MEDICO, 2);

   // Adds the doctor condition only when crm and uf were returned and their count does not exceed
   // ParametrosGerais.getQuantidadeMaximoFiltroAvancado(). If that limit were 50 and 60 doctors
   // were ticked, no doctor condition would be added, yet all 60 would still appear in the
   // parameter text.
   if (crm != null && uf != null
           && crm.length <= ParametrosGerais.getQuantidadeMaximoFiltroAvancado()) {
    buf.append(" and (");
    for (int i = 0; i < crm.length; i++) {
     // Each doctor becomes an AND of the three key columns, and the doctors are OR-ed together
     // inside one parenthesis. Two doctors give "((…) or (…))" with six values appended in
     // conselho, crm, uf order.
     buf.append("(a.med_conselho = ? and a.med_crm = ? and a.med_uf = ?)");
     valores.add(conselho[i]);
     valores.add(crm[i]);
     valores.add(uf[i]);

     if (i < crm.length - 1) {
      buf.append(" or ");
     }
    }
    buf.append(")");
   }

   // Without the interval check, each bound is optional and applies on its own. The hour bounds
   // apply to every day: dates 01/03 to 05/03 with hours 08:00 to 12:00 keep only requisitions
   // from 08:00 to 12:00 on each of those five days.
   if (!getFiltroCheck(FILTRO_INTERVALO_HORA)) {
    if (Funcoes.verificaData(getFiltroData(FILTRO_DATA_INICIAL))) {
     buf.append(" and a.req_data >= ?");
     // The date text is reformatted to MM/dd/yyyy, and the database parses the bound string,
     // because all values are bound with Types.OTHER.
     valores.add(Funcoes.formataData("MM/dd/yyyy", getFiltroData(FILTRO_DATA_INICIAL)));
    }

    if (Funcoes.verificaData(getFiltroData(FILTRO_DATA_FINAL))) {
     buf.append(" and a.req_data <= ?");
     valores.add(Funcoes.formataData("MM/dd/yyyy", getFiltroData(FILTRO_DATA_FINAL)));
    }

    // An hour that fails verificaHora is ignored and adds no bound. Dates behave the same way with
    // verificaData.
    if (Funcoes.verificaHora(getFiltroHora(FILTRO_HORA_INICIAL))) {
     buf.append(" and a.req_hora >= ?");
     valores.add(getFiltroHora(FILTRO_HORA_INICIAL));
    }

    if (Funcoes.verificaHora(getFiltroHora(FILTRO_HORA_FINAL))) {
     buf.append(" and a.req_hora <= ?");
     valores.add(getFiltroHora(FILTRO_HORA_FINAL));
    }
   } else {
    // With the interval check on, date and hour are compared together as one point in time, so
    // the hour bound applies only on the first and last dates. The check at the top of
    // imprimirPressionado guarantees all four values are filled in here.
    buf.append(" and (a.req_data > ? or (a.req_data = ? and a.req_hora >= ?)) and (a.req_data < ? or (a.req_data = ? and a.req_hora <= ?))");
    // Six values for the six placeholders, in this order: start date twice, start hour, end date
    // twice, end hour.
    valores.add(Funcoes.formataData("MM/dd/yyyy", getFiltroData(FILTRO_DATA_INICIAL)));
    valores.add(Funcoes.formataData("MM/dd/yyyy", getFiltroData(FILTRO_DATA_INICIAL)));
    valores.add(getFiltroHora(FILTRO_HORA_INICIAL));
    valores.add(Funcoes.formataData("MM/dd/yyyy", getFiltroData(FILTRO_DATA_FINAL)));
    valores.add(Funcoes.formataData("MM/dd/yyyy", getFiltroData(FILTRO_DATA_FINAL)));
    valores.add(getFiltroHora(FILTRO_HORA_FINAL));
   }

   // Keeps only requisitions flagged as needing a guide, which is what this report lists.
   buf.append(" and a.req_deveguia = true ");
   // Logically deleted requisitions and logically deleted exam rows are both left out.
   buf.append(" and a.req_excluida = false and b.exr_excluido = false ");

   buf.append(" order by ");
   // The combo text is compared to ordem entries by exact string. Each option adds a.req_codigo as
   // a tie breaker so the order is stable. Name-based orders use upper() so upper and lower case
   // sort together.
   if (getFiltroCombo(FILTRO_ORDEM).equals(ordem[1])) {
    buf.append("a.req_data, a.req_hora, a.req_codigo");
   } else if (getFiltroCombo(FILTRO_ORDEM).equals(ordem[2])) {
    buf.append("upper(paciente.pac_nome), a.req_codigo");
   } else if (getFiltroCombo(FILTRO_ORDEM).equals(ordem[3])) {
    buf.append("upper(convenio.con_fantasia), a.req_codigo");
   } else if (getFiltroCombo(FILTRO_ORDEM).equals(ordem[4])) {
    buf.append("upper(medico.med_nome), a.req_codigo");
   } else if (getFiltroCombo(FILTRO_ORDEM).equals(ordem[5])) {
    // The "Usuário" option orders by the creating user's code, not by name.
    buf.append("a.usr_codigo, a.req_codigo");
   } else {
    buf.append("a.req_codigo ");
   }

   PreparedStatement ps = st.getConnection().prepareStatement(buf.toString());
   for (int i = 0; i < valores.size(); i++) {
    // Parameter indexes start at 1. Every value, whether a code, a date string or an hour string,
    // is bound with Types.OTHER, leaving type resolution to the server.
    ps.setObject(i + 1, valores.get(i), Types.OTHER);
   }
   ResultSet rs = ps.executeQuery();
   // The first next() tests for an empty result. The do-while then processes that same first row,
   // so no row is skipped.
   if (rs.next()) {
    ModeloGridTable modelo = new ModeloGridTable(campos);

    do {


     // One slot per campos entry, so slot i lines up with grid column i.
     Object[] o = new Object[campos.length];

     for (int i = 0; i < campos.length; i++) {
      // Columns stored as codes are replaced with readable descriptions through Tipos. All other
      // columns are copied raw from rs.getObject.
      if (campos[i].equalsIgnoreCase("tipoLogradouroPaciente") || campos[i].equalsIgnoreCase("tipoLogradouroCobrancaPaciente")
              || campos[i].equalsIgnoreCase("tipoLogradouroConvenio") || campos[i].equalsIgnoreCase("tipoLogradouroCobrancaConvenio")
              || campos[i].equalsIgnoreCase("tipoLogradouroMedico")) {
       o[i] = Tipos.tipoLogradouroDescricao(rs.getString(campos[i]));
      } else if (campos[i].equals("tipoMedico")) {
       o[i] = Tipos.tipoMedico(rs.getString("tipoMedico"));
      } else if (campos[i].equals("anomesIdadeRequisicao") || campos[i].equals("anomesIdadePaciente") || campos[i].equals("tipoIdadeMinimaExame") || campos[i].equals("tipoIdadeMaximaExame")) {
       o[i] = Tipos.tipoIdade(rs.getString(campos[i]));
      } else if (campos[i].equals("sexoPaciente") || campos[i].equals("sexoExame")) {
       o[i] = Tipos.tipoSexo(rs.getString(campos[i]));
      } else if (campos[i].equals("situacaoExameRequisicao")) {
       o[i] = Tipos.tipoSituacaoExame(rs.getString(campos[i]));
      } else if (campos[i].equals("corPaciente")) {
       o[i] = Tipos.tipoCor(rs.getString(campos[i]));
      } else if (campos[i].equalsIgnoreCase("fumantePaciente")) {
       o[i] = Tipos.tipoFumanteDiabetico(rs.getString("fumantePaciente"));
      } else if (campos[i].equalsIgnoreCase("diabeticoPaciente")) {
       o[i] = Tipos.tipoFumanteDiabetico(rs.getString("diabeticoPaciente"));
      } else if (campos[i].equals("estadoCivilPaciente")) {
       o[i] = Tipos.tipoEstadoCivil(rs.getString(campos[i]));
      } else if (campos[i].equals("tipoPagamentoConvenio")) {
       o[i] = Tipos.tipoPagamento(rs.getString(campos[i]));
      } else if (campos[i].equals("tipoCalculoFaturaConvenio")) {
       o[i] = Tipos.tipoCalculoFatura(rs.getString(campos[i]));
      } else if (campos[i].equals("titularDependenteConvenio")) {
       o[i] = Tipos.tipoTitularDependente(rs.getString(campos[i]));
      } else if (campos[i].equals("tipoCalculoCHConvenio")) {
       o[i] = Tipos.tipoCalculoCH(rs.getString(campos[i]));
      } else if (campos[i].equals("tipoUltimoPagamentoRequisicao")) {
       o[i] = Tipos.tipoPagamento(rs.getString(campos[i]));
      } else {
       o[i] = rs.getObject(campos[i]);
      }
     }

     // The finished row is appended to the model in result-set order, which is the ORDER BY chosen
     // above.
     modelo.addLine(o);

    } while (rs.next());

    // buf is reused for the layout lookup. getModuloAcesso() is appended as a number, so the row
    // read is the one whose rel_codigo equals that code.
    buf.delete(0, buf.length());
    buf.append("select rel_xml from relatoriosistema where rel_codigo = ");
    buf.append(getModuloAcesso());
    // rs now refers to the layout result, and the close calls at the end of the method act on it.
    rs = Conexao.executeQuery(st, buf.toString());
    if (rs.next()) {
     // The printer name comes from the local parameter impressoraRelatorio. The report opens as a
     // preview at half zoom inside panelCentro.
     Gerador gerador = new Gerador(ParametrosLocais.getParametro("impressoraRelatorio"));
     gerador.setPai(panelCentro);
     gerador.setPreVisualizar(true);
     gerador.setZoomPreVisualizar(0.5f);
     // When the preview closes, the panel is cleared and repainted and the print button is enabled
     // again.
     gerador.setAcaoFechar(new Runnable() {
      public void run() {
       panelCentro.removeAll();
       panelCentro.repaint();
       habilitaBotaoImprimir(true);
      }
     });
     // Filter values passed to the layout under the same keys as the widgets. Dates and hours are
     // passed as entered, even when blank.
     Map<String, Object> parametros = new HashMap<String, Object>();
     parametros.put(FILTRO_ORDEM, getFiltroCombo(FILTRO_ORDEM));

     parametros.put(FILTRO_DATA_INICIAL, getFiltroData(FILTRO_DATA_INICIAL));
     parametros.put(FILTRO_DATA_FINAL, getFiltroData(FILTRO_DATA_FINAL));
     parametros.put(FILTRO_HORA_INICIAL, getFiltroHora(FILTRO_HORA_INICIAL));
     parametros.put(FILTRO_HORA_FINAL, getFiltroHora(FILTRO_HORA_FINAL));

     // Turns each code list into comma-separated text, for example users {"5", "9"} become "5, 9".
     // The text is empty when no user is ticked.
     buf.delete(0, buf.length());
     if (usuario != null) {
      for (int i = 0; i < usuario.length; i++) {
       buf.append(usuario[i]);
       if (i < usuario.length - 1) {
        buf.append(", ");
       }
      }
     }
     parametros.put(FILTRO_USUARIO, buf.toString());

     buf.delete(0, buf.length());
     if (destino != null) {
      for (int i = 0; i < destino.length; i++) {
       buf.append(destino[i]);
       if (i < destino.length - 1) {
        buf.append(", ");
       }
      }
     }
     parametros.put(FILTRO_DESTINO, buf.toString());

     buf.delete(0, buf.length());
     if (coleta != null) {
      for (int i = 0; i < coleta.length; i++) {
       buf.append(coleta[i]);
       if (i < coleta.length - 1) {
        buf.append(", ");
       }
      }
     }
     parametros.put(FILTRO_COLETA, buf.toString());

     buf.delete(0, buf.length());
     if (convenio != null) {
      for (int i = 0; i < convenio.length; i++) {
       buf.append(convenio[i]);
       if (i < convenio.length - 1) {
        buf.append(", ");
       }
      }
     }
     parametros.put(FILTRO_CONVENIO, buf.toString());

     buf.delete(0, buf.length());
     // Each doctor is written as "conselho: crm(uf)", for example "CRM: 1234(SP)", with doctors
     // separated by ", ".
     if (conselho != null && crm != null && uf != null) {
      for (int i = 0; i < crm.length; i++) {
       buf.append(conselho[i]).append(": ");
       buf.append(crm[i]);
       buf.append("(");
       buf.append(uf[i]);
       buf.append(")");

       if (i < crm.length - 1) {
        buf.append(", ");
       }
      }
     }
     parametros.put(FILTRO_MEDICO, buf.toString());
     // Builds the report from the stored layout XML, the filled grid model and the parameter map.
     // revalidate then lays out the preview that was added to panelCentro.
     gerador.executar(rs.getString("rel_xml"), modelo, parametros);
     panelCentro.revalidate();
    } else {
        habilitaBotaoImprimir(true);
    }
   } else {
    Funcoes.mensagem(this, "Não há dados para imprimir.", Funcoes.MENSAGEM_AVISO);
    habilitaBotaoImprimir(true);
   }
   rs.close();
   ps.close();
   Conexao.fecharStatement(st);
  } catch (Exception ex) {
   ErrorLogger.mostraMensagem(this, ex.getMessage(), ex.getStackTrace());
   habilitaBotaoImprimir(true);
  }
  setCursor(Cursor.getDefaultCursor());
 }

 /**
  * Access module code. It is static so the code can be read without an instance, and it is also
  * the rel_codigo of the layout row read from relatoriosistema.
  */
 public static long getModuloAcesso() {
  return (Long.parseLong("0822000100"));
 }

 /**
  * Module code given to the configurator through setModuloConfigurar.
  */
 private long getModuloConfigurar() {
  return (Long.parseLong("0822000101"));
 }

}  // fim da classe RelatorioSemPedido
