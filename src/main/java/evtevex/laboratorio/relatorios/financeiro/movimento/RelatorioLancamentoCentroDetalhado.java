/*
 * Builds a report of centros de custo for one filial: each centro gets a line with its totals, and
 * each deepest-level centro is followed by its cash lançamentos and the títulos settled through
 * them. imprimirPressionado turns the filters into SQL and runs a first query of lançamentos
 * reached through per-centro título splits. When no document filter is set, it unions that query
 * with the remaining lançamentos of each centro. ArrayValoresCentroCusto is filled in two passes
 * over the rows: it registers every centro, then adds each amount to the centro and all its
 * parents. A final walk over the same scrollable result set builds the grid lines, reading leaf
 * rows up to three times and calling pegaDadosCadastro for título details, then hands the grid to
 * the report generator; getCentrosAcima and getCentrosAbaixo widen a centro selection to its
 * ancestors and descendants.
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
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JOptionPane;

/**
 * Acts as its own ImprimirRelatorioListener, registered in the constructor, so pressing print runs
 * imprimirPressionado against this frame's filters.
 */
public class RelatorioLancamentoCentroDetalhado extends FrmRelPadrao implements ImprimirRelatorioListener{

    /**
     * Labels of the lançamento ordering combo; the selected index picks the alias at the same
     * index in CAMPOS_ORDEM, so both arrays must keep the same length and order. Example: index 3,
     * Dt. Vencimento, orders by vencimentoLancamento.
     */
    private static final String[] ORDEM               = new String[] { "C\u00f3digo", "Documento", "Dt. Cadastro", "Dt. Vencimento", "Valor" };
    private static final String[] CAMPOS_ORDEM        = new String[] { "codigoLancamento", "documentoLancamento", "emissaoLancamento", "vencimentoLancamento", "valorLancamentoCentroComSinal" };
    /**
     * Título ordering labels, parallel to CAMPOS_ORDEM_RECPAG; e.g. index 3, Valor Total, makes
     * valorTotalReceberPagar the third key of the final ORDER BY, after the centro conta and the
     * lançamento key.
     */
    private static final String[] ORDEMRECPAG         = new String[] { "C\u00f3digo", "N\u00famero Doc.", "C\u00f3digo Doc.", "Valor Total" };
    private static final String[] CAMPOS_ORDEM_RECPAG = new String[] { "codigoReceberPagar", "numeroDocumentoReceberPagar", "codigoDocumentoReceberPagar", "valorTotalReceberPagar" };

    private static final String[] SITUACAOLANCTO      = new String[] { "Todos", Tipos.tipoSituacaoLancamento("A"), Tipos.tipoSituacaoLancamento("O") };
    private static final String[] TIPOLANCTO          = new String[] { "Todos", Tipos.tipoLancamentoCaixa("C"), Tipos.tipoLancamentoCaixa("D") };

    /**
     * Keys of the filter widgets; the same strings are reused as parameter names in the map handed
     * to the report generator, so renaming one also renames the parameter the layout receives.
     */
    private static final String FILTRO_CENTRO_CUSTO          = "filtroCentroCusto";
    private static final String FILTRO_FILIAL_CENTRO_CUSTO   = "filtroFilialCentroCusto";
    private static final String FILTRO_DATA_INICIAL          = "filtroDataInicial";
    private static final String FILTRO_DATA_FINAL            = "filtroDataFinal";
    private static final String FILTRO_VALOR_INICIAL         = "filtroValorInicial";
    private static final String FILTRO_VALOR_FINAL           = "filtroValorFinal";
    private static final String FILTRO_USUARIO               = "filtroUsuario";
    private static final String FILTRO_ORIGEM                = "filtroOrigem";
    private static final String FILTRO_CAMPO_DATA            = "filtroData";
    private static final String FILTRO_ORDEM                 = "filtroOrdem";
    private static final String FILTRO_ORDEM_RECPAG          = "filtroOrdemRecPag";
    private static final String FILTRO_SITUACAO              = "filtroSituacao";
    private static final String FILTRO_TIPO                  = "filtroTipo";
    private static final String FILTRO_CODIGO_DOCUMENTO      = "filtroCodigoDocumento";
    private static final String FILTRO_NUMERO_DOCUMENTO      = "filtroNumeroDocumento";

    /**
     * Labels of the date-field combo, parallel to CAMPOSDATABANCOLANCTO: the chosen index names
     * the lanctocaixa column the date range applies to, e.g. index 2, Cadastro, filters
     * cast(lcx.lcx_datahora as date).
     */
    private static final String[] CAMPOSDATALANCTO         = new String[] { "Vencimento", "Compet\u00eancia", "Cadastro", "Concilia\u00e7\u00e3o" };
    private static final String[] CAMPOSDATABANCOLANCTO     = new String[] { "lcx_vencimento", "lcx_competencia", "lcx_datahora", "lcx_conciliacao" };

    /**
     * Column names of the grid model and of the report configurator; starts as the filial fields
     * and gets the other groups appended in the constructor. Names read through rs.getObject must
     * be aliases of the main query; the total and somatório names and most cadastro names are
     * filled from other sources.
     */
    private String[] camposRelatorio = Constantes.CAMPOS_FILIAL;
    /**
     * Centro fields; totalCentroCusto, valorSomatorio and their ComSinal forms are computed by
     * ArrayValoresCentroCusto, not selected.
     */
    private static final String[] camposCentroCusto = new String[] { "reduzidoCentroCusto","descricaoCentroCusto","contaCentroCusto","filialCentroCusto",
        "nivelCentroCusto","paiCentroCusto","totalCentroCusto","valorSomatorio","totalCentroCustoComSinal","valorSomatorioComSinal","operacaoCentroCusto" };
    /**
     * Lançamento fields copied onto the lançamento line; tipoPagamentoLancamento, tipoLancamento
     * and situacaoLancamento are turned into display text through Tipos first.
     */
    private static final String[] camposLancamento = new String[] { "codigoLancamento","tipoPagamentoLancamento","contaLancamento","documentoLancamento",
        "valorLancamento","valorTotalLancamento","vencimentoLancamento", "tipoLancamento", "valorLancamentoCentro", "codigoOrigemLancamentoCentro",
        "competenciaLancamento", "conciliacaoLancamento", "emissaoLancamento" , "valorLancamentoCentroComSinal", "situacaoLancamento" };
    /**
     * Título fields copied onto each título line; tipoDocumentoReceberPagar, tipoReceberPagar and
     * tipoCadastro are turned into display text through Tipos first.
     */
    private static final String[] camposRecPag = new String[] {"codigoReceberPagar", "vencimentoReceberPagar", "tipoReceberPagar", "tipoCadastro", "tipoDocumentoReceberPagar", "numeroDocumentoReceberPagar",
    		"codigoDocumentoReceberPagar", "parcelaReceberPagar", "dataDocumentoReceberPagar", "dataProcessamentoReceberPagar", "codigoSerieReceberPagar", "situacaoReceberPagar",
        "valorReceberPagar", "valorTotalReceberPagar", "dataHoraReceberPagar", "competenciaReceberPagar", "valorTotalReceberPagarComSinal", "valorReceberPagarCentro"};
    /**
     * Filled only by pegaDadosCadastro; apart from codigoCadastro these names are not columns of
     * the main query, so centro and upper-level lines skip them.
     */
    private static final String[] camposCadastros = new String[] { "codigoCadastro", "fantasiaCadastro", "nomeSocialPaciente", "razaoSocialCadastro", "foneCadastro", "enderecoCadastro",
        "numeroEnderecoCadastro", "faxCadastro", "complementoCadastro", "cepCadastro", "codigoCidadeCadastro",
        "nomeCidadeCadastro", "tipoLogradouroCadastro" };

    public RelatorioLancamentoCentroDetalhado() {
        montaBarraDescricao("Relat\u00f3rio de Lan\u00e7amento por Centro de Custo Detalhado","Lan\u00e7amentos e t\u00edtulos associados nos centros de custo","relatorios/rel_lancamento_por_centro_custo.jpg");

        // This registration is what routes the print button to imprimirPressionado.
        adicionaRelatorioListener(this);

        // Filial picker; imprimirPressionado accepts at most one selected filial and falls back to
        // Variaveis.filialPadrao when none is picked.
        adicionaItemFiltro(FILTRO_FILIAL_CENTRO_CUSTO,"Filial","filiais_postocoleta","",1,new String[] { "fil_codigo","fil_descricao" },new String[] { "C\u00f3digo","Descri\u00e7\u00e3o" },new int[] { 70,0 });

        adicionaItemFiltro(FILTRO_USUARIO,"Usu\u00e1rio","usuario"," usr_inativo = false ",1,new String[] { "usr_codigo","usr_nome" },new String[] { "C\u00f3digo","Nome" },new int[] { 70,0 });
        // The centro and origem pickers list only rows of Variaveis.filialPadrao as it stood when
        // the frame was built.
        adicionaItemFiltro(FILTRO_CENTRO_CUSTO,"Centro Custo","centrocusto","fil_codigo = " + Variaveis.filialPadrao,1,new String[] { "ccu_reduzido","ccu_conta","ccu_descricao" },new String[] { "C\u00f3digo","Centro","Descri\u00e7\u00e3o" },new int[] { 70,120,0 });
        adicionaItemFiltro(FILTRO_ORIGEM,"Origem","origemplanocusto","fil_codigo = " + Variaveis.filialPadrao, 1, new String[]{"opc_codigo", "opc_descricao", "opc_padrao"}, new String[]{"C\u00f3digo", "Descri\u00e7\u00e3o", "Padr\u00e3o"}, new int[]{70, 0, 50});

        adicionaFiltroCombo(FILTRO_CAMPO_DATA,"Campo Data:",CAMPOSDATALANCTO,0);
        adicionaFiltroData(FILTRO_DATA_INICIAL,          "Data inicial:");
        adicionaFiltroData(FILTRO_DATA_FINAL,            "Data final:");

        // Value range compared with lcx_valortotal; an empty field adds no bound.
        adicionaFiltroDecimal(FILTRO_VALOR_INICIAL,    "Valor Inicial:",      0);
        adicionaFiltroDecimal(FILTRO_VALOR_FINAL,      "Valor Final:",        0);

        // Non-empty document filters match substrings of the título codes and also keep the second
        // query part from being built, since that part has no título table to filter on.
        adicionaFiltroTexto(FILTRO_CODIGO_DOCUMENTO, "C\u00f3digo Doc.",40);
        adicionaFiltroTexto(FILTRO_NUMERO_DOCUMENTO, "N\u00famero Doc.",40);

        adicionaFiltroCombo(FILTRO_SITUACAO,"Situa\u00e7\u00e3o:",SITUACAOLANCTO,0);
        adicionaRetornaFiltroCombo(FILTRO_TIPO,"Tipo:",TIPOLANCTO,0);

        adicionaFiltroCombo(FILTRO_ORDEM,"Ordem:",ORDEM,0);
        adicionaFiltroCombo(FILTRO_ORDEM_RECPAG, "Ordem T\u00edt.:", ORDEMRECPAG, 0);
        // Both access codes come from the static methods at the end of the class; getModuloAcesso
        // also keys the report layout loaded at print time.
        setModuloConfigurar(getConfigurarAcesso());
        setModuloAcesso(getModuloAcesso());

        // Final column order is filial, centro, lançamento, título, cadastro; it becomes the grid
        // model's columns, and the row walk looks reduzidoCentroCusto up by name rather than by a
        // fixed position.
        camposRelatorio = ArraysUtil.concatenar(ArraysUtil.concatenar(ArraysUtil.concatenar(ArraysUtil.concatenar(camposRelatorio,camposCentroCusto),camposLancamento),camposRecPag),camposCadastros);
        setCamposConfigurador(camposRelatorio);
    }

    /**
     * Builds two WHERE fragments from the filters, assembles the main query, totals the centros,
     * converts rows into report lines and opens the preview. Part 1 holds lançamentos reached
     * through settled títulos and their per-centro split; part 2, added only without document
     * filters, holds the remaining lançamentos of each centro.
     */
    @Override
    public void imprimirPressionado() {
        Statement st = Conexao.getStatement();

        // st2 is kept apart for the cadastro lookups made while st's result set is still being
        // walked, since executing another query on st would close that result set under JDBC
        // rules.
        Statement st2 = Conexao.getStatement();

        // whereRpg holds conditions on lanctocaixa and, for document filters, on receberpagar;
        // whereRpl holds value and origem conditions. Both are appended in that order inside each
        // lançamento subquery, so every fragment starts with and.
        StringBuilder whereRpg = new StringBuilder();
        StringBuilder whereRpl = new StringBuilder();

        // Only a valid date adds a bound; it is written as a yyyy-MM-dd literal and compared with
        // the chosen column cast to date, so both bounds are inclusive and equal start and end
        // dates keep every entry of that day, whatever its time.
        if(Funcoes.verificaData(getFiltroData(FILTRO_DATA_INICIAL))) {
            whereRpg.append(" and cast(lcx." + CAMPOSDATABANCOLANCTO[getFiltroComboIndice(FILTRO_CAMPO_DATA)] + " as date) >=");
            whereRpg.append(" '");
            whereRpg.append(Funcoes.formataData("yyyy-MM-dd",getFiltroData(FILTRO_DATA_INICIAL)));
            whereRpg.append("'");
        }

        if(Funcoes.verificaData(getFiltroData(FILTRO_DATA_FINAL))) {
            whereRpg.append(" and cast(lcx." + CAMPOSDATABANCOLANCTO[getFiltroComboIndice(FILTRO_CAMPO_DATA)] + " as date) <= ");
            whereRpg.append("'");
            whereRpg.append(Funcoes.formataData("yyyy-MM-dd",getFiltroData(FILTRO_DATA_FINAL)));
            whereRpg.append("'");
        }

        // The field text is parsed as BigDecimal and written with toPlainString, so the SQL
        // literal never uses exponent form; e.g. a value parsed as 1E+3 is written as 1000.
        if(!Funcoes.textoVazio(getFiltroDecimal(FILTRO_VALOR_INICIAL))) {
            whereRpl.append(" and lcx.lcx_valortotal >= ");
            whereRpl.append(new BigDecimal(getFiltroTexto(FILTRO_VALOR_INICIAL).trim()).toPlainString());
            whereRpl.append(" ");
        }

        if(!Funcoes.textoVazio(getFiltroDecimal(FILTRO_VALOR_FINAL))) {
            whereRpl.append(" and lcx.lcx_valortotal <= ");
            whereRpl.append(new BigDecimal(getFiltroTexto(FILTRO_VALOR_FINAL).trim()).toPlainString());
            whereRpl.append(" ");
        }

        int i = 0;

        // Selected user codes from column 0 of the picker, or null when none are picked. Entries
        // with no user stay in alongside the chosen ones: users 3 and 7 give and (lcx.usr_codigo
        // in ('3', '7') OR lcx.usr_codigo IS NULL).
        String [] usuario = getSelecionadosFiltro(FILTRO_USUARIO,0);

        if(usuario != null) {
            whereRpg.append(" and (lcx.usr_codigo in (");
            for(i = 0;i < usuario.length;i++) {
                whereRpg.append("'");
                whereRpg.append(usuario[i]);
                whereRpg.append("'");
                if(i < usuario.length - 1){
                    whereRpg.append(", ");
                }
            }
            whereRpg.append(") OR lcx.usr_codigo IS NULL)");
        }

        String combo = getFiltroCombo(FILTRO_SITUACAO).toString();
        if(combo.equals(SITUACAOLANCTO[0])){
            whereRpg.append(" and lcx.lcx_situacao IN('");
            whereRpg.append("A").append("', '").append("O");
            whereRpg.append("') ");
        }else{
            whereRpg.append(" and lcx.lcx_situacao = '");
            if(combo.equals(SITUACAOLANCTO[1])){
                whereRpg.append("A");
            }else{
                whereRpg.append("O");
            }
            whereRpg.append("' ");
        }

        combo = getFiltroCombo(FILTRO_TIPO).toString();
        if(combo.equals(TIPOLANCTO[0])){
            whereRpg.append(" and lcx.lcx_tipo IN('");
            whereRpg.append("C").append("', '").append("D");
            whereRpg.append("') ");
        }else{
            whereRpg.append(" and lcx.lcx_tipo = '");
            if(combo.equals(TIPOLANCTO[1])){
                whereRpg.append("C");
            }else{
                whereRpg.append("D");
            }
            whereRpg.append("' ");
        }

        // Document filters are case-insensitive substring matches (PostgreSQL ilike with % on both
        // sides), with quotes doubled so the text stays one SQL literal. They name rpg columns,
        // which exist only inside the part-1 subquery, so part 2 is built only when both are
        // empty.
        String codigoDocumento = getFiltroTexto(FILTRO_CODIGO_DOCUMENTO);

        if(codigoDocumento.length() > 0) {
            whereRpg.append(" and rpg.rpg_codigodocumento ilike '%").append(getFiltroTexto(FILTRO_CODIGO_DOCUMENTO).replace("'", "''")).append("%' ");
        }

        String numeroDocumento = getFiltroTexto(FILTRO_NUMERO_DOCUMENTO);

        if(numeroDocumento.length() > 0) {
            whereRpg.append(" and rpg.rpg_numerodocumento ilike '%").append(getFiltroTexto(FILTRO_NUMERO_DOCUMENTO).replace("'", "''")).append("%' ");
        }

        // Origem codes restrict lcc.opc_codigo, the origem stored on the lançamento's centro
        // split.
        String [] origem = getSelecionadosFiltro(FILTRO_ORIGEM,0);

        if(origem != null) {
            whereRpl.append(" and lcc.opc_codigo in (");
            for(i = 0;i < origem.length;i++) {
                whereRpl.append("'");
                whereRpl.append(origem[i]);
                whereRpl.append("'");
                if(i < origem.length - 1){
                    whereRpl.append(", ");
                }
            }
            whereRpl.append(")");
        }

        try {
            // More than one filial stops with a warning, since the nivel query below reads only
            // the first code. Returning inside the try still runs the finally block, which closes
            // both statements; the wait cursor has not been set yet.
            String[] filiais = getSelecionadosFiltro(FILTRO_FILIAL_CENTRO_CUSTO,0);
            if((filiais != null) && (filiais.length > 1)) {
                Funcoes.mensagem(this,"Apenas uma filial deve ser selecionada para o relat\u00f3rio",JOptionPane.WARNING_MESSAGE);
                habilitaBotaoImprimir(true);
                return;
            }
            setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

            // Part 1 begins; distinct drops identical rows produced by the chain of joins below.
            StringBuilder buf = new StringBuilder();

            //PARTE 1
            buf.append("select distinct ");
            buf.append(" a.ccu_reduzido as reduzidoCentroCusto, ");
            buf.append(" a.ccu_descricao as descricaoCentroCusto, ");
            buf.append(" a.ccu_conta as contaCentroCusto, ");
            buf.append(" a.fil_codigo as filialCentroCusto, ");
            buf.append(" a.ccu_nivel as nivelCentroCusto, ");
            buf.append(" a.ccu_pai as paiCentroCusto, ");
            buf.append(" a.ccu_operacao as operacaoCentroCusto, ");
            buf.append(" lcx.lcx_codigo as codigoLancamento, ");
            buf.append(" lcx.lcx_tipopagamento as tipoPagamentoLancamento, ");
            buf.append(" lcx.lcx_conta as contaLancamento, ");
            buf.append(" lcx.lcx_documento as documentoLancamento, ");
            buf.append(" lcx.lcx_vencimento as vencimentoLancamento, ");
            buf.append(" lcx.lcx_datahora as emissaoLancamento, ");
            buf.append(" lcx.lcx_conciliacao as conciliacaoLancamento, ");
            buf.append(" lcx.lcx_competencia as competenciaLancamento, ");
            buf.append(" lcx.lcx_tipo as tipoLancamento, ");
            buf.append(" lcx.opc_codigo as codigoOrigemLancamentoCentro, ");
            buf.append(" lcx.lcx_valor as valorLancamento, ");
            buf.append(" lcx.lcx_valortotal as valorTotalLancamento, ");
            buf.append(" lcx.lcc_valor as valorLancamentoCentro, ");
            buf.append(" lcx.lcx_situacao as situacaoLancamento, ");
            // Signed centro amount: kept when the centro's operação is A, negated otherwise, e.g.
            // lcc_valor 50 on a centro with another operação gives -50. This value feeds the
            // ComSinal totals.
            buf.append(" CASE WHEN a.ccu_operacao = 'A' THEN lcx.lcc_valor ELSE lcx.lcc_valor * (-1) END as valorLancamentoCentroComSinal, ");

            buf.append(" lcx.rpg_datahora as dataHoraReceberPagar, ");
            buf.append(" lcx.rpg_competencia as competenciaReceberPagar, ");
            buf.append(" lcx.rpg_vencimento as vencimentoReceberPagar, ");
            buf.append(" lcx.rpg_codigo as codigoReceberPagar, ");
            buf.append(" lcx.rpg_tipo as tipoReceberPagar, ");
            buf.append(" lcx.rpg_tipodocumento as tipoDocumentoReceberPagar, ");
            buf.append(" lcx.rpg_parcela as parcelaReceberPagar, ");
            buf.append(" lcx.rpg_datadocumento as dataDocumentoReceberPagar, ");
            buf.append(" lcx.rpg_dataprocessamento as dataProcessamentoReceberPagar, ");
            buf.append(" lcx.ser_codigo as codigoSerieReceberPagar, ");
            buf.append(" lcx.rpg_situacao as situacaoReceberPagar, ");
            buf.append(" lcx.rpg_valor as valorReceberPagar, ");
            buf.append(" lcx.rpg_valortotal as valorTotalReceberPagar, ");
            buf.append(" lcx.rpg_tipocadastro as tipoCadastro, ");
            buf.append(" lcx.rpg_numerodocumento as numeroDocumentoReceberPagar, ");
            buf.append(" lcx.rpg_codigodocumento as codigoDocumentoReceberPagar, ");
            // Título total signed by type: R keeps the sign, any other type is negated.
            buf.append("CASE WHEN lcx.rpg_tipo = 'R' THEN lcx.rpg_valortotal ELSE lcx.rpg_valortotal * (-1) END as valorTotalReceberPagarComSinal, ");
            // Chosen inside the subquery from the título's paciente, convênio or entidade column,
            // according to rpg_tipocadastro.
            buf.append(" lcx.codigoCadastro, ");
            // Here the título value is its share recorded for this centro (crp_valor); part 2 uses
            // the whole título total instead.
            buf.append(" lcx.crp_valor as valorReceberPagarCentro, ");

            // Filial header columns, joined from the centro's filial so every row carries them.
            buf.append("filial.fil_codigo as codigoFilial, filial.fil_descricao as descricaoFilial, filial.fil_cnpj as cnpjFilial, filial.fil_endereco as enderecoFilial, ");
            buf.append("filial.fil_complemento as complementoFilial, filial.fil_cep as cepFilial, filial.fil_fone as foneFilial, filial.fil_fax as faxFilial, ");
            buf.append("filial.fil_razaosocial as razaoSocialFilial, filial.fil_cnes as CNESFilial, cidadefilial.cid_codigo as codigoCidadeFilial, ");
            buf.append("cidadefilial.cid_nome as descricaoCidadeFilial, cidadefilial.cid_uf as estadoCidadeFilial,");
            buf.append("bairrofilial.bai_codigo as codigoBairroFilial, bairrofilial.bai_descricao as descricaoBairroFilial ");

            // The left join from centrocusto keeps every centro of the filial even when no
            // lançamento passes the filters; such rows have null lançamento and título columns,
            // which getInt reads as 0.
            buf.append("  from centrocusto a ");
            // lancamentoscaixacentrocusto para pegar o lcx_codigo e o valor lancado
            buf.append("  left join (select lcc.*, ");
            buf.append("                    lcx.lcx_tipo, ");
            buf.append("                    lcx.lcx_tipopagamento, ");
            buf.append("                    lcx.lcx_conta, ");
            buf.append("                    lcx.lcx_documento, ");
            buf.append("                    lcx.lcx_situacao, ");
            buf.append("                    lcx.lcx_valor, ");
            buf.append("                    lcx.lcx_valortotal, ");
            buf.append("                    lcx.lcx_vencimento, ");
            buf.append("                    lcx.lcx_competencia, ");
            buf.append("                    lcx.lcx_datahora, ");
            buf.append("                    lcx.lcx_conciliacao, ");
            buf.append("                    crp.crp_valor, ");
            buf.append(" \t\t\t\t\t\t\t\t\t\trpg.rpg_datahora, ");
            buf.append(" \t\t\t\t\t\t\t\t\t\trpg.rpg_competencia, ");
            buf.append(" \t\t\t\t\t\t\t\t\t\trpg.rpg_vencimento, ");
            buf.append(" \t\t\t\t\t\t\t\t\t\trpg.rpg_codigo, ");
            buf.append(" \t\t\t\t\t\t\t\t\t\trpg.rpg_tipo, ");
            buf.append(" \t\t\t\t\t\t\t\t\t\trpg.rpg_tipodocumento, ");
            buf.append(" \t\t\t\t\t\t\t\t\t\trpg.rpg_numerodocumento, ");
            buf.append(" \t\t\t\t\t\t\t\t\t\trpg.rpg_codigodocumento, ");
            buf.append(" \t\t\t\t\t\t\t\t\t\trpg.rpg_parcela, ");
            buf.append(" \t\t\t\t\t\t\t\t\t\trpg.rpg_datadocumento, ");
            buf.append(" \t\t\t\t\t\t\t\t\t\trpg.rpg_dataprocessamento, ");
            buf.append(" \t\t\t\t\t\t\t\t\t\trpg.ser_codigo, ");
            buf.append(" \t\t\t\t\t\t\t\t\t\trpg.rpg_situacao, ");
            buf.append(" \t\t\t\t\t\t\t\t\t\trpg.rpg_valor, ");
            buf.append(" \t\t\t\t\t\t\t\t\t\trpg.rpg_valortotal, ");
            buf.append(" \t\t\t\t\t\t\t\t\t\trpg.rpg_tipocadastro, ");
            // P takes pac_codigo, O takes con_codigo and anything else ent_codigo;
            // pegaDadosCadastro uses the same three cases to pick its table.
            buf.append(" \t\t\t\t\t\t\t\t\t\tCASE WHEN rpg.rpg_tipocadastro = '").append("P").append("' THEN rpg.pac_codigo ");
            buf.append("      \t\t\t\t\t\t\t\t\t WHEN rpg.rpg_tipocadastro = '").append("O").append("' THEN rpg.con_codigo ");
            buf.append("      \t\t\t\t\t\t\t\t\t ELSE rpg.ent_codigo END as codigoCadastro ");
            buf.append("               from lanctocaixacentrocusto lcc ");
            // Only lançamentos that are not cancelled, have a baixa, and have a crp split row for
            // the same lançamento, centro and origem reach part 1; the título comes from that
            // split row.
            buf.append(" join lanctocaixa lcx on lcc.fil_codigo = lcx.fil_codigo and lcc.lcx_codigo = lcx.lcx_codigo and lcx.lcx_situacao <> '").append("C").append("' ");
            // pegar as baixas no lancamento de caixa
            buf.append(" join baixalanctocaixa blc on lcx.fil_codigo = blc.fil_codigo and lcx.lcx_codigo = blc.lcx_codigo ");
            buf.append(" join baixa bxa on blc.fil_codigo = bxa.fil_codigo and blc.bxa_codigo = bxa.bxa_codigo ");
            // pegar o contas baixadas na baixa
            buf.append(" join baixareceberpagar brp on bxa.fil_codigo = brp.fil_codigo and bxa.bxa_codigo = brp.bxa_codigo ");
            // pegar os lancamentos baixados em cada centro diferente para o mesmo  lancamento de caixa
            buf.append(" join lanctocaixacentrocustorp crp on brp.fil_codigo = crp.fil_codigo and lcc.opc_codigo = crp.opc_codigo and lcx.lcx_codigo = crp.lcx_codigo and lcx.est_codigo = crp.est_codigo and lcc.ccu_reduzido = crp.ccu_reduzido ");
            // pegar as contas baixadas no lancamento de caixa
            buf.append(" join receberpagar rpg on crp.fil_codigo = rpg.fil_codigo and crp.rpg_codigo = rpg.rpg_codigo ");
            // Filters are applied inside the subquery, so a filtered-out lançamento still leaves
            // its centro row through the outer left join.
            buf.append(whereRpg.toString() + whereRpl.toString());
            buf.append(") lcx on a.fil_codigo = lcx.fil_codigo and a.ccu_reduzido = lcx.ccu_reduzido ");

            buf.append("left join filiais_postocoleta filial on a.fil_codigo = filial.fil_codigo ");
            buf.append("left join cidades cidadefilial on filial.fil_codigo = cidadefilial.fil_codigo and filial.cid_codigo = cidadefilial.cid_codigo ");
            buf.append("left join bairro bairrofilial on filial.fil_codigo = bairrofilial.fil_codigo and filial.bai_codigo = bairrofilial.bai_codigo ");

            // primeira parte do select (parte 1)
            buf.append("where a.fil_codigo ");
            // Without a filial selection Variaveis.filialPadrao is used; after the check above the
            // list holds one code at most.
            if ((filiais == null) || (filiais.length == 0)) {
                buf.append(" = ").append(Variaveis.filialPadrao);
            } else {
                buf.append(" in (");
                for (i = 0; i < filiais.length; i++) {
                    buf.append(filiais[i]);
                    if (i < filiais.length - 1) {
                        buf.append(", ");
                    }
                }
                buf.append(")");
            }
            // maior nivel dos centros de custo; em caso de erro considera 0
            int maiorNivel = 0;
            ResultSet rs = null;
            try {
                // MAX is taken over the filial of the report only. Only rows at this nivel get
                // lançamento and título lines. If the query fails, 0 is used, and then every row
                // of a centro with another nivel is printed as a plain line.
                PreparedStatement psNivel = Conexao.getPreparedStatement("select MAX(a.ccu_nivel) as maiorNivel from centrocusto a where a.fil_codigo = ?",
                        Integer.valueOf((filiais != null && filiais.length != 0) ? filiais[0] : Variaveis.filialPadrao));
                rs = Conexao.executeQuery(psNivel);
                rs.next();
                // MAX over a filial with no centros is SQL null, which getInt reads as 0.
                maiorNivel = rs.getInt("maiorNivel");
                Conexao.fecharStatement(psNivel);
            } catch (Exception ex) {
                maiorNivel = 0;
            }
            // Selected centros are widened with their ancestors and descendants, each code kept
            // once by contains(), so the query shows the path from the top and the whole subtree.
            // Copies are passed because both helpers clear and refill the list they receive.
            // Example: centro 5 under 2 with child 9 yields a list starting 5, 2 and containing 9.
            String[] centroCusto = getSelecionadosFiltro(FILTRO_CENTRO_CUSTO, 0);
            if (centroCusto != null) {
                buf.append(" and a.ccu_reduzido in (");
                ArrayList<Integer> arrayAux = new ArrayList<>();
                for (i = 0; i < centroCusto.length; i++) {
                    arrayAux.add(new Integer(centroCusto[i]));
                }
                ArrayList<Integer> arrayAcima = getCentrosAcima((ArrayList<Integer>) arrayAux.clone());
                ArrayList<Integer> arrayAbaixo = getCentrosAbaixo((ArrayList<Integer>) arrayAux.clone());
                if (arrayAcima != null) {
                    for (i = 0; i < arrayAcima.size(); i++) {
                        if (!arrayAux.contains(arrayAcima.get(i))) {
                            arrayAux.add(arrayAcima.get(i));
                        }
                    }
                }
                if (arrayAbaixo != null) {
                    for (i = 0; i < arrayAbaixo.size(); i++) {
                        if (!arrayAux.contains(arrayAbaixo.get(i))) {
                            arrayAux.add(arrayAbaixo.get(i));
                        }
                    }
                }
                for (i = 0; i < arrayAux.size(); i++) {
                    buf.append(arrayAux.get(i));
                    if (i < arrayAux.size() - 1) {
                        buf.append(", ");
                    }
                }
                buf.append(")");
            }
            // Part 1 runs alone first to collect its lançamento codes; arrayCentros is created
            // only when it returns at least one row.
            rs = Conexao.executeQuery(st, buf.toString());
            ArrayValoresCentroCusto arrayCentros = null;
            ArrayList<Integer> listaCentroRP = new ArrayList<>();
            if (rs.next()) {
                arrayCentros = new ArrayValoresCentroCusto();
                do {
                    // A null code is read as 0, so centro rows without a lançamento are not
                    // collected; contains() keeps each code once.
                    if ((rs.getInt("codigoLancamento") != 0) && (!listaCentroRP.contains(rs.getInt("codigoLancamento")))) {
                        listaCentroRP.add(new Integer(rs.getInt("codigoLancamento")));
                    }
                } while (rs.next());
            }
            // Se nao tiver pesquisa no documento, continua a pesquisa no caixa
            // tirando os lancamentos encontrados anteriormente
            if((codigoDocumento.length() == 0) && (numeroDocumento.length() == 0)) {
                // Part 1 is wrapped in parentheses so UNION can join it with part 2, and UNION
                // drops rows identical in both. The two select lists must keep the same columns in
                // the same order, since UNION matches them by position.
                buf = new StringBuilder(" (").append(buf.toString()).append(") ");

                buf.append(" UNION ");

                //PARTE2
                buf.append(" (select ");
                buf.append(" a.ccu_reduzido as reduzidoCentroCusto, ");
                buf.append(" a.ccu_descricao as descricaoCentroCusto, ");
                buf.append(" a.ccu_conta as contaCentroCusto, ");
                buf.append(" a.fil_codigo as filialCentroCusto, ");
                buf.append(" a.ccu_nivel as nivelCentroCusto, ");
                buf.append(" a.ccu_pai as paiCentroCusto, ");
                buf.append(" a.ccu_operacao as operacaoCentroCusto, ");
                buf.append(" lcx.lcx_codigo as codigoLancamento, ");
                buf.append(" lcx.lcx_tipopagamento as tipoPagamentoLancamento, ");
                buf.append(" lcx.lcx_conta as contaLancamento, ");
                buf.append(" lcx.lcx_documento as documentoLancamento, ");
                buf.append(" lcx.lcx_vencimento as vencimentoLancamento, ");
                buf.append(" lcx.lcx_datahora as emissaoLancamento, ");
                buf.append(" lcx.lcx_conciliacao as conciliacaoLancamento, ");
                buf.append(" lcx.lcx_competencia as competenciaLancamento, ");
                buf.append(" lcx.lcx_tipo as tipoLancamento, ");
                buf.append(" lcx.opc_codigo as codigoOrigemLancamentoCentro, ");
                buf.append(" lcx.lcx_valor as valorLancamento, ");
                buf.append(" lcx.lcx_valortotal as valorTotalLancamento, ");
                buf.append(" lcx.lcc_valor as valorLancamentoCentro, ");
                buf.append(" lcx.lcx_situacao as situacaoLancamento, ");
                buf.append(" CASE WHEN a.ccu_operacao = 'A' THEN lcx.lcc_valor ELSE lcx.lcc_valor * (-1) END as valorLancamentoCentroComSinal, ");

                buf.append(" rpg.rpg_datahora as dataHoraReceberPagar, ");
                buf.append(" rpg.rpg_competencia as competenciaReceberPagar, ");
                buf.append(" rpg.rpg_vencimento as vencimentoReceberPagar, ");
                buf.append(" rpg.rpg_codigo as codigoReceberPagar, ");
                buf.append(" rpg.rpg_tipo as tipoReceberPagar, ");
                buf.append(" rpg.rpg_tipodocumento as tipoDocumentoReceberPagar, ");
                buf.append(" rpg.rpg_parcela as parcelaReceberPagar, ");
                buf.append(" rpg.rpg_datadocumento as dataDocumentoReceberPagar, ");
                buf.append(" rpg.rpg_dataprocessamento as dataProcessamentoReceberPagar, ");
                buf.append(" rpg.ser_codigo as codigoSerieReceberPagar, ");
                buf.append(" rpg.rpg_situacao as situacaoReceberPagar, ");
                buf.append(" rpg.rpg_valor as valorReceberPagar, ");
                buf.append(" rpg.rpg_valortotal as valorTotalReceberPagar, ");
                buf.append(" rpg.rpg_tipocadastro as tipoCadastro, ");
                buf.append(" rpg.rpg_numerodocumento as numeroDocumentoReceberPagar, ");
                buf.append(" rpg.rpg_codigodocumento as codigoDocumentoReceberPagar, ");
                buf.append("CASE WHEN rpg.rpg_tipo = 'R' THEN rpg.rpg_valortotal ELSE rpg.rpg_valortotal * (-1) END as valorTotalReceberPagarComSinal, ");
                buf.append(" CASE WHEN rpg.rpg_tipocadastro = '").append("P").append("' THEN rpg.pac_codigo ");
                buf.append("      WHEN rpg.rpg_tipocadastro = '").append("O").append("' THEN rpg.con_codigo ");
                buf.append("      ELSE rpg.ent_codigo END as codigoCadastro, ");
                // Without a per-centro split, the título line shows the título's full total as its
                // centro value.
                buf.append(" rpg.rpg_valortotal as valorReceberPagarCentro, ");

                buf.append("filial.fil_codigo as codigoFilial, filial.fil_descricao as descricaoFilial, filial.fil_cnpj as cnpjFilial, filial.fil_endereco as enderecoFilial, ");
                buf.append("filial.fil_complemento as complementoFilial, filial.fil_cep as cepFilial, filial.fil_fone as foneFilial, filial.fil_fax as faxFilial, ");
                buf.append("filial.fil_razaosocial as razaoSocialFilial, filial.fil_cnes as CNESFilial, cidadefilial.cid_codigo as codigoCidadeFilial, ");
                buf.append("cidadefilial.cid_nome as descricaoCidadeFilial, cidadefilial.cid_uf as estadoCidadeFilial,");
                buf.append("bairrofilial.bai_codigo as codigoBairroFilial, bairrofilial.bai_descricao as descricaoBairroFilial ");

                buf.append("  from centrocusto a ");
                // lancamentoscaixacentrocusto para pegar o lcx_codigo e o valor lancado
                buf.append("  left join (select lcc.*, ");
                buf.append("                    lcx.lcx_tipo, ");
                buf.append("                    lcx.lcx_tipopagamento, ");
                buf.append("                    lcx.lcx_conta, ");
                buf.append("                    lcx.lcx_documento, ");
                buf.append("                    lcx.lcx_situacao, ");
                buf.append("                    lcx.lcx_valor, ");
                buf.append("                    lcx.lcx_valortotal, ");
                buf.append("                    lcx.lcx_vencimento, ");
                buf.append("                    lcx.lcx_competencia, ");
                buf.append("                    lcx.lcx_datahora, ");
                buf.append("                    lcx.lcx_conciliacao ");
                // Part 2 takes every non-cancelled lançamento split of the centro under the same
                // filter fragments.
                buf.append("               from lanctocaixacentrocusto lcc, ");
                buf.append("                    lanctocaixa lcx ");
                buf.append("              where lcx.lcx_codigo = lcc.lcx_codigo ");
                buf.append("                and lcx.fil_codigo = lcc.fil_codigo ");
                buf.append("                and lcx.lcx_situacao <> '").append("C").append("' ");
                buf.append(whereRpg.toString() + whereRpl.toString());
                // Se encontrar pesquisas no RP subtrai, senao nao faz nada
                if (listaCentroRP.size() > 0) {
                    // Excluding part 1's codes keeps a lançamento out of both parts at once; the
                    // exclusion is by lançamento code alone, whatever the centro.
                    buf.append(" and lcc.lcx_codigo NOT IN(");
                    for (i = 0; i < listaCentroRP.size(); i++) {
                        buf.append(listaCentroRP.get(i));
                        if (i < listaCentroRP.size() - 1) {
                            buf.append(", ");
                        }
                    }
                    buf.append(") ");
                }
                //pegar as contas baixadas no lancamento de caixa
                buf.append("            ) as lcx on (a.ccu_reduzido = lcx.ccu_reduzido and a.fil_codigo = lcx.fil_codigo) ");
                // Títulos are attached per lançamento through its baixas rather than per centro,
                // so a lançamento with several settled títulos yields one row per título and one
                // with none keeps null título columns.
                buf.append(" left join (select rpg.*, ");
                buf.append("                   blc.lcx_codigo ");
                buf.append("              from baixareceberpagar brp ");
                buf.append("              join receberpagar rpg on (brp.fil_codigo = rpg.fil_codigo and brp.rpg_codigo = rpg.rpg_codigo) ");
                buf.append("              join baixa bxa on (brp.fil_codigo = bxa.fil_codigo and brp.bxa_codigo = bxa.bxa_codigo) ");
                //pegar as baixas no lancamento de caixa
                buf.append("              join baixalanctocaixa blc on (bxa.fil_codigo = blc.fil_codigo and bxa.bxa_codigo = blc.bxa_codigo)) as rpg on (lcx.fil_codigo = rpg.fil_codigo and lcx.lcx_codigo = rpg.lcx_codigo) ");

                buf.append("left join filiais_postocoleta filial on a.fil_codigo = filial.fil_codigo ");
                buf.append("left join cidades cidadefilial on filial.fil_codigo = cidadefilial.fil_codigo and filial.cid_codigo = cidadefilial.cid_codigo ");
                buf.append("left join bairro bairrofilial on filial.fil_codigo = bairrofilial.fil_codigo and filial.bai_codigo = bairrofilial.bai_codigo ");

                // segunda parte do select (parte 2)
                buf.append("where a.fil_codigo ");
                if ((filiais == null) || (filiais.length == 0)) {
                    buf.append(" = ").append(Variaveis.filialPadrao);
                } else {
                    buf.append(" in (");
                    for (i = 0; i < filiais.length; i++) {
                        buf.append(filiais[i]);
                        if (i < filiais.length - 1) {
                            buf.append(", ");
                        }
                    }
                    buf.append(")");
                }
                // Same widened centro list as in part 1, built again for this part's WHERE.
                if (centroCusto != null) {
                    buf.append(" and a.ccu_reduzido in (");
                    ArrayList<Integer> arrayAux = new ArrayList<>();
                    for (i = 0; i < centroCusto.length; i++) {
                        arrayAux.add(new Integer(centroCusto[i]));
                    }
                    ArrayList<Integer> arrayAcima = getCentrosAcima((ArrayList<Integer>) arrayAux.clone());
                    ArrayList<Integer> arrayAbaixo = getCentrosAbaixo((ArrayList<Integer>) arrayAux.clone());
                    if (arrayAcima != null) {
                        for (i = 0; i < arrayAcima.size(); i++) {
                            if (!arrayAux.contains(arrayAcima.get(i))) {
                                arrayAux.add(arrayAcima.get(i));
                            }
                        }
                    }
                    if (arrayAbaixo != null) {
                        for (i = 0; i < arrayAbaixo.size(); i++) {
                            if (!arrayAux.contains(arrayAbaixo.get(i))) {
                                arrayAux.add(arrayAbaixo.get(i));
                            }
                        }
                    }
                    for (i = 0; i < arrayAux.size(); i++) {
                        buf.append(arrayAux.get(i));
                        if (i < arrayAux.size() - 1) {
                            buf.append(", ");
                        }
                    }
                    buf.append(")");
                }
                // Closes the parenthesis opened before part 2.
                buf.append(" )");
            }
            // ORDER BY applies to the whole result, both parts when united, using output aliases.
            // Sorting by contaCentroCusto first keeps each centro's rows together as long as each
            // centro has its own conta, which the row walk needs when it compares a row's centro
            // with the previous one.
            buf.append(" order by contaCentroCusto, ");
            buf.append(CAMPOS_ORDEM[getFiltroComboIndice(FILTRO_ORDEM)]).append(", ");
            buf.append(CAMPOS_ORDEM_RECPAG[getFiltroComboIndice(FILTRO_ORDEM_RECPAG)]);
            // Re-executing st closes the part-1 result set, whose codes are already held in
            // listaCentroRP.
            rs = Conexao.executeQuery(st, buf.toString());
            if (rs.next()) {
                do {
                    // The first pass registers every centro before any amount is added, because
                    // adding climbs through parent positions that must already exist; a parent row
                    // met after its child in a single pass would be missed.
                    arrayCentros.adicionaCentro(rs.getInt("reduzidoCentroCusto"), rs.getInt("paiCentroCusto"));

                } while (rs.next());
                // first(), previous() and beforeFirst() need a scrollable result set from the
                // statement Conexao supplies.
                rs.first();
                do {
                    // Only rows with a lançamento add to the totals; somaValorCentro counts each
                    // centro, lançamento and origem once even though the lançamento repeats on
                    // every título row.
                    if (rs.getInt("codigoLancamento") != 0) {
                        arrayCentros.somaValorCentro(rs.getInt("reduzidoCentroCusto"), rs.getBigDecimal("valorLancamentoCentro"), rs.getBigDecimal("valorLancamentoCentroComSinal"), rs.getInt("paiCentroCusto"), rs.getInt("codigoLancamento"),rs.getString("codigoOrigemLancamentoCentro"));
                    }
                } while (rs.next());
            }
            rs.first();
            //pegar a posicao do campo que tem o codigo do centro de custo no relatorio
            int posCampoReduzidoRelatorio = 0;
            for (i = 0; i < camposRelatorio.length; i++) {
                if (camposRelatorio[i].equals("reduzidoCentroCusto")) {
                    posCampoReduzidoRelatorio = i;
                    break;
                }
            }
            //volta para o inicio pois os registros foram percorridos para pegar os valores
            rs.beforeFirst();
            //controla o centro de custo que deve ser impresso
            int reduzidoCentroCusto = -1;
            //controla o codigo do lancamento de caixa que deve ser impresso
            int codigoLancto = -1;
            // Together with codigoLancto, identifies the lançamento split whose título lines are
            // being written; a change in either starts a new lançamento line.
            String codigoOrigem = "";
            //controla se devem ser impressas informacoes de lancamento
            boolean imprimeLancto = false;
            //controla se devem ser impressas informacoes referentes ao rp do lancamento
            boolean imprimeRecPag = false;
            //so gera o modelo grid se houver dados
            if (rs.next()) {
                ModeloGridTable modelo = null;
                modelo = new ModeloGridTable(camposRelatorio);
                do {
                    Object[] o = null;
                    o = new Object[camposRelatorio.length];
                    // centro de custo do ultimo nivel
                    if (rs.getInt("nivelCentroCusto") == maiorNivel) {
                        // verifica se devem ser impressas informacoes de lancamento
                        if (reduzidoCentroCusto == -1) {
                            // reduzidoCentroCusto is -1 at the start and after any upper-level
                            // row, so the first leaf row of a centro gives its centro line.
                            imprimeLancto = false;
                        } else {
                            // Same centro as the previous read means its centro line is written; a
                            // new centro clears both flags so its centro line comes first.
                            if (reduzidoCentroCusto == rs.getInt("reduzidoCentroCusto")) {
                                imprimeLancto = true;
                            } else {
                                imprimeLancto = false;
                                imprimeRecPag = false;
                            }
                        }
                        reduzidoCentroCusto = rs.getInt("reduzidoCentroCusto");
                        // codigoLancto is 0 only after a lançamento line was built from a row
                        // whose code was null; the reread of that row adds no line, as continue
                        // jumps to the loop's next().
                        if (codigoLancto == 0) {
                            codigoLancto = -1;
                            continue;
                        } else {
                            // A different lançamento code or origem ends the current lançamento,
                            // so the next line becomes a fresh lançamento line.
                            if (codigoLancto != rs.getInt("codigoLancamento")) {
                                imprimeRecPag = false;
                                codigoLancto = -1;
                                codigoOrigem = "";
                            } else {
                          if (!codigoOrigem.equalsIgnoreCase(rs.getString("codigoOrigemLancamentoCentro"))) {
                            imprimeRecPag = false;
                            codigoLancto = -1;
                            codigoOrigem = "";
                          }
                        }
                        }
                        // dados do lancamento ainda nao foram impressos
                        if ((imprimeLancto) && (!imprimeRecPag)) {
                            //passa dados do lancamento para o objeto
                            for (i = 0; i < camposLancamento.length; i++) {
                                //campo tipo precisa ser corrigido
                                if (camposLancamento[i].equals("tipoPagamentoLancamento")) {
                                    o[modelo.findColumn(camposLancamento[i])] = Tipos.tipoPagamento(rs.getString(camposLancamento[i]));
                                } else {
                                    if (camposLancamento[i].equals("tipoLancamento")) {
                                        if (rs.getString(camposLancamento[i]) != null) {
                                            o[modelo.findColumn(camposLancamento[i])] = Tipos.tipoLancamentoCaixa(rs.getString(camposLancamento[i]));
                                        } else {
                                            o[modelo.findColumn(camposLancamento[i])] = "";
                                        }
                                    } else {
                                    if(camposLancamento[i].equalsIgnoreCase("situacaoLancamento")) {
                                        if(rs.getString(camposLancamento[i])!=null) {
                                            o[modelo.findColumn(camposLancamento[i])] = Tipos.tipoSituacaoLancamento(rs.getString(camposLancamento[i]));
                                        } else {
                                            o[modelo.findColumn(camposLancamento[i])] = null;
                                        }
                                    } else {
                                            o[modelo.findColumn(camposLancamento[i])] = rs.getObject(camposLancamento[i]);
                                        }
                                    }
                                }
                            }
                            // Records the lançamento just written and steps back, so the loop's
                            // next() rereads this row as its first título line.
                            imprimeRecPag = true;
                            codigoLancto = rs.getInt("codigoLancamento");
                            codigoOrigem = rs.getString("codigoOrigemLancamentoCentro");
                            rs.previous();
                        } else {
                            //dados do lancamento ja foram impressos
                            if (imprimeRecPag) {
                                //passa os dados referentes ao rp
                                for (i = 0; i < camposRelatorio.length; i++) {
                                    // Only título columns are filled here; the other columns of
                                    // the line stay null.
                                    if (ArraysUtil.contem(camposRecPag, camposRelatorio[i])) {
                                        if (camposRelatorio[i].equals("tipoDocumentoReceberPagar")) {
                                            o[modelo.findColumn(camposRelatorio[i])] = Tipos.tipoDocumento( rs.getString(camposRelatorio[i]));
                                        } else {
                                            if (camposRelatorio[i].equals("tipoReceberPagar")) {
                                                if (rs.getString(camposRelatorio[i]) != null) {
                                                    o[modelo.findColumn(camposRelatorio[i])] = Tipos.tipoReceberPagar(rs.getString(camposRelatorio[i]));
                                                } else {
                                                    o[modelo.findColumn(camposRelatorio[i])] = "";
                                                }
                                            } else {
                                                if (camposRelatorio[i].equals("tipoCadastro")) {
                                                    if (rs.getString(camposRelatorio[i]) != null) {
                                                        o[modelo.findColumn(camposRelatorio[i])] = Tipos.tipoCadastro(rs.getString(camposRelatorio[i]));
                                                    } else {
                                                        o[modelo.findColumn(camposRelatorio[i])] = "";
                                                    }
                                                } else {
                                                    o[modelo.findColumn(camposRelatorio[i])] = rs.getObject(camposRelatorio[i]);
                                                }
                                            }
                                        }
                                    }
                                }
                                // Cadastro details come from a separate query on st2; with no
                                // tipoCadastro, as for a part-2 lançamento without settled
                                // títulos, the line keeps empty título and cadastro columns.
                                if (rs.getString("tipoCadastro") != null) {
                                    pegaDadosCadastro(st2, o, modelo, rs.getString("tipoCadastro"), rs.getInt("codigoFilial"), rs.getInt("codigoCadastro"));
                                }
                            } else {
                                //passa dados do centro de custo
                                for (i = 0; i < camposRelatorio.length; i++) {
                                        // Centro totals include every descendant's amounts, since
                                        // each addition climbs through the parents in
                                        // setCentroValorPosicao.
                                        if (camposRelatorio[i].equals("totalCentroCusto")) {
                                            if(arrayCentros!=null)o[modelo.findColumn(camposRelatorio[i])] = arrayCentros.getValorCentro(rs.getInt(camposRelatorio[posCampoReduzidoRelatorio]));
                                        } else {
                                            if (camposRelatorio[i].equals("totalCentroCustoComSinal")) {
                                                if(arrayCentros!=null)o[modelo.findColumn(camposRelatorio[i])] = arrayCentros.getValorCentroComSinal(rs.getInt(camposRelatorio[posCampoReduzidoRelatorio]));
                                            } else {
                                                if (camposRelatorio[i].equals("valorSomatorio") || camposRelatorio[i].equals("valorSomatorioComSinal")  || (ArraysUtil.contem(camposRecPag, camposRelatorio[i])) || (ArraysUtil.contem(camposLancamento, camposRelatorio[i])) || (ArraysUtil.contem(camposCadastros, camposRelatorio[i]))) {
                                                    // somatorios, lancamento, rp e cadastro nao entram na linha do centro
                                                } else {
                                                    o[modelo.findColumn(camposRelatorio[i])] = rs.getObject(camposRelatorio[i]);
                                                }
                                            }
                                        }
                                    }
                                //verificar se tem lancamento e volta uma posicao
                                if ((rs.getString("codigoLancamento") != null) && (!Funcoes.textoVazio(rs.getString("codigoLancamento")))) {
                                    // A centro with a lançamento steps back one row so the same
                                    // row is read again as its first lançamento line.
                                    rs.previous();
                                    //analisa o proximo valor para saber se continua ou nao com o lancamento de caixa atual
                                } else {
                                    // When the following row belongs to the same centro the cursor
                                    // goes back two rows, so the loop rereads the current one;
                                    // otherwise it goes back one, so the loop moves on. At the
                                    // last row next() is false and the loop ends.
                                    if (rs.next()) {
                                        if (reduzidoCentroCusto == rs.getInt("reduzidoCentroCusto")) {
                                            rs.previous();
                                        }
                                        rs.previous();
                                    }
                                }
                            }
                        }
                    } else {
                        // nao eh o ultimo nivel, passa normal
                        for (i = 0; i < camposRelatorio.length; i++) {
                            // Upper-level centros become one line per row with totals and whatever
                            // lançamento and título columns the row carries, codes turned into
                            // display text.
                            if (camposRelatorio[i].equals("totalCentroCusto")) {
                                if(arrayCentros!=null)o[modelo.findColumn(camposRelatorio[i])] = arrayCentros.getValorCentro(rs.getInt(camposRelatorio[posCampoReduzidoRelatorio]));
                            } else {
                                if (camposRelatorio[i].equals("totalCentroCustoComSinal")) {
                                    if(arrayCentros!=null)o[modelo.findColumn(camposRelatorio[i])] = arrayCentros.getValorCentroComSinal(rs.getInt(camposRelatorio[posCampoReduzidoRelatorio]));
                                } else {
                                    if (camposRelatorio[i].equals("valorSomatorio") || camposRelatorio[i].equals("valorSomatorioComSinal") || (camposRelatorio[i].equalsIgnoreCase("dataVencimentoLancamentoBaixa")) || (camposRelatorio[i].equalsIgnoreCase("dataCompetenciaLancamentoBaixa")) || (camposRelatorio[i].equalsIgnoreCase("dataConciliacaoLancamentoBaixa")) || (camposRelatorio[i].equalsIgnoreCase("codigoBaixa")) || (camposRelatorio[i].equalsIgnoreCase("situacaoLancamentoBaixa"))) {
                                    // campos de somatorio e de baixa nao sao preenchidos aqui
                                    } else {
                                        if(camposRelatorio[i].equalsIgnoreCase("tipoLancamento")) {
                                            if(rs.getString(camposRelatorio[i])!=null) {
                                                o[modelo.findColumn(camposRelatorio[i])] = Tipos.tipoLancamentoCaixa(rs.getString(camposRelatorio[i]));
                                            } else {
                                                o[modelo.findColumn(camposRelatorio[i])] = null;
                                            }
                                        } else if(camposRelatorio[i].equalsIgnoreCase("tipoReceberPagar")) {
                                            if(rs.getString(camposRelatorio[i])!=null) {
                                                o[modelo.findColumn(camposRelatorio[i])] = Tipos.tipoReceberPagar(rs.getString(camposRelatorio[i]));
                                            } else {
                                                o[modelo.findColumn(camposRelatorio[i])] = null;
                                            }
                                        } else if(camposRelatorio[i].equalsIgnoreCase("situacaoLancamento")) {
                                            if(rs.getString(camposRelatorio[i])!=null) {
                                                o[modelo.findColumn(camposRelatorio[i])] = Tipos.tipoSituacaoLancamento(rs.getString(camposRelatorio[i]));
                                            } else {
                                                o[modelo.findColumn(camposRelatorio[i])] = null;
                                            }
                                        } else if(camposRelatorio[i].equalsIgnoreCase("situacaoReceberPagar")) {
                                            if(rs.getString(camposRelatorio[i])!=null) {
                                                o[modelo.findColumn(camposRelatorio[i])] = Tipos.tipoSituacaoReceberPagar(rs.getString(camposRelatorio[i]));
                                            } else {
                                                o[modelo.findColumn(camposRelatorio[i])] = null;
                                            }
                                        } else {
                                            // Cadastro columns are left empty here; cadastro
                                            // lookups are made only for leaf título lines.
                                            if(!ArraysUtil.contem(camposCadastros, camposRelatorio[i])) {
                                                o[modelo.findColumn(camposRelatorio[i])] = rs.getObject(camposRelatorio[i]);
                                            }
                                        }
                                    }
                                }
                            }
                        }
                        // nao havera impressao de informacoes de lancamento
                        imprimeLancto = false;
                        // Resetting to -1 makes the next leaf row start with its centro line.
                        reduzidoCentroCusto = -1;
                    }
                    // Adds the line; rows that reached continue above add none.
                    modelo.addLine(o);
                } while (rs.next());
                // Grand totals, the sum of amounts that reached centros whose parent is 0, are
                // written on every line so the layout can read them from any row.
                for (i = 0; i < modelo.getRowCount(); i++) {
                    if(arrayCentros!=null) modelo.setValueAt(arrayCentros.somatorioCentroCusto, i, modelo.findColumn("valorSomatorio"));
                }
                for (i = 0; i < modelo.getRowCount(); i++) {
                    if(arrayCentros!=null) modelo.setValueAt(arrayCentros.somatorioCentroCustoComSinal, i, modelo.findColumn("valorSomatorioComSinal"));
                }
                // The layout XML is read from relatoriosistema by the module code; when it is
                // missing the button is re-enabled with no message.
                buf.delete(0,buf.length());
                buf.append("select rel_xml from relatoriosistema where rel_codigo = ").append(getModuloAcesso());
                rs = Conexao.executeQuery(st, buf.toString());

                if(rs.next()) {
                    // Printer name comes from the local parameter impressoraRelatorio; the report
                    // opens as a preview at 100% zoom inside panelCentro.
                    Gerador gerador = new Gerador(ParametrosLocais.getParametro("impressoraRelatorio"));
                    gerador.setPai(panelCentro);
                    gerador.setPreVisualizar(true);
                    gerador.setZoomPreVisualizar(1.0f);
                    // The print button is enabled again only when the preview is closed, or on the
                    // no-data, too-many-filiais and error paths.
                    gerador.setAcaoFechar(new Runnable() {
                        @Override
                        public void run(){
                            panelCentro.removeAll();
                            panelCentro.repaint();
                            habilitaBotaoImprimir(true);
                        }
                    });

                    Map<String, Object> var = new HashMap<String, Object>();
                    var.put(FILTRO_DATA_INICIAL, getFiltroData(FILTRO_DATA_INICIAL));
                    var.put(FILTRO_DATA_FINAL, getFiltroData(FILTRO_DATA_FINAL));
                    var.put(FILTRO_VALOR_INICIAL, getFiltroDecimal(FILTRO_VALOR_INICIAL));
                    var.put(FILTRO_VALOR_FINAL, getFiltroDecimal(FILTRO_VALOR_FINAL));
                    var.put(FILTRO_CAMPO_DATA, getFiltroCombo(FILTRO_CAMPO_DATA));
                    var.put(FILTRO_SITUACAO, (getFiltroCombo(FILTRO_SITUACAO) == null) ? "Todos" : getFiltroCombo(FILTRO_SITUACAO));
                    var.put(FILTRO_TIPO, (getFiltroCombo(FILTRO_TIPO) == null) ? "Todos" : getFiltroCombo(FILTRO_TIPO));
                    var.put(FILTRO_ORDEM, getFiltroCombo(FILTRO_ORDEM));
                    var.put(FILTRO_ORDEM_RECPAG,getFiltroCombo(FILTRO_ORDEM_RECPAG));
                    var.put(FILTRO_CODIGO_DOCUMENTO,codigoDocumento);
                    var.put(FILTRO_NUMERO_DOCUMENTO, numeroDocumento);

                    buf.delete(0, buf.length());
                    // Filial list as text; without a selection the default filial is shown.
                    if(filiais != null) {
                        for(i = 0;i < filiais.length;i++) {
                            buf.append(filiais[i]);
                            if(i < filiais.length - 1) {
                                buf.append(", ");
                            }
                        }
                    } else {
                        buf.append(Variaveis.filialPadrao);
                    }
                    var.put(FILTRO_FILIAL_CENTRO_CUSTO, buf.toString());

                    buf.delete(0, buf.length());
                    if(usuario != null) {
                        for(i = 0;i < usuario.length;i++) {
                            buf.append(usuario[i]);
                            if(i < usuario.length - 1) {
                                buf.append(", ");
                            }
                        }
                    }
                    var.put(FILTRO_USUARIO, buf.toString());

                    buf.delete(0, buf.length());
                    // Shows only the centros the user picked, not the ancestors and descendants
                    // added to the query.
                    if(centroCusto != null) {
                        for(i = 0;i < centroCusto.length;i++) {
                            buf.append(centroCusto[i]);
                            if(i < centroCusto.length - 1) {
                                buf.append(", ");
                            }
                        }
                    }
                    var.put(FILTRO_CENTRO_CUSTO, buf.toString());

                    buf.delete(0, buf.length());
                    if(origem != null) {
                        for(i = 0;i < origem.length;i++) {
                            buf.append(origem[i]);
                            if(i < origem.length - 1) {
                                buf.append(", ");
                            }
                        }
                    }
                    var.put(FILTRO_ORIGEM, buf.toString());

                    // Hands the layout, the grid model and the parameters to the generator.
                    gerador.executar(rs.getString("rel_xml"), modelo, var);
                    panelCentro.revalidate();
                } else {
                    habilitaBotaoImprimir(true);
                }

            } else {
                Funcoes.mensagem(this,"N\u00e3o h\u00e1 dados para imprimir.",JOptionPane.WARNING_MESSAGE);
                habilitaBotaoImprimir(true);
            }
        } catch (Exception ex) {
            // Any failure, SQL included, is shown to the user and the button re-enabled; the
            // finally block closes both statements on every path.
            ErrorLogger.mostraMensagem(this, ex.getMessage(), ex.getStackTrace());
            habilitaBotaoImprimir(true);
        } finally {
            Conexao.fecharStatement(st,st2);
        }
        // Restores the cursor after a preview, no data or an error; the early filial return skips
        // it, before the wait cursor was set.
        setCursor(Cursor.getDefaultCursor());
    }

    /**
     * Keeps per-centro totals in four parallel lists sharing one index per centro (code, parent,
     * amount, signed amount), plus grand totals over top-level centros. Centros must be registered
     * with adicionaCentro before somaValorCentro adds to them; an amount for an unregistered
     * centro changes no total.
     */
    public class ArrayValoresCentroCusto {

        /**
         * Keys already summed, used so each lançamento split counts once per centro.
         */
        private ArrayList<ValorLanctoCentro> arrayLancamentos;

        /**
         * Key of one summed amount: centro, lançamento code and origem.
         */
        class ValorLanctoCentro {

            int reduzidoCentro = -1;
            int codigoLancto = -1;
            String codigoOrigem = "";

            public ValorLanctoCentro(int reduzidoCentro, int codigoLancto, String codigoOrigem) {
                this.reduzidoCentro = reduzidoCentro;
                this.codigoLancto = codigoLancto;
                this.codigoOrigem = codigoOrigem;
            }

            /**
             * contains() on arrayLancamentos relies on this equality; origem is compared ignoring
             * case, so ab and AB are the same key.
             */
            @Override
            public boolean equals(Object obj) {
                if(obj instanceof ValorLanctoCentro) {
                    if(((ValorLanctoCentro)obj).reduzidoCentro == reduzidoCentro && ((ValorLanctoCentro)obj).codigoLancto == codigoLancto && ((ValorLanctoCentro)obj).codigoOrigem.equalsIgnoreCase(codigoOrigem)) {
                        return true;
                    } else {
                        return false;
                    }
                }
                return false;
            }
        }

        private ArrayList<Integer> reduzidoCentroCusto = null;
        private ArrayList<Integer> paiCentroCusto = null;
        private ArrayList<BigDecimal> valorCentroCusto = null;
        private ArrayList<BigDecimal> valorCentroCustoComSinal = null;
        /**
         * Sums of amounts that reached a centro whose parent is 0; public so imprimirPressionado
         * can copy them onto every line.
         */
        public BigDecimal somatorioCentroCusto = null;
        public BigDecimal somatorioCentroCustoComSinal = null;

        public ArrayValoresCentroCusto() {
            reduzidoCentroCusto = new ArrayList<>();
            paiCentroCusto = new ArrayList<>();
            valorCentroCusto = new ArrayList<>();
            valorCentroCustoComSinal = new ArrayList<>();
            arrayLancamentos = new ArrayList<>();
            somatorioCentroCusto = BigDecimal.ZERO;
            somatorioCentroCustoComSinal = BigDecimal.ZERO;
        }

        /**
         * A centro already present is ignored, so calling this once per row, with a centro
         * repeated on many rows, keeps one entry starting at zero.
         */
        public void adicionaCentro(int reduzidoCentroCusto, int paiCentroCusto) {
            if (getPosicaoCentro(reduzidoCentroCusto) != -1) {
                return;
            }

            this.reduzidoCentroCusto.add(new Integer(reduzidoCentroCusto));
            this.paiCentroCusto.add(new Integer(paiCentroCusto));
            valorCentroCusto.add(BigDecimal.ZERO);
            valorCentroCustoComSinal.add(BigDecimal.ZERO);
        }

        /**
         * Linear search; -1 for the code -1 or an unknown centro, which callers take as nothing to
         * update.
         */
        private int getPosicaoCentro(int centro) {
            if (centro == -1) {
                return -1;
            }
            for (int i = 0; i < reduzidoCentroCusto.size(); i++) {
                if (reduzidoCentroCusto.get(i).intValue() == centro) {
                    return i;
                }
            }
            return -1;
        }

        /**
         * Parent code as registered by adicionaCentro, or -1 when the centro is unknown.
         */
        private int getPaiCentro(int centro) {
            if (centro == -1) {
                return -1;
            }

            for (int i = 0; i < reduzidoCentroCusto.size(); i++) {
                if (reduzidoCentroCusto.get(i).intValue() == centro) {
                    return paiCentroCusto.get(i).intValue();
                }
            }
            return -1;
        }

        /**
         * Adds the amount to the centro at posicao after first adding it, recursively, to each
         * ancestor. Example: 100 added to centro 7 (parent 3), 3 (parent 1), 1 (parent 0): the
         * call for 1 adds 100 to the grand totals, then 1, 3 and 7 each go up by 100. An
         * unregistered ancestor has position -1, so the climb stops there and the grand totals are
         * not increased.
         */
        private void setCentroValorPosicao(int posicao, int reduzidoCentroCusto, int paiCentroCusto, BigDecimal valorCentroCusto, BigDecimal valorCentroCustoComSinal) {
            if (posicao == -1) {
                return;
            }

            //vai pegar recursivamente o pai do centro fazer a mesma soma feita, ate chegar ao pai que tem pai = 0 (nivel 1)
            if (paiCentroCusto != 0) {
                setCentroValorPosicao(getPosicaoCentro(paiCentroCusto), paiCentroCusto,
                        getPaiCentro(paiCentroCusto), valorCentroCusto, valorCentroCustoComSinal);
            //se for o "pai", soma no valor que sera impresso no somatorio
            } else {
                somatorioCentroCusto = somatorioCentroCusto.add(valorCentroCusto);
                somatorioCentroCustoComSinal = somatorioCentroCustoComSinal.add(valorCentroCustoComSinal);
            }
            //faz a soma e guarda na posicao do centro de custo para ser impressa
            this.valorCentroCusto.set(posicao, valorCentroCusto.add(getValorCentro(reduzidoCentroCusto)));
            this.valorCentroCustoComSinal.set(posicao, valorCentroCustoComSinal.add(getValorCentroComSinal(reduzidoCentroCusto)));
        }

        /**
         * Returns zero for a centro that was never registered.
         */
        public BigDecimal getValorCentro(int reduzidoCentroCusto) {
            for (int i = 0; i < this.reduzidoCentroCusto.size(); i++) {
                if (this.reduzidoCentroCusto.get(i).intValue() == -1)continue;
                if (this.reduzidoCentroCusto.get(i).intValue() == reduzidoCentroCusto) {
                    return valorCentroCusto.get(i);
                }
            }
            return BigDecimal.ZERO;
        }

        public BigDecimal getValorCentroComSinal(int reduzidoCentroCusto) {
            for (int i = 0; i < this.reduzidoCentroCusto.size(); i++) {
                if (this.reduzidoCentroCusto.get(i).intValue() == -1)continue;
                if (this.reduzidoCentroCusto.get(i).intValue() == reduzidoCentroCusto) {
                    return valorCentroCustoComSinal.get(i);
                }
            }
            return BigDecimal.ZERO;
        }

        /**
         * Null amounts count as zero. Example: lançamento 10 splits 50 to centro 7 with origem X
         * and appears on two título rows; the first call adds 50 and records the key, the second
         * finds it and returns, so centro 7 gets 50 rather than 100.
         */
        public void somaValorCentro(int reduzidoCentroCusto, BigDecimal valorAdicionar, BigDecimal valorAdicionarComSinal, int paiCentroCusto, int codigoLancamento, String codigoOrigem) {
            //se o valor a adicionar vier nulo, utiliza como valor 0
            if (valorAdicionar == null) {
                valorAdicionar = BigDecimal.ZERO;
            }
            if (valorAdicionarComSinal == null) {
                valorAdicionarComSinal = BigDecimal.ZERO;
            }
            ValorLanctoCentro valorLancto = new ValorLanctoCentro(reduzidoCentroCusto,codigoLancamento,codigoOrigem);
            //cada lancamento/origem so e somado uma vez no mesmo centro de custo
            if (codigoLancamento != -1) {
          if (arrayLancamentos.contains(valorLancto)) {
              return;
            }
                arrayLancamentos.add(valorLancto);
            }

            //soma no centro e, recursivamente, nos centros pai
            setCentroValorPosicao(getPosicaoCentro(reduzidoCentroCusto), reduzidoCentroCusto, paiCentroCusto, valorAdicionar, valorAdicionarComSinal);
        }
    }

    /**
     * Walks up the centro tree of Variaveis.filialPadrao one level per query, collecting each
     * parent code once. The list passed in is cleared and reused as the next level, so callers
     * pass a copy. The walk ends when a round returns no rows, finds only codes already collected,
     * or fails; null is returned when nothing was collected. Example: from 5 under 2, the first
     * round collects 2 and the next asks for 2's parent.
     */
    private ArrayList<Integer> getCentrosAcima(ArrayList<Integer> centros) {
        Statement st = Conexao.getStatement();

        ArrayList<Integer> resultado = new ArrayList<>();

        ResultSet rs = null;
        StringBuilder centrosSql = null;

        StringBuilder buf = null;

        while (centros != null) {
            centrosSql = new StringBuilder();

            for (int i = 0; (i < centros.size()) && (centros != null); i++) {
                centrosSql.append(centros.get(i));

                if (i < centros.size() - 1) {
                    centrosSql.append(", ");
                }
            }

            buf = new StringBuilder();
            buf.append(" select ccu_pai ");
            buf.append("   from centrocusto ");
            buf.append("  where ccu_reduzido IN (").append(centrosSql).append(") ");
            buf.append("    and fil_codigo = ").append(Variaveis.filialPadrao);

            try {
                rs = Conexao.executeQuery(st, buf.toString());

                if (centros != null) {
                    centros.clear();
                }

                if (rs.next()) {
                    do {
                        // A null ccu_pai is skipped, and a code already collected is not queued
                        // again, which also ends the walk if a code comes back.
                        if ((rs.getString("ccu_pai") != null) && (!resultado.contains(new Integer(rs.getInt("ccu_pai"))))) {
                            resultado.add(new Integer(rs.getInt("ccu_pai")));

                            if (centros != null) {
                                centros.add(new Integer(rs.getInt("ccu_pai")));
                            }
                        }
                    } while (rs.next());
                } else {
                    // No rows for this level, so the walk ends.
                    centros = null;
                }
            } catch (SQLException e) {
                // A SQL error ends the walk, keeping what was collected so far.
                break;
            }

            if ((centros != null) && (centros.size() == 0)) {
                centros = null;
            }
        }

        Conexao.fecharStatement(st);
        // nao ha resultado
        if (resultado.size() == 0) {
            return null;
        }
        return resultado;
    }

    /**
     * Mirror of getCentrosAcima going down: each round selects the centros whose parent is in the
     * current level, so the result is the subtree below the given centros, level by level.
     * Example: from 2 with children 5 and 6, and 9 under 5, the rounds collect 5 and 6, then 9,
     * and a round with no children ends the walk.
     */
    private ArrayList<Integer> getCentrosAbaixo(ArrayList<Integer> centros) {
        Statement st = Conexao.getStatement();

        ArrayList<Integer> resultado = new ArrayList<>();

        ResultSet rs = null;
        StringBuilder centrosSql = null;

        StringBuilder buf = null;

        while (centros != null) {
            centrosSql = new StringBuilder();

            for (int i = 0; (i < centros.size()) && (centros != null); i++) {
                centrosSql.append(centros.get(i));

                if (i < centros.size() - 1) {
                    centrosSql.append(", ");
                }
            }

            buf = new StringBuilder();
            buf.append(" select ccu_reduzido ");
            buf.append("   from centrocusto ");
            buf.append("  where ccu_pai IN (").append(centrosSql).append(") ");
            buf.append("    and fil_codigo = ").append(Variaveis.filialPadrao);
            try {
                rs = Conexao.executeQuery(st, buf.toString());

                if (centros != null) {
                    centros.clear();
                }

                if (rs.next()) {
                    do {
                        // Null codes are skipped and repeats are not queued, so the walk cannot
                        // cycle over the same centros.
                        if ((rs.getString("ccu_reduzido") != null) && (!resultado.contains(new Integer(rs.getInt("ccu_reduzido"))))) {
                            resultado.add(new Integer(rs.getInt("ccu_reduzido")));
                            if (centros != null) {
                                centros.add(new Integer(rs.getInt("ccu_reduzido")));
                            }
                        }
                    } while (rs.next());
                } else {
                    centros = null;
                }
            } catch (SQLException e) {
                break;
            }

            if ((centros != null) && (centros.size() == 0)) {
                centros = null;
            }
        }

        Conexao.fecharStatement(st);
        // nao ha resultado
        if (resultado.size() == 0) {
            return null;
        }
        return resultado;
    }

    /**
     * Looks up the person or company behind a título and writes its fields into the line array at
     * the model's column positions. tipo P reads paciente, O reads convenios and any other value
     * entidade, matching how codigoCadastro was chosen in the main query. Nothing is written when
     * no row matches.
     */
    private void pegaDadosCadastro(Statement st, Object[] array, ModeloGridTable modelo, String tipo, int filial, int codigo) throws SQLException{
        StringBuilder buf = new StringBuilder();

        if(tipo.equalsIgnoreCase("P")) {
            buf.append("select ");
            // For patients, fantasia and razão social both take pac_nome; the other selects return
            // an empty nomeSocialPaciente so all three expose the same aliases.
            buf.append("\tpac.pac_codigo as codigoCadastro, pac.pac_nome as fantasiaCadastro,pac.pac_nomesocial as nomeSocialPaciente, pac.pac_nome as razaoSocialCadastro, pac.pac_fone as foneCadastro, ");
            buf.append("\tpac.pac_endereco as enderecoCadastro, pac.pac_numeroendereco as numeroEnderecoCadastro, pac.pac_tipologradouroendereco as tipoLogradouroCadastro, ");
            buf.append("\tpac.pac_fax as faxCadastro, pac.pac_complemento as complementoCadastro, pac.pac_cep as cepCadastro, ");
            buf.append("\tpac.cid_codigo as codigoCidadeCadastro, cidpac.cid_nome as nomeCidadeCadastro ");
            buf.append("from paciente pac ");
            buf.append("\tleft join cidades cidpac on pac.fil_codigo = cidpac.fil_codigo and pac.cid_codigo = cidpac.cid_codigo ");
            buf.append("where pac.fil_codigo = ").append(filial);
            buf.append(" and pac.pac_codigo = ").append(codigo);
        } else {
            if(tipo.equalsIgnoreCase("O")) {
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
        }

        // Runs on the caller's statement, st2 in imprimirPressionado, so the main result set stays
        // open.
        ResultSet rs = Conexao.executeQuery(st, buf);

        if(rs.next()) {
            int pos = -1;
            for(String s : camposCadastros) {
                // Every name in camposCadastros must be an alias of the select, since
                // ResultSet.findColumn throws SQLException for an unknown label; the model check
                // skips columns the grid lacks.
                if(rs.findColumn(s) > 0) {
                    if(modelo.findColumn(s)>-1) {
                        pos = modelo.findColumn(s);
                        // Logradouro codes are turned into their description; the other fields are
                        // copied as read.
                        if(modelo.getColumnName(pos).equalsIgnoreCase("tipoLogradouroCadastro")) {
                            array[modelo.findColumn(s)] = Tipos.tipoLogradouroDescricao(rs.getString(s));
                        } else {
                            array[modelo.findColumn(s)] = rs.getObject(s);
                        }
                    }
                }
            }
        }
    }

    /**
     * The string is parsed as a decimal long, so its leading zero is dropped; the value serves as
     * access module and as rel_codigo of the report layout.
     */
    public static long getModuloAcesso()          {
        return Long.parseLong("0850902200");
    }
    /**
     * Access code for configuring this report, passed to setModuloConfigurar in the constructor.
     */
    public static long getConfigurarAcesso()         {
        return Long.parseLong("0850902201");
    }
}
