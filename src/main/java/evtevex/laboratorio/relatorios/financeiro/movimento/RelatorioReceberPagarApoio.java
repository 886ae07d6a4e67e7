/*
 * Builds and previews a report of paid-off receivable and payable titles that are tied to a
 * supported (apoiado) convenio. The constructor defines the filter panel. When the user prints,
 * imprimirPressionado turns the filter values into one SQL query over titles joined to their
 * baixas. It copies each result row into a grid model, converting codes to descriptions and adding
 * signed values. It then runs one extra query per row to fill in the payment columns, loads the
 * report layout stored under the access module code, and hands the model plus a parameter map of
 * the filter values to Gerador for preview.
 */
package evtevex.laboratorio.relatorios.financeiro.movimento;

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
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Map;

/**
 * Classe para gerar relatório de Contas a Pagar e Receber Baixadas por Apoio
 */
public class RelatorioReceberPagarApoio extends FrmRelPadrao implements ImprimirRelatorioListener {

    /**
     * Sort options shown in the Ordem combo. The first five line up by index with
     * CAMPOSBANCOORDEM. The sixth, "Cadastro", has no database column; the print method handles it
     * with an in-memory sort instead.
     */
    private final String[] ordem = {"Documento", "Código", "Data + Hora", "Usuário", "Vencimento", "Cadastro"};
    /**
     * Database columns for the Ordem combo, indexed by the combo's selected index. With only five
     * entries, index 5 ("Cadastro") must never reach the lookup at the ORDER BY step.
     */
    private final String[] CAMPOSBANCOORDEM = {"rpg_numerodocumento", "rpg_codigo", "rpg_dataHora", "usr_codigo", "rpg_vencimento"};
    /**
     * Grouping order options. Index 0 sorts groups by fantasiaCadastro, and any other choice sorts
     * by codigoCadastro.
     */
    private final String[] ordemAgrupamento = {"Nome/Fantasia", "Código"};
    /**
     * Type combo entries. The print method relies on this order: index 1 is the description of "P"
     * and index 2 is the description of "R".
     */
    private final String[] tipo = {"Todos",
            Tipos.tipoReceberPagar("P"),
            Tipos.tipoReceberPagar("R")};
    private final String[] tipoCadastro = {"Todos",
            Tipos.tipoCadastro("U"),
            Tipos.tipoCadastro("F"),
            Tipos.tipoCadastro("C"),
            Tipos.tipoCadastro("R"),
            Tipos.tipoCadastro("P"),
            Tipos.tipoCadastro("O")};
    private final String[] tipoDocumento = {"Todos",
            Tipos.tipoDocumento("B"),
            Tipos.tipoDocumento("D"),
            Tipos.tipoDocumento("C"),
            Tipos.tipoDocumento("A")};
    /**
     * Date field labels for the Campo Data combo, parallel by index to CAMPOSDATABANCO. For
     * example, index 1 "Competência" filters on rpg_competencia.
     */
    private final String[] CAMPOSDATA = {"Vencimento", "Competência", "Cadastro"};
    private final String[] CAMPOSDATABANCO = {"rpg_vencimento", "rpg_competencia", "rpg_datahora"};
    /**
     * These keys name the filter widgets and are reused as keys in the parameter map passed to the
     * report generator, so a layout reads the same names.
     */
    private final String FILTRO_FILIAL = "filtroFilial";
    private final String FILTRO_USUARIO = "filtroUsuario";
    private final String FILTRO_DATA_INI = "filtroDataInicial";
    private final String FILTRO_DATA_FIM = "filtroDataFinal";
    private final String FILTRO_ORDEM = "filtroOrdemRelatorio";
    private final String FILTRO_TIPO = "filtroTipo";
    private final String FILTRO_TIPO_DOCUMENTO = "filtroTipoDocumento";
    private final String FILTRO_NUMERO_DOCUMENTO = "filtroNumeroDocumento";
    private final String FILTRO_VALOR_INICIAL = "filtroValorInicial";
    private final String FILTRO_VALOR_FINAL = "filtroValorFinal";
    private final String FILTRO_CONVENIO = "filtroConvenio";
    private final String FILTRO_PACIENTE = "filtroPaciente";
    private final String FILTRO_ORDEM_AGRUPAMENTO = "filtroOrdemAgrupamento";
    private final String FILTRO_CAMPO_DATA = "filtroCampoData";
    /**
     * Aliases for the registrant (patient or convenio) columns. They are appended after the report
     * fields to form the full column list.
     */
    private static final String[] camposCadastros = new String[] {
        "codigoCadastro",
        "fantasiaCadastro",
        "razaoSocialCadastro",
        "foneCadastro",
        "enderecoCadastro",
        "numeroEnderecoCadastro",
        "faxCadastro",
        "complementoCadastro",
        "cepCadastro",
        "codigoCidadeCadastro",
        "nomeCidadeCadastro"
    };
    /**
     * Report field names, starting with the shared branch fields from Constantes. Each name must
     * match a SELECT alias or a column filled in code, because rows are built by looking up these
     * names in the result set and in the grid model.
     */
    private static final String[] camposRelatorio = ArraysUtil.concatenar(Constantes.CAMPOS_FILIAL, new String[]{
        "codigoReceberPagar",
        "dataHoraReceberPagar",
        "dataVencimentoReceberPagar",
        "valorReceberPagar",
        "tipoJurosReceberPagar",
        "tipoReceberPagar",
        "tipoDocumentoReceberPagar",
        "numeroDocumentoReceberPagar",
        "valorTaxaReceberPagar",
        "numeroParcelaReceberPagar",
        "codigoDocumentoReceberPagar",
        "dataDocumentoReceberPagar",
        "dataProcessamentoReceberPagar",
        "observacaoReceberPagar",
        "tipoCadastroReceberPagar",
        "codigoUsuarioReceberPagar",
        "nomeUsuarioReceberPagar",
        "codigoUsuarioCancelamentoReceberPagar",
        "nomeUsuarioCancelamentoReceberPagar",
        "dataCancelamentoReceberPagar",
        "situacaoReceberPagar",
        "valorJuroReceberPagar",
        "valorMultaReceberPagar",
        "valorComTaxaReceberPagar",
        "valorAcrescimoReceberPagar",
        "valorDescontoReceberPagar",
        "percentualMultaReceberPagar",
        "percentualJuroReceberPagar",
        "percentualAcrescimoReceberPagar",
        "percentualDescontoReceberPagar",
        "codigoSerie",
        "descricaoSerie",
        "valorIrrfReceberPagar",
        "percentualIrrfReceberPagar",
        "valorIssReceberPagar",
        "percentualIssReceberPagar",
        "valorPisReceberPagar",
        "percentualPisReceberPagar",
        "valorCsllReceberPagar",
        "percentualCsllReceberPagar",
        "valorCofinsReceberPagar",
        "percentualCofinsReceberPagar",
        "valorInssReceberPagar",
        "percentualInssReceberPagar",
        "dataCompetenciaReceberPagar",
        "valorImpostosReceberPagar",
        "valorTaxaTotalReceberPagar",
        "valorTotalReceberPagarComSinal",
        "valorReceberPagarComSinal",
        "valorImpostosReceberPagarComSinal",
        "valorTaxaTotalReceberPagarComSinal",
        "valorDescontoReceberPagarComSinal",
        "numeroNotaFiscal",
        "situacaoNotaFiscal",
        "serieNotaFiscal",
        "descricaoFormaPgto",
        "valorTotalReceberPagar",
        "valorIpiReceberPagar",
        "valorIcmsReceberPagar",
        "percentualIpiReceberPagar",
        "percentualIcmsReceberPagar",
        "qtdeTitulosBaixa",
        "valorSomatorioBaixaComSinal",
        "valorTotalBaixa",
        "valorTotalBaixaComSinal",
        "jurosSomatorioPagamento",
        "codigoFilialBaixa",
        "codigoBaixa",
        "dataPagamento",
        "descontoSomatorioPagamento",
        "valorSomatorioPagamentoComSinal",
        "detalheTodosPagamentos",
        "jurosPagamento",
        "valorPagamentoComSinal",
        "valorPagamento",
        "descontoPagamento",
        "tipoBaixa",
        "tipoLogradouroCadastro"
    });
    /**
     * Full column list in grid-model order. The same list is handed to the configurator, so the
     * layout designer sees exactly the fields the model carries.
     */
    private static final String campos[] = ArraysUtil.concatenar(camposRelatorio, camposCadastros);

    /**
     * Construtor da classe.
     */
    public RelatorioReceberPagarApoio() {
        super();

        // Sets the title, the subtitle and the preview image shown in the header of the report
        // screen.
        montaBarraDescricao("Relatório de Receber/Pagar Baixados por Apoio",
            "Listagem das contas a Pagar e Receber Baixados por Apoio",
            "relatorios/rel_financeiro_movimento_recpag_apoio.jpg");

        // Registers this frame as its own print listener, so pressing print in the inherited frame
        // calls imprimirPressionado.
        adicionaRelatorioListener((ImprimirRelatorioListener) this);

        // Branch picker over filiais_postocoleta. When nothing is selected, the query falls back
        // to Variaveis.filialPadrao.
        adicionaItemFiltro(FILTRO_FILIAL, "Filial", "filiais_postocoleta", "", 1,
            new String[]{"fil_codigo", "fil_descricao"}, new String[]{"Código", "Descrição"}, new int[]{70, 0});

        // User picker limited to active users. The selected codes are matched against the user who
        // registered the title.
        adicionaItemFiltro(FILTRO_USUARIO, "Usuário", "usuario", " usr_inativo = false ", 1, new String[]{"usr_codigo", "usr_nome"},
            new String[]{"Código", "Nome"}, new int[]{70, 0});

        // Convenio picker restricted to the default branch and to convenios flagged con_apoiado,
        // which matches the apoiado condition applied in the query.
        adicionaItemFiltro(FILTRO_CONVENIO, "Convênio", "convenios", "fil_codigo = " + Variaveis.filialPadrao + " and con_apoiado = true ", 1, new String[]{"con_codigo", "con_fantasia"},
            new String[]{"Código", "Nome Fantasia"}, new int[]{70, 0});

        // Advanced patient picker for the default branch with code, name and social name columns.
        // Its selections are OR-ed with the convenio selections.
        adicionaItemFiltroAvancado(FILTRO_PACIENTE, "Paciente", "paciente", "fil_codigo = " + Variaveis.filialPadrao, 2, new String[]{"pac_codigo", "pac_nome", "pac_nomesocial"},
                                   new String[]{"Código", "Nome", "Nome Social"}, new int[]{70, 0, 0}, false, new int[]{70, 0, 0});

        // Date field combo starting at index 0, so dates filter on rpg_vencimento unless the user
        // changes it.
        adicionaFiltroCombo(FILTRO_CAMPO_DATA, "Campo Data:", CAMPOSDATA, 0);
        adicionaFiltroData(FILTRO_DATA_INI, "Data inicial:");
        adicionaFiltroData(FILTRO_DATA_FIM, "Data final:");
        adicionaFiltroTexto(FILTRO_NUMERO_DOCUMENTO, "Número Doc:", 0);
        adicionaFiltroDecimal(FILTRO_VALOR_INICIAL, "Valor Inicial:", 0);
        adicionaFiltroDecimal(FILTRO_VALOR_FINAL, "Valor Final:", 0);
        adicionaFiltroCombo(FILTRO_TIPO, "Tipo:", tipo, 0);
        adicionaFiltroCombo(FILTRO_TIPO_DOCUMENTO, "Tipo Doc:", tipoDocumento, 0);
        adicionaFiltroCombo(FILTRO_ORDEM, "Ordem:", ordem, 0);
        adicionaFiltroCombo(FILTRO_ORDEM_AGRUPAMENTO, "Ordem Agrup.:", ordemAgrupamento, 0);

        // Module codes tie the screen to its access permission and to its stored layout
        // configuration; the configurator receives the full field list.
        setModuloConfigurar(getModuloConfigurar());
        setModuloAcesso(getModuloAcesso());
        setCamposConfigurador(campos);
    }

    /**
     * Imprimir/gerar Relatório.
     */
    public void imprimirPressionado() {
        // Shows the wait cursor for the whole run. It is reset only at the end of the method,
        // after the finally block.
        setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

        /**
         * Conexão Principal.
         */
        Statement st = Conexao.getStatement();

        Statement st2 = Conexao.getStatement();

        try {
            StringBuilder buf = new StringBuilder();
            // Main query: one row per title and baixa pair. Every column carries an alias equal to
            // a name in campos, so the copy loop can read values by name.
            buf.append("select a.rpg_valor as valorReceberPagar, ");
            buf.append("       a.rpg_taxa as valorTaxaReceberPagar, ");
            buf.append("       a.rpg_valortotal as valorTotalReceberPagar, ");
            buf.append("			 a.rpg_valoracrescimo as valorAcrescimoReceberPagar, ");
            // A missing discount becomes 0, so the signed discount computed later never starts
            // from null.
            buf.append("       COALESCE(a.rpg_valordesconto, 0) as valorDescontoReceberPagar, ");
            buf.append("       a.rpg_codigo as codigoReceberPagar, ");
            buf.append("       a.rpg_datahora as dataHoraReceberPagar,  a.rpg_competencia as dataCompetenciaReceberPagar, ");
            buf.append("       a.rpg_vencimento as dataVencimentoReceberPagar,");
            buf.append("       a.rpg_tipojuros as tipoJurosReceberPagar, ");
            buf.append("       a.rpg_tipo as tipoReceberPagar,  ");
            buf.append("       a.rpg_tipodocumento as tipoDocumentoReceberPagar, ");
            buf.append("       a.rpg_numerodocumento as numeroDocumentoReceberPagar, ");
            buf.append("       a.rpg_parcela as numeroParcelaReceberPagar, ");
            buf.append("       a.rpg_codigodocumento as codigoDocumentoReceberPagar, ");
            buf.append("       a.rpg_datadocumento as dataDocumentoReceberPagar, ");
            buf.append("       a.rpg_dataprocessamento as dataProcessamentoReceberPagar, ");
            buf.append("       a.rpg_obs as observacaoReceberPagar, ");
            buf.append("       a.rpg_tipocadastro as tipoCadastroReceberPagar, ");
            buf.append("       usrrecpag.usr_codigo as codigoUsuarioReceberPagar, ");
            buf.append("       usrrecpag.usr_nome as nomeUsuarioReceberPagar, ");
            buf.append("       usuariocancela.usr_codigo as codigoUsuarioCancelamentoReceberPagar, ");
            buf.append("       usuariocancela.usr_nome as nomeUsuarioCancelamentoReceberPagar, ");
            buf.append("       a.rpg_datacancelado as dataCancelamentoReceberPagar, ");
            buf.append("       a.rpg_situacao as situacaoReceberPagar, ");
            // Plain addition. Under SQL rules, this yields null when either the value or the fee
            // is null.
            buf.append("       a.rpg_valor + a.rpg_taxa as valorComTaxaReceberPagar, ");
            buf.append("       a.rpg_valorjuro as valorJuroReceberPagar, ");
            buf.append("       a.rpg_valormulta as valorMultaReceberPagar, ");
            buf.append("       a.rpg_percentualmulta as percentualMultaReceberPagar, ");
            buf.append("       a.rpg_percentualjuro as percentualJuroReceberPagar, ");
            buf.append("       a.rpg_percentualacrescimo as percentualAcrescimoReceberPagar, ");
            buf.append("       a.rpg_percentualdesconto as percentualDescontoReceberPagar, ");
            buf.append("       a.rpg_ipivalor as valorIpiReceberPagar, ");
            buf.append("       a.rpg_ipipercentual as percentualIpiReceberPagar, ");
            buf.append("       a.rpg_icmsvalor as valorIcmsReceberPagar, ");
            buf.append("       a.rpg_icmspercentual as percentualIcmsReceberPagar, ");
            buf.append("       a.rpg_irrfvalor as valorIrrfReceberPagar, ");
            buf.append("       a.rpg_irrfpercentual as percentualIrrfReceberPagar, ");
            buf.append("       a.rpg_issvalor as valorIssReceberPagar, ");
            buf.append("       a.rpg_isspercentual as percentualIssReceberPagar, ");
            buf.append("       a.rpg_pisvalor as valorPisReceberPagar, ");
            buf.append("       a.rpg_pispercentual as percentualPisReceberPagar, ");
            buf.append("       a.rpg_csllvalor as valorCsllReceberPagar, ");
            buf.append("       a.rpg_csllpercentual as percentualCsllReceberPagar, ");
            buf.append("       a.rpg_cofinsvalor as valorCofinsReceberPagar, ");
            buf.append("       a.rpg_cofinspercentual as percentualCofinsReceberPagar, ");
            buf.append("       a.rpg_inssvalor as valorInssReceberPagar, ");
            buf.append("       a.rpg_insspercentual as percentualInssReceberPagar, ");
            buf.append("       bxa.bxa_quantidadetitulos as qtdeTitulosBaixa, ");
            buf.append("       bxa.bxa_valortotal as valorTotalBaixa, ");
            buf.append("       bxa.fil_codigo as codigoFilialBaixa, ");
            buf.append("       bxa.bxa_codigo as codigoBaixa, ");
            buf.append("       bxa.bxa_tipo as tipoBaixa, ");
            // Signed baixa total, positive for type 'C' and negated for any other type. For
            // example, a total of 200 on a 'D' baixa becomes -200.
            buf.append("       CASE WHEN bxa.bxa_tipo = 'C' THEN bxa.bxa_valortotal ELSE bxa.bxa_valortotal * (-1) END as valorTotalBaixaComSinal, ");
            // If multa, acréscimo or juro is null, it counts as zero in the total.
            buf.append("       COALESCE(a.rpg_valormulta, 0) + COALESCE(a.rpg_valoracrescimo, 0) + COALESCE(a.rpg_valorjuro, 0) as valorTaxaTotalReceberPagar, ");
            buf.append("       a.ser_codigo as codigoSerie, ser.ser_descricao as descricaoSerie, ");
            // Receivables ('R') keep their sign and every other type is negated, so summing these
            // columns nets receipts against payments.
            buf.append("        CASE WHEN a.rpg_tipo = 'R' THEN a.rpg_valortotal ELSE a.rpg_valortotal * (-1) END as valorTotalReceberPagarComSinal, ");
            buf.append("        CASE WHEN a.rpg_tipo = 'R' THEN a.rpg_valor ELSE a.rpg_valor * (-1) END as valorReceberPagarComSinal, ");
            // Tax total. When the title has a nota fiscal, the nota's six tax values are summed;
            // otherwise the title's own. Each missing term counts as 0, and the outer COALESCE
            // turns a null sum into 0.
            buf.append("        COALESCE( ");
            // Taxes come from the linked nota fiscal when there is one, and from the title
            // otherwise. A null term counts as 0 in the sum of the rest.
            buf.append("           (case when a.nfi_codigo is null then ");
            buf.append("                 COALESCE(a.rpg_irrfvalor, 0) + COALESCE(a.rpg_issvalor, 0) + COALESCE(a.rpg_pisvalor, 0) + COALESCE(a.rpg_csllvalor, 0) + COALESCE(a.rpg_cofinsvalor, 0) + COALESCE(a.rpg_inssvalor, 0) ");
            buf.append("            else ");
            buf.append("                 COALESCE(nfi.nfi_irrfvalor, 0) + COALESCE(nfi.nfi_issvalor, 0) + COALESCE(nfi.nfi_pisvalor, 0) + COALESCE(nfi.nfi_csllvalor, 0) + COALESCE(nfi.nfi_cofinsvalor, 0) + COALESCE(nfi.nfi_inssvalor, 0) ");
            buf.append("           end), 0) as valorImpostosReceberPagar, ");
            buf.append("        COALESCE( ");
            buf.append("           (case when a.nfi_codigo is null then ");
            buf.append("                 COALESCE(a.rpg_irrfvalor, 0) + COALESCE(a.rpg_issvalor, 0) + COALESCE(a.rpg_pisvalor, 0) + COALESCE(a.rpg_csllvalor, 0) + COALESCE(a.rpg_cofinsvalor, 0) + COALESCE(a.rpg_inssvalor, 0) ");
            buf.append("            else ");
            buf.append("                 COALESCE(nfi.nfi_irrfvalor, 0) + COALESCE(nfi.nfi_issvalor, 0) + COALESCE(nfi.nfi_pisvalor, 0) + COALESCE(nfi.nfi_csllvalor, 0) + COALESCE(nfi.nfi_cofinsvalor, 0) + COALESCE(nfi.nfi_inssvalor, 0) ");
            // The same tax sum negated for every title regardless of type. For example, taxes of
            // 15 become -15.
            buf.append("           end), 0) * (-1) as valorImpostosReceberPagarComSinal, ");
            buf.append("        COALESCE(a.rpg_valormulta, 0) + COALESCE(a.rpg_valoracrescimo, 0) + COALESCE(a.rpg_valorjuro, 0) as valorTaxaTotalReceberPagar, ");
            buf.append("        case ");
            // Registrant code by registration type: convenio code for 'O', patient code for 'P',
            // and the ent_codigo column for every other type, including unknown ones.
            buf.append("          when a.rpg_tipocadastro = '").append("O").append("' then a.con_codigo ");
            buf.append("          when a.rpg_tipocadastro = '").append("P").append("' then a.pac_codigo ");
            buf.append("          when a.rpg_tipocadastro = '").append("U").append("' then a.ent_codigo ");
            buf.append("          when a.rpg_tipocadastro = '").append("F").append("' then a.ent_codigo ");
            buf.append("          when a.rpg_tipocadastro = '").append("C").append("' then a.ent_codigo ");
            buf.append("          when a.rpg_tipocadastro = '").append("R").append("' then a.ent_codigo ");
            buf.append("          else a.ent_codigo ");
            buf.append("        end as codigoCadastro, ");
            buf.append("        case ");
            // Each registrant descriptive column comes from the patient when the title has a
            // pac_codigo and from the convenio otherwise. The social name stands in as the razão
            // social for patients.
            buf.append("          when a.pac_codigo is not null then pac.pac_nome ");
            buf.append("          else con.con_fantasia ");
            buf.append("        end as fantasiaCadastro, ");
            buf.append("        case ");
            buf.append("          when a.pac_codigo is not null then pac.pac_nomesocial ");
            buf.append("          else con.con_razao ");
            buf.append("        end as razaoSocialCadastro, ");
            buf.append("        case ");
            buf.append("          when a.pac_codigo is not null then pac.pac_fone ");
            buf.append("          else con.con_fone ");
            buf.append("        end as foneCadastro, ");
            buf.append("        case ");
            buf.append("          when a.pac_codigo is not null then pac.pac_endereco ");
            buf.append("          else con.con_endereco ");
            buf.append("        end as enderecoCadastro, ");
            buf.append("        case ");
            buf.append("          when a.pac_codigo is not null then pac.pac_numeroendereco ");
            buf.append("          else con.con_numeroendereco ");
            buf.append("        end as numeroEnderecoCadastro, ");
            buf.append("        case ");
            buf.append("          when a.pac_codigo is not null then pac.pac_tipologradouroendereco ");
            buf.append("          else con.con_tipologradouroendereco ");
            buf.append("        end as tipoLogradouroCadastro, ");
            buf.append("        case ");
            buf.append("          when a.pac_codigo is not null then pac.pac_fax ");
            buf.append("          else con.con_fax ");
            buf.append("        end as faxCadastro, ");
            buf.append("        case ");
            buf.append("          when a.pac_codigo is not null then pac.pac_complemento ");
            buf.append("          else con.con_complemento ");
            buf.append("        end as complementoCadastro, ");
            buf.append("        case ");
            buf.append("          when a.pac_codigo is not null then pac.pac_cep ");
            buf.append("          else con.con_cep ");
            buf.append("        end as cepCadastro, ");
            // Branch header columns, aliased to the names expected from Constantes.CAMPOS_FILIAL.
            buf.append("filial.fil_codigo as codigoFilial, filial.fil_descricao as descricaoFilial, filial.fil_cnpj as cnpjFilial, filial.fil_endereco as enderecoFilial, filial.fil_complemento as complementoFilial, filial.fil_cep as cepFilial, filial.fil_fone as foneFilial, filial.fil_fax as faxFilial, filial.fil_razaosocial as razaoSocialFilial, filial.fil_cnes as CNESFilial, cidadefilial.cid_codigo as codigoCidadeFilial, cidadefilial.cid_nome as descricaoCidadeFilial, cidadefilial.cid_uf as estadoCidadeFilial,bairrofilial.bai_codigo as codigoBairroFilial, bairrofilial.bai_descricao as descricaoBairroFilial ");
            buf.append("from receberpagar a ");
            // Both user joins are outer joins, so titles with no registering or cancelling user
            // still appear with null user columns.
            buf.append("left join usuario usuariocancela on a.usr_codcancelado = usuariocancela.usr_codigo ");
            buf.append("left join usuario usrrecpag on a.usr_codigo = usrrecpag.usr_codigo ");
            buf.append("left join series ser on a.fil_codigo = ser.fil_codigo and a.ser_codigo = ser.ser_codigo ");
            buf.append("left join convenios con on a.fil_codigo = con.fil_codigo and a.con_codigo = con.con_codigo ");
            buf.append("left join paciente pac on a.fil_codigo = pac.fil_codigo and a.pac_codigo = pac.pac_codigo ");
            buf.append("left join notafiscal nfi on (a.fil_codigo = nfi.fil_codigo and a.nfi_codigo = nfi.nfi_codigo) ");
            // Inner joins to baixareceberpagar and baixa. Only titles with at least one baixa are
            // listed, and a title linked to two baixas yields two rows.
            buf.append("join baixareceberpagar brp on (a.fil_codigo = brp.fil_codigo and a.rpg_codigo = brp.rpg_codigo) ");
            buf.append("join baixa bxa on (brp.fil_codigo = bxa.fil_codigo and brp.bxa_codigo = bxa.bxa_codigo) ");
            buf.append("left join motivoscancelamentos motCancBaixa on (bxa.fil_codigo = motCancBaixa.fil_codigo and bxa.mov_codigo = motCancBaixa.mov_codigo) ");
            buf.append("left join filiais_postocoleta filial on a.fil_codigo = filial.fil_codigo left join cidades cidadefilial on filial.fil_codigo = cidadefilial.fil_codigo and filial.cid_codigo = cidadefilial.cid_codigo left join bairro bairrofilial on filial.fil_codigo = bairrofilial.fil_codigo and filial.bai_codigo = bairrofilial.bai_codigo ");
            buf.append("where a.fil_codigo ");

            // With no branch chosen, only the default branch is queried. Otherwise each code goes
            // through literalNumerico, so a non-numeric code throws before reaching the SQL.
            String[] filiais = getSelecionadosFiltro(FILTRO_FILIAL, 0);
            if ((filiais == null) || (filiais.length == 0)) {
                buf.append(" = ").append(Variaveis.filialPadrao);
            } else {
                buf.append(" in (");
                for (int i = 0; i < filiais.length; i++) {
                    buf.append(literalNumerico(filiais[i]));
                    if (i < filiais.length - 1) {
                        buf.append(", ");
                    }
                }
                buf.append(")");
            }
            // Keeps only titles in situation 'Q'.
            buf.append(" and a.rpg_situacao = '").append("Q").append("' ");

            /**** obtendo os usuarios marcados ****/
            String[] usuario = getSelecionadosFiltro(FILTRO_USUARIO, 0);
            // User codes go in as quoted text. Doubling each single quote keeps a code such as
            // O'Neil as one literal.
            if (usuario != null) {
                buf.append(" and a.usr_codigo in (");
                for (int i = 0; i < usuario.length; i++) {
                    buf.append("'").append(usuario[i].replace("'", "''")).append("'");
                    if (i < usuario.length - 1) {
                        buf.append(", ");
                    }
                }
                buf.append(")");
            }

            // The convenio join is an outer join, but this condition is false or unknown when no
            // convenio matches. Titles without an apoiado convenio are therefore dropped,
            // including patient titles.
            buf.append(" and con.con_apoiado = true ");

            // Collects the convenio and patient conditions so they can be joined with OR and
            // wrapped in one parenthesised AND term. Selecting both finds titles matching either
            // list.
            StringBuilder bufUsuario = new StringBuilder();

            /**** obtendo os convenios marcados ****/
            String[] convenio = getSelecionadosFiltro(FILTRO_CONVENIO, 0);
            if (convenio != null) {
                bufUsuario.append(" a.con_codigo in (");
                for (int i = 0; i < convenio.length; i++) {
                    bufUsuario.append(literalNumerico(convenio[i]));
                    if (i < convenio.length - 1) {
                        bufUsuario.append(", ");
                    }
                }
                bufUsuario.append(")");
            }

            /**** obtendo os pacientes marcados ****/
            String[] paciente = getSelecionadosFiltroAvancado(FILTRO_PACIENTE, 0);
            if (paciente != null) {
                // Adds " or " only when a convenio condition was already written, so a lone
                // patient list starts without a dangling operator.
                if (bufUsuario.length() > 0) {
                    bufUsuario.append(" or ");
                }
                bufUsuario.append(" a.pac_codigo in (");
                for (int i = 0; i < paciente.length; i++) {
                    bufUsuario.append(literalNumerico(paciente[i]));
                    if (i < paciente.length - 1) {
                        bufUsuario.append(", ");
                    }
                }
                bufUsuario.append(")");
            }

            // When neither list was selected, nothing is appended and no registrant restriction
            // applies beyond con_apoiado.
            if (bufUsuario.length() > 0) {
                buf.append(" and (").append(bufUsuario.toString()).append(") ");
            }

            // The compared column comes from the Campo Data combo index through CAMPOSDATABANCO.
            // It is cast to date so rows with a time of day on the final date still match the <=
            // bound, and the date is written as MM/dd/yyyy.
            if (Funcoes.verificaData(getFiltroData(FILTRO_DATA_INI))) {
                buf.append(" and cast(a." + CAMPOSDATABANCO[getFiltroComboIndice(FILTRO_CAMPO_DATA)] + " as date) >= '");
                buf.append(Funcoes.formataData("MM/dd/yyyy", getFiltroData(FILTRO_DATA_INI)));
                buf.append("'");
            }
            if (Funcoes.verificaData(getFiltroData(FILTRO_DATA_FIM))) {
                buf.append(" and cast(a." + CAMPOSDATABANCO[getFiltroComboIndice(FILTRO_CAMPO_DATA)] + " as date) <= '");
                buf.append(Funcoes.formataData("MM/dd/yyyy", getFiltroData(FILTRO_DATA_FIM)));
                buf.append("'");
            }
            if (!getFiltroCombo(FILTRO_TIPO).equals(tipo[0])) {
                if (getFiltroCombo(FILTRO_TIPO).equals(tipo[1])) {
                    buf.append(" and a.rpg_tipo = '").append("P").append("' ");
                } else {
                    buf.append(" and a.rpg_tipo = '").append("R").append("' ");
                }
            }

            // Index 3 ("C") is not tested directly; it reaches the final else branch together with
            // any unexpected value.
            if (!getFiltroCombo(FILTRO_TIPO_DOCUMENTO).equals(tipoDocumento[0])) {
                if (getFiltroCombo(FILTRO_TIPO_DOCUMENTO).equals(tipoDocumento[1])) {
                    buf.append(" and a.rpg_tipodocumento = '").append("B").append("' ");
                } else if (getFiltroCombo(FILTRO_TIPO_DOCUMENTO).equals(tipoDocumento[2])) {
                    buf.append(" and a.rpg_tipodocumento = '").append("D").append("' ");
                } else if (getFiltroCombo(FILTRO_TIPO_DOCUMENTO).equals(tipoDocumento[4])) {
                    buf.append(" and a.rpg_tipodocumento = '").append("A").append("' ");
                } else {
                    buf.append(" and a.rpg_tipodocumento = '").append("C").append("' ");
                }
            }

            // Case-insensitive substring match via PostgreSQL ILIKE. For example, typing 12
            // matches document numbers 123 and A12, with quotes doubled as for user codes.
            if (!getFiltroTexto(FILTRO_NUMERO_DOCUMENTO).isEmpty()) {
                buf.append(" and a.rpg_numerodocumento ILIKE '%").append(getFiltroTexto(FILTRO_NUMERO_DOCUMENTO).replace("'", "''")).append("%' ");
            }
            // Value bounds apply to rpg_valor, the base value, not to the total. The text passes
            // through literalNumerico, so only a parseable number reaches the SQL.
            if (!Funcoes.textoVazio(getFiltroDecimal(FILTRO_VALOR_INICIAL))) {
                buf.append(" and a.rpg_valor >= ").append(literalNumerico(getFiltroTexto(FILTRO_VALOR_INICIAL))).append(" ");
            }
            if (!Funcoes.textoVazio(getFiltroDecimal(FILTRO_VALOR_FINAL))) {
                buf.append(" and a.rpg_valor <= ").append(literalNumerico(getFiltroTexto(FILTRO_VALOR_FINAL))).append(" ");
            }

            // Rows are ordered first by branch, baixa type and baixa code, so all titles of one
            // baixa sit together before the grouping and sort keys apply.
            buf.append(" order by a.fil_codigo, bxa.bxa_tipo, bxa.bxa_codigo ");

            // The ORDER BY uses the output aliases fantasiaCadastro or codigoCadastro, which is
            // why the registrant columns carry those exact names.
            if (getFiltroCombo(FILTRO_ORDEM_AGRUPAMENTO).equals(ordemAgrupamento[0])) {
                buf.append(",fantasiaCadastro, ");
            } else {
                buf.append(",codigoCadastro, ");
            }

            buf.append("a.rpg_tipo, a.rpg_vencimento ");

            String indiceOrdem = (String) getFiltroCombo(FILTRO_ORDEM);

            // "Cadastro" adds no database column here. For any other choice, the selected index
            // picks the column; for example, index 2 appends a.rpg_dataHora.
            if (!indiceOrdem.equals("Cadastro")) {
                buf.append(", a.").append(CAMPOSBANCOORDEM[getFiltroComboIndice(FILTRO_ORDEM)]);
            }

            ResultSet rs = Conexao.executeQuery(st, buf.toString());

            // An empty result goes to the else branch, which warns "Não há dados para imprimir."
            // and re-enables the print button.
            if (rs.next()) {
                // Grid model built over campos, with column headers taken from the model's colunas
                // array.
                ModeloGridTable modelo = new ModeloGridTable(campos) {
                    @Override
                    public String getColumnName(int column) {
                        return colunas[column];
                    }
                };
                int pos = -1;
                do {
                    // One cell per entry in campos. Cells not set below stay null, including the
                    // payment columns filled later.
                    Object linha[] = new Object[campos.length];

                    for (int i = 0; i < campos.length; i++) {
                        // Looks up the column by name so the write goes to the model's column even
                        // if the order were to change.
                        pos = modelo.findColumn(campos[i]);
                        // Code columns are replaced by their descriptions from Tipos, so the
                        // layout receives readable text rather than single letters.
                        if (campos[i].equalsIgnoreCase("tipoLogradouroCadastro")) {
                            linha[pos] = Tipos.tipoLogradouroDescricao(rs.getString(campos[i]));
                        } else if (campos[i].equals("tipoReceberPagar")) {
                            linha[pos] = Tipos.tipoReceberPagar(rs.getString(campos[i]));
                        } else if (campos[i].equals("valorTotalReceberPagar") || campos[i].equals("valorReceberPagar")
                                || campos[i].equals("valorTaxaTotalReceberPagar")) {
                            // Stores the unsigned value and writes its signed copy into the
                            // matching "ComSinal" column. For an 'R' title the copy is positive;
                            // otherwise it is negated.
                            linha[pos] = rs.getFloat(campos[i]);
                            if (rs.getString("tipoReceberPagar").equals("R")) {
                                linha[modelo.findColumn(campos[i] + "ComSinal")] = rs.getDouble(campos[i]);
                            } else {
                                double aux = rs.getDouble(campos[i]);
                                // A zero is written as plain 0 because negating 0.0 would give
                                // -0.0, which can display as a negative zero.
                                linha[modelo.findColumn(campos[i] + "ComSinal")] = aux == 0 ? (double) 0 : aux * -1;
                            }
                        } else if (campos[i].equals("valorDescontoReceberPagar")) {
                            // Discounts take the opposite sign: negative for receivables and
                            // positive for payables. This way, adding the signed value and signed
                            // discount nets them correctly.
                            linha[pos] = rs.getFloat(campos[i]);
                            if (rs.getString("tipoReceberPagar").equals("R")) {
                                double aux = rs.getDouble(campos[i]);
                                linha[modelo.findColumn(campos[i] + "ComSinal")] = aux == 0 ? (double) 0 : aux * -1;
                            } else {
                                linha[modelo.findColumn(campos[i] + "ComSinal")] = rs.getDouble(campos[i]);
                            }
                        } else if (campos[i].equals("valorImpostosReceberPagar")) {
                            // Taxes are always stored negated in the signed column, with zero kept
                            // as plain 0.
                            linha[pos] = rs.getFloat(campos[i]);
                            double aux = rs.getDouble(campos[i]);
                            linha[modelo.findColumn(campos[i] + "ComSinal")] = aux == 0 ? (double) 0 : aux * -1;
                        } else if (campos[i].equals("tipoDocumentoReceberPagar")) {
                            linha[pos] = Tipos.tipoDocumento(rs.getString(campos[i]));
                        } else if (campos[i].equals("situacaoReceberPagar")) {
                            linha[pos] = Tipos.tipoSituacaoReceberPagar(rs.getString(campos[i]));
                        } else if (campos[i].equals("tipoCadastroReceberPagar")) {
                            linha[pos] = Tipos.tipoCadastro(rs.getString(campos[i]));
                        } else if (campos[i].equals("tipoBaixa")) {
                            linha[pos] = Tipos.tipoBaixa(rs.getString(campos[i]));
                        } else if (campos[i].equals("valorSomatorioBaixaComSinal")) {
                            // Share of the baixa total per title: total divided by the title
                            // count, with a null count treated as 1. The quotient keeps the
                            // dividend's scale, so a total of 100.00 over 3 titles gives 33.33.
                            // Baixas of type 'D' are then negated.
                            linha[i] = rs.getBigDecimal("valorTotalBaixa").divide(rs.getBigDecimal("qtdeTitulosBaixa") == null ? BigDecimal.ONE : rs.getBigDecimal("qtdeTitulosBaixa"), RoundingMode.HALF_UP);
                            if (rs.getString("tipoBaixa").equalsIgnoreCase("D")) {
                                linha[i] = ((BigDecimal)linha[i]).multiply(new BigDecimal(-1));
                            }
                        } else if (campos[i].equals("situacaoNotaFiscal") ||
                            campos[i].equals("dataPagamento") ||
                            campos[i].equals("jurosPagamento") ||
                            campos[i].equals("descontoPagamento") ||
                            campos[i].equals("valorPagamento") ||
                            campos[i].equals("jurosSomatorioPagamento") ||
                            campos[i].equals("descontoSomatorioPagamento") ||
                            campos[i].equals("valorSomatorioPagamentoComSinal") ||
                            campos[i].equals("valorPagamentoComSinal") ||
                            campos[i].equals("detalheTodosPagamentos")) {
                            //não faz nada
                        } else {
                            try{
                                // Reads the remaining columns by name. If the result set has no
                                // column by that name, getObject throws and the cell keeps its
                                // null.
                                linha[pos] = rs.getObject(campos[i]);
                            } catch(Exception e) {}
                        }
                    }
                    // The row is added only after every column is processed, so each row carries
                    // its signed companions.
                    modelo.addLine(linha);
                } while (rs.next());

                // For "Cadastro", the in-memory model is sorted on fantasiaCadastro after loading,
                // because the SQL could not order by it.
                if (indiceOrdem.equals("Cadastro")) {
                    modelo.ordenarColuna(modelo.findColumn("fantasiaCadastro"), 1);
                }

                //Obter as formas de pagamento e respectivas datas para cada linha do relatório
                for (int i = 0; i < modelo.getRowCount(); i++) {
                    // The main query text is no longer needed, so its builder is cleared and
                    // reused for each payment query.
                    buf.delete(0, buf.length());
                    buf.append(" select lcx.lcx_vencimento as dataPagamento ");
                    buf.append("       ,lcx.lcx_tipopagamento as tipoPagamento ");
                    buf.append("       ,CASE WHEN lcx.lcx_valorjuro IS NULL THEN 0 ELSE lcx.lcx_valorjuro END as jurosPagamento ");
                    buf.append("       ,CASE WHEN lcx.lcx_valordesconto IS NULL THEN 0 ELSE lcx.lcx_valordesconto END as descontoPagamento ");
                    buf.append("       ,CASE WHEN lcx.lcx_valortotal IS NULL THEN 0 ELSE lcx.lcx_valortotal END as valorPagamento ");
                    // Signed payment value: positive for entry type 'C' and negated otherwise,
                    // with a null total counted as 0 either way.
                    buf.append("       ,CASE WHEN lcx.lcx_tipo = '").append("C").append("' THEN");
                    buf.append("             CASE WHEN lcx.lcx_valortotal IS NULL THEN 0 ELSE lcx.lcx_valortotal END ");
                    buf.append("        ELSE ");
                    buf.append("             CASE WHEN lcx.lcx_valortotal IS NULL THEN 0 ELSE lcx.lcx_valortotal END * (-1) ");
                    buf.append("         END as valorPagamentoComSinal ");
                    buf.append("   from lanctocaixa lcx ");
                    buf.append("   join baixalanctocaixa blc on blc.fil_codigo = lcx.fil_codigo ");
                    buf.append("                            and blc.lcx_codigo = lcx.lcx_codigo ");
                    buf.append("                            and blc.est_codigo = lcx.est_codigo ");
                    // The branch and baixa codes are read back from the model cells filled by the
                    // main query and appended as they are.
                    buf.append("  where blc.fil_codigo = ").append(modelo.getValueAt(i, modelo.findColumn("codigoFilialBaixa")));
                    buf.append("    and blc.bxa_codigo = ").append(modelo.getValueAt(i, modelo.findColumn("codigoBaixa")));

                    try {
                        // Reuses the main statement. Its first result set is fully consumed by
                        // now, and running a new query on the statement replaces it.
                        rs = st.executeQuery(buf.toString());
                        StringBuilder dataPagamento = new StringBuilder();
                        // Accumulators start at 0.00 with scale 2. Each addition is rounded
                        // HALF_UP back to two places, so the sums stay at cent precision.
                        BigDecimal jurosPagamento = new BigDecimal(0).setScale(2, RoundingMode.HALF_UP);
                        BigDecimal descontoPagamento = new BigDecimal(0).setScale(2, RoundingMode.HALF_UP);
                        BigDecimal valorPagamento = new BigDecimal(0).setScale(2, RoundingMode.HALF_UP);
                        BigDecimal valorPagamentoComSinal = new BigDecimal(0).setScale(2, RoundingMode.HALF_UP);
                        StringBuilder detalheTodosPagamentos = new StringBuilder();
                        detalheTodosPagamentos.delete(0, detalheTodosPagamentos.length());
                        // With no payments, every accumulator stays 0.00 and the date and detail
                        // texts stay empty.
                        while (rs.next()) {
                            // Payment dates are joined with single spaces in dd/MM/yyyy format,
                            // one date per cash entry.
                            dataPagamento.append(dataPagamento.length() > 0 ? " " : "").append(Funcoes.formataData("dd/MM/yyyy",rs.getDate("dataPagamento")));
                            jurosPagamento = jurosPagamento.add(rs.getBigDecimal("jurosPagamento")).setScale(2,RoundingMode.HALF_UP);
                            descontoPagamento = descontoPagamento.add(rs.getBigDecimal("descontoPagamento")).setScale(2,RoundingMode.HALF_UP);
                            valorPagamento = valorPagamento.add(rs.getBigDecimal("valorPagamento")).setScale(2,RoundingMode.HALF_UP);
                            valorPagamentoComSinal = valorPagamentoComSinal.add(rs.getBigDecimal("valorPagamentoComSinal")).setScale(2,RoundingMode.HALF_UP);
                            // Each payment becomes a bracketed "[dd/MM/yy - value (payment type)]"
                            // entry, and entries are separated by " , ".
                            if(detalheTodosPagamentos.length() > 0){
                                detalheTodosPagamentos.append(" , ");
                            }
                            detalheTodosPagamentos.append("[");
                            detalheTodosPagamentos.append(Funcoes.formataData("dd/MM/yy", rs.getDate("dataPagamento"))).append(" - ");
                            detalheTodosPagamentos.append(Funcoes.formataDecimal(rs.getBigDecimal("valorPagamento").setScale(2,RoundingMode.HALF_UP).doubleValue())).append(" (");
                            detalheTodosPagamentos.append(Tipos.tipoPagamento(rs.getString("tipoPagamento"))).append(")");
                            detalheTodosPagamentos.append("]");
                        }
                        // The StringBuilder objects themselves are stored as cell values, not
                        // their String copies.
                        modelo.setValueAt(dataPagamento,i,modelo.findColumn("dataPagamento"));
                        modelo.setValueAt(jurosPagamento,i,modelo.findColumn("jurosPagamento"));
                        // Per-title share of the baixa's interest: the sum divided by
                        // qtdeTitulosBaixa, or by 1 when that cell is null. The cell must hold an
                        // Integer for the cast. For example, 10.00 across 3 titles gives 3.33 by
                        // HALF_UP at scale 2.
                        modelo.setValueAt(jurosPagamento.divide(modelo.getValueAt(i, modelo.findColumn("qtdeTitulosBaixa")) == null ? BigDecimal.ONE : new BigDecimal(((Integer)modelo.getValueAt(i, modelo.findColumn("qtdeTitulosBaixa"))).intValue()),RoundingMode.HALF_UP),i,modelo.findColumn("jurosSomatorioPagamento"));
                        modelo.setValueAt(descontoPagamento,i,modelo.findColumn("descontoPagamento"));
                        // The discount share uses the same division. For example, 5.00 across 2
                        // titles gives 2.50.
                        modelo.setValueAt(descontoPagamento.divide(modelo.getValueAt(i, modelo.findColumn("qtdeTitulosBaixa")) == null ? BigDecimal.ONE : new BigDecimal(((Integer)modelo.getValueAt(i, modelo.findColumn("qtdeTitulosBaixa"))).intValue()),RoundingMode.HALF_UP),i,modelo.findColumn("descontoSomatorioPagamento"));
                        modelo.setValueAt(valorPagamento,i,modelo.findColumn("valorPagamento"));
                        modelo.setValueAt(valorPagamentoComSinal,i,modelo.findColumn("valorPagamentoComSinal"));
                        // Signed payment share per title, divided by the title count like the
                        // interest and discount shares.
                        modelo.setValueAt(valorPagamentoComSinal.divide(modelo.getValueAt(i, modelo.findColumn("qtdeTitulosBaixa")) == null ? BigDecimal.ONE : new BigDecimal(((Integer)modelo.getValueAt(i, modelo.findColumn("qtdeTitulosBaixa"))).intValue()),RoundingMode.HALF_UP),i,modelo.findColumn("valorSomatorioPagamentoComSinal"));
                        modelo.setValueAt(detalheTodosPagamentos,i,modelo.findColumn("detalheTodosPagamentos"));
                    } finally {
                        // Closes each payment result set even when filling the row fails; the
                        // exception still reaches the outer handler.
                        if (rs != null) {
                            rs.close();
                        }
                    }
                }

                buf.delete(0, buf.length());
                // The report layout XML is stored in relatoriosistema under the same access module
                // code that guards this screen.
                buf.append("select rel_xml from relatoriosistema where rel_codigo = ");
                buf.append(getModuloAcesso());

                rs = Conexao.executeQuery(st, buf.toString());
                // If no layout row exists, the print button is re-enabled and nothing is shown.
                if (rs.next()) {
                    // Generator aimed at the printer named in the local parameter
                    // impressoraRelatorio. It opens in preview mode at 50% zoom inside
                    // panelCentro.
                    Gerador gerador = new Gerador(ParametrosLocais.getParametro("impressoraRelatorio"));
                    gerador.setPai(panelCentro);
                    gerador.setPreVisualizar(true);
                    gerador.setZoomPreVisualizar(0.50f);
                    // When the preview closes, the center panel is cleared and repainted and
                    // printing is enabled again.
                    gerador.setAcaoFechar(new Runnable() {
                        public void run() {
                            panelCentro.removeAll();
                            panelCentro.repaint();
                            habilitaBotaoImprimir(true);
                        }
                    });

                    // Passes the chosen filter values to the layout under the same key names used
                    // by the filter widgets, so the layout can print the criteria.
                    Map<String, Object> parametros = new HashMap<String, Object>();
                    parametros.put(FILTRO_ORDEM, getFiltroCombo(FILTRO_ORDEM));
                    parametros.put(FILTRO_DATA_INI, getFiltroData(FILTRO_DATA_INI));
                    parametros.put(FILTRO_DATA_FIM, getFiltroData(FILTRO_DATA_FIM));
                    parametros.put(FILTRO_NUMERO_DOCUMENTO, getFiltroTexto(FILTRO_NUMERO_DOCUMENTO));
                    parametros.put(FILTRO_VALOR_INICIAL, getFiltroDecimal(FILTRO_VALOR_INICIAL));
                    parametros.put(FILTRO_VALOR_FINAL, getFiltroDecimal(FILTRO_VALOR_FINAL));
                    parametros.put(FILTRO_TIPO, getFiltroCombo(FILTRO_TIPO));
                    parametros.put(FILTRO_TIPO_DOCUMENTO, getFiltroCombo(FILTRO_TIPO_DOCUMENTO));
                    parametros.put(FILTRO_ORDEM_AGRUPAMENTO, getFiltroCombo(FILTRO_ORDEM_AGRUPAMENTO));

                    buf.delete(0, buf.length());
                    // Multi-selections are passed as comma-separated text. For example, convenios
                    // 3 and 7 become "3, 7", and no selection gives "".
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
                    if (paciente != null) {
                        for (int i = 0; i < paciente.length; i++) {
                            buf.append(paciente[i]);
                            if (i < paciente.length - 1) {
                                buf.append(", ");
                            }
                        }
                    }
                    parametros.put(FILTRO_PACIENTE, buf.toString());

                    buf.delete(0, buf.length());
                    if (filiais != null) {
                        for (int i = 0; i < filiais.length; i++) {
                            buf.append(filiais[i]);
                            if (i < filiais.length - 1) {
                                buf.append(", ");
                            }
                        }
                    }
                    parametros.put(FILTRO_FILIAL, buf.toString());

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

                    // Renders the preview from the stored XML, the filled model and the
                    // parameters, then revalidates the panel so the preview appears.
                    gerador.executar(rs.getString("rel_xml"), modelo, parametros);
                    panelCentro.revalidate();
                } else {
                    habilitaBotaoImprimir(true);
                }
            } else { // if(rs.next())
                Funcoes.mensagem(this, "Não há dados para imprimir.", Funcoes.MENSAGEM_AVISO);
                habilitaBotaoImprimir(true);
            }
        } catch (Exception ex) {
            // Any failure in building, querying or rendering is shown with its stack trace and
            // re-enables the print button, so the user can retry.
            ErrorLogger.mostraMensagem(this, ex.getMessage(), ex.getStackTrace());
            habilitaBotaoImprimir(true);
        } finally {
            // Both statements are closed on every path, success or failure.
            Conexao.fecharStatement(st, st2);
        }

        setCursor(Cursor.getDefaultCursor());
    }

    /**
     * Converte o valor informado em um literal numérico para a consulta.
     */
    private static String literalNumerico(String valor) {
        // Parses the text as a BigDecimal after trimming and writes it without exponent. For
        // example, " 12 " becomes 12 and "1E+3" becomes 1000. Non-numeric text throws
        // NumberFormatException, which stops the report in the caller's catch.
        return new BigDecimal(valor.trim()).toPlainString();
    }

    /*
     * Códigos dos módulos de acesso e de configuração.
     */
    public static long getModuloAcesso() {
        // Parsing drops the leading zero, so the access code is 852300100. It is also the
        // rel_codigo used to load the layout.
        return Long.parseLong("0852300100");
    }

    /**
     * Parses to 852300101, one more than the access code, and identifies the configuration module.
     */
    public static long getModuloConfigurar() {
        return Long.parseLong("0852300101");
    }
}
