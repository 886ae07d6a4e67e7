/*
 * Lists requisitions that still owe money at the cashier, or that lack a guide when that box is
 * ticked, and renders them through a stored report layout. The constructor registers filter
 * widgets on the inherited report form. imprimirPressionado reads those filters back by their key
 * constants and concatenates them into one SQL select. It copies each result row into a
 * ModeloGridTable in campos order, fetches the layout XML from relatoriosistema under
 * getModuloAcesso, and hands the table plus a map of filter values to Gerador for preview. The
 * ordem labels and filter keys are shared between registration, query building and that map.
 */
package evtevex.laboratorio.relatorios.financeiro.caixa;

import evtevex.comum.Acesso;
import evtevex.comum.Conexao;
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
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Map;

public class RelatorioDevedores extends FrmRelPadrao implements ImprimirRelatorioListener {

    /**
     * Combo labels for the sort order. imprimirPressionado compares the chosen label with ordem[1]
     * to ordem[5] by position, so reordering or inserting entries changes which ORDER BY each
     * label produces. Index 0, "Código", has no branch of its own and falls into the final else.
     */
    private final String[] ordem = {"Código", "Data + Hora", "Paciente", "Estação", "Usuário", "Estação + Usuário"};
    /**
     * Keys for the filter widgets, each used three times. The constructor registers the widget
     * under the key, imprimirPressionado reads its value by the key, and the value goes into the
     * map passed to Gerador under the same name. Renaming a key therefore changes the variable
     * name the report layout receives.
     */
    private final String FILTRO_ESTACAO = "filtroEstacao";
    private final String FILTRO_USUARIO = "filtroUsuario";
    private final String FILTRO_DESTINO = "filtroDestino";
    private final String FILTRO_COLETA = "filtroColeta";
    private final String FILTRO_DATA_INICIAL = "filtroDataInicial";
    private final String FILTRO_DATA_FINAL = "filtroDataFinal";
    private final String FILTRO_ORDEM = "ordemRelatorio";
    private final String FILTRO_DEVE_GUIA = "deveGuia";
    private final String FILTRO_NAO_DEVE_APRESENTAR_SEM_MATERIAL = "semMaterial";
    private final String FILTRO_FILIAL = "filtroFilial";
    private final String FILTRO_CONVENIO = "filtroConvenio";
    /**
     * Column names of the result grid, with CAMPOS_FILIAL first. imprimirPressionado reads every
     * entry from the result set by column label, so each name needs a matching alias in the select
     * or the read fails. The array also fixes the column order of the ModeloGridTable and is
     * handed to setCamposConfigurador.
     */
    protected static final String[] campos = ArraysUtil.concatenar(Constantes.CAMPOS_FILIAL, new String[]{
                "codigoRequisicao", "dataRequisicao", "dataFaturaRequisicao", "urgenteRequisicao", "dataEntregaRequisicao", "dadosClinicosRequisicao",
                "notaCaixaRequisicao", "observacaoRequisicao", "totalPagoRequisicao", "totalRequisicao", "horaEntregaRequisicao", "horaFaturaRequisicao",
                "horaRequisicao", "gestanteRequisicao", "dumRequisicao", "matriculaRequisicao", "anomesIdadeRequisicao", "idadeRequisicao", "avisarPacienteRequisicao",
                "senhaWebRequisicao", "titularRequisicao", "alturaRequisicao", "pesoRequisicao", "valorAcrescimoRequisicao", "percentualAcrescimoRequisicao",
                "valorDescontoRequisicao", "percentualDescontoRequisicao", "coletadoRequisicao", "dataAberturaRequisicao", "neonatoRequisicao", "validadeGuiaRequisicao", "guiaRequisicao",
                "nomeSocialPaciente",
                "quartoRequisicao", "leitoRequisicao", "codigoAla", "descricaoAla", "codigoPaciente", "nomePaciente", "dataNascimentoPaciente",
                "sexoPaciente", "vipPaciente", "grupoSanguineoPaciente", "fatorrhPaciente", "fatorduPaciente", "corPaciente", "observacaoPaciente",
                "dadosClinicosPaciente", "pesoPaciente", "alturaPaciente", "matriculaConvenioPaciente", "titularConvenioPaciente", "profissaoPaciente",
                "fumantePaciente", "diabeticoPaciente", "rgPaciente", "cpfPaciente", "estadoCivilPaciente", "numeroFilhosPaciente", "dataHoraCadastroPaciente", "dumPaciente",
                "faxPaciente", "celularPaciente", "foneComercialPaciente", "fonePaciente", "cepPaciente", "complementoPaciente", "enderecoPaciente", "emailPaciente",
                "anomesIdadePaciente", "idadePaciente", "foneContatoPaciente", "contatoPaciente", "maePaciente", "paiPaciente", "codigoCidadePaciente",
                "descricaoCidadePaciente", "estadoCidadePaciente", "codigoBairroPaciente", "descricaoBairroPaciente", "codigoUsuarioRequisicao",
                "nomeUsuarioRequisicao", "codigoUsuarioAberturaRequisicao", "nomeUsuarioAberturaRequisicao", "codigoDestino", "descricaoDestino", "impressoraDestino",
                "naoImprimirDestino", "cepDestino", "complementoDestino", "enderecoDestino", "foneDestino", "enviarWebDestino", "codigoCidadeDestino",
                "descricaoCidadeDestino", "estadoCidadeDestino", "codigoBairrodestino", "descricaoBairrodestino", "codigoColeta",
                "descricaoColeta", "cepColeta", "complementoColeta", "enderecoColeta", "foneColeta", "codigoCidadeColeta", "descricaoCidadeColeta", "estadoCidadeColeta", "codigoBairroColeta",
                "descricaoBairroColeta", "codigoConvenio", "razaoSocialConvenio", "fantasiaConvenio", "cnpjConvenio", "tipoPagamentoConvenio", "faturarFaltaMaterialConvenio",
                "habilitarDescontoConvenio", "multaConvenio", "moraConvenio", "faturarFiliaisConvenio", "quantidade1ViaConvenio", "numeroExamesConvenio", "viasFaturaConvenio",
                "imprimirBloquetoConvenio", "quantidade2ViaConvenio", "tipoCalculoFaturaConvenio", "percentualBalcaoConvenio", "cobrarExameBalcaoConvenio",
                "inscricaoEstadualConvenio", "titularDependenteConvenio", "mascaraCarteiraConvenio", "contatoConvenio", "obrigaMatriculaConvenio", "cepConvenio",
                "complementoConvenio", "enderecoConvenio", "cepCobrancaConvenio", "complementoCobrancaConvenio", "enderecoCobrancaConvenio",
                "faxConvenio", "foneConvenio", "valorFilmeConvenio", "valorCHConvenio", "siteConvenio", "email2Convenio", "email1Convenio",
                "tipoCalculoCHConvenio", "inscricaoMunicipalConvenio", "percentualBonusConvenio", "senhaWebConvenio", "proibidoWebConvenio", "obrigaValidadeGuiaConvenio",
                "percentualAcrescimoConvenio", "obrigaGuiaConvenio", "diasValidadeGuia", "ordemFaturaConvenio", "cobrarMateriaisConvenio", "codigoPrioridade",
                "descricaoPrioridade", "codigoTabela", "descricaoTabela", "valorCHTabela", "moedaTabela", "codigoCidadeConvenio", "descricaoCidadeConvenio", "estadoCidadeConvenio",
                "codigoBairroConvenio", "descricaoBairroConvenio", "codigoModelo", "descricaoModelo", "crmMedico", "conselhoMedico", "ufMedico", "nomeMedico", "abreviaturaMedico", "tipoMedico",
                "comissaoMedico", "cepMedico", "complementoMedico", "enderecoMedico", "celularMedico", "faxMedico", "foneMedico", "emailMedico", "siteMedico", "senhaWebMedico",
                "codigoCidadeMedico", "descricaoCidadeMedico", "estadoCidadeMedico", "codigoBairroMedico", "descricaoBairroMedico", "codigoEstacao",
                "descricaoEstacao", "tipoLogradouroPaciente", "tipoLogradouroCobrancaPaciente", "tipoLogradouroConvenio", "tipoLogradouroCobrancaConvenio", "tipoLogradouroMedico",
                "numeroEnderecoPaciente", "numeroEnderecoCobrancaPaciente", "numeroEnderecoConvenio", "numeroEnderecoCobrancaConvenio", "numeroEnderecoMedico", "generoPaciente",
                "descricaoProdutoRequisicao", "dataFabricacaoProdutoRequisicao", "numeroRegistroProdutoRequisicao", "temperaturaColetaProdutoRequisicao",
                "numeroLoteProdutoRequisicao", "dataValidadeProdutoRequisicao", "marcaProdutoRequisicao", "lacreProdutoRequisicao", "lacreContraProvaProdutoRequisicao",
                "lacreContraProvaEmpresaProdutoRequisicao", "documentoReferenciaProdutoRequisicao", "temperaturaRecebimentoProdutoRequisicao", "caracteristicasSanitariasProdutoRequisicao",
                "condicoesAmbientaisProdutoRequisicao", "procedimentoColetaProdutoRequisicao", "tipoRecebimentoProdutoRequisicao", "partidaProdutoRequisicao",
                "qtdeAmostrasProdutoRequisicao", "qtdeUnidadeProdutoRequisicao", "codigoUnidadeProdutoRequisicao", "descricaoUnidadeProdutoRequisicao",
                "codigoEmbalagemProdutoRequisicao", "nomeResponsavelRequisicao_", "foneResponsavelRequisicao_", "cargoResponsavelRequisicao_", "emailResponsavelRequisicao_",
                "nomeResponsavelRequisicao", "foneResponsavelRequisicao", "cargoResponsavelRequisicao", "emailResponsavelRequisicao", "descricaoEmbalagemProdutoRequisicao",
                "codigoBairroCobrancaPaciente", "descricaoBairroCobrancaPaciente", "codigoCidadeCobrancaPaciente", "descricaoCidadeCobrancaPaciente", "estadoCidadeCobrancaPaciente",
                "razaoSocialPaciente", "cnpjPaciente", "inscricaoEstadualPaciente", "proprietarioPaciente", "sifPaciente", "enderecoCobrancaPaciente",
                "complementoCobrancaPaciente", "cepCobrancaPaciente", "foneCobrancaPaciente", "responsavelCobrancaPaciente", "totalTaxaRequisicao"});

    public RelatorioDevedores() {
        montaBarraDescricao("Relatório de devedores de caixa", "Listagem das requisições devedoras de caixa", "relatorios/lanc_devedores.jpg");

        // Registers this form as its own print listener, so the print action of the inherited form
        // ends up in imprimirPressionado below.
        adicionaRelatorioListener(this);

        // The filial picker is created only when naoPermiteFiltrarFilial returns false. When it is
        // skipped, imprimirPressionado never reads FILTRO_FILIAL and pins the query to
        // Variaveis.filialPadrao instead.
        if (!naoPermiteFiltrarFilial()) {
            adicionaItemFiltro(FILTRO_FILIAL, "Filial", "filiais_postocoleta", "", 1, new String[]{"fil_codigo", "fil_descricao"},
                    new String[]{"Código", "Descrição"}, new int[]{70, 0});
        }

        // The insurer, destination and collection lists get a condition on fil_codigo built from
        // Variaveis.filialPadrao at construction time. Their choices therefore come from the
        // default branch even when several filiais are picked in the filial filter.
        adicionaItemFiltro(FILTRO_CONVENIO, "Convênio", "convenios", "fil_codigo = " + Variaveis.filialPadrao, 1, new String[]{"con_codigo", "con_fantasia"},
                           new String[]{"Código", "Fantasia"}, new int[]{70, 0});

        adicionaItemFiltro(FILTRO_ESTACAO, "Estação", "estacoes", "", 1, new String[]{"est_codigo", "est_descricao"},
                           new String[]{"Código", "Descrição"}, new int[]{70, 0});

        // Only users whose usr_inativo is false are passed in the condition for the user list.
        adicionaItemFiltro(FILTRO_USUARIO, "Usuário", "usuario", " usr_inativo = false ", 1, new String[]{"usr_codigo", "usr_nome"},
                           new String[]{"Código", "Nome"}, new int[]{70, 0});

        adicionaItemFiltro(FILTRO_DESTINO, "Destino", "destino", "fil_codigo = " + Variaveis.filialPadrao, 1, new String[]{"des_codigo", "des_descricao"},
                           new String[]{"Código", "Descrição"}, new int[]{70, 0});

        adicionaItemFiltro(FILTRO_COLETA, "Coleta", "coletas", "fil_codigo = " + Variaveis.filialPadrao, 1, new String[]{"col_codigo", "col_descricao"},
                           new String[]{"Código", "Descrição"}, new int[]{70, 0});

        // Either date may be left unset; imprimirPressionado adds a bound only for a date that
        // Funcoes.verificaData accepts.
        adicionaFiltroData(FILTRO_DATA_INICIAL, "Data inicial:");
        adicionaFiltroData(FILTRO_DATA_FINAL, "Data final:");

        // Starts on index 0, "Código", which sorts by requisition code within each filial.
        adicionaFiltroCombo(FILTRO_ORDEM, "Ordem:", ordem, 0);

        adicionaFiltroCheck(FILTRO_DEVE_GUIA, "Sem pedido/guia", false);
        adicionaFiltroCheck(FILTRO_NAO_DEVE_APRESENTAR_SEM_MATERIAL, "Não apresentar sem material", false);

        // The access code set here doubles as the rel_codigo used to fetch the stored layout, so
        // both depend on getModuloAcesso. campos is handed to the configurator setter.
        this.setModuloConfigurar(getModuloConfigurar());
        this.setModuloAcesso(getModuloAcesso());
        this.setCamposConfigurador(campos);
    }

    /**
     * Runs the report: builds and executes the select, converts the rows, loads the layout and
     * opens a preview in panelCentro. Every path that does not open the preview calls
     * habilitaBotaoImprimir(true) itself. On a successful preview, the close action registered on
     * the generator does it instead.
     */
    @Override
    public void imprimirPressionado() {
        // Wait cursor while the query and rendering run; it is reset after the try block whether
        // or not an exception was caught.
        this.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        try {
            // One statement serves both the data query and the later layout query. The second
            // executeQuery reassigns rs only after all data rows have been consumed.
            Statement st = Conexao.getStatement();
            ResultSet rs;

            // A single builder holds the SQL text, later the layout query and finally each
            // comma-joined report variable.
            StringBuilder buf = new StringBuilder();
            // Each column is aliased to the camel-case name the grid and layout use. That alias is
            // what rs.getObject(campos[i]) looks up, so editing an alias here must be mirrored in
            // campos.
            buf.append("select a.req_codigo as codigoRequisicao, a.req_data as dataRequisicao, a.req_dtfatura as dataFaturaRequisicao, ");
            buf.append("a.req_urgente as urgenteRequisicao, a.req_dataentregaprev as dataEntregaRequisicao,  ");
            buf.append("a.req_dclinicos as dadosClinicosRequisicao, a.req_notacaixa as notaCaixaRequisicao, ");
            buf.append("a.req_obs as observacaoRequisicao, a.req_totpago as totalPagoRequisicao, a.req_total as totalRequisicao, ");
            buf.append("a.req_horaentregaprev as horaEntregaRequisicao, a.req_horafatura as horaFaturaRequisicao, a.req_totaltaxa as totalTaxaRequisicao, ");
            buf.append("a.req_hora as horaRequisicao, a.req_gestante as gestanteRequisicao, a.req_dum as dumRequisicao, ");
            buf.append("a.req_matricula as matriculaRequisicao, a.req_anomes as anomesIdadeRequisicao, a.req_idade as idadeRequisicao, ");
            buf.append("a.req_avisarpaciente as avisarPacienteRequisicao, a.req_senhaweb as senhaWebRequisicao,  ");
            buf.append("a.req_titular as titularRequisicao, a.req_altura as alturaRequisicao, a.req_peso as pesoRequisicao,  ");
            buf.append("a.req_vlracrescimo as valorAcrescimoRequisicao, a.req_acrescimo as percentualAcrescimoRequisicao, ");
            buf.append("a.req_vlrdesconto as valorDescontoRequisicao, a.req_desconto as percentualDescontoRequisicao, ");
            buf.append("a.req_telacoleta as coletadoRequisicao, a.req_datarequisicao as dataAberturaRequisicao, ");
            buf.append("a.req_neonato as neonatoRequisicao, a.req_validadeguia as validadeGuiaRequisicao,  ");
            buf.append("a.req_guia as guiaRequisicao, a.req_tipoultpagamento as tipoUltimoPagamentoRequisicao, ");
            buf.append("a.req_quarto as quartoRequisicao, a.req_leito as leitoRequisicao, ");
            // City and neighbourhood come from separate aliases of the same cidades and bairro
            // tables, one pair per owner. The owners are patient, destination, collection,
            // insurer, physician, patient billing address and filial, so each address keeps its
            // own city.
            buf.append("ala.ala_codigo as codigoAla, ala.ala_descricao as descricaoAla, ");
            buf.append("paciente.pac_codigo as codigoPaciente, paciente.pac_nome as nomePaciente, paciente.pac_nomesocial as nomeSocialPaciente, ");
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
            buf.append("paciente.pac_mae as maePaciente, paciente.pac_pai as paiPaciente, ");
            buf.append("cidpaciente.cid_codigo as codigoCidadePaciente, cidpaciente.cid_nome as descricaoCidadePaciente, ");
            buf.append("cidpaciente.cid_uf as estadoCidadePaciente, ");
            buf.append("baipaciente.bai_codigo as codigoBairroPaciente, baipaciente.bai_descricao as descricaoBairroPaciente, ");
            buf.append("usrrequisicao.usr_codigo as codigoUsuarioRequisicao, usrrequisicao.usr_nome as nomeUsuarioRequisicao, ");
            buf.append("usrabertura.usr_codigo as codigoUsuarioAberturaRequisicao, usrabertura.usr_nome as nomeUsuarioAberturaRequisicao, ");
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
            buf.append("convenio.con_tipologradouroendereco as tipoLogradouroConvenio, convenio.con_numeroendereco as numeroEnderecoConvenio, ");
            buf.append("convenio.con_cepcobranca as cepCobrancaConvenio, convenio.con_complcobranca as complementoCobrancaConvenio,  ");
            buf.append("convenio.con_endcobranca as enderecoCobrancaConvenio, convenio.con_fax as faxConvenio, ");
            buf.append("convenio.con_numeroendcobranca as numeroEnderecoCobrancaConvenio, convenio.con_tipologradouroendcobranca as tipoLogradouroCobrancaConvenio, ");
            buf.append("convenio.con_fone as foneConvenio, convenio.con_valorfilme as valorFilmeConvenio,  ");
            buf.append("convenio.con_valorch as valorCHConvenio, convenio.con_site as siteConvenio, ");
            buf.append("convenio.con_email2 as email2Convenio, convenio.con_email1 as email1Convenio,  ");
            buf.append("convenio.con_tpcalcch as tipoCalculoCHConvenio, convenio.con_inscmunic as inscricaoMunicipalConvenio,  ");
            buf.append("convenio.con_bonus as percentualBonusConvenio, convenio.con_senhaweb as senhaWebConvenio,  ");
            buf.append("convenio.con_acrescimo as percentualAcrescimoConvenio, ");
            buf.append("convenio.con_proibidoweb as proibidoWebConvenio, convenio.con_validadeguia as obrigaValidadeGuiaConvenio,  ");
            buf.append("convenio.con_codigoguia as obrigaGuiaConvenio, convenio.con_diasvalidade as diasValidadeGuia,  ");
            buf.append("convenio.con_ordemfatura as ordemFaturaConvenio, convenio.con_cobrmaterial as cobrarMateriaisConvenio, ");
            buf.append("prioridade.pri_codigo as codigoPrioridade, prioridade.pri_descricao as descricaoPrioridade, ");
            buf.append("tabela.tpe_codigo as codigoTabela, tabela.tpe_descricao as descricaoTabela,  ");
            buf.append("tabela.tpe_valorch as valorCHTabela, tabela.tpe_moeda as moedaTabela, ");
            buf.append("cidconvenio.cid_codigo as codigoCidadeConvenio, cidconvenio.cid_nome as descricaoCidadeConvenio,  ");
            buf.append("cidconvenio.cid_uf as estadoCidadeConvenio, ");
            buf.append("baiconvenio.bai_codigo as codigoBairroConvenio, baiconvenio.bai_descricao as descricaoBairroConvenio, ");
            buf.append("layout.lay_codigo as codigoModelo, layout.lay_descricao as descricaoModelo, ");
            buf.append("medico.med_conselho as conselhoMedico, medico.med_crm as crmMedico, medico.med_uf as ufMedico, medico.med_nome as nomeMedico,  ");
            buf.append("medico.med_abrev as abreviaturaMedico, ");
            buf.append("medico.med_tipo as tipoMedico,  ");
            buf.append("medico.med_comissao as comissaoMedico, medico.med_cep as cepMedico, medico.med_complemento as complementoMedico,  ");
            buf.append("medico.med_endereco as enderecoMedico, medico.med_celular as celularMedico, medico.med_fax as faxMedico,  ");
            buf.append("medico.med_tipologradouroendereco as tipoLogradouroMedico, medico.med_numeroendereco as numeroEnderecoMedico, ");
            buf.append("medico.med_fone as foneMedico, medico.med_email as emailMedico, medico.med_site as siteMedico, medico.med_senhaweb as senhaWebMedico, ");
            buf.append("cidmedico.cid_codigo as codigoCidadeMedico, cidmedico.cid_nome as descricaoCidadeMedico, cidmedico.cid_uf as estadoCidadeMedico,  ");
            buf.append("baimedico.bai_codigo as codigoBairroMedico, baimedico.bai_descricao as descricaoBairroMedico, ");
            // est_codigo is taken from the requisition itself rather than from estacoes, so the
            // code is present even when the left join to estacoes finds no row.
            buf.append("a.est_codigo as codigoEstacao, estacoes.est_descricao as descricaoEstacao, ");
            buf.append("a.req_descricaoproduto as descricaoProdutoRequisicao, ");
            buf.append("a.req_datafabricacao as dataFabricacaoProdutoRequisicao, ");
            buf.append("a.req_numeroregistroproduto as numeroRegistroProdutoRequisicao, ");
            buf.append("a.req_temperaturacoletaproduto as temperaturaColetaProdutoRequisicao, ");
            buf.append("a.req_numeroloteproduto as numeroLoteProdutoRequisicao, ");
            buf.append("a.req_datavalidade as dataValidadeProdutoRequisicao, ");
            buf.append("a.req_marcaproduto as marcaProdutoRequisicao, ");
            buf.append("a.req_lacreproduto as lacreProdutoRequisicao, ");
            buf.append("a.req_lacreprodutocontra as lacreContraProvaProdutoRequisicao, ");
            buf.append("a.req_lacreprodutocontraempresa as lacreContraProvaEmpresaProdutoRequisicao, ");
            buf.append("a.req_doctoreferenciaproduto as documentoReferenciaProdutoRequisicao, ");
            buf.append("a.req_temperaturarecebimento as temperaturaRecebimentoProdutoRequisicao, ");
            buf.append("a.req_sanitariasproduto as caracteristicasSanitariasProdutoRequisicao, ");
            buf.append("a.req_condicoesambproduto as condicoesAmbientaisProdutoRequisicao, ");
            buf.append("a.req_procedimentocoletaproduto as procedimentoColetaProdutoRequisicao, ");
            buf.append("a.req_tiporecebimentoproduto as tipoRecebimentoProdutoRequisicao, ");
            buf.append("a.req_partidaproduto as partidaProdutoRequisicao, ");
            buf.append("a.req_qtdeamostraproduto as qtdeAmostrasProdutoRequisicao, ");
            buf.append("a.req_qtdeunidadeproduto as qtdeUnidadeProdutoRequisicao, ");
            buf.append("a.unm_codigo as codigoUnidadeProdutoRequisicao, ");
            buf.append("unidademedida.unm_descricao as descricaoUnidadeProdutoRequisicao, ");
            buf.append("a.emb_codigo as codigoEmbalagemProdutoRequisicao, ");
            buf.append("emb.emb_descricao as descricaoEmbalagemProdutoRequisicao, ");
            // Responsible-person data has two sources. The patient contact named by a.pco_codigo
            // fills the underscore-suffixed aliases, and the entity named by a.ent_codigo fills
            // the plain ones. Either set is null when its left join finds nothing.
            buf.append("paccontatos.pco_nome as nomeResponsavelRequisicao_, ");
            buf.append("paccontatos.pco_cargo as cargoResponsavelRequisicao_, ");
            buf.append("paccontatos.pco_email as emailResponsavelRequisicao_, ");
            buf.append("paccontatos.pco_fone as foneResponsavelRequisicao_, ");
            buf.append("ent.ent_fantasia as nomeResponsavelRequisicao, ");
            buf.append("ent.ent_cargo as cargoResponsavelRequisicao, ");
            buf.append("ent.ent_email as emailResponsavelRequisicao, ");
            buf.append("ent.ent_fone as foneResponsavelRequisicao, ");
            buf.append("paciente.bai_codigocobranca as codigoBairroCobrancaPaciente, ");
            buf.append("baicobranca.bai_descricao as descricaoBairroCobrancaPaciente, ");
            buf.append("paciente.cid_codigocobranca as codigoCidadeCobrancaPaciente, ");
            buf.append("cidcobranca.cid_nome as descricaoCidadeCobrancaPaciente, ");
            buf.append("cidcobranca.cid_uf as estadoCidadeCobrancaPaciente, ");
            buf.append("paciente.pac_razaosocial as razaoSocialPaciente, ");
            buf.append("paciente.pac_cnpj as cnpjPaciente, ");
            buf.append("paciente.pac_ie as inscricaoEstadualPaciente, ");
            buf.append("paciente.pac_proprietario as proprietarioPaciente, ");
            buf.append("paciente.pac_sif as sifPaciente, ");
            buf.append("paciente.pac_enderecocobranca as enderecoCobrancaPaciente, ");
            buf.append("paciente.pac_numeroenderecocobranca as numeroEnderecoCobrancaPaciente, ");
            buf.append("paciente.pac_tipologradouroendcobranca as tipoLogradouroCobrancaPaciente, ");
            buf.append("paciente.pac_complementocobranca as complementoCobrancaPaciente, ");
            buf.append("paciente.pac_cepcobranca as cepCobrancaPaciente, ");
            buf.append("paciente.pac_fonecobranca as foneCobrancaPaciente, ");
            buf.append("paciente.pac_responsavelcobranca as responsavelCobrancaPaciente, ");
            // The gender description comes from identidadegenero rather than from the patient row
            // itself.
            buf.append("idg.ige_descricao as generoPaciente, ");
            buf.append("filial.fil_codigo as codigoFilial, filial.fil_descricao as descricaoFilial, filial.fil_cnpj as cnpjFilial, "
                    + "filial.fil_endereco as enderecoFilial, filial.fil_complemento as complementoFilial, "
                    + "filial.fil_cep as cepFilial, filial.fil_fone as foneFilial, filial.fil_fax as faxFilial, "
                    + "filial.fil_razaosocial as razaoSocialFilial, filial.fil_cnes as CNESFilial, "
                    + "cidadefilial.cid_codigo as codigoCidadeFilial, "
                    + "cidadefilial.cid_nome as descricaoCidadeFilial, "
                    + "cidadefilial.cid_uf as estadoCidadeFilial,"
                    + "bairrofilial.bai_codigo as codigoBairroFilial, "
                    + "bairrofilial.bai_descricao as descricaoBairroFilial ");
            // Inner joins to paciente, convenios, medico, usuario, destino and coletas drop any
            // requisition whose matching row is absent. Every other lookup is a left join and
            // yields nulls instead. Most joins also match fil_codigo, tying each lookup to the
            // requisition's own branch.
            buf.append("from requisicao a ");
            buf.append("join paciente on a.fil_codigo = paciente.fil_codigo and a.pac_codigo = paciente.pac_codigo ");
            buf.append("join convenios convenio on a.fil_codigo = convenio.fil_codigo and a.con_codigo = convenio.con_codigo ");
            // The physician is matched on council, registration number and state together with
            // fil_codigo, not on a single code.
            buf.append("join medico on a.fil_codigo = medico.fil_codigo and a.med_conselho = medico.med_conselho and a.med_crm = medico.med_crm and a.med_uf = medico.med_uf ");
            buf.append("join usuario usrrequisicao on a.usr_codigo = usrrequisicao.usr_codigo ");
            buf.append("left join usuario usrabertura on a.usr_codabertura = usrabertura.usr_codigo ");
            buf.append("left join embalagemproduto emb on a.fil_codigo = emb.fil_codigo and a.emb_codigo = emb.emb_codigo ");
            buf.append("join destino on a.fil_codigo = destino.fil_codigo and a.des_codigo = destino.des_codigo ");
            buf.append("join coletas coleta on a.fil_codigo = coleta.fil_codigo and a.col_codigo = coleta.col_codigo ");
            buf.append("left join alahospital ala on a.fil_codigo = ala.fil_codigo and a.ala_codigo = ala.ala_codigo ");
            buf.append("left join estacoes on a.est_codigo = estacoes.est_codigo ");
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
            buf.append("left join layout on convenio.fil_codigo = layout.fil_codigo and convenio.lay_codigo = layout.lay_codigo ");
            buf.append("left join prioridade on convenio.fil_codigo = prioridade.fil_codigo and convenio.pri_codigo = prioridade.pri_codigo ");
            buf.append("left join tabelaprecoexames tabela on convenio.fil_codigo = tabela.fil_codigo and convenio.tpe_codigo = tabela.tpe_codigo ");
            buf.append("left join unidademedida on a.fil_codigo = unidademedida.fil_codigo and a.unm_codigo = unidademedida.unm_codigo ");
            buf.append("left join pacientescontatos paccontatos on a.fil_codigo = paccontatos.fil_codigo and a.pac_codigo = paccontatos.pac_codigo and a.pco_codigo = paccontatos.pco_codigo ");
            buf.append("left join entidade ent on a.fil_codigo = ent.fil_codigo and a.ent_codigo = ent.ent_codigo ");
            buf.append("left join cidades cidcobranca on paciente.fil_codigo = cidcobranca.fil_codigo and paciente.cid_codigocobranca = cidcobranca.cid_codigo ");
            buf.append("left join bairro baicobranca on paciente.fil_codigo = baicobranca.fil_codigo and paciente.bai_codigocobranca = baicobranca.bai_codigo ");
            // coalesce maps a null pac_genero to 0, so patients without a gender still join to an
            // identidadegenero row with code 0 if one exists.
            buf.append("left join identidadegenero idg on coalesce(paciente.pac_genero, 0) = idg.ige_codigo ");
            // The filial join and its city and neighbourhood joins are all left joins, so a
            // requisition without a filial row still appears, with null filial columns.
            buf.append("left join filiais_postocoleta filial on a.fil_codigo = filial.fil_codigo left join cidades cidadefilial on filial.fil_codigo = cidadefilial.fil_codigo and filial.cid_codigo = cidadefilial.cid_codigo "
                    + "left join bairro bairrofilial on filial.fil_codigo = bairrofilial.fil_codigo and filial.bai_codigo = bairrofilial.bai_codigo ");
            // Every branch below writes a filial condition right after "where", which is why each
            // later condition can begin with " and".
            buf.append("where ");

            // filial stays null when filtering by filial is not allowed or nothing is selected.
            // The null is checked again when building the report variables, where it falls back to
            // Variaveis.filialPadrao.
            String[] filial = null;
            // When this returns true, no user choice is read and the query is limited to the
            // default branch. The FILTRO_FILIAL widget was never created in that case.
            if (naoPermiteFiltrarFilial()) {
                buf.append(" a.fil_codigo = ").append(Variaveis.filialPadrao);
            } else {
                // Reads the values at index 0, the first column listed for this filter in the
                // constructor. A null result means no selection. Example: picking branches 1 and 3
                // produces " a.fil_codigo in (1, 3)".
                filial = getSelecionadosFiltro(FILTRO_FILIAL, 0);
                if (filial != null) {
                    buf.append(" a.fil_codigo in (");
                    // The separator is appended after every element but the last, so the list has
                    // no trailing comma. The same pattern repeats for each multi-value filter
                    // below.
                    for (int i = 0; i < filial.length; i++) {
                        buf.append(filial[i]);
                        if (i < filial.length - 1) {
                            buf.append(", ");
                        }
                    }
                    buf.append(")");
                } else {
                    buf.append(" a.fil_codigo = ").append(Variaveis.filialPadrao);
                }
            }

            if (getFiltroCheck(FILTRO_NAO_DEVE_APRESENTAR_SEM_MATERIAL)) {
                buf.append(" and (select todosExamesNaSituacao(a.fil_codigo, a.req_codigo, 'F') = false) ");
            }

            // Insurer codes are written unquoted; codes 2 and 7 give " and convenio.con_codigo in
            // (2, 7)". With no selection the insurer is not restricted.
            String[] convenio = getSelecionadosFiltro(FILTRO_CONVENIO, 0);
            if (convenio != null) {
                buf.append(" and convenio.con_codigo in (");
                for (int i = 0; i < convenio.length; i++) {
                    buf.append(convenio[i]);
                    if (i < convenio.length - 1) {
                        buf.append(", ");
                    }
                }
                buf.append(")");
            }

            // Requisitions marked req_excluida are never listed, whatever the other filters say.
            buf.append(" and a.req_excluida = false ");
            // With the box ticked, the balance test is not applied, so a fully paid requisition
            // still appears if req_deveguia is true. Unticked, a requisition with req_total 150
            // and req_totpago 100 qualifies, while one with 150 and 150 does not.
            if (getFiltroCheck(FILTRO_DEVE_GUIA)) {
                buf.append(" and a.req_deveguia = true ");
            } else {
                buf.append(" and a.req_total > a.req_totpago ");
            }
            // Station codes are written unquoted, like the insurer codes.
            String[] estacao = getSelecionadosFiltro(FILTRO_ESTACAO, 0);
            if (estacao != null) {
                buf.append(" and a.est_codigo in (");
                for (int i = 0; i < estacao.length; i++) {
                    buf.append(estacao[i]);
                    if (i < estacao.length - 1) {
                        buf.append(", ");
                    }
                }
                buf.append(")");
            }

            // User, destination and collection codes are wrapped in single quotes; users u1 and u2
            // give " and a.usr_codigo in ('u1', 'u2')".
            String[] usuario = getSelecionadosFiltro(FILTRO_USUARIO, 0);
            if (usuario != null) {
                buf.append(" and a.usr_codigo in (");
                for (int i = 0; i < usuario.length; i++) {
                    buf.append("'");
                    buf.append(usuario[i]);
                    buf.append("'");
                    if (i < usuario.length - 1) {
                        buf.append(", ");
                    }
                }
                buf.append(")");
            }

            String[] destino = getSelecionadosFiltro(FILTRO_DESTINO, 0);
            if (destino != null) {
                buf.append(" and a.des_codigo in (");
                for (int i = 0; i < destino.length; i++) {
                    buf.append("'");
                    buf.append(destino[i]);
                    buf.append("'");
                    if (i < destino.length - 1) {
                        buf.append(", ");
                    }
                }
                buf.append(")");
            }

            String[] coleta = getSelecionadosFiltro(FILTRO_COLETA, 0);
            if (coleta != null) {
                buf.append(" and a.col_codigo in (");
                for (int i = 0; i < coleta.length; i++) {
                    buf.append("'");
                    buf.append(coleta[i]);
                    buf.append("'");
                    if (i < coleta.length - 1) {
                        buf.append(", ");
                    }
                }
                buf.append(")");
            }

            // Dates are written as MM/dd/yyyy inside quotes, and both bounds compare req_data
            // inclusively. A missing or rejected date leaves that side of the range open.
            if (Funcoes.verificaData(getFiltroData(FILTRO_DATA_INICIAL))) {
                buf.append(" and a.req_data >= '");
                buf.append(Funcoes.formataData("MM/dd/yyyy", getFiltroData(FILTRO_DATA_INICIAL)));
                buf.append("'");
            }

            if (Funcoes.verificaData(getFiltroData(FILTRO_DATA_FINAL))) {
                buf.append(" and a.req_data <= '");
                buf.append(Funcoes.formataData("MM/dd/yyyy", getFiltroData(FILTRO_DATA_FINAL)));
                buf.append("'");
            }

            // Rows are always grouped by filial first. The chosen label decides the keys that
            // follow, and each ends with req_codigo as a tie-breaker.
            buf.append(" order by a.fil_codigo, ");

            // ordem[1], "Data + Hora", sorts by req_datarequisicao, while the date filters above
            // test req_data.
            if (getFiltroCombo(FILTRO_ORDEM).equals(ordem[1])) {
                buf.append("a.req_datarequisicao, a.req_codigo");
            } else if (getFiltroCombo(FILTRO_ORDEM).equals(ordem[2])) {
                // upper() makes the patient-name sort ignore letter case.
                buf.append("upper(paciente.pac_nome), a.req_codigo");
            } else if (getFiltroCombo(FILTRO_ORDEM).equals(ordem[3])) {
                buf.append("a.est_codigo, a.req_codigo");
            } else if (getFiltroCombo(FILTRO_ORDEM).equals(ordem[4])) {
                buf.append("a.usr_codigo, a.req_codigo");
            } else if (getFiltroCombo(FILTRO_ORDEM).equals(ordem[5])) {
                // "Estação + Usuário" sorts by station, then user, then requisition code.
                buf.append("a.est_codigo, a.usr_codigo, a.req_codigo");
            } else {
                // Reached for "Código" and for any label not matched above.
                buf.append("a.req_codigo ");
            }

            // If the first next() is false, nothing is rendered: the user gets a warning and the
            // print button is re-enabled.
            rs = Conexao.executeQuery(st, buf.toString());
            if (rs.next()) {
                // The model is created only once a first row is confirmed, with its columns named
                // by campos.
                ModeloGridTable modelo = new ModeloGridTable(campos);
                do {
                    // A new array per row, indexed in campos order so each value lands under its
                    // own column.
                    Object[] o = new Object[campos.length];
                    for (int i = 0; i < campos.length; i++) {
                        // Coded columns are turned into display text by the Tipos helpers before
                        // entering the grid. Every name not matched by a branch is copied as
                        // getObject returns it.
                        if (campos[i].equals("tipoMedico")) {
                            o[i] = Tipos.tipoMedico(rs.getString("tipoMedico"));
                        } else if (campos[i].equalsIgnoreCase("tipoLogradouroPaciente")
                                || campos[i].equalsIgnoreCase("tipoLogradouroCobrancaPaciente")
                                || campos[i].equalsIgnoreCase("tipoLogradouroConvenio")
                                || campos[i].equalsIgnoreCase("tipoLogradouroCobrancaConvenio")
                                || campos[i].equalsIgnoreCase("tipoLogradouroMedico")) {
                            o[i] = Tipos.tipoLogradouroDescricao(rs.getString(campos[i]));
                        } else if (campos[i].equals("anomesIdadeRequisicao")
                                || campos[i].equals("anomesIdadePaciente")
                                || campos[i].equals("tipoIdadeMinimaExame")
                                || campos[i].equals("tipoIdadeMaximaExame")) {
                            // tipoIdade converts the age-unit columns of both the requisition and
                            // the patient.
                            o[i] = Tipos.tipoIdade(rs.getString(campos[i]));
                        } else if (campos[i].equals("sexoPaciente")
                                || campos[i].equals("sexoExame")) {
                            o[i] = Tipos.tipoSexo(rs.getString(campos[i]));
                        } else if (campos[i].equals("situacaoExameRequisicao")) {
                            o[i] = Tipos.tipoSituacaoExame(rs.getString(campos[i]));
                        } else if (campos[i].equals("corPaciente")) {
                            o[i] = Tipos.tipoCor(rs.getString(campos[i]));
                        } else if (campos[i].equals("estadoCivilPaciente")) {
                            o[i] = Tipos.tipoEstadoCivil(rs.getString(campos[i]));
                        } else if (campos[i].equalsIgnoreCase("fumantePaciente")) {
                            // The smoker and diabetic flags share one conversion,
                            // tipoFumanteDiabetico.
                            o[i] = Tipos.tipoFumanteDiabetico(rs.getString("fumantePaciente"));
                        } else if (campos[i].equalsIgnoreCase("diabeticoPaciente")) {
                            o[i] = Tipos.tipoFumanteDiabetico(rs.getString("diabeticoPaciente"));
                        } else if (campos[i].equals("tipoPagamentoConvenio")) {
                            // The same tipoPagamento conversion serves the insurer payment type
                            // here and the requisition's last payment type further down.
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
                    // Lines are appended in result-set order, so the grid keeps the ORDER BY
                    // chosen above.
                    modelo.addLine(o);
                } while (rs.next());

                // The builder is cleared and reused, first for the layout query and then for each
                // report variable.
                buf.delete(0, buf.length());
                // The layout is looked up by the same code this form uses for access. Without a
                // matching row the collected data is not shown, and only the print button is
                // re-enabled.
                buf.append("select rel_xml from relatoriosistema where rel_codigo = ");
                buf.append(getModuloAcesso());
                rs = Conexao.executeQuery(st, buf.toString());

                // rs now refers to the layout query; the data rows were already copied into
                // modelo.
                if (rs.next()) {
                    // The printer name comes from the local parameter impressoraRelatorio. The
                    // report is previewed inside panelCentro at half zoom rather than sent
                    // straight to the printer.
                    Gerador gerador = new Gerador(ParametrosLocais.getParametro("impressoraRelatorio"));
                    gerador.setPai(panelCentro);
                    gerador.setPreVisualizar(true);
                    gerador.setZoomPreVisualizar(0.5f);
                    // Closing the preview empties panelCentro and re-enables printing. This is the
                    // only re-enable on the successful path.
                    gerador.setAcaoFechar(new Runnable() {
                        @Override
                        public void run() {
                            panelCentro.removeAll();
                            panelCentro.repaint();
                            habilitaBotaoImprimir(true);
                        }
                    });

                    // The report variables echo the filters so the layout can show them: the order
                    // label, both check boxes and both dates exactly as read from the widgets.
                    Map<String, Object> var = new HashMap<String, Object>();
                    var.put(FILTRO_ORDEM, getFiltroCombo(FILTRO_ORDEM));
                    var.put(FILTRO_DEVE_GUIA, getFiltroCheck(FILTRO_DEVE_GUIA));
                    var.put(FILTRO_DATA_INICIAL, getFiltroData(FILTRO_DATA_INICIAL));
                    var.put(FILTRO_DATA_FINAL, getFiltroData(FILTRO_DATA_FINAL));
                    var.put(FILTRO_NAO_DEVE_APRESENTAR_SEM_MATERIAL, getFiltroCheck(FILTRO_NAO_DEVE_APRESENTAR_SEM_MATERIAL));

                    buf.delete(0, buf.length());
                    // The default branch code is used when nothing was chosen or filtering is not
                    // allowed, so this variable is never empty.
                    if (filial != null) {
                        for (int i = 0; i < filial.length; i++) {
                            buf.append(filial[i]);
                            if (i < filial.length - 1) {
                                buf.append(", ");
                            }
                        }
                    } else {
                        buf.append(Variaveis.filialPadrao);
                    }
                    var.put(FILTRO_FILIAL, buf.toString());

                    // The remaining lists become comma-joined strings without quotes; stations 4
                    // and 9 give "4, 9". A filter with no selection yields an empty string under
                    // its key rather than a missing key.
                    buf.delete(0, buf.length());
                    if (convenio != null) {
                        for (int i = 0; i < convenio.length; i++) {
                            buf.append(convenio[i]);
                            if (i < convenio.length - 1) {
                                buf.append(", ");
                            }
                        }
                    }
                    var.put(FILTRO_CONVENIO, buf.toString());

                    buf.delete(0, buf.length());
                    if (estacao != null) {
                        for (int i = 0; i < estacao.length; i++) {
                            buf.append(estacao[i]);
                            if (i < estacao.length - 1) {
                                buf.append(", ");
                            }
                        }
                    }
                    var.put(FILTRO_ESTACAO, buf.toString());

                    buf.delete(0, buf.length());
                    if (usuario != null) {
                        for (int i = 0; i < usuario.length; i++) {
                            buf.append(usuario[i]);
                            if (i < usuario.length - 1) {
                                buf.append(", ");
                            }
                        }
                    }
                    var.put(FILTRO_USUARIO, buf.toString());

                    buf.delete(0, buf.length());
                    if (destino != null) {
                        for (int i = 0; i < destino.length; i++) {
                            buf.append(destino[i]);
                            if (i < destino.length - 1) {
                                buf.append(", ");
                            }
                        }
                    }
                    var.put(FILTRO_DESTINO, buf.toString());

                    buf.delete(0, buf.length());
                    if (coleta != null) {
                        for (int i = 0; i < coleta.length; i++) {
                            buf.append(coleta[i]);
                            if (i < coleta.length - 1) {
                                buf.append(", ");
                            }
                        }
                    }
                    var.put(FILTRO_COLETA, buf.toString());

                    // Runs the layout stored in rel_xml with the filled grid model and the
                    // variables. revalidate then refreshes panelCentro, which was set as the
                    // generator's parent.
                    gerador.executar(rs.getString("rel_xml"), modelo, var);
                    panelCentro.revalidate();
                } else {
                    habilitaBotaoImprimir(true);
                }
            } else {
                // This warning appears only when the data query returns no rows.
                Funcoes.mensagem(this, "Não há dados para imprimir.", Funcoes.MENSAGEM_AVISO);
                habilitaBotaoImprimir(true);
            }

            // Both queries share rs and st, so they are closed once, after the layout has been
            // handed to the generator.
            rs.close();
            Conexao.fecharStatement(st);
        } catch (Exception ex) {
            // Any failure in building, querying or rendering is reported with its message and
            // stack trace. The button is re-enabled so the report can be run again.
            ErrorLogger.mostraMensagem(this, ex.getMessage(), ex.getStackTrace());
            habilitaBotaoImprimir(true);
        }
        // Runs after both the normal path and the caught-exception path.
        this.setCursor(Cursor.getDefaultCursor());
    }

    /**
     * Parsed from a string with a leading zero, so the value is 840102500. It is static, so it can
     * be called without an instance, and it is used as both the access module and the
     * relatoriosistema key.
     */
    public static long getModuloAcesso() {
        return Long.parseLong("0840102500");
    }

    /**
     * Configuration module code, parsed the same way to 840102501.
     */
    private long getModuloConfigurar() {
        return Long.parseLong("0840102501");
    }

    /**
     * Code of the permission checked by naoPermiteFiltrarFilial; it parses to 840102502.
     */
    public static long getModuloAcessoNaoPermiteFiltrarFilial() {
        return Long.parseLong("0840102502");
    }

    /**
     * Returns what Acesso.getAcesso reports for that code. True hides the filial filter in the
     * constructor and pins the query to Variaveis.filialPadrao. It is called both at construction
     * and at every print, and each call gets its own answer.
     */
    public boolean naoPermiteFiltrarFilial() {
        return Acesso.getAcesso(getModuloAcessoNaoPermiteFiltrarFilial());
    }
}
