/*
 * Builds an entry-invoice report that lists each material line of incoming invoices together with
 * its supplier, filial and invoice data, and shows it in a print preview. The constructor
 * registers the filter widgets under the string keys kept in the fields. imprimirPressionado reads
 * those same keys to build one SQL query joining notafiscal to its material lines, supplier,
 * filial and lookup tables. It copies every result row into a ModeloGridTable whose columns are
 * the campos array, loads the report layout XML from relatoriosistema by the access-module code,
 * and hands layout, grid and a map of filter values to Gerador. The filters must already be
 * registered, so the constructor has to run before imprimirPressionado reads them.
 */
package evtevex.laboratorio.relatorios.estoque.pedido;

import evtevex.comum.Conexao;
import evtevex.comum.ParametrosLocais;
import evtevex.comum.Tipos;
import evtevex.comum.Variaveis;
import evtevex.comum.padroes.FrmRelPadrao;
import evtevex.laboratorio.relatorios.util.Constantes;
import evtevex.relatorio.Gerador;
import evtevex.service.financeiro.NotaFiscalService;
import evtevex.util.ArraysUtil;
import evtevex.util.Funcoes;
import evtevex.util.ModeloGridTable;
import evtevex.util.logger.ErrorLogger;

import java.awt.Cursor;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Map;

/**
 * Report form built on FrmRelPadrao; it registers itself through adicionaRelatorioListener and
 * supplies the print logic by overriding imprimirPressionado.
 */
public class RelatorioEntradaMaterialFornecedor extends FrmRelPadrao  {

    /**
     * ordem relatorio.
     *
     */
    private String[] ordem = {"Nota Fiscal", "Data", "Fantasia", "Razão Social", "Valor Total", "Fant. + Data", "Raz. Social + Data"};

    /**
     * Labels for the situation combo; index 0 "Todas" means no situation filter, indices 1-4 come
     * from the flag false and 5-12 from the flag true, and the if chain in imprimirPressionado
     * maps each index back to the same letter used here, so reordering this array requires
     * reordering that chain too.
     */
    private final String[] tipoSituacao = {
        "Todas",
        Tipos.tipoSituacaoNotaFiscal("A", false),
        Tipos.tipoSituacaoNotaFiscal("C", false),
        Tipos.tipoSituacaoNotaFiscal("I", false),
        Tipos.tipoSituacaoNotaFiscal("E", false),
        Tipos.tipoSituacaoNotaFiscal("X", true),
        Tipos.tipoSituacaoNotaFiscal("A", true),
        Tipos.tipoSituacaoNotaFiscal("R", true),
        Tipos.tipoSituacaoNotaFiscal("D", true),
        Tipos.tipoSituacaoNotaFiscal("C", true),
        Tipos.tipoSituacaoNotaFiscal("N", true),
        Tipos.tipoSituacaoNotaFiscal("E", true),
        Tipos.tipoSituacaoNotaFiscal("O", true)
    };

    /**
     * Each key is used three ways: to register a filter in the constructor, to read its value in
     * imprimirPressionado, and as the parameter name in the map sent to Gerador, so renaming a key
     * also renames the report parameter the layout receives.
     */
    private final String FILTRO_FILIAL = "filtroFilial";
    private final String FILTRO_USUARIO = "filtroUsuario";
    private final String FILTRO_SERIE = "filtroSerie";
    private final String FILTRO_DATA_INI = "filtroDataInicial";
    private final String FILTRO_DATA_FIM = "filtroDataFinal";
    private final String FILTRO_ORDEM = "ordemRelatorio";
    private final String FILTRO_NUMERO_NOTA_FISCAL = "filtroNumeroDocumento";
    private final String FILTRO_VALOR_INICIAL = "filtroValorInicial";
    private final String FILTRO_VALOR_FINAL = "filtroValorFinal";
    private final String FILTRO_ENTIDADE = "filtroEntidade";
    private final String FILTRO_FORMA_PGTO = "filtroFormaPgto";
    /**
     * Read only when the report parameter map is filled; the constructor registers no filter under
     * this key or FILTRO_TIPO.
     */
    private final String FILTRO_CAMPO_DATA = "filtroCampoData";
    private final String FILTRO_SITUACAO = "filtroSituacao";
    private final String FILTRO_TIPO = "filtroTipo";
    private final String FILTRO_MATERIAL_INATIVO = "filtroMaterialInativo";
    private final String FILTRO_TIPO_MATERIAL = "filtroTipoMaterial";
    private final int TIPO_NOTA_FISCAL_ENTRADA = 0;

    /**
     * Supplier columns; every name equals a column alias in the SELECT, because the grid is filled
     * by reading the result set by these names.
     */
    private final String[] camposCadastros = {
            "codigoFornecedor", "fantasiaFornecedor", "razaoSocialFornecedor", "foneFornecedor",
            "enderecoFornecedor", "faxFornecedor", "complementoFornecedor", "cepFornecedor",
            "cnpjCpfFornecedor", "ieRgFornecedor", "numeroEnderecoFornecedor", "tipoLogradouroFornecedor"
    };

    /**
     * Report columns, starting with the filial names from Constantes; since every entry is fetched
     * with rs.getObject by name, each must exist as an alias in the SELECT, or the read throws an
     * SQLException that ends in the error dialog.
     */
    private final String[] camposRelatorio = ArraysUtil.concatenar(Constantes.CAMPOS_FILIAL, new String[]{
        "serieNotaFiscal", "numeroNotaFiscal", "tipoCadastroNotaFiscal", "usuarioNotaFiscal", "dataHoraNotaFiscal", "dataEmissaoNotaFiscal", "codigoInternoNotaFiscal","dataHoraImpressaoNotaFiscal", "situacaoNotaFiscal", "codigoFormaPgto","observacaoNotaFiscal", "valorTotalNotaFiscal","subtotalNotaFiscal", "baseCalculoImpostosNotaFiscal"
        , "descricaoFormaPgto", "acumuladoImpostosNotaFiscal", "dataCancelamentoNotaFiscal", "usuarioCancelamentoNotaFiscal", "nomeUsuarioCancelamentoNotaFiscal"
        , "usuarioImpressaoNotaFiscal", "nomeUsuarioImpressaoNotaFiscal", "descricaoMotivoCancelamento", "codigoMotivoCancelamento", "descricaoCancelamentoUsuario"
        , "datasVencimentoNotaFiscal", "codigoUsuarioAutorizacaoFinanceiraNotaFiscal", "codigoUsuarioReimpressaoNotaFiscal", "codigoUsuarioImpressaoNotaFiscal", "codigoUsuarioCanceladaNotaFiscal"
        , "tipoNotaFiscal", "percentualIrrfNotaFiscal", "percentualIssNotaFiscal", "percentualPisNotaFiscal", "percentualCsllNotaFiscal"
        , "percentualCofinsNotaFiscal", "percentualInssNotaFiscal", "dataHoraReimpressaoNotaFiscal", "percentualIpiNotaFiscal", "valorIpiNotaFiscal"
        , "percentualIcmsNotaFiscal", "valorIcmsNotaFiscal", "codigoPedidoNotaFiscal", "dataAutorizacaoFinanceiraNotaFiscal", "valorDescontoNotaFiscal"
        , "percentualDescontoNotaFiscal", "valorFreteNotaFiscal", "codigoCfop", "motivoCfop", "isEletronica", "codigoMaterial", "descricaoMaterial", "materialInativo", "valorUnitarioMaterial", "quantidadeMaterial", "valorTotalMaterial", "descricaoTipoMaterial"});

    /**
     * Full column list in a fixed order, given both to the configurator and to the
     * ModeloGridTable, so the grid's column order follows this concatenation.
     */
    private final String[] campos = ArraysUtil.concatenar(camposRelatorio, camposCadastros);


    /**
     * Construtor.
     *
     */
    public RelatorioEntradaMaterialFornecedor() {
        // The parent form is set up before any header, listener or filter is added to it.
        super();
        montaBarraDescricao("Relatório de entrada de material por fornecedor", "Listagem das notas fiscais de entrada por fornecedor",
                "relatorios/rel_estoque_pedido_material_fornecedor.jpg");
        // Registers this form with the base class's report-listener mechanism.
        adicionaRelatorioListener(this);
        // Lookup filter: table, extra where clause, columns shown and their headers and widths;
        // the first column holds the code that getSelecionadosFiltro(..., 0) later returns.
        adicionaItemFiltro(FILTRO_FILIAL, "Filial", "filiais_postocoleta", "", 1, new String[]{"fil_codigo","fil_descricao"}, new String[]{"Código", "Descrição"}, new int[]{70, 0});
        adicionaItemFiltro(FILTRO_USUARIO, "Usuário", "usuario", " usr_inativo = false ", 1, new String[]{"usr_codigo","usr_nome"},new String[]{"Código", "Nome"}, new int[]{70, 0});
        // The supplier list shows only active entities of type F belonging to the default filial,
        // even if other filiais are chosen in the filial filter.
        adicionaItemFiltro(FILTRO_ENTIDADE, "Fornecedor", "entidade", "fil_codigo = " + Variaveis.filialPadrao + " AND ent_tipo = '" + "F" + "' "+" AND ent_inativo = false", 1, new String[]{"ent_codigo", "ent_fantasia", "ent_razaosocial"}, new String[]{"Código", "Fantasia", "Razão Social"}, new int[]{70, 0, 0});
        adicionaItemFiltro(FILTRO_SERIE, "Série", "series", "fil_codigo = " + Variaveis.filialPadrao, 1, new String[]{"ser_codigo", "ser_descricao"}, new String[]{"Código", "Descrição"}, new int[]{70, 0});
        adicionaItemFiltro(FILTRO_FORMA_PGTO, "Forma Pagto.", "formapagto", "fil_codigo = " + Variaveis.filialPadrao, 1, new String[]{"fpg_codigo", "fpg_descricao"}, new String[]{"Código", "Descrição"}, new int[]{70, 0});
        adicionaItemFiltro(FILTRO_TIPO_MATERIAL, "Tipo de material", "tipomaterial", "fil_codigo = " + Variaveis.filialPadrao, 1, new String[]{"tpm_codigo","tpm_descricao"},new String[]{"Código", "Descrição"},new int[]{70, 0});
        // Both date bounds are applied to the invoice issue date, not to its entry or print
        // timestamps.
        adicionaFiltroData(FILTRO_DATA_INI, "Data inicial:");
        adicionaFiltroData(FILTRO_DATA_FIM, "Data final:");
        adicionaFiltroTexto(FILTRO_NUMERO_NOTA_FISCAL, "Número Nota:", 0);
        // Value bounds are compared with the invoice total, not with the value of each material
        // line.
        adicionaFiltroDecimal(FILTRO_VALOR_INICIAL, "Valor Inicial:", 0);
        adicionaFiltroDecimal(FILTRO_VALOR_FINAL, "Valor Final:", 0);
        // Starts on index 0, "Todas", so no situation clause is added unless the user changes it.
        adicionaFiltroCombo(FILTRO_SITUACAO, "Situação:", tipoSituacao, 0);
        // Starts on index 0, "Nota Fiscal", ordering by supplier code and invoice number.
        adicionaFiltroCombo(FILTRO_ORDEM, "Ordem:", ordem, 0);
        // Unchecked by default, which adds the active-material condition to the query.
        adicionaFiltroCheck(FILTRO_MATERIAL_INATIVO, "Mostrar material inativo", false);
        // Module codes come from the static getters so the same numbers are used here and in the
        // layout lookup.
        setModuloConfigurar(getModuloConfigurar());
        setModuloAcesso(getModuloAcesso());
        setCamposConfigurador(campos);
    }

    /**
     * Imprimir pressionado.
     *
     */
    @Override
    public void imprimirPressionado() {
        // The wait cursor is restored after the finally block, which is reached on success, on an
        // empty result and after a caught exception.
        setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        // Two statements are needed: st runs the main query and later the layout query, while st2
        // serves the per-row installment lookup; running another query on st while its ResultSet
        // is being read would close that ResultSet under JDBC rules.
        Statement st = Conexao.getStatement();
        Statement st2 = Conexao.getStatement();
        try {
            StringBuilder buf = new StringBuilder();

            // Every alias in this SELECT matches an entry of campos, which is how the grid loop
            // finds each value by name.
            buf.append(" SELECT a.ser_codigo 				AS serieNotaFiscal ");
            buf.append("	   ,a.nfi_numero 					AS numeroNotaFiscal ");
            buf.append("	   ,a.nfi_tipocadastro 		AS tipoCadastroNotaFiscal ");
            buf.append("	   ,a.usr_codigo 					AS usuarioNotaFiscal ");
            buf.append("	   ,a.nfi_datahora 				AS dataHoraNotaFiscal ");
            buf.append("	   ,a.nfi_dataemissao 		AS dataEmissaoNotaFiscal ");
            buf.append("	   ,a.nfi_datahoraimpressao	AS dataHoraImpressaoNotaFiscal ");
            buf.append("	   ,a.nfi_situacao 				AS situacaoNotaFiscal ");
            buf.append("     ,a.nfi_codigo            AS codigoInternoNotaFiscal ");
            buf.append("	   ,a.fpg_codigo 						AS codigoFormaPgto ");
            buf.append("     ,fpg.fpg_descricao       AS descricaoFormaPgto");
            buf.append("	   ,a.nfi_observacao 				AS observacaoNotaFiscal ");
            buf.append("	   ,a.nfi_subtotal    			AS subtotalNotaFiscal ");
            buf.append("	   ,a.nfi_valortotal 				AS valorTotalNotaFiscal ");
            buf.append("	   ,a.nfi_impostoacumulado  AS baseCalculoImpostosNotaFiscal ");
            buf.append("     ,a.nfi_descricaocancelamento	AS descricaoCancelamentoUsuario ");
            buf.append("	   ,a.mov_codigo 						AS codigoMotivoCancelamento ");
            buf.append("	   ,mov.mov_descricao  		 	AS descricaoMotivoCancelamento ");
            buf.append("	   ,a.usr_codautorizafinanceira AS codigoUsuarioAutorizacaoFinanceiraNotaFiscal ");
            buf.append("     ,a.usr_codreimpressao		AS codigoUsuarioReimpressaoNotaFiscal ");
            buf.append("     ,a.usr_codimpressao			AS codigoUsuarioImpressaoNotaFiscal ");
            buf.append("     ,a.usr_codcancelada			AS codigoUsuarioCanceladaNotaFiscal ");
            buf.append("	   ,a.nfi_tipo							AS tipoNotaFiscal ");
            buf.append("     ,a.nfi_irrfpercentual		AS percentualIrrfNotaFiscal ");
            buf.append("     ,a.nfi_isspercentual			AS percentualIssNotaFiscal ");
            buf.append("     ,a.nfi_pispercentual			AS percentualPisNotaFiscal ");
            buf.append("	   ,a.nfi_csllpercentual		AS percentualCsllNotaFiscal ");
            buf.append("	   ,a.nfi_cofinspercentual	AS percentualCofinsNotaFiscal ");
            buf.append("	   ,a.nfi_insspercentual		AS percentualInssNotaFiscal ");
            buf.append("     ,a.nfi_datahorareimpressao	AS dataHoraReimpressaoNotaFiscal ");
            buf.append("	   ,a.nfi_ipipercentual			AS percentualIpiNotaFiscal ");
            buf.append("	   ,a.nfi_ipivalor					AS valorIpiNotaFiscal ");
            buf.append("	   ,a.nfi_icmspercentual		AS percentualIcmsNotaFiscal ");
            buf.append("	   ,a.nfi_icmsvalor					AS valorIcmsNotaFiscal ");
            buf.append("	   ,a.ped_codigo						AS codigoPedidoNotaFiscal ");
            buf.append("	   ,a.nfi_dataautorizafinanceira	AS dataAutorizacaoFinanceiraNotaFiscal ");
            buf.append("	   ,a.nfi_valordesconto			AS valorDescontoNotaFiscal ");
            buf.append("     ,a.nfi_percentualdesconto	AS percentualDescontoNotaFiscal ");
            buf.append("	   ,a.nfi_valorfrete				AS valorFreteNotaFiscal ");
            buf.append("	   ,cfo.cfo_codigo					AS codigoCfop ");
            buf.append("	   ,cfo.cfo_motivo					AS motivoCfop ");
            // Sums the six per-tax values of the invoice into one figure; if any of them is NULL
            // the SQL sum is NULL.
            buf.append("     ,nfi_irrfvalor + nfi_issvalor + nfi_pisvalor + nfi_csllvalor + nfi_cofinsvalor + nfi_inssvalor AS acumuladoImpostosNotaFiscal ");            
            buf.append("     ,mat.mat_codigo AS codigoMaterial ");
            buf.append("     ,mat.mat_descricao AS descricaoMaterial ");
            buf.append("		 ,mat.mat_inativo as materialInativo ");
            buf.append("     ,nfm.nfm_valorunitario AS valorUnitarioMaterial ");
            buf.append("     ,nfm.nfm_quantidade AS quantidadeMaterial ");
            buf.append("     ,nfm.nfm_valortotal AS valorTotalMaterial ");
            buf.append("     ,a.ent_codigo AS codigoFornecedor ");
            buf.append("     ,ent.ent_fantasia AS fantasiaFornecedor ");
            buf.append("     ,ent.ent_razaosocial AS razaoSocialFornecedor ");
            buf.append("     ,ent.ent_fone AS foneFornecedor ");
            buf.append("     ,ent.ent_endereco AS enderecoFornecedor ");
            buf.append("     ,ent.ent_numeroendereco as numeroEnderecoFornecedor ");
            buf.append("     ,ent.ent_tipologradouroendereco as tipoLogradouroFornecedor ");
            buf.append("     ,ent.ent_fax AS faxFornecedor ");
            buf.append("     ,ent.ent_cpfcnpj AS cnpjCpfFornecedor ");
            buf.append("     ,ent.ent_rgie AS ieRgFornecedor ");
            buf.append("     ,ent.ent_complemento AS complementoFornecedor ");
            buf.append("     ,ent.ent_cep AS cepFornecedor ");
            buf.append("     ,a.nfi_datahoracancelada AS dataCancelamentoNotaFiscal ");
            buf.append("     ,usrcancelamento.usr_codigo AS usuarioCancelamentoNotaFiscal ");
            buf.append("     ,usrcancelamento.usr_nome AS nomeUsuarioCancelamentoNotaFiscal ");
            buf.append("     ,usrimpressao.usr_codigo AS usuarioImpressaoNotaFiscal ");
            buf.append("     ,usrimpressao.usr_nome AS nomeUsuarioImpressaoNotaFiscal ");
            // Placeholder column so the alias exists; its grid value is computed per row through
            // NotaFiscalService instead of being read.
            buf.append("     ,null AS datasVencimentoNotaFiscal ");
            // True when the invoice carries an RPS number; the grid loop passes it to
            // Tipos.tipoSituacaoNotaFiscal to pick the situation label.
            buf.append("     ,a.nfi_numerorps IS NOT NULL AS isEletronica ");
            buf.append("     ,tm.tpm_descricao AS descricaoTipoMaterial, ");
            buf.append("filial.fil_codigo as codigoFilial, filial.fil_descricao as descricaoFilial, filial.fil_cnpj as cnpjFilial," +
                    " filial.fil_endereco as enderecoFilial, filial.fil_complemento as complementoFilial, filial.fil_cep as cepFilial, filial.fil_fone as foneFilial," +
                    " filial.fil_fax as faxFilial, filial.fil_razaosocial as razaoSocialFilial, filial.fil_cnes as CNESFilial" +
                    ", cidadefilial.cid_codigo as codigoCidadeFilial, cidadefilial.cid_nome as descricaoCidadeFilial, cidadefilial.cid_uf as estadoCidadeFilial," +
                    "bairrofilial.bai_codigo as codigoBairroFilial, bairrofilial.bai_descricao as descricaoBairroFilial ");
            // Left-joining notafiscalmaterial gives one row per material line, so an invoice with
            // three materials appears three times with the same invoice columns.
            buf.append("  FROM notafiscal a ");
            buf.append("  LEFT JOIN usuario usrrecpag on a.usr_codigo = usrrecpag.usr_codigo ");
            buf.append("  LEFT JOIN series s on a.fil_codigo = s.fil_codigo AND a.ser_codigo = s.ser_codigo ");
            buf.append("  LEFT JOIN formapagto fpg on a.fpg_codigo = fpg.fpg_codigo AND a.fil_codigo = fpg.fil_codigo ");
            // The supplier is matched within the invoice's own filial, both by filial code and
            // entity code.
            buf.append("  LEFT JOIN entidade ent on a.fil_codigo = ent.fil_codigo AND a.ent_codigo = ent.ent_codigo ");
            buf.append("  LEFT JOIN usuario usrcancelamento on a.usr_codcancelada = usrcancelamento.usr_codigo ");
            buf.append("  LEFT JOIN usuario usrimpressao on a.usr_codimpressao = usrimpressao.usr_codigo ");
            buf.append("  LEFT JOIN motivoscancelamentos mov on a.fil_codigo = mov.fil_codigo AND a.mov_codigo = mov.mov_codigo ");
            buf.append("  LEFT JOIN cfop cfo on (a.fil_codigo = cfo.fil_codigo AND a.cfo_codigo = cfo.cfo_codigo) ");
            buf.append("  LEFT JOIN notafiscalmaterial nfm on nfm.fil_codigo = a.fil_codigo and nfm.nfi_codigo = a.nfi_codigo ");
            buf.append("  LEFT JOIN material mat on mat.fil_codigo = nfm.fil_codigo AND mat.mat_codigo = nfm.mat_codigo ");
            buf.append("	LEFT JOIN tipomaterial tm on tm.fil_codigo = mat.fil_codigo and tm.tpm_codigo = mat.tpm_codigo ");
            buf.append("left join filiais_postocoleta filial on a.fil_codigo = filial.fil_codigo " +
                    "left join cidades cidadefilial on filial.fil_codigo = cidadefilial.fil_codigo and filial.cid_codigo = cidadefilial.cid_codigo " +
                    "left join bairro bairrofilial on filial.fil_codigo = bairrofilial.fil_codigo and filial.bai_codigo = bairrofilial.bai_codigo ");
            // The filial condition is finished right after, either with an IN list or with the
            // default filial, so the WHERE clause always starts with it and every later filter can
            // begin with AND.
            buf.append("WHERE a.fil_codigo ");

            // Codes are appended unquoted; for example, selected filiais {"1","3"} give
            // "a.fil_codigo in (1, 3)", while null or no selection gives "a.fil_codigo = "
            // followed by Variaveis.filialPadrao.
            String[] filiais = getSelecionadosFiltro(FILTRO_FILIAL, 0);
            if (filiais != null  && filiais.length != 0) {
                buf.append(" in (");
                for (int i = 0; i < filiais.length; i++) {
                    buf.append(filiais[i]);
                    if (i < filiais.length - 1) {
                        buf.append(", ");
                    }
                }
                buf.append(") ");
            } else {
                buf.append(" = ").append(Variaveis.filialPadrao);
            }

            // User codes are quoted; for example, {"5","7"} give " AND a.usr_codigo in ('5',
            // '7')".
            String[] usuario = getSelecionadosFiltro(FILTRO_USUARIO, 0);
            if (usuario != null) {
                buf.append(" AND a.usr_codigo in (");
                for (int i = 0; i < usuario.length; i++) {
                    buf.append("'");
                    buf.append(usuario[i]);
                    buf.append("'");
                    if (i < usuario.length - 1) {
                        buf.append(", ");
                    }
                }
                buf.append(") ");
            }

            // The supplier condition is assembled in its own builder and then appended to the main
            // query.
            StringBuilder aux = new StringBuilder();
            String[] entidade = getSelecionadosFiltro(FILTRO_ENTIDADE, 0);
            if (entidade != null) {
                if (aux.length() > 0) {
                    aux.append(" or ");
                }
                aux.append(" AND a.ent_codigo in (");
                for (int i = 0; i < entidade.length; i++) {
                    aux.append("'");
                    aux.append(entidade[i]);
                    aux.append("'");
                    if (i < entidade.length - 1) {
                        aux.append(", ");
                    }
                }
                aux.append(") ");
            }
            buf.append(aux.toString());

            // Series codes are quoted and restricted to the listed values, the same way as users.
            String[] serie = getSelecionadosFiltro(FILTRO_SERIE, 0);
            if (serie != null) {
                buf.append(" AND a.ser_codigo in (");
                for (int i = 0; i < serie.length; i++) {
                    buf.append("'");
                    buf.append(serie[i]);
                    buf.append("'");
                    if (i < serie.length - 1) {
                        buf.append(", ");
                    }
                }
                buf.append(") ");
            }

            // Payment-method codes are quoted and matched against the invoice's fpg_codigo.
            String[] formapgto = getSelecionadosFiltro(FILTRO_FORMA_PGTO, 0);
            if (formapgto != null) {
                buf.append(" AND a.fpg_codigo in (");
                for (int i = 0; i < formapgto.length; i++) {
                    buf.append("'");
                    buf.append(formapgto[i]);
                    buf.append("'");
                    if (i < formapgto.length - 1) {
                        buf.append(", ");
                    }
                }
                buf.append(") ");
            }

            // A bound is added only when verificaData accepts it; the cast to date drops the time
            // of day, so with 03/01 to 03/31 an invoice issued late on March 31 is still included,
            // and both bounds are inclusive.
            if (Funcoes.verificaData(getFiltroData(FILTRO_DATA_INI))) {
                buf.append(" AND cast(a.nfi_dataemissao as date) >= '");
                buf.append(Funcoes.formataData("MM/dd/yyyy", getFiltroData(FILTRO_DATA_INI)));
                buf.append("'");
            }

            if (Funcoes.verificaData(getFiltroData(FILTRO_DATA_FIM))) {
                buf.append(" AND cast(a.nfi_dataemissao as date) <= '");
                buf.append(Funcoes.formataData("MM/dd/yyyy", getFiltroData(FILTRO_DATA_FIM)));
                buf.append("'");
            }

            if (!getFiltroTexto(FILTRO_NUMERO_NOTA_FISCAL).isEmpty()) {
                // texto digitado vai como literal, com aspas escapadas
                buf.append(" AND a.nfi_numero ='").append(getFiltroTexto(FILTRO_NUMERO_NOTA_FISCAL).replace("'", "''")).append("' ");
            }

            // Both value bounds are inclusive and apply to a.nfi_valortotal.
            if (!Funcoes.textoVazio(getFiltroDecimal(FILTRO_VALOR_INICIAL))) {
                buf.append(" AND a.nfi_valortotal >= ").append(getFiltroTexto(FILTRO_VALOR_INICIAL)).append(" ");
            }

            if (!Funcoes.textoVazio(getFiltroDecimal(FILTRO_VALOR_FINAL))) {
                buf.append(" AND a.nfi_valortotal <= ").append(getFiltroTexto(FILTRO_VALOR_FINAL)).append(" ");
            }

            // For any label other than "Todas", the code writes the opening quote, the letter
            // matching the label's index and the closing quote; for example, index 7 produces "
            // AND a.nfi_situacao = 'R' ".
            if (!Funcoes.textoVazio((String) getFiltroCombo(FILTRO_SITUACAO))) {
                if (!getFiltroCombo(FILTRO_SITUACAO).equals(tipoSituacao[0])) {
                    buf.append(" AND a.nfi_situacao = '");
                }
                // Only the letter reaches the SQL, so the electronic and non-electronic labels
                // with the same letter (indices 1 and 6 for A) select the same invoices.
                if (getFiltroCombo(FILTRO_SITUACAO).equals(tipoSituacao[1])) {
                    buf.append("A");
                } else if (getFiltroCombo(FILTRO_SITUACAO).equals(tipoSituacao[2])) {
                    buf.append("C");
                } else if (getFiltroCombo(FILTRO_SITUACAO).equals(tipoSituacao[3])) {
                    buf.append("I");
                } else if (getFiltroCombo(FILTRO_SITUACAO).equals(tipoSituacao[4])) {
                    buf.append("E");
                } else if (getFiltroCombo(FILTRO_SITUACAO).equals(tipoSituacao[5])) {//eletronica
                    buf.append("X");
                } else if (getFiltroCombo(FILTRO_SITUACAO).equals(tipoSituacao[6])) {
                    buf.append("A");
                } else if (getFiltroCombo(FILTRO_SITUACAO).equals(tipoSituacao[7])) {
                    buf.append("R");
                } else if (getFiltroCombo(FILTRO_SITUACAO).equals(tipoSituacao[8])) {
                    buf.append("D");
                } else if (getFiltroCombo(FILTRO_SITUACAO).equals(tipoSituacao[9])) {
                    buf.append("C");
                } else if (getFiltroCombo(FILTRO_SITUACAO).equals(tipoSituacao[10])) {
                    buf.append("N");
                } else if (getFiltroCombo(FILTRO_SITUACAO).equals(tipoSituacao[11])) {
                    buf.append("E");
                } else if (getFiltroCombo(FILTRO_SITUACAO).equals(tipoSituacao[12])) {
                    buf.append("O");
                }
                if (!getFiltroCombo(FILTRO_SITUACAO).equals(tipoSituacao[0])) {
                    buf.append("' ");
                }
            }
            // Restricts the report to invoices of type E whatever the other filters are.
            buf.append(" AND a.nfi_tipo = '").append("E").append("' ");
						// When the box is unchecked, rows whose material join found nothing are
						// dropped as well, because a NULL mat_inativo does not satisfy "= false".
						if(!getFiltroCheck(FILTRO_MATERIAL_INATIVO)){
								buf.append(" AND mat.mat_inativo = false ");
						}
            // Material-type codes are appended unquoted; because the condition is on tm, rows
            // without a material type are dropped once this filter is used.
            String[] tipoMaterial = getSelecionadosFiltro(FILTRO_TIPO_MATERIAL, 0);
            if (tipoMaterial != null) {
                buf.append("   and tm.tpm_codigo in (");
                for (int i = 0; i < tipoMaterial.length; i++) {
                    buf.append(tipoMaterial[i]);
                    if (i < tipoMaterial.length - 1) {
                        buf.append(", ");
                    }
                }
                buf.append(") ");
            }

            // Rows are always grouped by filial first; the chosen order follows, and SELECT
            // aliases such as codigoFornecedor can be used here.
            buf.append(" ORDER BY a.fil_codigo ");

            if (getFiltroCombo(FILTRO_ORDEM).equals(ordem[0])) {
                buf.append(", codigoFornecedor, a.nfi_numero ");
            } else if (getFiltroCombo(FILTRO_ORDEM).equals(ordem[1])) {
                buf.append(", codigoFornecedor, a.nfi_dataemissao ");
            } else if (getFiltroCombo(FILTRO_ORDEM).equals(ordem[2])) {
                buf.append(", fantasiaFornecedor ");
            } else if (getFiltroCombo(FILTRO_ORDEM).equals(ordem[3])) {
                buf.append(", razaoSocialFornecedor ");
            } else if (getFiltroCombo(FILTRO_ORDEM).equals(ordem[4])) {
                // "Valor Total" sorts within each supplier by the material line total, not by the
                // invoice total.
                buf.append(", codigoFornecedor, valorTotalMaterial ");
            } else if (getFiltroCombo(FILTRO_ORDEM).equals(ordem[5])) {
                buf.append(", fantasiaFornecedor, a.nfi_dataemissao");
            } else if (getFiltroCombo(FILTRO_ORDEM).equals(ordem[6])) {
                buf.append(", razaoSocialFornecedor, a.nfi_dataemissao ");
            }
            // Keeps the material lines of an invoice in their stored sequence when the preceding
            // keys tie; if the combo matched no option, only filial and this key order the rows.
            buf.append(", nfm.nfm_ordem");

            ResultSet rs = Conexao.executeQuery(st, buf.toString());

            // The first next() both tests for an empty result and positions the cursor on the
            // first row for the do-while loop.
            if (rs.next()) {
                ModeloGridTable modelo = new ModeloGridTable(campos);
                do {
                    final Object[] o = new Object[campos.length];
                    // Each field is placed at the grid column that findColumn gives for its name,
                    // so the row array follows the model's layout rather than the position in
                    // campos.
                    for (int i = 0; i < campos.length; i++) {
                        if (campos[i].equalsIgnoreCase("tipoLogradouroFornecedor")) {
                            // Coded values for street type, registration type and situation are
                            // turned into text through Tipos before being stored.
                            o[modelo.findColumn(campos[i])] = Tipos.tipoLogradouroDescricao(rs.getString(campos[i]));
                        } else if (campos[i].equals("tipoCadastroNotaFiscal")) {
                            o[modelo.findColumn(campos[i])] = Tipos.tipoCadastro(rs.getString(campos[i]));
                        } else if (campos[i].equals("situacaoNotaFiscal")) {
                            o[modelo.findColumn(campos[i])] = Tipos.tipoSituacaoNotaFiscal(rs.getString(campos[i]), rs.getBoolean("isEletronica"));
                        } else if (campos[i].equals("datasVencimentoNotaFiscal")) {
                            // Runs once per row through st2, with the row's filial code and
                            // internal invoice code, while rs on st is still open.
                            o[modelo.findColumn(campos[i])] = new NotaFiscalService().pegaVencimentoParcelas(st2, rs.getInt("codigoFilial"), rs.getInt("codigoInternoNotaFiscal"));
                        } else if (campos[i].equalsIgnoreCase("materialInativo")) {
                            // Stores the inactive flag as the words "Sim" or "Não" instead of a
                            // boolean.
                            o[modelo.findColumn(campos[i])] = rs.getBoolean(campos[i]) ? "Sim" : "Não";
                        } else {
                            o[modelo.findColumn(campos[i])] = rs.getObject(campos[i]);
                        }
                    }
                    modelo.addLine(o);
                } while (rs.next());


                // The builder is reused for the layout query; rel_codigo is getModuloAcesso(),
                // which parses "0800900700" to 800900700.
                buf.delete(0, buf.length());
                buf.append("select rel_xml from relatoriosistema where rel_codigo = ");
                buf.append(getModuloAcesso());

                // Executing on st replaces the data ResultSet, which is safe here because all rows
                // were already copied into the model.
                rs = Conexao.executeQuery(st, buf.toString());

                // Without a layout row the button is re-enabled and nothing is shown or reported.
                if (rs.next()) {
                    final Gerador gerador = new Gerador(ParametrosLocais.getParametro("impressoraRelatorio"));
                    gerador.setPai(panelCentro);
                    gerador.setPreVisualizar(true);
                    gerador.setZoomPreVisualizar(1.0f);
                    // Closing the preview clears the center panel, repaints it and re-enables the
                    // print button.
                    gerador.setAcaoFechar(new Runnable() {

                        @Override
                        public void run() {
                            panelCentro.removeAll();
                            panelCentro.repaint();
                            habilitaBotaoImprimir(true);
                        }
                    });
                    //Parametros
                    final Map<String, Object> var = new HashMap<String, Object>();
                    
                    // Parameter names are the filter keys, so the layout can show which filters
                    // produced the report.
                    var.put(FILTRO_ORDEM, getFiltroCombo(FILTRO_ORDEM));
                    var.put(FILTRO_DATA_INI, getFiltroData(FILTRO_DATA_INI));
                    var.put(FILTRO_DATA_FIM, getFiltroData(FILTRO_DATA_FIM));
                    var.put(FILTRO_NUMERO_NOTA_FISCAL, getFiltroTexto(FILTRO_NUMERO_NOTA_FISCAL));
                    var.put(FILTRO_VALOR_INICIAL, getFiltroDecimal(FILTRO_VALOR_INICIAL));
                    var.put(FILTRO_VALOR_FINAL, getFiltroDecimal(FILTRO_VALOR_FINAL));
                    var.put(FILTRO_CAMPO_DATA, getFiltroCombo(FILTRO_CAMPO_DATA));
                    var.put(FILTRO_SITUACAO, getFiltroCombo(FILTRO_SITUACAO));
                    var.put(FILTRO_TIPO, getFiltroCombo(FILTRO_TIPO));
                    // Passed as "Sim" or "Não", matching the wording used for each material's
                    // inactive column.
                    var.put(FILTRO_MATERIAL_INATIVO, getFiltroCheck(FILTRO_MATERIAL_INATIVO) ? "Sim" :  "Não" );

                    // Each selection is joined with ", " and no quotes; for example, series
                    // {"1","2"} give "1, 2", and a null selection gives an empty string.
                    buf.delete(0, buf.length());
                    if (formapgto != null) {
                        for (int i = 0; i < formapgto.length; i++) {
                            buf.append(formapgto[i]);
                            if (i < formapgto.length - 1) {
                                buf.append(", ");
                            }
                        }
                    }
                    var.put(FILTRO_FORMA_PGTO, buf.toString());
                    buf.delete(0, buf.length());

                    if (serie != null) {
                        for (int i = 0; i < serie.length; i++) {
                            buf.append(serie[i]);
                            if (i < serie.length - 1) {
                                buf.append(", ");
                            }
                        }
                    }
                    var.put(FILTRO_SERIE, buf.toString());
                    buf.delete(0, buf.length());

                    if (entidade != null) {
                        for (int i = 0; i < entidade.length; i++) {
                            buf.append(entidade[i]);
                            if (i < entidade.length - 1) {
                                buf.append(", ");
                            }
                        }
                    }
                    var.put(FILTRO_ENTIDADE, buf.toString());
                    buf.delete(0, buf.length());

                    if (filiais != null) {
                        for (int i = 0; i < filiais.length; i++) {
                            buf.append(filiais[i]);
                            if (i < filiais.length - 1) {
                                buf.append(", ");
                            }
                        }
                    }
                    var.put(FILTRO_FILIAL, buf.toString());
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
                    if (tipoMaterial != null) {
                        for (int i = 0; i < tipoMaterial.length; i++) {
                            buf.append(tipoMaterial[i]);
                            if (i < tipoMaterial.length - 1) {
                                buf.append(", ");
                            }
                        }
                    }
                    var.put(FILTRO_TIPO_MATERIAL, buf.toString());

                    // Renders the stored layout with the grid rows and the parameter map in the
                    // preview attached to panelCentro.
                    gerador.executar(rs.getString("rel_xml"), modelo, var);
                    panelCentro.revalidate();
                } else {
                    habilitaBotaoImprimir(true);
                }
            } else {
                // A query with no rows only shows a warning and re-enables printing; no layout is
                // loaded.
                Funcoes.mensagem(this, "Não há dados para imprimir.", Funcoes.MENSAGEM_AVISO);
                habilitaBotaoImprimir(true);
            }

        } catch (Exception ex) {
            // Any failure in building, querying or rendering is shown to the user with its stack
            // trace, and printing is enabled again.
            ErrorLogger.mostraMensagem(this, ex.getMessage(), ex.getStackTrace());
            habilitaBotaoImprimir(true);
        }finally{
           // Both statements are closed on every path, including after the layout query and after
           // an exception.
           Conexao.fecharStatement(st, st2);
        }
        setCursor( Cursor.getDefaultCursor() );

    }

    /**
     * Gets the modulo acesso.
     *
     * @return the modulo acesso
     */
    public static long getModuloAcesso() {
        // Access-module code, also used as rel_codigo to find the layout; the leading zero in the
        // text is lost when parsed, giving 800900700.
        return Long.parseLong("0800900700");
    }

    /**
     * Gets the modulo configurar.
     *
     * @return the modulo configurar
     */
    public static long getModuloConfigurar() {
        // Configurator module code, parsed the same way to 800900701.
        return Long.parseLong("0800900701");
    }
}
