/*
 * Produces an accumulated report of baixa records and the receber/pagar titles linked to them,
 * with one row per branch, baixa type and counterpart code. The constructor registers the filter
 * widgets and the column list. When the print button fires imprimirPressionado, the filters become
 * one grouped SQL query, and each result row is copied into a ModeloGridTable in the order of
 * campos. For each row, pegaDadosCadastro fills the counterpart columns with a second query. The
 * finished model and the filter values then go to Gerador together with the XML layout stored in
 * relatoriosistema under getModuloAcesso, while getAgrupamento supplies the group by clause that
 * decides what one row accumulates.
 */
package evtevex.laboratorio.relatorios.financeiro.movimento;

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
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Map;

/*
 * Relatorio de Baixa acumulada de contas a receber e pagar
 */

public class RelatorioReceberPagarBaixaAcumulado extends FrmRelPadrao implements ImprimirRelatorioListener {
    private final int CASAS = ParametrosGerais.getCasasPrecoExame();
    /**
     * Rounding mode used in imprimirPressionado when valorTotalBaixa is divided by
     * qtdeTitulosBaixa to produce valorSomatorioBaixaComSinal.
     */
    private RoundingMode ROUND = ParametrosGerais.getArredondamentoPrecoExame();
    /** Filtros de ordem */
    private static final String CAMPOSBANCO_ORDEM[] = {
        "a.bxa_codigo",
        "a.bxa_valortotal",
        "a.bxa_quantidadetitulos",
        "a.bxa_situacao",
    };

    /**
     * Options for the situation combo. imprimirPressionado compares the chosen text against fixed
     * positions: index 0 adds no condition, index 1 keeps situations Q and A, and indexes 2 to 4
     * match Q, A and E one by one. Reordering the entries changes which SQL condition each option
     * produces.
     */
    private static final String[] SITUACAO = {"Todas", "Exceto Estornada", Tipos.tipoSituacaoBaixa("Q"), Tipos.tipoSituacaoBaixa("A"), Tipos.tipoSituacaoBaixa("E")};
    /**
     * Options for the baixa type combo, read by position like SITUACAO: index 0 adds nothing,
     * index 1 restricts to type C and index 2 to type D.
     */
    private static final String[] TIPOBAIXA = {"Todas", Tipos.tipoBaixa("C"), Tipos.tipoBaixa("D")};

    /** Campos a serem exibidos no relatorio */
    private static final String CAMPOSBAIXA[] = {
        "codigoFilialBaixa",
        "codigoBaixa",
        "dataBaixa",
        "qtdeTitulosBaixa",
        "valorTotalBaixa",
        "valorJurosBaixa",
        "valorMultaBaixa",
        "valorAcrescimoBaixa",
        "valorDescontoBaixa",
        "valorTaxaBaixa",
        "codigoUsuarioBaixa",
        "codigoUsuarioCancelamentoBaixa",
        "situacaoBaixa",
        "dataCancelamentoBaixa",
        "valorIrrfBaixa",
        "valorIssBaixa",
        "valorPisBaixa",
        "valorCsllBaixa",
        "valorCofinsBaixa",
        "valorInssBaixa",
        "tipoBaixa",
        "valorTotalBaixaComSinal",
        "valorJurosBaixaComSinal",
        "valorMultaBaixaComSinal",
        "valorAcrescimoBaixaComSinal",
        "valorDescontoBaixaComSinal",
        "valorTaxaBaixaComSinal",
        "valorIrrfBaixaComSinal",
        "valorIssBaixaComSinal",
        "valorPisBaixaComSinal",
        "valorCsllBaixaComSinal",
        "valorCofinsBaixaComSinal",
        "valorInssBaixaComSinal",
        "dataHoraBaixa",
        "usuarioBaixa",
        "codigoMotivoCancelamentoBaixa",
        "descricaoMotivoCancelamentoBaixa",
        "descricaoCancelamentoBaixa",
        "valorSomatorioBaixaComSinal"
    };

    /**
     * Receber/pagar columns. Each name is read by getObject under the same alias from the main
     * query. The exceptions are valorReceberPagarComImpostoComSinal, which imprimirPressionado
     * computes in Java, and the code columns that it converts to descriptions through Tipos.
     */
    private static final String CAMPOSRECEBERPAGAR[] = {
        "codigoReceberPagar",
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
        "percentualAcrescimoReceberPagar",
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
        "valorTotalReceberPagar",
        "valorReceberPagarComSinal",
        "valorTotalReceberPagarComSinal",
        "valorImpostosReceberPagarComSinal",
        "valorReceberPagarComImpostoComSinal",
    };

    /**
     * Counterpart columns. imprimirPressionado leaves these slots empty, apart from
     * tipoLogradouroCadastro, and pegaDadosCadastro fills them from paciente, convenios or
     * entidade. That is why codigoCidadeCadastro and nomeCidadeCadastro need no alias in the main
     * query.
     */
    private static final String CAMPOSCADASTRO[] = {
        "tipoLogradouroCadastro",
        "codigoCadastro",
        "fantasiaCadastro",
        "nomeSocialPaciente",
        "razaoSocialCadastro",
        "foneCadastro",
        "enderecoCadastro",
        "numeroEnderecoCadastro",
        "faxCadastro",
        "complementoCadastro",
        "cepCadastro",
        "codigoCidadeCadastro",
        "nomeCidadeCadastro",
    };
    /*
     * Guarda o nome de cada filtro
     */
    private static final String FILTRO_FILIAL = "filtroFilial";
    /**
     * Each key has three uses: it registers a widget in the constructor, reads that widget's value
     * back when printing, and names the variable passed to the layout in the var map.
     */
    private static final String FILTRO_USUARIO = "filtroUsuario";
    private static final String FILTRO_CONVENIO = "filtroConvenio";
    private static final String FILTRO_ENTIDADE = "filtroEntidade";
    private static final String FILTRO_PACIENTE = "filtroPaciente";
    private static final String FILTRO_DATA_INICIAL = "filtroDataInicial";
    private static final String FILTRO_DATA_FINAL = "filtroDataFinal";
    private static final String FILTRO_QTDE_TITULOS = "filtroQtdeTitulos";
    private static final String FILTRO_SITUACAO = "filtroSituacao";
    private static final String FILTRO_TIPO_BAIXA = "filtroTipoBaixa";

    /**
     * Full column list in display order: filial columns from Constantes, then baixa, cadastro and
     * receber/pagar columns. It sizes each row array, names the model columns and gives the
     * aliases read from the result set.
     */
    private String campos[];

    /**
     * Sets the header text and image and registers this frame as ImprimirRelatorioListener, so the
     * print button reaches imprimirPressionado. It then registers every filter under the keys
     * declared above.
     */
    public RelatorioReceberPagarBaixaAcumulado() {
        montaBarraDescricao("Relatório de receber/pagar por baixa acumulado", "Listagem das contas a Receber e Pagar baixa acumulado no período", "relatorios/rel_financeiro_movimento-rec_pag_baixa_acumulado.jpg");
        adicionaRelatorioListener(this);
        // Each lookup filter shows a code and a name column. Column 0 holds the code that
        // imprimirPressionado later reads back with index 0.
        adicionaItemFiltro(FILTRO_FILIAL, "Filial", "filiais_postocoleta", "",
                1,
                new String[]{"fil_codigo", "fil_descricao"}, new String[]{"Código", "Descrição"},
                new int[]{70, 0});
        // The user lookup lists only users with usr_inativo false.
        adicionaItemFiltro(FILTRO_USUARIO, "Usuário", "usuario", " usr_inativo = false ",
                1,
                new String[]{"usr_codigo", "usr_nome"}, new String[]{"Código", "Nome"},
                new int[]{70, 0});
        // Convenio, entidade and paciente lookups are limited to the default branch, and the
        // entidade lookup to active records as well.
        adicionaItemFiltro(FILTRO_CONVENIO, "Convênio", "convenios", "fil_codigo = " + Variaveis.filialPadrao,
                1,
                new String[]{"con_codigo", "con_fantasia"}, new String[]{"Código", "Nome Fantasia"},
                new int[]{70, 0});
        adicionaItemFiltro(FILTRO_ENTIDADE, "Entidade", "entidade", "fil_codigo = " + Variaveis.filialPadrao + " and ent_inativo = false ",
                1,
                new String[]{"ent_codigo", "ent_razaosocial"}, new String[]{"Código", "Razão Social"},
                new int[]{70, 0});
        // For branch types other than A and V, the patient lookup also shows the nome social
        // column. Both variants keep the patient code in column 0.
        if (!(Variaveis.tipoFilialPadrao.equalsIgnoreCase("A") || Variaveis.tipoFilialPadrao.equalsIgnoreCase("V"))) {
            adicionaItemFiltroAvancado(FILTRO_PACIENTE, "Paciente", "paciente", "fil_codigo = " + Variaveis.filialPadrao, 2,
                    new String[]{"pac_codigo", "pac_nome", "pac_nomesocial"}, new String[]{"Código", "Nome", "Nome Social"},
                    new int[]{70, 0, 0}, false, new int[]{70, 0, 0});
        } else {
            adicionaItemFiltroAvancado(FILTRO_PACIENTE, "Paciente", "paciente", "fil_codigo = " + Variaveis.filialPadrao, 2,
                    new String[]{"pac_codigo", "pac_nome"}, new String[]{"Código", "Nome"},
                    new int[]{70, 0}, false, new int[]{70, 0});
        }
        // Either date may be left blank; imprimirPressionado adds a bound only when
        // Funcoes.verificaData accepts the field.
        adicionaFiltroData(FILTRO_DATA_INICIAL, "Data inicial:");
        adicionaFiltroData(FILTRO_DATA_FINAL, "Data final:");
        // When filled, this number is appended to the query as an exact match on
        // bxa_quantidadetitulos.
        adicionaFiltroNumero(FILTRO_QTDE_TITULOS, "Qtde. Títulos:", 3);
        // Both combos start at index 0, "Todas", so a fresh screen adds no situation or type
        // condition.
        adicionaFiltroCombo(FILTRO_SITUACAO, "Situação:", SITUACAO, 0);
        adicionaFiltroCombo(FILTRO_TIPO_BAIXA, "Tipo Baixa:", TIPOBAIXA, 0);
        // Module codes come from the static getters below. The access code is also the key used to
        // fetch the report layout.
        setModuloConfigurar(getModuloConfigurar());
        setModuloAcesso(getModuloAcesso());
        // The concatenation order fixes the column order of the grid model, so inserting a name
        // here shifts every later column. Every name must either exist as an alias in the main
        // query or be handled by a branch in imprimirPressionado.
        campos = ArraysUtil.concatenar(Constantes.CAMPOS_FILIAL, CAMPOSBAIXA);
        campos = ArraysUtil.concatenar(campos, CAMPOSCADASTRO);
        campos = ArraysUtil.concatenar(campos, CAMPOSRECEBERPAGAR);
        setCamposConfigurador(campos);
    }

    /**
     * Runs the report: it builds the query from the filters, fills the model, then looks up the
     * layout and hands both to Gerador. On an empty result, a missing layout or an exception, the
     * print button is re-enabled here; after a successful preview, it is re-enabled by the close
     * action.
     */
    @Override
    public void imprimirPressionado() {
        // The wait cursor stays for the whole run. The finally block restores the default cursor
        // on every path, including the early return.
        setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        // Two statements are needed because running a query on a JDBC Statement closes the
        // ResultSet it returned before. st2 serves the per-row cadastro lookups, so the main
        // result set on st stays open while it is iterated.
        Statement st = Conexao.getStatement();
        Statement st2 = Conexao.getStatement();
        try {

            StringBuilder buf = new StringBuilder();
            // a.fil_codigo is a grouping key, so it is selected directly; every other baixa or
            // title column is summed or aggregated.
            buf.append(" select a.fil_codigo as codigoFilialBaixa, ");
            // Filial, city and bairro columns are aggregated because the query groups by
            // a.fil_codigo. With one branch per group, each array_agg(distinct ...) holds a single
            // value, which array_to_string with an empty separator turns into text.
            buf.append("        array_to_string(array_agg(distinct(filial.fil_codigo)), '') AS codigoFilial,                   ");
            buf.append("        array_to_string(array_agg(distinct(filial.fil_descricao)), '') AS descricaoFilial,             ");
            buf.append("        array_to_string(array_agg(distinct(filial.fil_cnpj)), '') AS cnpjFilial,                       ");
            buf.append("        array_to_string(array_agg(distinct(filial.fil_endereco)), '') AS enderecoFilial,               ");
            buf.append("        array_to_string(array_agg(distinct(filial.fil_complemento)), '') AS complementoFilial,         ");
            buf.append("        array_to_string(array_agg(distinct(filial.fil_cep)), '') AS cepFilial,                         ");
            buf.append("        array_to_string(array_agg(distinct(filial.fil_fone)), '') AS foneFilial,                       ");
            buf.append("        array_to_string(array_agg(distinct(filial.fil_fax)), '') AS faxFilial,                         ");
            buf.append("        array_to_string(array_agg(distinct(filial.fil_razaosocial)), '') AS razaoSocialFilial,         ");
            buf.append("        array_to_string(array_agg(distinct(filial.fil_cnes)), '') AS CNESFilial,                       ");
            buf.append("        array_to_string(array_agg(distinct(cidadefilial.cid_codigo)), '') AS codigoCidadeFilial,       ");
            buf.append("        array_to_string(array_agg(distinct(cidadefilial.cid_nome)), '') AS descricaoCidadeFilial,      ");
            buf.append("        array_to_string(array_agg(distinct(cidadefilial.cid_uf)), '') AS estadoCidadeFilial,           ");
            buf.append("        array_to_string(array_agg(distinct(bairrofilial.bai_codigo)), '') AS codigoBairroFilial,       ");
            buf.append("        array_to_string(array_agg(distinct(bairrofilial.bai_descricao)), '') AS descricaoBairroFilial ,");
            // Text aggregates list every distinct value in the group, joined with no separator.
            // For example, baixa codes 10 and 12 in one group come out as "1012".
            buf.append("        array_to_string(array_agg(distinct(a.bxa_codigo)), '') as codigoBaixa, ");
            // date_trunc drops the time, so baixas made on the same day give a single distinct
            // date.
            buf.append("        array_to_string(array_agg(distinct(date_trunc('day', a.bxa_datahora))), '') as dataBaixa, ");
            // COALESCE turns a null amount into 0 before summing, so these totals are never null
            // for a group that has rows.
            buf.append("        sum(COALESCE(a.bxa_quantidadetitulos, 0)) as qtdeTitulosBaixa, ");
            buf.append("        sum(COALESCE(a.bxa_valortotal, 0)) as valorTotalBaixa, ");
            buf.append("        sum(COALESCE(a.bxa_valorjuros, 0)) as valorJurosBaixa, ");
            buf.append("        sum(COALESCE(a.bxa_valormultas, 0)) as valorMultaBaixa, ");
            buf.append("        sum(COALESCE(a.bxa_valoracrescimo, 0)) as valorAcrescimoBaixa, ");
            buf.append("        sum(COALESCE(a.bxa_valordescontos, 0)) as valorDescontoBaixa, ");
            buf.append("        sum(COALESCE(a.bxa_valortaxas, 0)) as valorTaxaBaixa, ");
            buf.append("        array_to_string(array_agg(distinct(a.usr_codigo)), '') as codigoUsuarioBaixa, ");
            buf.append("        array_to_string(array_agg(distinct(a.usr_codcancelado)), '') as codigoUsuariocancelamentoBaixa, ");
            buf.append("        array_to_string(array_agg(distinct(a.bxa_situacao)), '') as situacaoBaixa, ");
            buf.append("        array_to_string(array_agg(distinct(a.bxa_datacancelado)), '') as dataCancelamentoBaixa, ");
            buf.append("        sum(COALESCE(a.bxa_irrfvalor, 0)) as valorIrrfBaixa, ");
            buf.append("        sum(COALESCE(a.bxa_issvalor, 0)) as valorIssBaixa, ");
            buf.append("        sum(COALESCE(a.bxa_pisvalor, 0)) as valorPisBaixa, ");
            buf.append("        sum(COALESCE(a.bxa_csllvalor, 0)) as valorCsllBaixa, ");
            buf.append("        sum(COALESCE(a.bxa_cofinsvalor, 0)) as valorCofinsBaixa, ");
            buf.append("        sum(COALESCE(a.bxa_inssvalor, 0)) as valorInssBaixa, ");
            // a.bxa_tipo is also a grouping key. Java reads it back as the raw code to decide
            // signs, while the model shows its Tipos description.
            buf.append("        a.bxa_tipo as tipoBaixa, ");
            buf.append("        array_to_string(array_agg(distinct(a.bxa_datahora)), '') as dataHoraBaixa, ");
            buf.append("        array_to_string(array_agg(distinct(a.usr_codigo)), '') as usuarioBaixa, ");
            buf.append(" \t\t\t\tarray_to_string(array_agg(distinct(motCancBaixa.mov_codigo)), '') as codigoMotivoCancelamentoBaixa, ");
            buf.append(" \t\t\t\tarray_to_string(array_agg(distinct(motCancBaixa.mov_descricao)), '') as descricaoMotivoCancelamentoBaixa, ");
            buf.append(" \t\t\t\tarray_to_string(array_agg(distinct(a.bxa_descricaocancelamento)), '') as descricaoCancelamentoBaixa, ");
            // Signed totals: type C keeps the value and any other type negates it, so a type D
            // group with baixas of 200 and 50 gives -250. Discounts take the opposite sign, so a
            // type C discount of 10 becomes -10. These sums have no COALESCE, and sum skips nulls.
            buf.append("        sum(CASE WHEN a.bxa_tipo = 'C' THEN a.bxa_valortotal ELSE a.bxa_valortotal * (-1) END) as valorTotalBaixaComSinal, ");
            buf.append("        sum(CASE WHEN a.bxa_tipo = 'C' THEN a.bxa_valorjuros ELSE a.bxa_valorjuros * (-1) END) as valorJurosBaixaComSinal, ");
            buf.append("        sum(CASE WHEN a.bxa_tipo = 'C' THEN a.bxa_valormultas ELSE a.bxa_valormultas * (-1) END) as valorMultaBaixaComSinal, ");
            buf.append("        sum(CASE WHEN a.bxa_tipo = 'C' THEN a.bxa_valoracrescimo ELSE a.bxa_valoracrescimo * (-1) END) as valorAcrescimoBaixaComSinal, ");
            buf.append("        sum(CASE WHEN a.bxa_tipo = 'C' THEN a.bxa_valordescontos * (-1) ELSE a.bxa_valordescontos END) as valorDescontoBaixaComSinal, ");
            buf.append("        sum(CASE WHEN a.bxa_tipo = 'C' THEN a.bxa_valortaxas ELSE a.bxa_valortaxas * (-1) END) as valorTaxaBaixaComSinal, ");
            buf.append("        sum(CASE WHEN a.bxa_tipo = 'C' THEN a.bxa_irrfvalor * (-1) ELSE a.bxa_irrfvalor * (-1) END) as valorIrrfBaixaComSinal, ");
            buf.append("        sum(CASE WHEN a.bxa_tipo = 'C' THEN a.bxa_issvalor * (-1) ELSE a.bxa_issvalor * (-1) END) as valorIssBaixaComSinal, ");
            buf.append("        sum(CASE WHEN a.bxa_tipo = 'C' THEN a.bxa_pisvalor * (-1) ELSE a.bxa_pisvalor * (-1) END) as valorPisBaixaComSinal, ");
            buf.append("        sum(CASE WHEN a.bxa_tipo = 'C' THEN a.bxa_csllvalor * (-1) ELSE a.bxa_csllvalor * (-1) END) as valorCsllBaixaComSinal, ");
            buf.append("        sum(CASE WHEN a.bxa_tipo = 'C' THEN a.bxa_cofinsvalor * (-1) ELSE a.bxa_cofinsvalor * (-1) END) as valorCofinsBaixaComSinal, ");
            buf.append("        sum(CASE WHEN a.bxa_tipo = 'C' THEN a.bxa_inssvalor * (-1) ELSE a.bxa_inssvalor * (-1) END) as valorInssBaixaComSinal, ");
            // Title amounts are signed by rpg_tipo: R stays positive and any other type is
            // negated. For example, a payable title of 100 gives -100.
            buf.append("        sum(CASE WHEN rpg.rpg_tipo = 'R' THEN rpg.rpg_valortotal ELSE rpg.rpg_valortotal * (-1) END) as valorTotalReceberPagarComSinal, ");
            buf.append("        sum(CASE WHEN rpg.rpg_tipo = 'R' THEN rpg.rpg_valor ELSE rpg.rpg_valor * (-1) END) as valorReceberPagarComSinal, ");
            buf.append("        sum(COALESCE(rpg.rpg_valortotal, 0)) as valorTotalReceberPagar, ");
            buf.append("        sum(COALESCE(rpg.rpg_valor, 0)) as valorReceberPagar, ");
            buf.append("        sum(COALESCE(rpg.rpg_taxa, 0)) as valorTaxaReceberPagar, ");
            buf.append("        sum(COALESCE(rpg.rpg_valoracrescimo, 0)) as valorAcrescimoReceberPagar, ");
            buf.append("        sum(COALESCE(rpg.rpg_valordesconto, 0)) as valorDescontoReceberPagar, ");
            // Title data for the group is listed as concatenated distinct values. With several
            // titles, codes 5 and 7 appear as "57".
            buf.append("        array_to_string(array_agg(distinct(rpg.rpg_codigo)), '') as codigoReceberPagar, ");
            buf.append("        array_to_string(array_agg(distinct(rpg.rpg_vencimento)), '') as dataVencimentoReceberPagar, ");
            buf.append("        array_to_string(array_agg(distinct(rpg.rpg_competencia)), '') as dataCompetenciaReceberPagar, ");
            buf.append("        array_to_string(array_agg(distinct(rpg.rpg_tipojuros)), '') as tipoJurosReceberPagar, ");
            buf.append("        array_to_string(array_agg(distinct(rpg.rpg_tipo)), '') as tipoReceberPagar, ");
            buf.append("        array_to_string(array_agg(distinct(rpg.rpg_tipodocumento)), '') as tipoDocumentoReceberPagar, ");
            buf.append("        array_to_string(array_agg(distinct(rpg.rpg_numerodocumento)), '') as numeroDocumentoReceberPagar, ");
            buf.append("        array_to_string(array_agg(distinct(rpg.rpg_parcela)), '') as numeroParcelaReceberPagar, ");
            buf.append("        array_to_string(array_agg(distinct(rpg.rpg_codigodocumento)), '') as codigoDocumentoReceberPagar, ");
            buf.append("        array_to_string(array_agg(distinct(rpg.rpg_datadocumento)), '') as dataDocumentoReceberPagar, ");
            buf.append("        array_to_string(array_agg(distinct(rpg.rpg_dataprocessamento)), '') as dataProcessamentoReceberPagar, ");
            buf.append("        array_to_string(array_agg(distinct(rpg.rpg_obs)), '') as observacaoReceberPagar, ");
            buf.append("        array_to_string(array_agg(distinct(rpg.rpg_tipocadastro)), '') as tipoCadastroReceberPagar, ");
            buf.append("        array_to_string(array_agg(distinct(usrrecpag.usr_codigo)), '') as codigoUsuarioReceberPagar, ");
            buf.append("        array_to_string(array_agg(distinct(usrrecpag.usr_nome)), '') as nomeUsuarioReceberPagar, ");
            buf.append("        array_to_string(array_agg(distinct(usuariocancela.usr_codigo)), '') as codigoUsuarioCancelamentoReceberPagar, ");
            buf.append("        array_to_string(array_agg(distinct(usuariocancela.usr_nome)), '') as nomeUsuarioCancelamentoReceberPagar, ");
            buf.append("        array_to_string(array_agg(distinct(rpg.rpg_datacancelado)), '') as dataCancelamentoReceberPagar, ");
            buf.append("        array_to_string(array_agg(distinct(rpg.rpg_situacao)), '') as situacaoReceberPagar, ");
            // Value plus fee per title, with nulls as 0. For example, rpg_valor 100 and rpg_taxa 5
            // give 105.
            buf.append("        sum(COALESCE(rpg.rpg_valor, 0) + COALESCE(rpg.rpg_taxa, 0)) as valorComTaxaReceberPagar, ");
            buf.append("        sum(COALESCE(rpg.rpg_valorjuro, 0)) as valorJuroReceberPagar, ");
            buf.append("        sum(COALESCE(rpg.rpg_valormulta, 0)) as valorMultaReceberPagar, ");
            buf.append("        sum(COALESCE(rpg.rpg_percentualmulta, 0)) as percentualMultaReceberPagar, ");
            buf.append("        sum(COALESCE(rpg.rpg_percentualjuro, 0)) as percentualJuroReceberPagar, ");
            buf.append("        sum(COALESCE(rpg.rpg_percentualacrescimo, 0)) as percentualAcrescimoReceberPagar, ");
            buf.append("        sum(COALESCE(rpg.rpg_percentualdesconto, 0)) as percentualDescontoReceberPagar, ");
            buf.append("        sum(COALESCE(rpg.rpg_irrfvalor, 0)) as valorIrrfReceberPagar, ");
            buf.append("        sum(COALESCE(rpg.rpg_irrfpercentual, 0)) as percentualIrrfReceberPagar, ");
            buf.append("        sum(COALESCE(rpg.rpg_issvalor, 0)) as valorIssReceberPagar, ");
            buf.append("        sum(COALESCE(rpg.rpg_isspercentual, 0)) as percentualIssReceberPagar, ");
            buf.append("        sum(COALESCE(rpg.rpg_pisvalor, 0)) as valorPisReceberPagar, ");
            buf.append("        sum(COALESCE(rpg.rpg_pispercentual, 0)) as percentualPisReceberPagar, ");
            buf.append("        sum(COALESCE(rpg.rpg_csllvalor, 0)) as valorCsllReceberPagar, ");
            buf.append("        sum(COALESCE(rpg.rpg_csllpercentual, 0)) as percentualCsllReceberPagar, ");
            buf.append("        sum(COALESCE(rpg.rpg_cofinsvalor, 0)) as valorCofinsReceberPagar, ");
            buf.append("        sum(COALESCE(rpg.rpg_cofinspercentual, 0)) as percentualCofinsReceberPagar, ");
            buf.append("        sum(COALESCE(rpg.rpg_inssvalor, 0)) as valorInssReceberPagar, ");
            buf.append("        sum(COALESCE(rpg.rpg_insspercentual, 0)) as percentualInssReceberPagar, ");
            // Tax total per title. A title without nfi_codigo sums its own eight tax fields; a
            // title linked to a nota fiscal takes the nota's fields instead. For example, irrf
            // 1.50 and iss 5.00 with the rest null give 6.50.
            buf.append("        sum(COALESCE( ");
            buf.append("           (case when rpg.nfi_codigo is null then ");
            buf.append("                 COALESCE(rpg.rpg_irrfvalor, 0) + COALESCE(rpg.rpg_issvalor, 0) + COALESCE(rpg.rpg_pisvalor, 0) + COALESCE(rpg.rpg_csllvalor, 0) + COALESCE(rpg.rpg_cofinsvalor, 0) + COALESCE(rpg.rpg_inssvalor, 0) + COALESCE(rpg.rpg_icmsvalor,0) + COALESCE(rpg.rpg_ipivalor,0) ");
            buf.append("            else ");
            buf.append("                 COALESCE(nfi.nfi_irrfvalor, 0) + COALESCE(nfi.nfi_issvalor, 0) + COALESCE(nfi.nfi_pisvalor, 0) + COALESCE(nfi.nfi_csllvalor, 0) + COALESCE(nfi.nfi_cofinsvalor, 0) + COALESCE(nfi.nfi_inssvalor, 0) + COALESCE(nfi.nfi_icmsvalor,0) + COALESCE(nfi.nfi_ipivalor,0) ");
            buf.append("           end), 0)) as valorImpostosReceberPagar, ");
            // Same expression under the signed alias. The sign for type D is applied in Java,
            // where the row is built.
            buf.append("        sum(COALESCE( ");
            buf.append("           (case when rpg.nfi_codigo is null then ");
            buf.append("                 COALESCE(rpg.rpg_irrfvalor, 0) + COALESCE(rpg.rpg_issvalor, 0) + COALESCE(rpg.rpg_pisvalor, 0) + COALESCE(rpg.rpg_csllvalor, 0) + COALESCE(rpg.rpg_cofinsvalor, 0) + COALESCE(rpg.rpg_inssvalor, 0) + COALESCE(rpg.rpg_icmsvalor,0) + COALESCE(rpg.rpg_ipivalor,0) ");
            buf.append("            else ");
            buf.append("                 COALESCE(nfi.nfi_irrfvalor, 0) + COALESCE(nfi.nfi_issvalor, 0) + COALESCE(nfi.nfi_pisvalor, 0) + COALESCE(nfi.nfi_csllvalor, 0) + COALESCE(nfi.nfi_cofinsvalor, 0) + COALESCE(nfi.nfi_inssvalor, 0) + COALESCE(nfi.nfi_icmsvalor,0) + COALESCE(nfi.nfi_ipivalor,0) ");
            buf.append("           end), 0))  as valorImpostosReceberPagarComSinal, ");
            // Total charges per title: multa + acréscimo + juro + taxa, with each null counted as
            // 0. For example, 2 + 0 + 1 + 5 gives 8.
            buf.append("        sum(COALESCE(rpg.rpg_valormulta, 0) + COALESCE(rpg.rpg_valoracrescimo, 0) + COALESCE(rpg.rpg_valorjuro, 0) + COALESCE(rpg.rpg_taxa, 0)) as valorTaxaTotalReceberPagar, ");
            buf.append("        array_to_string(array_agg(distinct(rpg.ser_codigo)), '') as codigoSerie,");
            buf.append("\t\t    array_to_string(array_agg(distinct(ser.ser_descricao)), '') as descricaoSerie, ");
            // Counterpart code chosen by rpg_tipocadastro: O takes the convenio code, P the
            // patient code, and every other value, including null, the entidade code. The same
            // CASE appears in getAgrupamento and in the order by, and its value is read back as
            // codigoCadastro to drive pegaDadosCadastro.
            buf.append("        array_to_string(array_agg(distinct(case ");
            buf.append("          when rpg.rpg_tipocadastro = '").append("O").append("' then rpg.con_codigo ");
            buf.append("          when rpg.rpg_tipocadastro = '").append("P").append("' then rpg.pac_codigo ");
            buf.append("          when rpg.rpg_tipocadastro = '").append("U").append("' then rpg.ent_codigo ");
            buf.append("          when rpg.rpg_tipocadastro = '").append("F").append("' then rpg.ent_codigo ");
            buf.append("          when rpg.rpg_tipocadastro = '").append("C").append("' then rpg.ent_codigo ");
            buf.append("          when rpg.rpg_tipocadastro = '").append("R").append("' then rpg.ent_codigo ");
            buf.append("          else rpg.ent_codigo ");
            buf.append("        end)), '') as codigoCadastro, ");
            // These name and address columns pick patient, then entidade, then convenio data,
            // depending on which code is present. Apart from tipoLogradouroCadastro, the row array
            // does not take them; its cadastro slots are filled by pegaDadosCadastro.
            buf.append("        array_to_string(array_agg(distinct(case ");
            buf.append("          when rpg.pac_codigo is not null then pac.pac_nome ");
            buf.append("          when rpg.ent_codigo is not null then ent.ent_fantasia ");
            buf.append("          else con.con_fantasia ");
            buf.append("        end)), '') as fantasiaCadastro, ");
            buf.append("        array_to_string(array_agg(distinct(case ");
            buf.append("          when rpg.pac_codigo is not null then pac.pac_nomesocial ");//Coluna nome social paciente
            buf.append("          else '' ");//Coluna nome social paciente
            buf.append("        end)), '') as nomeSocialPaciente, ");//Coluna nome social paciente
            buf.append("        array_to_string(array_agg(distinct(case ");
            buf.append("          when rpg.pac_codigo is not null then pac.pac_nome ");
            buf.append("          when rpg.ent_codigo is not null then ent.ent_razaosocial ");
            buf.append("          else con.con_razao ");
            buf.append("        end)), '') as razaoSocialCadastro, ");
            buf.append("        array_to_string(array_agg(distinct(case ");
            buf.append("          when rpg.pac_codigo is not null then pac.pac_fone ");
            buf.append("          when rpg.ent_codigo is not null then ent.ent_fone ");
            buf.append("          else con.con_fone ");
            buf.append("        end)), '') as foneCadastro, ");
            buf.append("        array_to_string(array_agg(distinct(case ");
            buf.append("          when rpg.pac_codigo is not null then pac.pac_numeroendereco ");
            buf.append("          when rpg.ent_codigo is not null then ent.ent_numeroendereco ");
            buf.append("          else con.con_numeroendereco ");
            buf.append("        end)), '') as numeroEnderecoCadastro, ");
            buf.append("        array_to_string(array_agg(distinct(case ");
            buf.append("          when rpg.pac_codigo is not null then pac.pac_endereco ");
            buf.append("          when rpg.ent_codigo is not null then ent.ent_endereco ");
            buf.append("          else con.con_endereco ");
            buf.append("        end)), '') as enderecoCadastro, ");
            buf.append("        array_to_string(array_agg(distinct(case ");
            buf.append("          when rpg.pac_codigo is not null then pac.pac_tipologradouroendereco ");
            buf.append("          when rpg.ent_codigo is not null then ent.ent_tipologradouroendereco ");
            buf.append("          else con.con_tipologradouroendereco ");
            buf.append("        end)), '') as tipoLogradouroCadastro, ");
            buf.append("        array_to_string(array_agg(distinct(case ");
            buf.append("          when rpg.pac_codigo is not null then pac.pac_fax ");
            buf.append("          when rpg.ent_codigo is not null then ent.ent_fax ");
            buf.append("          else con.con_fax ");
            buf.append("        end)), '') as faxCadastro, ");
            buf.append("        array_to_string(array_agg(distinct(case ");
            buf.append("          when rpg.pac_codigo is not null then pac.pac_complemento ");
            buf.append("          when rpg.ent_codigo is not null then ent.ent_complemento ");
            buf.append("          else con.con_complemento ");
            buf.append("        end)), '') as complementoCadastro, ");
            buf.append("        array_to_string(array_agg(distinct(case ");
            buf.append("          when rpg.pac_codigo is not null then pac.pac_cep ");
            buf.append("          when rpg.ent_codigo is not null then ent.ent_cep ");
            buf.append("          else con.con_cep ");
            buf.append("        end)), '') as cepCadastro ");
            // From each baixa, the left joins bring in its cancellation reason and its link rows
            // in baixareceberpagar.
            buf.append("        from baixa a ");
            buf.append("            left join motivoscancelamentos motCancBaixa on (a.fil_codigo = motCancBaixa.fil_codigo and a.mov_codigo = motCancBaixa.mov_codigo) ");
            buf.append("            left join baixareceberpagar brp on (a.fil_codigo = brp.fil_codigo and a.bxa_codigo = brp.bxa_codigo) ");
            // This join is inner and requires rpg_situacao Q. As a result, only baixas linked to
            // at least one title in situation Q produce rows, and each joined row is one such
            // link.
            buf.append("        \t  join receberpagar rpg on (brp.fil_codigo = rpg.fil_codigo and brp.rpg_codigo = rpg.rpg_codigo and rpg.rpg_situacao = '").append("Q").append("') ");
            // The remaining joins are left joins, so a missing user, série, counterpart or nota
            // fiscal leaves nulls without dropping the title.
            buf.append("            left join usuario usuariocancela on rpg.usr_codcancelado = usuariocancela.usr_codigo ");
            buf.append("            left join usuario usrrecpag on rpg.usr_codigo = usrrecpag.usr_codigo ");
            buf.append("            left join series ser on (rpg.fil_codigo = ser.fil_codigo and rpg.ser_codigo = ser.ser_codigo) ");
            buf.append("            left join entidade ent on (rpg.fil_codigo = ent.fil_codigo and rpg.ent_codigo = ent.ent_codigo) ");
            buf.append("            left join convenios con on (rpg.fil_codigo = con.fil_codigo and rpg.con_codigo = con.con_codigo) ");
            buf.append("            left join paciente pac on (rpg.fil_codigo = pac.fil_codigo and rpg.pac_codigo = pac.pac_codigo) ");
            buf.append("            left join notafiscal nfi on (rpg.fil_codigo = nfi.fil_codigo and rpg.nfi_codigo = nfi.nfi_codigo) ");
            // Branch, city and bairro data for the report header, joined through the branch of the
            // baixa.
            buf.append("left join filiais_postocoleta filial on a.fil_codigo = filial.fil_codigo left join cidades cidadefilial on filial.fil_codigo = cidadefilial.fil_codigo and filial.cid_codigo = cidadefilial.cid_codigo left join bairro bairrofilial on filial.fil_codigo = bairrofilial.fil_codigo and filial.bai_codigo = bairrofilial.bai_codigo ");
            // The where clause opens on a.fil_codigo, and the next step completes it with either
            // the default branch or the selected list. That is why every later condition starts
            // with "and".
            buf.append(" where a.fil_codigo ");

            // null means no branch was selected. The same null test decides later what is passed
            // to the layout as FILTRO_FILIAL.
            String filiais = getSelecionadosFiltroValores(FILTRO_FILIAL, 0, false, false);
            if (filiais == null) {
                buf.append(" = ").append(Variaveis.filialPadrao);
            } else {
                buf.append(" in (");
                buf.append(filiais);
                buf.append(")");
            }

            /* Filtro de Usuario */
            getSelecionadosFiltroValoresConcat(FILTRO_USUARIO, 0, buf, "and a.usr_codigo in", false, true);

            /* Filtro de Convenio */
            getSelecionadosFiltroValoresConcat(FILTRO_CONVENIO, 0, buf, "and rpg.con_codigo in", false, false);
            /* Filtro de Entidade */
            getSelecionadosFiltroValoresConcat(FILTRO_ENTIDADE, 0, buf, "and rpg.ent_codigo in", false, false);
            /* Filtro de Paciente */
            getSelecionadosFiltroValoresConcat(FILTRO_PACIENTE, 0, buf, "and rpg.pac_codigo in", true, false);

            /** Filtro Data Inicial*/
            if (Funcoes.verificaData(getFiltroData(FILTRO_DATA_INICIAL))) {
                // The bound is compared against the day part of bxa_datahora, written as
                // MM/dd/yyyy inside a quoted literal.
                buf.append(" and cast(a.bxa_datahora as date) >= '");
                buf.append(Funcoes.formataData("MM/dd/yyyy", getFiltroData(FILTRO_DATA_INICIAL)));
                buf.append("'");
            }

            /** Filtro Data Final*/
            if (Funcoes.verificaData(getFiltroData(FILTRO_DATA_FINAL))) {
                // Because only the day is compared, a final date includes every baixa made at any
                // time on that day.
                buf.append(" and cast(a.bxa_datahora as date) <= '");
                buf.append(Funcoes.formataData("MM/dd/yyyy", getFiltroData(FILTRO_DATA_FINAL)));
                buf.append("'");
            }

            // Applied only when the field is not empty. For example, 3 keeps only baixas that
            // settled exactly three titles.
            if (!Funcoes.textoVazio(getFiltroNumero(FILTRO_QTDE_TITULOS))) {
                buf.append(" and a.bxa_quantidadetitulos = ").append(getFiltroNumero(FILTRO_QTDE_TITULOS)).append(" ");
            }

            // "Exceto Estornada" keeps situations Q and A. The chain below handles the
            // single-situation options, and "Todas" matches none of them.
            if (getFiltroCombo(FILTRO_SITUACAO).equals(SITUACAO[1])) {
                buf.append(" and a.bxa_situacao IN ('").append("Q").append("', '").append("A").append("') ");
            }


            // The labels come from Tipos.tipoSituacaoBaixa, so the combo text matches one of them.
            // For example, choosing SITUACAO[4] appends bxa_situacao = 'E'.
            if (getFiltroCombo(FILTRO_SITUACAO).equals(SITUACAO[2])) {
                buf.append(" and a.bxa_situacao = '").append("Q").append("' ");
            } else if (getFiltroCombo(FILTRO_SITUACAO).equals(SITUACAO[3])) {
                buf.append(" and a.bxa_situacao = '").append("A").append("' ");
            } else if (getFiltroCombo(FILTRO_SITUACAO).equals(SITUACAO[4])) {
                buf.append(" and a.bxa_situacao = '").append("E").append("' ");
            }

            // The type options are compared against the Tipos labels for C and D; "Todas" adds no
            // condition.
            if (getFiltroCombo(FILTRO_TIPO_BAIXA).equals(TIPOBAIXA[1])) {
                buf.append(" and a.bxa_tipo = '").append("C").append("' ");
            } else if (getFiltroCombo(FILTRO_TIPO_BAIXA).equals(TIPOBAIXA[2])) {
                buf.append(" and a.bxa_tipo = '").append("D").append("' ");
            }

            // The group by must follow all the where conditions; getAgrupamento defines the keys.
            buf.append(getAgrupamento());

            // Orders by the same three keys as the grouping, repeating the CASE verbatim so
            // PostgreSQL accepts it as a grouped expression. Rows come out sorted by branch, then
            // baixa type, then counterpart code.
            buf.append(" order by a.fil_codigo, a.bxa_tipo, (case ");
            buf.append("      when rpg.rpg_tipocadastro = '").append("O").append("' then rpg.con_codigo ");
            buf.append("      when rpg.rpg_tipocadastro = '").append("P").append("' then rpg.pac_codigo ");
            buf.append("      when rpg.rpg_tipocadastro = '").append("U").append("' then rpg.ent_codigo ");
            buf.append("      when rpg.rpg_tipocadastro = '").append("F").append("' then rpg.ent_codigo ");
            buf.append("      when rpg.rpg_tipocadastro = '").append("C").append("' then rpg.ent_codigo ");
            buf.append("      when rpg.rpg_tipocadastro = '").append("R").append("' then rpg.ent_codigo ");
            buf.append("          else rpg.ent_codigo end) ");
            ResultSet rs = Conexao.executeQuery(st, buf.toString());
            // The first next() checks for an empty result; the do/while then processes that first
            // row before advancing.
            if (rs.next()) {
                ModeloGridTable modelo = new ModeloGridTable(campos);
                do {
                    // One array per result row, indexed like campos and the model columns.
                    Object o[] = new Object[campos.length];
                    for (int i = 0; i < campos.length; i++) {
                        // Code columns are turned into their descriptions through Tipos.
                        // tipoLogradouroCadastro is matched first, before the cadastro skip below,
                        // so it gets a value here that pegaDadosCadastro may later overwrite.
                        if (campos[i].equalsIgnoreCase("tipoLogradouroCadastro")) {
                            o[i] = Tipos.tipoLogradouroDescricao(rs.getString(campos[i]));
                            // campo situacao
                        } else if (campos[i].equals("situacaoBaixa")) {
                            o[i] = Tipos.tipoSituacaoBaixa(rs.getString(campos[i]));
                        } else if (campos[i].equals("tipoReceberPagar")) {
                            o[i] = Tipos.tipoReceberPagar(rs.getString(campos[i]));
                        } else if (campos[i].equals("tipoDocumentoReceberPagar")) {
                            o[i] = Tipos.tipoDocumento(rs.getString(campos[i]));
                        } else if (campos[i].equals("situacaoReceberPagar")) {
                            o[i] = Tipos.tipoSituacaoReceberPagar(rs.getString(campos[i]));
                        } else if (campos[i].equals("tipoCadastroReceberPagar")) {
                            o[i] = Tipos.tipoCadastro(rs.getString(campos[i]));
                        } else if (campos[i].equals("tipoLancamento")) {
                            o[i] = Tipos.tipoLancamentoCaixa(rs.getString(campos[i]));
                        } else if (campos[i].equals("tipoDocumentoLancamento")) {
                            o[i] = Tipos.tipoDocumento(rs.getString(campos[i]));
                        } else if (campos[i].equals("tipoUltimoPagamentoRequisicao") || campos[i].equals("tipoPagamentoLancamento")) {
                            o[i] = Tipos.tipoPagamento(rs.getString(campos[i]));
                        } else if (campos[i].equals("situacaoLancamento")) {
                            o[i] = Tipos.tipoSituacaoLancamento(rs.getString(campos[i]));
                        } else if (campos[i].equals("tipoBaixa")) {
                            o[i] = Tipos.tipoBaixa(rs.getString(campos[i]));
                        } // valor total da baixa dividido pela quantidade de titulos, negativo para baixa 'D'
                        else if (campos[i].equals("valorSomatorioBaixaComSinal")) {
                            // Average per title: the summed total divided by the summed title
                            // count, keeping the dividend's scale and rounding with ROUND. For
                            // 300.00 over 3 titles this gives 100.00, or -100.00 for a type D
                            // group. A count of 0 makes divide throw, which lands in the catch
                            // below.
                            o[i] = rs.getBigDecimal("valorTotalBaixa").divide((rs.getBigDecimal("qtdeTitulosBaixa") == null ? BigDecimal.ONE : rs.getBigDecimal("qtdeTitulosBaixa")), ROUND);

                            if (rs.getString("tipoBaixa").equalsIgnoreCase("D")) {
                                o[i] = ((BigDecimal) o[i]).multiply(new BigDecimal("-1"));
                            }
                        } // valor de impostos com sinal conforme o tipo de baixa
                        else if (campos[i].equals("valorImpostosReceberPagarComSinal")) {
                            // The SQL value carries no sign, so it is negated here for type D. For
                            // example, 6.50 of tax becomes -6.50.
                            o[i] = rs.getBigDecimal("valorImpostosReceberPagarComSinal");
                            
                            if (rs.getString("tipoBaixa").equalsIgnoreCase("D")) {
                                o[i] = ((BigDecimal) o[i]).multiply(new BigDecimal("-1"));
                            }
                        } // valor de impostos, negativo para baixa 'D'
                        else if (campos[i].equals("valorImpostosReceberPagar")) {
                            // Same sign rule for the unsigned tax column: type D groups show it
                            // negative.
                            o[i] = rs.getBigDecimal("valorImpostosReceberPagar");
                            
                            if (rs.getString("tipoBaixa").equalsIgnoreCase("D")) {
                                o[i] = ((BigDecimal) o[i]).multiply(new BigDecimal("-1"));
                            }
                        } // valor com impostos, descontando os impostos para baixa 'D'
                        else if (campos[i].equals("valorReceberPagarComImpostoComSinal")) {
                            // Starts from the signed title value and, for type D, adds the negated
                            // tax total. For example, a signed value of -100.00 with 6.50 of tax
                            // gives -106.50; type C groups keep the value as it is.
                            o[i] = rs.getBigDecimal("valorReceberPagarComSinal");
                            
                            if (rs.getString("tipoBaixa").equalsIgnoreCase("D")) {
                                o[i] = ((BigDecimal) o[i]).add(rs.getBigDecimal("valorImpostosReceberPagarComSinal").multiply(new BigDecimal("-1")));
                            }
                        } else {
                            // Cadastro columns stay null here because pegaDadosCadastro fills them
                            // after the loop. Two of them have no alias in this query, so reading
                            // them here would throw.
                            boolean campoCadastro = false;
                            for (int j = 0; j < CAMPOSCADASTRO.length; j++) {
                                if (campos[i].equals(CAMPOSCADASTRO[j])) {
                                    campoCadastro = true;
                                    break;
                                }
                            }
                            if (!campoCadastro) {
                                // Every other column is copied as returned, so each remaining name
                                // must match an alias of the main query.
                                o[i] = rs.getObject(campos[i]);
                            }
                        }
                    }
                    // Fills this row's cadastro slots with a separate query on st2. The lookup
                    // uses the title's cadastro type, the branch code and the group's counterpart
                    // code.
                    pegaDadosCadastro(st2, o, modelo, rs.getString("tipoCadastroReceberPagar"), rs.getInt("codigoFilial"), rs.getInt("codigoCadastro"));
                    // The row is added only after the lookup, so it already holds the cadastro
                    // data.
                    modelo.addLine(o);
                } while (rs.next());
                // The builder is reused for the layout lookup. Reusing st is possible here because
                // the main result set has been read to the end.
                buf.delete(0, buf.length());
                buf.append("select rel_xml from relatoriosistema where rel_codigo = " + getModuloAcesso());
                rs = Conexao.executeQuery(st, buf.toString());
                // Without a stored layout the report cannot be generated, so the else branch warns
                // the user and re-enables printing.
                if (rs.next()) {
                    // The preview is shown inside panelCentro at half zoom, using the printer
                    // stored in local parameters.
                    Gerador gerador = new Gerador(ParametrosLocais.getParametro("impressoraRelatorio"));
                    gerador.setPai(panelCentro);
                    gerador.setPreVisualizar(true);
                    gerador.setZoomPreVisualizar(0.5f);
                    // Closing the preview clears and repaints panelCentro and re-enables the print
                    // button.
                    gerador.setAcaoFechar(new Runnable() {

                        @Override
                        public void run() {
                            panelCentro.removeAll();
                            panelCentro.repaint();
                            habilitaBotaoImprimir(true);
                        }
                    });
                    // Filter values are handed to the layout under the filter keys, so the printed
                    // report can show which filters were used.
                    Map<String, Object> var = new HashMap<String, Object>();
                    var.put(FILTRO_DATA_INICIAL, getFiltroData(FILTRO_DATA_INICIAL));
                    var.put(FILTRO_DATA_FINAL, getFiltroData(FILTRO_DATA_FINAL));
                    var.put(FILTRO_QTDE_TITULOS, getFiltroData(FILTRO_QTDE_TITULOS));
                    var.put(FILTRO_SITUACAO, getFiltroCombo(FILTRO_SITUACAO));
                    var.put(FILTRO_TIPO_BAIXA, getFiltroCombo(FILTRO_TIPO_BAIXA));

                    // Mirrors the query: the selected branch codes, or the default branch when
                    // none were chosen.
                    if (filiais != null) {
                        var.put(FILTRO_FILIAL, getSelecionadosFiltroValores(FILTRO_FILIAL, 0, false, false));
                    } else {
                        var.put(FILTRO_FILIAL, Variaveis.filialPadrao);
                    }

                    var.put(FILTRO_USUARIO, getSelecionadosFiltroValores(FILTRO_USUARIO, 0, false, false));
                    // acrescentando os filtros a serem impressos, caso preenchidos
                    var.put(FILTRO_ENTIDADE, getSelecionadosFiltroValores(FILTRO_ENTIDADE, 0, false, false));

                    var.put(FILTRO_PACIENTE, getSelecionadosFiltroValores(FILTRO_PACIENTE, 0, true, false));

                    var.put(FILTRO_CONVENIO, getSelecionadosFiltroValores(FILTRO_CONVENIO, 0, false, false));

                    var.put(FILTRO_USUARIO, getSelecionadosFiltroValores(FILTRO_USUARIO, 0, false, false));
                    // Renders the layout with the filled model and the variables.
                    gerador.executar(rs.getString("rel_xml"), modelo, var);
                    // Revalidate so that panelCentro lays out what the generator added to it.
                    panelCentro.revalidate();
                } else {
                    Funcoes.mensagem(this, "O relatório não possui layout.", Funcoes.MENSAGEM_AVISO);
                    habilitaBotaoImprimir(true);
                    return;
                }
            } else {
                // On an empty result, warn and re-enable the print button; nothing is sent to the
                // generator.
                Funcoes.mensagem(this, "Não há dados para imprimir.", Funcoes.MENSAGEM_AVISO);
                habilitaBotaoImprimir(true);
            }
            rs.close();
            Conexao.fecharStatement(st);
        } catch (Exception ex) {
            // Any failure, SQL or arithmetic, is shown through ErrorLogger, and the print button
            // is re-enabled.
            ErrorLogger.mostraMensagem(this, ex.getMessage(), ex.getStackTrace());
            habilitaBotaoImprimir(true);
        } finally {
            setCursor(Cursor.getDefaultCursor());
        }
    }

    /**
     * Looks up one counterpart and copies its fields into the row array. Tipo P reads paciente, O
     * reads convenios and any other tipo reads entidade, each joined to cidades for the city name.
     * A null tipo, or no matching record, leaves the cadastro slots as imprimirPressionado left
     * them.
     */
    private void pegaDadosCadastro(Statement st, Object array[], ModeloGridTable modelo, String tipo, int filial, int codigo) throws SQLException {
        StringBuilder buf = new StringBuilder();
        if (tipo == null) {
            return;
        }
        // Every branch selects the same aliases, with an empty nomeSocialPaciente outside the
        // patient case, so the copy loop below works unchanged for all three tables.
        if (tipo.equalsIgnoreCase("P")) {
            buf.append("select ");
            buf.append("\tpac.pac_codigo as codigoCadastro, pac.pac_nome as fantasiaCadastro,pac.pac_nomesocial as nomeSocialPaciente, pac.pac_nome as razaoSocialCadastro, pac.pac_fone as foneCadastro, ");
            buf.append("\tpac.pac_endereco as enderecoCadastro, pac.pac_numeroendereco as numeroEnderecoCadastro, pac.pac_tipologradouroendereco as tipoLogradouroCadastro, ");
            buf.append("\tpac.pac_fax as faxCadastro, pac.pac_complemento as complementoCadastro, pac.pac_cep as cepCadastro, ");
            buf.append("\tpac.cid_codigo as codigoCidadeCadastro, cidpac.cid_nome as nomeCidadeCadastro ");
            buf.append("from paciente pac ");
            buf.append("\tleft join cidades cidpac on pac.fil_codigo = cidpac.fil_codigo and pac.cid_codigo = cidpac.cid_codigo ");
            buf.append("where pac.fil_codigo = ").append(filial);
            buf.append(" and pac.pac_codigo = ").append(codigo);
        } else if (tipo.equalsIgnoreCase("O")) {
            buf.append("select ");
            buf.append("\tcon.con_codigo as codigoCadastro, con.con_fantasia as fantasiaCadastro, '' as nomeSocialPaciente, con.con_razao as razaoSocialCadastro, con.con_fone as foneCadastro, ");
            buf.append("\tcon.con_endereco as enderecoCadastro, con.con_numeroendereco as numeroEnderecoCadastro, con.con_tipologradouroendereco as tipoLogradouroCadastro, ");
            buf.append("\tcon.con_fax as faxCadastro, con.con_complemento as complementoCadastro, con.con_cep as cepCadastro, ");
            buf.append("\tcon.cid_codigo as codigoCidadeCadastro, cidcon.cid_nome as nomeCidadeCadastro ");
            buf.append("from convenios con ");
            buf.append("\tleft join cidades cidcon on con.fil_codigo = cidcon.fil_codigo and con.cid_codigo = cidcon.cid_codigo ");
            buf.append("where con.fil_codigo = ").append(filial);
            buf.append(" and con.con_codigo = ").append(codigo);
        } else {
            buf.append("select ");
            buf.append("\tent.ent_codigo as codigoCadastro, ent.ent_fantasia as fantasiaCadastro, '' as nomeSocialPaciente, ent.ent_razaosocial as razaoSocialCadastro, ent.ent_fone as foneCadastro, ");
            buf.append("\tent.ent_endereco as enderecoCadastro, ent.ent_numeroendereco as numeroEnderecoCadastro, ent.ent_tipologradouroendereco as tipoLogradouroCadastro, ");
            buf.append("\tent.ent_fax as faxCadastro, ent.ent_complemento as complementoCadastro, ent.ent_cep as cepCadastro, ");
            buf.append("\tent.cid_codigo as codigoCidadeCadastro, cident.cid_nome as nomeCidadeCadastro ");
            buf.append("from entidade ent ");
            buf.append("\tleft join cidades cident on ent.fil_codigo = cident.fil_codigo and ent.cid_codigo = cident.cid_codigo ");
            buf.append("where ent.fil_codigo = ").append(filial);
            buf.append(" and ent.ent_codigo = ").append(codigo);
        }
        // Runs on the statement passed in, which the caller keeps apart from its main query.
        ResultSet rs = Conexao.executeQuery(st, buf);
        if (rs.next()) {
            int pos = -1;
            // For each cadastro name present in both the lookup result and the model, writes into
            // the model's column position. tipoLogradouroCadastro is converted into its
            // description; the rest are copied as returned.
            for (String s : CAMPOSCADASTRO) {
                if ((rs.findColumn(s) > 0) && modelo.findColumn(s) > -1) {
                    pos = modelo.findColumn(s);
                    if (modelo.getColumnName(pos).equalsIgnoreCase("tipoLogradouroCadastro")) {
                        array[modelo.findColumn(s)] = Tipos.tipoLogradouroDescricao(rs.getString(modelo.getColumnName(pos)));
                    } else {
                        array[modelo.findColumn(s)] = rs.getObject(s);
                    }
                }
            }
        }
    }

    /**
     * Agrupamento da query
     * @return agrupamento da query
     */
    public String getAgrupamento() {
        // Groups by branch, baixa type and the counterpart code CASE, so one row accumulates all
        // baixas of one type for one counterpart in one branch. For example, three type C baixas
        // for the same entidade in branch 1 become a single row with summed amounts. The CASE must
        // stay identical to the one in the order by of imprimirPressionado.
        StringBuilder buf = new StringBuilder();
        buf.append(" group by a.fil_codigo, a.bxa_tipo, (case ");
        buf.append("      when rpg.rpg_tipocadastro = '").append("O").append("' then rpg.con_codigo ");
        buf.append("      when rpg.rpg_tipocadastro = '").append("P").append("' then rpg.pac_codigo ");
        buf.append("      when rpg.rpg_tipocadastro = '").append("U").append("' then rpg.ent_codigo ");
        buf.append("      when rpg.rpg_tipocadastro = '").append("F").append("' then rpg.ent_codigo ");
        buf.append("      when rpg.rpg_tipocadastro = '").append("C").append("' then rpg.ent_codigo ");
        buf.append("      when rpg.rpg_tipocadastro = '").append("R").append("' then rpg.ent_codigo ");
        buf.append("          else rpg.ent_codigo end) ");
        return buf.toString();
    }

    /**
     * Access module code. parseLong drops the leading zero, giving 852400100, which is also the
     * rel_codigo used to fetch the layout from relatoriosistema.
     */
    public static long getModuloAcesso() {
        return Long.parseLong("0852400100");
    }

    /**
     * Configuration module code, which parseLong turns into 852400101 by dropping the leading
     * zero.
     */
    public static long getModuloConfigurar() {
        return Long.parseLong("0852400101");
    }
}
