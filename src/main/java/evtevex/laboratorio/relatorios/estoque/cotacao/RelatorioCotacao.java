/*
 * Builds a printable report of purchase quotations from the filters of the inherited report form.
 * The constructor registers the filters and assembles camposRelatorio. The parameterless
 * imprimirPressionado turns the filter values into one SQL query and fills a ModeloGridTable row
 * by row, translating coded fields through Tipos. For each row, pegaDadosCadastro runs a second
 * query for the supplier's registry columns. The layout XML is then read from relatoriosistema and
 * handed to Gerador with the filter values for preview. getModeloDados builds the same rows for
 * given codes without showing anything, and camposRelatorio is the column list all of these share.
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
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Map;

public class RelatorioCotacao extends FrmRelPadrao implements ImprimirRelatorioListener {

    /**
     * Filter keys identify each filter on the inherited form and are reused as the keys of the
     * parameter map passed to Gerador, so renaming one also changes the parameter name the layout
     * sees.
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
    private final String FILTRO_SOMENTE_VENCEDOR = "filtroSomenteVencedor";
    /**
     * Combo labels are matched back by position in imprimirPressionado. Index 0 adds no condition,
     * indices 1 to 4 map to the quotation codes S, A, F and C, and index 5 excludes C, so
     * reordering this array changes the SQL produced.
     */
    private static final String[] SITUACAO = new String[]{"Todas", Tipos.tipoCotacao("S"),
        Tipos.tipoCotacao("A"), Tipos.tipoCotacao("F"), Tipos.tipoCotacao("C"),
        "Exceto Cancelada"};
    /**
     * Ordering labels are also matched by position: index 0 sorts by code, 1 by user, 2 by
     * creation time, 3 by opening date, 4 by closing date and 5 by status.
     */
    private static final String[] ORDEM = new String[]{"Código", "Usuário", "Data Criação",
        "Data Abertura", "Data Fechamento", "Situação"};

    /**
     * Report type passed to the constructor. Only TIPO_LISTAGEM gets the title bar and module
     * codes, and getModuloAcesso returns the same code for both types.
     */
    public static final int TIPO_LISTAGEM = 0;
    public static final int TIPO_VENCEDOR = 1;

    /**
     * Chosen in the constructor and used to pick the layout row in relatoriosistema.
     */
    private int tipoRelatorio = TIPO_LISTAGEM;
    /**
     * Supplier registry columns that the main query does not select. The row loop skips them, and
     * pegaDadosCadastro fills them from the entidade table using the row's branch and supplier
     * codes.
     */
    private final String[] camposCadastro = new String[]{"codigoCadastro", "fantasiaCadastro", "razaoSocialCadastro",
        "foneCadastro", "enderecoCadastro", "faxCadastro", "complementoCadastro",
        "cepCadastro", "cnpjCpfCadastro", "ieRgCadastro", "numeroEnderecoCadastro", "tipoLogradouroCadastro"};
    /**
     * Each name in these groups must equal an alias in the main select, because every value is
     * read from the ResultSet by this name.
     */
    private final String[] camposCotacao = new String[]{
        "codigoCotacao", "usuarioCotacao", "dataHoraCotacao", "situacaoCotacao",
        "dataFechamentoCotacao", "dataAberturaCotacao", "observacaoCotacao"};
    private final String[] camposCotacaoMaterial = new String[]{"quantidadeCotacaoMaterial"};
    private final String[] camposCotacaoEntidade = new String[]{
        "totalCotacaoEntidade", "percentualDescontoCotacaoEntidade",
        "valorDescontoCotacaoEntidade", "vendedorCotacaoEntidade",
        "prazoEntregaCotacaoEntidade", "valorFreteCotacaoEntidade",
        "validadeCotacaoEntidade", "situacaoCotacaoEntidade",
        "tipoDescontoCotacaoEntidade", "codigoEntidade"};
    private final String[] camposCotacaoMaterialEntidade = new String[]{"valorUnitarioCotacaoMaterialEntidade",
        "valorDescontoCotacaoMaterialEntidade", "percentualDescontoCotacaoMaterialEntidade",
        "valorTotalCotacaoMaterialEntidade", "situacaoCotacaoMaterialEntidade",
        "quantidadeCotacaoMaterialEntidade", "tipoDescontoCotacaoMaterialEntidade"};
    private final String[] camposFormaPagamento = new String[]{"codigoFormaPagamento", "descricaoFormaPagamento"};
    private final String[] camposMaterial = new String[]{"codigoMaterial", "descricaoMaterial",
        "valorUltimaCompraMaterial", "dataUltimaCompraMaterial"};
    private final String[] camposUnidadeMedida = new String[]{"codigoUnidadeMedida", "descricaoUnidadeMedida"};
    /**
     * Full column list of the report model, in the order built by the constructor. It is null
     * until the constructor reaches that step, and getModeloDados and both print paths depend on
     * it.
     */
    private String[] camposRelatorio = null;

    /**
     * Null for the normal filter-driven report. Once imprimirPressionado(Integer) sets it, the
     * status combo is ignored and the query is limited to that quotation's winning supplier.
     * Closing the preview then also hides the enclosing container, and nothing resets it.
     */
    private Integer codigoCotacao = null;

    /**
     * Sets the report type first, because the title bar, module codes and later layout lookup all
     * branch on it.
     */
    public RelatorioCotacao(int tipoRelatorio) {
        super();

        this.tipoRelatorio = tipoRelatorio;

        if (tipoRelatorio == TIPO_LISTAGEM) {
            montaBarraDescricao("Relatório de cotação",
                    "Listagem das cotações dos produtos do vencedor",
                    "relatorios/rel_estoque_cotacao_cotacao.jpg");
        }

        // Registers this object as its own ImprimirRelatorioListener, whose imprimirPressionado()
        // override builds and previews the report.
        adicionaRelatorioListener(this);
        adicionaItemFiltro(FILTRO_FILIAL, "Filial", "filiais_postocoleta", "", 1,
                new String[]{"fil_codigo", "fil_descricao"},
                new String[]{"Código", "Descrição"},
                new int[]{70, 0});
        adicionaItemFiltro(FILTRO_COTACAO, "Cotação", "cotacao", "", 1,
                new String[]{"cot_codigo", "cot_observacao"},
                new String[]{"Código", "Observação"},
                new int[]{70, 0});
        // The user lookup lists only active users.
        adicionaItemFiltro(FILTRO_USUARIO, "Usuário", "usuario", " usr_inativo = false ", 1,
                new String[]{"usr_codigo", "usr_nome"},
                new String[]{"Código", "Nome"},
                new int[]{70, 0});
        // This condition is built once at construction from Variaveis.filialPadrao, so the
        // supplier lookup offers only active suppliers of type F in the default branch, whatever
        // branches the branch filter selects.
        adicionaItemFiltro(FILTRO_ENTIDADE, "Fornecedor", "entidade",
                "fil_codigo = " + Variaveis.filialPadrao + " and ent_tipo = '" + "F"
                + "' " + " and ent_inativo = false", 1,
                new String[]{"ent_codigo", "ent_razaosocial"},
                new String[]{"Código", "Razão Social"},
                new int[]{70, 0});

        adicionaFiltroData(FILTRO_DATA_CRIACAO_INI, "Dt Solicit. Ini:");
        adicionaFiltroData(FILTRO_DATA_CRIACAO_FIM, "Dt Solicit. Fin:");
        adicionaFiltroData(FILTRO_DATA_ABERTURA_INI, "Dt Abert. Ini:");
        adicionaFiltroData(FILTRO_DATA_ABERTURA_FIM, "Dt Abert. Fin:");
        adicionaFiltroData(FILTRO_DATA_FECHAMENTO_INI, "Dt Fecha. Ini:");
        adicionaFiltroData(FILTRO_DATA_FECHAMENTO_FIM, "Dt Fecha. Fin:");
        // Both combos start at index 0, which means no status condition and ordering by quotation
        // code.
        adicionaFiltroCombo(FILTRO_SITUACAO, "Situação:", SITUACAO, 0);
        adicionaFiltroCombo(FILTRO_ORDEM, "Ordem:", ORDEM, 0);
        adicionaFiltroCheck(FILTRO_SOMENTE_VENCEDOR, "Somente Forn. Vencedor", false);

        if (tipoRelatorio == TIPO_LISTAGEM) {
            setModuloConfigurar(getModuloConfigurar(TIPO_LISTAGEM));
            setModuloAcesso(getModuloAcesso(TIPO_LISTAGEM));
        }

        // Concatenation order fixes the model's column order: branch columns, then quotation,
        // material, supplier, supplier-material, payment, material, unit and finally
        // supplier-registry columns.
        camposRelatorio = ArraysUtil.concatenar(Constantes.CAMPOS_FILIAL, camposCotacao);
        camposRelatorio = ArraysUtil.concatenar(camposRelatorio, camposCotacaoMaterial);
        camposRelatorio = ArraysUtil.concatenar(camposRelatorio, camposCotacaoEntidade);
        camposRelatorio = ArraysUtil.concatenar(camposRelatorio, camposCotacaoMaterialEntidade);
        camposRelatorio = ArraysUtil.concatenar(camposRelatorio, camposFormaPagamento);
        camposRelatorio = ArraysUtil.concatenar(camposRelatorio, camposMaterial);
        camposRelatorio = ArraysUtil.concatenar(camposRelatorio, camposUnidadeMedida);
        camposRelatorio = ArraysUtil.concatenar(camposRelatorio, camposCadastro);

        // Hands the same full column list to the layout configurator, so fields usable in the
        // layout match the model columns.
        setCamposConfigurador(camposRelatorio);

    }

    /**
     * Prints the report for one quotation without showing the filter panel or the configure
     * button. Each call adds another listener to the close button, and the other filters on the
     * form are still read when the query is built.
     */
    public void imprimirPressionado(Integer codigoCotacao) {
        this.codigoCotacao = codigoCotacao;
        panelCard.setVisible(false);
        buttonConfigurar.setVisible(false);
        buttonFechar.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                RelatorioCotacao.this.setVisible(false);
                // Also hides the component three parents up, so this form has to sit at least that
                // deep in its container hierarchy.
                RelatorioCotacao.this.getParent().getParent().getParent().setVisible(false);
            }
        });
        imprimirPressionado();
    }

    /**
     * Runs on the print action. It builds the SQL from the filters, fills the model, and either
     * opens the preview or re-enables the print button on every path that shows nothing.
     */
    @Override
    public void imprimirPressionado() {
        this.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        Statement st = Conexao.getStatement();
        // Two statements are needed because JDBC closes a Statement's open ResultSet when it runs
        // another query. The registry lookup per row uses st2 so that the main result on st stays
        // open.
        Statement st2 = Conexao.getStatement();
        try {
            StringBuilder buf = new StringBuilder();
            buf.append("select a.cot_codigo as codigoCotacao ");
            buf.append(" \t\t\t,a.usr_codigo as usuarioCotacao ");
            buf.append(" \t\t\t,a.cot_datahora as dataHoraCotacao ");
            buf.append(" \t\t\t,a.cot_situacao as situacaoCotacao ");
            buf.append(" \t\t\t,a.cot_datafechamento as dataFechamentoCotacao ");
            buf.append(" \t\t\t,a.cot_observacao as observacaoCotacao ");
            buf.append(" \t\t\t,a.cot_dataabertura as dataAberturaCotacao ");
            buf.append(" \t\t\t,cma.cma_quantidade as quantidadeCotacaoMaterial ");
            buf.append(" \t\t\t,cte.ent_codigo as codigoEntidade ");
            buf.append(" \t\t\t,cte.cte_total as totalCotacaoEntidade ");
            buf.append(" \t\t\t,cte.cte_percentualdesconto as percentualDescontoCotacaoEntidade ");
            buf.append(" \t\t\t,cte.cte_valordesconto as valorDescontoCotacaoEntidade ");
            buf.append(" \t\t\t,cte.cte_vendedor as vendedorCotacaoEntidade ");
            buf.append(" \t\t\t,cte.cte_prazoentrega as prazoEntregaCotacaoEntidade ");
            buf.append(" \t\t\t,cte.cte_valorfrete as valorFreteCotacaoEntidade ");
            buf.append(" \t\t\t,cte.cte_validadecotacao as validadeCotacaoEntidade ");
            buf.append(" \t\t\t,cte.cte_situacao as situacaoCotacaoEntidade ");
            buf.append(" \t\t\t,cte.cte_tipodesconto as tipoDescontoCotacaoEntidade ");
            buf.append(" \t\t\t,cme.cme_valorunitario as valorUnitarioCotacaoMaterialEntidade ");
            buf.append(" \t\t\t,cme.cme_valordesconto as valorDescontoCotacaoMaterialEntidade ");
            buf.append(" \t\t\t,cme.cme_percentualdesconto as percentualDescontoCotacaoMaterialEntidade ");
            buf.append(" \t\t\t,cme.cme_valortotal as valorTotalCotacaoMaterialEntidade ");
            buf.append(" \t\t\t,cme.cme_situacao as situacaoCotacaoMaterialEntidade ");
            buf.append(" \t\t\t,cme.cme_quantidade as quantidadeCotacaoMaterialEntidade ");
            buf.append(" \t\t\t,cme.cme_tipodesconto as tipoDescontoCotacaoMaterialEntidade ");
            buf.append(" \t\t\t,fpg.fpg_codigo as codigoFormaPagamento ");
            buf.append(" \t\t\t,fpg.fpg_descricao as descricaoFormaPagamento ");
            buf.append(" \t\t\t,mat.mat_codigo as codigoMaterial ");
            buf.append(" \t\t\t,mat.mat_descricao as descricaoMaterial ");
            buf.append(" \t\t\t,mat.mat_valorultcompra as valorUltimaCompraMaterial ");
            buf.append(" \t\t\t,mat.mat_dataultcompra as dataUltimaCompraMaterial ");
            buf.append(" \t\t\t,unm.unm_codigo as codigoUnidadeMedida ");
            buf.append(" \t\t\t,unm.unm_descricao as descricaoUnidadeMedida ");
            buf.append(", ");
            buf.append("filial.fil_codigo as codigoFilial, filial.fil_descricao as descricaoFilial, filial.fil_cnpj as cnpjFilial, filial.fil_endereco as enderecoFilial, filial.fil_complemento as complementoFilial, filial.fil_cep as cepFilial, filial.fil_fone as foneFilial, filial.fil_fax as faxFilial, filial.fil_razaosocial as razaoSocialFilial, filial.fil_cnes as CNESFilial, cidadefilial.cid_codigo as codigoCidadeFilial, cidadefilial.cid_nome as descricaoCidadeFilial, cidadefilial.cid_uf as estadoCidadeFilial,bairrofilial.bai_codigo as codigoBairroFilial, bairrofilial.bai_descricao as descricaoBairroFilial ");
            // All joins are left joins, so a quotation with no materials or suppliers still gives
            // one row with nulls. Materials and suppliers each join only to the quotation, so a
            // quotation with 3 materials and 2 suppliers yields 6 rows, each matched to its
            // supplier-material price.
            buf.append("  from cotacao a ");
            buf.append("  left join cotacaomaterial cma on (a.fil_codigo = cma.fil_codigo and a.cot_codigo = cma.cot_codigo) ");
            buf.append("  left join cotacaoentidade cte on (a.fil_codigo = cte.fil_codigo and a.cot_codigo = cte.cot_codigo) ");
            buf.append("  left join cotacaomaterialentidade cme on (a.fil_codigo = cme.fil_codigo and a.cot_codigo = cme.cot_codigo ");
            buf.append("                                            and cma.mat_codigo = cme.mat_codigo and cte.ent_codigo = cme.ent_codigo) ");
            buf.append("  left join formapagto fpg on (cte.fil_codigo = fpg.fil_codigo and cte.fpg_codigo = fpg.fpg_codigo) ");
            buf.append("  left join material mat on (cma.fil_codigo = mat.fil_codigo and cma.mat_codigo = mat.mat_codigo) ");
            buf.append("  left join unidademedida unm on (mat.fil_codigo = unm.fil_codigo and mat.unm_codigo = unm.unm_codigo) ");
            buf.append("left join filiais_postocoleta filial on a.fil_codigo = filial.fil_codigo left join cidades cidadefilial on filial.fil_codigo = cidadefilial.fil_codigo and filial.cid_codigo = cidadefilial.cid_codigo left join bairro bairrofilial on filial.fil_codigo = bairrofilial.fil_codigo and filial.bai_codigo = bairrofilial.bai_codigo ");
            buf.append(" where a.fil_codigo ");
            // FILIAIS
            String[] filiais = getSelecionadosFiltro(FILTRO_FILIAL, 0);
            // Branch codes go in unquoted. For example, a selection of 1 and 3 gives "in (1, 3)".
            // With no selection, the query falls back to the default branch.
            if (filiais != null && filiais.length != 0) {
                buf.append(" in (");
                for (int i = 0; i < filiais.length; i++) {
                    buf.append(filiais[i]);
                    if (i < filiais.length - 1) {
                        buf.append(", ");
                    }
                }
                buf.append(")");
            } else {
                buf.append(" = ").append(Variaveis.filialPadrao);
            }

            // Cotacao
            String[] cotacao = getSelecionadosFiltro(FILTRO_COTACAO, 0);
            // Quotation codes are quoted, so selecting 5 and 7 gives "a.cot_codigo in ('5', '7')".
            // A null selection adds no condition.
            if (cotacao != null) {
                buf.append(" and a.cot_codigo in (");
                for (int i = 0; i < cotacao.length; i++) {
                    buf.append("'");
                    buf.append(cotacao[i]);
                    buf.append("'");
                    if (i < cotacao.length - 1) {
                        buf.append(", ");
                    }
                }
                buf.append(")");
            }

            // Usuario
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

            // Entidade
            String[] entidade = getSelecionadosFiltro(FILTRO_ENTIDADE, 0);
            // The supplier condition is on the left-joined cte. When it is present, quotations
            // without a matching supplier row drop out entirely, as with an inner join.
            if (entidade != null) {
                buf.append(" and cte.ent_codigo in (");
                for (int i = 0; i < entidade.length; i++) {
                    buf.append("'");
                    buf.append(entidade[i]);
                    buf.append("'");
                    if (i < entidade.length - 1) {
                        buf.append(", ");
                    }
                }
                buf.append(")");
            }

            // Datas
            if (Funcoes.verificaData(getFiltroData(FILTRO_DATA_CRIACAO_INI))) {
                buf.append(" and cast(a.cot_datahora as date) >= '");
                buf.append(Funcoes.formataData("yyyy-MM-dd", getFiltroData(FILTRO_DATA_CRIACAO_INI)));
                buf.append("'");
            }
            if (Funcoes.verificaData(getFiltroData(FILTRO_DATA_CRIACAO_FIM))) {
                buf.append(" and cast(a.cot_datahora as date) <= '");
                buf.append(Funcoes.formataData("yyyy-MM-dd", getFiltroData(FILTRO_DATA_CRIACAO_FIM)));
                buf.append("'");
            }
            // When a closing-date bound is set, quotations with a null closing date are dropped,
            // because comparing null in SQL is never true. The same holds for the opening-date
            // bounds below.
            if (Funcoes.verificaData(getFiltroData(FILTRO_DATA_FECHAMENTO_INI))) {
                buf.append(" and cast(a.cot_datafechamento as date) >= '");
                buf.append(Funcoes.formataData("yyyy-MM-dd", getFiltroData(FILTRO_DATA_FECHAMENTO_INI)));
                buf.append("'");
            }
            if (Funcoes.verificaData(getFiltroData(FILTRO_DATA_FECHAMENTO_FIM))) {
                buf.append(" and cast(a.cot_datafechamento as date) <= '");
                buf.append(Funcoes.formataData("yyyy-MM-dd", getFiltroData(FILTRO_DATA_FECHAMENTO_FIM)));
                buf.append("'");
            }
            if (Funcoes.verificaData(getFiltroData(FILTRO_DATA_ABERTURA_INI))) {
                buf.append(" and cast(a.cot_dataabertura as date) >= '");
                buf.append(Funcoes.formataData("yyyy-MM-dd", getFiltroData(FILTRO_DATA_ABERTURA_INI)));
                buf.append("'");
            }
            if (Funcoes.verificaData(getFiltroData(FILTRO_DATA_ABERTURA_FIM))) {
                buf.append(" and cast(a.cot_dataabertura as date) <= '");
                buf.append(Funcoes.formataData("yyyy-MM-dd", getFiltroData(FILTRO_DATA_ABERTURA_FIM)));
                buf.append("'");
            }

            // Situação
            if (codigoCotacao == null && !Funcoes.textoVazio((String) getFiltroCombo(FILTRO_SITUACAO))) {
                if (getFiltroCombo(FILTRO_SITUACAO).equals(SITUACAO[1])) {
                    buf.append(" and a.cot_situacao = '").append("S").append("' ");
                } else if (getFiltroCombo(FILTRO_SITUACAO).equals(SITUACAO[2])) {
                    buf.append(" and a.cot_situacao = '").append("A").append("' ");
                } else if (getFiltroCombo(FILTRO_SITUACAO).equals(SITUACAO[3])) {
                    buf.append(" and a.cot_situacao = '").append("F").append("' ");
                } else if (getFiltroCombo(FILTRO_SITUACAO).equals(SITUACAO[4])) {
                    buf.append(" and a.cot_situacao = '").append("C").append("' ");
                } else if (getFiltroCombo(FILTRO_SITUACAO).equals(SITUACAO[5])) {
                    buf.append(" and a.cot_situacao <> '").append("C").append("' ");
                }
            }

            // The winner-only check forces status F and supplier status V. Combined with
            // SITUACAO[1], [2] or [4] this contradicts the status condition and returns no rows,
            // while [0], [3] and [5] stay compatible.
            if (getFiltroCheck(FILTRO_SOMENTE_VENCEDOR)) {
                buf.append(" and a.cot_situacao = '").append("F").append("' ");
                buf.append(" and cte.cte_situacao = '").append("V").append("' ");
            }

            // Single-quotation mode appends the code as a plain number and keeps only rows of the
            // supplier with status V.
            if (codigoCotacao != null) {
                buf.append(" and a.cot_codigo = ").append(codigoCotacao);
                buf.append(" and cte.cte_situacao = '").append("V").append("' ");
            }

            // Ordem do relatorio
            buf.append(" order by a.fil_codigo ");
            if (getFiltroCombo(FILTRO_ORDEM).equals(ORDEM[0])) {
                buf.append(", a.cot_codigo, cte.ent_codigo, cma.mat_codigo ");
            } else if (getFiltroCombo(FILTRO_ORDEM).equals(ORDEM[1])) {
                buf.append(", a.usr_codigo, a.cot_codigo, cte.ent_codigo, cma.mat_codigo ");
            } else if (getFiltroCombo(FILTRO_ORDEM).equals(ORDEM[2])) {
                buf.append(", a.cot_datahora, a.cot_codigo, cte.ent_codigo, cma.mat_codigo ");
            } else if (getFiltroCombo(FILTRO_ORDEM).equals(ORDEM[3])) {
                buf.append(", a.cot_dataabertura, a.cot_codigo, cte.ent_codigo, cma.mat_codigo ");
            } else if (getFiltroCombo(FILTRO_ORDEM).equals(ORDEM[4])) {
                buf.append(", a.cot_datafechamento, a.cot_codigo, cte.ent_codigo, cma.mat_codigo ");
            } else if (getFiltroCombo(FILTRO_ORDEM).equals(ORDEM[5])) {
                buf.append(", a.cot_situacao, a.cot_codigo, cte.ent_codigo, cma.mat_codigo ");
            }

            ResultSet rs = Conexao.executeQuery(st, buf.toString());
            // The first next() tells an empty result apart for the no-data message, and the
            // do-while then processes that already-fetched row before advancing.
            if (rs.next()) {
                ModeloGridTable modelo = new ModeloGridTable(camposRelatorio);
                do {
                    // Values are placed by the model's column index from findColumn rather than by
                    // i, so the array matches the model even if the two orders differ.
                    Object[] linha = new Object[camposRelatorio.length];
                    for (int i = 0; i < camposRelatorio.length; i++) {
                        // Coded fields are stored as readable labels from Tipos. Supplier-side
                        // codes can be null from the left joins and are left null, while the
                        // quotation status always comes from the base table.
                        if (camposRelatorio[i].equals("situacaoCotacao")) {
                            linha[modelo.findColumn(camposRelatorio[i])] = Tipos.tipoCotacao(rs.getString(camposRelatorio[i]));
                        } else if (camposRelatorio[i].equals("situacaoCotacaoEntidade")) {
                            if (rs.getString(camposRelatorio[i]) != null) {
                                linha[modelo.findColumn(camposRelatorio[i])] = Tipos.tipoSituacaoFornecedorCotacao(rs.getString(camposRelatorio[i]));
                            }
                        } else if (camposRelatorio[i].equals("tipoDescontoCotacaoEntidade")
                                || camposRelatorio[i].equals("tipoDescontoCotacaoMaterialEntidade")) {
                            if (rs.getString(camposRelatorio[i]) != null) {
                                linha[modelo.findColumn(camposRelatorio[i])] = Tipos.tipoDesconto(rs.getString(camposRelatorio[i]));
                            }
                        } else if (camposRelatorio[i].equals("situacaoCotacaoMaterialEntidade")) {
                            if (rs.getString(camposRelatorio[i]) != null) {
                                linha[modelo.findColumn(camposRelatorio[i])] = Tipos.situacaoMaterialFornecedor(rs.getString(camposRelatorio[i]));
                            }
                        } else if (!ArraysUtil.contem(camposCadastro, camposRelatorio[i])) {
                            linha[modelo.findColumn(camposRelatorio[i])] = rs.getObject(camposRelatorio[i]);
                        }
                    }
                    // When a row has no supplier, getInt maps SQL NULL to 0 and the lookup runs
                    // with code 0. If no entity matches, the registry columns stay null.
                    pegaDadosCadastro(st2, linha, modelo, rs.getInt("codigoFilial"), rs.getInt("codigoEntidade"));
                    modelo.addLine(linha);
                } while (rs.next());

                // The buffer is cleared and reused to fetch the layout XML stored under the module
                // code from getModuloAcesso.
                buf.delete(0, buf.length());
                buf.append("select rel_xml from relatoriosistema where rel_codigo = ");
                if (tipoRelatorio == TIPO_LISTAGEM) {
                    buf.append(getModuloAcesso(TIPO_LISTAGEM));
                } else {
                    buf.append(getModuloAcesso(tipoRelatorio));
                }

                // Reusing st is fine at this point because the main ResultSet has been fully read.
                rs = Conexao.executeQuery(st, buf.toString());
                if (rs.next()) {

                    // The printer name comes from the local parameter impressoraRelatorio, and the
                    // preview is drawn inside panelCentro at zoom 1.
                    Gerador gerador = new Gerador(ParametrosLocais.getParametro("impressoraRelatorio"));
                    gerador.setPai(panelCentro);
                    gerador.setPreVisualizar(true);
                    gerador.setZoomPreVisualizar(1.0f);
                    // The print button stays disabled while the preview is open and is re-enabled
                    // here, or directly when nothing is previewed.
                    gerador.setAcaoFechar(new Runnable() {
                        @Override
                        public void run() {
                            panelCentro.removeAll();
                            panelCentro.repaint();
                            habilitaBotaoImprimir(true);
                            // This reads the outer field, so in single-quotation mode closing the
                            // preview also hides the enclosing container.
                            if (codigoCotacao != null) {
                                RelatorioCotacao.this.getParent().getParent().getParent().setVisible(false);
                            }
                        }
                    });
                    // The map carries the filter values, keyed by the filter names, so the layout
                    // can print the criteria used.
                    Map<String, Object> parametros = new HashMap<>();
                    parametros.put(FILTRO_ORDEM, getFiltroCombo(FILTRO_ORDEM));
                    parametros.put(FILTRO_SITUACAO, getFiltroCombo(FILTRO_SITUACAO));
                    parametros.put(FILTRO_DATA_CRIACAO_INI, getFiltroData(FILTRO_DATA_CRIACAO_INI));
                    parametros.put(FILTRO_DATA_CRIACAO_FIM, getFiltroData(FILTRO_DATA_CRIACAO_FIM));
                    parametros.put(FILTRO_DATA_ABERTURA_INI, getFiltroData(FILTRO_DATA_ABERTURA_INI));
                    parametros.put(FILTRO_DATA_ABERTURA_FIM, getFiltroData(FILTRO_DATA_ABERTURA_FIM));
                    parametros.put(FILTRO_DATA_FECHAMENTO_INI, getFiltroData(FILTRO_DATA_FECHAMENTO_INI));
                    parametros.put(FILTRO_DATA_FECHAMENTO_FIM, getFiltroData(FILTRO_DATA_FECHAMENTO_FIM));
                    // The check is passed as the text "Sim" or "Não" rather than a boolean.
                    parametros.put(FILTRO_SOMENTE_VENCEDOR, getFiltroCheck(FILTRO_SOMENTE_VENCEDOR) ? "Sim" : "Não");
                    parametros.put(FILTRO_SITUACAO, getFiltroCombo(FILTRO_SITUACAO));

                    // Multi-select filters are passed as a comma list without quotes, such as "2,
                    // 9", or as an empty string when nothing is selected. So the branch parameter
                    // is empty even though the query fell back to the default branch.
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
                    if (cotacao != null) {
                        for (int i = 0; i < cotacao.length; i++) {
                            buf.append(cotacao[i]);
                            if (i < cotacao.length - 1) {
                                buf.append(", ");
                            }
                        }
                    }
                    parametros.put(FILTRO_COTACAO, buf.toString());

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
                    if (entidade != null) {
                        for (int i = 0; i < entidade.length; i++) {
                            buf.append(entidade[i]);
                            if (i < entidade.length - 1) {
                                buf.append(", ");
                            }
                        }
                    }
                    parametros.put(FILTRO_ENTIDADE, buf.toString());
                    // Runs the layout against the filled model. revalidate makes panelCentro lay
                    // out the preview that was just added.
                    gerador.executar(rs.getString("rel_xml"), modelo, parametros);
                    panelCentro.revalidate();
                } else {
                    // No layout row is stored for the module code, so no preview opens and the
                    // print button is re-enabled right away.
                    habilitaBotaoImprimir(true);
                }
            } else {
                Funcoes.mensagem(this, "Não há dados para imprimir.", Funcoes.MENSAGEM_AVISO);
                habilitaBotaoImprimir(true);
            }
        } catch (Exception ex) {
            // Any failure while building, querying or running the layout is shown to the user and
            // re-enables printing. The finally block closes both statements on every path.
            ErrorLogger.mostraMensagem(this, ex.getMessage(), ex.getStackTrace());
            habilitaBotaoImprimir(true);
        } finally {
            Conexao.fecharStatement(st, st2);
        }
        // The cursor is restored after the try block, because every Exception is caught before
        // reaching this line.
        this.setCursor(Cursor.getDefaultCursor());
    }

    /**
     * Retorna ModeloGridTable da cotacao e entidade passadas, ou null se alguma estiver vazia.
     */
    public ModeloGridTable getModeloDados(Statement st, String cotacao, String entidade) {
        // Both codes must be non-empty text, otherwise null is returned without touching the
        // database. The caller owns st, and only the statement created here is closed.
        if (!Funcoes.textoVazio(cotacao) && !Funcoes.textoVazio(entidade)) {
            Statement st2 = Conexao.getStatement();
            ModeloGridTable modelo = new ModeloGridTable(camposRelatorio);

            try {
                StringBuilder buf = new StringBuilder();
                buf.append("select a.cot_codigo as codigoCotacao ");
                buf.append(" \t\t\t,a.usr_codigo as usuarioCotacao ");
                buf.append(" \t\t\t,a.cot_datahora as dataHoraCotacao ");
                buf.append(" \t\t\t,a.cot_situacao as situacaoCotacao ");
                buf.append(" \t\t\t,a.cot_datafechamento as dataFechamentoCotacao ");
                buf.append(" \t\t\t,a.cot_observacao as observacaoCotacao ");
                buf.append(" \t\t\t,a.cot_dataabertura as dataAberturaCotacao ");
                buf.append(" \t\t\t,cma.cma_quantidade as quantidadeCotacaoMaterial ");
                buf.append(" \t\t\t,cte.ent_codigo as codigoEntidade ");
                buf.append(" \t\t\t,cte.cte_total as totalCotacaoEntidade ");
                buf.append(" \t\t\t,cte.cte_percentualdesconto as percentualDescontoCotacaoEntidade ");
                buf.append(" \t\t\t,cte.cte_valordesconto as valorDescontoCotacaoEntidade ");
                buf.append(" \t\t\t,cte.cte_vendedor as vendedorCotacaoEntidade ");
                buf.append(" \t\t\t,cte.cte_prazoentrega as prazoEntregaCotacaoEntidade ");
                buf.append(" \t\t\t,cte.cte_valorfrete as valorFreteCotacaoEntidade ");
                buf.append(" \t\t\t,cte.cte_validadecotacao as validadeCotacaoEntidade ");
                buf.append(" \t\t\t,cte.cte_situacao as situacaoCotacaoEntidade ");
                buf.append(" \t\t\t,cte.cte_tipodesconto as tipoDescontoCotacaoEntidade ");
                buf.append(" \t\t\t,cme.cme_valorunitario as valorUnitarioCotacaoMaterialEntidade ");
                buf.append(" \t\t\t,cme.cme_valordesconto as valorDescontoCotacaoMaterialEntidade ");
                buf.append(" \t\t\t,cme.cme_percentualdesconto as percentualDescontoCotacaoMaterialEntidade ");
                buf.append(" \t\t\t,cme.cme_valortotal as valorTotalCotacaoMaterialEntidade ");
                buf.append(" \t\t\t,cme.cme_situacao as situacaoCotacaoMaterialEntidade ");
                buf.append(" \t\t\t,cme.cme_quantidade as quantidadeCotacaoMaterialEntidade ");
                buf.append(" \t\t\t,cme.cme_tipodesconto as tipoDescontoCotacaoMaterialEntidade ");
                buf.append(" \t\t\t,fpg.fpg_codigo as codigoFormaPagamento ");
                buf.append(" \t\t\t,fpg.fpg_descricao as descricaoFormaPagamento ");
                buf.append(" \t\t\t,mat.mat_codigo as codigoMaterial ");
                buf.append(" \t\t\t,mat.mat_descricao as descricaoMaterial ");
                buf.append(" \t\t\t,mat.mat_valorultcompra as valorUltimaCompraMaterial ");
                buf.append(" \t\t\t,mat.mat_dataultcompra as dataUltimaCompraMaterial ");
                buf.append(" \t\t\t,unm.unm_codigo as codigoUnidadeMedida ");
                buf.append(" \t\t\t,unm.unm_descricao as descricaoUnidadeMedida ");
                buf.append(", ");
                buf.append("filial.fil_codigo as codigoFilial, filial.fil_descricao as descricaoFilial, filial.fil_cnpj as cnpjFilial, filial.fil_endereco as enderecoFilial, filial.fil_complemento as complementoFilial, filial.fil_cep as cepFilial, filial.fil_fone as foneFilial, filial.fil_fax as faxFilial, filial.fil_razaosocial as razaoSocialFilial, filial.fil_cnes as CNESFilial, cidadefilial.cid_codigo as codigoCidadeFilial, cidadefilial.cid_nome as descricaoCidadeFilial, cidadefilial.cid_uf as estadoCidadeFilial,bairrofilial.bai_codigo as codigoBairroFilial, bairrofilial.bai_descricao as descricaoBairroFilial ");
                buf.append("  from cotacao a ");
                buf.append("  left join cotacaomaterial cma on (a.fil_codigo = cma.fil_codigo and a.cot_codigo = cma.cot_codigo) ");
                buf.append("  left join cotacaoentidade cte on (a.fil_codigo = cte.fil_codigo and a.cot_codigo = cte.cot_codigo) ");
                buf.append("  left join cotacaomaterialentidade cme on (a.fil_codigo = cme.fil_codigo and a.cot_codigo = cme.cot_codigo ");
                buf.append("                                            and cma.mat_codigo = cme.mat_codigo and cte.ent_codigo = cme.ent_codigo) ");
                buf.append("  left join formapagto fpg on (cte.fil_codigo = fpg.fil_codigo and cte.fpg_codigo = fpg.fpg_codigo) ");
                buf.append("  left join material mat on (cma.fil_codigo = mat.fil_codigo and cma.mat_codigo = mat.mat_codigo) ");
                buf.append("  left join unidademedida unm on (mat.fil_codigo = unm.fil_codigo and mat.unm_codigo = unm.unm_codigo) ");
                buf.append("left join filiais_postocoleta filial on a.fil_codigo = filial.fil_codigo left join cidades cidadefilial on filial.fil_codigo = cidadefilial.fil_codigo and filial.cid_codigo = cidadefilial.cid_codigo left join bairro bairrofilial on filial.fil_codigo = bairrofilial.fil_codigo and filial.bai_codigo = bairrofilial.bai_codigo ");
                // Unlike the interactive report, this query always uses the default branch and
                // applies no date, status or winner filters, with a fixed ordering by code.
                buf.append(" where a.fil_codigo = ").append(Variaveis.filialPadrao);
                // Cotacao
                if (cotacao != null) {
                    // The comma-separated codes are rebuilt as plain numbers, so input like "12,7"
                    // becomes "in (12, 7)".
                    buf.append(" and a.cot_codigo in (").append(listaCodigos(cotacao)).append(")");
                }
                // Entidade
                if (entidade != null) {
                    buf.append(" and cte.ent_codigo in (").append(listaCodigos(entidade)).append(")");
                }

                buf.append(" order by a.fil_codigo, a.cot_codigo, cte.ent_codigo, cma.mat_codigo ");

                // If the query returns nothing, an empty model, not null, is returned.
                ResultSet rs = Conexao.executeQuery(st, buf.toString());
                if (rs.next()) {
                    do {
                        Object[] linha = new Object[camposRelatorio.length];
                        for (int i = 0; i < camposRelatorio.length; i++) {
                            if (camposRelatorio[i].equals("situacaoCotacao")) {
                                linha[modelo.findColumn(camposRelatorio[i])] = Tipos.tipoCotacao(rs.getString(camposRelatorio[i]));
                            } else if (camposRelatorio[i].equals("situacaoCotacaoEntidade")) {
                                if (rs.getString(camposRelatorio[i]) != null) {
                                    linha[modelo.findColumn(camposRelatorio[i])] = Tipos.tipoSituacaoFornecedorCotacao(rs.getString(camposRelatorio[i]));
                                }
                            } else if (camposRelatorio[i].equals("tipoDescontoCotacaoEntidade")
                                    || camposRelatorio[i].equals("tipoDescontoCotacaoMaterialEntidade")) {
                                if (rs.getString(camposRelatorio[i]) != null) {
                                    linha[modelo.findColumn(camposRelatorio[i])] = Tipos.tipoDesconto(rs.getString(camposRelatorio[i]));
                                }
                            } else if (camposRelatorio[i].equals("situacaoCotacaoMaterialEntidade")) {
                                if (rs.getString(camposRelatorio[i]) != null) {
                                    linha[modelo.findColumn(camposRelatorio[i])] = Tipos.situacaoMaterialFornecedor(rs.getString(camposRelatorio[i]));
                                }
                            } else if (!ArraysUtil.contem(camposCadastro, camposRelatorio[i])) {
                                linha[modelo.findColumn(camposRelatorio[i])] = rs.getObject(camposRelatorio[i]);
                            }
                        }
                        pegaDadosCadastro(st2, linha, modelo, rs.getInt("codigoFilial"), rs.getInt("codigoEntidade"));
                        modelo.addLine(linha);
                    } while (rs.next());
                }
            } catch (Exception ex) {
                // Errors, including a NumberFormatException from listaCodigos, are shown and the
                // model is returned with the rows added so far.
                ErrorLogger.mostraMensagem(this, ex.getMessage(), ex.getStackTrace());
            } finally {
                Conexao.fecharStatement(st2);
            }
            return modelo;
        } else {
            return null;
        }
    }

    /**
     * Splits on commas, trims and parses each piece as a long, then rejoins with ", ". For
     * example, " 4,15 " becomes "4, 15" and "007" becomes "7". An empty piece such as in "4,,5"
     * throws NumberFormatException.
     */
    private static String listaCodigos(String valores) {
        StringBuilder sb = new StringBuilder();
        for (String valor : valores.split(",")) {
            if (sb.length() > 0) {
                sb.append(", ");
            }
            sb.append(Long.parseLong(valor.trim()));
        }
        return sb.toString();
    }

    /**
     * Returns the layout XML for this form's report type, or an empty string when no row exists.
     * The statement belongs to the caller, and SQL errors propagate.
     */
    public String getXMLRelatorio(Statement st) throws Exception {
        StringBuilder buf = new StringBuilder("select rel_xml from relatoriosistema where rel_codigo = ");
        buf.append(getModuloAcesso(tipoRelatorio));
        ResultSet rs = Conexao.executeQuery(st, buf.toString());
        if (rs.next()) {
            return rs.getString("rel_xml");
        }
        return "";
    }

    /**
     * Both branches return the same code, so every report type reads the same layout. Parsing the
     * string as a long drops its leading zero.
     */
    public static long getModuloAcesso(int tipoRelatorio) {
        if (tipoRelatorio == TIPO_LISTAGEM) {
            return Long.parseLong("0800800100");

        }
        return Long.parseLong("0800800100");
    }

    /**
     * Module code for the layout configurator, again the same for every type and without the
     * leading zero once parsed.
     */
    public static long getModuloConfigurar(int tipoRelatorio) {
        if (tipoRelatorio == TIPO_LISTAGEM) {
            return Long.parseLong("0800800101");
        }
        return Long.parseLong("0800800101");
    }

    /**
     * Runs one query per report row on the statement it is given, which replaces that statement's
     * previous ResultSet. It copies only the camposCadastro fields that exist in both this result
     * and the model, and leaves them untouched when no entity matches.
     */
    private void pegaDadosCadastro(Statement st, Object[] array, ModeloGridTable modelo, int filial, int codigo) throws SQLException {
        StringBuilder buf = new StringBuilder();
        buf.append("select ");
        buf.append("ent.ent_codigo as codigoCadastro,").append(" ent.ent_fantasia as fantasiaCadastro,").append(" ent.ent_razaosocial as razaoSocialCadastro,").append(" ent.ent_fone as foneCadastro,").append(" ");
        buf.append("ent.ent_endereco as enderecoCadastro,").append(" ent.ent_numeroendereco as numeroEnderecoCadastro,").append(" ent.ent_tipologradouroendereco as tipoLogradouroCadastro,").append(" ent.ent_fax as faxCadastro,").append(" ent.ent_complemento as complementoCadastro,").append(" ent.ent_cep as cepCadastro,").append(" ");
        buf.append("ent.cid_codigo as codigoCidadeCadastro,").append(" cident.cid_nome as nomeCidadeCadastro,").append(" ent.ent_cpfcnpj as cnpjCpfCadastro,").append(" ent.ent_rgie as ieRgCadastro ");
        buf.append("from entidade ent ");
        buf.append("left join cidades cident on ent.fil_codigo = cident.fil_codigo and ent.cid_codigo = cident.cid_codigo ");

        buf.append("where ");
        // Both codes are appended as numbers, so the lookup is by branch and entity code together.
        buf.append("ent.fil_codigo = ").append(filial);
        buf.append(" and ent.ent_codigo = ").append(codigo);

        ResultSet rs = Conexao.executeQuery(st, buf);
        int pos = -1;
        if (rs.next()) {
            for (String s : camposCadastro) {
                // pos keeps the model index found in this condition, and a field the model lacks,
                // where findColumn gives -1, is skipped.
                if (rs.findColumn(s) > 0 && (pos = modelo.findColumn(s)) > -1) {
                    // Tipo logradouro e descrição
                    if (modelo.getColumnName(pos).equalsIgnoreCase("tipoLogradouroCadastro")) {
                        // The street-type code is stored as its description from
                        // Tipos.tipoLogradouroDescricao instead of the raw value.
                        array[pos] = Tipos.tipoLogradouroDescricao(rs.getString(modelo.getColumnName(pos)));
                    } else {
                        array[modelo.findColumn(s)] = rs.getObject(s);
                    }
                }
            }
        }
    }

}
