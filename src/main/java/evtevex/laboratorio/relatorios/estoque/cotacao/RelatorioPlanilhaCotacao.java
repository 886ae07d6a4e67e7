/*
 * Builds the "suppliers × materials" quotation spreadsheet report: it registers the report's
 * lookup, date and combo filters, reads quotations with their materials and supplier prices
 * through one joined query, and prints them through the report generator. The constructor fixes
 * the grid's column list: quotation and branch fields, then material fields, then seven numbered
 * supplier slots. imprimirPressionado groups the query rows into the inner Cotacao → Material →
 * Fornecedor tree, calling pegaDadosCadastro once per row for the supplier's registration data. It
 * then flattens each material into one grid line whose values follow the same column order. The
 * two orders must stay aligned.
 */
package evtevex.laboratorio.relatorios.estoque.cotacao;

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
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Registers itself as its own print listener, so the inherited print button ends up in
 * imprimirPressionado.
 */
public class RelatorioPlanilhaCotacao extends FrmRelPadrao implements ImprimirRelatorioListener
{

    /**
     * Filter keys are used both to read the form's filters and as the parameter names handed to
     * the report layout when printing.
     */
    private final String FILTRO_FILIAL = "filtroFilial";
    private final String FILTRO_COTACAO = "filtroCotacao";
    private final String FILTRO_USUARIO = "filtroUsuario";
    private final String FILTRO_DATA_CRIACAO_INI = "filtroDataCriacaoInicial";
    private final String FILTRO_DATA_CRIACAO_FIM = "filtroDataCriacaoFinal";
    private final String FILTRO_DATA_ABERTURA_INI = "filtroDataAberturaInicial";
    private final String FILTRO_DATA_ABERTURA_FIM = "filtroDataAberturaFinal";
    private final String FILTRO_DATA_FECHAMENTO_INI = "filtroDataFechamentoInicial";
    private final String FILTRO_DATA_FECHAMENTO_FIM = "filtroDataFechamentoFinal";
    private final String FILTRO_ORDEM = "ordemRelatorio";
    private final String FILTRO_ENTIDADE = "filtroEntidade";
    private final String FILTRO_SITUACAO = "filtroSituacao";
    /**
     * Indexes 0 to 3 are turned back into the codes S, A, F and C by comparing display text in
     * imprimirPressionado, index 4 excludes C, and "Todas" (index 5) adds no condition. Reordering
     * this array changes which SQL each choice produces.
     */
    private static final String[] SITUACAO = { Tipos.tipoCotacao("S"), Tipos.tipoCotacao("A"), Tipos.tipoCotacao("F"), Tipos.tipoCotacao("C"), "Exceto Cancelada", "Todas" };
    /**
     * Matched by display text against these positions when building the ORDER BY, so each entry's
     * index picks its sort columns.
     */
    private static final String[] ORDEM = { "Código", "Usuário", "Data Criação", "Data Abertura", "Data Fechamento", "Situação" };
    /**
     * Aliases selected by pegaDadosCadastro. Their order fixes the first twelve positions of each
     * supplier's value array, and pegaDadosCadastro writes into those same positions.
     */
    private final String[] camposCadastro = new String[]{"codigoCadastro", "fantasiaCadastro", "razaoSocialCadastro", "foneCadastro",
                                                         "enderecoCadastro", "faxCadastro", "complementoCadastro", "cepCadastro",
                                                         "cnpjCpfCadastro", "ieRgCadastro", "numeroEnderecoCadastro",
                                                         "tipoLogradouroCadastro"};
    /**
     * Aliases from the main query. Together with Constantes.CAMPOS_FILIAL they form the leading
     * block of every grid line and of Cotacao.valores.
     */
    private final String[] camposCotacao = new String[]{"codigoCotacao", "usuarioCotacao", "dataHoraCotacao", "situacaoCotacao",
                                                        "dataFechamentoCotacao", "dataAberturaCotacao", "observacaoCotacao"};
    private final String[] camposCotacaoMaterial = new String[]{"quantidadeCotacaoMaterial"};
    /**
     * Per-supplier quotation fields, stored right after the registration block in each supplier's
     * value array.
     */
    private final String[] camposCotacaoEntidade = new String[]{"totalCotacaoEntidade", "percentualDescontoCotacaoEntidade",
                                                                "valorDescontoCotacaoEntidade", "vendedorCotacaoEntidade",
                                                                "prazoEntregaCotacaoEntidade", "valorFreteCotacaoEntidade",
                                                                "validadeCotacaoEntidade", "situacaoCotacaoEntidade",
                                                                "tipoDescontoCotacaoEntidade", "codigoEntidade"};

    /**
     * Per-material, per-supplier price fields, the last block of each supplier's value array and
     * of each numbered column slot.
     */
    private final String[] camposCotacaoMaterialEntidade = new String[]{"valorUnitarioCotacaoMaterialEntidade",
                                                                        "valorDescontoCotacaoMaterialEntidade",
                                                                        "percentualDescontoCotacaoMaterialEntidade",
                                                                        "valorTotalCotacaoMaterialEntidade",
                                                                        "situacaoCotacaoMaterialEntidade",
                                                                        "quantidadeCotacaoMaterialEntidade",
                                                                        "tipoDescontoCotacaoMaterialEntidade"};

    /**
     * Material fields, followed by camposCotacaoMaterial in both the material value array and the
     * grid columns.
     */
    private final String[] camposMaterial = new String[]{"codigoMaterial", "descricaoMaterial", "valorUltimaCompraMaterial", "dataUltimaCompraMaterial"};
    /**
     * Full grid column list built in the constructor. Every printed line is padded with nulls up
     * to its length.
     */
    private String[] camposRelatorio = null;
    /**
     * Loops compare with <=, so this value yields seven supplier slots, numbered 0 to 6.
     */
    private static final int QUANTIDADE_FORNECEDORES = 6;

    public RelatorioPlanilhaCotacao()
    {
        super();
        montaBarraDescricao("Planilha de cotação", "Planilha \"fornecedores x materiais\" da cotação", "relatorios/rel_estoque_cotacao_planilha_cotacao.jpg");
        // After this call, pressing print runs imprimirPressionado on this form.
        adicionaRelatorioListener(this);

        // When no branch is selected, the query falls back to Variaveis.filialPadrao.
        adicionaItemFiltro(FILTRO_FILIAL,
                           "Filial",
                           "filiais_postocoleta",
                           "",
                           1,
                           new String[]
                {"fil_codigo", "fil_descricao"},
                           new String[]
                {"Código", "Descrição"},
                           new int[]
                {70, 0});

        adicionaItemFiltro(FILTRO_COTACAO,
                           "Cotação",
                           "cotacao",
                           "",
                           1,
                           new String[]
                {"cot_codigo", "cot_observacao"},
                           new String[]
                {"Código", "Observação"},
                           new int[]
                {70, 0});

        // Only active users are offered. Selected codes restrict a.usr_codigo.
        adicionaItemFiltro(FILTRO_USUARIO,
                           "Usuário",
                           "usuario",
                           " usr_inativo = false ",
                           1,
                           new String[]
                {"usr_codigo", "usr_nome"},
                           new String[]
                {"Código", "Nome"},
                           new int[]
                {70, 0});

        // Offers only active suppliers of type F in the default branch. The selected codes
        // restrict cte.ent_codigo in the main query.
        adicionaItemFiltro(FILTRO_ENTIDADE,
                           "Fornecedor",
                           "entidade",
                           "fil_codigo = " + Variaveis.filialPadrao + " and ent_tipo = '" + "F" + "'  and ent_inativo = false",
                           1,
                           new String[]
                {"ent_codigo", "ent_razaosocial"},
                           new String[]
                {"Código", "Razão Social"},
                           new int[]
                {70, 0});

        // Each date bound is applied on its own, so a start date without an end date gives an
        // open-ended range.
        adicionaFiltroData(FILTRO_DATA_CRIACAO_INI, "Dt Solicit. Ini:");
        adicionaFiltroData(FILTRO_DATA_CRIACAO_FIM, "Dt Solicit. Fin:");
        adicionaFiltroData(FILTRO_DATA_ABERTURA_INI, "Dt Abert. Ini:");
        adicionaFiltroData(FILTRO_DATA_ABERTURA_FIM, "Dt Abert. Fin:");
        adicionaFiltroData(FILTRO_DATA_FECHAMENTO_INI, "Dt Fecha. Ini:");
        adicionaFiltroData(FILTRO_DATA_FECHAMENTO_FIM, "Dt Fecha. Fin:");
        // Both combos start at index 0, which is the first situation and the "Código" ordering.
        adicionaFiltroCombo(FILTRO_SITUACAO, "Situação:", SITUACAO, 0);
        adicionaFiltroCombo(FILTRO_ORDEM, "Ordem:", ORDEM, 0);

        // The codes come from the static getters below. The same access code later selects the
        // stored report layout.
        setModuloConfigurar(getModuloConfigurar());
        setModuloAcesso(getModuloAcesso());

        //Define os campos para o relatório
        camposRelatorio = ArraysUtil.concatenar(Constantes.CAMPOS_FILIAL, camposCotacao);
        camposRelatorio = ArraysUtil.concatenar(camposRelatorio, camposMaterial);
        camposRelatorio = ArraysUtil.concatenar(camposRelatorio, camposCotacaoMaterial);

        // Appends one numbered block per supplier slot. Each block holds 12 + 10 + 7 = 29 columns,
        // so the seven slots add 203 columns after the leading ones.
        for (int indice = 0; indice <= QUANTIDADE_FORNECEDORES; indice++)
        {
            String[] camposCadastroAux = new String[camposCadastro.length];

            for (int i = 0; i < camposCadastro.length; i++)
            {
                // Suffixes the slot number, e.g. codigoCadastro0 through codigoCadastro6, so the
                // layout can address each supplier column separately.
                camposCadastroAux[i] = camposCadastro[i] + indice;
            }

            // The block order is registration, quotation-entity, then material-entity. This
            // matches how objFornecedor is filled, so a supplier's values land under its own
            // slot's names.
            camposRelatorio = ArraysUtil.concatenar(camposRelatorio, camposCadastroAux);

            String[] camposCotacaoEntidadeAux = new String[camposCotacaoEntidade.length];

            for (int i = 0; i < camposCotacaoEntidade.length; i++)
            {
                camposCotacaoEntidadeAux[i] = camposCotacaoEntidade[i] + indice;
            }

            camposRelatorio = ArraysUtil.concatenar(camposRelatorio, camposCotacaoEntidadeAux);

            String[] camposCotacaoMaterialEntidadeAux = new String[camposCotacaoMaterialEntidade.length];

            for (int i = 0; i < camposCotacaoMaterialEntidade.length; i++)
            {
                camposCotacaoMaterialEntidadeAux[i] = camposCotacaoMaterialEntidade[i] + indice;
            }

            camposRelatorio = ArraysUtil.concatenar(camposRelatorio, camposCotacaoMaterialEntidadeAux);
        }

        setCamposConfigurador(camposRelatorio);
    }

    /**
     * Builds the filtered query, groups its rows into quotations, materials and suppliers,
     * flattens them into grid lines, then loads the stored layout and opens a print preview. On
     * success, the print button is re-enabled only by the preview's close action.
     */
    @Override
    public void imprimirPressionado()
    {
        setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

        Statement st = Conexao.getStatement();
        // A second statement is needed because pegaDadosCadastro runs queries inside the row loop.
        // Executing another query on st would close the ResultSet still being iterated.
        Statement stCadastro = Conexao.getStatement();
        ArrayList<Cotacao> arrayCotacoes = new ArrayList<Cotacao>();

        try
        {

            StringBuilder buf = new StringBuilder();
            // The left joins produce one row per material × supplier pair of a quotation, with cme
            // matched on both material and entity. Quotations lacking materials or suppliers still
            // return a row with nulls in those columns.
            buf.append("select a.cot_codigo as codigoCotacao "
                       + " \t\t\t,a.usr_codigo as usuarioCotacao "
                       + " \t\t\t,a.cot_datahora as dataHoraCotacao "
                       + " \t\t\t,a.cot_situacao as situacaoCotacao "
                       + " \t\t\t,a.cot_datafechamento as dataFechamentoCotacao "
                       + " \t\t\t,a.cot_observacao as observacaoCotacao "
                       + " \t\t\t,a.cot_dataabertura as dataAberturaCotacao "
                       + " \t\t\t,cma.cma_quantidade as quantidadeCotacaoMaterial "
                       + " \t\t\t,cte.ent_codigo as codigoEntidade "
                       + " \t\t\t,cte.cte_total as totalCotacaoEntidade "
                       + " \t\t\t,cte.cte_percentualdesconto as percentualDescontoCotacaoEntidade "
                       + " \t\t\t,cte.cte_valordesconto as valorDescontoCotacaoEntidade "
                       + " \t\t\t,cte.cte_vendedor as vendedorCotacaoEntidade "
                       + " \t\t\t,cte.cte_prazoentrega as prazoEntregaCotacaoEntidade "
                       + " \t\t\t,cte.cte_valorfrete as valorFreteCotacaoEntidade "
                       + " \t\t\t,cte.cte_validadecotacao as validadeCotacaoEntidade "
                       + " \t\t\t,cte.cte_situacao as situacaoCotacaoEntidade "
                       + " \t\t\t,cte.cte_tipodesconto as tipoDescontoCotacaoEntidade "
                       + " \t\t\t,cme.cme_valorunitario as valorUnitarioCotacaoMaterialEntidade "
                       + " \t\t\t,cme.cme_valordesconto as valorDescontoCotacaoMaterialEntidade "
                       + " \t\t\t,cme.cme_percentualdesconto as percentualDescontoCotacaoMaterialEntidade "
                       + " \t\t\t,cme.cme_valortotal as valorTotalCotacaoMaterialEntidade "
                       + " \t\t\t,cme.cme_situacao as situacaoCotacaoMaterialEntidade "
                       + " \t\t\t,cme.cme_quantidade as quantidadeCotacaoMaterialEntidade "
                       + " \t\t\t,cme.cme_tipodesconto as tipoDescontoCotacaoMaterialEntidade "
                       + " \t\t\t,mat.mat_codigo as codigoMaterial "
                       + " \t\t\t,mat.mat_descricao as descricaoMaterial "
                       + " \t\t\t,mat.mat_valorultcompra as valorUltimaCompraMaterial "
                       + " \t\t\t,mat.mat_dataultcompra as dataUltimaCompraMaterial "
                       + ", "
                       + "filial.fil_codigo as codigoFilial, "
                       + "filial.fil_descricao as descricaoFilial, "
                       + "filial.fil_cnpj as cnpjFilial, "
                       + "filial.fil_endereco as enderecoFilial, "
                       + "filial.fil_complemento as complementoFilial, "
                       + "filial.fil_cep as cepFilial, "
                       + "filial.fil_fone as foneFilial, "
                       + "filial.fil_fax as faxFilial, "
                       + "filial.fil_razaosocial as razaoSocialFilial, "
                       + "filial.fil_cnes as CNESFilial, "
                       + "cidadefilial.cid_codigo as codigoCidadeFilial, "
                       + "cidadefilial.cid_nome as descricaoCidadeFilial, "
                       + "cidadefilial.cid_uf as estadoCidadeFilial,"
                       + "bairrofilial.bai_codigo as codigoBairroFilial, "
                       + "bairrofilial.bai_descricao as descricaoBairroFilial "
                       + "  from cotacao a "
                       + "  left join cotacaomaterial cma on (a.fil_codigo = cma.fil_codigo and a.cot_codigo = cma.cot_codigo) "
                       + "  left join cotacaoentidade cte on (a.fil_codigo = cte.fil_codigo and a.cot_codigo = cte.cot_codigo) "
                       + "  left join cotacaomaterialentidade cme on (a.fil_codigo = cme.fil_codigo and a.cot_codigo = cme.cot_codigo "
                       + "                                            and cma.mat_codigo = cme.mat_codigo and cte.ent_codigo = cme.ent_codigo) "
                       + "  left join material mat on (cma.fil_codigo = mat.fil_codigo and cma.mat_codigo = mat.mat_codigo) "
                       + "left join filiais_postocoleta filial on a.fil_codigo = filial.fil_codigo "
                       + "left join cidades cidadefilial on filial.fil_codigo = cidadefilial.fil_codigo and filial.cid_codigo = cidadefilial.cid_codigo "
                       + "left join bairro bairrofilial on filial.fil_codigo = bairrofilial.fil_codigo and filial.bai_codigo = bairrofilial.bai_codigo ");
            buf.append(" where a.fil_codigo ");

            String[] filiais = getSelecionadosFiltro(FILTRO_FILIAL, 0);
            // With no branch selected, only the default branch is queried. With a selection, its
            // codes go into an IN list unquoted.
            if (filiais == null || filiais.length == 0)
            {
                buf.append(" = ").append(Variaveis.filialPadrao);
            }
            else
            {
                buf.append(" in (");

                for (int i = 0; i < filiais.length; i++)
                {
                    buf.append(filiais[i]);

                    if (i < filiais.length - 1)
                    {
                        buf.append(", ");
                    }
                }

                buf.append(")");
            }

            // Quotation, user and supplier codes are added as quoted, comma-separated literals,
            // e.g. '12', '15'.
            String[] cotacaoFiltro = getSelecionadosFiltro(FILTRO_COTACAO, 0);
            if (cotacaoFiltro != null)
            {
                buf.append(" and a.cot_codigo in (");

                for (int i = 0; i < cotacaoFiltro.length; i++)
                {
                    buf.append("'").append(cotacaoFiltro[i]).append("'");

                    if (i < cotacaoFiltro.length - 1)
                    {
                        buf.append(", ");
                    }
                }

                buf.append(")");
            }

            String[] usuario = getSelecionadosFiltro(FILTRO_USUARIO, 0);
            if (usuario != null)
            {
                buf.append(" and a.usr_codigo in (");

                for (int i = 0; i < usuario.length; i++)
                {
                    buf.append("'").append(usuario[i]).append("'");

                    if (i < usuario.length - 1)
                    {
                        buf.append(", ");
                    }
                }

                buf.append(")");
            }

            String[] entidade = getSelecionadosFiltro(FILTRO_ENTIDADE, 0);
            if (entidade != null)
            {
                // Filtering on cte.ent_codigo drops rows whose entity join found nothing and rows
                // for unselected suppliers. The grid then only shows the chosen suppliers.
                buf.append(" and cte.ent_codigo in (");

                for (int i = 0; i < entidade.length; i++)
                {
                    buf.append("'").append(entidade[i]).append("'");

                    if (i < entidade.length - 1)
                    {
                        buf.append(", ");
                    }
                }

                buf.append(")");
            }

            // Casting to date drops the time part, so both bounds are inclusive whole days, e.g.
            // an end of 2 March keeps a quotation created at 23:59 that day.
            if (Funcoes.verificaData(getFiltroData(FILTRO_DATA_CRIACAO_INI)))
            {
                buf.append(" and cast(a.cot_datahora as date) >= '").append(Funcoes.formataData("yyyy-MM-dd", getFiltroData(FILTRO_DATA_CRIACAO_INI))).append("'");
            }

            if (Funcoes.verificaData(getFiltroData(FILTRO_DATA_CRIACAO_FIM)))
            {
                buf.append(" and cast(a.cot_datahora as date) <= '").append(Funcoes.formataData("yyyy-MM-dd", getFiltroData(FILTRO_DATA_CRIACAO_FIM))).append("'");
            }

            if (Funcoes.verificaData(getFiltroData(FILTRO_DATA_FECHAMENTO_INI)))
            {
                buf.append(" and cast(a.cot_datafechamento as date) >= '").append(Funcoes.formataData("yyyy-MM-dd", getFiltroData(FILTRO_DATA_FECHAMENTO_INI))).append("'");
            }

            if (Funcoes.verificaData(getFiltroData(FILTRO_DATA_FECHAMENTO_FIM)))
            {
                buf.append(" and cast(a.cot_datafechamento as date) <= '").append(Funcoes.formataData("yyyy-MM-dd", getFiltroData(FILTRO_DATA_FECHAMENTO_FIM))).append("'");
            }

            if (Funcoes.verificaData(getFiltroData(FILTRO_DATA_ABERTURA_INI)))
            {
                buf.append(" and cast(a.cot_dataabertura as date) >= '").append(Funcoes.formataData("yyyy-MM-dd", getFiltroData(FILTRO_DATA_ABERTURA_INI))).append("'");
            }

            if (Funcoes.verificaData(getFiltroData(FILTRO_DATA_ABERTURA_FIM)))
            {
                buf.append(" and cast(a.cot_dataabertura as date) <= '").append(Funcoes.formataData("yyyy-MM-dd", getFiltroData(FILTRO_DATA_ABERTURA_FIM))).append("'");
            }

            // An empty combo text adds no condition, and neither does "Todas", since no branch
            // below matches it.
            if (!Funcoes.textoVazio((String)getFiltroCombo(FILTRO_SITUACAO)))
            {
                if (getFiltroCombo(FILTRO_SITUACAO).equals(SITUACAO[0]))
                {
                    buf.append(" and a.cot_situacao = '").append("S").append("' ");
                }
                else if (getFiltroCombo(FILTRO_SITUACAO).equals(SITUACAO[1]))
                {
                    buf.append(" and a.cot_situacao = '").append("A").append("' ");
                }
                else if (getFiltroCombo(FILTRO_SITUACAO).equals(SITUACAO[2]))
                {
                    buf.append(" and a.cot_situacao = '").append("F").append("' ");
                }
                else if (getFiltroCombo(FILTRO_SITUACAO).equals(SITUACAO[3]))
                {
                    buf.append(" and a.cot_situacao = '").append("C").append("' ");
                }
                else if (getFiltroCombo(FILTRO_SITUACAO).equals(SITUACAO[4]))
                {
                    // "Exceto Cancelada" keeps every status except C.
                    buf.append(" and a.cot_situacao <> '").append("C").append("' ");
                }
            }

            // Branch always sorts first. Every ordering then ends with cot_codigo, ent_codigo,
            // mat_codigo, so within a material the suppliers arrive in entity-code order, which
            // becomes their slot order.
            buf.append(" order by a.fil_codigo ");

            if (getFiltroCombo(FILTRO_ORDEM).equals(ORDEM[0]))
            {
                buf.append(", a.cot_codigo, cte.ent_codigo, cma.mat_codigo ");
            }
            else if (getFiltroCombo(FILTRO_ORDEM).equals(ORDEM[1]))
            {
                buf.append(", a.usr_codigo, a.cot_codigo, cte.ent_codigo, cma.mat_codigo ");
            }
            else if (getFiltroCombo(FILTRO_ORDEM).equals(ORDEM[2]))
            {
                buf.append(", a.cot_datahora, a.cot_codigo, cte.ent_codigo, cma.mat_codigo ");
            }
            else if (getFiltroCombo(FILTRO_ORDEM).equals(ORDEM[3]))
            {
                buf.append(", a.cot_dataabertura, a.cot_codigo, cte.ent_codigo, cma.mat_codigo ");
            }
            else if (getFiltroCombo(FILTRO_ORDEM).equals(ORDEM[4]))
            {
                buf.append(", a.cot_datafechamento, a.cot_codigo, cte.ent_codigo, cma.mat_codigo ");
            }
            else if (getFiltroCombo(FILTRO_ORDEM).equals(ORDEM[5]))
            {
                buf.append(", a.cot_situacao, a.cot_codigo, cte.ent_codigo, cma.mat_codigo ");
            }

            ResultSet rs = Conexao.executeQuery(st, buf.toString());

            // An empty result shows a warning and re-enables printing. No grid or layout is
            // loaded.
            if (rs.next())
            {
                do
                {
                    // Fresh arrays on every row, because each array is stored by reference in the
                    // Cotacao, Material or Fornecedor it first creates.
                    Object[] objCotacao = new Object[Constantes.CAMPOS_FILIAL.length + camposCotacao.length];
                    Object[] objMaterial = new Object[camposMaterial.length + camposCotacaoMaterial.length];
                    Object[] objFornecedor = new Object[camposCadastro.length + camposCotacaoEntidade.length + camposCotacaoMaterialEntidade.length];

                    //Simplifica o código
                    String[] auxCamposCotacao = ArraysUtil.concatenar(Constantes.CAMPOS_FILIAL, camposCotacao);

                    //Pega a informação nos campos de filial e cotação
                    for (int i = 0; i < auxCamposCotacao.length; i++)
                    {
                        // The stored status code is replaced by its display text through
                        // Tipos.tipoCotacao.
                        if (auxCamposCotacao[i].equals("situacaoCotacao"))
                        {
                            objCotacao[i] = Tipos.tipoCotacao(rs.getString(auxCamposCotacao[i]));
                        }
                        else
                        {
                            objCotacao[i] = rs.getObject(auxCamposCotacao[i]);
                        }
                    }

                    String[] auxCamposMaterial = ArraysUtil.concatenar(camposMaterial, camposCotacaoMaterial);

                    //Pega material
                    for (int i = 0; i < auxCamposMaterial.length; i++)
                    {
                        if (auxCamposMaterial[i].equals("situacaoCotacaoEntidade"))
                        {
                            objMaterial[i] = Tipos.tipoSituacaoFornecedorCotacao(rs.getString(auxCamposMaterial[i]));
                        }
                        else if (auxCamposMaterial[i].equals("tipoDescontoCotacaoEntidade") || auxCamposMaterial[i].equals("tipoDescontoCotacaoMaterialEntidade"))
                        {
                            objMaterial[i] = Tipos.tipoDesconto(rs.getString(auxCamposMaterial[i]));
                        }
                        else if (auxCamposMaterial[i].equals("situacaoCotacaoMaterialEntidade"))
                        {
                            objMaterial[i] = Tipos.situacaoMaterialFornecedor(rs.getString(auxCamposMaterial[i]));
                        }
                        else
                        {
                            objMaterial[i] = rs.getObject(auxCamposMaterial[i]);
                        }
                    }

                    // Registration fields first, then quotation-entity, then material-entity,
                    // mirroring one numbered block of camposRelatorio.
                    String[] auxCamposFornecedor = ArraysUtil.concatenar(camposCadastro, camposCotacaoEntidade);
                    auxCamposFornecedor = ArraysUtil.concatenar(auxCamposFornecedor, camposCotacaoMaterialEntidade);

                    //Pega fornecedor
                    for (int i = 0; i < auxCamposFornecedor.length; i++)
                    {
                        if (auxCamposFornecedor[i].equals("situacaoCotacaoEntidade"))
                        {
                            // Each code translation is skipped when the column is null, leaving
                            // that slot null instead of converting a missing value.
                            if (rs.getString(auxCamposFornecedor[i]) != null)
                            {
                                objFornecedor[i] = Tipos.tipoSituacaoFornecedorCotacao(rs.getString(auxCamposFornecedor[i]));
                            }
                        }
                        else if (auxCamposFornecedor[i].equals("tipoDescontoCotacaoEntidade") || auxCamposFornecedor[i].equals("tipoDescontoCotacaoMaterialEntidade"))
                        {
                            if (rs.getString(auxCamposFornecedor[i]) != null)
                            {
                                objFornecedor[i] = Tipos.tipoDesconto(rs.getString(auxCamposFornecedor[i]));
                            }
                        }
                        else if (auxCamposFornecedor[i].equals("situacaoCotacaoMaterialEntidade"))
                        {
                            if (rs.getString(auxCamposFornecedor[i]) != null)
                            {
                                objFornecedor[i] = Tipos.situacaoMaterialFornecedor(rs.getString(auxCamposFornecedor[i]));
                            }
                        }
                        else if (!ArraysUtil.contem(camposCadastro, auxCamposFornecedor[i]))
                        {
                            objFornecedor[i] = rs.getObject(auxCamposFornecedor[i]);
                        }
                    }

                    //Pega os dados de cada fornecedor devido a um select por entidade
                    pegaDadosCadastro(stCadastro, objFornecedor, rs.getInt("codigoFilial"), rs.getInt("codigoEntidade"));

                    //Cria objetos e define os valores
                    Cotacao cotacao = null;

                    for (int i = 0; i < arrayCotacoes.size(); i++)
                    {
                        // Quotations are matched by codigoCotacao and filial with a linear scan.
                        if (arrayCotacoes.get(i).getCodigoCotacao() == rs.getInt("codigoCotacao")
                            && arrayCotacoes.get(i).codigoFilial == rs.getInt("codigoFilial"))
                        {
                            cotacao = arrayCotacoes.get(i);
                            break;
                        }
                    }

                    // Only the first row of a quotation creates it. The objCotacao built for later
                    // rows of the same quotation is discarded.
                    if (cotacao == null)
                    {
                        cotacao = new Cotacao(rs.getInt("codigoCotacao"), objCotacao);
                        cotacao.codigoFilial = rs.getInt("codigoFilial");
                        arrayCotacoes.add(cotacao);
                    }

                    // Both adds keep the first arrays seen for a material or supplier code and
                    // ignore later duplicates. addMaterial runs first so addFornecedor always
                    // finds the material.
                    cotacao.addMaterial(rs.getInt("codigoMaterial"), objMaterial);
                    cotacao.addFornecedor(rs.getInt("codigoMaterial"), rs.getInt("codigoEntidade"), objFornecedor);
                }
                while (rs.next());

                //Prepara para impressao
                ModeloGridTable modelo = new ModeloGridTable(camposRelatorio);

                for (int i = 0; i < arrayCotacoes.size(); i++)
                {
                    Cotacao cotacao = arrayCotacoes.get(i);

                    // Each material of each quotation becomes one grid line. Quotations appear in
                    // first-seen row order, which follows the chosen ORDER BY.
                    for (int j = 0; j < cotacao.getMateriais().size(); j++)
                    {
                        Material material = cotacao.getMateriais().get(j);

                        //Junta dados de cotacao e material
                        Object[] obj = ArraysUtil.concatenar(cotacao.getValores(), material.getValores());

                        //Junta dados dos fornecedores com os outros valores do mesmo material
                        for (int k = 0; k < material.getFornecedores().size() && k <= QUANTIDADE_FORNECEDORES; k++)
                        {
                            Fornecedor fornecedor = material.getFornecedores().get(k);
                            obj = ArraysUtil.concatenar(obj, fornecedor.getValores());
                        }

                        //Preenche com vazio para ficar do mesmo tamanho definido para o relatorio
                        obj = ArraysUtil.concatenar(obj, new Object[camposRelatorio.length - obj.length]);

                        modelo.addLine(obj);
                    }
                }

                // The builder is reused for the layout query and then for the joined filter
                // strings.
                buf.delete(0, buf.length());
                // The layout is looked up by the access code, e.g. getModuloAcesso() gives
                // 800800200.
                buf.append("select rel_xml from relatoriosistema where rel_codigo = ");
                buf.append(getModuloAcesso());

                rs = Conexao.executeQuery(st, buf.toString());

                if (rs.next())
                {
                    Gerador gerador = new Gerador(ParametrosLocais.getParametro("impressoraRelatorio"));
                    gerador.setPai(panelCentro);
                    gerador.setPreVisualizar(true);
                    gerador.setZoomPreVisualizar(1.0f);
                    // Closing the preview clears the panel and re-enables printing. This is the
                    // only path that restores the button after a successful print.
                    gerador.setAcaoFechar(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            panelCentro.removeAll();
                            panelCentro.repaint();
                            habilitaBotaoImprimir(true);
                        }

                    });

                    // Filter values are passed so the layout can show the criteria used. Dates go
                    // as the form returns them.
                    Map<String, Object> parametros = new HashMap<String, Object>();
                    parametros.put(FILTRO_ORDEM, getFiltroCombo(FILTRO_ORDEM));
                    parametros.put(FILTRO_SITUACAO, getFiltroCombo(FILTRO_SITUACAO));
                    parametros.put(FILTRO_DATA_CRIACAO_INI, getFiltroData(FILTRO_DATA_CRIACAO_INI));
                    parametros.put(FILTRO_DATA_CRIACAO_FIM, getFiltroData(FILTRO_DATA_CRIACAO_FIM));
                    parametros.put(FILTRO_DATA_ABERTURA_INI, getFiltroData(FILTRO_DATA_ABERTURA_INI));
                    parametros.put(FILTRO_DATA_ABERTURA_FIM, getFiltroData(FILTRO_DATA_ABERTURA_FIM));
                    parametros.put(FILTRO_DATA_FECHAMENTO_INI, getFiltroData(FILTRO_DATA_FECHAMENTO_INI));
                    parametros.put(FILTRO_DATA_FECHAMENTO_FIM, getFiltroData(FILTRO_DATA_FECHAMENTO_FIM));
                    parametros.put(FILTRO_SITUACAO, getFiltroCombo(FILTRO_SITUACAO));
                    buf.delete(0, buf.length());

                    // Each multi-select filter becomes a comma-separated string, e.g. "3, 5". An
                    // empty string is passed when nothing is selected.
                    if (filiais != null)
                    {
                        for (int i = 0; i < filiais.length; i++)
                        {
                            buf.append(filiais[i]);

                            if (i < filiais.length - 1)
                            {
                                buf.append(", ");
                            }
                        }
                    }

                    parametros.put(FILTRO_FILIAL, buf.toString());
                    buf.delete(0, buf.length());

                    if (usuario != null)
                    {
                        for (int i = 0; i < usuario.length; i++)
                        {
                            buf.append(usuario[i]);

                            if (i < usuario.length - 1)
                            {
                                buf.append(", ");
                            }
                        }
                    }

                    parametros.put(FILTRO_USUARIO, buf.toString());
                    buf.delete(0, buf.length());

                    if (cotacaoFiltro != null)
                    {
                        for (int i = 0; i < cotacaoFiltro.length; i++)
                        {
                            buf.append(cotacaoFiltro[i]);

                            if (i < cotacaoFiltro.length - 1)
                            {
                                buf.append(", ");
                            }
                        }
                    }

                    parametros.put(FILTRO_COTACAO, buf.toString());
                    buf.delete(0, buf.length());

                    if (entidade != null)
                    {
                        for (int i = 0; i < entidade.length; i++)
                        {
                            buf.append(entidade[i]);

                            if (i < entidade.length - 1)
                            {
                                buf.append(", ");
                            }
                        }
                    }

                    parametros.put(FILTRO_ENTIDADE, buf.toString());

                    // Renders the stored layout XML over the grid model with these parameters,
                    // inside panelCentro.
                    gerador.executar(rs.getString("rel_xml"), modelo, parametros);

                    panelCentro.revalidate();
                }
                else
                {
                    habilitaBotaoImprimir(true);
                }
            }
            else
            {
                // The button is re-enabled here because no preview will open to do it.
                Funcoes.mensagem(this, "Não há dados para imprimir.", Funcoes.MENSAGEM_AVISO);
                habilitaBotaoImprimir(true);
            }
        }
        catch (Exception ex)
        {
            // Any failure, SQL or otherwise, is shown to the user and printing is re-enabled.
            ErrorLogger.mostraMensagem(this, ex.getMessage(), ex.getStackTrace());
            habilitaBotaoImprimir(true);
        }
        finally
        {
            // Both statements are closed on every path, including after an exception.
            Conexao.fecharStatement(st, stCadastro);
        }

        // The cursor is restored after the finally block, which runs even when the catch block
        // handled an error.
        setCursor(Cursor.getDefaultCursor());
    }

    /**
     * Long.parseLong drops the leading zero, so this returns 800800200.
     */
    public static long getModuloAcesso()
    {
        return Long.parseLong("0800800200");
    }

    /**
     * Parses to 800800201, one more than the access code.
     */
    public static long getModuloConfigurar()
    {
        return Long.parseLong("0800800201");
    }

    /**
     * Pega dados da entidade por filial
     *
     * @param st - Conexao.getStatement();
     * @param array - Dados da entidade referente ao filial
     * @param filial - filial atual
     * @param codigo - Código do cadastro
     * @throws SQLException
     */
    private void pegaDadosCadastro(Statement st, Object[] array, int filial, int codigo) throws SQLException
    {
        // The query selects each alias in camposCadastro plus two city aliases that are never
        // copied into the array.
        StringBuilder buf = new StringBuilder();

        buf.append("select ")
        .append("ent.ent_codigo as codigoCadastro, ent.ent_fantasia as fantasiaCadastro, ent.ent_razaosocial as razaoSocialCadastro, ent.ent_fone as foneCadastro, ")
        .append("ent.ent_endereco as enderecoCadastro, ent.ent_fax as faxCadastro, ent.ent_complemento as complementoCadastro, ent.ent_cep as cepCadastro, ")
        .append("ent.ent_numeroendereco as numeroEnderecoCadastro, ent.ent_tipologradouroendereco as tipoLogradouroCadastro, ")
        .append("ent.cid_codigo as codigoCidadeCadastro, cident.cid_nome as nomeCidadeCadastro, ent.ent_cpfcnpj as cnpjCpfCadastro, ent.ent_rgie as ieRgCadastro ")
        .append("from entidade ent ")
        .append("left join cidades cident on ent.fil_codigo = cident.fil_codigo and ent.cid_codigo = cident.cid_codigo ")
        .append("where ent.fil_codigo = ").append(filial)
        .append(" and ent.ent_codigo = ").append(codigo);

        // Each call replaces the statement's previous result. The caller passes a statement
        // separate from the one iterating the main rows.
        ResultSet rs = Conexao.executeQuery(st, buf);
        int pos = -1;

        // When no entity row exists, for example for code 0, the registration positions of the
        // array stay null.
        if (rs.next())
        {
            for (String s : camposCadastro)
            {
                if (rs.findColumn(s) > 0)
                {
                    // Because camposCadastro leads the supplier array, the index found here is
                    // also the target position in the array the caller passed in.
                    if ((pos = ArraysUtil.indice(camposCadastro, s)) > -1)
                    {
                        // The street-type code is stored as its description through
                        // Tipos.tipoLogradouroDescricao. Other fields are stored as the driver
                        // returns them.
                        if (camposCadastro[pos].equalsIgnoreCase("tipoLogradouroCadastro"))
                        {
                            array[pos] = Tipos.tipoLogradouroDescricao(rs.getString(s));
                        }
                        else
                        {
                            array[pos] = rs.getObject(s);
                        }
                    }
                }
            }
        }
    }

    /**
     * One quotation per (code, branch) pair. It is an inner class so its field sizes can use the
     * outer field lists, and it keeps its materials in insertion order.
     */
    class Cotacao
    {

        private int codigoCotacao = -1;
        private int codigoFilial = -1;
        /**
         * This initial array is replaced by the constructor argument, so the stored values are
         * whatever the caller built.
         */
        private Object[] valores = new String[Constantes.CAMPOS_FILIAL.length + camposCotacao.length];
        private ArrayList<Material> materiais = null;

        public int getCodigoCotacao()
        {
            return codigoCotacao;
        }

        public Object[] getValores()
        {
            return valores;
        }

        public ArrayList<Material> getMateriais()
        {
            return materiais;
        }

        public Material getMaterial(int i)
        {
            return materiais.get(i);
        }

        /**
         * Keeps the caller's array by reference and starts with an empty material list.
         */
        public Cotacao(int codigoCotacao, Object[] valores)
        {
            this.codigoCotacao = codigoCotacao;
            this.valores = valores;
            materiais = new ArrayList<Material>();
        }

        /**
         * Linear scan by material code. The first arrays seen for a code win, and a null material
         * column, read as code 0, forms a single material 0.
         */
        public void addMaterial(int codigoMaterial, Object[] valores)
        {
            for (int i = 0; i < materiais.size(); i++)
            {
                if (materiais.get(i).getCodigoMaterial() == codigoMaterial)
                {
                    return;
                }
            }

            Material mat = new Material(codigoMaterial, valores);
            materiais.add(mat);
        }

        /**
         * Finds the material by code and delegates to it. An unknown material code is ignored
         * without error.
         */
        public void addFornecedor(int codigoMaterial, int codigoFornecedor, Object[] valores)
        {
            Material mat = null;

            for (int i = 0; i < materiais.size(); i++)
            {
                if (materiais.get(i).getCodigoMaterial() == codigoMaterial)
                {
                    mat = materiais.get(i);
                    break;
                }
            }

            if (mat != null)
            {
                mat.addFornecedor(codigoFornecedor, valores);
            }
        }

    }

    /**
     * A material within one quotation, holding its value array and its suppliers in first-seen
     * order, which becomes their slot order on the grid line.
     */
    class Material
    {
        private int codigoMaterial = -1;
        private Object[] valores = new String[camposMaterial.length + camposCotacaoMaterial.length];
        private ArrayList<Fornecedor> fornecedores = null;

        public Material(int codigoMaterial, Object[] valores)
        {
            this.codigoMaterial = codigoMaterial;
            this.valores = valores;
            this.fornecedores = new ArrayList<Fornecedor>();
        }

        public int getCodigoMaterial()
        {
            return codigoMaterial;
        }

        public Object[] getValores()
        {
            return valores;
        }

        public ArrayList<Fornecedor> getFornecedores()
        {
            return fornecedores;
        }

        public Fornecedor getFornecedor(int i)
        {
            return fornecedores.get(i);
        }

        /**
         * Keeps only the first values per supplier code, so a repeated row for the same supplier
         * and material adds nothing.
         */
        public void addFornecedor(int codigoFornecedor, Object[] valores)
        {
            for (int i = 0; i < fornecedores.size(); i++)
            {
                if (fornecedores.get(i).getCodigoFornecedor() == codigoFornecedor)
                {
                    return;
                }
            }

            Fornecedor forn = new Fornecedor(codigoFornecedor, valores);
            fornecedores.add(forn);
        }
    }

    /**
     * One supplier's 29 values for a single material: registration, quotation-entity and
     * material-entity blocks, in camposRelatorio slot order.
     */
    class Fornecedor
    {
        private int codigoFornecedor = -1;
        private Object[] valores = new String[camposCadastro.length + camposCotacaoEntidade.length + camposCotacaoMaterialEntidade.length];

        public Fornecedor(int codigoFornecedor, Object[] valores)
        {
            this.codigoFornecedor = codigoFornecedor;
            this.valores = valores;
        }

        public int getCodigoFornecedor()
        {
            return codigoFornecedor;
        }

        public Object[] getValores()
        {
            return valores;
        }
    }

} //FIM DA CLASSE RelatorioPlanilhaCotacao
