/*
 * Lists material entries from invoices of type 'E' for the branch in Variaveis.filialPadrao, with
 * filters for material, series, supplier, material type, emission date range, situation and
 * inactive materials. The constructor registers the filter widgets and the configurable column
 * list on the FrmRelPadrao base. When print is pressed, imprimirPressionado reads those filters
 * and builds one SQL select that left-joins invoice, item, material, entity, user, CFOP and branch
 * tables. It copies every row into a ModeloGridTable keyed by the names in campos, loads the
 * layout XML from relatoriosistema using the access module code, and hands layout, grid and a
 * parameter map to Gerador for a preview inside panelCentro. The print button is re-enabled on
 * every path that opens no preview, and otherwise by the preview's close action.
 */
package evtevex.laboratorio.relatorios.estoque.cotacao;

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

import javax.swing.JOptionPane;

public class RelatorioEntradaMaterial extends FrmRelPadrao {
    /**
     * Labels for the Ordem combo. imprimirPressionado compares the selected text with these
     * entries by index to pick the secondary ORDER BY columns, so renaming or reordering an entry
     * changes which sort is applied; index 0 is the combo's default.
     */
    private String[] ordem = new String[]{"Número","Data cadastro","Valor","Fantasia","Razão Social","Fant. + Data","Raz. Social + Data"};
    /**
     * Index 0 is the "Todas" entry, which adds no condition. Indices 1 and 2 hold the labels Tipos
     * gives for codes "A" and "C", and getSituacao depends on that order because it maps index n
     * to code tipos[n-1].
     */
    private final String[] tipoSituacao = new String[]{"Todas",Tipos.tipoSituacaoNotaFiscal("A",false),Tipos.tipoSituacaoNotaFiscal("C",false)};
    /**
     * Keys that identify the filter widgets on the base form. The same strings are used as
     * parameter names in the map passed to the report generator, so a layout that reads a
     * parameter depends on the exact value.
     */
    private final String FILTRO_DATA_INI = "filtroDataInicial";
    private final String FILTRO_DATA_FIM = "filtroDataFinal";
    private final String FILTRO_ORDEM = "ordemRelatorio";
    private final String FILTRO_ENTIDADE = "filtroEntidade";
    private final String FILTRO_TIPO_MATERIAL = "filtroTipoMaterial";
    private final String FILTRO_CAMPO_DATA = "filtroCampoData";
    private final String FILTRO_SITUACAO = "filtroSituacao";
    private final String FILTRO_MATERIAL = "filtroMaterial";
    private final String FILTRO_SERIE = "filtroSeries";
    private final String FILTRO_MATERIAL_INATIVO = "filtroMaterialInativo";

    /**
     * Aliases for the supplier and per-item material columns. Each name must exist as an alias in
     * the select, because every row is read with rs.getObject(name) and JDBC throws for an unknown
     * column label; that exception would end the report in the catch block.
     */
    private final String[] camposCadastros = new String[]{
        "codigoCadastro"
        ,"fantasiaCadastro"
        ,"razaoSocialCadastro"
        ,"foneCadastro"
        ,"enderecoCadastro"
        ,"faxCadastro"
        ,"complementoCadastro"
        ,"cepCadastro"
        ,"cnpjCpfCadastro"
        ,"ieRgCadastro"
        ,"materialInativo"
        ,"codigoMaterial"
        ,"descricaoMaterial"
        ,"quantidadeMaterial"
        ,"valorUnitarioMaterial"
        ,"valorIpiMaterial"
        ,"percentualIpiMaterial"
        ,"valorIcmsMaterial"
        ,"percentualIcmsMaterial"
        ,"valorTotalMaterial"
        ,"valorDescontoMaterial"
        ,"percentualDescontoMaterial"
        ,"numeroEnderecoCadastro"
        ,"tipoLogradouroCadastro"
    };
    /**
     * Branch fields from Constantes.CAMPOS_FILIAL followed by the invoice header aliases. As with
     * camposCadastros, every name must match an alias produced by the select in
     * imprimirPressionado.
     */
    private final String[] camposRelatorio = ArraysUtil.concatenar(Constantes.CAMPOS_FILIAL, new String[]{
        "serieNotaFiscal"
        ,"numeroNotaFiscal"
        ,"tipoCadastroNotaFiscal"
        ,"usuarioNotaFiscal"
        ,"dataHoraNotaFiscal"
        ,"dataEmissaoNotaFiscal"
        ,"codigoInternoNotaFiscal"
        ,"dataHoraImpressaoNotaFiscal"
        ,"situacaoNotaFiscal"
        ,"codigoFormaPgto"
        ,"observacaoNotaFiscal"
        ,"valorTotalNotaFiscal"
        ,"subtotalNotaFiscal"
        ,"baseCalculoImpostosNotaFiscal"
        ,"descricaoFormaPgto"
        ,"acumuladoImpostosNotaFiscal"
        ,"dataCancelamentoNotaFiscal"
        ,"usuarioCancelamentoNotaFiscal"
        ,"nomeUsuarioCancelamentoNotaFiscal"
        ,"usuarioImpressaoNotaFiscal"
        ,"nomeUsuarioImpressaoNotaFiscal"
        ,"descricaoMotivoCancelamento"
        ,"codigoMotivoCancelamento"
        ,"descricaoCancelamentoUsuario"
        ,"datasVencimentoNotaFiscal"
        ,"codigoUsuarioAutorizacaoFinanceiraNotaFiscal"
        ,"codigoUsuarioReimpressaoNotaFiscal"
        ,"codigoUsuarioImpressaoNotaFiscal"
        ,"codigoUsuarioCanceladaNotaFiscal"
        ,"tipoNotaFiscal"
        ,"percentualIrrfNotaFiscal"
        ,"percentualIssNotaFiscal"
        ,"percentualPisNotaFiscal"
        ,"percentualCsllNotaFiscal"
        ,"percentualCofinsNotaFiscal"
        ,"percentualInssNotaFiscal"
        ,"dataHoraReimpressaoNotaFiscal"
        ,"percentualIpiNotaFiscal"
        ,"valorIpiNotaFiscal"
        ,"percentualIcmsNotaFiscal"
        ,"valorIcmsNotaFiscal"
        ,"codigoPedidoNotaFiscal"
        ,"dataAutorizacaoFinanceiraNotaFiscal"
        ,"valorDescontoNotaFiscal"
        ,"percentualDescontoNotaFiscal"
        ,"valorFreteNotaFiscal"
        ,"codigoCfop"
        ,"motivoCfop"
        ,"isEletronica"
        ,"numeroRps"
        ,"isNotaEnviada"
        ,"percentualDescontoCondicional"
        ,"statusNfse"
        ,"motivoNfse"
        ,"dataStatusNfse"
        ,"protocoloNfse"
        ,"chaveRpsNfse"
        ,"chaveNfse"
        });
    /**
     * The full ordered column list. It defines the grid model's columns, the fields offered to the
     * configurator and the per-row read loop, so adding a name here also requires a matching alias
     * in the query.
     */
    public String[] campos = ArraysUtil.concatenar(camposRelatorio,camposCadastros);

    /**
     * Registers the description bar and this form as its own report listener. It then adds four
     * lookup filters, each limited to the branch in Variaveis.filialPadrao; the supplier lookup is
     * further limited to ent_tipo 'F' and rows that are not inactive. It also adds two date
     * filters, the situation and order combos (both defaulting to index 0) and the
     * inactive-material check (unchecked by default). Finally it sets the configurable fields and
     * both module codes.
     */
    public RelatorioEntradaMaterial() {
        montaBarraDescricao("Entrada de materiais por fornecedor", "Listagem de entrada de materiais por fornecedor", "relatorios/rel_estoque_cotacao_material_fornecedor.jpg");
        adicionaRelatorioListener(this);
        adicionaItemFiltro(FILTRO_MATERIAL,"Material","material","fil_codigo = " + Variaveis.filialPadrao,1,new String[]{"mat_codigo","mat_descricao"},new String[]{"Código","Descrição"},new int[]{70,0});
        adicionaItemFiltro(FILTRO_SERIE,"Série","series","fil_codigo = " + Variaveis.filialPadrao,1,new String[]{"ser_codigo","ser_descricao"},new String[]{"Código","Descrição"},new int[]{70,0});
        adicionaItemFiltro(FILTRO_ENTIDADE,"Fornecedor","entidade","fil_codigo = " + Variaveis.filialPadrao + " and ent_tipo = '" + "F" + "'  and ent_inativo = false",1,new String[]{"ent_codigo","ent_fantasia","ent_razaosocial"},new String[]{"Código","Fantasia","Razão Social"},new int[]{70,0,0});
        adicionaItemFiltro(FILTRO_TIPO_MATERIAL,"Tipo material","tipomaterial","fil_codigo = " + Variaveis.filialPadrao,1,new String[]{"tpm_codigo","tpm_descricao"},new String[]{"Código","Descrição"},new int[]{70,0});

        adicionaFiltroData(FILTRO_DATA_INI,"Data inicial:");
        adicionaFiltroData(FILTRO_DATA_FIM,"Data final:");
        adicionaFiltroCombo(FILTRO_SITUACAO, "Situação:", tipoSituacao, 0);
        adicionaFiltroCombo(FILTRO_ORDEM, "Ordem:", ordem, 0);
        adicionaFiltroCheck(FILTRO_MATERIAL_INATIVO, "Mostrar material inativo", false);

        setCamposConfigurador(campos);
        setModuloConfigurar(getModuloConfigurar());
        setModuloAcesso(getModuloAcesso());
    }

    @Override
    public void imprimirPressionado() {
        // The wait cursor is reset after the try block. That runs after success and after any
        // Exception, because the catch handles the exception instead of rethrowing it.
        setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        // st runs the main query and later the layout lookup. st2 is kept separate because
        // pegaVencimentoParcelas runs inside the row loop while rs from st is still open, and
        // executing again on st would close that ResultSet.
        Statement st = Conexao.getStatement();
        Statement st2 = Conexao.getStatement();

        try {
            StringBuilder buf = new StringBuilder();

            buf.append("select a.ser_codigo \t\t as serieNotaFiscal ");
            buf.append("\t   ,a.nfi_numero \t\t\t as numeroNotaFiscal ");
            buf.append("\t   ,a.nfi_tipocadastro as tipoCadastroNotaFiscal ");
            buf.append("\t   ,a.usr_codigo \t\t\t as usuarioNotaFiscal ");
            buf.append("\t   ,a.nfi_datahora \t\t as dataHoraNotaFiscal ");
            buf.append("\t   ,a.nfi_dataemissao  as dataEmissaoNotaFiscal ");
            buf.append("\t   ,a.nfi_datahoraimpressao\tas dataHoraImpressaoNotaFiscal ");
            buf.append("\t   ,a.nfi_situacao \t\t\t\t as situacaoNotaFiscal ");
            buf.append("     ,a.nfi_codigo           as codigoInternoNotaFiscal ");
            buf.append("\t   ,a.fpg_codigo \t\t\t\t\t as codigoFormaPgto ");
            buf.append("     ,fpg.fpg_descricao      as descricaoFormaPgto");
            buf.append("\t   ,a.nfi_observacao \t\t\t as observacaoNotaFiscal ");
            buf.append("\t   ,a.nfi_subtotal    \t\t as subtotalNotaFiscal ");
            buf.append("\t   ,a.nfi_valortotal \t\t\t as valorTotalNotaFiscal ");
            buf.append("\t   ,a.nfi_impostoacumulado as baseCalculoImpostosNotaFiscal ");
            buf.append("     ,a.nfi_descricaocancelamento\tas descricaoCancelamentoUsuario ");
            buf.append("\t   ,a.mov_codigo \t\t\tas codigoMotivoCancelamento ");
            buf.append("\t   ,mov.mov_descricao as descricaoMotivoCancelamento ");
            buf.append("\t   ,a.usr_codautorizafinanceira as codigoUsuarioAutorizacaoFinanceiraNotaFiscal ");
            buf.append("     ,a.usr_codreimpressao\t as codigoUsuarioReimpressaoNotaFiscal ");
            buf.append("     ,a.usr_codimpressao\t\t as codigoUsuarioImpressaoNotaFiscal ");
            buf.append("     ,a.usr_codcancelada\t\t as codigoUsuarioCanceladaNotaFiscal ");
            buf.append("\t   ,a.nfi_tipo\t\t\t\t\t\t as tipoNotaFiscal ");
            buf.append("     ,a.nfi_irrfpercentual\t as percentualIrrfNotaFiscal ");
            buf.append("     ,a.nfi_isspercentual\t\t as percentualIssNotaFiscal ");
            buf.append("     ,a.nfi_pispercentual\t\t as percentualPisNotaFiscal ");
            buf.append("\t   ,a.nfi_csllpercentual\t as percentualCsllNotaFiscal ");
            buf.append("\t   ,a.nfi_cofinspercentual as percentualCofinsNotaFiscal ");
            buf.append("\t   ,a.nfi_insspercentual\t as percentualInssNotaFiscal ");
            buf.append("     ,a.nfi_datahorareimpressao\tas dataHoraReimpressaoNotaFiscal ");
            buf.append("\t   ,a.nfi_ipipercentual\t as percentualIpiNotaFiscal ");
            buf.append("\t   ,a.nfi_ipivalor\t\t\t as valorIpiNotaFiscal ");
            buf.append("\t   ,a.nfi_icmspercentual as percentualIcmsNotaFiscal ");
            buf.append("\t   ,a.nfi_icmsvalor\t\t\t as valorIcmsNotaFiscal ");
            buf.append("\t   ,a.ped_codigo\t\t\t\t as codigoPedidoNotaFiscal ");
            buf.append("\t   ,a.nfi_dataautorizafinanceira\tas dataAutorizacaoFinanceiraNotaFiscal ");
            buf.append("\t   ,a.nfi_valordesconto\t\t\tas valorDescontoNotaFiscal ");
            buf.append("     ,a.nfi_percentualdesconto as percentualDescontoNotaFiscal ");
            buf.append("\t   ,a.nfi_valorfrete\t\t\t\tas valorFreteNotaFiscal ");
            // isEletronica is true whenever nfi_numerorps has a value. The row loop reads it to
            // choose the situation label for each row.
            buf.append("     ,a.nfi_numerorps IS NOT NULL as isEletronica ");
            buf.append("     ,a.nfi_numerorps as numeroRps ");
            buf.append("     ,a.nfi_notaenviada as isNotaEnviada ");
            buf.append("     ,a.nfi_percdescontocondicionado as percentualDescontoCondicional ");
            buf.append("     ,a.nfi_statusnfse as statusNfse ");
            buf.append("     ,a.nfi_motivonfse as motivoNfse ");
            buf.append("     ,a.nfi_datastatusnfse as dataStatusNfse ");
            buf.append("     ,a.nfi_protocolonfse as protocoloNfse ");
            buf.append("     ,a.nfi_chaverpsnfse as chaveRpsNfse ");
            buf.append("     ,a.nfi_chavenfse as chaveNfse ");
            buf.append("\t   ,nfm.mat_codigo\t\t\t\t as codigoMaterial ");
            buf.append("\t   ,mat.mat_descricao\t\t\t as descricaoMaterial ");
            buf.append("\t\t ,mat.mat_inativo        as materialInativo ");
            buf.append("     ,nfm_quantidade         as quantidadeMaterial ");
            buf.append("     ,nfm_valorunitario      as valorUnitarioMaterial ");
            buf.append("     ,nfm_valoripi           as valorIpiMaterial ");
            buf.append("     ,nfm_percentualipi      as percentualIpiMaterial ");
            buf.append("     ,nfm_valoricms          as valorIcmsMaterial ");
            buf.append("     ,nfm_percentualicms     as percentualIcmsMaterial ");
            buf.append("     ,nfm_valortotal         as valorTotalMaterial");
            buf.append("     ,nfm_valordesconto      as valorDescontoMaterial ");
            buf.append("     ,nfm_percentualdesconto as percentualDescontoMaterial ");
            // Adds six tax values in SQL. Under standard SQL, the sum is NULL when any one of them
            // is NULL.
            buf.append("     ,nfi_irrfvalor + nfi_issvalor + nfi_pisvalor + nfi_csllvalor + nfi_cofinsvalor + nfi_inssvalor as acumuladoImpostosNotaFiscal ");
            buf.append("     ,a.ent_codigo as codigoCadastro ");
            buf.append("     ,ent.ent_fantasia as fantasiaCadastro ");
            buf.append("     ,ent.ent_razaosocial as razaoSocialCadastro ");
            buf.append("     ,ent.ent_fone as foneCadastro ");
            buf.append("     ,ent.ent_endereco as enderecoCadastro ");
            buf.append("     ,ent.ent_numeroendereco as numeroEnderecoCadastro ");
            buf.append("     ,ent.ent_tipologradouroendereco as tipoLogradouroCadastro ");
            buf.append("     ,ent.ent_fax as faxCadastro ");
            buf.append("     ,ent.ent_cpfcnpj as cnpjCpfCadastro ");
            buf.append("     ,ent.ent_rgie as ieRgCadastro ");
            buf.append("     ,ent.ent_complemento as complementoCadastro ");
            buf.append("     ,ent.ent_cep as cepCadastro ");
            buf.append("     ,a.nfi_datahoracancelada as dataCancelamentoNotaFiscal ");
            buf.append("     ,usrcancelamento.usr_codigo as usuarioCancelamentoNotaFiscal ");
            buf.append("     ,usrcancelamento.usr_nome as nomeUsuarioCancelamentoNotaFiscal ");
            buf.append("     ,usrimpressao.usr_codigo as usuarioImpressaoNotaFiscal ");
            buf.append("     ,usrimpressao.usr_nome as nomeUsuarioImpressaoNotaFiscal ");
            // This column is always null in SQL; it only reserves the alias. The row loop replaces
            // it in Java with the due dates returned by NotaFiscalService.
            buf.append("     ,null as datasVencimentoNotaFiscal ");
            buf.append("\t   ,cfo.cfo_codigo\t\t\t\t\tas codigoCfop ");
            // The trailing comma is needed because the branch, city and neighbourhood columns that
            // follow continue the same select list; they supply codigoFilial and the other branch
            // aliases.
            buf.append("\t   ,cfo.cfo_motivo\t\t\t\t\tas motivoCfop, ");
            buf.append("filial.fil_codigo as codigoFilial, filial.fil_descricao as descricaoFilial, filial.fil_cnpj as cnpjFilial, " +
                    "filial.fil_endereco as enderecoFilial, filial.fil_complemento as complementoFilial, filial.fil_cep as cepFilial, " +
                    "filial.fil_fone as foneFilial, filial.fil_fax as faxFilial, filial.fil_razaosocial as razaoSocialFilial, " +
                    "filial.fil_cnes as CNESFilial, cidadefilial.cid_codigo as codigoCidadeFilial, cidadefilial.cid_nome as descricaoCidadeFilial, " +
                    "cidadefilial.cid_uf as estadoCidadeFilial,bairrofilial.bai_codigo as codigoBairroFilial, " +
                    "bairrofilial.bai_descricao as descricaoBairroFilial ");
            buf.append("from notafiscal a ");
            // Left joins keep invoices that have no matching items. However, conditions added
            // later on mat columns, such as the material list or mat.mat_inativo = false, exclude
            // rows where the join found nothing, because a comparison with NULL is not true.
            buf.append("left join notafiscalmaterial nfm on a.fil_codigo = nfm.fil_codigo and a.nfi_codigo = nfm.nfi_codigo ");
            buf.append("left join material mat on nfm.fil_codigo = mat.fil_codigo AND nfm.mat_codigo = mat.mat_codigo ");
            buf.append("left join tipomaterial tpm on mat.tpm_codigo = tpm.tpm_codigo and mat.fil_codigo = tpm.fil_codigo ");
            buf.append("left join usuario usrrecpag on a.usr_codigo = usrrecpag.usr_codigo ");
            buf.append("left join formapagto fpg on a.fpg_codigo = fpg.fpg_codigo and a.fil_codigo = fpg.fil_codigo ");
            buf.append("left join entidade ent on a.fil_codigo = ent.fil_codigo and a.ent_codigo = ent.ent_codigo ");
            buf.append("left join usuario usrcancelamento on a.usr_codcancelada = usrcancelamento.usr_codigo ");
            buf.append("left join usuario usrimpressao on a.usr_codimpressao = usrimpressao.usr_codigo ");
            buf.append("left join motivoscancelamentos mov on a.fil_codigo = mov.fil_codigo and a.mov_codigo = mov.mov_codigo ");
            buf.append("left join cfop cfo on (a.fil_codigo = cfo.fil_codigo and a.cfo_codigo = cfo.cfo_codigo) ");
            buf.append("left join filiais_postocoleta filial on a.fil_codigo = filial.fil_codigo "
                    + "left join cidades cidadefilial on filial.fil_codigo = cidadefilial.fil_codigo and filial.cid_codigo = cidadefilial.cid_codigo "
                    + "left join bairro bairrofilial on filial.fil_codigo = bairrofilial.fil_codigo and filial.bai_codigo = bairrofilial.bai_codigo ");
            // Every query is restricted to the branch in Variaveis.filialPadrao. The lookup
            // filters use the same branch, so the codes a user can select come from that branch.
            buf.append("where a.fil_codigo = ").append(Variaveis.filialPadrao);

            // A null result skips this condition. Otherwise the codes are quoted and comma-joined:
            // selecting 5 and 9 appends " and mat.mat_codigo in ('5', '9')". The same array is
            // reused later to build the FILTRO_MATERIAL parameter text.
            String[] material = getSelecionadosFiltro(FILTRO_MATERIAL, 0);
            if (material != null) {
                buf.append(" and mat.mat_codigo in (");
                for (int i = 0; i < material.length; i++) {
                    buf.append("'").append(material[i]).append("'");
                    if (i < material.length - 1) {
                        buf.append(", ");
                    }
                }
                buf.append(")");
            }

            // Same pattern for series: codes A and B give " and a.ser_codigo in ('A', 'B')". The
            // series array is kept for the report parameters.
            String[] series = getSelecionadosFiltro(FILTRO_SERIE, 0);
            if (series != null) {
                buf.append(" and a.ser_codigo in (");
                for (int i = 0; i < series.length; i++) {
                    buf.append("'").append(series[i]).append("'");
                    if (i < series.length - 1) {
                        buf.append(", ");
                    }
                }
                buf.append(")");
            }

            // The opening " and ( " is written only when suppliers are selected, and aux then adds
            // the in-list and the closing " ) ". For suppliers 3 and 7 the text becomes " and (
            // a.ent_codigo in ('3', '7') ) ". The two getSelecionadosFiltro calls must agree on
            // null for the parentheses to balance.
            if (getSelecionadosFiltro(FILTRO_ENTIDADE, 0) != null) {
                buf.append(" and ( ");
            }
            StringBuilder aux = new StringBuilder();

            String[] entidade = getSelecionadosFiltro(FILTRO_ENTIDADE, 0);
            if (entidade != null) {
                if (aux.length() > 0) {
                    aux.append(" or ");
                }
                aux.append(" a.ent_codigo in (");
                for (int i = 0; i < entidade.length; i++) {
                    aux.append("'").append(entidade[i]).append("'");
                    if (i < entidade.length - 1) {
                        aux.append(", ");
                    }
                }
                aux.append(")");
            }

            // aux is non-empty only when the supplier list was written, so the closing parenthesis
            // is added exactly when the opening one was.
            if (aux.length() > 0) {
                aux.append(" ) ");
            }

            buf.append(aux.toString());
            // The base-class helper appends the material type condition straight onto buf, after
            // the supplier block.
            getSelecionadosFiltroValoresConcat(FILTRO_TIPO_MATERIAL, 0, buf, " and tpm.tpm_codigo in ", false, false);

            // Each bound is added only when verificaData accepts the filter value, and the date is
            // formatted as MM/dd/yyyy. The emission timestamp is cast to date, so both bounds are
            // inclusive whole days: the same start and end date returns every invoice emitted on
            // that day.
            if (Funcoes.verificaData(getFiltroData(FILTRO_DATA_INI))) {
                buf.append(" and cast(a.nfi_dataemissao as date) >= '").append(Funcoes.formataData("MM/dd/yyyy", getFiltroData(FILTRO_DATA_INI))).append("'");
            }
            if (Funcoes.verificaData(getFiltroData(FILTRO_DATA_FIM))) {
                buf.append(" and cast(a.nfi_dataemissao as date) <= '").append(Funcoes.formataData("MM/dd/yyyy", getFiltroData(FILTRO_DATA_FIM))).append("'");
            }

            // Passes the selected combo index; getSituacao adds a condition only for a specific
            // situation, never for "Todas".
            getSituacao(buf, getFiltroComboIndice(FILTRO_SITUACAO));

            // Only invoices of type 'E' appear in this report. When the check box is unchecked,
            // items whose material is inactive are dropped.
            buf.append(" and a.nfi_tipo = '").append("E").append("' ");
            if(!getFiltroCheck(FILTRO_MATERIAL_INATIVO)) {
                buf.append(" and mat.mat_inativo = false ");
            }

            // Rows are always sorted first by branch and material, so the chosen Ordem only sorts
            // within each material. For example, choosing "Valor" yields " order by a.fil_codigo,
            // mat.mat_codigo , a.nfi_valortotal ". The Fantasia and Razão Social options sort by
            // the select aliases, which ORDER BY can reference. A label matching no entry adds no
            // extra column.
            buf.append(" order by a.fil_codigo, mat.mat_codigo ");

            if (getFiltroCombo(FILTRO_ORDEM).equals(ordem[0])) {
            buf.append(", a.nfi_numero ");
            } else if (getFiltroCombo(FILTRO_ORDEM).equals(ordem[1])) {
            buf.append(", a.nfi_dataemissao");
            } else if (getFiltroCombo(FILTRO_ORDEM).equals(ordem[2])) {
            buf.append(", a.nfi_valortotal ");
            }  else if (getFiltroCombo(FILTRO_ORDEM).equals(ordem[3])) {
            buf.append(", fantasiaCadastro ");
            } else if (getFiltroCombo(FILTRO_ORDEM).equals(ordem[4])) {
            buf.append(", razaoSocialCadastro ");
            } else if (getFiltroCombo(FILTRO_ORDEM).equals(ordem[5])) {
            buf.append(", fantasiaCadastro, a.nfi_datahora ");
            } else if (getFiltroCombo(FILTRO_ORDEM).equals(ordem[6])) {
            buf.append(", razaoSocialCadastro, a.nfi_datahora ");
            }
            ResultSet rs = Conexao.executeQuery(st, buf.toString());
            // The first rs.next() checks for an empty result. The do-while then handles that first
            // row before advancing, so no row is skipped.
            if (rs.next()) {
                ModeloGridTable modelo = new ModeloGridTable(campos);
                do {
                    // Each value is placed at the model column found by name through findColumn,
                    // not at position i.
                    Object[] o = new Object[campos.length];
                    for (int i = 0; i < campos.length; i++) {
                        // Several columns are transformed instead of copied raw: the street type
                        // and registration type codes go through Tipos, the situation label also
                        // depends on isEletronica, the due dates come from a per-row query on st2,
                        // and materialInativo becomes "Sim" or "Não". All other columns are copied
                        // as returned.
                        if (campos[i].equalsIgnoreCase("tipoLogradouroCadastro")) {
                            o[modelo.findColumn(campos[i])] = Tipos.tipoLogradouroDescricao(rs.getString(campos[i]));
                        } else if (campos[i].equals("tipoCadastroNotaFiscal")) {
                            o[modelo.findColumn(campos[i])] = Tipos.tipoCadastro(rs.getString(campos[i]));
                        } else if (campos[i].equals("situacaoNotaFiscal")) {
                            o[modelo.findColumn(campos[i])] = Tipos.tipoSituacaoNotaFiscal(rs.getString(campos[i]),rs.getBoolean("isEletronica"));
                        } else if (campos[i].equals("datasVencimentoNotaFiscal")) {
                            // This runs one extra query per row, using the row's branch and
                            // internal invoice code. The number of queries therefore grows with
                            // the size of the result.
                            o[modelo.findColumn(campos[i])] = new NotaFiscalService().pegaVencimentoParcelas(st2,rs.getInt("codigoFilial"),rs.getInt("codigoInternoNotaFiscal"));
                        } else if (campos[i].equals("materialInativo")) {
                            o[modelo.findColumn(campos[i])] = rs.getBoolean(campos[i]) ? "Sim" : "Não";
                        } else {
                            o[modelo.findColumn(campos[i])] = rs.getObject(campos[i]);
                        }
                    }
                    modelo.addLine(o);
                } while (rs.next());

                // buf and st are reused for the layout lookup. Executing on st closes the data
                // ResultSet, which is harmless here because every row has already been copied into
                // modelo.
                buf.delete(0, buf.length());
                buf.append("select rel_xml from relatoriosistema where rel_codigo = ");
                // The layout row is chosen by the same code that getModuloAcesso returns, so the
                // stored layout must use that rel_codigo.
                buf.append(getModuloAcesso());
                rs = Conexao.executeQuery(st, buf.toString());
                // When no layout row exists, nothing is printed and no message is shown; only the
                // print button is re-enabled.
                if (rs.next()) {
                    // The printer name comes from the local parameter impressoraRelatorio. The
                    // output is shown as a preview inside panelCentro at half zoom instead of
                    // being sent straight to the printer.
                    Gerador gerador = new Gerador(ParametrosLocais.getParametro("impressoraRelatorio"));
                    gerador.setPai(panelCentro);
                    gerador.setPreVisualizar(true);
                    gerador.setZoomPreVisualizar(.5f);
                    // Closing the preview clears and repaints panelCentro and re-enables printing.
                    // This is the only place the button is re-enabled after a successful preview.
                    gerador.setAcaoFechar(new Runnable() {
                        @Override
                        public void run() {
                            panelCentro.removeAll();
                            panelCentro.repaint();
                            habilitaBotaoImprimir(true);
                        }
                    });
                    // Parameters carry the displayed filter values to the layout. The ordering and
                    // situation entries hold combo texts, and the check box is rendered as "Sim"
                    // or "Não".
                    Map<String, Object> parametros = new HashMap<String, Object>();

                    parametros.put(FILTRO_ORDEM, getFiltroCombo(FILTRO_ORDEM));
                    parametros.put(FILTRO_DATA_INI, getFiltroData(FILTRO_DATA_INI));
                    parametros.put(FILTRO_DATA_FIM, getFiltroData(FILTRO_DATA_FIM));
                    parametros.put(FILTRO_CAMPO_DATA, getFiltroCombo(FILTRO_CAMPO_DATA));
                    parametros.put(FILTRO_SITUACAO, getFiltroCombo(FILTRO_SITUACAO));
                    parametros.put(FILTRO_MATERIAL_INATIVO, getFiltroCheck(FILTRO_MATERIAL_INATIVO) ? "Sim" : "Não");

                    // Selected codes are joined with ", " and no quotes, or left as an empty
                    // string when nothing was selected; suppliers 3 and 7 give "3, 7". The same
                    // buffer is cleared before each list.
                    buf.delete(0, buf.length());
                    if (entidade != null) {
                        for (int i = 0; i < entidade.length; i++) {
                            buf.append(entidade[i]);
                            if (i < entidade.length - 1) {
                                buf.append(", ");
                            }
                        }
                    }
                    parametros.put(FILTRO_ENTIDADE, buf.toString());

                    buf.delete(0, buf.length());
                    if (series != null) {
                        for (int i = 0; i < series.length; i++) {
                            buf.append(series[i]);
                            if (i < series.length - 1) {
                                buf.append(", ");
                            }
                        }
                    }
                    parametros.put(FILTRO_SERIE, buf.toString());

                    buf.delete(0, buf.length());
                    if (material != null) {
                        for (int i = 0; i < material.length; i++) {
                            buf.append(material[i]);
                            if (i < material.length - 1) {
                                buf.append(", ");
                            }
                        }
                    }
                    parametros.put(FILTRO_MATERIAL, buf.toString());
                    parametros.put(FILTRO_MATERIAL_INATIVO, getFiltroCheck(FILTRO_MATERIAL_INATIVO) ? "Sim" : "Não");


                    // rs is still on the layout row here. The generator receives the layout XML,
                    // the filled grid and the parameter map, and panelCentro is revalidated so the
                    // preview appears.
                    gerador.executar(rs.getString("rel_xml"), modelo, parametros);
                    panelCentro.revalidate();
                } else {
                    habilitaBotaoImprimir(true);
                }
            } else {
                Funcoes.mensagem(this, "Não há dados para imprimir.", JOptionPane.WARNING_MESSAGE);
                habilitaBotaoImprimir(true);
            }
        } catch (Exception ex) {
            // The error is shown to the user and printing is re-enabled. The finally block closes
            // both statements whether the query succeeded or failed.
            ErrorLogger.mostraMensagem(this, ex.getMessage(), ex.getStackTrace());
            habilitaBotaoImprimir(true);
        } finally {
            Conexao.fecharStatement(st,st2);
        }
        setCursor(Cursor.getDefaultCursor());
    }

    // Filtra pela situação escolhida no combo, exceto quando for "Todas"
    private void getSituacao(StringBuilder buf, int sit) {
            // Converts the combo index to a code: index 1 gives "A" and index 2 gives "C", through
            // tipos[sit-1]. The outer check skips index 0 ("Todas"), so sit-1 is never negative.
            // The inner check confirms the selected text still matches the label at that index.
            String[] tipos = new String[]{"A","C"};
        if (!getFiltroCombo(FILTRO_SITUACAO).equals(tipoSituacao[0])) {
            if (getFiltroCombo(FILTRO_SITUACAO).equals(tipoSituacao[sit])) {
                buf.append(" and a.nfi_situacao = '").append(tipos[sit-1]).append("'");
            }
        }
        tipos = null;
    }

    /**
     * Long.parseLong drops the leading zero, so the value is 800900800. The constructor uses it as
     * the access module, and imprimirPressionado uses it as rel_codigo to find the layout.
     */
    public static long getModuloAcesso() {
        return Long.parseLong("0800900800");
    }

    /**
     * Parsed the same way, this gives 800900801. The constructor passes it to setModuloConfigurar.
     */
    public static long getModuloConfigurar() {
        return Long.parseLong("0800900801");
    }
}
